package com.velnenor.home.cui;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * WallpaperGridItemView is the Grid view for WallpaperGridItem.
 * It displays bitmap as icon filling the item and hides the label.
 */
public class WallpaperGridItemView extends CuiGridItemView {

    /**
     * Constructor.
     *
     * @param scene Scene where the grid item will be added.
     * @param eventListener Listener for the grid item ui events.
     * @param bitmap Initial bitmap to show for the grid item.
     * @param label Label associated with the grid item.
     * @param labelBitmap Initial label bitmap to show for the grid item label.
     */
    public WallpaperGridItemView(Scene scene, CuiGridItemEventListener eventListener,
            CuiGridItem cuiGridItem, Bitmap bitmap, String label, Bitmap labelBitmap) {
        super(scene, eventListener, cuiGridItem, bitmap, label, labelBitmap);
        // Long press is enabled so the item can report long presses as well as taps.
        mButton.setLongPressEnabled(true);
    }

    @Override
    protected void onLayout(int width, int height) {
        // The icon fills the whole cell and the label is hidden, so the thumbnail is the only
        // thing shown.
        mIconView.setSize(width, height);
        Layouter.place(mIconView, 0.5f, 0.5f, this, 0.5f, 0.5f);
        mLabelView.setVisible(false);
    }

    @Override
    public void onRelease() {
    }
}
