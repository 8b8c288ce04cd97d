package com.velnenor.home.cui;

import com.velnenor.flix.components.Scene;

import java.util.List;

/**
 * The class is an adapter for grid items. It takes the data needed for displaying the items
 * from the supplied CuiGridModel. The CuiGridModel is the only source of the data for the
 * adapter, and it's used to create and update grid items. The responsibility of the adapter
 * is to tie together the grid logic with the data managing functionality of the model.
 */
public class CuiGridAdapter extends CuiGridViewBaseAdapter {

    private final CuiGridModel.CuiGridModelListener mOnModelListener;
    private CuiGridItemView.CuiGridItemEventListener mCuiGridItemEventListener;
    private final Scene mScene;
    private final CuiGridModel mModel;

    /**
     * Constructor.
     *
     * @param scene The scene the adapter is used.
     * @param model The model used in the adapter.
     * @param listener The listener used in events of the items.
     */
    public CuiGridAdapter(Scene scene, CuiGridModel model,
            CuiGridItemView.CuiGridItemEventListener listener) {
        super();
        mScene = scene;
        mModel = model;
        mCuiGridItemEventListener = listener;
        // The model notifies the adapter of load and item changes through this listener.
        mOnModelListener = createOnModelListener();
        mModel.addModelListener(mOnModelListener);
    }

    private CuiGridModel.CuiGridModelListener createOnModelListener() {
        return new CuiGridModel.CuiGridModelListener() {
            @Override
            public void onModelLoaded() {
                notifyContentChanged();
            }

            @Override
            public void onModelItemChanged(int index) {
                notifyViewChanged(index);
            }

            @Override
            public void onModelItemsChanged(List<CuiGridItem> cuiGridItems) {
                notifyItemsChanged(cuiGridItems);
            }
        };
    }


    /**
     * Returns the number of rows for the grid.
     *
     * @return Row count.
     */
    public int getNumberOfRows() {
        return mModel.getNumberOfRows();
    }

    /**
     * Returns the number of columns for the grid.
     *
     * @return Columns count.
     */
    public int getNumberOfColumns() {
        return mModel.getNumberOfColumns();
    }

    /**
     * Returns the width of the cells in the grid.
     *
     * @return Cell width.
     */
    public int getCellWidth() {
        return mModel.getCellWidth();
    }

    /**
     * Returns the height of the cells in the grid.
     *
     * @return Cell height.
     */
    public int getCellHeight() {
        return mModel.getCellHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so items created after destroy get no event listener.
        mCuiGridItemEventListener = null;
    }

    /**
     * Method for providing a custom view for a single grid cell.
     *
     * @param position The item position.
     *
     * @return CuiGridItemView The new view of the grid item.
     */
    @Override
    public CuiGridItemView getItemView(int position) {
        CuiGridItemView view = null;
        // Returns null until the model has loaded or when the position is out of range.
        if (mModel.isLoaded() && position >= 0 && position < getCount()) {
            CuiGridResource resource = mModel.getResource(position);
            CuiGridItem.CuiGridItemType type = getGridItemType(position);
            final CuiGridItem item = mModel.getGridItem(position);
            CuiGridHandler.CuiGridType gridType = null;

            // Maps the item type to the grid kind that decides which view the factory creates;
            // other types return no view.
            switch (type) {
            case ITEM_WIDGET_LEAF:
                gridType = CuiGridHandler.CuiGridType.GRID_WIDGETS;
                break;
            case ITEM_APP_LEAF:
            case ITEM_SHORTCUT_LEAF:
            case ITEM_APPS_MORE_SHORTCUT_GROUP:
                gridType = CuiGridHandler.CuiGridType.GRID_APPS;
                break;
            case ITEM_WALLPAPER_LEAF:
            case ITEM_WALLPAPERS_MORE_PICKER:
                gridType = CuiGridHandler.CuiGridType.GRID_WALLPAPERS;
                break;
            case ITEM_THEME_LEAF:
                gridType = CuiGridHandler.CuiGridType.GRID_THEMES;
                break;
            case ITEM_MAIN_MENU_APPS:
            case ITEM_MAIN_MENU_WIDGETS:
            case ITEM_MAIN_MENU_WALLPAPERS:
            case ITEM_MAIN_MENU_THEMES:
                gridType = CuiGridHandler.CuiGridType.GRID_MAIN_MENU;
                break;
            case ITEM_WIDGETS_GROUP:
                gridType = CuiGridHandler.CuiGridType.GRID_WIDGETS;
                break;
            default:
            }

            if (gridType != null) {
                view = CuiGridItemViewFactory.createGridItemView(
                        mScene, gridType, item, mCuiGridItemEventListener, resource
                );
            }
        }
        return view;
    }

    @Override
    public void updateItemView(CuiGridItemView view, int position) {
        if (position >= 0  && position < getCount()) {
            final CuiGridResource resource = mModel.getResource(position);
            // Items without a resource keep their current view content.
            if (resource != null) {
                view.setIcon(resource.getIconBitmap());
                view.setLabel(resource.getLabelBitmap(), resource.getLabel());
                // Only theme items have an overlay bitmap, shown as the selected-theme icon.
                if (view instanceof ThemeGridItemView) {
                    ((ThemeGridItemView) view).setSelectedThemeIcon(resource.getOverlayBitmap());
                }
            }
        }
    }

    /**
     * Returns the number of items in the model adapter.
     *
     * @return Model adapter count.
     */
    @Override
    public int getCount() {
        return mModel.getGridItemCount();
    }

    @Override
    public CuiGridItem.CuiGridItemType getGridItemType(int position) {
        return mModel.getGridItemType(position);
    }

    /**
     * Returns the index for a grid item.
     *
     * @param item The item to look for.
     *
     * @return The index of the item, -1 if not found.
     */
    public int getIndexForItem(CuiGridItem item) {
        // Uses the list's equals lookup; returns -1 when the item is not in the model.
        return mModel.getGridItems().indexOf(item);
    }

}
