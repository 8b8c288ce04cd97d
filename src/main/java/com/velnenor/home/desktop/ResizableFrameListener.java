package com.velnenor.home.desktop;

import com.velnenor.grid.GridRect;
import com.velnenor.home.ui.pageview.PageItemView;

/**
 * Listener of a {@link ResizableFrame}, told as the user resizes the item view it frames.
 */
public interface ResizableFrameListener {

    /**
     * The frame was dragged to new cell bounds.
     *
     * @param frame The frame.
     * @param pageItemView The framed item view.
     * @param cellBounds The new cell bounds of the frame.
     */
    void onResizableFrameCellBoundsChanged(ResizableFrame frame, PageItemView pageItemView,
            GridRect cellBounds);

    /**
     * The frame was left (a touch outside it).
     */
    void onResizableFrameExited(ResizableFrame frame, PageItemView pageItemView);

    /**
     * A handle of the frame was pressed.
     */
    void onResizableFramePressed(ResizableFrame frame, PageItemView pageItemView);

    /**
     * A handle of the frame was released.
     */
    void onResizableFrameReleased(ResizableFrame frame, PageItemView pageItemView);
}
