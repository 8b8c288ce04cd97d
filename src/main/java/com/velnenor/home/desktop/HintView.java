package com.velnenor.home.desktop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;

/**
 * A view that shows the "hint" that a certain space on the desktop is free.
 */
public class HintView extends Image {

    /**
     * The state of what this view is currently used for.
     */
    public enum HintType {
        FREE,
        DELETE,
        INDICATOR
    }

    /**
     * The "hint" bitmap to use when HintType is not DELETE.
     */
    private Bitmap mFreeBitmap;

    /**
     * The "hint" bitmap to use when HintType is DELETE.
     */
    private Bitmap mDeleteBitmap;

    /**
     * The stroke width to use.
     */
    private final float mStrokeWidth;

    /**
     * Decides which bitmap tiles the view and whether it is filled or only outlined.
     */
    private HintType mHintType;

    /**
     * Creates a new {@link HintView} instance.
     *
     * @param scene The scene to use.
     * @param width The width of this view.
     * @param height The height of this view.
     * @param hintType The state to use.
     */
    public HintView(Scene scene, float width, float height, HintType hintType) {
        super(scene);
        Resources resources = scene.getContext().getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Both bitmaps are decoded once as ARGB_8888 so switching the hint type needs no new
        // decoding.
        mFreeBitmap = decodeResource(resources, R.drawable.home_hint_free, options);
        mDeleteBitmap = decodeResource(resources, R.drawable.home_hint_delete, options);
        mStrokeWidth = resources.getDimensionPixelSize(R.dimen.hint_stroke_width);
        mHintType = hintType;
        // Goes through the overridden setSize, which builds the first bitmap, so the hint type
        // must already be set.
        setSize(width, height);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        setupView(width, height);
    }

    /**
     * Updates the view mode state to the specified hint type.
     *
     * @param hintType The new type to use.
     */
    public void setHintType(HintType hintType) {
        if (hintType != mHintType) {
            mHintType = hintType;
            // Redrawn only on an actual change, since each setup allocates a new bitmap of the
            // view size.
            setupView(mWidth, mHeight);
        }
    }

    /**
     * Sets up this view with its specific type
     * and using the specified size.
     *
     * @param width The width to use.
     * @param height The height to use.
     */
    private void setupView(float width, float height) {
        Bitmap backgroundBitmap;
        if (mHintType != HintType.DELETE) {
            backgroundBitmap = mFreeBitmap;
        } else {
            backgroundBitmap = mDeleteBitmap;
        }
        // The size is rounded to whole pixels; for example, 120.6 by 80.4 gives a bitmap of 121 by
        // 80.
        int w = Math.round(width);
        int h = Math.round(height);
        Bitmap background = Bitmap.createBitmap(w, h, backgroundBitmap.getConfig());
        // The hint bitmap is repeated in both directions, so it fills any view size without being
        // scaled.
        BitmapShader shader = new BitmapShader(
                backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (mHintType == HintType.INDICATOR) {
            // INDICATOR draws only an outline of the stroke width; FREE and DELETE fill the whole
            // rectangle.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }
        // Filtering is off so the repeated pattern stays pixel-sharp.
        mPaint.setFilterBitmap(false);
        mPaint.setShader(shader);
        Canvas canvas = new Canvas(background);
        canvas.drawRect(new Rect(0, 0, w, h), mPaint);
        mBitmap = background;
    }
}
