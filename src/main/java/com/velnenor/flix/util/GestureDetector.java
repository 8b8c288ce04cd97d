package com.velnenor.flix.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * An advanced gesture detector supporting:
 * <ul>
 *   <li>Press
 *   <li>Release
 *   <li>Long press
 *   <li>Drag
 *   <li>Fling
 * </ul>
 * <p>
 * This class does not handle multi touch, only one pointer (finger) is used at a time. A gesture
 * applies to a specific point determined by the initial pointer.
 * <p>
 * An ongoing gesture can be canceled by calling {@link #cancelTouch()}.
 */
public class GestureDetector {
    /**
     * The state of touch
     */
    protected static enum TouchState {
        /**
         * No touch
         */
        RESTING,
        /**
         * A pointer is pressed to the screen
         */
        PRESSED,
        /**
         * A pressed pointer has stayed an additional duration without moving (long press)
         */
        LONG_PRESSED,
        /**
         * A pointer is dragged
         */
        DRAGGING,
        /**
         * Dragging is locked
         */
        DISABLED_DRAG,
        /**
         * Dragging is locked since the pointer has moved unacceptably far
         */
        DISABLED_DRAG_OUTSIDE_THRESHOLD
    }

    /**
     * A gesture listener interface
     */
    public static interface GestureListener {

        /**
         * A gesture has started
         * @param x
         * @param y
         * @param sourceEvent
         */
        void onPress(float x, float y, MotionEvent sourceEvent);

        /**
         * A gesture has started being dragged
         */
        void onDraggingStarted();

        /**
         * A gesture has been dragged to a new position
         * @param x New x position
         * @param y New y position
         * @param deltaX Delta x
         * @param deltaY Delta y
         * @param sourceEvent
         */
        void onDrag(float x, float y, float deltaX, float deltaY, MotionEvent sourceEvent);

        /**
         * A drag gesture has ended
         * @param x x position
         * @param y y position
         * @param velocityX The x velocity in pixels per second
         * @param velocityY The y velocity in pixels per second
         * @param sourceEvent
         */
        void onFling(float x, float y, float velocityX, float velocityY, MotionEvent sourceEvent);

        /**
         * A gesture has been pressed, but not dragged
         * @param x The pressed x position
         * @param y The pressed y position
         * @param sourceEvent
         */
        void onClick(float x, float y, MotionEvent sourceEvent);

        /**
         * A press gesture has stayed an additional duration at the press position without moving
         * @param x The pressed x position
         * @param y The pressed y position
         * @param sourceEvent
         * @return Whether the long press was consumed (true), which suppresses the following click
         *         and dragging, or not (false)
         */
        boolean onLongPress(float x, float y, MotionEvent sourceEvent);

        /**
         * A pointer other than the first one has been released
         * @param x The x position
         * @param y The y position
         * @param sourceEvent
         */
        void onSecondaryClick(float x, float y, MotionEvent sourceEvent);

        /**
         * A gesture has been released
         */
        void onReleased();
    }

    /**
     * An adapter for gesture listener interfaces
     */
    public static class GestureAdapter implements GestureListener {
        @Override
        public void onPress(float x, float y, MotionEvent sourceEvent) {
        }

        @Override
        public void onDraggingStarted() {
        }

        @Override
        public void onDrag(float x, float y, float deltaX, float deltaY, MotionEvent sourceEvent) {
        }

        @Override
        public void onFling(float x, float y, float velocityX, float velocityY,
                MotionEvent sourceEvent) {
        }

        @Override
        public void onClick(float x, float y, MotionEvent sourceEvent) {
        }

        @Override
        public boolean onLongPress(float x, float y, MotionEvent sourceEvent) {
            return false;
        }

        @Override
        public void onSecondaryClick(float x, float y, MotionEvent sourceEvent) {
        }

        @Override
        public void onReleased() {
        }
    }

    /**
     * A runnable for triggering long press gesture
     */
    protected final class LongPressRunnable implements Runnable {
        private MotionEvent mEvent;
        /**
         * Set the touch down event
         * @param event
         */
        public void setEvent(MotionEvent event) {
            mEvent = event;
        }

        @Override
        public void run() {
            // The runnable may still fire after the pointer moved into a drag or was released, so
            // it acts only while plainly pressed.
            if (mState == TouchState.PRESSED) {
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    // Every listener is asked even after one consumes the long press; any single
                    // true suppresses the later click and drag.
                    if (mGestureListeners.get(i).onLongPress(mPressX, mPressY, mEvent)) {
                        mState = TouchState.LONG_PRESSED;
                    }
                }
                // Drops the reference to the down event once the long press has been delivered.
                setEvent(null);
            }
        }
    }

    /**
     * The pointer index returned when a pointer id is not found in a touch event
     */
    protected static final int ILLEGAL_POINTER_INDEX_VALUE = -1;

    /**
     * The velocity tracker
     */
    protected VelocityTracker mVelocityTracker;

    /**
     * An application handler
     */
    protected Handler mHandler;

    /**
     * The long press runnable
     */
    protected LongPressRunnable mLongPressRunnable;

    /**
     * The delay for triggering long press
     */
    protected long mLongPressDelay;

    /**
     * The squared slop (in pixels) of pointer movement that will trigger a drag instead of a click
     */
    protected int mTouchSlopSq;

    /**
     * The slop (in pixels) of pointer movement that will limit a one-dimensional drag
     */
    protected int mDragSlop;

    /**
     * The pressed x position
     */
    protected float mPressX;

    /**
     * The pressed y position
     */
    protected float mPressY;

    /**
     * The last x position
     */
    protected float mLastX;

    /**
     * The last y position
     */
    protected float mLastY;

    /**
     * The pointer id
     */
    protected int mPointerId;
    /**
     * The pointer id initialized indicator
     */
    protected boolean mIsPointerIdInitialized;

    /**
     * The current touch state
     */
    protected TouchState mState;

    /**
     * Is long press gesture enabled
     */
    protected boolean mLongPressEnabled;

    /**
     * Is horizontal dragging enabled
     */
    protected boolean mHorizontalDraggingEnabled;

    /**
     * Is vertical dragging enabled
     */
    protected boolean mVerticalDraggingEnabled;

    /**
     * The gesture listeners
     */
    protected ArrayList<GestureListener> mGestureListeners;

    /**
     * Constructs a gesture detector
     * @param touchSlop The touch slop, increasing it will increase the acceptable movement before
     * a press gesture transitions to a drag
     * @param longPressDelay The long press delay
     */
    public GestureDetector(int touchSlop, long longPressDelay) {
        mLongPressRunnable = new LongPressRunnable();
        init(touchSlop, longPressDelay);
    }

    /**
     * Constructs a gesture detector
     * @param context
     */
    public GestureDetector(Context context) {
        mLongPressRunnable = new LongPressRunnable();
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int longPressDelay = ViewConfiguration.getLongPressTimeout();
        init(touchSlop, longPressDelay);
    }

    /**
     * To be called when this detector is no longer needed to remove internal references
     **/
    public void onDestroy() {
        clearGestureListeners();
    }

    /**
     * Initializes the detector
     * @param touchSlop The touch slop, increasing it will increase the acceptable movement before
     * a press gesture transitions to a drag
     * @param longPressDelay The long press delay
     */
    protected void init(int touchSlop, long longPressDelay) {
        // Initialize
        mGestureListeners = new ArrayList<GestureListener>();

        // Initialize default values
        setTouchSlop(touchSlop);
        // The one-dimensional drag slop defaults to six touch slops, e.g. a touch slop of 8 gives
        // 48 pixels.
        setDragSlop(touchSlop * 6);

        mLongPressDelay = longPressDelay;
        // Long press is off by default, but the timer is still posted on every press; the flag is
        // not read in the shown code.
        mLongPressEnabled = false;

        mHorizontalDraggingEnabled = true;
        mVerticalDraggingEnabled = true;

        mState = TouchState.RESTING;

        // Create a handler for time based events
        mHandler = new Handler();
    }

    /**
     * Adds a gesture listener
     * @param listener A gesture listener
     */
    public void addGestureListener(GestureListener listener) {
        mGestureListeners.add(listener);
    }

    /**
     * Removes a gesture listener
     * @param listener A gesture listener
     */
    public void removeGestureListener(GestureListener listener) {
        mGestureListeners.remove(listener);
    }

    /**
     * Clears all gesture listeners
     */
    public void clearGestureListeners() {
        mGestureListeners.clear();
    }

    /**
     * Sets the touch slop in pixels (see {@link ViewConfiguration#getScaledTouchSlop()})
     * @param pixels The number of pixels
     */
    public void setTouchSlop(int pixels) {
        // Stored squared so the slop test compares squared distances without a square root;
        // getTouchSlop rounds the root back.
        mTouchSlopSq = (pixels * pixels);
    }

    /**
     * Gets the touch slop in pixels (see {@link ViewConfiguration#getScaledTouchSlop()})
     * @return The number of pixels
     */
    public int getTouchSlop() {
        return (int)Math.round(Math.sqrt(mTouchSlopSq));
    }

    /**
     * Sets the drag slop in pixels, default is 6 * touch slop
     * Only applicable for one-dimensional drag gestures
     * @param pixels The number of pixels
     */
    public void setDragSlop(int pixels) {
        mDragSlop = pixels;
    }

    /**
     * Gets the drag slop in pixels, default is 6 * touch slop
     * Only applicable for one-dimensional drag gestures
     * @return The number of pixels
     */
    public int getDragSlop() {
        return mDragSlop;
    }

    /**
     * Sets whether horizontal dragging is enabled
     * @param enabled (true=enabled, false=disabled)
     */
    public void setHorizontalDraggingEnabled(boolean enabled) {
        mHorizontalDraggingEnabled = enabled;
    }

    /**
     * Sets whether vertical dragging is enabled
     * @param enabled (true=enabled, false=disabled)
     */
    public void setVerticalDraggingEnabled(boolean enabled) {
        mVerticalDraggingEnabled = enabled;
    }

    /**
     * Sets whether the long press gesture is enabled
     * @param enabled (true=enabled, false=disabled)
     */
    public void setLongPressEnabled(boolean enabled) {
        mLongPressEnabled = enabled;
    }

    /**
     * Cancels the waiting for a long press
     * Call this when some other event canceled a long press, like an animation
     */
    public void cancelLongPress() {
        mLongPressRunnable.setEvent(null);
        mHandler.removeCallbacks(mLongPressRunnable);
    }

    /**
     * Cancels the touch and transitions into a finished state
     */
    public void cancelTouch() {
        if (mState != TouchState.RESTING) {
            handleTouchEnd();
        }
    }

    /**
     * Check if the detector is in a press, long press or dragging state
     * @return Whether touching (true) or not (false)
     */
    public boolean isTouching() {
        return mState != TouchState.RESTING;
    }

    /**
     * Check if the detector is in a drag state
     * @return Whether dragging (true) or not (false)
     */
    public boolean isDragging() {
        return mState == TouchState.DRAGGING;
    }

    /**
     * Gets the pressed x position
     * @return The pressed x position
     */
    public float getPressX() {
        return mPressX;
    }

    /**
     * Gets the pressed y position
     * @return The pressed y position
     */
    public float getPressY() {
        return mPressY;
    }

    /**
     * Gets the last x position
     * @return The last x position
     */
    public float getLastX() {
        return mLastX;
    }

    /**
     * Gets the last y position
     * @return The last y position
     */
    public float getLastY() {
        return mLastY;
    }

    /**
     * Called with a touch event
     * @param event the touch event
     * @return true
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only the first pointer of a gesture is tracked; later pointers are ignored
                    // until the tracked one lifts.
                    handleTouchDown(event, event.getPointerId(0));
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Ignore additional pointer down events
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    handleTouchMove(event);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    handleTouchPointerUp(event);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    handleTouchUp(event);
                    break;
                }
                default: {
                    // Handle other events as end / cancel
                    handleTouchEnd();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Handles a touch down event
     * @param event The event
     * @param pointerId The pointer id
     */
    protected void handleTouchDown(MotionEvent event, int pointerId) {
        int index = event.findPointerIndex(pointerId);
        // A pointer id missing from the event leaves the detector resting, so later moves and ups
        // are ignored.
        if (index != ILLEGAL_POINTER_INDEX_VALUE) {
            // A fresh tracker per press; handleTouchEnd recycles it, and it is non-null whenever
            // the state is not resting.
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);
            float x = event.getX(index);
            float y = event.getY(index);
            mPointerId = pointerId;
            mIsPointerIdInitialized = true;
            mPressX = x;
            mPressY = y;
            mLastX = x;
            mLastY = y;
            mState = TouchState.PRESSED;

            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                mGestureListeners.get(i).onPress(x, y, event);
            }

            // Schedule the long press timer
            mLongPressRunnable.setEvent(event);
            mHandler.postDelayed(mLongPressRunnable, mLongPressDelay);
        }
    }

    /**
     * Handles a touch move event
     * @param event The event
     */
    protected void handleTouchMove(MotionEvent event) {
        if (mState != TouchState.RESTING) {
            mVelocityTracker.addMovement(event);

            int index = event.findPointerIndex(mPointerId);
            if (index != ILLEGAL_POINTER_INDEX_VALUE) {
                float x = event.getX(index);
                float y = event.getY(index);
                float lastX = mLastX;
                float lastY = mLastY;
                mLastX = x;
                mLastY = y;

                // A disabled drag is re-checked on each move, so a gesture blocked on one axis can
                // still become a drag along an enabled axis.
                if (mState == TouchState.PRESSED || mState == TouchState.DISABLED_DRAG) {
                    startDragIfNeeded(x, y);
                }

                if (mState == TouchState.DRAGGING) {
                    // Deltas are from the previous move, not from the press point, so listeners
                    // can add them up.
                    float deltaX = x - lastX;
                    float deltaY = y - lastY;
                    int nbrGestureListeners = mGestureListeners.size();
                    for (int i = 0; i < nbrGestureListeners; i++) {
                        mGestureListeners.get(i).onDrag(x, y, deltaX, deltaY, event);
                    }
                }
            }
        }
    }

    /**
     * Handles a touch up event
     * @param event The event
     */
    protected void handleTouchUp(MotionEvent event) {
        if (mState != TouchState.RESTING) {
            // The primary pointer position is used, since by this point only one pointer remains
            // down.
            float x = event.getX();
            float y = event.getY();
            mLastX = x;
            mLastY = y;

            // Notify a fling if dragging, or a click if only pressed
            if (mState == TouchState.DRAGGING) {
                mVelocityTracker.addMovement(event);
                // Velocity is requested in pixels per second, matching the onFling contract.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float velocityY = mVelocityTracker.getYVelocity();

                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    mGestureListeners.get(i).onFling(x, y, velocityX, velocityY, event);
                }
            } else
            if (mState == TouchState.PRESSED) {
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    mGestureListeners.get(i).onClick(mPressX, mPressY, event);
                }
            }

            handleTouchEnd();
        }
    }

    /**
     * Handles a touch pointer up event
     * @param event The event
     */
    protected void handleTouchPointerUp(MotionEvent event) {
        if (mState != TouchState.RESTING) {
            int index = event.getActionIndex();

            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                // Positions are truncated to whole pixels before being passed as floats.
                mGestureListeners.get(i).onSecondaryClick((int)event.getX(index),
                        (int)event.getY(index), event);
            }

            int id = event.getPointerId(index);
            if (mIsPointerIdInitialized && id == mPointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                int newIndex = index == 0 ? 1 : 0;
                int newId = event.getPointerId(newIndex);
                // Ending first notifies release and recycles the tracker, then the press restarts
                // at the new pointer's position with a new long press timer.
                handleTouchEnd();
                handleTouchDown(event, newId);
            }
        }
    }

    /**
     * Called when the touch has stopped or is canceling due to some unhandled event
     */
    protected void handleTouchEnd() {
        if (mState != TouchState.RESTING) {
            cancelLongPress();
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            mState = TouchState.RESTING;
            // Cleared so a pointer-up after the gesture ended cannot be taken for the tracked
            // pointer.
            mIsPointerIdInitialized = false;

            int nbrGestureListeners = mGestureListeners.size();
            for (int i = 0; i < nbrGestureListeners; i++) {
                mGestureListeners.get(i).onReleased();
            }
        }
    }

    /**
     * Starts a potential drag gesture, requires touch slop to have been exceeded
     * @param x The current x position
     * @param y The current y position
     */
    protected void startDragIfNeeded(float x, float y) {
        // Deltas are truncated to whole pixels before squaring, so sub-pixel movement never counts
        // toward the slop.
        int deltaX = (int)(x-mPressX);
        int deltaY = (int)(y-mPressY);
        int deltaXSq = (deltaX * deltaX);
        int deltaYSq = (deltaY * deltaY);
        if (deltaXSq + deltaYSq > mTouchSlopSq) {
            // With both axes enabled any direction past the slop drags; otherwise the dominant
            // axis must be an enabled one, and a tie never drags.
            if (mHorizontalDraggingEnabled && mVerticalDraggingEnabled) {
                mState = TouchState.DRAGGING;
            } else
            if (mHorizontalDraggingEnabled && deltaXSq > deltaYSq) {
                mState = TouchState.DRAGGING;
            } else
            if (mVerticalDraggingEnabled && deltaYSq > deltaXSq) {
                mState = TouchState.DRAGGING;
            }

            if (mState == TouchState.DRAGGING) {
                int nbrGestureListeners = mGestureListeners.size();
                for (int i = 0; i < nbrGestureListeners; i++) {
                    mGestureListeners.get(i).onDraggingStarted();
                }
            } else
            if (!mHorizontalDraggingEnabled && Math.abs(deltaX) > mDragSlop) {
                mState = TouchState.DISABLED_DRAG_OUTSIDE_THRESHOLD;
            } else
            if (!mVerticalDraggingEnabled && Math.abs(deltaY) > mDragSlop) {
                mState = TouchState.DISABLED_DRAG_OUTSIDE_THRESHOLD;
            } else
            if (mState == TouchState.PRESSED) {
                cancelLongPress();
                mState = TouchState.DISABLED_DRAG;
            }
        }
    }
}
