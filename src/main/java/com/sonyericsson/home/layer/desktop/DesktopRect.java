/*
 * Extends CellRect with a pane index, so that cell rectangles on different desktop panes never
 * match, intersect or merge. A nested factory stores these rects as Node entries and reads them
 * back. A pane of -1 marks an unset rect, which union fills from its argument.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.storage.Node;
import com.sonyericsson.storage.NodeFactory;

import internal.CellRect;

/**
 * Desktop rect with Node support.
 */
public class DesktopRect extends CellRect {

    /**
     * -1 means no pane is assigned, and clear restores it.
     */
    public int pane = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        DesktopRect that = (DesktopRect)o;
        if (pane != that.pane) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every call throws, so these rects cannot be keys in hash-based collections.
        throw new UnsupportedOperationException();
    }

    /**
     * Unites with the given rect. Without a pane this rect takes over the
     * given one; rects on another pane are ignored.
     *
     * @param r The rect to unite with.
     */
    public void union(DesktopRect r) {
        // An unset rect adopts r whole, pane included; for example, a pane -1 rect united with a
        // pane 2 rect at cell (1,1) becomes that pane 2 rect.
        if (pane == -1) {
            copyFrom(r);
        } else {
            if (pane == r.pane) {
                super.union(r);
            }
        }
    }

    public void copyFrom(DesktopRect src) {
        super.copyFrom(src);
        pane = src.pane;
    }

    @Override
    public void clear() {
        pane = -1;
        super.clear();
    }

    public boolean intersects(DesktopRect r) {
        // Rects on different panes never intersect, whatever their cells.
        return r.pane == pane ? super.intersects(r) : false;
    }

    public static class DesktopRectNodeFactory extends NodeFactory {

        @Override
        public Node createNode(Object object) {
            DesktopRect desktopRect = (DesktopRect)object;
            Node node = new Node();
            node.putInt("version", 1);
            node.putInt("pane", desktopRect.pane);
            node.putInt("cellx", desktopRect.cellX);
            node.putInt("celly", desktopRect.cellY);
            node.putInt("spanx", desktopRect.spanX);
            node.putInt("spany", desktopRect.spanY);
            return node;
        }

        @Override
        public Object createObject(Node node) {
            DesktopRect desktopRect = new DesktopRect();
            // Missing keys give pane 0, not the unset -1, and a 1x1 span.
            desktopRect.pane = node.getInt("pane", 0);
            desktopRect.cellX = node.getInt("cellx", 0);
            desktopRect.cellY = node.getInt("celly", 0);
            desktopRect.spanX = node.getInt("spanx", 1);
            desktopRect.spanY = node.getInt("spany", 1);
            return desktopRect;
        }
    }
}
