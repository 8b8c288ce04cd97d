/*
 * Fills a grid model with wallpaper items found in a fixed directory plus any items already in the
 * inherited list, and loads a bitmap pair for each. A worker task reads the items off the caller's
 * flow in onExecute, then onFinish appends them to mGridItems, queues every item with the async
 * loader and marks the model loaded. The loader gives wallpaper leaves a preview scaled to the
 * grid cell size and the more-picker item its resource icon. Every item also gets a label bitmap.
 * onDestroy closes the loader after the superclass cleanup.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.List;

/**
 * The CuiGridModel containing wallpaper items (CuiGridItemType.ITEM_WALLPAPER_LEAF)
 * and the more picker item (CuiGridItemType.ITEM_WALLPAPERS_MORE_PICKER).
 */
public class CuiGridWallpaperModel extends CuiGridModel {
    /**
     * Label text size, read once from resources and used for every label bitmap.
     */
    private float mTextSize;
    private AsyncBitmapLoader<CuiGridItem> mAsyncBitmapLoader;
    private static final String WALLPAPER_PATH = "/etc/customization/content/com/sonyericsson/wallpaperpicker/wallpapers/";

    /**
     * Constructor.
     * @param context The context.
     */
    public CuiGridWallpaperModel(Context context) {
         super(context, CuiGridHandler.getGrid(CuiGridHandler.CuiGridType.GRID_WALLPAPERS, context));

        Resources res = context.getResources();
        mTextSize = res.getDimension(R.dimen.cui_menu_item_text_size);
        mAsyncBitmapLoader = new AsyncBitmapLoader<CuiGridItem>() {

            @Override
            protected BitmapLoaderItem loadBitmaps(CuiGridItem gridItem) {
                Bitmap bitmap = null;
                if (gridItem.getGridItemType() == CuiGridItem.CuiGridItemType.ITEM_WALLPAPER_LEAF) {
                    CuiGridWallpaperItem wallpaperItem = (CuiGridWallpaperItem) gridItem;
                    String wallpaperFile = wallpaperItem.getThumbnailPath();
                    // The preview is requested at the grid's cell size, so thumbnails match the
                    // cells they fill.
                    bitmap = WallpaperProvider.getWallpaperPreview(
                            wallpaperFile, mGrid.getCellWidth(), mGrid.getCellHeight());
                } else if (gridItem.getGridItemType() == CuiGridItem.CuiGridItemType.ITEM_WALLPAPERS_MORE_PICKER) {
                    bitmap = gridItem.getResource().getIconBitmap();
                }
                String label = gridItem.getResource().getLabel();
                Bitmap labelBitmap = createBitmapFromLabel(label, mTextSize, 2);
                return new BitmapLoaderItem(bitmap, labelBitmap);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAsyncBitmapLoader.close();
    }

    @Override
    public void load() {
        mWorker.post(new Worker.Task() {

            private List<CuiGridWallpaperItem> gridItems = new ArrayList<CuiGridWallpaperItem>();

            @Override
            public void onExecute() {
                gridItems = new WallpaperProvider(mContext).getAllWallpaperItems(WALLPAPER_PATH);
            }

            @Override
            public void onFinish() {
                mGridItems.addAll(gridItems);
                // Iterates over the whole mGridItems list, not only the items just added, so every
                // item present is queued for loading.
                for (CuiGridItem gridItem : mGridItems) {
                    mAsyncBitmapLoader.load(gridItem, CuiGridWallpaperModel.this);
                }
                // Marked loaded once loads are queued, not once the bitmaps have finished.
                setLoaded();
            }
        });
    }

}
