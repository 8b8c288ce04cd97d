package com.velnenor.home.trashcan;

import com.velnenor.home.ui.pageview.PageItemView;

/**
 * Listener interface for the {@link TrashcanPresenter}
 */
public interface TrashcanListener {

    /**
     * Run when item is dropped in the Trashcan.
     */
    void onDroppedInTrashcan(PageItemView item);
}
