package com.velnenor.home.cui;

import android.graphics.Bitmap;

/**
 * The bitmaps that an {@link AsyncBitmapLoader} loaded for one grid cell: its icon and its
 * rendered label.
 */
public class BitmapLoaderItem {

    private final Bitmap mBitmap1;
    private final Bitmap mBitmap2;

    public BitmapLoaderItem(Bitmap bitmap1, Bitmap bitmap2) {
        mBitmap1 = bitmap1;
        mBitmap2 = bitmap2;
    }

    public Bitmap getBitmap1() {
        return mBitmap1;
    }

    public Bitmap getBitmap2() {
        return mBitmap2;
    }
}
