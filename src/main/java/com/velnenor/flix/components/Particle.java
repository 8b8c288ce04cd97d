package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A simple particle that can hold a bitmap and have a velocity. For a more complex use, such as
 * progressively changing opacity or size of a particle, subclass Particle to update the particle
 * graphics state.
 * @see ParticleSystem
 */
public class Particle extends Component implements Component.BitmapComponent {
    protected Bitmap mBitmap;
    protected float mAx;
    protected float mAy;
    protected float mVx;
    protected float mVy;

    /**
     * Create a particle with a bitmap.
     * @param scene The scene to add the particle to.
     * @param bitmap The bitmap.
     */
    public Particle(Scene scene, Bitmap bitmap) {
        // setBitmap sizes the particle and then positions it.
        super(scene);
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        // Keep the same position
        float x = getX();
        float y = getY();

        mBitmap = bitmap;

        // Set new size
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else {
            setSize(0, 0);
        }

        // Apply old position
        setPosition(x, y);
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Set if the bitmap should be filtered when drawn with a transformation. See
     * {@link android.graphics.Paint#setFilterBitmap(boolean)} for further description.
     * @param filter True if the bitmap should be filtered, false otherwise.
     */
    public void setFiltering(boolean filter) {
        mPaint.setFilterBitmap(filter);
    }

    /**
     * @return True if the bitmap should be filtered when drawn with a transformation, false if not.
     */
    public boolean isFiltering() {
        return mPaint.isFilterBitmap();
    }

    /**
     * Set the acceleration of the particle.
     * @param ax The horizontal acceleration.
     * @param ay The vertical acceleration.
     */
    public void setAcceleration(float ax, float ay) {
        mAx = ax;
        mAy = ay;
    }

    /**
     * Set the velocity of the particle.
     * @param vx The horizontal velocity.
     * @param vy The vertical velocity.
     */
    public void setVelocity(float vx, float vy) {
        mVx = vx;
        mVy = vy;
    }

    /**
     * Set the position of the particle.
     * @param x The x position of the particle.
     * @param y The y position of the particle.
     */
    @Override
    public void setPosition(float x, float y) {
        // mX and mY hold the top-left corner; the pivot is applied only here and in getX and getY.
        mX = x - mPivotX * mWidth;
        mY = y - mPivotY * mHeight;
    }

    @Override
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        // The given point is placed at the pivot arguments. For example, with pivotX 0 and
        // width 10, mX = x.
        mX = x - pivotX * mWidth;
        mY = y - pivotY * mHeight;
    }

    @Override
    public void move(float dx, float dy) {
        // Moves the corner directly; this bypasses the pivot math and any bookkeeping done by
        // Component.
        mX += dx;
        mY += dy;
    }

    @Override
    public float getX() {
        return mX + mPivotX * mWidth;
    }

    @Override
    public float getY() {
        return mY + mPivotY * mHeight;
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, DrawingState drawingState) {
        if (mBitmap != null) {
            // Draws at the corner only, so the particle's own scaling and onDraw have no effect.
            canvas.drawBitmap(mBitmap, mX + offsetX, mY + offsetY, mPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * A particle whose bitmap is drawn scaled by the horizontal scaling of the component.
     * The draw area is recomputed each time the position is set, which makes this particle
     * slower than a regular particle.
     */
    public static class Scaled extends Particle {
        protected RectF mDest;

        public Scaled(Scene scene, Bitmap bitmap) {
            super(scene, bitmap);
        }

        @Override
        public void setPosition(float x, float y) {
            // May be called from the superclass constructor, before the fields are initialized
            if (mDest == null) {
                // mDest is null when the superclass constructor calls setPosition through
                // setBitmap.
                mDest = new RectF();
            }
            float scaledWidth = mWidth * mScalingX;
            // Height uses the horizontal scaling as well, so the bitmap scales uniformly.
            float scaledHeight = mHeight * mScalingX;
            mX = x - mPivotX * scaledWidth;
            mY = y - mPivotY * scaledHeight;

            mDest.set(mX, mY, mX + scaledWidth, mY + scaledHeight);
        }

        @Override
        public void setPosition(float x, float y, float pivotX, float pivotY) {
            if (mDest == null) {
                mDest = new RectF();
            }
            float scaledWidth = mWidth * mScalingX;
            float scaledHeight = mHeight * mScalingX;
            mX = x - pivotX * scaledWidth;
            mY = y - pivotY * scaledHeight;

            mDest.set(mX, mY, mX + scaledWidth, mY + scaledHeight);
        }

        @Override
        public void move(float dx, float dy) {
            // mDest is shifted along with the corner.
            mX += dx;
            mY += dy;
            mDest.offset(dx, dy);
        }

        @Override
        public float getX() {
            // The scaled size is used here, matching the x given to setPosition.
            return mX + mPivotX * mWidth * mScalingX;
        }

        @Override
        public float getY() {
            return mY + mPivotY * mHeight * mScalingX;
        }

        @Override
        public void draw(Canvas canvas, float offsetX, float offsetY, DrawingState drawingState) {
            // Draws into mDest, shifted by the draw offsets.
            if (mBitmap != null) {
                canvas.save();
                canvas.translate(offsetX, offsetY);
                canvas.drawBitmap(mBitmap, null, mDest, mPaint);
                canvas.restore();
            }
        }
    }
}
