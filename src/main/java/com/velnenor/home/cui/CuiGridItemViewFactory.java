package com.velnenor.home.cui;

import com.velnenor.flix.components.Scene;

/**
 * Creates the view for a customization UI grid cell from the kind of grid and the item type.
 */
public final class CuiGridItemViewFactory {

    private CuiGridItemViewFactory() {
    }

    /**
     * @param scene The scene.
     * @param gridType The kind of grid the item is shown in.
     * @param item The grid item.
     * @param listener The listener of clicks and long presses.
     * @param resource The display data of the item.
     * @return The item view.
     */
    public static CuiGridItemView createGridItemView(Scene scene,
            CuiGridHandler.CuiGridType gridType, CuiGridItem item,
            CuiGridItemView.CuiGridItemEventListener listener, CuiGridResource resource) {
        // resource must not be null: every branch reads its bitmaps and label.
        CuiGridItem.CuiGridItemType type = item.getGridItemType();
        // The grid type picks the view class. The item type only matters for the "more" cells of
        // the wallpaper and app grids.
        switch (gridType) {
        case GRID_MAIN_MENU:
            return new MainMenuGridItemView(scene, listener, item, resource.getIconBitmap(),
                    resource.getLabel(), resource.getLabelBitmap());
        case GRID_WIDGETS:
            return new WidgetGridItemView(scene, listener, item, resource.getIconBitmap(),
                    resource.getLabel(), resource.getLabelBitmap());
        case GRID_THEMES:
            // Only theme views receive the overlay bitmap.
            return new ThemeGridItemView(scene, listener, item, resource.getIconBitmap(),
                    resource.getLabel(), resource.getLabelBitmap(), resource.getOverlayBitmap());
        case GRID_WALLPAPERS:
            if (type == CuiGridItem.CuiGridItemType.ITEM_WALLPAPERS_MORE_PICKER) {
                return new MoreGridItemView(scene, listener, item, resource.getIconBitmap(),
                        resource.getLabel(), resource.getLabelBitmap());
            }
            return new WallpaperGridItemView(scene, listener, item, resource.getIconBitmap(),
                    resource.getLabel(), resource.getLabelBitmap());
        // Every other grid type, GRID_SHORTCUTS included, gets app-style views.
        default:
            if (type == CuiGridItem.CuiGridItemType.ITEM_APPS_MORE_SHORTCUT_GROUP) {
                return new MoreGridItemView(scene, listener, item, resource.getIconBitmap(),
                        resource.getLabel(), resource.getLabelBitmap());
            }
            return new AppShortcutGridItemView(scene, listener, item, resource.getIconBitmap(),
                    resource.getLabel(), resource.getLabelBitmap());
        }
    }
}
