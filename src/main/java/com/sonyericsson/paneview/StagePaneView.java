package com.sonyericsson.paneview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.home.HomeApplication;

import common.ActivityHelper;

/**
 * A {@link PaneView} for the stage. Pads itself to the available size on non-tablets and blocks
 * item interaction while customizing.
 *
 */
public class StagePaneView extends PaneView {

    private boolean customizeEnabled;

    private Resources resources;

    private boolean landscape;

    public int widthPadding;

    public int heightPadding;

    /**
     * Default constructor
     *
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public StagePaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        // Orientation is read once at construction, so a later configuration change needs a new
        // view.
        landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        widthPadding = ActivityHelper.getWidthPadding();
        heightPadding = ActivityHelper.getHeightPadding();
    }

    /**
     * While customizing, every touch is intercepted, so children never receive it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev) || customizeEnabled;
    }

    /**
     * On non-tablets the view pads from the left in landscape or from the top in portrait so that
     * only the last widthPadding or heightPadding pixels hold content. Padding is left unchanged
     * when the size is not larger than that amount.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!HomeApplication.isTablet()) {
            if (landscape) {
                if (w > widthPadding) {
                    setPadding(w - widthPadding, 0, 0, 0);
                }
            } else {
                if (h > heightPadding) {
                    setPadding(0, h - heightPadding, 0, 0);
                }
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * While customizing, clicks are reported as handled without reaching the listener.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
    	if(customizeEnabled) {
            return true;
    	}
        return super.performItemClick(view, position, id);
    }

    /**
     * If true, item clicks are consumed, touch events are intercepted and the content is not
     * drawn.
     *
     * @param enabled Whether or not to enable customize. Default is false.
     */
    public void setCustomizeEnabled(boolean enabled) {
        customizeEnabled = enabled;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (!customizeEnabled) {
            super.drawContent(canvas);
        }
    }
}
