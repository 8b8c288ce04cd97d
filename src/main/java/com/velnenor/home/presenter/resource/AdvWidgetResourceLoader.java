/*
 * Loads, releases and deletes resources for AdvWidgetItem entries. getResource pairs a label from
 * the package manager with a widget loaded synchronously through the HomeAdvWidgetManager
 * singleton, and getDefaultResource returns an empty placeholder flagged as default. Release
 * destroys the widget and delete removes it, both keyed by the item's UUID, and each of these
 * paths skips the manager when the factory returns null.
 */
package com.velnenor.home.presenter.resource;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.ResourceLoader;
import com.velnenor.home.model.ResourcePreloader;
import com.velnenor.home.ui.widget.HomeAdvWidget;
import com.velnenor.home.ui.widget.HomeAdvWidgetManager;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;

import java.util.UUID;

public class AdvWidgetResourceLoader implements ResourceLoader {

    @Override
    public ResourceItem getResource(Context context, Item item, ResourcePreloader preLoader) {
        // The cast assumes only AdvWidgetItem instances reach this loader; any other item type
        // throws ClassCastException.
        AdvWidgetItem widgetItem = (AdvWidgetItem)item;
        String label = getLabel(context, widgetItem);
        // The widget is null when no manager instance exists, but the resource is still built with
        // the label.
        HomeAdvWidget widget = getHomeAdvWidget(widgetItem.getPackageName(),
                widgetItem.getClassName(), widgetItem.getId());
        AdvWidgetResource resource = new AdvWidgetResource(widget, label);
        return resource;
    }

    @Override
    public ResourceItem getDefaultResource(Context context, Item item) {
        // The default flag distinguishes this placeholder from a loaded resource whose widget is
        // null because no manager was available.
        AdvWidgetResource resource = new AdvWidgetResource(null, "");
        resource.setDefault(true);
        return resource;
    }

    @Override
    public boolean releaseResource(boolean forceRelease, Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        AdvWidgetItem widgetItem = (AdvWidgetItem)item;
        HomeAdvWidgetManager manager = HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        if (manager != null) {
            manager.destroyWidget(widgetItem.getId());
        }
        // Returns true even when no manager exists, so the release is reported as done in every
        // case.
        return true;
    }

    @Override
    public boolean deleteResource(Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        AdvWidgetItem widgetItem = (AdvWidgetItem)item;
        HomeAdvWidgetManager manager = HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        if (manager != null) {
            manager.removeWidget(widgetItem.getId());
        }
        return true;
    }

    private String getLabel(Context context, Item item) {
        AdvWidgetItem widgetItem = (AdvWidgetItem)item;
        String label;
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName name = new ComponentName(widgetItem.getPackageName(),
                widgetItem.getClassName());
            ActivityInfo info = pm.getActivityInfo(name, 0);
            label = info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Adv widget resource loader", "Failed fetching widget activity info for "
                + widgetItem.getClassName());
            label = widgetItem.getClassName();
        }
        return label;
    }

    /**
     * Returns null when the factory has no manager instance.
     */
    private HomeAdvWidget getHomeAdvWidget(String packageName, String className, UUID id) {
        HomeAdvWidgetManager manager = HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        HomeAdvWidget widget = null;
        if (manager != null) {
            widget = manager.loadWidgetSync(packageName, className, id);
        }
        return widget;
    }

    @Override
    public int getLoaderId() {
        return R.id.advwidget_resource_loader;
    }
}
