/*
 * Draws a bitmap with a faded, mirrored reflection attached below it or to its right. setBitmap
 * does all the work up front. It trims transparent rows or columns from the mirrored edge, renders
 * the flipped edge strip at half resolution, scales it back up so it looks softened, and fades it
 * with a gradient masked through mPaint. draw then only blits the original and the cached
 * reflection. While mirroring is enabled, the intrinsic size reports the trimmed size plus the
 * reflection. The placement is fixed at construction, and setBitmap reads it on every call.
 */
package com.velnenor.home.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Drawable for a bitmap and a mirrored copy of it.
 */
public class MirrorBitmapDrawable extends Drawable {
    /**
     * Pixels with alpha at or below this value (out of 255) count as empty when trimming, so
     * anything under roughly 24 percent opacity does not keep a row or column.
     */
    private static final int ALPHA_THRESHOLD = 60;

    /**
     * The reflection will be inserted below the original bitmap.
     */
    public static final int MIRROR_BELOW = 0;

    /**
     * The reflection will be inserted for the right side of the original bitmap.
     */
    public static final int MIRROR_RIGHT = 1;

    private Bitmap mBitmap;
    private Bitmap mReflectionBitmap;
    private int mWidth;
    private int mHeight;
    /**
     * Source size minus the trailing transparent columns (MIRROR_RIGHT) or rows (MIRROR_BELOW).
     * Only the one matching the mirror position is computed, and the reflection starts there.
     */
    private int mRealWidth;
    private int mRealHeight;
    private int mSourceWidth;
    private int mSourceHeight;
    /**
     * With DST_IN, drawing through this paint keeps the existing pixels but multiplies their alpha
     * by the paint's alpha, which is how the gradient fades the reflection.
     */
    Paint mPaint = new Paint();
    private boolean mMirror = true;
    private int mMirrorPosition = MIRROR_BELOW;
    private int mReflectionSize;

    /**
     * Creates a new drawable with the specified bitmap and reflection size.
     *
     * @param b The bitmap to use.
     * @param mirrorPosition Where the reflection is placed, MIRROR_BELOW or MIRROR_RIGHT.
     * @param reflectionSize The size of the reflection.
     */
    public MirrorBitmapDrawable(Bitmap b, int mirrorPosition, int reflectionSize) {
        // The transfer mode, position and size must all be set before setBitmap, because it reads
        // them to build the reflection.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mMirrorPosition = mirrorPosition;
        mReflectionSize = reflectionSize;
        setBitmap(b);
    }

