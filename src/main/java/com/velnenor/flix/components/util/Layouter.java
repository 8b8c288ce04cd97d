package com.velnenor.flix.components.util;

import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * Utility class for common "place-next-to" operations.
 */
public class Layouter {

    /**
     * Fractions along a component's size: 0 is the left or top edge, 0.5 the centre, 1 the right
     * or bottom edge.
     */
    public static final float LEFT = 0f;
    public static final float TOP = LEFT;
    public static final float CENTER = 0.5f;
    public static final float RIGHT = 1f;
    public static final float BOTTOM = RIGHT;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Sentinel for a coordinate to leave as it is. It is Float.MIN_VALUE, the smallest positive
     * float, not the most negative one, so passing exactly that value skips the axis.
     */
    public static final float UNCHANGED = Float.MIN_VALUE;

    /**
     * EDGE_DEFAULT and EDGE_OUTER share the value 0, so the default is the outer edge.
     */
    public static final int EDGE_DEFAULT = 0;
    public static final int EDGE_OUTER = 0;
    public static final int EDGE_OWN = 1;
    public static final int EDGE_INNER = 2;

    private Layouter() {
    }

    /**
     * Places {@code comp} at same location (in world space) as {@code targetComp}.
     * @param comp the component
     * @param targetComp the target component, position, width and height in world space.
     */
    public static void place(Component comp, Component targetComp,
            float targetWorldX, float targetWorldY) {
        place(comp, comp.getPivotPointX(), comp.getPivotPointY(),
                EDGE_DEFAULT, targetComp, targetWorldX, targetWorldY, EDGE_DEFAULT);
    }

    /**
     * Places {@code comp} at same location (in world space) as {@code targetComp}.
     * @param comp the component
     * @param targetComp the target component, position, width and height in world space.
     */
    public static void place(Component comp, Component targetComp,
            float targetWorldX, float targetWorldY, int targetEdge) {
        place(comp, comp.getPivotPointX(), comp.getPivotPointY(),
                EDGE_DEFAULT, targetComp, targetWorldX, targetWorldY, targetEdge);
    }

    /**
     * Places {@code comp} at same location (in world space) as {@code targetComp}.
     * @param comp the component
     * @param compX the x-coordinate of the point inside {@code comp} to align, in scale 0-1.
     * @param compY the y-coordinate.
     * @param targetComp the target component.
     * @param targetX the x-coordinate of the point inside {@code targetComp} to align.
     * @param targetY the y-coordinate.
     */
    public static void place(Component comp, float compX, float compY,
            Component targetComp, float targetX, float targetY) {
        place(comp, compX, compY, EDGE_DEFAULT, targetComp, targetX, targetY, EDGE_DEFAULT);
    }

    /**
     * Places {@code comp} at same location (in world space) as {@code targetComp}.
     * @param comp the component
     * @param compX the x-coordinate of the point inside {@code comp} to align, in scale 0-1.
     * @param compY the y-coordinate.
     * @param targetComp the target component.
     * @param targetX the x-coordinate of the point inside {@code targetComp} to align.
     * @param targetY the y-coordinate.
     */
    public static void place(Component comp, float compX, float compY,
            Component targetComp, float targetX, float targetY, int targetEdge) {
        place(comp, compX, compY, EDGE_DEFAULT, targetComp, targetX, targetY, targetEdge);
    }

    /**
     * Places {@code comp} at same location (in world space) as {@code targetComp}.
     * @param comp the component
     * @param compX the x-coordinate of the point inside {@code comp} to align, in scale 0-1.
     * @param compY the y-coordinate.
     * @param targetComp the target component.
     * @param targetX the x-coordinate of the point inside {@code targetComp} to align.
     * @param targetY the y-coordinate.
     */
    public static void place(Component comp, float compX, float compY, int compEdge,
            Component targetComp, float targetX, float targetY, int targetEdge) {
        // An axis left at the sentinel is handed on to placeAt, which keeps the component's
        // current coordinate for that axis.
        float newX = Float.MIN_VALUE;
        float newY = Float.MIN_VALUE;
        // Both the target fraction and the component fraction must be set. If either is UNCHANGED,
        // that axis does not move.
        if (targetX != Float.MIN_VALUE && compX != Float.MIN_VALUE) {
            newX = targetComp.getWorldX() + targetComp.getPointX(targetX, targetEdge);
        }
        if (targetY != Float.MIN_VALUE && compY != Float.MIN_VALUE) {
            newY = targetComp.getWorldY() + targetComp.getPointY(targetY, targetEdge);
        }
        placeAt(comp, compX, compY, compEdge, newX, newY);
    }

