/*
 * Hosts an app widget's AppWidgetHostView inside a flix scene component by wrapping it in a
 * ViewWrapper placed just after the blocking area. When no host view can be obtained, it shows a
 * WidgetErrorView instead, unless the widget is a default one. setAppWidget stores the
 * HomeAppWidgetManager. Resizing, resize info and removal all depend on it and do nothing, or
 * return false or null, until it is set and after onRelease clears it. The wrapper draws from a
 * cache while unfocused and live while focused.
 */
package com.velnenor.home.presenter.view;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.statistics.TrackingUtil;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.widget.AppWidget;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;

/**
 * A PageItemView for AppWidgets, placed on a page view.
 */
public class AppWidgetItemView extends PageItemView {

    /**
     * Set only when setAppWidget gets both a widget and a manager, and cleared by onRelease.
     */
    private HomeAppWidgetManager mHomeAppWidgetManager = null;

    /**
     * Wraps the host view, and is null whenever no widget is shown.
     */
    private ViewWrapper mAppWidgetView;

    /**
     * Created lazily by showError on first need, then only toggled visible or hidden.
     */
    private WidgetErrorView mErrorView;

    /**
     * Instantiates a new PageItemView to display an AppWidget.
     * @param scene The flix scene
     * @param item The data item associated with the view
     * @param listener The listener for this view's events
     */
    public AppWidgetItemView(Scene scene, Item item, PageItemViewListener listener) {
        super(scene, item, listener);
        setAnimateClick(false);
    }

