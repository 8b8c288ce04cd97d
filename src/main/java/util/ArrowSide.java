package util;

/**
 * The side of its folder icon at which an open folder is placed, and so where its arrow points:
 * 0 left, 1 right, 2 top, 3 bottom.
 */
public final class ArrowSide {
    private static final int SIDE_TOP = 2;
    private static final int SIDE_BOTTOM = 3;

    private ArrowSide() {
    }

    /**
     * @param side The side.
     * @return True if the folder is above or below its icon, so the arrow points up or down.
     */
    public static boolean isVertical(int side) {
        // Sides 0 and 1 (left and right), and any other value, count as horizontal.
        return side == SIDE_TOP || side == SIDE_BOTTOM;
    }
}
