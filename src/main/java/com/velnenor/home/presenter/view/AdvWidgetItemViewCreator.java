/*
 * Creates and refreshes page item views that host advanced widgets. createPageItemView builds an
 * AdvWidgetItemView and runs updatePageItemView on it at once, so creation and later updates share
 * one path into setWidget. setWidget asks the shared HomeAdvWidgetManager to initialize the
 * widget, wraps its host view in a ViewWrapper placed right after the blocking area, and shows or
 * hides an error view. The nested view forwards page lifecycle calls to the current widget,
 * reports resize limits from its AppWidgetProviderInfo, and on removal asks the manager to delete
 * the widget by the item's id.
 */
package com.velnenor.home.presenter.view;

import android.appwidget.AppWidgetProviderInfo;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.AdvWidgetResource;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.widget.HomeAdvWidget;
import com.velnenor.home.ui.widget.HomeAdvWidgetManager;

/**
 * Creates the item views of advanced widgets from their {@link AdvWidgetResource}.
 */
public class AdvWidgetItemViewCreator implements PageItemViewFactory.ItemViewCreator {

    /**
     * Shared by every view this creator builds: it initializes widgets in setWidget and deletes
     * them in onRemove.
     */
    private final HomeAdvWidgetManager mAdvWidgetManager;

    /**
     * @param advWidgetManager The manager of the advanced widgets.
     */
    public AdvWidgetItemViewCreator(HomeAdvWidgetManager advWidgetManager) {
        mAdvWidgetManager = advWidgetManager;
    }

    /** {@inheritDoc} */
    @Override
    public PageItemView createPageItemView(Item item, ResourceItem resource, Scene scene,
            PageItemViewListener listener) {
        AdvWidgetItemView view = new AdvWidgetItemView(scene, item, listener, mAdvWidgetManager);
        // With a null resource the new view gets widget null and isDefault false, so it opens
        // showing the error view.
        updatePageItemView(view, item, resource);
        return view;
    }

    /**
     * Shows the widget of the resource; a widget that cannot be set up shows the error view,
     * unless the resource is the default one used while the widget loads.
     */
    @Override
    public void updatePageItemView(PageItemView view, Item item, ResourceItem resource) {
        // The resource must be an AdvWidgetResource or null.
        AdvWidgetResource widgetResource = (AdvWidgetResource) resource;
        ((AdvWidgetItemView) view).setWidget(
                widgetResource != null ? widgetResource.getWidget() : null,
                widgetResource != null && widgetResource.isDefault());
    }

    /** {@inheritDoc} */
    @Override
    public void updateConfiguration(Resources res) {
    }

    /**
     * A PageItemView showing the host view of an advanced widget, passing the page's lifecycle on
     * to the widget.
     */
    private static class AdvWidgetItemView extends PageItemView {

        private final HomeAdvWidgetManager mManager;

        /**
         * The widget shown now; it is null when none is set or setup failed, and the lifecycle
         * forwards then do nothing.
         */
        private HomeAdvWidget mWidget;

        private ViewWrapper mWidgetView;

        /**
         * Built the first time an error must show, then only hidden or shown.
         */
        private WidgetErrorView mErrorView;

        AdvWidgetItemView(Scene scene, Item item, PageItemViewListener listener,
                HomeAdvWidgetManager manager) {
            super(scene, item, listener);
            mManager = manager;
            setAnimateClick(false);
        }

