/*
 * A touch area that owns a gesture detector and forwards click and long-press gestures to a
 * backplate listener as integer local and raw screen coordinates. setTouchListener wraps the
 * listener and registers the wrapper with the detector. removeTouchListener unregisters the
 * wrapper currently held in mTouchListener.
 */
package com.velnenor.home.ui.pageview;

import android.view.MotionEvent;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.GestureDetector;

/**
 * The backplate for the PageView. Used to capture gestures outside
 * the display area.
 */
public class PageViewBackplate extends PageViewTouchArea {

    /**
     * Listener for touch events on the backplate.
     */
    public interface PageViewBackPlateListener extends PageViewTouchAreaListener {

    }

    public PageViewBackplate(Scene scene, float width, float height) {
        super(scene, width, height);
        // The detector is built from the scene's context; nothing is forwarded until
        // setTouchListener registers a wrapper.
        mGestureDetector = new GestureDetector(scene.getContext());
    }

    public void setTouchListener(PageViewBackplate.PageViewBackPlateListener listener) {
        // Replaces the stored wrapper, so removeTouchListener can only unregister this latest one.
        mTouchListener = new PageViewBackplate.TouchListener(listener);
        mGestureDetector.addGestureListener(mTouchListener);
    }

    public void removeTouchListener() {
        mGestureDetector.removeGestureListener(mTouchListener);
    }

    /**
     * Extend TouchListener to handle click and long press
     */
    class TouchListener extends PageViewTouchArea.TouchListener {


        public TouchListener(PageViewBackPlateListener listener) {
            super(listener);
        }

        @Override
        public void onClick(float x, float y, MotionEvent sourceEvent) {
            if (mListener != null) {
                // The int casts truncate toward zero, for example 12.7 becomes 12; the raw values
                // come from the source event's screen position.
                mListener.onClick((int) x, (int) y, (int) sourceEvent.getRawX(),
                        (int) sourceEvent.getRawY());
            }
        }

        @Override
        public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
            // Without a listener the long press reports false, leaving it unhandled.
            return mListener != null ? mListener.onLongPress((int) x, (int) y,
                    (int) sourceEvent.getRawX(), (int) sourceEvent.getRawY()) : false;
        }
    }

}
