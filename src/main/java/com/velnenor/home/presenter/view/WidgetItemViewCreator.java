package com.velnenor.home.presenter.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.AppWidgetResource;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;

/**
 * Creates the {@link AppWidgetItemView}s of app widgets from their {@link AppWidgetResource}.
 */
public class WidgetItemViewCreator implements PageItemViewFactory.ItemViewCreator {

    private final HomeAppWidgetManager mAppWidgetManager;

    /**
     * @param appWidgetManager The manager of the app widgets.
     */
    public WidgetItemViewCreator(HomeAppWidgetManager appWidgetManager) {
        mAppWidgetManager = appWidgetManager;
    }

    /** {@inheritDoc} */
    @Override
    public PageItemView createPageItemView(Item item, ResourceItem resource, Scene scene,
            PageItemViewListener listener) {
        AppWidgetItemView view = new AppWidgetItemView(scene, item, listener);
        // Creation goes through the update path, so a new view shows either the widget or the
        // error view.
        updatePageItemView(view, item, resource);
        return view;
    }

    /**
     * Shows the widget of the resource; a resource without one shows the error view, unless it is
     * the default resource used while the widget loads.
     */
    @Override
    public void updatePageItemView(PageItemView view, Item item, ResourceItem resource) {
        // A null resource gives a null widget and isDefault false, so the error view is shown.
        AppWidgetResource widgetResource = (AppWidgetResource) resource;
        ((AppWidgetItemView) view).setAppWidget(
                widgetResource != null ? widgetResource.getWidget() : null, mAppWidgetManager,
                widgetResource != null && widgetResource.isDefault());
    }

    /** {@inheritDoc} */
    @Override
    public void updateConfiguration(Resources res) {
    }

    /**
     * The container of a widget's host view. Id searches from the launcher's views do not enter
     * it: widget layouts come from other packages, whose view ids can equal the launcher's own.
     */
    public static class FindBlockingContainer extends ViewWrapper.ViewWrapperContainer {

        public FindBlockingContainer(Context context) {
            super(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T extends View> T findViewTraversal(int id) {
            // Matches only its own id and never looks into its children, so searches from outside
            // find nothing inside the host view. The cast is unchecked: a caller expecting another
            // View type gets a ClassCastException at the call site.
            return id == getId() ? (T) this : null;
        }
    }
}
