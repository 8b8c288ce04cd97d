package com.velnenor.home.data;

import com.velnenor.grid.GridRect;

/**
 * The screen location for a table item.
 */
public class ItemLocation {
    /**
     * The fields are public and mutable, and hashCode depends on them, so a location changed while
     * held in a hash set or map can no longer be found there.
     */
    public int page;
    public int position;
    public final GridRect grid;

    /**
     * Initialize the item position parameters.
     *
     * @param page The page number where the item is positioned.
     * @param col The column number in the grid.
     * @param row The row number in the grid.
     * @param colSpan The number of columns the item is occupying in the grid.
     * @param rowSpan The number of rows the item is occupying in the grid.
     */
    public ItemLocation(int page, int col, int row, int colSpan, int rowSpan) {
        // Position -1 means "not in the item array", which makes overlaps fall back to the grid
        // test.
        this(page, -1, col, row, colSpan, rowSpan);
    }

    /**
     * Use this constructor if the position in the item array is
     * known.
     * @param page The page number where the item is positioned.
     * @param position The positioned in the item array.
     */
    public ItemLocation(int page, int position) {
        // All grid values are -1 when only the array position is known.
        this(page, position, -1, -1, -1, -1);
    }

    /**
     * Use this constructor the position both in the array as the grid rect is known.
     * @param page The page number where the item is positioned.
     * @param position The positioned in the item array.
     * @param col The column number in the grid, or -1 if unknown
     * @param row The row number in the grid, or -1 if unknown
     * @param colSpan The number of columns the item is occupying in the grid.
     * @param rowSpan The number of rows the item is occupying in the grid.
     */
    public ItemLocation(int page, int position, int col, int row, int colSpan, int rowSpan) {
        this.page = page;
        this.position = position;
        this.grid = new GridRect();
        this.grid.col = col;
        this.grid.row = row;
        this.grid.colSpan = colSpan;
        this.grid.rowSpan = rowSpan;
    }

    /**
     * Set the position from another ItemLocation object. Copies all values.
     * @param source The source to copy from.
     */
    public void set(ItemLocation source) {
        page = source.page;
        position = source.position;
        grid.col = source.grid.col;
        grid.row = source.grid.row;
        grid.colSpan = source.grid.colSpan;
        grid.rowSpan = source.grid.rowSpan;
    }

    /**
     * Copy all fields.
     * @param page The page number where the item is positioned.
     * @param position The positioned in the item array.
     * @param col The column number in the grid, or -1 if unknown
     * @param row The row number in the grid, or -1 if unknown
     * @param colSpan The number of columns the item is occupying in the grid.
     * @param rowSpan The number of rows the item is occupying in the grid.
     */
    public void set(int page, int position, int col, int row, int colSpan, int rowSpan) {
        this.page = page;
        this.position = position;
        this.grid.col = col;
        this.grid.row = row;
        this.grid.colSpan = colSpan;
        this.grid.rowSpan = rowSpan;
    }

    /**
     * Determine whether two items overlaps. If both items have the position
     * set, the position is used to check if they overlap by checking if they
     * have the same position and page. Otherwise the grid coordinates are
     * used to determine if the items on the same page intersect.
     *
     * @param other The other item.
     * @return True if the two selected areas are overlapping.
     */
    public boolean overlaps(ItemLocation other) {
        // When both positions are known, only the page and position are compared and the grid is
        // ignored, even if the grid rectangles intersect.
        if (position != -1 && other.position != -1) {
            return position == other.position && page == other.page;
        } else if (page == other.page && other.grid.overlaps(grid)) {
            return true;
        }
        return false;
    }

    /**
     * Copy an {@link ItemLocation} object.
     * @param original The object to copy
     * @return A new ItemLocation instance wit the same fields as in the argument,
     * or null if the argument is null.
     */
    public static ItemLocation copy(ItemLocation original) {
        return original == null ? null : new ItemLocation(original.page, original.position,
                original.grid.col, original.grid.row, original.grid.colSpan, original.grid.rowSpan);
    }

    /**
     * Union this location with the grid rect of the other, if both are on the same page.
     *
     * @param otherLocation The other that will be added.
     */
    public void union(ItemLocation otherLocation) {
        // Locations on different pages are left unchanged; only the grid is widened, and page and
        // position stay as they are.
        if (page == otherLocation.page) {
            grid.union(otherLocation.grid);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + grid.col;
        result = prime * result + grid.colSpan;
        result = prime * result + page;
        result = prime * result + grid.row;
        result = prime * result + grid.rowSpan;
        result = prime * result + position;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ItemLocation other = (ItemLocation) obj;
        if (page != other.page)
            return false;
        if (position != other.position)
            return false;
        if (grid.col != other.grid.col)
            return false;
        if (grid.colSpan != other.grid.colSpan)
            return false;
        if (grid.row != other.grid.row)
            return false;
        if (grid.rowSpan != other.grid.rowSpan)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // There is no separator between the page and "pos", so page 2, position 5 prints as
        // "page=2pos=5".
        return "ItemLocation [page=" + page + "pos=" + position + ", col=" + grid.col
                + ", row=" + grid.row + ", colSpan=" + grid.colSpan + ", rowSpan=" + grid.rowSpan + "]";
    }
}
