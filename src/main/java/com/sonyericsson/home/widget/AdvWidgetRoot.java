/*
 * Hosts the view built by a ContentSource as a frame's only child, stretched to fill it, and keeps
 * a name for the widget. Its bitmap comes from the source first and otherwise from the child's
 * drawing cache.
 */
package com.sonyericsson.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import common.ContentSource;

public class AdvWidgetRoot extends FrameLayout {

    private ContentSource contentSource;

    private String widgetName;

    public AdvWidgetRoot(Context context, ContentSource contentSource, String widgetName) {
        super(context);
        this.contentSource = contentSource;
        this.widgetName = widgetName;
        // A null view throws NullPointerException, so a constructed root starts with exactly one
        // child.
        View child = contentSource.createView();
        if (child == null) {
            throw new NullPointerException();
        }
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private View getSingleChild() {
        if (getChildCount() == 1) {
            return getChildAt(0);
        }
        return null;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public Bitmap getBitmap() {
        Bitmap b = contentSource.getBitmap();
        if (b == null) {
            View child = getSingleChild();
            if (child != null) {
                // The cache must be enabled before getDrawingCache can return a bitmap, and it
                // stays enabled afterwards; without a single child the result stays null.
                child.setDrawingCacheEnabled(true);
                b = child.getDrawingCache();
            }
        }
        return b;
    }
}
