/*
 * Checks pixel-to-cell fitting on a 4 by 4 grid whose cells, as calculateRect shows, are 80 pixels
 * wide and 100 tall.
 */
package com.velnenor.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridUtilTest {

    private final Grid mGrid = new Grid(4, 4, 80, 100);

    @Test
    public void pixelRectFitsToCellsAndBack() {
        // 160 by 80 pixels covers two columns and one row.
        GridRect cells = GridUtil.fitRectToGridRect(new Rect(120, 10, 280, 90), mGrid);
        assertEquals(2, cells.col);
        assertEquals(0, cells.row);
        assertEquals(2, cells.colSpan);
        assertEquals(1, cells.rowSpan);

        Rect out = new Rect();
        mGrid.calculateRect(cells, out);
        assertEquals(new Rect(160, 0, 320, 100), out);
    }

    @Test
    public void rectAtTheEdgeIsPulledInsideAndOversizedRectIsRefused() {
        // Reaches past 320 and 400, the grid's right and bottom edges, and is moved back to column
        // 2 and the last row.
        GridRect cells = GridUtil.fitRectToGridRect(new Rect(300, 390, 460, 490), mGrid);
        assertEquals(2, cells.col);
        assertEquals(3, cells.row);

        // 400 pixels wide needs five columns, one more than the grid has.
        assertNull(GridUtil.fitRectToGridRect(new Rect(0, 0, 400, 100), mGrid));
        // The right edge lies left of the left edge.
        assertNull(GridUtil.fitRectToGridRect(new Rect(10, 0, 0, 100), mGrid));
    }
}
