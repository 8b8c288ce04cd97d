package com.velnenor.flix.components;

import android.graphics.Camera;
import android.graphics.Rect;

/**
 * Class that holds the current drawing state during drawing. The {@code Canvas} object is
 * not included in this class since it has its own API for saving and restoring its drawing state.
 */
public class DrawingState {

    /** Camera. */
    protected Camera mCamera3d;
    /** Which area that is drawable (scaled adjusted). */
    protected Rect mCullingArea;
    /** Link to parent. */
    protected DrawingState mPrev;
    /** Link to next drawing state. */
    protected DrawingState mNext;

    /**
     * Creates an empty drawing state.
     */
    public DrawingState() {
    }

    /**
     * Creates a chain of linked drawing states after this one.
     *
     * @param mapSize The number of states to link after this one.
     */
    public DrawingState(int mapSize) {
        // After the loop the chain holds mapSize nodes after this one, and the last mNext is null.
        DrawingState current = this;
        for (int i = 0; i < mapSize; i++) {
            DrawingState newState = new DrawingState();
            current.mNext = newState;
            newState.mPrev = current;
            current = newState;
        }
    }

    /**
     * Returns the next state in the chain, creating it if needed, with this state's values
     * copied into it.
     *
     * @return The next drawing state.
     */
    public DrawingState create() {
        // Make sure we have a new state object
        if (mNext == null) {
            // The node is reused when it already exists, so repeated draws do not allocate. Only
            // the references are copied, so the camera and culling rect are shared.
            mNext = new DrawingState();
        }
        // Copy all data to the new state
        mNext.mCamera3d = mCamera3d;
        mNext.mCullingArea = mCullingArea;
        return mNext;
    }

    /**
     * Clears the state's data.
     */
    public void clear() {
        // Only the data fields are reset. mPrev and mNext stay linked so the chain can be reused.
        mCamera3d = null;
        mCullingArea = null;
    }
}
