package com.velnenor.home.cui;

import android.graphics.Bitmap;

/**
 * A grid cell resource made of a label and icon bitmaps. The bitmaps are set again once the
 * {@link AsyncBitmapLoader} has loaded them.
 */
public class CuiGridLabelAndIconResource implements CuiGridResource {

    private Bitmap mLabelBitmap;
    private final String mLabel;
    private Bitmap mBitmap1;
    private Bitmap mBitmap2;

    /**
     * @param labelBitmap The rendered label.
     * @param label The label text.
     * @param bitmap1 The icon.
     * @param bitmap2 The overlay bitmap.
     */
    public CuiGridLabelAndIconResource(Bitmap labelBitmap, String label, Bitmap bitmap1,
            Bitmap bitmap2) {
        mLabelBitmap = labelBitmap;
        mLabel = label;
        mBitmap1 = bitmap1;
        mBitmap2 = bitmap2;
    }

    @Override
    public Bitmap getBitmap1() {
        return mBitmap1;
    }

    @Override
    public Bitmap getBitmap2() {
        return mBitmap2;
    }

    @Override
    public Bitmap getLabelBitmap() {
        return mLabelBitmap;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setBitmap1(Bitmap bitmap) {
        mBitmap1 = bitmap;
    }

    public void setBitmap2(Bitmap bitmap) {
        mBitmap2 = bitmap;
    }

    public void setLabelBitmap(Bitmap labelBitmap) {
        mLabelBitmap = labelBitmap;
    }
}
