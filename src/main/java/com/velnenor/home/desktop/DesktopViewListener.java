package com.velnenor.home.desktop;

import android.graphics.Point;

import com.velnenor.home.data.Item;

/**
 * Provides a listener interface for notifications of changes
 * in a {@link com.velnenor.home.desktop.DesktopView}.
 */
public interface DesktopViewListener {

    /**
     * A previously picked up item has been dropped on the desktop.
     * @param item The {@link Item} that was dropped.
     * @param dropPoint The screen coordinates of the drop point.
     */
    void onItemDroppedOnDesktop(Item item, Point dropPoint);

    /**
     * An item has been picked up from a location on the desktop.
     * @param item The {@link Item} that was picked up.
     */
    void onItemPickedUpFromDesktop(Item item);

    /**
     * An item that was picked up has been dropped on the trash can.
     * @param item The {@link Item} that was dropped.
     */
    void onItemDroppedOnTrashcan(Item item);
}
