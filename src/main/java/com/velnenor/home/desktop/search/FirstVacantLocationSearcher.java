package com.velnenor.home.desktop.search;

import com.velnenor.grid.Grid;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.model.Model;

import java.util.List;

/**
 * Finds the first place for an item of a given span that no other item covers. Pages are
 * visited in the order of a {@link PageIterator}, and each page row by row, left to right.
 */
public class FirstVacantLocationSearcher {

    private final Grid mGrid;

    private final List<Item> mItems;

    private final int mSpanX;

    private final int mSpanY;

    private final PageIterator mPageIterator;

    /**
     * Creates the searcher.
     *
     * @param grid The grid of the pages.
     * @param items The items that take up room.
     * @param spanX The number of columns the item needs.
     * @param spanY The number of rows the item needs.
     * @param pageIterator The order to visit the pages in.
     */
    public FirstVacantLocationSearcher(Grid grid, List<Item> items, int spanX, int spanY,
            PageIterator pageIterator) {
        mGrid = grid;
        mItems = items;
        mSpanX = spanX;
        mSpanY = spanY;
        mPageIterator = pageIterator;
    }

    /**
     * @return The first vacant location, or null if no page has room.
     */
    public ItemLocation getVacantLocation() {
        // The iterator is consumed here, so a second call resumes after the last page visited
        // instead of starting over.
        while (mPageIterator.hasNext()) {
            int page = mPageIterator.next();
            // Only origins where the whole span fits are tried: with 4 columns and spanX 2, col
            // runs 0 to 2. A span larger than the grid finds nothing on any page and yields null.
            for (int row = 0; row + mSpanY <= mGrid.getNumRows(); row++) {
                for (int col = 0; col + mSpanX <= mGrid.getNumCols(); col++) {
                    ItemLocation location = new ItemLocation(page, col, row, mSpanX, mSpanY);
                    if (Model.isVacant(location, mItems)) {
                        return location;
                    }
                }
            }
        }
        return null;
    }
}
