/*
 * Shows a hint strip made by tiling a drawable over a fixed width from a dimension resource and a
 * height the caller gives. Every setSize rebuilds the tiled bitmap and leaves it fully
 * transparent. start fades it in, and when that finishes it creates a fade-out that begins after a
 * delay. The caller's listener is attached only to the fade-out, so it hears when the whole
 * sequence is done. stop and isRunning act on whichever animations exist.
 */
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
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;

public class DesktopNudge extends Image {

    private static final int FADE_OUT_ANIMATION_DELAY_MILLIS = 750;

    private static final int FADE_ANIMATION_DURATION_MILLIS = 250;

    private Bitmap mNudgeBitmap;

    private ComponentAnimation mFadeInAnimation;

    private ComponentAnimation mFadeOutAnimation;

    private final int mHeight;

    private final int mWidth;

    /**
     * The source is decoded before setSize because setupBitmap reads mNudgeBitmap and copies its
     * ARGB_8888 config.
     */
    public DesktopNudge(Scene scene, int height) {
        super(scene);
        Resources res = scene.getContext().getResources();
        mHeight = height;
        mWidth = res.getDimensionPixelSize(R.dimen.desktop_nudge_width);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mNudgeBitmap = decodeResource(res, R.drawable.home_hint_free, options);
        setSize(mWidth, mHeight);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        setupBitmap(width, height);
    }

    /**
     * The whole sequence lasts 250 + 750 + 250 = 1250 ms.
     */
    public void start(final Animation.Listener listener) {
        mFadeInAnimation = new ComponentAnimation(this, FADE_ANIMATION_DURATION_MILLIS);
        mFadeInAnimation.setAlpha(0, 1);
        mFadeInAnimation.addListener(new Animation.Listener() {
            @Override
            public void onStart(Animation animation) {
            }

            @Override
            public void onFinish(Animation animation) {
                // The fade-out is created only when the fade-in ends, so mFadeOutAnimation is null
                // until then.
                mFadeOutAnimation = new ComponentAnimation(DesktopNudge.this,
                        FADE_ANIMATION_DURATION_MILLIS);
                mFadeOutAnimation.setDelay(FADE_OUT_ANIMATION_DELAY_MILLIS);
                mFadeOutAnimation.setAlpha(1, 0);
                if (listener != null) {
                    mFadeOutAnimation.addListener(listener);
                }
                getScene().addTask(mFadeOutAnimation);
            }
        });
        getScene().addTask(mFadeInAnimation);
    }

    public void stop() {
        if (mFadeInAnimation != null) {
            mFadeInAnimation.stop();
        }
        if (mFadeOutAnimation != null) {
            mFadeOutAnimation.stop();
        }
    }

    public boolean isRunning() {
        return (mFadeInAnimation != null && mFadeInAnimation.isRunning())
                || (mFadeOutAnimation != null && mFadeOutAnimation.isRunning());
    }

    /**
     * Sizes are rounded to whole pixels, so a width of 10.6 gives an 11-pixel bitmap. Filtering is
     * off so the tiles keep sharp pixels.
     */
    private void setupBitmap(float newWidth, float newHeight) {
        int width = Math.round(newWidth);
        int height = Math.round(newHeight);
        Bitmap hint = Bitmap.createBitmap(width, height, mNudgeBitmap.getConfig());
        BitmapShader bitmapShader = new BitmapShader(mNudgeBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(false);
        mPaint.setShader(bitmapShader);
        Canvas canvas = new Canvas(hint);
        canvas.drawRect(new Rect(0, 0, width, height), mPaint);
        mBitmap = hint;
        // Every resize hides the nudge until start fades it in again.
        setAlpha(0);
    }

}
