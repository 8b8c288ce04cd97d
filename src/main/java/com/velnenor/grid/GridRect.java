package com.velnenor.grid;

/**
 * Represents a column and row based rect in a grid, and the number of
 * columns and rows it occupies.
 */
public class GridRect {

    /** The column */
    public int col;
    /** The row */
    public int row;
    /** The number of columns */
    public int colSpan;
    /** The number of rows */
    public int rowSpan;

    /** Create a GridRect with all position values set to 0 */
    public GridRect() {
    }

    /**
     * Create a Grid rect from another instance
     * @param gridRect the Gridrect instance
     */
    public GridRect(GridRect gridRect) {
        set(gridRect);
    }

    /**
     * @param gridRect GridRect instance
     * @return true if it intersects with another GridRect
     */
    public boolean overlaps(GridRect gridRect){
        // The test uses strict comparisons, so rects that only share an edge, such as cols 0..2
        // and 2..4, do not overlap. A zero span never overlaps anything.
        return (gridRect.col < col+colSpan
                && col < gridRect.col+gridRect.colSpan
                && gridRect.row < row+rowSpan
                && row < gridRect.row+gridRect.rowSpan);
    }

    /**
     * Copy values of the given instance
     * @param gridRect the instance to copy values from
     */
    public void set(GridRect gridRect) {
        col = gridRect.col;
        row = gridRect.row;
        colSpan = gridRect.colSpan;
        rowSpan = gridRect.rowSpan;
    }

    /**
     * @param gridRect the instance to compute union with
     */
    public void union(GridRect gridRect) {
        // A rect with a zero span counts as empty. Merging an empty rect changes nothing, and an
        // empty receiver takes the other rect as it is.
        if (gridRect.colSpan == 0 || gridRect.rowSpan == 0) {
            return;
        }
        if (colSpan == 0 || rowSpan == 0) {
            set(gridRect);
        } else {
            // The right and bottom edges are exclusive ends (start + span). They are measured
            // before col and row move, so the new spans cover both rects.
            int right = gridRect.col+gridRect.colSpan;
            int bottom = gridRect.row+gridRect.rowSpan;
            int myRight = col+colSpan;
            int myBottom = row+rowSpan;

            if (col > gridRect.col) {
                col = gridRect.col;
            }

            if (row > gridRect.row) {
                row = gridRect.row;
            }

            if (myRight < right) {
                myRight = right;
            }

            if (myBottom < bottom) {
                myBottom = bottom;
            }

            this.colSpan = myRight - col;
            this.rowSpan = myBottom - row;
        }
    }

    /**
     * Set all values to 0
     */
    public void reset() {
        col = 0;
        row = 0;
        colSpan = 0;
        rowSpan = 0;
    }

    @Override
    public String toString() {
        return "("+col+", "+row+") + ("+colSpan+", "+rowSpan+")";
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal rects hash alike. The fields are mutable,
        // so a rect used as a hash key must not change.
        final int prime = 31;
        int result = 1;
        result = prime * result + col;
        result = prime * result + colSpan;
        result = prime * result + row;
        result = prime * result + rowSpan;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass() means a subclass never equals a plain GridRect.
        if (getClass() != obj.getClass())
            return false;
        GridRect other = (GridRect) obj;
        if (col != other.col)
            return false;
        if (colSpan != other.colSpan)
            return false;
        if (row != other.row)
            return false;
        if (rowSpan != other.rowSpan)
            return false;
        return true;
    }
}
