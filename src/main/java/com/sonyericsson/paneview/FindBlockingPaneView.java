package com.sonyericsson.paneview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds nothing to PaneView; it exists as a distinct type that subclasses build on.
 */
public class FindBlockingPaneView extends PaneView {

    /**
     * Default constructor
     *
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public FindBlockingPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
