package com.velnenor.home.cui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data model for the widget grid.
 *
 * At first level widgets and groups are shown.
 */
public class CuiGridWidgetFirstLevelModel extends CuiGridModel {

    /**
     * Represents the logging tag.
     */
    private static final String TAG = "CuiGridWidgetFirstLevelModel";

    /**
     * This comparator sorts CuiGridWidgetBaseItem according to its labels.
     */
    private static final Comparator<CuiGridWidgetBaseItem> sWidgetComparator =
            new Comparator<CuiGridWidgetBaseItem>() {

        @Override
        public int compare(CuiGridWidgetBaseItem widget1, CuiGridWidgetBaseItem widget2) {
            // Non-null items sort before null ones, so nulls collect at the end of the list; two
            // nulls compare equal.
            if (widget1 != null && widget2 != null) {
                // Labels compare with String.compareTo, which is case-sensitive: every uppercase
                // ASCII letter sorts before every lowercase one.
                return sLabelComparator.compare(widget1.getLabel(), widget2.getLabel());
            } else if (widget1 != null && widget2 == null) {
                return -1;
            } else if (widget1 == null && widget2 != null) {
                return 1;
            }
            return 0;
        }

    };

    /**
     * A comparator used to compare labels in the
     * background scheduler worker thread.
     */
    private static final Comparator<String> sLabelComparator = new Comparator<String>() {

        @Override
        public int compare(String s1, String s2) {
            // A null label sorts after any non-null label, so unlabeled items end up last instead
            // of throwing.
            if (s1 != null && s2 != null) {
                return s1.compareTo(s2);
            } else if (s1 != null && s2 == null) {
                return -1;
            } else if (s1 == null && s2 != null) {
                return 1;
            }
            return 0;
        }

    };

    /**
     * {@link PackageManager} instance.
     */
    private final PackageManager mPackageManager;

    /**
     * This asynchronously loads the widget thumbnail and data in background.
     */
    private AsyncBitmapLoader<CuiGridItem> mAsyncBitmapLoader;

    /**
     * Size of the textlabel text.
     */
    private float mTextSize;