    /**
     * Places {@code comp} in relation to two other elements.
     * When {@code dir} is {@code HORIZONTAL}, the x-coordinate of {@code comp} will be
     * set in relation to components a and b.
     * The position is calculated on the line formed by the coordinates of
     * a and b using linear interpolation.
     * When {@code dir} is {@code VERTICAL}, the y-coordinate will be set instead.
     * @param dir either {@code HORIZONTAL} or {@code VERTICAL}, depending on with which coordinate
     * we are changing.
     * @param percent how much along the coordinate we should be placed in relation to position a
     * and b. Values range between 0 and 1.
     * @param comp the component to place.
     * @param compX the position inside the component to snap along {@code dir}, in a scale from 0 to 1.
     * @param aComp the component which position A refers.
     * @param aX the point inside aComp to align along {@code dir}, in a scale from 0 to 1.
     * @param bComp the component which position B refers.
     * @param bX the point inside bComp to align along {@code dir}, in a scale from 0 to 1.
     */
    public static void placeBetween(int dir, float percent, Component comp, float compX,
            Component aComp, float aX, Component bComp, float bX) {
        placeBetween(dir, percent, comp, compX, EDGE_DEFAULT,
                aComp, aX, EDGE_DEFAULT, bComp, bX, EDGE_DEFAULT);
    }

    /**
     * Places {@code comp} in relation to two other elements.
     * When {@code dir} is {@code HORIZONTAL}, the x-coordinate of {@code comp} will be
     * set in relation to components a and b.
     * The position is calculated on the line formed by the coordinates of
     * a and b using linear interpolation.
     * When {@code dir} is {@code VERTICAL}, the y-coordinate will be set instead.
     * @param dir either {@code HORIZONTAL} or {@code VERTICAL}, depending on with which coordinate
     * we are changing.
     * @param percent how much along the coordinate we should be placed in relation to position a
     * and b. Values range between 0 and 1.
     * @param comp the component to place.
     * @param compX the position inside the component to snap along {@code dir}, in a scale from 0 to 1.
     * @param aComp the component which position A refers.
     * @param percentA the point inside aComp to align along {@code dir}, in a scale from 0 to 1.
     * @param bComp the component which position B refers.
     * @param percentB the point inside bComp to align along {@code dir}, in a scale from 0 to 1.
     */
    public static void placeBetween(int dir, float percent,
            Component comp, float compX, int compEdge,
            Component aComp, float percentA, int edgeA, Component bComp, float percentB, int edgeB) {
        // Works along one axis only. The other axis gets the sentinel so that placeAt leaves it
        // untouched.
        if (dir == HORIZONTAL) {
            float aX = aComp.getWorldX() + aComp.getPointX(percentA, edgeA);
            float bX = bComp.getWorldX() + bComp.getPointX(percentB, edgeB);
            // Linear interpolation, e.g. aX = 100, bX = 300, percent = 0.25 gives px = 150. A
            // percent outside 0 to 1 places the component beyond a or b.
            float px = aX + (bX - aX) * percent;
            placeAt(comp, compX, Float.MIN_VALUE, compEdge, px, Float.MIN_VALUE);

        } else if (dir == VERTICAL) {
            float aY = aComp.getWorldY() + aComp.getPointY(percentA, edgeA);
            float bY = bComp.getWorldY() + bComp.getPointY(percentB, edgeB);
            float py = aY + (bY - aY) * percent;
            // The single fraction compX is used as the y fraction here, so one parameter serves
            // whichever axis dir selects.
            placeAt(comp, Float.MIN_VALUE, compX, compEdge, Float.MIN_VALUE, py);
        } else {
            throw new IllegalArgumentException("direction must be HORIZONTAL or VERTICAL.");
        }
    }

