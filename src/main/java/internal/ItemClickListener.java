package internal;

import android.view.View;
import android.widget.AdapterView;

import com.sonyericsson.view.ButtonMenu;

/**
 * Hands an item clicked in the dropdown of a {@link ButtonMenu} to the menu's listener, and
 * closes the dropdown unless the listener keeps it open by returning false.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ButtonMenu.Popup mPopup;
    private final ButtonMenu mMenu;

    /**
     * @param popup The dropdown this listens to.
     * @param menu The button that owns the dropdown.
     */
    public ItemClickListener(ButtonMenu.Popup popup, ButtonMenu menu) {
        mPopup = popup;
        mMenu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looked up on each click, so the listener set at that moment is used.
        ButtonMenu.MenuListener listener = ButtonMenu.getListener(mMenu);
        // Without a listener the dropdown closes; a listener returning true closes it too, false
        // keeps it open.
        if (listener == null || listener.onItemActivated(position, id)) {
            mPopup.dismiss();
        }
    }
}
