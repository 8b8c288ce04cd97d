package com.velnenor.home.cui;

import android.graphics.Bitmap;

/**
 * A grid cell resource made of a label and icon bitmaps. The bitmaps are set again once the
 * {@link AsyncBitmapLoader} has loaded them.
 */
public class CuiGridLabelAndIconResource implements CuiGridResource {

    /**
     * The label text is fixed for the cell. Only the bitmaps are replaced once loaded.
     */
    private Bitmap mLabelBitmap;
    private final String mLabel;
    private Bitmap mIconBitmap;
    private Bitmap mOverlayBitmap;

    /**
     * @param labelBitmap The rendered label.
     * @param label The label text.
     * @param iconBitmap The icon.
     * @param overlayBitmap The overlay bitmap.
     */
    public CuiGridLabelAndIconResource(Bitmap labelBitmap, String label, Bitmap iconBitmap,
            Bitmap overlayBitmap) {
        mLabelBitmap = labelBitmap;
        mLabel = label;
        mIconBitmap = iconBitmap;
        mOverlayBitmap = overlayBitmap;
    }

    @Override
    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    @Override
    public Bitmap getOverlayBitmap() {
        return mOverlayBitmap;
    }

    @Override
    public Bitmap getLabelBitmap() {
        return mLabelBitmap;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    /**
     * A setter only stores the bitmap and redraws nothing. CuiGridModel.onBitmapLoaded sets both
     * bitmaps and then tells the model listeners.
     */
    public void setIconBitmap(Bitmap bitmap) {
        mIconBitmap = bitmap;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        mOverlayBitmap = bitmap;
    }

    public void setLabelBitmap(Bitmap labelBitmap) {
        mLabelBitmap = labelBitmap;
    }
}