    /**
     * Creates a new CuiGridWidgetFirstLevelModel.
     *
     * @param context {@link Context} from
     * {@link android.app.Activity}.
     */
    public CuiGridWidgetFirstLevelModel(final Context context) {
        // Both levels use the widget grid, so cell sizes match between the first and second level.
        super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_WIDGETS, context));
        mPackageManager = context.getPackageManager();

        mTextSize = context.getResources().getDimension(R.dimen.cui_menu_item_text_size);

        mAsyncBitmapLoader = new AsyncBitmapLoader<CuiGridItem>() {

            @Override
            protected BitmapLoaderItem loadBitmaps(CuiGridItem widgetItem) {
                // The preview is drawn at 94% of the cell width and half the cell height; a
                // 200x300 cell gives a 188x150 preview.
                final Bitmap iconBitmap = CuiWidgetLoadHelper.getWidgetPreviewBitmap(mContext,
                        mPackageManager, (int) (mGrid.getCellWidth() * 0.94f),
                        (int) (mGrid.getCellHeight() * 0.5f),
                        (CuiGridWidgetBaseItem) widgetItem.getItem());
                // This runs off the UI thread for each item, so label bitmaps are not drawn while
                // the grid is being filled.
                final Bitmap labelBitmap = createBitmapFromLabel(
                        widgetItem.getResource().getLabel(), mTextSize, 1);
                return new BitmapLoaderItem(iconBitmap, labelBitmap);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loader after the base teardown so no further bitmap loads start for this
        // model.
        mAsyncBitmapLoader.close();
    }

    @Override
    public void load() {
        // Gathering runs in onExecute; the results are only handed to mGridItems in onFinish, so
        // the shared list is never touched while items are collected.
        mWorker.post(new Worker.Task() {

            /**
             * Grid items
             */
            private final List<CuiGridItem> gridItems = new ArrayList<CuiGridItem>();

            @Override
            public void onExecute() {
                final CuiWidgetLoadHelper loadHelper = new CuiWidgetLoadHelper(mContext,
                        mPackageManager);
                final ArrayList<CuiGridWidgetBaseItem> widgetItems =
                        new ArrayList<CuiGridWidgetBaseItem>();
                final Map<String, CuiGridWidgetGroupItem> widgetGroupMap =
                        new HashMap<String, CuiGridWidgetGroupItem>();

                /* Gather the AdvWidgets */
                getAdvWidgets(loadHelper, widgetItems, widgetGroupMap);

                /* Gather regular AppWidgets */
                getAppWidgets(loadHelper, widgetItems, widgetGroupMap);

                /* Add the group items */
                final ArrayList<CuiGridWidgetGroupItem> groupItems =
                        new ArrayList<CuiGridWidgetGroupItem>(widgetGroupMap.values());
                // Groups are added after both gathering passes, so a group that collected members
                // from several AdvWidget packages is added once.
                for (CuiGridWidgetGroupItem groupItem : groupItems) {
                    widgetItems.add(groupItem);
                }

                /* Sort widgets by label */
                Collections.sort(widgetItems, sWidgetComparator);

                /* Add all the single- and multi items to the
                 * grid item list.
                 */
                addGridItems(loadHelper, widgetItems);

                // The helper is created for each load and released here once all items are built.
                loadHelper.onDestroy();
            }

            /**
             * Gets any 3rd party AdvWidget/AdvLegacyWidget(s) if there are any. The
             * way to discover 3rd party ones, is to find packages "in bed" with the
             * Home application itself, via the package manager. Then based on that
             * package, read the xml-meta file to find out which components are made
             * up.
             *
             * @param loadHelper The CuiWidgetLoadHelper instance to use for widget operations.
             * @param widgetItems List to fill with widget items found.
             * @param widgetGroupMap Maps a group items components so that we can reference any
             * previous group item (created while parsing another component in another AdvWidget
             * package) that has the same name.
             */
            private void getAdvWidgets(final CuiWidgetLoadHelper loadHelper,
                    final ArrayList<CuiGridWidgetBaseItem> widgetItems,
                    final Map<String, CuiGridWidgetGroupItem> widgetGroupMap) {
                /* Find the packages that share the uid of the home application. */
                ApplicationInfo home = mContext.getApplicationInfo();
                // Packages that share the home application's uid are the only ones searched for
                // AdvWidgets.
                int uid = home.uid;
                // getPackagesForUid may return null, hence the check below.
                String[] homeUidPackages = mPackageManager.getPackagesForUid(uid);
                if (homeUidPackages != null) {
                    for (String packageName : homeUidPackages) {
                        // Only packages with these two name prefixes are treated as AdvWidget
                        // packages; the rest are ignored.
                        if (packageName.startsWith("com.sonyericsson.advancedwidget.")
                                || packageName.startsWith("com.velnenor.advancedwidget.")) {
                            loadHelper.setupAdvWidget(widgetItems, widgetGroupMap, packageName);
                        }
                    }
                }
            }

            /**
             * Gets widget information from the {@link AppWidgetManager}.
             *
             * @param loadHelper The CuiWidgetLoadHelper instance to use for widget operations.
             * @param widgetItems List to fill with widget items found.
             * @param widgetGroupMap Maps a group items components so that we can reference any
             * previous group item (created while parsing another component in another AdvWidget
             * package) that has the same name.
             */
            private void getAppWidgets(final CuiWidgetLoadHelper loadHelper,
                    final ArrayList<CuiGridWidgetBaseItem> widgetItems,
                    final Map<String, CuiGridWidgetGroupItem> widgetGroupMap) {
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                final List<AppWidgetProviderInfo> providerInfos =
                        appWidgetManager.getInstalledProviders();
                /* Get the basic widgets information */
                for (AppWidgetProviderInfo providerInfo : providerInfos) {
                    boolean widgetCategorized = false;
                    final ComponentName provider = providerInfo.provider;

                    // Only providers with these package prefixes are checked for group membership;
                    // all others are always added as plain widgets.
                    if (provider.getPackageName().startsWith("com.sonyericsson.")
                            || provider.getPackageName().startsWith("com.velnenor.")) {
                        /* The widget may belong to a group so we need to categorize it. */
                        try {
                            final ActivityInfo info = mPackageManager.getReceiverInfo(
                                            provider, PackageManager.GET_META_DATA);

                            // When this returns true the widget is shown inside a group, not as
                            // its own item.
                            widgetCategorized = loadHelper.categorizeWidget(
                                info, widgetGroupMap);
                        } catch (final PackageManager.NameNotFoundException e) {
                            // A provider that cannot be resolved stays uncategorized, so it still
                            // appears as a plain widget.
                            Log.e(TAG, "NameNotFoundException " + e.getMessage());
                        }
                    }
                    if (!widgetCategorized) {
                        // Only add the vanilla widget if it does
                        // not belong to an AdvWidget-group
                        CuiGridWidgetLeafItem leafItem = new CuiGridWidgetLeafItem(
                                provider.getClassName(), provider.getPackageName(), providerInfo,
                                CuiGridWidgetLeafItem.WIDGET_TYPE_VANILLA_WIDGET);

                        // Vanilla widgets have their label and thumbnail set directly
                        // from the provider info.
                        int[] spans = loadHelper.getVanillaSpanXY(mContext, providerInfo);
                        // A provider whose spans cannot be worked out is left out of the grid.
                        if (spans != null) {
                            leafItem.setSpanX(spans[0]);
                            leafItem.setSpanY(spans[1]);
                            widgetItems.add(leafItem);
                        }
                    }
                }
            }

            /**
             * Adds the grid items to member variable list.
             *
             * @param loadHelper The CuiWidgetLoadHelper instance to use for widget operations.
             * @param widgetItems List of sorted widget items for which to create grid items.
             */
            private void addGridItems(CuiWidgetLoadHelper loadHelper,
                    final ArrayList<CuiGridWidgetBaseItem> widgetItems) {
                for (CuiGridWidgetBaseItem widgetItem : widgetItems) {
                    final String label = widgetItem.getLabel();
                    // Items with no label are skipped so no grid item has an empty label.
                    if (label == null) {
                        continue;
                    }

                    // Groups keep a 1x1 span; only leaf items carry their own span.
                    int spanX = 1;
                    int spanY = 1;
                    /* Set the grid item type. */
                    CuiGridItem.CuiGridItemType gridItemType;
                    if (widgetItem instanceof CuiGridWidgetLeafItem) {
                        CuiGridWidgetLeafItem leafItem = (CuiGridWidgetLeafItem) widgetItem;
                        spanX = leafItem.getSpanX();
                        spanY = leafItem.getSpanY();
                        gridItemType = CuiGridItem.CuiGridItemType.ITEM_WIDGET_LEAF;
                    } else {
                        gridItemType = CuiGridItem.CuiGridItemType.ITEM_WIDGETS_GROUP;
                    }
                    // The label bitmap is null here; it is made later by the async loader.
                    final CuiGridLabelAndIconResource cuiResource =
                            new CuiGridLabelAndIconResource(null, label, null, null);
                    // The constructor takes the vertical span before the horizontal one.
                    gridItems.add(new CuiGridItem(gridItemType, cuiResource, widgetItem,
                            spanY, spanX));
                }
            }

            @Override
            public void onFinish() {
                // Runs after onExecute, so the full list arrives in one step.
                mGridItems.addAll(gridItems);

                // Loads bitmaps for every item in mGridItems, including any that were already
                // there before this load.
                for (CuiGridItem gridItem : mGridItems) {
                    mAsyncBitmapLoader.load(gridItem, CuiGridWidgetFirstLevelModel.this);
                }

                // Marks the model loaded before the bitmaps finish, so items may be shown first
                // without images.
                setLoaded();
            }

        });
    }

}