    /**
     * Sets the bitmap to use for this drawable.
     *
     * @param bitmap The bitmap to use.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        if (bitmap != null) {
            mSourceWidth = bitmap.getWidth();
            mSourceHeight = bitmap.getHeight();

            if (mMirrorPosition == MIRROR_RIGHT) {
                mRealWidth = mSourceWidth - getEmptyColumns(bitmap);
                mWidth = mRealWidth + mReflectionSize;
                mHeight = mSourceHeight;

                Matrix flip = new Matrix();
                // With the pre-translation, source x maps to 0.5 * (mRealWidth - x). For
                // mRealWidth 100 and reflection size 40, columns 100 down to 60 land on 0..20 of
                // the 20-pixel buffer, so only the strip nearest the trimmed edge is mirrored.
                flip.setScale(-0.5f, 0.5f);
                flip.preTranslate(-mRealWidth, 0);
                // Reflection size and source height must each be at least 2, or a buffer dimension
                // becomes zero, which createBitmap rejects. An odd size loses a pixel here and
                // regains it on upscaling.
                int halfReflectionSize = mReflectionSize / 2;
                int halfSourceHeight = mSourceHeight / 2;
                Bitmap scaledFlippedBitmap = Bitmap.createBitmap(halfReflectionSize,
                        halfSourceHeight, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(scaledFlippedBitmap);
                c.drawBitmap(bitmap, flip, null);
                // Filtered upscaling by two blurs the half-resolution copy, after which the small
                // buffer is recycled.
                mReflectionBitmap = Bitmap.createScaledBitmap(scaledFlippedBitmap,
                        mReflectionSize, mSourceHeight, true);
                scaledFlippedBitmap.recycle();

                // Alpha runs from 0x40 at the join with the original to 0 at the far edge, so an
                // opaque reflected pixel at the join ends at about 25 percent. The rectangle spans
                // exactly one gradient length, so the tile mode has no visible effect.
                LinearGradient shader = new LinearGradient(0.0f, 0, mReflectionSize, 0,
                        0x40000000, 0x00000000, Shader.TileMode.REPEAT);
                mPaint.setShader(shader);
                // The same canvas is retargeted to the reflection bitmap to apply the fade in
                // place.
                c.setBitmap(mReflectionBitmap);
                c.drawRect(0, 0, mReflectionSize, mSourceHeight, mPaint);
            } else {
                mRealHeight = mSourceHeight - getEmptyRows(bitmap);
                mWidth = mSourceWidth;
                mHeight = mRealHeight + mReflectionSize;

                Matrix flip = new Matrix();
                // Same mapping vertically: y goes to 0.5 * (mRealHeight - y), so the bottom
                // mReflectionSize rows of the trimmed image appear upside down.
                flip.setScale(0.5f, -0.5f);
                flip.preTranslate(0, -mRealHeight);
                int halfSourceWidth = mSourceWidth / 2;
                int halfReflectionSize = mReflectionSize / 2;
                Bitmap scaledFlippedBitmap = Bitmap.createBitmap(halfSourceWidth,
                        halfReflectionSize, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(scaledFlippedBitmap);
                c.drawBitmap(bitmap, flip, null);
                mReflectionBitmap = Bitmap.createScaledBitmap(scaledFlippedBitmap,
                        mSourceWidth, mReflectionSize, true);
                scaledFlippedBitmap.recycle();

                LinearGradient shader = new LinearGradient(0, 0, 0, mReflectionSize,
                        0x40000000, 0x00000000, Shader.TileMode.CLAMP);
                mPaint.setShader(shader);
                c.setBitmap(mReflectionBitmap);
                c.drawRect(0, 0, mSourceWidth, mReflectionSize, mPaint);
            }
        } else {
            // Zero sizes make both intrinsic size getters report 0, whether or not mirroring is
            // enabled.
            mSourceWidth = 0;
            mSourceHeight = 0;
            mWidth = 0;
            mHeight = 0;
            mReflectionSize = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mMirror) {
            if (mMirrorPosition == MIRROR_RIGHT) {
                // The original is drawn at full size. The reflection starts at the trimmed width,
                // so it covers the transparent columns cut off by trimming.
                canvas.drawBitmap(mBitmap, 0, 0, null);
                canvas.drawBitmap(mReflectionBitmap, mRealWidth, 0, null);
            } else {
                canvas.drawBitmap(mBitmap, 0, 0, null);
                canvas.drawBitmap(mReflectionBitmap, 0, mRealHeight, null);
            }
        } else {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Not supported.
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Not supported.
    }

    @Override
    public int getIntrinsicWidth() {
        // mWidth includes the reflection. With mirroring disabled, the untrimmed source width is
        // reported instead.
        return mMirror ? mWidth : mSourceWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mMirror ? mHeight : mSourceHeight;
    }

    /**
     * Gets the bitmap of this drawable.
     *
     * @return The bitmap.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Enables or disables the mirror effect. A disabled mirror draws only
     * the original bitmap and reports its source size.
     *
     * @param enabled If it's enabled.
     */
    public void setMirrorEnabled(boolean enabled) {
        // Only changes what draw and the size getters use. The reflection bitmap is kept, so
        // re-enabling needs no rebuild.
        mMirror = enabled;
    }

    private static int getEmptyColumns(Bitmap b) {
        int emptyColumns = 0;
        int width = b.getWidth();
        int height = b.getHeight();

        // Walks columns from the right edge leftwards, counting each column whose pixels are all
        // at or below the threshold, and stops at the first more opaque pixel. A 64-wide icon with
        // 6 transparent trailing columns returns 6; a fully transparent bitmap returns its width.
        for (int column = width - 1; column >= 0; column--, emptyColumns++) {
            for (int row = 0; row < height; row++) {
                int pixel = b.getPixel(column, row);
                // The unsigned shift yields alpha in 0..255 even though the sign bit is set for
                // opaque colours.
                int alpha = (pixel & 0xff000000) >>> 24;
                if (alpha > ALPHA_THRESHOLD) {
                    return emptyColumns;
                }
            }
        }

        return emptyColumns;
    }

    private static int getEmptyRows(Bitmap b) {
        int emptyRows = 0;
        int width = b.getWidth();
        int height = b.getHeight();
        int[] pixels = new int[width];

        for (int row = height - 1; row >= 0; row--, emptyRows++) {
            // Reads one row per call into the width-sized buffer, bottom row first, and applies
            // the same counting rule as for columns.
            b.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int pixel : pixels) {
                int alpha = (pixel & 0xff000000) >>> 24;
                if (alpha > ALPHA_THRESHOLD) {
                    return emptyRows;
                }
            }
        }
        return emptyRows;
    }
}
