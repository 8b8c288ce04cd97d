package com.velnenor.home.trashcan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;

/**
 * MeshImage wraps a Mesh, so that animations can manipulates the
 * image positioning to provide visuals like waves or perspective
 * change when moving.
 */
public class MeshImage extends Image {

    /**
     * Vertex counts per axis; drawBitmapMesh is given these minus one because it takes cell
     * counts.
     */
    private int mMeshWidth;
    private int mMeshHeight;
    /**
     * Null means no mesh, and onDraw then falls back to the plain image drawing.
     */
    float[] mMeshVerts;

    /**
     * @param scene The scene where this {@link com.velnenor.flix.components.Component} will draw.
     * @param bitmap The bitmap to draw
     */
    public MeshImage(Scene scene, Bitmap bitmap) {
        super(scene, bitmap);
    }

    /**
     * @param scene The scene where this {@link com.velnenor.flix.components.Component} will draw.
     * @param resourceId The resource id for the image to be loaded.
     * @param options The options for decoding the image.
     */
    public MeshImage(Scene scene, int resourceId, BitmapFactory.Options options) {
        super(scene, resourceId, options);
    }

    /**
     * @param scene The scene where this {@link com.velnenor.flix.components.Component} will draw.
     * @param resourceId The resource id for the image to be loaded.
     */
    public MeshImage(Scene scene, int resourceId) {
        super(scene, resourceId);
    }

    /**
     * @param scene The scene where this {@link com.velnenor.flix.components.Component} will draw.
     */
    public MeshImage(Scene scene) {
        super(scene);
    }

    /**
     * Updates the mesh
     * @param mesh Updates the Mesh to draw this bitmap
     */
    public void updateMesh(Mesh mesh) {
        if (mesh == null) {
            mMeshVerts = null;
            mMeshWidth = 0;
            mMeshHeight = 0;
        } else {
            mMeshWidth = mesh.getWidth();
            mMeshHeight = mesh.getHeight();

            // The buffer is reused while it is large enough, so per-frame updates do not allocate.
            if (mMeshVerts == null || mMeshVerts.length < mMeshWidth * mMeshHeight * 2) {
                mMeshVerts = new float[mMeshWidth * mMeshHeight * 2];
            }
            mesh.getVertexArray(mMeshVerts);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mMeshVerts != null) {
            // With a mesh but no bitmap nothing is drawn at all, not even the plain image.
            if (mBitmap != null) {
                // Vertex offset 0 and null colors: the bitmap is warped over mMeshVerts read from
                // the start.
                canvas.drawBitmapMesh(
                        mBitmap,
                        mMeshWidth - 1,
                        mMeshHeight - 1,
                        mMeshVerts,
                        0,
                        null,
                        0,
                        mPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
