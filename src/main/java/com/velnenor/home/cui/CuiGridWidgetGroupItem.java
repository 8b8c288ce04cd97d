package com.velnenor.home.cui;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of widgets that share a category; the second level of the widget picker lists them.
 */
public class CuiGridWidgetGroupItem extends CuiGridWidgetBaseItem {

    /**
     * The provider infos of the widgets in the group.
     */
    public final List<AppWidgetProviderInfo> mProviders = new ArrayList<AppWidgetProviderInfo>();

    private final List<ComponentName> mAdvWidgetProviders = new ArrayList<ComponentName>();

    /**
     * @param categoryId The category id of the group.
     */
    public CuiGridWidgetGroupItem(String categoryId) {
        // A group has no package name. Its category id takes the class name slot, so groups
        // compare by category alone.
        super(categoryId, null);
    }

    public void addAdvWidgetProvider(ComponentName provider) {
        mAdvWidgetProviders.add(provider);
    }

    public ComponentName[] getAdvWidgetProviders() {
        // A new array is returned on every call. Changing it leaves the group's list unchanged.
        return mAdvWidgetProviders.toArray(new ComponentName[mAdvWidgetProviders.size()]);
    }
}
