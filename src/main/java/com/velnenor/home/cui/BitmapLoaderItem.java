package com.velnenor.home.cui;

import android.graphics.Bitmap;

/**
 * The bitmaps that an {@link AsyncBitmapLoader} loaded for one grid cell: its icon and its
 * rendered label.
 */
public class BitmapLoaderItem {

    /**
     * CuiGridModel.onBitmapLoaded stores both bitmaps into the cell's resource as they are,
     * replacing what it held.
     */
    private final Bitmap mIconBitmap;
    private final Bitmap mLabelBitmap;

    public BitmapLoaderItem(Bitmap iconBitmap, Bitmap labelBitmap) {
        mIconBitmap = iconBitmap;
        mLabelBitmap = labelBitmap;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    public Bitmap getLabelBitmap() {
        return mLabelBitmap;
    }
}
