package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A rectangle component. Draws a colored rectangle on the scene.
 */
public class Rectangle extends Component {
    protected RectF mRoundedRect;
    protected float mRoundedRadiusX;
    protected float mRoundedRadiusY;

    public Rectangle(Scene scene) {
        this(scene, 0, 0, 0xffffffff);
    }

    public Rectangle(Scene scene, float width, float height) {
        this(scene, width, height, 0xffffffff);
    }

    public Rectangle(Scene scene, float width, float height, int argb) {
        super(scene);
        setSize(width, height);
        setColor(argb);
    }

    /**
     * Set the color of the rectangle including alpha.
     * @param argb The color.
     */
    public void setColor(int argb) {
        mPaint.setColor(argb);
    }

    /**
     * Set the color of the rectangle ignoring any alpha. Only the Red, Green and Blue color values
     * of the color will be used.
     * @param rgb The color.
     */
    public void setColorRgb(int rgb) {
        // The alpha is forced to full opacity; rgb bits above 24 are ORed in, not masked off.
        mPaint.setColor(0xff000000 | rgb);
    }

    /**
     * Set this rectangle to have rounded corners. If the rectangle has rounded corners and one (or
     * both) of x radius or y radius is set to zero, it will be a normal rectangle. If both x and y
     * radius are set to zero, the rectangle will also be a normal rectangle. To undo the rounded
     * corners of this rectangle, just call this method with zero x and y radius values. See
     * {@link android.graphics.Canvas#drawRoundRect(RectF, float, float, Paint)} for more details
     * about rounded corner.
     * @param rx the x-radius of the oval used to round the corners.
     * @param ry the y-radius of the oval used to round the corners.
     */
    public void setRoundedCorners(float rx, float ry) {
        if (mRoundedRect == null) {
            // A non-null mRoundedRect marks that rounded corners were requested; it is reused for
            // every draw.
            mRoundedRect = new RectF();
        }
        mRoundedRadiusX = rx;
        mRoundedRadiusY = ry;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both radii must be positive to draw rounded corners; otherwise the rectangle is drawn
        // plain.
        if (mRoundedRect != null && mRoundedRadiusX > 0 && mRoundedRadiusY > 0) {
            mRoundedRect.set(0, 0, mWidth, mHeight);
            canvas.drawRoundRect(mRoundedRect, mRoundedRadiusX, mRoundedRadiusY, mPaint);
        } else {
            canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        }
    }
}
