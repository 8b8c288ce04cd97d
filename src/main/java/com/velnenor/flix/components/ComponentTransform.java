package com.velnenor.flix.components;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Helper class that handles projecting and transforming screen coordinates to a component's local
 * coordinates and vice versa.
 * <p>
 * The shared temporary arrays are guarded by synchronizing on them.
 */
public class ComponentTransform {

    /**
     * Temporary array of 8 floats.
     */
    static private float[] TEMP_FLOATS_8 = new float[8];

    /**
     * Temporary array of 9 floats, used for the matrix values.
     */
    static private float[] TEMP_FLOATS_9 = new float[9];

    /**
     * Temporary array of 2 floats.
     */
    static private float[] TEMP_FLOATS_2 = new float[2];

    /**
     * Temporary RectF.
     */
    static private RectF TEMP_RECT1 = new RectF();
    /**
     * Temporary RectF.
     */
    static private RectF TEMP_RECT2 = new RectF();

    /**
     * This class is primarily just a collection of static functions, so don't instantiate it.
     */
    private ComponentTransform() {
    }

    /**
     * Transforms a rectangle from a 2D coordinate (x0, y0, x1, y1) system into a polygon with four
     * points:
     * <pre>{@code
     * xy[0, 1] = x0, y0
     * xy[2, 3] = x0, y1
     * xy[4, 5] = x1, y0
     * xy[6, 7] = x1, y1
     * }</pre>
     *
     * @param x0 Rectangle top-left x.
     * @param y0 Rectangle top-left y.
     * @param x1 Rectangle bottom-right x.
     * @param y1 Rectangle bottom-right y.
     * @param m Transformation matrix.
     * @param xy Destination float array. Must be at least of length 8.
     * @see #transformPoints(float[], int, int, Matrix, float[])
     */
    static public void transformRectangle(float x0, float y0, float x1, float y1,
            Matrix m, float[] xy) {
        // Corner order is top-left, bottom-left, top-right, bottom-right, so xy[2..3] and xy[4..5]
        // are the two neighbours of xy[0..1]. projectPointOnRectangle relies on this order to take
        // A, B and C.
        xy[0] = x0;
        xy[1] = y0;
        xy[2] = x0;
        xy[3] = y1;
        xy[4] = x1;
        xy[5] = y0;
        xy[6] = x1;
        xy[7] = y1;
        // Transforms in place; this works because transformPoints reads both coordinates of a
        // point before writing them back.
        transformPoints(xy, 0, 8, m, xy);
    }

    /**
     * Transforms a single point.
     * @param x Input x coordinate.
     * @param y Input y coordinate.
     * @param m Transformation matrix.
     * @param xy Destination float array. Must be at least of length 2.
     * @see #transformPoints(float[], int, int, Matrix, float[])
     */
    static public void transformPoint(float x, float y, Matrix m, float[] xy) {
        xy[0] = x;
        xy[1] = y;
        // Transforms in place in the first two floats of xy, so anything stored there before is
        // overwritten.
        transformPoints(xy, 0, 2, m, xy);
    }

    /**
     * Transforms a set of points.
     * <p>
     * This function is similar to {@link Matrix#mapPoints(float[], int, float[], int, int)} but
     * checks the matrix for projection to support perspective transforms correctly too.
     * <p>
     * Internally uses the {@link #TEMP_FLOATS_9} array.
     *
     * @param src Source (input) float array.
     * @param offset Start offset of the points (per point: x = offset+0, y = offset+1).
     * @param count Length in floats of the points in the array. That is, 1 point corresponds to 2.
     * @param m Transformation matrix.
     * @param dst Points destination array. It can be the same as src.
     */
    static public void transformPoints(float[] src, int offset, int count,
            Matrix m, float[] dst) {
        // The matrix values go into a shared static array, so callers on different threads are
        // serialized here. The lock is only held for the copy and the loop.
        synchronized (TEMP_FLOATS_9) {
            float[] matrix = TEMP_FLOATS_9;
            m.getValues(matrix);
            // count is a number of floats, not points. An odd count reads one float past the last
            // full point, src[end], and can throw.
            final int end = offset + count;
            for (int i = offset; i < end; i += 2) {
                final float x = src[i];
                final float y = src[i+1];
                float mx = matrix[0]*x + matrix[1]*y + matrix[2];
                float my = matrix[3]*x + matrix[4]*y + matrix[5];
                // t is the homogeneous w. It is 1 for affine matrices (matrix[6] = matrix[7] = 0,
                // matrix[8] = 1), so the divide only matters for perspective.
                float t = matrix[6]*x + matrix[7]*y + matrix[8];
                // When w is exactly 0 the point is at infinity. It is written out unscaled instead
                // of producing Infinity or NaN.
                if (t != 0) {
                    t = 1 / t;
                    mx *= t;
                    my *= t;
                }
                dst[i] = mx;
                dst[i+1] = my;
            }
        }
    }

