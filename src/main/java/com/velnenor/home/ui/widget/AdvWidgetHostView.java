package com.velnenor.home.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.sonyericsson.advancedwidget.framework.AdvWidgetProxy;

/**
 * Hosts an advanced widget by holding the view that its proxy exposes via getContentView().
 * Acts as a container for the extended widget host view.
 */
public class AdvWidgetHostView extends FrameLayout {
    private final AdvWidgetProxy mProxy;

    /**
     * Constructs an advanced widget host view.
     *
     * @param context The context to use.
     * @param proxy The AdvWidgetProxy to be hosted.
     */
    public AdvWidgetHostView(Context context, AdvWidgetProxy proxy) {
        super(context);
        mProxy = proxy;
        // The proxy is asked for its content view exactly once, here; a null view fails
        // construction, and HomeAdvWidget.createHostView relies on that IllegalStateException.
        View root = proxy.getContentView();
        if (root == null) {
            throw new IllegalStateException("getContentView() must not return null.");
        }
        addView(root);
    }

    /**
     * Get a snapshot of this widget.
     *
     * @return the screenshot as a Bitmap or null if there is a failure.
     *
     * @see View#getDrawingCache()
     */
    public Bitmap getSnapshot() {
        // The proxy's own snapshot takes precedence; the drawing cache of the hosted view is only
        // a fallback when the proxy returns null.
        Bitmap ret = mProxy.getSnapshot();
        if (ret == null) {
            View child = getChild();
            if (child != null) {
                // Enabling the cache is left on after the call, so later snapshots reuse the
                // cached bitmap until it is invalidated.
                child.setDrawingCacheEnabled(true);
                ret = child.getDrawingCache();
            }
        }
        return ret;
    }

    private View getChild() {
        // Returns the hosted view only while it is the sole child; with zero or several children,
        // hide, show and the snapshot fallback do nothing.
        if (getChildCount() == 1) {
            return getChildAt(0);
        }
        return null;
    }

    /**
     * Get the widget type of the widget contained in this host view.
     *
     * @return the {@link AdvWidgetProxy} widget type.
     */
    public int getWidgetType() {
        return mProxy.getType();
    }

    /**
     * Hides the widget.
     */
    public void hideWidget() {
        View child = getChild();
        if (child != null) {
            // INVISIBLE keeps the widget's layout space, so hiding does not move surrounding
            // items.
            child.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the widget visible again. Should be invoked after hideWidget has been invoked.
     */
    public void showWidget() {
        View child = getChild();
        if (child != null) {
            child.setVisibility(View.VISIBLE);
        }
    }
}
