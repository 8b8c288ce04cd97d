package internal;

import android.widget.PopupWindow;

import com.sonyericsson.view.ButtonMenu;

/**
 * Tells the listener of a {@link ButtonMenu} that its dropdown was dismissed.
 */
public class DismissListener implements PopupWindow.OnDismissListener {
    private final ButtonMenu mMenu;

    /**
     * @param popup The dropdown this listens to.
     * @param menu The button that owns the dropdown.
     */
    public DismissListener(ButtonMenu.Popup popup, ButtonMenu menu) {
        // The popup is not kept; only the menu is needed to find its listener.
        mMenu = menu;
    }

    @Override
    public void onDismiss() {
        // Looked up on each dismiss, so the listener set at that moment is told; with none, nobody
        // is.
        ButtonMenu.MenuListener listener = ButtonMenu.getListener(mMenu);
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
