package com.velnenor.home.desktop;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.CustomizationUtils;
import com.velnenor.home.customization.ProductCustomizationView;
import com.velnenor.home.customization.StringUtil;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.ui.widget.HomeAdvWidgetManager;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Product customization for Desktop.
 */
public class DesktopProductCustomization extends ProductCustomizationView {

    /**
     * List of XML tags that this class supports.
     */
    private static final String[] SUPPORTED_TAGS = {
        "activities",
        "remove-activities",
        "widgets",
        "remove-widgets",
        "advanced-widgets",
        "remove-advanced-widgets",
        "shortcuts",
        "remove-shortcuts",
        "folders",
        "remove-folders",
    };

    /**
     * The storage to use.
     */
    private Storage mStorage;

    /**
     * A cache of different desktop items.
     */
    private ArrayList<Item> mCache = new ArrayList<Item>(50);

    /**
     * Constructor.
     *
     * @param context Context to run in.
     * @param pkgHandler The package handler to use.
     * @param folderManager The folder manager to use.
     * @param storage The store to use.
     */
    public DesktopProductCustomization(Context context, PackageHandler pkgHandler,
            FolderManager folderManager, Storage storage) {
        super(context, pkgHandler, folderManager);
        mStorage = storage;
    }

    /**
     * Gets the customization id for desktop using a provided context.
     *
     * @param context The context that will be used.
     * @return The desktop customization id.
     */
    public static int getCustomizationId(Context context) {
        return context.getResources().getInteger(R.integer.desktop_customization_id);
    }

    @Override
    public int getCustomizationIdentifier() {
        return getCustomizationId(mContext);
    }

    @Override
    public void preCustomization() {
        super.preCustomization();
        // All existing app widgets are deleted before the customization is applied, so widgets
        // named in the XML are registered fresh rather than added next to old ones.
        HomeAppWidgetManager appManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if(appManager != null) {
            appManager.deleteAllWidgets();
        }
    }

    @Override
    public void postCustomization() {
        super.postCustomization();

        // Explicitly load advanced widgets that have customizations.
        HomeAdvWidgetManager manager = HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        // Only advanced widgets that carry extra key/value settings are loaded here; the rest are
        // left to load in the usual way.
        if(manager != null) {
            Iterator<Item> itemIt = mCache.iterator();
            while(itemIt.hasNext()) {
                Item item = itemIt.next();
                if(item instanceof AdvWidgetItem) {
                    AdvWidgetItem advItem = (AdvWidgetItem) item;
                    if(advItem.getCustomization() != null) {
                        manager.loadWidgetSync(advItem.getPackageName(), advItem.getClassName(), advItem.getId());
                    }
                }
            }
        }
    }

    @Override
    public void clearData() {
        // Clears both the stored desktop items and the saved page layout so they stay consistent
        // with each other.
        mStorage.clear("desktop");
        DesktopPreferenceManager.clearAll(mContext);
    }

