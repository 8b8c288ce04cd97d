/*
 * Renders badge text onto a shared background drawable into a bitmap that this Image displays. The
 * bitmap is rebuilt only when the text changes. Null text clears the bitmap.
 */
package com.velnenor.home.presenter.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;

/**
 * A view for badges to show on top of icons.
 */
public class BadgeView extends Image {

    /**
     * Static and shared by every badge. Its bounds are reset right before each draw because
     * another badge may have changed them.
     */
    private static Drawable sBgDrawable;
    private static final int TEXT_COLOR = 0xFF754C24;
    private static final float[] POSITIONS = new float[] {
            0.0f, 0.9f, 1.0f
        };
    /**
     * Paired index by index with POSITIONS, so the last 10% of the gradient span moves from the
     * second color to the third.
     */
    private static final int[] COLORS = new int[] {
            0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF
        };

    private int mPaddingLeft;
    private int mPaddingRight;
    private Paint mTextPaint;
    private String mText;
    private float mTextHeight;

    /**
     * Instantiates a new BadgeView.
     * @param scene The flix scene
     */
    public BadgeView(Scene scene) {
        super(scene);
        Resources res = scene.getContext().getResources();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(res.getDimension(R.dimen.badge_text_size));
        if (sBgDrawable == null) {
            sBgDrawable = res.getDrawable(R.drawable.home_badge);
        }
        Rect paddingRect = new Rect();
        sBgDrawable.getPadding(paddingRect);
        mPaddingLeft = paddingRect.left;
        mPaddingRight = paddingRect.right;
        // Ascent is negative, so this is usually negative. For example, ascent -20 and descent 5
        // give -15.
        mTextHeight = mTextPaint.getFontMetrics().ascent + mTextPaint.getFontMetrics().descent;
    }

    /**
     * Sets the text to display on the badge.
     * @param text The text, or null to clear the badge
     */
    public void setBadgeText(String text) {
        if (text != null) {
            // The same text as last time skips all measuring and drawing.
            if (!text.equals(mText)) {
                int height = sBgDrawable.getMinimumHeight();
                int minWidth = sBgDrawable.getMinimumWidth();
                int width = (int) (mTextPaint.measureText(text) + mPaddingLeft + mPaddingRight);
                // The width is the text width plus both paddings, but never below the drawable's
                // minimum. For example, 30 + 8 + 8 = 46 against a minimum of 40 gives 46.
                width = Math.max(width, minWidth);

                setSize(width, height);
                sBgDrawable.setBounds(0, 0, width, height);

                float xPosText = (width - mTextPaint.measureText(text)) / 2.0f;
                // When centring would push text past the left padding, the text is pinned there
                // and drawn through the gradient shader instead of plain color.
                if (xPosText < mPaddingLeft) {
                    xPosText = mPaddingLeft;
                    mTextPaint.setShader(new LinearGradient(0, 0, width - mPaddingRight, 0, COLORS,
                            POSITIONS, Shader.TileMode.CLAMP));
                } else {
                    mTextPaint.setShader(null);
                }
                // This centres the text on the baseline. With height 40 and mTextHeight -15, y is
                // 27.5, so glyphs span 7.5 to 32.5.
                float yPosText = (height - mTextHeight) / 2;
                try {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    sBgDrawable.draw(canvas);
                    canvas.drawText(text, xPosText, yPosText, mTextPaint);
                    setBitmap(bitmap);
                } catch (Exception e) {
                    // Bitmap creation fails if width or height are <= 0
                    Log.e("Badge", "Failed to create bitmap");
                }
            }
        } else {
            // Storing null below means the next non-null text is always redrawn.
            setBitmap(null);
        }
        mText = text;
    }
}
