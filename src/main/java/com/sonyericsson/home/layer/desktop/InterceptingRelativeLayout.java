package com.sonyericsson.home.layer.desktop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A variant of RelativeLayout that accepts a number of
 * listeners that are not available in the default
 * implementation of RelativeLayout.
 */
public class InterceptingRelativeLayout extends RelativeLayout {
    private OnInterceptTouchListener interceptTouchListener;
    private OnSizeChangedListener sizeChangedListener;

    /**
     * Constructor for InterceptingRelativeLayout.
     *
     * @param context Context object
     */
    public InterceptingRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Constructor for InterceptingRelativeLayout.
     *
     * @param context Context object
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public InterceptingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for InterceptingRelativeLayout.
     *
     * @param context Context object
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public InterceptingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A set listener fully replaces the default intercept logic.
        return interceptTouchListener != null ? interceptTouchListener
                .onInterceptTouch(this, ev) : super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs before the base class handles the size change.
        if (sizeChangedListener != null) {
            sizeChangedListener.onLayoutSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Assigns an OnInterceptTouchListener to the RelativeLayout.
     *
     * @param lis listener object.
     */
    public void setOnInterceptTouchListener(OnInterceptTouchListener lis) {
        interceptTouchListener = lis;
    }

    /**
     * Assigns an OnSizeChangedListener to the RelativeLayout.
     *
     * @param lis listener object.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener lis) {
        sizeChangedListener = lis;
    }

    /**
     * Custom listener for catching the onInterceptTouch event.
     */
    public interface OnInterceptTouchListener {
        /**
         * Called from the onInterceptTouchEvent method.
         *
         * @param v View object.
         * @param ev Motion event.
         * @return If the touch event should be consumed.
         */
        boolean onInterceptTouch(View v, MotionEvent ev);
    }

    /**
     * Called with the new and old sizes each time the layout's size changes.
     */
    public interface OnSizeChangedListener {
        void onLayoutSizeChanged(int w, int h, int oldw, int oldh);
    }
}
