/*
 * Turns installed widget packages into grid items for the launcher's widget picker. setupAdvWidget
 * walks a package's activities and does one of three things: it sends category-tagged activities
 * into shared groups through categorizeWidget, adds other framework-3 activities as separate
 * leaves, or adds the whole package as one legacy leaf. loadWidget builds a single leaf for a
 * given component, picking the advanced path or the AppWidgetManager path by package prefix. Spans
 * come either from widget meta-data in getWidgetSpan or, for standard app widgets, from their
 * minimum sizes measured against the home grid read once in the constructor. The item list and
 * group map passed in are filled in place, so callers own them and see the results directly.
 */
package com.velnenor.home.cui;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.quadania.launcher.R;
import com.velnenor.home.bitmap.IconUtilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Widget data extraction helper
 */
public class CuiWidgetLoadHelper {

    private static final String TAG = "CuiWidgetLoadHelper";

    // ADV widget
    public static final String SEMC_ADV_WIDGET_PACKAGE_PREFIX = "com.sonyericsson.advancedwidget.";

    public static final String SOMC_ADV_WIDGET_PACKAGE_PREFIX = "com.velnenor.advancedwidget.";

    public static final String SEMC_VANILLA_PACKAGE_PREFIX = "com.sonyericsson.";

    public static final String SOMC_VANILLA_PACKAGE_PREFIX = "com.velnenor.";

    /**
     * Prefix shared by the meta-data keys below, read from ActivityInfo.metaData, which is only
     * filled because lookups pass GET_META_DATA.
     */
    public static final String META_DATA_ADVWIDGET_PREFIX = "com.sonyericsson.advwidget.";

    /**
     * Names a class inside the widget's own package; isAvailable loads it with that package's
     * class loader and asks it whether the widget may be shown.
     */
    public static final String META_DATA_ADVWIDGET_CONFIGCLASS = META_DATA_ADVWIDGET_PREFIX
            + "configclass";

    /**
     * Looked up with a (Context, ComponentName) signature on the config class, so a method with
     * the same name but other parameters is not found and counts as unavailable.
     */
    public static final String ADVWIDGET_CONFIG_METHOD_ISAVAILABLE = "isAvailable";

    /**
     * Read by getWidgetSpan as either a plain span count or an integer resource ID, depending on
     * its size; a missing key defaults to 1.
     */
    public static final String META_DATA_ADVWIDGET_DEFAULTSPANX = META_DATA_ADVWIDGET_PREFIX
            + "defaultspanx";

    public static final String META_DATA_ADVWIDGET_DEFAULTSPANY = META_DATA_ADVWIDGET_PREFIX
            + "defaultspany";

    /**
     * Read as a float, and a missing key reads as 0; a value of 3.0 or more sends the activity
     * through addAdvWidgetV3 instead of the legacy path.
     */
    public static final String META_DATA_ADVWIDGET_FRAMEWORKVERSION = META_DATA_ADVWIDGET_PREFIX
            + "frameworkversion";

    // New ADV widget category
    public static final String META_DATA_WIDGET_PREFIX = "com.sonyericsson.widget.";

    public static final String META_DATA_CATEGORY_PREFIX = META_DATA_WIDGET_PREFIX + "category.";

    /**
     * Lowercased before use, so ids differing only in case share one group in the map.
     */
    public static final String META_DATA_CATEGORY_ID = META_DATA_CATEGORY_PREFIX + "id";

    /**
     * Holds a string resource ID in the widget package, resolved once per group by the first
     * activity that supplies it.
     */
    public static final String META_DATA_CATEGORY_LABEL = META_DATA_CATEGORY_PREFIX + "label";

    /**
     * Holds a drawable resource ID in the widget package; it becomes the group icon together with
     * that package name.
     */
    public static final String META_DATA_CATEGORY_PREVIEW = META_DATA_CATEGORY_PREFIX + "preview";

    /**
     * Sort order of a loaded widget; loadWidget uses 50 when the key is absent.
     */
    public static final String META_DATA_CATEGORY_ORDER = META_DATA_CATEGORY_PREFIX + "order";

