/*
 * Keeps its children moving in step with the group. Each position, axis or depth setter records
 * the old mX, mY or mZ, calls the superclass, then passes the actual change on to the children
 * through moveChildren or moveChildrenZ. Scaling, rotation, alpha, background, camera, clip, paint
 * and culling setters throw instead of changing state. Drawing draws only the children.
 */
package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A group of components.
 * <p>
 * This class is useful for grouping components into a single unit. Moving the group moves all
 * its children.
 * <p>
 * Scaling, rotation, alpha, background color, camera, clipping, paint and culling are not
 * supported for this component and throw {@link UnsupportedOperationException}.
 *
 * @see Component
 */
public class Group extends Component {

    /**
     * Creates a new group.
     *
     * @param scene Scene for updating and invalidating.
     */
    public Group(Scene scene) {
        super(scene);

        // The paint field is cleared here, and setPaint throws, so a group holds no paint after
        // construction.
        mPaint = null;
    }

    @Override
    public void setPosition(float x, float y) {
        // The offset comes from mX and mY after the super call, not from the arguments, so
        // children follow whatever position was stored; e.g. mX 10 → 25 moves each child by +15.
        float mx = mX;
        float my = mY;
        super.setPosition(x, y);
        moveChildren(mX - mx, mY - my);
    }

    @Override
    public void setPosition(float x, float y, float pivotX, float pivotY) {
        float mx = mX;
        float my = mY;
        // With a pivot, children again follow the change in mX and mY rather than x and y
        // themselves.
        super.setPosition(x, y, pivotX, pivotY);
        moveChildren(mX - mx, mY - my);
    }

    @Override
    public void setX(float x) {
        float mx = mX;
        super.setX(x);
        // Only the x axis changed, so children get a zero y offset.
        moveChildren(mX - mx, 0);
    }

    @Override
    public void setY(float y) {
        float my = mY;
        super.setY(y);
        moveChildren(0, mY - my);
    }

    @Override
    public void setZ(float z) {
        // Depth is passed on separately from x and y; e.g. z from 2 to 5 shifts each child's z by
        // 3.
        float mz = mZ;
        super.setZ(z);
        moveChildrenZ(mZ - mz);
    }

    @Override
    public void move(float xOffset, float yOffset) {
        float mx = mX;
        float my = mY;
        // Re-reading mX and mY after move, instead of reusing the offsets, keeps children matched
        // to the stored position.
        super.move(xOffset, yOffset);
        moveChildren(mX - mx, mY - my);
    }

    @Override
    public void moveZ(float zOffset) {
        float mz = mZ;
        super.moveZ(zOffset);
        moveChildrenZ(mZ - mz);
    }

    @Override
    public void setScaling(float factor) {
        // This and every setter below it, except draw, throws instead of changing state.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setScaling(float x, float y) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRotation(float angle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRotation(float x, float y, float z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAlpha(float alpha) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColor(int color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundColorRgb(int color) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCameraProjection(int projection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCameraPerspective(float zoom) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClip(int clip, Rect relRect) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClip(int clip, RectF relRect) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClip(int clip, float relLeft, float relTop, float relRight, float relBottom) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAutoClipping() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNoClipping() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPaint(Paint paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCullingEnabled(boolean cull) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCullingArea(float relX0, float relY0, float relWidth, float relHeight) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void draw(Canvas canvas, float parentDrawX, float parentDrawY, Component.DrawingState state) {
        // A hidden group, or one with no child list, draws nothing. Otherwise the children are
        // drawn at the parent's draw offsets, and the group draws nothing of its own.
        if (!mSetToVisible || mChildren == null) {
            return;
        }

        drawChildren(canvas, parentDrawX, parentDrawY, state);
    }
}