    /**
     * Sets the AppWidget to display in this view.
     * @param appWidget The AppWidget
     * @param appWidgetManager The AppWidgetManager
     * @param isDefault True if this is a default widget; no error view is shown for it
     */
    public void setAppWidget(AppWidget appWidget, HomeAppWidgetManager appWidgetManager,
            boolean isDefault) {
        // Drops the previous wrapper first, so repeated calls never stack two widget views.
        if (mAppWidgetView != null) {
            removeChild(mAppWidgetView);
            mAppWidgetView = null;
        }
        // Hides any earlier error before the new attempt; it comes back only if this attempt
        // fails.
        showError(false);
        if (appWidget != null && appWidgetManager != null) {
            mHomeAppWidgetManager = appWidgetManager;
            // The host view is created once per AppWidget and stored back on it, so later calls
            // reuse the same view.
            AppWidgetHostView view = appWidget.getAppWidgetHostView();
            if (view == null) {
                view = appWidgetManager.createAppWidgetHostView(appWidget.getAppWidgetId());
                appWidget.setAppWidgetHostView(view);
            }
            if (view != null) {
                // Detach the host view from any previous parent before wrapping it.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // The wrapper starts at the current size; setSize keeps it in step afterwards.
                mAppWidgetView = new ViewWrapper(getScene(), view, getWidth(), getHeight(),
                        new WidgetItemViewCreator.FindBlockingContainer(getScene()
                                .getContext()));
                mAppWidgetView.setAutoUpdateViewBounds(true);
                // Caching starts on because the view is unfocused; onFocus turns it off.
                mAppWidgetView.setCachedDrawingEnabled(true);
                addChildAfter(getBlockingArea(), mAppWidgetView);
            } else {
                // A default widget that fails shows nothing, while any other widget shows the
                // error view.
                showError(!isDefault);
            }
        } else {
            showError(!isDefault);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Children are resized with the item so the widget or error view always fills it.
        if (mAppWidgetView != null) {
            mAppWidgetView.setSize(width, height);
        }
        if (mErrorView != null) {
            mErrorView.setSize(width, height);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLayout(int width, int height) {
        setSize(width, height);
    }

    /** {@inheritDoc} */
    @Override
    public void onResizeLayout(int spanX, int spanY) {
        // Pixel bounds are spans times cell size. For example, spanX 2 with min and max cell
        // widths 70 and 80 gives a width range of 140 to 160.
        if (mHomeAppWidgetManager != null && mAppWidgetView != null) {
            int minWidth = spanX * mHomeAppWidgetManager.getMinCellWidth();
            int minHeight = spanY * mHomeAppWidgetManager.getMinCellHeight();
            int maxWidth = spanX * mHomeAppWidgetManager.getMaxCellWidth();
            int maxHeight = spanY * mHomeAppWidgetManager.getMaxCellHeight();
            // The cast holds because the wrapper is only ever built around an AppWidgetHostView.
            AppWidgetHostView appWidgetHostView = (AppWidgetHostView) mAppWidgetView.getView();
            appWidgetHostView.updateAppWidgetSize(null, minWidth, minHeight, maxWidth, maxHeight);
            appWidgetHostView.requestLayout();
        }
    }

    /**
     * A widget counts as resizable when the manager reports a nonzero resize mode for its id.
     */
    @Override
    public boolean isResizable() {
        boolean isResizable = false;
        Item item = getItem();
        if (item != null && mHomeAppWidgetManager != null) {
            // Assumes the item is a WidgetItem; any other item type throws ClassCastException
            // here.
            int appWidgetId = ((WidgetItem) item).getAppWidgetId();
            int resizeMode = mHomeAppWidgetManager.getResizeMode(appWidgetId);
            if (resizeMode != 0) {
                isResizable = true;
            }
        }
        return isResizable;
    }

    @Override
    public ResizeInfo getResizeInfo() {
        Item item = getItem();
        if (item != null && mHomeAppWidgetManager != null) {
            int appWidgetId = ((WidgetItem) item).getAppWidgetId();
            int resizeMode = mHomeAppWidgetManager.getResizeMode(appWidgetId);
            if (resizeMode != 0) {
                // The array holds the minimum X span at index 0 and the minimum Y span at index 1.
                int[] size = mHomeAppWidgetManager.getMinimumSpanXY(appWidgetId);
                ResizeInfo info = new ResizeInfo();
                info.mode = resizeMode;
                info.minSpanX = size[0];
                info.minSpanY = size[1];
                return info;
            }
        }
        // Null means the item, the manager or a nonzero resize mode is missing.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Rect getDefaultPadding() {
        Rect padding;
        if (mAppWidgetView != null) {
            AppWidgetHostView view = (AppWidgetHostView) mAppWidgetView.getView();
            AppWidgetProviderInfo info = view.getAppWidgetInfo();
            // The padding comes from the widget provider's component; with no wrapper, an all-zero
            // Rect is returned.
            padding = AppWidgetHostView.getDefaultPaddingForWidget(getScene().getContext(),
                    info.provider, null);
        } else {
            padding = new Rect();
        }
        return padding;
    }

    /** {@inheritDoc} */
    @Override
    public void onRelease() {
        if (mAppWidgetView != null) {
            removeChild(mAppWidgetView);
            mAppWidgetView = null;
        }
        if (mErrorView != null) {
            removeChild(mErrorView);
            mErrorView = null;
        }
        // Clearing the manager makes later resize and remove calls no-ops until setAppWidget runs
        // again.
        mHomeAppWidgetManager = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onRemove() {
        Item item = getItem();
        if (item != null && mHomeAppWidgetManager != null) {
            WidgetItem widgetItem = (WidgetItem) item;
            // The tracking event is sent before the widget id is removed, and only when a manager
            // is present.
            TrackingUtil.sendEvent("WidgetRemoved", widgetItem.getClassName(), 0L);
            int appId = widgetItem.getAppWidgetId();
            mHomeAppWidgetManager.removeAppWidget(appId);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void doLongPress() {
        super.doLongPress();
    }

    /** {@inheritDoc} */
    @Override
    public void onFocus() {
        if (mAppWidgetView != null) {
            // Caching is turned off while focused so the widget's live content is drawn.
            mAppWidgetView.setCachedDrawingEnabled(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDefocus() {
        if (mAppWidgetView != null) {
            mAppWidgetView.setCachedDrawingEnabled(true);
        }
    }

    /**
     * Showing reuses the one error view; hiding touches it only if it exists and is visible.
     */
    private void showError(boolean visible) {
        if (visible) {
            if (mErrorView == null) {
                mErrorView = new WidgetErrorView(getScene());
                mErrorView.setSize(getWidth(), getHeight());
                addChildAfter(getBlockingArea(), mErrorView);
            }
            mErrorView.setVisible(true);
        } else if (mErrorView != null && mErrorView.isVisible()) {
            mErrorView.setVisible(false);
        }
    }
}