    /**
     * Sets the position of {@code comp} in world space.
     * Note: this aligns the pivot point of the component.
     * @param comp the component.
     * @param targetX the x-coordinate of the destination, in world space.
     * @param targetY the y-coordinate.
     */
    public static void placeAt(Component comp, float targetX, float targetY) {
        placeAt(comp, comp.getPivotPointX(), comp.getPivotPointY(), EDGE_DEFAULT,
                targetX, targetY);
    }

    /**
     * Sets the position of {@code comp} in world space.
     * @param comp the component.
     * @param compX the x-coordinate of the point inside {@code comp} to align, in scale 0-1.
     * @param compY the y-coordinate.
     * @param targetX the x-coordinate of the destination, in world space.
     * @param targetY the y-coordinate.
     */
    public static void placeAt(Component comp, float compX, float compY,
            float targetX, float targetY) {
        placeAt(comp, compX, compY, EDGE_DEFAULT, targetX, targetY);
    }

    /**
     * Sets the position of {@code comp} in world space.
     * @param comp the component.
     * @param compX the x-coordinate of the point inside {@code comp} to align, in scale 0-1.
     * @param compY the y-coordinate.
     * @param edge the edge mode, either EDGE_OUTER, EDGE_INNER, or EDGE_OWN.
     * @param targetX the x-coordinate of the destination, in world space.
     * @param targetY the y-coordinate.
     */
    public static void placeAt(Component comp, float compX, float compY,
            int edge, float targetX, float targetY) {
        // Starts from the local position so that a skipped axis keeps its current value.
        float newX = comp.getX();
        float newY = comp.getY();

        if (targetX != Float.MIN_VALUE && compX != Float.MIN_VALUE) {
            // The gap between world and local position is the parent's world offset. Subtracting
            // it turns the world target into a local coordinate, e.g. world 250 with parent at 200
            // and point offset 10 gives local 40.
            float deltaX = comp.getWorldX() - comp.getX();
            newX = targetX - deltaX - comp.getPointX(compX, edge);
        }
        if (targetY != Float.MIN_VALUE && compY != Float.MIN_VALUE) {
            float deltaY = comp.getWorldY() - comp.getY();
            newY = targetY - deltaY - comp.getPointY(compY, edge);
        }

        // Sets both axes in one call, even when one is unchanged.
        comp.setPosition(newX, newY);
    }

    /**
     * Moves children to the defined position.
     * Children are measured using measureBounds.
     * @param childrenX - The x position used for placement in children coordinates. Range [0,1]
     * @param childrenY - The y position used for placement in children coordinates. Range [0,1]
     * @param comp - The component to use as reference
     * @param compX - The x position used as reference in comp coordinates
     * @param compY - The y position used as reference in comp coordinates
     */
    public static void placeDescendants(float childrenX, float childrenY,
            Component comp, float compX, float compY) {
        placeDescendants(childrenX, childrenY, comp, compX, compY, EDGE_DEFAULT);
    }

