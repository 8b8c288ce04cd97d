package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Image component that displays a bitmap.
 */
public class Image extends Component implements Component.BitmapComponent {

    /** Bitmap to display, may be null. */
    protected Bitmap mBitmap;

    /**
     * Creates a new empty image.
     *
     * @param scene Scene for updating and invalidating.
     */
    public Image(Scene scene) {
        this(scene, null);
    }

    /**
     * Creates a new image using a specified bitmap.
     *
     * @param scene Scene for updating and invalidating.
     * @param bitmap Bitmap to display.
     */
    public Image(Scene scene, Bitmap bitmap) {
        super(scene);
        setBitmap(bitmap);
    }

    /**
     * Creates a new image using a resource id.
     *
     * @param scene Scene for updating and invalidating.
     * @param resId Resource Id to decode as bitmap.
     */
    public Image(Scene scene, int resId) {
        super(scene);
        setBitmap(resId);
    }

    /**
     * Creates a new image using a resource id and bitmap factory options.
     *
     * @param scene Scene for updating and invalidating.
     * @param resId Resource Id to decode as bitmap.
     * @param decodeOptions Decode factory options to control the decoding.
     */
    public Image(Scene scene, int resId, BitmapFactory.Options decodeOptions) {
        super(scene);
        setBitmap(resId, decodeOptions);
    }

    /**
     * Sets the bitmap instance to display.
     * <p>
     * The component size is set to the size of the bitmap. If the bitmap is null and a bitmap
     * was previously set, the size is set to 0 x 0.
     *
     * @param bitmap Bitmap to set, may be null.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // The component size follows the bitmap.
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else if (mBitmap != null) {
            // A null bitmap resets the size only when one was set before, so a size set by hand on
            // an empty image is kept.
            setSize(0, 0);
        }
        mBitmap = bitmap;
    }

    public void setBitmap(int resId) {
        setBitmap(resId, null);
    }

    public void setBitmap(int resId, BitmapFactory.Options decodeOptions) {
        final Resources res = mScene.getContext().getResources();
        setBitmap(decodeResource(res, resId, decodeOptions));
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
    }

    /**
     * Overridable hook so subclasses can change how resources are decoded. It is called from the
     * constructor path, before subclass fields are initialized.
     */
    protected Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options decodeOptions) {
        return BitmapFactory.decodeResource(res, resId, decodeOptions);
    }
}
