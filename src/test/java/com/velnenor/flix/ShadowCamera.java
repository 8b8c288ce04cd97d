package com.velnenor.flix;

import android.graphics.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Test stand-in for the native part of android.graphics.Camera, which Robolectric leaves out (its
 * methods do nothing there, so every flix component under a 3D camera is drawn and hit-tested at
 * the wrong place). It does the platform's 3D view math: a stack of 4x4 matrices projected through
 * a camera on the z axis, 72 points to the inch, 8 inches away unless set otherwise.
 */
@Implements(Camera.class)
public class ShadowCamera {

    private final ArrayDeque<float[]> mStack = new ArrayDeque<>();
    private float[] mMatrix = identity();
    /**
     * Negative z puts the camera 8 inches in front of the screen, at -576 points.
     */
    private float mLocationZ = -8f * 72f;

    @Implementation
    protected void save() {
        // A copy is pushed, so later changes do not reach the saved matrix.
        mStack.push(mMatrix.clone());
    }

    @Implementation
    protected void restore() {
        mMatrix = mStack.pop();
    }

    @Implementation
    protected void translate(float x, float y, float z) {
        android.opengl.Matrix.translateM(mMatrix, 0, x, y, z);
    }

    @Implementation
    protected void rotateX(float deg) {
        android.opengl.Matrix.rotateM(mMatrix, 0, deg, 1f, 0f, 0f);
    }

    @Implementation
    protected void rotateY(float deg) {
        // Rotating about -y reverses the sense of a GL rotateM about y.
        android.opengl.Matrix.rotateM(mMatrix, 0, deg, 0f, -1f, 0f);
    }

    @Implementation
    protected void rotateZ(float deg) {
        android.opengl.Matrix.rotateM(mMatrix, 0, deg, 0f, 0f, 1f);
    }

    @Implementation
    protected void setLocation(float x, float y, float z) {
        // Inches become points as in the starting value; x and y are not used.
        mLocationZ = z * 72f;
    }

    /** Projects the unit patch (u = x, v = -y, at the origin) moved by the matrix. */
    @Implementation
    protected void getMatrix(android.graphics.Matrix matrix) {
        float[] u = map(1f, 0f, 0f, 0f);
        float[] v = map(0f, -1f, 0f, 0f);
        // w is 1 for the point and 0 for the two directions, so translation moves only the origin.
        float[] o = map(0f, 0f, 0f, 1f);
        // With no transform, d and s are both 576 and the result is the identity matrix.
        float d = o[2] - mLocationZ;
        float s = -mLocationZ;
        // The y rows are negated because screen y runs down.
        matrix.setValues(new float[] {
            s * u[0] / d, s * v[0] / d, s * o[0] / d,
            -s * u[1] / d, -s * v[1] / d, -s * o[1] / d,
            u[2] / d, v[2] / d, 1f});
    }

    private float[] map(float x, float y, float z, float w) {
        float[] out = new float[4];
        android.opengl.Matrix.multiplyMV(out, 0, mMatrix, 0, new float[] {x, y, z, w}, 0);
        return out;
    }

    private static float[] identity() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }
}
