package com.velnenor.home.cui;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data model for folders in the widget grid.
 *
 * At second level only widgets are shown.
 */
public class CuiGridWidgetSecondLevelModel extends CuiGridModel {

    /**
     * Comparator class ordering CuiGridWidgetLeafItems and their
     * according set order in each AdvWidget's xml definition file.
     */
    private static final Comparator<CuiGridWidgetLeafItem> sWidgetOrderComparator =
            new Comparator<CuiGridWidgetLeafItem>() {

        @Override
        public int compare(CuiGridWidgetLeafItem widget1, CuiGridWidgetLeafItem widget2) {
            // Lower order values come first. The subtraction can overflow when orders of opposite
            // sign are far apart.
            if (widget1 != null && widget2 != null) {
                // For example, orders 10 and 50 give -40, so order 10 is placed first.
                return widget1.getOrder() - widget2.getOrder();
            } else if (widget1 != null && widget2 == null) {
                return -1;
            } else if (widget1 == null && widget2 != null) {
                return 1;
            }
            return 0;
        }

    };

    /**
     * The current widget group that is being expanded upon.
     */
    private final CuiGridWidgetGroupItem mGroupItem;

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
     * Creates a new CuiGridWidgetSecondLevelModel.
     *
     * @param context {@link Context} from
     * {@link android.app.Activity}.
     * @param groupItem The widget group to show and load content from.
     */
    public CuiGridWidgetSecondLevelModel(final Context context,
            final CuiGridWidgetGroupItem groupItem) {
        // Same grid type as the first level, so cell and preview sizes match.
        super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_WIDGETS, context));
        mGroupItem = groupItem;
        mPackageManager = context.getPackageManager();

        mTextSize = context.getResources().getDimension(R.dimen.cui_menu_item_text_size);

        mAsyncBitmapLoader = new AsyncBitmapLoader<CuiGridItem>() {

            @Override
            protected BitmapLoaderItem loadBitmaps(CuiGridItem widgetItem) {
                final Bitmap iconBitmap = CuiWidgetLoadHelper.getWidgetPreviewBitmap(mContext,
                        mPackageManager, (int) (mGrid.getCellWidth() * 0.94f),
                        (int) (mGrid.getCellHeight() * 0.5f),
                        (CuiGridWidgetBaseItem) widgetItem.getItem());
                final Bitmap labelBitmap = createBitmapFromLabel(
                        widgetItem.getResource().getLabel(), mTextSize, 1);
                return new BitmapLoaderItem(iconBitmap, labelBitmap);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAsyncBitmapLoader.close();
    }

    /**
     * Gets the label for this widget group item.
     *
     * @return A String containing the folder label of this group.
     */
    public String getWidgetGroupLabel() {
        // Returns the label of the group passed to the constructor.
        return mGroupItem.getLabel();
    }

    @Override
    public void load() {
        mWorker.post(new Worker.Task() {

            /**
             * Grid items
             */
            private final List<CuiGridItem> gridItems = new ArrayList<CuiGridItem>();

            @Override
            public void onExecute() {
                // Uses a fresh PackageManager from the context rather than the mPackageManager
                // field.
                final CuiWidgetLoadHelper loadHelper = new CuiWidgetLoadHelper(mContext,
                        mContext.getPackageManager());

                final ArrayList<CuiGridWidgetLeafItem> leafItems =
                        new ArrayList<CuiGridWidgetLeafItem>();

                // The group's provider array is iterated directly, so it must not be null.
                final ComponentName[] providers = mGroupItem.getAdvWidgetProviders();
                for (ComponentName provider : providers) {
                    // A provider that fails to load returns null and is left out.
                    final CuiGridWidgetLeafItem leafItem = loadHelper.loadWidget(mContext, provider);
                    if (leafItem != null) {
                        leafItems.add(leafItem);
                    }
                }
                // Sort the leaf items by their order.
                Collections.sort(leafItems, sWidgetOrderComparator);

                /* Add the widgets to the grid item list. */
                for (CuiGridWidgetLeafItem leafItem : leafItems) {
                    String label = leafItem.getLabel();
                    // Unlabeled widgets are dropped after sorting, so they do not affect the order
                    // of the rest.
                    if (label == null) {
                        continue;
                    }

                    int spanX = leafItem.getSpanX();
                    int spanY = leafItem.getSpanY();
                    // A label bitmap is drawn here on the worker thread, and the async loader
                    // draws another one later.
                    final Bitmap labelBitmap = createBitmapFromLabel(label, mTextSize, 1);
                    final CuiGridLabelAndIconResource cuiResource =
                            new CuiGridLabelAndIconResource(labelBitmap, label, null, null);
                    // The vertical span comes before the horizontal span, as at the first level.
                    gridItems.add(new CuiGridItem(
                            CuiGridItem.CuiGridItemType.ITEM_WIDGET_LEAF, cuiResource, leafItem,
                            spanY, spanX));
                }

                loadHelper.onDestroy();
            }

            @Override
            public void onFinish() {
                // The items only reach the shared list here, after the work is done.
                mGridItems.addAll(gridItems);

                for (CuiGridItem gridItem : mGridItems) {
                    mAsyncBitmapLoader.load(gridItem, CuiGridWidgetSecondLevelModel.this);
                }

                // Marks the model loaded before the bitmaps finish loading.
                setLoaded();
            }

        });
    }
}
