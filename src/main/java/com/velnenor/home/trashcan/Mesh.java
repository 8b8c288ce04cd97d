package com.velnenor.home.trashcan;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Mesh provides a grid of two dimensional points from a {@link RectF}.
 */
public class Mesh {

    /**
     * Row-major storage: the vertex at column x, row y is at index x + y * mWidth.
     */
    private final ArrayList<Vertex> mVertexList;
    private final int mWidth;
    private final int mHeight;

    /**
     * Creates a mesh of width x height vertices.
     * @param width Mesh width. Higher values give more details to animations
     *              but uses more CPU
     * @param height Mesh height.
     */
    public Mesh(int width, int height) {
        super();
        mWidth = width;
        mHeight = height;
        // Holds exactly width * height vertices; the list is never resized afterwards.
        mVertexList = new ArrayList<Vertex>(mWidth * mHeight);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mVertexList.add(new Vertex());
            }
        }
    }

    /**
     * Distributes the vertices evenly over a RectF
     * @param rect Rectangle area for the vertices
     */
    public void evenlyDestribute(RectF rect) {
        evenlyDestribute(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Distributes the vertices evenly.
     * @param left Rectangle area for the vertices
     * @param top Rectangle area for the vertices
     * @param right Rectangle area for the vertices
     * @param bottom Rectangle area for the vertices
     */
    public void evenlyDestribute(float left, float top, float right, float bottom) {
        // Steps divide by the vertex count minus one, so the last column sits on right (and the
        // last row on bottom). Example: left 0, right 100, width 11 gives step 10 and x values
        // 0..100.
        float stepWidth = (right - left) / Math.max(mWidth - 1, 1);
        float stepHeight = (bottom - top) / Math.max(mHeight - 1, 1);

        // A single column or row divides by one and sits at left or top; with no vertices the
        // loops do nothing.
        for (int y = 0; y < mHeight; y++) {
            float yValue = top + y * stepHeight;
            for (int x = 0; x < mWidth; x++) {
                Vertex vertex = mVertexList.get(x + y * mWidth);
                vertex.x = x * stepWidth + left;
                vertex.y = yValue;
            }
        }
    }

    /**
     * Returns a float array for the Mesh data.
     * @param dest Array to copy the Mesh's data to.
     * @return The Array with the data.
     */
    public float[] getVertexArray(float[] dest) {
        // Needs two floats (x, y) per vertex; a larger array is accepted and its tail is left
        // untouched.
        if (dest.length < mWidth * mHeight * 2) {
            throw new IllegalArgumentException("Output array too small.");
        }

        int index = 0;
        for (Vertex vertex : mVertexList) {
            dest[index++] = vertex.x;
            dest[index++] = vertex.y;
        }
        return dest;
    }

    /**
     * @return Mesh width, for even distribution of vertices.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return The height of the Mesh, for even distribution of vertices.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return List of all vertices in this Mesh
     */
    public ArrayList<Vertex> getVertexList() {
        // Returns the live list, so callers that change vertices change this mesh directly.
        return mVertexList;
    }

    /**
     * Provides bounding RectF for the vertices.
     * @return RectF for the area of the Mesh
     */
    public RectF getBoundingRect() {
        // Starts inverted so the first vertex sets every edge; with no vertices the result stays
        // inverted.
        RectF rect = new RectF(
                Float.MAX_VALUE,
                Float.MAX_VALUE,
                -Float.MAX_VALUE,
                -Float.MAX_VALUE);
        for (Vertex vertex : mVertexList) {
            if (vertex.x < rect.left) {
                rect.left = vertex.x;
            }
            if (vertex.x > rect.right) {
                rect.right = vertex.x;
            }
            if (vertex.y < rect.top) {
                rect.top = vertex.y;
            }
            if (vertex.y > rect.bottom) {
                rect.bottom = vertex.y;
            }
        }
        return rect;
    }

    /**
     * Vertex represents a two dimensional position in space.
     * It is used for animating a Mesh.
     * [aX], [aY] can be used for physics simulation acceleration
     * [vX], [vY] can be used for physics simulations velocity
     */
    public static class Vertex {
        public float x;
        public float y;
        public float aX;
        public float aY;
        public float vX;
        public float vY;
    }
}
