/*
 * Checks which page getFirstVacantLocation picks for a span, searching mPages from page 2, and
 * that it finds a free column beside one taken cell.
 */
package com.velnenor.home.desktop.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velnenor.grid.Grid;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {

    private final Grid mGrid = new Grid(2, 2, 10, 10);
    private final List<Item> mItems = new ArrayList<Item>();
    private final int[] mPages = {0, 1, 2, 3, 4};

    /**
     * One item spanning two by two cells at cell 0,0 takes up the whole page as these tests use
     * it.
     */
    private void fill(int page) {
        Item item = new ActivityItem("p", "c" + page);
        item.setLocation(new ItemLocation(page, 0, 0, 2, 2));
        mItems.add(item);
    }

    /**
     * Asks for a one-by-one span from page 2 and gives -1 when no place is found.
     */
    private int search() {
        ItemLocation location = SearchUtil.getFirstVacantLocation(1, 1, mItems, 2, mPages, mGrid);
        return location == null ? -1 : location.page;
    }

    @Test
    public void visitsPagesByDistanceFromTheFirst() {
        assertEquals(2, search());
        // Page 2 is tried first; as pages fill, the search goes to 1, 3, 0 and 4, the lower
        // neighbour before the higher at each distance, and gives -1 once all five are full.
        int[] expected = {1, 3, 0, 4, -1};
        int[] fillOrder = {2, 1, 3, 0, 4};
        for (int i = 0; i < expected.length; i++) {
            fill(fillOrder[i]);
            assertEquals(expected[i], search());
        }
    }

    @Test
    public void findsTheFirstFreeCellOfASpan() {
        Item item = new ActivityItem("p", "c");
        item.setLocation(new ItemLocation(2, 0, 0, 1, 1));
        mItems.add(item);
        // With cell 0,0 of page 2 taken, a span one cell wide and two high lands in column 1.
        ItemLocation location = SearchUtil.getFirstVacantLocation(1, 2, mItems, 2, mPages, mGrid);
        assertEquals(2, location.page);
        assertEquals(1, location.grid.col);
        assertNull(SearchUtil.getFirstVacantLocation(3, 1, mItems, 2, mPages, mGrid));
    }
}
