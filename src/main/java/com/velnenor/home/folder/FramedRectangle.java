package com.velnenor.home.folder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * FramedRectangle. A simple rectangle with an optional frame, possibly with rounded corners.
 *
 */
public class FramedRectangle extends Component {

    private int mFillColor;
    private int mFrameColor;
    private float mStrokeWidth;
    private float mRoundedRadiusX;
    private float mRoundedRadiusY;
    private RectF mRoundedRect;
    private float mDensity;

    /**
     * The constructor.
     * @param scene The Scene owning this component.
     */
    public FramedRectangle(Scene scene) {
        super(scene);
        mDensity = getScene().getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * constructor.
     *
     * @param scene The Scene owning this component
     * @param width The rect width
     * @param height The rect height
     */
    public FramedRectangle(Scene scene, float width, float height) {
        this(scene, width, height, 0xffffffff);
    }

    /**
     * The constructor.
     * @param scene The Scene owning this component.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     * @param color The color of the rectangle.
     */
    public FramedRectangle(Scene scene, float width, float height, int color) {
        super(scene);
        mDensity = getScene().getContext().getResources().getDisplayMetrics().density;
        setSize(width, height);
        setColor(color);
    }

    /**
     * Set the color. A color using 32 bit color format (ARGB).
     * @param color The color of the rectangle.
     */
    public void setColor(int color) {
        mFillColor = color;
        mPaint.setColor(color);
    }

    /**
     * Set the color. A color using 24 bit RGB color format. The alpha parameter will automatically
     * be set to 0xff.
     * @param color The color of the rectangle.
     */
    public void setColorRgb(int color) {
        // The top byte is forced to 0xff so the color is fully opaque. For example, 0x336699
        // becomes 0xff336699.
        mFillColor = 0xff000000 | color;
        mPaint.setColor(mFillColor);
    }

    /**
     * Set the frame color. A color using 32 bit color format (ARGB).
     *
     * @param color The frame color.
     */
    public void setFrameColor(int color) {
        mFrameColor = color;
        // The frame is always 1 dp wide. For example, at density 2.0 the stroke is 2 px.
        mStrokeWidth = 1.0f * mDensity;
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
    }

    /**
     * Set the corner radius of the rectangle.
     *
     * @param x The corner radius in the X-direction (0 disables)
     * @param y The corner radius in the Y-direction (0 disables)
     */
    public void setRoundedCorners(float x, float y) {
        if (mRoundedRect == null) {
            mRoundedRect = new RectF();
        }
        mRoundedRadiusX = x;
        mRoundedRadiusY = y;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rounded drawing needs setRoundedCorners to have been called and both radii to be above
        // zero. Otherwise a plain rectangle is drawn.
        if (mRoundedRect != null && mRoundedRadiusX > 0 && mRoundedRadiusY > 0) {
            // The rectangle is rebuilt on every draw so that it follows the current size.
            mRoundedRect.set(0, 0, mWidth, mHeight);

            // Draw rounded rectangle
            mPaint.setColor(mFillColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(mRoundedRect, mRoundedRadiusX, mRoundedRadiusY, mPaint);

            // The frame is drawn only when its alpha byte is non-zero. Because mFrameColor starts
            // at 0, no frame is drawn until setFrameColor gives it a visible alpha.
            if ((mFrameColor >>> 24) != 0x00) {
                // Draw frame
                mPaint.setColor(mFrameColor);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(mRoundedRect, mRoundedRadiusX, mRoundedRadiusY, mPaint);
            }
        } else {
            // Draw rectangle
            mPaint.setColor(mFillColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, mWidth, mHeight, mPaint);

            if ((mFrameColor >>> 24) != 0x00) {
                // Draw frame
                mPaint.setColor(mFrameColor);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
            }
        }
    }
}
