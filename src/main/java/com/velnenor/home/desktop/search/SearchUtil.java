package com.velnenor.home.desktop.search;

import com.velnenor.grid.Grid;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;

import java.util.List;

/**
 * Util class for desktop search.
 */
public final class SearchUtil {
    private SearchUtil() {
    }

    /**
     * Finds vacant locations.
     *
     * @param spanX the width span x.
     * @param spanY the height span y.
     * @param pageIds an array of all page views ids.
     * @param firstPageId the first page id.
     * @param gridItems the providers list of items.
     * @param grid the grid utility.
     * @return The first found vacant location.
     */
    public static ItemLocation getFirstVacantLocation(int spanX, int spanY, List<Item> gridItems,
            int firstPageId, int[] pageIds, Grid grid) {

        // An empty page list has nothing to search, so null is returned.
        if (pageIds.length != 0) {
            int firstPageIndex = 0;
            // If firstPageId is not in pageIds the search starts from index 0.
            for (int i = 0; i < pageIds.length; i++) {
                if (pageIds[i] == firstPageId) {
                    firstPageIndex = i;
                    break;
                }
            }
            // The search starts at the first page's index and moves out from it by distance, so
            // pages near it are tried before far ones.
            PageIterator pageIterator = new DistanceBasedPageIterator(firstPageIndex, pageIds, -1);
            FirstVacantLocationSearcher locationSearcher = new FirstVacantLocationSearcher(grid,
                    gridItems, spanX, spanY, pageIterator);
            return locationSearcher.getVacantLocation();
        }
        return null;
    }
}
