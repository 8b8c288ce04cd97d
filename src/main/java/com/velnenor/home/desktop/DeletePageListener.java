package com.velnenor.home.desktop;

import com.velnenor.home.ui.pageview.PageView;

/**
 * Listener told when the delete button of a desktop page is clicked.
 */
public interface DeletePageListener {

    /**
     * The delete button of a page was clicked.
     *
     * @param pageView The page to delete.
     */
    void onDeletePageClicked(PageView pageView);
}
