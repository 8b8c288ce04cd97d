/*
 * An image button that opens a dropdown list anchored beneath itself. Clicking calls performClick,
 * which shows the DropdownPopup only while the button is visible. Before each show, the popup
 * sizes itself to the widest adapter item and aligns itself with the button's padding. The popup
 * is dismissed when the button leaves its window or stops being visible. Item clicks and
 * dismissals are handed to listener objects built with both the popup and this button.
 */
package com.sonyericsson.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import com.quadania.launcher.R;

import internal.DismissListener;
import internal.ItemClickListener;

public class ButtonMenu extends ImageButton {

    private Popup popup;
    private MenuListener listener;
    /**
     * Starts false and is set only in onVisibilityChanged, so performClick opens nothing until a
     * visibility change has reported VISIBLE.
     */
    private boolean visible;

    public interface Popup {
        public void show();

        public void dismiss();

        public boolean isShowing();
    }

    /**
     * Inner class, so it can read the enclosing button's size and padding when laying itself out.
     */
    public class DropdownPopup extends ListPopupWindow implements Popup {
        private ListAdapter adapter;
        /**
         * Scratch rectangle reused to read the background's padding, so no Rect is allocated on
         * each measure or layout pass.
         */
        private Rect padding;

        public DropdownPopup(final Context context, AttributeSet attrs, int defStyle, boolean modal) {
            super(context, attrs, 0, defStyle);
            this.padding = new Rect();
            setAnchorView(ButtonMenu.this);
            setModal(modal);
            setBackgroundDrawable(ButtonMenu.this.getResources().getDrawable(
                    R.drawable.home_menu_dropdown_panel));
            setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            setOnDismissListener(new DismissListener(this, ButtonMenu.this));
            setOnItemClickListener(new ItemClickListener(this, ButtonMenu.this));
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            super.setAdapter(adapter);
            // Kept because the popup needs the adapter again in updateLayout to measure item
            // widths.
            this.adapter = adapter;
        }

        @Override
        public void show() {
            // Width and offset must be set before super.show so the window opens at its final size
            // and position.
            updateLayout();
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            // The list view is read only after super.show; the choice mode is applied to that
            // list.
            final ListView listView = getListView();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        /**
         * Measures each item unconstrained and keeps the widest. A view is recycled only between
         * items of the same view type. Example: items 80, 120 and 100 wide with a background
         * padding of 8 and 8 give 120 + 16 = 136. A null adapter gives 0.
         */
        int measureContentWidth(SpinnerAdapter adapter, Drawable background) {
            int width = 0;
            if (adapter == null) {
                return width;
            }
            final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int itemType = 0;
            View itemView = null;
            for (int i = 0; i < adapter.getCount(); i++) {
                final int positionType = adapter.getItemViewType(i);
                if (positionType != itemType) {
                    itemType = positionType;
                    itemView = null;
                }
                itemView = adapter.getView(i, itemView, getListView());
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Items without layout params get WRAP_CONTENT ones, so they can be measured.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(params);
                }
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, itemView.getMeasuredWidth());
            }
            if (background != null) {
                background.getPadding(padding);
                width += padding.left + padding.right;
            }
            return width;
        }

        /**
         * Width is the larger of the content width and the button's inner width. Example: button
         * 200 wide with padding 10 and 10 gives 180; with content 136 the popup is 180 wide.
         */
        void updateLayout() {
            int hOffset = 0;
            final int horizontalOffset = ButtonMenu.this.getPaddingLeft();
            final int promptWidth = ButtonMenu.this.getWidth();
            final int paddingRight = ButtonMenu.this.getPaddingRight();
            final int contentWidth = measureContentWidth((SpinnerAdapter)adapter, getBackground());
            final int alternativeWidth = promptWidth - horizontalOffset - paddingRight;
            final int width = Math.max(contentWidth, alternativeWidth);
            setContentWidth(width);
            final Drawable background = getBackground();
            if (background != null) {
                background.getPadding(padding);
                // Shifting left by the background's left padding lines up the popup's content
                // edge, not its frame, with the button's left padding.
                hOffset -= padding.left;
            }
            hOffset += horizontalOffset;
            setHorizontalOffset(hOffset);
        }
    }

    public ButtonMenu(Context context) {
        this(context, null);
    }

    public ButtonMenu(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    public ButtonMenu(final Context context, final AttributeSet attrs, boolean modal) {
        super(context, attrs);
        listener = null;
        visible = false;
        popup = new DropdownPopup(context, attrs, 0, modal);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the popup window from staying open after its anchor button has
        // been removed.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        if (!visible && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        if (visible) {
            if (!popup.isShowing()) {
                popup.show();
            }
        }
        return super.performClick();
    }

    public interface MenuListener {
        public boolean onItemActivated(int position, long id);

        public void onDismissed();
    }

    /**
     * Static accessor that returns the menu's listener field as it stands.
     */
    public static MenuListener getListener(ButtonMenu menu) {
        return menu.listener;
    }
}
