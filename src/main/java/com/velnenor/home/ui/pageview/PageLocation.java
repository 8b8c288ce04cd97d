package com.velnenor.home.ui.pageview;

import com.velnenor.home.util.Recyclable;

import java.util.ArrayList;

/**
 * The location of a PageItem. The location have information on what page the
 * PageItem is on and what grid cells it is located on.
 */
public class PageLocation implements Recyclable {
    /** For back drops and items behind the normal desktop items. */
    public int zOrder = 0;
    /** The page for the item. */
    public int page = 0;
    /** The column where the item is. */
    public int col = 0;
    /** The row where the item is. */
    public int row = 0;
    /** The number of columns the item occupies. */
    public int colSpan = 0;
    /** The number of rows the item occupies. */
    public int rowSpan = 0;

    /**
     * The pool is static and unsynchronized, and it shares recycled instances across all users.
     * Its size is never capped.
     */
    private static ArrayList<PageLocation> mRecycledLocations = new ArrayList<PageLocation>();

    /**
     * Create a new PageLocation
     */
    private PageLocation() {
    }

    /**
     * Obtain a recycled PageLocation, or a new one if none is available.
     *
     * @return A PageLocation.
     */
    public static PageLocation obtain() {
        // This takes the most recently recycled instance from the end of the list, so the removal
        // costs no shifting.
        return mRecycledLocations.isEmpty() ? new PageLocation() : mRecycledLocations
                .remove(mRecycledLocations.size() - 1);
    }

    /**
     * Copy fields from given source.
     *
     * @param source The source PageLocation fields to be copied.
     */
    public void set(PageLocation source) {
        page = source.page;
        zOrder = source.zOrder;
        col = source.col;
        row = source.row;
        colSpan = source.colSpan;
        rowSpan = source.rowSpan;
    }

    /**
     * The fields are reset before pooling, so an obtained location always starts with all fields
     * at zero. A location must not be used after it is recycled.
     */
    @Override
    public void recycle() {
        init();
        mRecycledLocations.add(this);
    }

    private void init() {
        zOrder = 0;
        page = 0;
        col = 0;
        row = 0;
        colSpan = 0;
        rowSpan = 0;
    }

    /**
     * Instances are mutable and recycled, so hashing is refused. Using one as a hash key throws.
     */
    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            PageLocation other = (PageLocation) obj;
            if (zOrder != other.zOrder) {
                return false;
            } else if (page != other.page) {
                return false;
            } else if (col != other.col) {
                return false;
            } else if (colSpan != other.colSpan) {
                return false;
            } else if (row != other.row) {
                return false;
            } else if (rowSpan != other.rowSpan) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // The output omits zOrder, so two locations can print the same text yet not be equal.
        return "Page " + page + " (" + col + "," + row + "," + colSpan + "," + rowSpan + ")";
    }
}
