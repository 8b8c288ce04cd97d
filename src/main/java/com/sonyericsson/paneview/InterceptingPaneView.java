package com.sonyericsson.paneview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An extension of {@code PaneView} which lets a listener intercept motion events.
 */
public class InterceptingPaneView extends FindBlockingPaneView {

    /**
     * Used to intercept motion event. When the return is true, then the motion has been intercepted
     * by the view.
     */
    public interface PaneMotionListener {

        /**
         * Calls when the motion happened on pane view.
         *
         * @param event The motion
         * @return <code>true</code> when the motion event has been handled
         * @see InterceptingPaneView#setPaneViewMotionEventListener(com.sonyericsson.paneview.InterceptingPaneView.PaneMotionListener)
         * @see InterceptingPaneView.PaneMotionListener
         */
        boolean onPaneMotion(MotionEvent event);
    }

    private PaneMotionListener mMotionListener;

    /**
     * Sets the listener that receives the pane view motion events.
     *
     * @param listener used to receive the pane view motion events.
     */
    public void setPaneViewMotionEventListener(PaneMotionListener listener) {
        mMotionListener = listener;
    }

    /**
     * Default constructor
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public InterceptingPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is consulted only on ACTION_DOWN and only while touch is not locked. If it
     * claims the gesture, ancestors are told not to intercept the rest of it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        if (!mTouchLocked) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mMotionListener != null) {
                    intercepted = mMotionListener.onPaneMotion(event);
                    if (intercepted) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        }
        // When the listener declines, the decision falls through to the pane's own interception
        // logic.
        return intercepted ? intercepted : super.onInterceptTouchEvent(event);
    }

    /**
     * Unlike interception, every event of the gesture is offered to the listener here, not only
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!mTouchLocked) {
            if (mMotionListener != null) {
                handled = mMotionListener.onPaneMotion(event);
            }
        }
        return handled ? handled : super.onTouchEvent(event);
    }
}