    /**
     * Moves children to the defined position.
     * Children are measured using measureBounds.
     * @param childrenX - The x position used for placement in children coordinates. Range [0,1]
     * @param childrenY - The y position used for placement in children coordinates. Range [0,1]
     * @param comp - The component to use as reference
     * @param compX - The x position used as reference in comp coordinates
     * @param compY - The y position used as reference in comp coordinates
     * @param edge - The edge mode, either EDGE_OUTER, EDGE_INNER, or EDGE_OWN.
     */
    public static void placeDescendants(float childrenX, float childrenY,
            Component comp, float compX, float compY,
            int edge) {
        // Children are shifted by the difference between where the bounds are and where they
        // should sit. With no sentinel, the offset is 0 and that axis does not move.
        RectF bounds = comp.measureBounds(false, true);
        float newX = 0f;
        float newY = 0f;
        if (childrenX != Float.MIN_VALUE && compX != Float.MIN_VALUE) {
            // The child-box point at fraction childrenX is moved onto the comp point at compX,
            // e.g. bounds.left = 10, width = 40, childrenX = 0.5, point = 50 gives 50 - 10 - 20 =
            // 20.
            newX = -bounds.left - childrenX * bounds.width() + comp.getPointX(compX, edge);
        }
        if (childrenY != Float.MIN_VALUE && compY != Float.MIN_VALUE) {
            newY = -bounds.top - childrenY * bounds.height() + comp.getPointY(compY, edge);
        }
        comp.moveChildren(newX, newY);
    }

    /**
     * Envelops descendants using measureBounds.
     * <br>Same as comp.setSizeToDescendants() followed by
     * Layouter.placeDescendants(0.5f, 0.5f, comp, 0.5f, 0.5f, EDGE_OWN);
     * @param comp - The component to envelop descendants
     * */
    public static void envelopDescendants(Component comp) {
        // Sizes first so that the centre point used next matches the new size.
        comp.setSizeToDescendants();
        placeDescendants(CENTER, CENTER, comp, CENTER, CENTER, EDGE_OWN);
    }

    /**
     * Sets the size and position of {@code comp} to the size of {@code targetComp}, both positioned
     * at the center.
     * @param comp the component.
     * @param targetComp the target component.
     */
    public static void envelop(Component comp, Component targetComp) {
        comp.setSizeTo(targetComp, false);
        Layouter.place(comp, CENTER, CENTER, targetComp, CENTER, CENTER);

        // Adjust children for pivot point.
        if (targetComp.isDescendantOf(comp)) {
            comp.moveChildren(comp.getWorldX() - targetComp.getWorldX(),
                    comp.getWorldY() - targetComp.getWorldY());
        }
    }

    /**
     * Set position of Component.
     * Moves to nearest pixel position in world coordinates.
     * @param comp - The component which position is moved.
     */
    public static void snapToPixel(Component comp) {
        float worldX = comp.getWorldX();
        float worldY = comp.getWorldY();
        // Moves by the rounding difference rather than setting the position, so the change works
        // in any parent space, e.g. world 10.6 moves by 0.4 to 11.
        comp.move(Math.round(worldX) - worldX, Math.round(worldY) - worldY);
    }

    /**
     * Set position of Component.
     * Moves to a whole pixel position in world coordinates, rounding down after adding
     * the specified direction.
     * @param comp - The component which position is moved.
     * @param directionX - Offset added along the x axis before rounding down.
     * @param directionY - Offset added along the y axis before rounding down.
     */
    public static void snapToPixel(Component comp, float directionX, float directionY) {
        float worldX = comp.getWorldX();
        float worldY = comp.getWorldY();
        // Floors after adding the offset, e.g. world 10.3 with direction 0.5 floors 10.8 to 10 and
        // moves by -0.3. A direction of 0.5 acts like rounding.
        float dx = (float) Math.floor(worldX + directionX) - worldX;
        float dy = (float) Math.floor(worldY + directionY) - worldY;
        comp.move(dx, dy);
    }

    /**
     * Calls {@link #snapToPixel(Component comp)} for all descendants.
     * @param comp - The root component to snap to pixel positions.
     */
    public static void snapDescendantsToPixel(Component comp) {
        // Depth first: each child snaps before its own children, whose world positions already
        // include the parent's move.
        int nbrOfChildren = comp.getNbrChildren();
        for (int i = 0; i < nbrOfChildren; ++i) {
            Component child = comp.getChild(i);
            snapToPixel(child);
            snapDescendantsToPixel(child);
        }
    }

    private static void warnPlaceBeforeAddingToParent(Component component) {
        if (component.getParent() == null) {
            FlixUsageWarnings.LayouterWarnings.placeBeforeAddingToParent(component);
        }
    }

}