    @Override
    public void finalizeCustomization() {
        super.finalizeCustomization();
        // Runs after postCustomization has loaded the widgets, so each customized advanced widget
        // can receive its settings as a Bundle of strings.
        HomeAdvWidgetManager manager = HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        if(manager != null) {
            Iterator<Item> itemIt = mCache.iterator();
            while(itemIt.hasNext()) {
                Item item = itemIt.next();
                if(item instanceof AdvWidgetItem) {
                    AdvWidgetItem advItem = (AdvWidgetItem) item;
                    HashMap<String, String> customs = advItem.getCustomization();
                    if(customs != null) {
                        Bundle config = new Bundle();
                        for(Map.Entry<String, String> entry : customs.entrySet()) {
                            config.putString(entry.getKey(), entry.getValue());
                        }
                        manager.customizeAdvWidget(advItem, config);
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Desktop product customization";
    }

    @Override
    protected void store() {
        mStorage.insertPageViewItems("desktop", mCache);
    }

    @Override
    protected void removeOverlappingItems(Item item) {
        // Any cached item whose location overlaps the new one is dropped, so the last entry read
        // for a spot wins.
        removeOverlappingItems(mCache, item);
    }

    @Override
    protected boolean addItem(Item item) {
        mCache.add(item);
        return true;
    }

    @Override
    protected void removeItem(Item item) {
        mCache.remove(item);
    }

    @Override
    protected List<Item> getItems() {
        return mCache;
    }

    /**
     * Adds a new advanced widget. Any old widgets at the same location will be removed.
     *
     * @param item The advanced widget.
     * @return True if the adding succeeded, false otherwise.
     */
    protected boolean addAdvWidget(AdvWidgetItem item) {
        removeOverlappingItems(item);
        return addItem(item);
    }

    /**
     * Removes the given advanced widget.
     *
     * @param item The widget to remove.
     * @return True if the removal succeeded, false otherwise.
     */
    protected boolean removeAdvWidget(AdvWidgetItem item) {
        removeItem(item);
        return true;
    }

    /**
     * Adds a new widget. Any old widgets at the same location will be removed.
     *
     * @param item The widget.
     * @return True if the adding succeeded, false otherwise.
     */
    protected boolean addAppWidget(WidgetItem item) {
        removeOverlappingItems(item);
        return addItem(item);
    }

    /**
     * Removes the given widget.
     *
     * @param item The widget to remove.
     * @return True if the removal succeeded, false otherwise.
     */
    protected boolean removeAppWidget(WidgetItem item) {
        removeItem(item);
        return true;
    }

    @Override
    protected boolean handleKey(String currentGroup, HashMap<String, String> settings) {
        boolean added = false;
        if("widgets".equals(currentGroup)) {
            String pkg = settings.get("package-name");
            String klass = settings.get("name");
            String className = CustomizationUtils.getQualifiedName(klass, pkg);
            // Missing or unparsable values fall back to 0, so an incomplete entry lands on page 0
            // at column 0, row 0 with zero size.
            int page = StringUtil.parseInt(settings.get("pane"), 0);
            int x    = StringUtil.parseInt(settings.get("x"), 0);
            int y    = StringUtil.parseInt(settings.get("y"), 0);
            int cols = StringUtil.parseInt(settings.get("width"), 0);
            int rows = StringUtil.parseInt(settings.get("height"), 0);
            added = addAppWidget(className, pkg, page, x, y, cols, rows);
        } else if("remove-widgets".equals(currentGroup)) {
            String pkg = settings.get("package-name");
            String klass = settings.get("name");
            String className = CustomizationUtils.getQualifiedName(klass, pkg);
            added = removeAppWidget(pkg, className);
        } else if("advanced-widgets".equals(currentGroup)) {
            String pkg = settings.get("package-name");
            String klass = settings.get("name");
            String className = CustomizationUtils.getQualifiedName(klass, pkg);
            int cols = 0;
            int rows = 0;
            int page = 0;
            int x = 0;
            int y = 0;
            HashMap<String, String> customs = null;
            Iterator<Map.Entry<String, String>> it = settings.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // The identifying keys are skipped so they are not copied into the widget's custom
                // settings.
                if("package-name".equals(key) || "name".equals(key)) {
                    continue;
                } else if("pane".equals(key)) {
                    page = StringUtil.parseInt(val, 0);
                } else if("x".equals(key)) {
                    x = StringUtil.parseInt(val, 0);
                } else if("y".equals(key)) {
                    y = StringUtil.parseInt(val, 0);
                } else if("width".equals(key)) {
                    cols = StringUtil.parseInt(val, 0);
                } else if("height".equals(key)) {
                    rows = StringUtil.parseInt(val, 0);
                } else {
                    // The map is created only when an unknown key appears; a widget with only
                    // standard keys keeps a null customization and is skipped in postCustomization
                    // and finalizeCustomization.
                    if(customs == null) {
                        customs = new HashMap<String, String>();
                    }
                    customs.put(key, val);
                }
            }
            added = addAdvWidget(pkg, className, page, x, y, cols, rows, customs);
        } else if("remove-advanced-widgets".equals(currentGroup)) {
            String pkg = settings.get("package-name");
            String klass = settings.get("name");
            String className = CustomizationUtils.getQualifiedName(klass, pkg);
            added = removeAdvWidget(pkg, className);
        }
        // The result is true only for widget groups this method handles; every other group returns
        // false.
        return added;
    }

    @Override
    protected XmlPullParser getDefaultResource() {
        XmlPullParser defaultResource = null;
        try {
            int resource = R.xml.default_settings_desktop;
            // A missing XML resource is logged and yields null rather than an exception.
            defaultResource = mContext.getResources().getXml(resource);
        } catch(Resources.NotFoundException nfe) {
            Log.w(getName(), "Failed to find customization xml file", nfe);
        }
        return defaultResource;
    }

    @Override
    protected XmlPullParser getCustomSettingsResource() {
        XmlPullParser customSettingsResource = null;
        try {
            int resource = R.xml.custom_settings_desktop;
            customSettingsResource = mContext.getResources().getXml(resource);
        } catch(Resources.NotFoundException nfe) {
            Log.w(getName(), "Failed to find customization xml file", nfe);
        }
        return customSettingsResource;
    }

    @Override
    protected String getPageViewName() {
        return "desktop";
    }

    @Override
    protected boolean supportsGroup(String group) {
        return inArray(SUPPORTED_TAGS, group);
    }

    /**
     * Adds an application widget.
     *
     * @param className The name of the class to add.
     * @param packageName The package that owns the class.
     * @param pageIndex The page to add to.
     * @param column The start column on the page.
     * @param row The start row on the page.
     * @param cols The number of columns to allocate.
     * @param rows The number of rows to allocate.
     * @return True if the class could be added, false otherwise.
     */
    protected boolean addAppWidget(String className, String packageName, int pageIndex, int column, int row,
            int cols, int rows) {
        boolean added = false;
        HomeAppWidgetManager appWidgetManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if(appWidgetManager != null) {
            // The widget id must be registered before the item is built; if registration fails,
            // nothing is added and false is returned.
            int widgetId = appWidgetManager.registerAppWidgetIdSync(packageName, className);
            if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ItemLocation location = new ItemLocation(pageIndex, column, row, cols, rows);
                WidgetItem item = new WidgetItem(widgetId, className, packageName);
                item.setLocation(location);
                item.setPageViewName(getPageViewName());
                added = addAppWidget(item);
            }
        }
        return added;
    }

    /**
     * Adds an advanced widget.
     *
     * @param pkg The package.
     * @param className The name of the class.
     * @param pageIndex The page to add the widget to.
     * @param x The start column.
     * @param y The start row.
     * @param width The number of columns.
     * @param height The number of rows.
     * @param customizations The customizations to use.
     * @return True if the widget was added, false otherwise.
     */
    protected boolean addAdvWidget(String pkg, String className, int pageIndex, int x, int y, int width,
            int height, HashMap<String, String> customizations) {
        boolean added = false;
        HomeAdvWidgetManager advManager = HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        if(advManager != null) {
            // This constructor takes an extra -1 argument that the app widget path does not pass.
            ItemLocation loc = new ItemLocation(pageIndex, -1, x, y, width, height);
            // The id comes from the advanced widget manager rather than from the app widget host.
            AdvWidgetItem item = new AdvWidgetItem(pkg, className, advManager.generateId(), customizations);
            item.setLocation(loc);
            item.setPageViewName(getPageViewName());
            added = addAdvWidget(item);
        }
        return added;
    }

    /**
     * Removes an application widget.
     *
     * @param pkg The name of the package.
     * @param className The name of the class.
     * @return True if the removal succeeded, false otherwise.
     */
    protected boolean removeAppWidget(String pkg, String className) {
        boolean removed = false;
        HomeAppWidgetManager appWidgetManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if(appWidgetManager != null) {
            // The manager call and the cache removal both use the package and class, so every
            // widget of that class is removed at once, not just a single instance.
            appWidgetManager.removeAppWidget(pkg, className);
            // The matches are gathered into a separate list first so the cache is not changed
            // while it is being iterated.
            List<WidgetItem> items = findWidgets(mCache, pkg, className);
            Iterator<WidgetItem> it = items.iterator();
            while(it.hasNext()) {
                WidgetItem item = it.next();
                removeAppWidget(item);
            }
            removed = true;
        }
        return removed;
    }

    /**
     * Removes an advanced widget.
     *
     * @param pkg The name of the package.
     * @param className The name of the class.
     * @return True if the removal succeeded, false otherwise.
     */
    protected boolean removeAdvWidget(String pkg, String className) {
        List<AdvWidgetItem> items = findAdvWidgets(mCache, pkg, className);
        Iterator<AdvWidgetItem> it = items.iterator();
        while(it.hasNext()) {
            AdvWidgetItem item = it.next();
            removeAdvWidget(item);
        }
        // Always true, even when no widget matched.
        return true;
    }

    /**
     * Finds a simple widget in a list.
     *
     * @param model The list of items.
     * @param pkg The name of the package to find.
     * @param className The name of the class to find.
     * @return A list of widgets that matches the criterion.
     */
    private List<WidgetItem> findWidgets(ArrayList<Item> model, String pkg, String className) {
        List<WidgetItem> items = new ArrayList<WidgetItem>();
        Iterator<Item> it = model.iterator();
        while(it.hasNext()) {
            Item item = it.next();
            if(item instanceof WidgetItem) {
                WidgetItem widget = (WidgetItem) item;
                // pkg is compared by calling equals on the stored name, while className is the
                // receiver in the other comparison, so a null className from the settings would
                // throw here.
                if(widget.getPackageName().equals(pkg) && className.equals(widget.getClassName())) {
                    items.add(widget);
                }
            }
        }
        return items;
    }

    /**
     * Finds advanced widgets in a list.
     *
     * @param model The list of items.
     * @param pkg The name of the package to find.
     * @param className The name of the class or null to return all advanced widgets from pkg.
     * @return A list of widgets that matches the criterion.
     */
    private List<AdvWidgetItem> findAdvWidgets(ArrayList<Item> model, String pkg, String className) {
        List<AdvWidgetItem> items = new ArrayList<AdvWidgetItem>();
        Iterator<Item> it = model.iterator();
        while(it.hasNext()) {
            Item item = it.next();
            if(item instanceof AdvWidgetItem) {
                AdvWidgetItem widget = (AdvWidgetItem) item;
                // A null className matches every advanced widget from the package.
                if(className == null) {
                    if(widget.getPackageName().equals(pkg)) {
                        items.add(widget);
                    }
                } else if(widget.getPackageName().equals(pkg) && className.equals(widget.getClassName())) {
                    items.add(widget);
                }
            }
        }
        return items;
    }

    /**
     * Removes overlapping items.
     *
     * @param model The list of all items.
     * @param item The item to add.
     */
    private void removeOverlappingItems(ArrayList<Item> model, Item item) {
        Iterator<Item> it = model.iterator();
        HomeAppWidgetManager appWidgetManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        while(it.hasNext()) {
            Item modelItem = it.next();
            if(modelItem.getLocation().overlaps(item.getLocation())) {
                if(modelItem instanceof WidgetItem) {
                    WidgetItem widget = (WidgetItem) modelItem;
                    if(appWidgetManager != null) {
                        appWidgetManager.removeAppWidget(widget.getAppWidgetId());
                    }
                }
                // The iterator's remove is used so the list can be changed during the loop without
                // a ConcurrentModificationException.
                it.remove();
            }
        }
    }
}
