package com.velnenor.home.desktop;

import com.velnenor.grid.Grid;
import com.velnenor.grid.GridRect;
import com.velnenor.home.data.ItemLocation;

import java.util.List;

/**
 * Finds new places on a desktop page for items that are in the way of a dragged or resized item.
 * An item is moved to the nearest place on its page that is inside the grid and free; of two
 * equally near places, the one against the drag direction wins, so items make way towards where
 * the dragged item came from. Used by {@link DesktopAutoMoveManager}.
 */
public class DesktopAutoMover {

    private final Grid mGrid;

    /**
     * Creates an auto mover.
     *
     * @param grid The grid of the desktop pages.
     */
    public DesktopAutoMover(Grid grid) {
        mGrid = grid;
    }

    /**
     * Tells whether a location lies inside the grid and overlaps none of the occupied locations.
     *
     * @param location The location to check.
     * @param occupiedLocations The locations that are taken.
     * @param ignoredLocations Occupied locations that do not count, or null.
     * @param grid The grid of the page.
     * @return True if the location is free.
     */
    public static boolean isLocationVacant(ItemLocation location,
            List<ItemLocation> occupiedLocations, List<ItemLocation> ignoredLocations, Grid grid) {
        GridRect rect = location.grid;
        // The whole rectangle must lie in the grid. With 4 columns, col 3 and colSpan 2 end at 5 >
        // 4 and are rejected.
        if (rect.col < 0 || rect.row < 0 || rect.col + rect.colSpan > grid.getNumCols()
                || rect.row + rect.rowSpan > grid.getNumRows()) {
            return false;
        }
        for (ItemLocation occupied : occupiedLocations) {
            // Null entries are skipped. An ignored location is found with List.contains, so it is
            // skipped even when it overlaps.
            if (occupied != null && occupied.overlaps(location)
                    && (ignoredLocations == null || !ignoredLocations.contains(occupied))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves one location out of the way of the dragged location.
     *
     * @param location The location to move; it is changed in place on success.
     * @param draggedLocation The location of the dragged item.
     * @param direction The direction the dragged item was last moved in.
     * @param occupiedLocations The locations that are taken.
     * @param ignoredLocations Occupied locations that do not count, or null.
     * @return True if a free place was found.
     */
    public boolean move(ItemLocation location, ItemLocation draggedLocation,
            DesktopAutoMoveManager.DragDirection direction, List<ItemLocation> occupiedLocations,
            List<ItemLocation> ignoredLocations) {
        GridRect rect = location.grid;
        // The location is the only one tested at each shift.
        int[] offset = findOffset(rect, direction, draggedLocation, occupiedLocations,
                ignoredLocations, new ItemLocation[] {location});
        if (offset != null) {
            rect.col += offset[0];
            rect.row += offset[1];
        }
        return offset != null;
    }

    /**
     * Moves several locations together, keeping their places to each other, out of the way of
     * the dragged location.
     *
     * @param draggedLocation The location of the dragged item.
     * @param direction The direction the dragged item was last moved in.
     * @param occupiedLocations The locations that are taken.
     * @param locationsToMove The locations to move; they are changed in place on success.
     * @return True if a free place was found for all of them.
     */
    public boolean move(ItemLocation draggedLocation, DesktopAutoMoveManager.DragDirection direction,
            List<ItemLocation> occupiedLocations, List<ItemLocation> locationsToMove) {
        // The union of all locations bounds the shift range, so every member stays inside the
        // grid.
        GridRect bounds = new GridRect();
        for (ItemLocation location : locationsToMove) {
            bounds.union(location.grid);
        }
        int[] offset = findOffset(bounds, direction, draggedLocation, occupiedLocations, null,
                locationsToMove.toArray(new ItemLocation[locationsToMove.size()]));
        if (offset != null) {
            for (ItemLocation location : locationsToMove) {
                location.grid.col += offset[0];
                location.grid.row += offset[1];
            }
        }
        return offset != null;
    }

    /**
     * Finds the shortest shift (in columns and rows) that puts all given locations in free places
     * clear of the dragged location, or null if there is none.
     */
    private int[] findOffset(GridRect bounds, DesktopAutoMoveManager.DragDirection direction,
            ItemLocation draggedLocation, List<ItemLocation> occupiedLocations,
            List<ItemLocation> ignoredLocations, ItemLocation[] locations) {
        // The unit step against the drag direction, used to break ties.
        int backX = direction == DesktopAutoMoveManager.DragDirection.LEFT ? 1
                : direction == DesktopAutoMoveManager.DragDirection.RIGHT ? -1 : 0;
        // For example, a drag to the LEFT gives backX 1, so a shift to the right scores a higher
        // back value and wins a tie.
        int backY = direction == DesktopAutoMoveManager.DragDirection.UP ? 1
                : direction == DesktopAutoMoveManager.DragDirection.DOWN ? -1 : 0;
        int[] best = null;
        // Any vacant shift beats these starting values, since both the distance and the back value
        // start at their extremes.
        long bestDistance = Long.MAX_VALUE;
        int bestBack = Integer.MIN_VALUE;
        // Reused for every candidate shift instead of allocating one per test.
        ItemLocation moved = new ItemLocation(0, 0, 0, 0, 0);
        // dy runs from the shift that puts the top at row 0 to the one that puts the bottom on the
        // last row. With 5 rows, row 1 and rowSpan 2, dy goes from -1 to 2.
        for (int dy = -bounds.row; dy + bounds.row + bounds.rowSpan <= mGrid.getNumRows(); dy++) {
            for (int dx = -bounds.col; dx + bounds.col + bounds.colSpan <= mGrid.getNumCols();
                    dx++) {
                // No shift leaves the item in the way, so it is not a candidate.
                if (dx == 0 && dy == 0) {
                    continue;
                }
                // Long avoids overflow when squaring pixel distances. The distance is in pixels,
                // so the cell sizes weigh columns against rows. With 100 x 120 cells, one column
                // costs 10000 and one row 14400, so a column shift wins.
                long distX = (long) dx * mGrid.getCellWidth();
                long distY = (long) dy * mGrid.getCellHeight();
                long distance = distX * distX + distY * distY;
                int back = dx * backX + dy * backY;
                // A candidate is pruned before the vacancy checks. It must be nearer, or equally
                // near with a higher back value. On a full tie the first one found in scan order
                // (rows top down, columns left to right) stays.
                if (distance > bestDistance || (distance == bestDistance && back <= bestBack)) {
                    continue;
                }
                boolean vacant = true;
                for (ItemLocation location : locations) {
                    moved.set(location);
                    moved.grid.col += dx;
                    moved.grid.row += dy;
                    // A shifted location must not land under the dragged item, and must be inside
                    // the grid and free.
                    if (moved.overlaps(draggedLocation) || !isLocationVacant(moved,
                            occupiedLocations, ignoredLocations, mGrid)) {
                        vacant = false;
                        break;
                    }
                }
                if (vacant) {
                    best = new int[] {dx, dy};
                    bestDistance = distance;
                    bestBack = back;
                }
            }
        }
        return best;
    }
}