    /**
     * Projects a point p on a triangle defined by the coordinates a, b and c.
     * <p>
     * Also returns the barycentric coordinates.
     *
     * @param px x coordinate at input point.
     * @param py y coordinate at input point.
     * @param ax x coordinate at triangle a.
     * @param ay y coordinate at triangle a.
     * @param bx x coordinate at triangle b.
     * @param by y coordinate at triangle b.
     * @param cx x coordinate at triangle c.
     * @param cy y coordinate at triangle c.
     * @param uv Storage for the result, may be null. Length must be 2 or above.
     * Only the first two elements will hold the result: u and v, which are the barycentric
     * coordinates where point p is at:
     * <pre>
     *   p = a + u(c-a) + v(b-a), u>=0, v>=0, 1-u-v>0
     * </pre>
     * @return Returns true if the input point is "inside" the triangle indicated which is specified
     * by the points a, b and c.
     */
    static public boolean projectPointOnTriangle(float px, float py, float ax, float ay,
            float bx, float by, float cx, float cy, float[] uv) {
        // Standard dot-product barycentric solve with a as origin, c-a as the u axis and b-a as
        // the v axis. Example: a=(0,0), b=(0,1), c=(1,0), p=(0.25,0.5) gives u=0.25 and v=0.5,
        // which is inside.
        float v0x = cx - ax;
        float v0y = cy - ay;
        float v1x = bx - ax;
        float v1y = by - ay;
        float v2x = px - ax;
        float v2y = py - ay;
        float dot00 = v0x * v0x + v0y * v0y;
        float dot01 = v0x * v1x + v0y * v1y;
        float dot02 = v0x * v2x + v0y * v2y;
        float dot11 = v1x * v1x + v1y * v1y;
        float dot12 = v1x * v2x + v1y * v2y;
        // A degenerate triangle, where a, b and c are collinear or coincident, makes the
        // denominator 0. Then invDenom is infinite, u and v become NaN or infinite, and the method
        // returns false.
        float invDenom = 1 / (dot00 * dot11 - dot01 * dot01);
        float u = (dot11 * dot02 - dot01 * dot12) * invDenom;
        float v = (dot00 * dot12 - dot01 * dot02) * invDenom;
        if (uv != null) {
            uv[0] = u; // barycentric coordinates
            uv[1] = v;
        }

        // The strict (u + v) < 1 excludes the edge from b to c, while u >= 0 and v >= 0 include
        // the edges through a.
        return u >= 0 && v >= 0 && (u + v) < 1;
    }

    /**
     * Projects a point {@code P} on a rectangle defined by the corner {@code A} and its two
     * neighbouring corners {@code B} and {@code C}.
     * <p>
     * Also returns the coordinates {@code U} (along A to C) and {@code V} (along A to B).
     *
     * @param px x coordinate at input point.
     * @param py y coordinate at input point.
     * @param ax x coordinate at rectangle A.
     * @param ay y coordinate at rectangle A.
     * @param bx x coordinate at rectangle B.
     * @param by y coordinate at rectangle B.
     * @param cx x coordinate at rectangle C.
     * @param cy y coordinate at rectangle C.
     * @param uv Storage for the result, may be null. See {@link #projectPointOnTriangle(float,
     * float, float, float, float, float, float, float, float[])} for details. Length must be 2 or
     * above.
     * @return Returns true if the input point is "inside" the rectangle indicated which is
     * specified by the points a, b and c.
     */
    static public boolean projectPointOnRectangle(float px, float py, float ax, float ay,
            float bx, float by, float cx, float cy, float[] uv) {
        // TEMP_FLOATS_2 is only a scratch target when the caller passes no uv. It is locked even
        // when uv is given, so all callers share one lock.
        synchronized (TEMP_FLOATS_2) {
            if (uv == null) {
                uv = TEMP_FLOATS_2;
            }
            projectPointOnTriangle(px, py, ax, ay, bx, by, cx, cy, uv);
        }
        // u and v of triangle ABC span the whole rectangle, so each is bounded on its own.
        float u = uv[0];
        // When uv was null these reads come from the shared array after the lock is released, so
        // another thread may already have overwritten it.
        float v = uv[1];
        // Treating A-B and A-C as axes of a parallelogram, u and v are fractions along each side.
        // Example: u=0.5 and v=0.99 is inside the rectangle even though u+v >= 1.
        return u >= 0 && v >= 0 && u < 1 && v < 1;
    }