    // member
    private final Context mContext;

    private final PackageManager mPackageManager;

    /**
     * The cell size and grid counts are read only here and are used only by getVanillaSpanXY to
     * convert pixel sizes into cells.
     */
    private int mHomeGridCellWidth;

    private int mHomeGridCellHeight;

    private int mHomeGridColumns;

    private int mHomeGridRows;

    /**
     * Constructs an instance.
     *
     * @param context the current context
     * @param packageManager the package manager
     */
    public CuiWidgetLoadHelper(Context context, PackageManager packageManager) {
        mContext = context;
        mPackageManager = packageManager;
        Resources res = mContext.getResources();
        mHomeGridCellWidth = res.getDimensionPixelSize(R.dimen.min_cell_width);
        mHomeGridCellHeight = res.getDimensionPixelSize(R.dimen.min_cell_height);
        mHomeGridColumns = res.getInteger(R.integer.desktop_grid_columns);
        mHomeGridRows = res.getInteger(R.integer.desktop_grid_rows);
    }

    /**
     * Cleans up.
     */
    public void onDestroy() {
    }

    /**
     * Parse ADV widget related information.
     *
     * @param widgetItems the object that contains ADV widgets
     * @param widgetGroupMap the object that contains categorized widgets
     * @param packageName the widgets in current package will be setup
     */
    public void setupAdvWidget(
            ArrayList<CuiGridWidgetBaseItem> widgetItems,
            Map<String, CuiGridWidgetGroupItem> widgetGroupMap,
            String packageName) {
        // If the package cannot be found, nothing is added and the error is only logged.
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

            // Disabled applications contribute no items at all.
            if ((packageInfo.applicationInfo != null) &&
                    packageInfo.applicationInfo.enabled) {
                boolean advWidgetEnabled = true;

                if (packageInfo.activities != null) {
                    for (ActivityInfo activityInfo : packageInfo.activities) {
                        if (activityInfo.metaData != null) {
                            // Read before the availability check so that activities without the
                            // version key fall through as 0 and keep the legacy path open.
                            float frameworkVersion = activityInfo.metaData
                                    .getFloat(META_DATA_ADVWIDGET_FRAMEWORKVERSION);
                            // One unavailable activity is enough to suppress the legacy
                            // package-level item, but the loop still goes on and registers later
                            // version-3 activities.
                            if (!isAvailable(activityInfo)) {
                                advWidgetEnabled = false;
                            } else if (frameworkVersion >= 3.0f) {
                                advWidgetEnabled = false;
                                // ADV widget v3
                                addAdvWidgetV3(activityInfo, widgetGroupMap,
                                        widgetItems);
                            }
                        }
                    }
                }

                // if no activity was unavailable or of framework version 3 or later,
                // the package is added as a single legacy ADV widget
                if (advWidgetEnabled) {
                    AdvWidgetProviderInfo providerInfo = new AdvWidgetProviderInfo();
                    // An empty class name marks the whole package as the provider rather than one
                    // activity; WIDGET_TYPE_ADVWIDGET_LEGACY identifies this legacy form.
                    providerInfo.provider = new ComponentName(
                            packageInfo.packageName, "");
                    // The legacy item shows the application's icon and label rather than those of
                    // any single activity.
                    providerInfo.icon = packageInfo.applicationInfo.icon;
                    providerInfo.label = mPackageManager.getApplicationLabel(
                            packageInfo.applicationInfo).toString();
                    // The empty first argument mirrors the empty class name in the provider, so
                    // the item stands for the package as a whole.
                    CuiGridWidgetLeafItem leafItem = new CuiGridWidgetLeafItem("",
                            packageInfo.packageName, providerInfo,
                            CuiGridWidgetLeafItem.WIDGET_TYPE_ADVWIDGET_LEGACY);
                    widgetItems.add(leafItem);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves widgetItems and widgetGroupMap as they were before the
            // call.
            Log.e(TAG, "NameNotFoundException " + e.getMessage());
        }
    }

    /**
     * Returns true when there is no meta-data or no config class; only a declared config class can
     * make an activity unavailable.
     */
    private boolean isAvailable(ActivityInfo activityInfo) {
        boolean available = true;
        Bundle metaData = activityInfo.metaData;
        if (metaData != null) {
            // if ADVWidget has a config class, we will check if it is available
            String configClassName = metaData
                    .getString(META_DATA_ADVWIDGET_CONFIGCLASS);
            if (configClassName != null) {
                try {
                    // CONTEXT_INCLUDE_CODE is needed so the returned context's class loader can
                    // load classes from the widget package.
                    Context c = mContext.createPackageContext(
                            activityInfo.packageName,
                            Context.CONTEXT_INCLUDE_CODE);
                    ClassLoader loader = c.getClassLoader();
                    Class<?> clazz = loader.loadClass(configClassName);
                    // Requires a public no-argument constructor; any reflective failure lands in
                    // the catch below.
                    Object instance = clazz.newInstance();
                    Method method = clazz
                            .getMethod(
                                    ADVWIDGET_CONFIG_METHOD_ISAVAILABLE,
                                    Context.class, ComponentName.class);
                    // The config class receives the widget package's context, not the launcher's.
                    // A null result fails unboxing and is also treated as unavailable.
                    available = (Boolean) method.invoke(instance, c,
                            new ComponentName(activityInfo.packageName,
                                    activityInfo.name));
                } catch (Exception e) {
                    // if any exception has happened, the widget will not be
                    // considered as available
                    available = false;
                    Log.w(TAG,
                            "Cannot load or call Config class" + e.getMessage());
                }
            }
        }
        return available;
    }

    private void addAdvWidgetV3(ActivityInfo activityInfo,
            Map<String, CuiGridWidgetGroupItem> widgetGroupMap,
            ArrayList<CuiGridWidgetBaseItem> widgetItems) {
        // Categorized activities are listed only inside their group; only uncategorized ones
        // become separate leaves here.
        boolean isCategorized = categorizeWidget(activityInfo, widgetGroupMap);

        if (!isCategorized) {
            Bundle metaData = activityInfo.metaData;
            AdvWidgetProviderInfo providerInfo = new AdvWidgetProviderInfo();
            // The activity icon doubles as the preview image.
            providerInfo.previewImage = activityInfo.icon;
            CharSequence label = activityInfo.loadLabel(mPackageManager);
            if (label != null) {
                providerInfo.label = label.toString();
            }
            providerInfo.provider = new ComponentName(
                    activityInfo.packageName, activityInfo.name);
            CuiGridWidgetLeafItem leafItem = new CuiGridWidgetLeafItem(activityInfo.name,
                    activityInfo.packageName, providerInfo,
                    CuiGridWidgetLeafItem.WIDGET_TYPE_ADVWIDGET);
            // metaData is non-null here because setupAdvWidget only reaches this method for
            // activities that have meta-data.
            int[] span = getWidgetSpan(activityInfo, metaData);
            leafItem.setSpanX(span[0]);
            leafItem.setSpanY(span[1]);
            widgetItems.add(leafItem);
        }
    }

    /**
     * Parse new ADV-3.0 widget category data into the Map group.
     * @param info The target activity
     * @param widgetGroupMap The Map that contains the category widget groups
     * @return True if this Widget is categorized and added to Map group.
     */
    public boolean categorizeWidget(ActivityInfo info, Map<String, CuiGridWidgetGroupItem> widgetGroupMap) {
        Bundle metaData = info.metaData;
        if (metaData != null) {
            String categoryId = metaData.getString(META_DATA_CATEGORY_ID);
            if (categoryId != null) {
                // Locale.US keeps lowercasing independent of the device language, so the same id
                // always maps to the same key.
                categoryId = categoryId.toLowerCase(Locale.US);
                // The first activity with a new id creates the group; later ones with the same id
                // join it.
                CuiGridWidgetGroupItem group = widgetGroupMap.get(categoryId);
                if (group == null) {
                    group = new CuiGridWidgetGroupItem(categoryId);
                    widgetGroupMap.put(categoryId, group);
                }
                // Label and icon are set only while still empty, so the first activity that
                // supplies each one wins and later values are ignored.
                if (group.getLabel() == null) {
                    // getInt returns 0 for a missing key, and 0 is treated as "no label".
                    int labelResourceId = metaData.getInt(META_DATA_CATEGORY_LABEL);
                    if (labelResourceId != 0) {
                        CharSequence label = mPackageManager.getText(info.packageName,
                                labelResourceId, info.applicationInfo);
                        if (label != null) {
                            group.setLabel(label.toString());
                        }
                    }
                }
                if (group.getIconResourceId() == 0) {
                    int previewId = metaData.getInt(META_DATA_CATEGORY_PREVIEW);
                    if (previewId != 0) {
                        group.setIconResourceId(previewId);
                        group.setIconPackageName(info.packageName);
                    }
                }
                AppWidgetProviderInfo providerInfo = new AppWidgetProviderInfo();
                // As with legacy items, an empty class name is stored here, and the real activity
                // component is recorded separately by addAdvWidgetProvider.
                providerInfo.provider = new ComponentName(info.packageName, "");
                providerInfo.previewImage = info.icon;
                CharSequence label = info.loadLabel(mPackageManager);
                if (label != null) {
                    providerInfo.label = label.toString();
                }
                group.mProviders.add(providerInfo);
                group.addAdvWidgetProvider(new ComponentName(info.packageName, info.name));
                // Returning true tells addAdvWidgetV3 not to add a separate leaf for this
                // activity.
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the span of a widget.
     * @param activityInfo the provided ActivityInfo's package name will be
     *           used to load the resources to get widget's span.
     * @param metaData the meta-data of the activity info
     * @return the span
     */
    private int[] getWidgetSpan(ActivityInfo activityInfo, Bundle metaData) {
        int spanX;
        int spanY;
        int[] span = new int[2];
        try {
            // Both keys default to 1, so an activity without them gets a 1x1 span.
            int widthResourceId = metaData.getInt(
                    META_DATA_ADVWIDGET_DEFAULTSPANX, 1);
            int heightResourceId = metaData.getInt(
                    META_DATA_ADVWIDGET_DEFAULTSPANY, 1);
            // Values above 4 are taken as resource IDs, but only when both values are; otherwise
            // both are used directly as cell counts. For example, spanx 2 and spany 3 give a 2x3
            // span.
            if (widthResourceId > 4 && heightResourceId > 4) {
                // widthResourceId and heightResourceId is references to resources in widget APK
                Resources res = mPackageManager
                        .getResourcesForApplication(activityInfo.applicationInfo);
                // Resources come from the widget's application, because the IDs belong to its
                // package rather than to the launcher.
                spanX = res.getInteger(widthResourceId);
                spanY = res.getInteger(heightResourceId);
            } else {
                spanX = widthResourceId;
                spanY = heightResourceId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // invalid size of the widget... fallback to MIN size
            spanX = 1;
            spanY = 1;
        } catch (Resources.NotFoundException e) {
            // invalid size of the widget... fallback to MIN size
            spanX = 1;
            spanY = 1;
        }
        span[0] = spanX;
        span[1] = spanY;
        return span;
    }

    /**
     * Get widget preview image
     *
     * @param context context
     * @param packageManager packageManager
     * @param width preferred width
     * @param height preferred height
     * @param item the widgetGroupItem contains the icon resource and package
     * @return Bitmap preview image
     */
    public static Bitmap getWidgetPreviewBitmap(Context context,
            PackageManager packageManager,
            int width, int height,
            CuiGridWidgetBaseItem item) {
        // The launcher's own app icon is the fallback whenever the item has no icon resource or
        // the resource cannot be loaded.
        Bitmap preview = null;
        Resources resources = null;
        String iconPackage = item.getIconPackageName();
        try {
            // A resource ID of 0 means no icon was set, so the package lookup is skipped.
            int resourceId = item.getIconResourceId();
            if (resourceId != 0) {
                resources = packageManager.getResourcesForApplication(iconPackage);
                // Decoding is tried first at the requested size; if it yields nothing, the
                // drawable is rendered into a bitmap of the same size.
                preview = IconUtilities.decodeLargeBitmapResource(resources, resourceId,
                        width, height);
                if (preview == null) {
                    preview = IconUtilities.createBitmapFromDrawable(
                            resources.getDrawable(resourceId), width, height, 0);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Resources.NotFoundException e) {
        }
        if (preview == null) {
            // Assumes the launcher icon resource is a bitmap drawable; the cast would fail for any
            // other drawable type.
            BitmapDrawable bitMapDrawable =
                    (BitmapDrawable)context.getResources().
                    getDrawable(com.quadania.launcher.R.drawable.ic_launcher_application);
            preview = bitMapDrawable.getBitmap();
        }
        return preview;
    }

    /**
     * Returns a CuiWidgetLeafItem having information from a ComponentName and a context
     * @param context The context
     * @param component The ComponentName received from the WidgetManager
     * @return the loaded item
     */
    public CuiGridWidgetLeafItem loadWidget(Context context, ComponentName component) {
        String packageName = component.getPackageName();

        // Either half of the pair may be null when the package or component cannot be resolved.
        Pair<ActivityInfo, AppWidgetProviderInfo> activityAndProvider =
                loadActivityAndProvider(context, component);
        ActivityInfo activityInfo = activityAndProvider.first;
        AppWidgetProviderInfo providerInfo = activityAndProvider.second;

        int spanX = 0;
        int spanY = 0;
        int type = 0;

        // Advanced widgets get WIDGET_TYPE_ADVWIDGET and a span from meta-data; without meta-data
        // their span stays 0x0.
        if (packageName.startsWith(SEMC_ADV_WIDGET_PACKAGE_PREFIX)
                || packageName.startsWith(SOMC_ADV_WIDGET_PACKAGE_PREFIX)) {
            type = CuiGridWidgetLeafItem.WIDGET_TYPE_ADVWIDGET;
            // Without meta-data the span stays 0x0, but an item is still built if provider info
            // exists.
            Bundle metaData = activityInfo != null ? activityInfo.metaData : null;
            if (metaData != null) {
                int[] span = getWidgetSpan(activityInfo, metaData);
                spanX = span[0];
                spanY = span[1];
            }
        } else {
            type = CuiGridWidgetLeafItem.WIDGET_TYPE_VANILLA_WIDGET;
            // Span is computed with the helper's own context. A missing provider and a widget too
            // large for the grid both give null, so no item is returned.
            int[] spanXY = providerInfo != null ? getVanillaSpanXY(mContext, providerInfo) : null;
            if (spanXY == null) {
                return null;
            }
            spanX = spanXY[0];
            spanY = spanXY[1];
        }


        CuiGridWidgetLeafItem item = null;
        // For advanced packages whose activity lookup failed, providerInfo is null and this method
        // returns null.
        if (providerInfo != null) {
            item = new CuiGridWidgetLeafItem(providerInfo.provider.getClassName(),
                    providerInfo.provider.getPackageName(), providerInfo, type);
            if (activityInfo != null) {
                Bundle metaData = activityInfo.metaData;
                if (metaData != null) {
                    // Order is applied only when meta-data exists; otherwise the item keeps the
                    // order it was constructed with.
                    item.setOrder(metaData.getInt(META_DATA_CATEGORY_ORDER, 50));
                }
            }
            item.setSpanX(spanX);
            item.setSpanY(spanY);
        }

        return item;

    }

    private Pair<ActivityInfo, AppWidgetProviderInfo> loadActivityAndProvider(
            Context context, ComponentName component) {
        final PackageManager packageManager = context.getPackageManager();
        String packageName = component.getPackageName();

        AppWidgetProviderInfo providerInfo = null;
        ActivityInfo activityInfo = null;
        try {
            // This uses the same prefix test as loadWidget, so both methods agree on which path a
            // component takes.
            if (packageName.startsWith(SEMC_ADV_WIDGET_PACKAGE_PREFIX)
                    || packageName.startsWith(SOMC_ADV_WIDGET_PACKAGE_PREFIX)) {
                // Advanced widgets are activities, so the component is resolved as an activity;
                // standard app widgets below are resolved as broadcast receivers.
                activityInfo = packageManager.getActivityInfo(component,
                        PackageManager.GET_META_DATA);
                providerInfo = new AdvWidgetProviderInfo();
                providerInfo.previewImage = activityInfo.icon;
                providerInfo.provider = component;
                CharSequence label = activityInfo.loadLabel(packageManager);
                if (label != null) {
                    providerInfo.label = label.toString();
                }
            } else {

                // Standard widgets must appear among the installed providers; a component missing
                // from that list leaves both values null.
                List<AppWidgetProviderInfo> widgets = AppWidgetManager
                        .getInstance(mContext).getInstalledProviders();

                for (AppWidgetProviderInfo widgetProviderInfo : widgets) {
                    if (component.equals(widgetProviderInfo.provider)) {
                        // Receiver info is fetched only to reach its meta-data, which loadWidget
                        // reads for the order value.
                        activityInfo = packageManager.getReceiverInfo(component,
                                PackageManager.GET_META_DATA);
                        providerInfo = widgetProviderInfo;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // After a failed lookup, the pair returned below carries whatever was set before the
            // exception, which may be nulls.
            Log.e(TAG, e.getMessage());
        }
        return new Pair<ActivityInfo, AppWidgetProviderInfo>(activityInfo, providerInfo);
    }

    /**
     * Return the span for the a widgetProvider
     *
     * @param context The context
     * @param info the AppWidgetProviderInfo from AppWidgetManager.getInstalledProviders
     * @return the x and y in the first and second position of the returned array.
     *         Return null if the widget can not be fit into the workspace
     */
    public final int[] getVanillaSpanXY(Context context, AppWidgetProviderInfo info) {
        // Default padding is added so the measured size is what the widget occupies inside a host
        // view, not just its content.
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
                context, info.provider, null);
        int minwidth = info.minWidth + padding.left + padding.right;
        int minHeight = info.minHeight + padding.top + padding.bottom;

        // Both axes are divided by the smaller cell dimension, so spans are never underestimated
        // on non-square cells.
        int smallerSize = Math.min(mHomeGridCellHeight, mHomeGridCellWidth);

        // Rounding up means any partial cell counts as a whole one. For example, a cell of 80 by
        // 100 gives a divisor of 80, and a width of 250 plus 16 padding gives 266, so ceil(3.325)
        // = 4 columns.
        int xSpan = (int) Math.ceil((double) minwidth / smallerSize);
        int ySpan = (int) Math.ceil((double) minHeight / smallerSize);

        // Resize minimums are consulted only when the normal minimum overflows the grid on at
        // least one axis.
        if ((xSpan > mHomeGridColumns) || (ySpan > mHomeGridRows)) {
            int minResizeWidth = info.minResizeWidth + padding.left + padding.right;
            int minResizeHeight = info.minResizeHeight + padding.top + padding.bottom;

            // For example, with 4 columns, a minimum width of 6 cells and a resize minimum of 3
            // cells, a horizontally resizable widget gets 4 columns, the full grid width rather
            // than 3.
            if (xSpan > mHomeGridColumns) {
                xSpan = (int) Math.ceil((double) minResizeWidth / smallerSize);
                if ((xSpan > mHomeGridColumns)
                        || ((info.resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) == 0)) {
                    // The widget cannot fit even at its smallest resizable width, or it cannot be
                    // resized horizontally, so it is rejected.
                    return null;
                }
                xSpan = mHomeGridColumns;
            }
            if (ySpan > mHomeGridRows) {
                ySpan = (int) Math.ceil((double) minResizeHeight / smallerSize);
                if ((ySpan > mHomeGridRows)
                        || ((info.resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) == 0)) {
                    // Same rejection rule for height, which needs the RESIZE_VERTICAL flag.
                    return null;
                }
                ySpan = mHomeGridRows;
            }
        }
        // The first element is the column span and the second the row span, matching the setSpanX
        // and setSpanY order used by callers.
        return new int[]{xSpan, ySpan};
    }
}
