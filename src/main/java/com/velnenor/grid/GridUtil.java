package com.velnenor.grid;

import android.graphics.Rect;

/**
 * Utility class for calculations regarding gridbased views
 */
public class GridUtil {

    private GridUtil() {

    }

    /**
     * Convert a pixel based rect to a grid rect based on a Grid instance
     * @param rect Input pixel based rect
     * @param grid Grid base
     * @return calculated gridrect
     */
    public static GridRect fitRectToGridRect(Rect rect, Grid grid) {
        GridRect gridRect = null;
        // Returns null for a null input, an inverted rect, or one whose span exceeds the grid.
        // Callers must handle null.
        if (rect != null && grid != null && rect.right >= rect.left && rect.bottom >= rect.top) {
            int colSpan = grid.getColSpan(rect.right-rect.left);
            int rowSpan = grid.getRowSpan(rect.bottom-rect.top);

            int numCols = grid.getNumCols();
            int numRows = grid.getNumRows();
            if (colSpan <= numCols && rowSpan <= numRows) {
                gridRect = new GridRect();
                gridRect.colSpan = colSpan;
                gridRect.rowSpan = rowSpan;

                // The rect's center in cells minus half the span gives the first column, truncated
                // toward zero. A 160 px wide rect centered at x=200 with 80 px cells gives 2.5 -
                // 0.5 = 2.
                gridRect.col = (int)((rect.left+rect.right) / (2.0f * grid.getCellWidth()) - (gridRect.colSpan-1f)/2f);
                gridRect.row = (int)((rect.top+rect.bottom) / (2.0f * grid.getCellHeight()) - (gridRect.rowSpan-1f)/2f);

                // The position is clamped so the rect stays in the grid. The span was already
                // checked to be at most numCols, so shifting left cannot go below 0.
                if (gridRect.col < 0) {
                    gridRect.col = 0;
                } else if (gridRect.col+gridRect.colSpan > numCols){
                    gridRect.col -= (gridRect.col+gridRect.colSpan) - numCols;
                }

                if (gridRect.row < 0) {
                    gridRect.row = 0;
                } else if (gridRect.row+gridRect.rowSpan > numRows){
                    gridRect.row -= (gridRect.row+gridRect.rowSpan) - numRows;
                }
            }
        }

        return gridRect;
    }
}
