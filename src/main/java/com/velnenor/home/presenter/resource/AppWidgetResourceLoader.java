package com.velnenor.home.presenter.resource;

import android.content.Context;

import com.quadania.launcher.R;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.ResourceLoader;
import com.velnenor.home.model.ResourcePreloader;
import com.velnenor.home.ui.widget.AppWidget;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;

/**
 * An implementation of ResourceLoader for loading information about a widget.
 */
public class AppWidgetResourceLoader implements ResourceLoader {

    @Override
    public ResourceItem getResource(Context context, Item item, ResourcePreloader preLoader) {
        ResourceItem resourceItem = null;
        WidgetItem widgetItem = (WidgetItem) item;
        // A null item yields a null resource instead of a default one.
        if (widgetItem != null) {
            String className = widgetItem.getClassName();
            resourceItem = getAppWidgetResource(widgetItem.getAppWidgetId(),
                    widgetItem.getPackageName(), className);
        }
        return resourceItem;
    }

    @Override
    public ResourceItem getDefaultResource(Context context, Item item) {
        AppWidgetResource resource = new AppWidgetResource();
        resource.setDefault(true);
        return resource;
    }

    @Override
    public boolean releaseResource(boolean forceRelease, Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        WidgetItem widgetItem = (WidgetItem) item;
        HomeAppWidgetManager manager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if (manager != null) {
            // Release destroys the hosted widget but keeps its id allocated; deleteResource
            // removes the widget entirely.
            manager.destroyAppWidget(widgetItem.getAppWidgetId());
        }
        return true;
    }

    @Override
    public boolean deleteResource(Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        WidgetItem widgetItem = (WidgetItem) item;
        HomeAppWidgetManager manager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if (manager != null) {
            manager.removeAppWidget(widgetItem.getAppWidgetId());
        }
        return true;
    }

    @Override
    public int getLoaderId() {
        return R.id.appwidget_resource_loader;
    }

    /**
     * Gets the widget resource by asking the app widget manager for the registered widget.
     *
     * @param appWidgetId The id of the widget.
     * @param packageName The package name of the widget.
     * @param className The class name of the widget.
     * @return the widget resource or null if it does not exist.
     */
    private AppWidgetResource getAppWidgetResource(int appWidgetId, String packageName,
            String className) {
        HomeAppWidgetManager manager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if (manager != null) {
            AppWidget widget = manager.getRegisteredAppWidget(appWidgetId, packageName, className);
            if (widget != null) {
                // The class name is used as the label; no display label is looked up here.
                return new AppWidgetResource(widget, className);
            }
        }
        // Null when no manager exists or the widget id is not registered, leaving the caller to
        // fall back to the default resource.
        return null;
    }
}