        void setWidget(HomeAdvWidget widget, boolean isDefault) {
            // The same widget is not initialized or wrapped a second time; a null widget always
            // goes on to clear the view.
            if (widget != null && widget == mWidget) {
                return;
            }
            // The old wrapper and widget are dropped before the new setup, so a failed setup
            // leaves neither behind.
            removeWidgetView();
            mWidget = null;
            if (widget != null && mManager.initializeWidget(widget)) {
                mWidget = widget;
                ViewGroup hostView = widget.getHostView();
                // An Android view can have only one parent, so the host view is detached from any
                // earlier parent before it is wrapped.
                if (hostView.getParent() != null) {
                    ((ViewGroup) hostView.getParent()).removeView(hostView);
                }
                // The wrapper takes the view's current size; FindBlockingContainer keeps the
                // launcher's id searches out of the widget layout.
                mWidgetView = new ViewWrapper(getScene(), hostView, getWidth(), getHeight(),
                        new WidgetItemViewCreator.FindBlockingContainer(
                                getScene().getContext()));
                mWidgetView.setAutoUpdateViewBounds(true);
                addChildAfter(getBlockingArea(), mWidgetView);
                showError(false);
            } else {
                // A failed or missing widget shows the error, except for the default resource,
                // which hides it.
                showError(!isDefault);
            }
        }

        private void removeWidgetView() {
            if (mWidgetView != null) {
                removeChild(mWidgetView);
                mWidgetView = null;
            }
        }

        private void showError(boolean visible) {
            if (visible && mErrorView == null) {
                mErrorView = new WidgetErrorView(getScene());
                mErrorView.setSize(getWidth(), getHeight());
                addChildAfter(getBlockingArea(), mErrorView);
            }
            if (mErrorView != null) {
                mErrorView.setVisible(visible);
            }
        }

        @Override
        public void setSize(float width, float height) {
            // Keeps the wrapper and error view the same size as this view.
            super.setSize(width, height);
            if (mWidgetView != null) {
                mWidgetView.setSize(width, height);
            }
            if (mErrorView != null) {
                mErrorView.setSize(width, height);
            }
        }

        @Override
        public void onLayout(int width, int height) {
            setSize(width, height);
        }

        @Override
        public void onRelease() {
            // Only the wrapper and reference are dropped; the stored widget is deleted by
            // onRemove, not here.
            removeWidgetView();
            mWidget = null;
        }

        @Override
        public boolean isResizable() {
            // A resizeMode of 0 means the widget provider allows no resizing.
            return mWidget != null && mWidget.getAppWidgetInfo() != null
                    && mWidget.getAppWidgetInfo().resizeMode != 0;
        }

        @Override
        public ResizeInfo getResizeInfo() {
            if (!isResizable()) {
                return null;
            }
            AppWidgetProviderInfo appWidgetInfo = mWidget.getAppWidgetInfo();
            ResizeInfo info = new ResizeInfo();
            info.mode = appWidgetInfo.resizeMode;
            // The provider's minimum resize sizes are copied into the span fields as they are,
            // without conversion.
            info.minSpanX = appWidgetInfo.minResizeWidth;
            info.minSpanY = appWidgetInfo.minResizeHeight;
            return info;
        }

        @Override
        public void onStart() {
            // Each lifecycle call below reaches the widget only if setWidget succeeded.
            if (mWidget != null) {
                mWidget.onStart();
            }
        }

        @Override
        public void onResume() {
            if (mWidget != null) {
                mWidget.onResume();
            }
        }

        @Override
        public void onFocus() {
            if (mWidget != null) {
                mWidget.onFocus();
            }
        }

        @Override
        public void onDefocus() {
            if (mWidget != null) {
                mWidget.onDefocus();
            }
        }

        @Override
        public void onPause() {
            if (mWidget != null) {
                mWidget.onPause();
            }
        }

        @Override
        public void onStop() {
            if (mWidget != null) {
                mWidget.onStop();
            }
        }

        @Override
        public void onDestroy() {
            if (mWidget != null) {
                mWidget.onDestroy();
            }
        }

        /**
         * The widget is removed for good, with its stored configuration.
         */
        @Override
        public void onRemove() {
            // The item must be an AdvWidgetItem, whose id names the widget in the manager.
            mManager.removeWidget(((AdvWidgetItem) getItem()).getId());
        }
    }
}