    /**
     * Calculates the bounding rect given a set of points.
     * <p>
     * Output <code>R</code>: <code>left = min(x); top = min(y); right = max(x); bottom = max(y);</code>
     *
     * @param src Source (input) float array.
     * @param offset Start offset of the points (per point: x = offset+0, y = offset+1).
     * @param count Length in floats of the points in the array. That is, 1 point corresponds to 2.
     * @param dst Output bounding rect.
     */
    static public void calculateBoundingRect(float[] src, int offset, int count,
            RectF dst) {
        // Starting at the infinities means any real point replaces them. With count 0 the result
        // is left=+Inf and right=-Inf, an inverted rect.
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        final int end = offset + count;
        for (int i = offset; i < end; i += 2) {
            final float x = src[i];
            final float y = src[i+1];
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }

        dst.left = minX;
        dst.top = minY;
        dst.right = maxX;
        dst.bottom = maxY;
    }

    /**
     * Tests if the point <code>(x,y)</code> intersects with a bounding rect.
     * <p>
     * This method is faster than computing the bounding rect and then do a {@link RectF#contains(float, float)}
     * since it does not perform unnecessary min/max calculations.
     *
     * @see #calculateBoundingRect(float[], int, int, RectF)
     */
    static public boolean intersectPointWithBoundingRect(float x, float y,
            float[] src, int offset, int count) {

        // Same min/max scan as calculateBoundingRect but without a RectF. With count 0 the bounds
        // stay infinite and inverted, so the result is always false.
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        final int end = offset + count;
        for (int i = offset; i < end; i += 2) {
            final float cx = src[i];
            final float cy = src[i+1];
            if (cx < minX) {
                minX = cx;
            }
            if (cx > maxX) {
                maxX = cx;
            }
            if (cy < minY) {
                minY = cy;
            }
            if (cy > maxY) {
                maxY = cy;
            }
        }
        // Inclusive on all four edges, unlike projectPointOnRectangle, which excludes the far
        // edges.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /**
     * Projects a screen coordinate onto a component taking into account the component's
     * transformation matrix, position and size. The projection is done even if the point is
     * outside the component.
     *
     * @param c Component to project the point on.
     * @param x Input x coordinate.
     * @param y Input y coordinate.
     * @param out Output coordinates relative to the component, may be null. Length must be 2 or
     * above.
     * @return Returns true if the screen coordinate is inside the component.
     */
    static public boolean projectScreenPointOnComponent(Component c,
            float x, float y, float[] out) {
        return projectScreenPointOnComponent(c, x, y, true, out);
    }

    /**
     * Projects a screen coordinate onto a component taking into account the component's
     * transformation matrix, position and size.
     * <p>
     * If projectIfOutside == true, projects the input onto the component, no matter if the point
     * is inside the component or not. Otherwise the output is only written when the point is
     * inside the component.
     *
     * @param c Component to project the point on.
     * @param x Input x coordinate.
     * @param y Input y coordinate.
     * @param projectIfOutside If true, the projection is always done, no matter if the input point
     * was outside or inside the component area.
     * @param out Output coordinates relative to the component, may be null. Length must be 2 or
     * above.
     * @return Returns true if the screen coordinate is inside the component.
     */
    static public boolean projectScreenPointOnComponent(Component c,
            float x, float y, boolean projectIfOutside, float[] out) {
        // A null matrix is taken to mean the component is only translated. Drawn position and size
        // are then enough, and the output is in pixels.
        final Matrix matrix = c.getTransformMatrix();
        boolean result = false;
        if (matrix == null) {
            float left = c.mDrawnLeft;
            float top = c.mDrawnTop;
            float right = left + c.mWidth;
            float bottom = top + c.mHeight;

            // The right and bottom edges count as inside here, while the matrix path below
            // excludes them.
            boolean inside = x >= left && y >= top
                && x <= right && y <= bottom;
            result = inside;
            if (out != null && (projectIfOutside || inside)) {
                out[0] = x - left;
                out[1] = y - top;
            }
        } else {
            // Locking TEMP_FLOATS_8 and then, inside transformPoints, TEMP_FLOATS_9 is always done
            // in this order. Any other code taking both must keep that order.
            synchronized (TEMP_FLOATS_8) {
                float[] xy = TEMP_FLOATS_8;
                // Corners of the component in local space (0,0)-(w,h) mapped to screen space. The
                // drawn position is not added here, so it is expected to be in the matrix.
                transformRectangle(0, 0, c.mWidth, c.mHeight, matrix, xy);

                // The bounding-box test is a cheap early reject. It is skipped when a projection
                // is wanted anyway. && binds tighter than ||, so the test runs only if
                // projectIfOutside is false or out is null.
                if (projectIfOutside && out != null || intersectPointWithBoundingRect(x, y, xy, 0, 8)) {
                    // Corners passed as A=xy[0..1] (top-left), B=xy[2..3] (bottom-left) and
                    // C=xy[4..5] (top-right). u then runs along the width and v along the height.
                    result = projectPointOnRectangle(x, y, xy[0], xy[1], xy[2], xy[3], xy[4], xy[5],
                            out);
                    if (out != null && (projectIfOutside || result)) {
                        // u and v are 0..1 fractions. Scaling turns them into local pixels; for
                        // example u=0.5 on a 200-wide component gives 100.
                        out[0] *= c.mWidth;
                        out[1] *= c.mHeight;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Transforms component coordinates to screen coordinates.
     *
     * @param c Component to transform from.
     * @param out Output coordinates. Length must be 8 or above.
     */
    static public void transformComponentToScreen(Component c, float[] out) {
        final Matrix matrix = c.getTransformMatrix();
        if (matrix == null) {
            float left = c.mDrawnLeft;
            float top = c.mDrawnTop;
            float right = left + c.mWidth;
            float bottom = top + c.mHeight;

            // Same corner order as transformRectangle, so callers can treat both branches alike.
            out[0] = left;
            out[1] = top;
            out[2] = left;
            out[3] = bottom;
            out[4] = right;
            out[5] = top;
            out[6] = right;
            out[7] = bottom;
        } else {
            transformRectangle(0, 0, c.mWidth, c.mHeight, matrix, out);
        }
    }

    /**
     * Transforms a specific component point to screen coordinates.
     *
     * @param c Component to transform from.
     * @param x Normalized input x coordinate (0 = left of component, 1 = right).
     * @param y Normalized input y coordinate (0 = top of component, 1 = bottom).
     * @param out Output coordinates. Length must be 2 or above.
     */
    static public void transformComponentPointToScreen(Component c,
            float x, float y, float[] out) {
        final Matrix matrix = c.getTransformMatrix();
        if (matrix == null) {
            out[0] = c.mDrawnLeft + c.mWidth * x;
            out[1] = c.mDrawnTop + c.mHeight * y;
        } else {
            // Normalized input is scaled to local pixels before transforming, because the matrix
            // maps local pixels.
            transformPoint(c.mWidth * x, c.mHeight * y, matrix, out);
        }
    }

    /**
     * Helper method for finding out the bounderies of a component if it was to be drawn on the
     * screen. In other words, this method does the same as {@code transformComponentToScreen()}
     * and then {@code calculateBoundingRect()}.
     *
     * @param c Component to calculate the bounding rect of.
     * @param out Output rect. Emptied if the component has no drawn position and no transform.
     */
    static public void calculateBoundingRect(Component c, RectF out) {
        final Matrix matrix = c.getTransformMatrix();
        if (matrix == null) {
            // Integer.MIN_VALUE marks a component without a drawn position
            if (c.mDrawnLeft != Integer.MIN_VALUE) {
                out.left  = c.mDrawnLeft;
                out.top   = c.mDrawnTop;
                // Right and bottom are computed from out.left and out.top, which are already
                // widened from int to float.
                out.right = out.left + c.mWidth;
                out.bottom = out.top + c.mHeight;
            } else {
                out.setEmpty();
            }
        } else {
            // Shares TEMP_FLOATS_8 with projectScreenPointOnComponent, hence the lock.
            synchronized (TEMP_FLOATS_8) {
                float[] xy = TEMP_FLOATS_8;
                transformRectangle(0, 0, c.mWidth, c.mHeight, matrix, xy);
                calculateBoundingRect(xy, 0, 8, out);
            }
        }
    }

    /**
     * Checks if two components intersect each other, taking into account their true bounderies
     * when drawn on the screen.
     *
     * @param c1 First component.
     * @param c2 Second component.
     * @return Returns true if the bounding rects intersect; false if they don't or if any of them
     * is empty.
     */
    static public boolean intersectComponentWithComponent(Component c1, Component c2) {
        // Nested locks on RECT1 then RECT2. Other code that takes both must use the same order to
        // avoid deadlock.
        synchronized (TEMP_RECT1) {
            synchronized (TEMP_RECT2) {
                RectF r1 = TEMP_RECT1;
                RectF r2 = TEMP_RECT2;

                calculateBoundingRect(c1, r1);
                // c2 is not computed when r1 is empty. RectF.isEmpty also treats inverted rects as
                // empty.
                if (!r1.isEmpty()) {
                    calculateBoundingRect(c2, r2);
                    if (!r2.isEmpty()) {
                        // RectF.intersect modifies r1 to hold the overlap. That is harmless only
                        // because r1 is a scratch rect.
                        return r1.intersect(r2);
                    }
                }
                return false;
            }
        }
    }

}
