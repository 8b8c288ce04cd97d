package com.velnenor.home.cui;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * Grid item view with the label centered and the icon near the bottom right corner.
 */
public class MoreGridItemView extends CuiGridItemView {

    /**
     * Fraction of width and height, placing the icon's bottom right corner 5% in from the view's
     * corner.
     */
    private static final float NEAR_BOTTOM_RIGHT_POINT = 0.95f;

    /**
     * Constructs
     * @param scene The scene
     * @param gridItemEventListener The listener that receives clicks, long clicks and
     *            active state changes
     * @param cuiGridItem The grid item shown by this view
     * @param bitmap The icon
     * @param label The label
     * @param labelBitmap The rendered label
     */
    public MoreGridItemView(Scene scene,
            CuiGridItemEventListener gridItemEventListener,
            CuiGridItem cuiGridItem,
            Bitmap bitmap,
            String label,
            Bitmap labelBitmap) {
        super(scene, gridItemEventListener, cuiGridItem, bitmap, label, labelBitmap);
    }

    @Override
    protected void onLayout(int width, int height) {
        Layouter.place(mIconView, 1.0f, 1.0f, this, NEAR_BOTTOM_RIGHT_POINT, NEAR_BOTTOM_RIGHT_POINT);
        // The label is centered independently of the icon and may overlap it.
        Layouter.place(mLabelView, 0.5f, 0.5f, this, 0.5f, 0.5f);
    }

    @Override
    public void onRelease() {
    }
}
