/*
 * Builds the applications grid. load posts a task that copies the package handler's activities and
 * sorts them by label with a locale collator. It then adds a shortcuts-group entry first and one
 * app leaf per activity, taking label and icon from the resource handler when it has them, or the
 * package manager label otherwise. onFinish appends the items to mGridItems, queues each with the
 * async loader using this model as listener, then calls setLoaded. The loader fills in missing
 * icons from the activity info and rasterizes every label. onDestroy closes the loader.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.resource.ActivityResource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The class is a model for an application grid. It creates and updates grid items
 * for the data to show in the adapter.
 */
public class CuiGridAppModel extends CuiGridModel {
    /**
     * Keyed by grid item. Its loadBitmaps runs on the loader's single thread.
     */
    private AsyncBitmapLoader<CuiGridItem> mAsyncBitmapLoader;

    private final ResourceHandler mResourceHandler;
    private final PackageHandler mPackageHandler;
    private final PackageManager mPackageManager;
    /**
     * Icon size and label text size are read once here and reused for every bitmap the loader
     * makes.
     */
    private int mIconWidth;
    private int mIconHeight;
    private float mTextSize;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param resHandler The resource handler.
     * @param packHandler The package handler.
     */
    public CuiGridAppModel(Context context, ResourceHandler resHandler, PackageHandler packHandler) {
        super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_APPS, context));
        mResourceHandler = resHandler;
        mPackageHandler = packHandler;
        mPackageManager = mContext.getPackageManager();

        final Resources res = mContext.getResources();
        mIconWidth = res.getDimensionPixelSize(R.dimen.icon_image_width);
        mIconHeight = res.getDimensionPixelSize(R.dimen.icon_image_height);
        mTextSize = res.getDimension(R.dimen.cui_menu_item_text_size);

        // An icon already present in the resource is kept. Otherwise the wrapped item is cast to
        // ActivityItem, its ActivityInfo is looked up, and the loaded drawable is converted to an
        // icon-sized bitmap. The icon stays null if the lookup or loadIcon gives null. The label
        // bitmap is always rebuilt.
        mAsyncBitmapLoader = new AsyncBitmapLoader<CuiGridItem>() {
            @Override
            protected BitmapLoaderItem loadBitmaps(CuiGridItem item) {
                CuiGridResource res = item.getResource();
                Bitmap icon = res.getIconBitmap();
                if (icon == null) {
                    ActivityItem activityItem = (ActivityItem) item.getItem();
                    ActivityInfo activityInfo = mPackageHandler.getActivityInfo(activityItem);
                    if (activityInfo != null) {
                        Drawable d = activityInfo.loadIcon(mPackageManager);
                        if (d != null) {
                            icon = IconUtilities.createIconBitmap(mContext, mIconWidth, mIconHeight,
                                    d);
                        }
                    }
                }
                Bitmap label = createBitmapFromLabel(item.getResource().getLabel(), mTextSize,
                        1);
                return new BitmapLoaderItem(icon, label);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing cancels pending loads, so no bitmap callbacks reach the model after destruction.
        mAsyncBitmapLoader.close();
    }

    @Override
    public void load() {
        mWorker.post(new Worker.Task() {
            // Items are collected here and copied into mGridItems only in onFinish, so a partly
            // built list is never published.
            private final List<CuiGridItem> gridItems = new ArrayList<>();
            // Collator.getInstance uses the default locale, so "apple" sorts before "Zebra",
            // although 'Z' comes before 'a' in raw character order.
            private final Collator mCollator = Collator.getInstance();

            @Override
            public void onExecute() {
                Resources res = mContext.getResources();
                final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // A copy is sorted, so the handler's own list keeps its order.
                List<ActivityInfo> activityInfos = new ArrayList<>(
                        mPackageHandler.getActivities()
                );

                // Labels are loaded on every comparison. A null label falls back to the activity
                // class name, so every entry has a sort key.
                Collections.sort(activityInfos, new Comparator<ActivityInfo>() {
                    @Override
                    public int compare(ActivityInfo object1, ActivityInfo object2) {
                        CharSequence sequence1 = object1.loadLabel(mPackageManager);
                        if (sequence1 == null) {
                            sequence1 = object1.name;
                        }
                        CharSequence sequence2 = object2.loadLabel(mPackageManager);
                        if (sequence2 == null) {
                            sequence2 = object2.name;
                        }
                        return mCollator.compare(sequence1.toString(), sequence2.toString());
                    }
                });

                // Entry leading to the shortcuts group, placed first in the list.
                final String moreAppsLabel = res.getString(R.string.home_cui_menu_shortcuts_txt);
                final Bitmap moreAppsBitmap = createBitmapFromLabel(
                        moreAppsLabel, mTextSize, 2
                );
                final CuiGridItem moreShortcutsItem = new CuiGridItem(
                        CuiGridItem.CuiGridItemType.ITEM_APPS_MORE_SHORTCUT_GROUP,
                        new CuiGridLabelAndIconResource(
                                moreAppsBitmap, moreAppsLabel,
                                BitmapFactory.decodeResource(res, R.drawable.cui_menu_more),
                                null),
                        null,
                        1, 1
                );
                // The shortcuts entry is added first to the local list, so it comes before
                // the app items; all are published together in onFinish.
                gridItems.add(moreShortcutsItem);

                String label = moreAppsLabel;
                for (ActivityInfo activityInfo : activityInfos) {
                    ActivityItem item = new ActivityItem(
                            activityInfo.packageName, activityInfo.name
                    );
                    // hasResources takes a list, so each activity is wrapped in a one-element
                    // list.
                    List<Item> items = new ArrayList<>();
                    items.add(item);
                    Bitmap icon = null;
                    // With cached resources, label and icon come from the ActivityResource.
                    // Otherwise the icon stays null and the async loader fetches it later.
                    if (mResourceHandler.hasResources(items)) {
                        ResourceItem resItem = mResourceHandler.getResource(item);
                        if (resItem instanceof ActivityResource) {
                            ActivityResource resource = (ActivityResource) resItem;
                            label = resource.getLabel();
                            icon = resource.getBitmap();
                        }
                    } else {
                        CharSequence seq = activityInfo.loadLabel(mPackageManager);
                        if (seq != null) {
                            label = seq.toString();
                        } else {
                            label = activityInfo.name;
                        }
                    }
                    // The label bitmap starts null. The async loader rasterizes it from the text
                    // label.
                    CuiGridLabelAndIconResource gridResource = new CuiGridLabelAndIconResource(
                            null, label, icon, null
                    );
                    CuiGridItem gridItem = new CuiGridItem(
                            CuiGridItem.CuiGridItemType.ITEM_APP_LEAF, gridResource, item, 1, 1
                    );
                    gridItems.add(gridItem);
                }
            }

            @Override
            public void onFinish() {
                // Items are appended after any already in mGridItems, and every item in the list
                // is queued. A key still pending in the loader only gets its listener replaced.
                mGridItems.addAll(gridItems);
                for (CuiGridItem item : mGridItems) {
                    mAsyncBitmapLoader.load(item, CuiGridAppModel.this);
                }
                // The model is marked loaded before the bitmaps arrive. Those come later through
                // the listener.
                setLoaded();
            }
        });
    }
}
