package com.velnenor.home.transfer;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Component;
import com.velnenor.home.data.Item;

/**
 * Something that can be transferred to the Workspace.
 */
public interface Transferable {
    /**
     * Bitmap that represents this {@link Transferable}.
     */
    Bitmap getBitmap();

    /**
     * Component to use when this item is involved in a transfer.
     */
    Component getComponent();

    /**
     * Whether this transferable supports hinting in transfers.
     */
    boolean supportsHinting();

    /**
     * Number of columns this item takes in the workspace grid.
     */
    int getColSpan();

    /**
     * Number of rows occupied.
     */
    int getRowSpan();

    /**
     * The item this transferable represents.
     */
    Item getItem();

    /**
     * Returns whether or not this transferable item will be persisted.
     */
    boolean isPersistent();

    /**
     * The world z position of this transferable item
     */
    float getWorldZ();
}
