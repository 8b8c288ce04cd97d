package com.velnenor.grid;

import android.graphics.Rect;

/**
 * A Grid handles transformations between grid coordinates and their Rects.
 * The grid does not move its origin from (0,0) (the left
 * top corner). A padding can be set to keep cells away from the edges
 * of a grid.
 */
public class Grid {
    private final int mCellWidth;
    private final int mCellHeight;
    private int mRows;
    private int mCols;
    /**
     * Padding is stored and returned, but the rect and span math here never reads it.
     */
    private Padding mPadding = new Padding();

    /**
     * The grid padding
     */
    public static class Padding {
        /** The number of pixels that will be cropped inwards from the left */
        public int left;
        /** The number of pixels that will be cropped inwards from the right */
        public int right;
        /** The number of pixels that will be cropped inwards from the top */
        public int top;
        /** The number of pixels that will be cropped inwards from the bottom*/
        public int bottom;
    }

    /**
     * Grid creates fixed size Rects (positioned in a grid pattern). Each Rect
     * has a cellWidth and a cellHeight in width and height, respectively.
     *
     * @param rows number of rows of the target grid
     * @param cols number of columns of the target grid
     * @param cellWidth the width in pixels of each cell
     * @param cellHeight the height in pixels of each cell
     */
    public Grid(int rows, int cols, int cellWidth, int cellHeight) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mRows = rows;
        mCols = cols;
    }

    /**
     * Set the padding
     * @param left number of pixels
     * @param top number of pixels
     * @param right number of pixels
     * @param bottom number of pixels
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding.left = left;
        mPadding.top = top;
        mPadding.right = right;
        mPadding.bottom = bottom;
    }

    /**
     * @return the Padding instance of this Grid
     */
    public Padding getPadding() {
        return mPadding;
    }

    /**
     * @return the number of rows
     */
    public int getNumRows() {
        return mRows;
    }

    /**
     * @return the number of columns
     */
    public int getNumCols() {
        return mCols;
    }

    /**
     * @return the width of the cell
     */
    public int getCellWidth() {
        return mCellWidth;
    }

    /**
     * @return the height of the cell
     */
    public int getCellHeight() {
        return mCellHeight;
    }

    /**
     * Helper function to convert the pixel width to a columns width
     *
     * @param pixelWidth the pixel width
     * @return a columns width
     */
    public int getColSpan(int pixelWidth) {
        // Rounds up, so a partial cell counts as a whole one: with 80 px cells, 1..80 px gives 1
        // and 81 px gives 2. A pixelWidth of 0 gives 1 because -1/80 truncates to 0 in Java.
        // mCellWidth must be nonzero.
        return ((pixelWidth - 1) / mCellWidth) + 1;
    }

    /**
     * Helper function to convert the pixel height to a row height
     *
     * @param pixelHeight the pixel height
     * @return a rows height
     */
    public int getRowSpan(int pixelHeight) {
        // Same rounding as getColSpan: with 80 px cells, 160 px gives 2 and 161 px gives 3. A
        // pixelHeight of 0 gives 1.
        return ((pixelHeight - 1) / mCellHeight) + 1;
    }

    /**
     * Calculate the distance from the a rect to another rect.
     *
     * @param x the x position, in pixels
     * @param y the y position, in pixels
     * @param col the x position, in columns
     * @param row the y position, in rows
     * @param colSpan the column width, in columns
     * @param rowSpan the row height, in rows
     * @return the calculated distance
     */
    public int calculateDistance(int x, int y, int col, int row, int colSpan, int rowSpan) {
        // The center is (col + colSpan/2) * cellWidth, doubled first so odd spans keep their half
        // cell: col 1, span 1, width 80 gives 120.
        int centerX = (col*2 + colSpan)*mCellWidth/2;
        int centerY = (row*2 + rowSpan)*mCellHeight/2;

        int diffX = centerX - x;
        int diffY = centerY - y;

        // Returns the squared distance, with no square root. It is only good for comparing
        // distances, and large pixel values can overflow int.
        return diffX*diffX + diffY*diffY;
    }

    /**
     * Calculate the distance from the a rect to another rect.
     *
     * @param vacantRect the vacant rect
     * @param distanceRect the rect to measure the distance to
     * @return the calculated distance
     */
    public int calculateDistance(GridRect vacantRect, GridRect distanceRect) {
        // The vacant rect's pixel center becomes the point that is compared with the center of
        // distanceRect.
        int centerX = (vacantRect.col*2 + vacantRect.colSpan)*mCellWidth/2;
        int centerY = (vacantRect.row*2 + vacantRect.rowSpan)*mCellHeight/2;

        return calculateDistance(centerX, centerY,
                distanceRect.col, distanceRect.row, distanceRect.colSpan, distanceRect.rowSpan);
    }

    /**
     * Calculate a bounding rectangle from GridRect to be used to draw views
     * aligned with the grid.
     *
     * @param gridRect the input cell location
     * @param outRect the calculated output
     */
    public void calculateRect(GridRect gridRect, Rect outRect) {
        // Padding is not applied. Cell (2,1) with span 1x1 and 80x100 cells gives left 160, top
        // 100, right 240, bottom 200.
        outRect.left = gridRect.col*mCellWidth;
        outRect.top = gridRect.row*mCellHeight;
        outRect.right = (gridRect.col + gridRect.colSpan)*mCellWidth;
        outRect.bottom = (gridRect.row + gridRect.rowSpan)*mCellHeight;
    }

}
