package com.velnenor.home.stage;

import android.content.res.Configuration;

import com.velnenor.flix.components.Scene;
import com.velnenor.grid.Grid;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.PageViewBaseAdapter;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.pageview.PageLocation;

/**
 * Has the responsibility of connecting the {@link StageModel} to a StageView. Continuously updates
 * the view as the underlying model changes.
 */
public class StageAdapter extends PageViewBaseAdapter {

    private static final int HOME_PAGE = 0;
    private static final int DEFAULT_PAGE = 0;
    private static final int NUMBER_OF_PAGES = 1;
    private static final int MINIMUM_NUMBER_OF_PAGES = 1;
    private static final int ROW_SPAN = 1;
    private static final int COL_SPAN = 1;

    private final StageModel mModel;
    private final Scene mScene;
    private final PageItemViewListener mPageItemViewListener;

    private int mCols;
    private int mRows;
    /**
     * The hole is one cell left empty in the middle of the stage; items are laid out around it.
     */
    private int mHolePosition = -1;
    private boolean mIsLandscape = false;

    /**
     * Stage adapter.
     * @param model The stage model
     * @param scene The current scene
     * @param listener The listener
     * @param grid The current grid
     */
    public StageAdapter(StageModel model, Scene scene, PageItemViewListener listener, Grid grid) {
        mModel = model;
        mScene = scene;
        mPageItemViewListener = listener;
        updateConfiguration(grid);
    }

    @Override
    public int getItemCount() {
        return mModel.getCount();
    }

    @Override
    public int getPageCount() {
        return NUMBER_OF_PAGES;
    }

    @Override
    public PageItemView getItemView(int position) {
        PageItemView itemView = null;
        if (mModel != null && position >= 0 && position < mModel.getCount()) {
            ResourceItem resource = mModel.getResource(position);
            Item item = mModel.getItem(position);
            PageItemViewFactory factory = PageItemViewFactory.getFactory();
            itemView = factory.createPageItemView(item, resource, mScene, mPageItemViewListener);
        }
        return itemView;
    }

    @Override
    public void updateItemView(PageItemView view, int position) {
        ResourceItem res = mModel.getResource(position);
        Item item = mModel.getItem(position);
        PageItemViewFactory factory = PageItemViewFactory.getFactory();
        factory.updatePageItemView(view, item, res);
    }

    @Override
    public void releaseItem(PageItemView view) {
        if (view != null) {
            view.release();
        }
    }

    @Override
    public void getLocation(int idx, PageLocation loc) {
        Item item = mModel.getItem(idx);
        ItemLocation itemLoc = item.getLocation();
        loc.page = itemLoc.page;
        int position = itemLoc.position;

        // Positions at or past the hole shift one cell on. With 5 columns the hole is 2, so stored
        // positions 0,1,2,3 show in columns 0,1,3,4.
        if (position >= mHolePosition) {
            position++;
        }

        // Divides by mCols, so a grid with zero columns would throw.
        loc.col = position % mCols;
        position /= mCols;
        // In landscape, the icons should be placed from
        // the bottom to the top, so the position is reversed.
        if (mIsLandscape) {
            // Flips the row so position 0 is the bottom row; with 5 rows, position 0 maps to row
            // 4.
            loc.row = Math.abs(position - (mRows - 1));
        } else {
            loc.row = position;
        }

        loc.colSpan = COL_SPAN;
        loc.rowSpan = ROW_SPAN;
    }

    @Override
    public int getDefaultPage() {
        return DEFAULT_PAGE;
    }

    @Override
    public int[] getPages() {
        // Only page 0 exists, matching NUMBER_OF_PAGES.
        return new int[] {
            0
        };
    }

    @Override
    public long getItemId(int idx) {
        return mModel.getItem(idx).getUniqueId();
    }

    @Override
    public int getIndex(long id) {
        // Linear scan over the model; returns -1 when no item has the id.
        for (int i = 0; i < getItemCount(); i++) {
            long idAtIndex = getItemId(i);
            if (id == idAtIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onModelOrderChanged() {
        // Currently not used.
    }

    @Override
    public void onModelChanged() {
        notifyContentChanged();
    }

    @Override
    public void onModelItemChanged(long id) {
        notifyPageItemChanged(id);
    }

    @Override
    public int getMinimumNumberOfPages() {
        return MINIMUM_NUMBER_OF_PAGES;
    }

    @Override
    public int getHomePage() {
        return HOME_PAGE;
    }

    /**
     * Get the hole position
     * @return The hole position
     */
    public int getHolePosition() {
        return mHolePosition;
    }

    /**
     * Update using the configuration
     * @param grid The configuration
     */
    public void updateConfiguration(Grid grid) {
        mIsLandscape =
                mScene.getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE;
        mCols = grid.getNumCols();
        mRows = grid.getNumRows();

        if (mIsLandscape) {
            // Landscape lays items out vertically, so the hole sits in the middle row; portrait
            // uses the middle column. With 4 columns the hole is 2.
            mHolePosition = mRows / 2;
        } else {
            mHolePosition = mCols / 2;
        }
    }

    /**
     * Get the item location for the provided column and row.
     * @param col The column number
     * @param row The row number
     * @return The item location
     */
    public ItemLocation getLocationForColRow(int col, int row) {
        int position;
        // Take row if in landscape mode.
        if (mIsLandscape) {
            // Inverts the landscape row flip from getLocation so the bottom row maps back to
            // position 0.
            position = Math.abs(row - (mRows - 1));
        } else {
            position = col;
        }

        // The hole accepts no item, so null means no stage location for that cell.
        if (position == mHolePosition) {
            return null;
        }

        // Undoes the shift in getLocation: the cell after the hole maps back to the hole's stored
        // position.
        if (position > mHolePosition) {
            position--;
        }

        return new ItemLocation(getDefaultPage(), position);
    }

}
