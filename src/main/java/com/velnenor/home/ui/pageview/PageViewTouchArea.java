package com.velnenor.home.ui.pageview;

import android.view.MotionEvent;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.util.GestureDetector;

/**
 * An invisible touch area of a page that turns the gestures on it into
 * {@link PageViewTouchAreaListener} calls: the touch events it gets are fed to a gesture
 * detector, whose clicks and long presses go to the listener.
 */
public class PageViewTouchArea extends TouchableArea {

    /**
     * Created in each constructor from the scene's context, and fed every touch event of this
     * area.
     */
    protected GestureDetector mGestureDetector;

    /**
     * The gesture listener attached to the detector, or null.
     */
    protected TouchListener mTouchListener;

    public PageViewTouchArea(Scene scene) {
        super(scene);
        mGestureDetector = new GestureDetector(scene.getContext());
    }

    public PageViewTouchArea(Scene scene, float width, float height) {
        super(scene, width, height);
        mGestureDetector = new GestureDetector(scene.getContext());
    }

    /**
     * Sets the listener, replacing any earlier one.
     *
     * @param listener The listener, or null for none.
     */
    public void setTouchListener(PageViewTouchAreaListener listener) {
        // The old wrapper is removed first, so after a replace the detector never calls two
        // listeners.
        if (mTouchListener != null) {
            mGestureDetector.removeGestureListener(mTouchListener);
            mTouchListener = null;
        }
        // With null nothing stays attached, so onTouch stops consuming events.
        if (listener != null) {
            mTouchListener = new TouchListener(listener);
            mGestureDetector.addGestureListener(mTouchListener);
        }
    }

    /**
     * Feeds the event to the gesture detector; the event is consumed only while a listener is
     * set.
     */
    @Override
    public boolean onTouch(int type, boolean touching, float x, float y, MotionEvent event) {
        // The detector is fed whether or not a listener is set.
        mGestureDetector.onTouchEvent(event);
        return mTouchListener != null;
    }

    @Override
    public boolean onHover(int type, boolean hovering, float x, float y, MotionEvent event) {
        // Hover events are never consumed.
        return false;
    }

    /**
     * Passes clicks, secondary clicks and long presses on to a {@link PageViewTouchAreaListener},
     * with the touch point in scene and in screen coordinates.
     */
    public static class TouchListener extends GestureDetector.GestureAdapter {

        /**
         * Called for every gesture without a null check, so it must not be null.
         */
        protected PageViewTouchAreaListener mListener;

        public TouchListener(PageViewTouchAreaListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(float x, float y, MotionEvent sourceEvent) {
            // x and y come from the detector; getRawX and getRawY give the screen position of the
            // source event.
            mListener.onClick(x, y, sourceEvent.getRawX(), sourceEvent.getRawY());
        }

        @Override
        public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
            mListener.onSecondaryClick(x, y, sourceEvent.getRawX(), sourceEvent.getRawY());
        }

        @Override
        public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
            // The listener's result is returned, so the listener decides whether the long press
            // was consumed.
            return mListener.onLongPress(x, y, sourceEvent.getRawX(), sourceEvent.getRawY());
        }
    }
}
