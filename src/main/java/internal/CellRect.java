package internal;

/**
 * A rect of grid cells: the top left cell and how many cells it spans in each direction.
 */
public class CellRect {
    /** Column of the top left cell. */
    public int cellX;
    /** Row of the top left cell. */
    public int cellY;
    /** Number of columns. */
    public int spanX;
    /** Number of rows. */
    public int spanY;

    /**
     * Takes over the cells of another rect.
     *
     * @param src The rect to copy.
     */
    public void copyFrom(CellRect src) {
        cellX = src.cellX;
        cellY = src.cellY;
        spanX = src.spanX;
        spanY = src.spanY;
    }

    /**
     * Grows this rect to the smallest rect that holds both rects.
     *
     * @param r The rect to unite with.
     */
    public void union(CellRect r) {
        // Right and bottom are exclusive edges, taken before cellX and cellY are overwritten.
        // Example: (0,0,2,1) with (3,2,1,1) gives (0,0,4,3).
        int right = Math.max(cellX + spanX, r.cellX + r.spanX);
        int bottom = Math.max(cellY + spanY, r.cellY + r.spanY);
        cellX = Math.min(cellX, r.cellX);
        cellY = Math.min(cellY, r.cellY);
        spanX = right - cellX;
        spanY = bottom - cellY;
    }

    /**
     * @param r The other rect.
     * @return True if the two rects share at least one cell.
     */
    public boolean intersects(CellRect r) {
        // Strict comparisons: rects that only touch at an edge don't intersect, and a rect with a
        // zero span intersects nothing.
        return cellX < r.cellX + r.spanX && r.cellX < cellX + spanX
                && cellY < r.cellY + r.spanY && r.cellY < cellY + spanY;
    }

    /**
     * Sets position and spans to 0.
     */
    public void clear() {
        cellX = 0;
        cellY = 0;
        spanX = 0;
        spanY = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellRect)) {
            return false;
        }
        CellRect that = (CellRect) o;
        // Equal only when all four fields match.
        return cellX == that.cellX && cellY == that.cellY && spanX == that.spanX
                && spanY == that.spanY;
    }
}
