/*
 * Builds the theme grid and keeps its selection in step with the active skin. load() posts a task
 * that gathers theme items and marks the one whose skin equals the current skin as selected, with
 * an overlay bitmap and the skin's accent color. Its finish step appends the items to the grid,
 * requests preview and label bitmaps for each, and marks the model loaded. onThemeChange later
 * moves the selection from the old item to the new one and notifies only those items.
 * mCurrentThemeItem is shared between the load task and theme changes.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.runtimeskinning.Skin;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridModel for themes.
 */
public class CuiGridThemeModel extends CuiGridModel implements ThemeChangeObserver {

    /*package*/ final int mPreviewWidth;
    /*package*/ final int mPreviewHeight;

    private static final String TAG = "CuiGridThemeModel";

    private CuiGridThemeItem mCurrentThemeItem;
    private Bitmap mBitmapSelected;
    private AsyncBitmapLoader<CuiGridItem> mAsyncBitmapLoader;
    private ThemeProvider mThemeProvider;
    private float mTextSize;

    public CuiGridThemeModel(final Context context, final ThemeProvider themeProvider) {
        super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_THEMES, context));
        final Resources res = context.getResources();
        mThemeProvider = themeProvider;

        // Width is the cell width minus the side padding on both sides; for example, a 200 px cell
        // with 10 px padding gives 180.
        mPreviewWidth = mGrid.getCellWidth() -
                res.getDimensionPixelSize(R.dimen.cui_theme_item_padding_other) * 2;
        // Height subtracts the top padding plus three side paddings; for example, a 240 px cell,
        // 20 px top and 10 px other gives 240 - 50 = 190.
        mPreviewHeight = mGrid.getCellHeight() -
                (res.getDimensionPixelSize(R.dimen.cui_theme_item_padding_top) +
                        res.getDimensionPixelSize(R.dimen.cui_theme_item_padding_other) * 3);

        mTextSize = context.getResources().getDimension(R.dimen.cui_menu_item_text_size);

        // loadBitmaps casts each item to CuiGridThemeItem, so only theme items may be passed to
        // this loader; onFinish feeds it only the grid items.
        mAsyncBitmapLoader = new AsyncBitmapLoader<CuiGridItem>() {

            @Override
            protected BitmapLoaderItem loadBitmaps(final CuiGridItem gridItem) {

                CuiGridThemeItem cuiGridThemeItem = (CuiGridThemeItem) gridItem;

                final Skin skin = cuiGridThemeItem.getSkin();

                // The theme preview is sized to the computed preview area, and the label is
                // rendered at the menu text size.
                Bitmap iconBitmap = mThemeProvider.getThemePreview(mContext, skin, mPreviewWidth,
                        mPreviewHeight);

                Bitmap labelBitmap = createBitmapFromLabel(gridItem.getResource().getLabel(),
                        mTextSize, 1);

                return new BitmapLoaderItem(iconBitmap, labelBitmap);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loader is closed after the base cleanup, so no further bitmap loads are served once
        // the model is destroyed.
        mAsyncBitmapLoader.close();
    }

    @Override
    public void load() {
        // onExecute collects results into the task's own fields, and onFinish publishes them to
        // the model, so model fields are touched only in the finish step.
        mWorker.post(new Worker.Task() {
            private List<CuiGridThemeItem> mThemeItems = new ArrayList<>();
            private Bitmap mTempBitmapSelected;

            @Override
            public void onExecute() {
                //Get current skin from the theme provider
                Skin currentSkin = mThemeProvider.getCurrentSkin(mContext);
                //Transform it to a ThemeItem object
                CuiGridThemeItem currentPlatformThemeItem = null;
                // White stays as the color when there is no current skin or the skin has no accent
                // color.
                int color = Color.WHITE;
                if (currentSkin != null) {
                    // Make a CuiGridThemeItem of active theme
                    Integer accentColor = currentSkin.getAccentColor(mContext);
                    if (accentColor != null) {
                        color = accentColor.intValue();
                    } else {
                        Log.e(TAG,
                                "No accent color found in the current theme, the accent color set to white");
                    }
                    currentPlatformThemeItem = new CuiGridThemeItem(
                            CuiGridItem.CuiGridItemType.ITEM_THEME_LEAF, null, null, currentSkin,
                            currentSkin.getPackageInfo().packageName, color);
                }

                // The selection overlay is held in a task field until onFinish copies it into
                // mBitmapSelected.
                mTempBitmapSelected = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.cust_bar_selected);

                mThemeItems = mThemeProvider.getThemeItems();

                CuiGridThemeItem themeItem = null;

                if (currentPlatformThemeItem != null) {
                    //If we know platform theme, use it as base for comparison
                    themeItem = findCurrentPlatformThemeItem(mThemeItems,
                            currentPlatformThemeItem);
                }

                // themeItem is null when there is no current skin or no listed item has an equal
                // skin; in that case nothing is marked selected.
                if (themeItem != null) {
                    //Always display current platform color
                    final CuiGridLabelAndIconResource res = (CuiGridLabelAndIconResource)
                            themeItem.getResource();
                    // The current skin's accent color replaces whatever color the listed item
                    // carried.
                    themeItem.setColor(color);
                    themeItem.setSelected(true);
                    res.setOverlayBitmap(mTempBitmapSelected);
                    setCurrentThemeItem(themeItem);
                }
            }

            @Override
            public void onFinish() {
                // Items are appended to what mGridItems already holds.
                mGridItems.addAll(mThemeItems);
                mBitmapSelected = mTempBitmapSelected;
                for (CuiGridItem cuiGridItem : mGridItems) {
                    // Each item's bitmaps are requested with this model passed as the second
                    // argument.
                    mAsyncBitmapLoader.load(cuiGridItem, CuiGridThemeModel.this);
                }
                setLoaded();
            }

            private CuiGridThemeItem findCurrentPlatformThemeItem(List<CuiGridThemeItem> themeItems,
                    CuiGridThemeItem currentPlatformThemeItem) {
                for (CuiGridThemeItem cuiGridThemeItem : themeItems) {
                    // Matching uses Skin.equals, and the first equal item in list order is
                    // returned.
                    if (cuiGridThemeItem.getSkin().equals(currentPlatformThemeItem.getSkin())) {
                        return cuiGridThemeItem;
                    }
                }
                return null;
            }
        });
    }

    private CuiGridThemeItem getCurrentThemeItem() {
        return mCurrentThemeItem;
    }

    private void setCurrentThemeItem(CuiGridThemeItem currentThemeItem) {
        mCurrentThemeItem = currentThemeItem;
    }

    /**
     * Compares by skin equality rather than item identity; false if either item is null.
     */
    private boolean isCurrentTheme(CuiGridThemeItem themeItem) {
        return mCurrentThemeItem != null && themeItem != null
                && mCurrentThemeItem.getSkin().equals(themeItem.getSkin());
    }

    private List<CuiGridItem> getUpdatedItems(CuiGridThemeItem themeItem, Bitmap selectedBitmap) {
        List<CuiGridItem> changedItems = new ArrayList<>();
        // Choosing the theme already current yields an empty list, so onThemeChange sends no
        // notification.
        if (!isCurrentTheme(themeItem)) {
            CuiGridThemeItem oldItem = getCurrentThemeItem();

            CuiGridThemeItem newItem = themeItem;

            // The previous item loses its selected state, and its overlay is cleared when its
            // resource is a label-and-icon resource.
            if (oldItem != null) {
                oldItem.setSelected(false);
                CuiGridResource oldCuiGridResource = oldItem.getResource();
                if (oldCuiGridResource instanceof CuiGridLabelAndIconResource) {
                    ((CuiGridLabelAndIconResource) oldItem.getResource()).setOverlayBitmap(null);
                }
            }

            CuiGridResource cuiGridResource = newItem.getResource();
            if (cuiGridResource instanceof CuiGridLabelAndIconResource) {
                ((CuiGridLabelAndIconResource) newItem.getResource())
                        .setOverlayBitmap(selectedBitmap);
            }
            newItem.setSelected(true);
            // Fall back to white when the theme has no accent color
            Integer accentColor = themeItem.getSkin().getAccentColor(mContext);
            // For example, a skin with no accent color makes the new item white.
            int color = accentColor != null ? accentColor.intValue() : Color.WHITE;
            newItem.setColor(color);
            setCurrentThemeItem(newItem);

            // The old item is listed before the new one so both redraw with their new state.
            if (oldItem != null) {
                changedItems.add(oldItem);
            }
            changedItems.add(newItem);
        }
        return changedItems;
    }

    @Override
    public void onThemeChange(CuiGridThemeItem themeItem) {
        // mBitmapSelected stays null until the load task's onFinish has run, so a theme change
        // before then passes null as the overlay.
        List<CuiGridItem> itemsToUpdate = getUpdatedItems(themeItem, mBitmapSelected);
        if (!itemsToUpdate.isEmpty()) {
            notifyOnItemsChanged(itemsToUpdate);
        }
    }

}
