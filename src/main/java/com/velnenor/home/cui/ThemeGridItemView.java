package com.velnenor.home.cui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * ThemeGridItemView is the Grid view for theme.
 * It displays bitmap as icon, label and a selection marker beside the label when selected.
 */
public class ThemeGridItemView extends CuiGridItemView {

    /**
     * Marker drawn beside the label; it is hidden until a non-null selected icon is set.
     */
    protected Image mSelectedThemeView;
    protected Bitmap mSelectedThemeIcon;

    /**
     * Constructor.
     *
     * @param scene Scene where the grid item will be added.
     * @param eventListener Listener for the grid item ui events.
     * @param bitmap Initial bitmap to show for the grid item.
     * @param selectedIcon Selected bitmap of the grid item.
     * @param label Label associated with the grid item.
     * @param labelBitmap Initial label bitmap to show for the grid item label.
     */
    public ThemeGridItemView(Scene scene, CuiGridItemEventListener eventListener,
          CuiGridItem cuiGridItem, Bitmap bitmap, String label, Bitmap labelBitmap,
          Bitmap selectedIcon) {
        super(scene, eventListener, cuiGridItem, bitmap, label, labelBitmap);
        mSelectedThemeView = new Image(getScene());
        addChild(mSelectedThemeView);
        // The view is created and added here but only shown by setSelectedThemeIcon with a
        // non-null bitmap, so the selected icon passed in does not show by itself.
        mSelectedThemeView.setVisible(false);
        mSelectedThemeIcon = selectedIcon;
        // Long press is enabled so the item can report long presses as well as taps.
        mButton.setLongPressEnabled(true);
    }

    /**
     * Sets the grid item selected bitmap.
     *
     * @param bitmap The bitmap that will be set.
     */
    public void setSelectedThemeIcon(Bitmap bitmap) {
        // A null bitmap hides the marker rather than drawing an empty image.
        mSelectedThemeIcon = bitmap;
        mSelectedThemeView.setBitmap(mSelectedThemeIcon);

        if (mSelectedThemeIcon != null) {
            mSelectedThemeView.setVisible(true);
            // Placed again here because the marker may have been hidden during the last layout;
            // this matches the placement used in onLayout.
            Layouter.place(mSelectedThemeView, 0.0f, 0.5f, mLabelView, 1.0f, 0.5f, 2);

            // The cast assumes this view is only built for CuiGridThemeItem items; any other item
            // type throws ClassCastException here.
            CuiGridThemeItem cuiGridThemeItem = (CuiGridThemeItem)getCuiGridItem();
            int color = cuiGridThemeItem.getColor();
            // LightingColorFilter multiplies each channel by the theme color and adds 0, so a
            // white marker takes on the accent color and black parts stay black.
            mSelectedThemeView.getPaint().setColorFilter(new LightingColorFilter(color, 0));
        } else {
            mSelectedThemeView.setVisible(false);
        }
    }

    @Override
    protected void onLayout(int width, int height) {
        Resources resources = getScene().getContext().getResources();
        int paddingTop = resources.getDimensionPixelSize(R.dimen.cui_theme_item_padding_top);
        int paddingBottom = resources.getDimensionPixelSize(R.dimen.cui_theme_item_padding_bottom);
        int paddingOther = resources.getDimensionPixelSize(R.dimen.cui_theme_item_padding_other);
        // The inner margin is set before placing children, so the placements below use the padded
        // area.
        setInnerMargin(paddingOther, paddingTop, paddingOther, paddingBottom);

        mIconView.setPivotPoint(0.5f, 0.0f);
        Layouter.place(mIconView, 0.5f, 0.0f, this, 0.5f, 0.0f, 2);

        mLabelView.setPivotPoint(0.5f, 1.0f);
        Layouter.place(mLabelView, 0.5f, 1.0f, this, 0.5f, 1.0f, 2);

        mSelectedThemeView.setPivotPoint(0.0f, 0.5f);
        // Left-centre of the marker is pinned to the right-centre of the label, so the label must
        // be placed first.
        Layouter.place(mSelectedThemeView, 0.0f, 0.5f, mLabelView, 1.0f, 0.5f, 2);
    }

    @Override
    public void onRelease() {
        // After release both fields are null, so setSelectedThemeIcon must not be called again.
        removeChild(mSelectedThemeView);
        mSelectedThemeView = null;
        mSelectedThemeIcon = null;
    }
}
