package com.velnenor.home.ui.pageview;

/**
 * Listener told when a page view is selected.
 */
public interface PageViewSelectionListener {

    /**
     * @param pageIndex The index of the selected page.
     */
    void onPageViewSelected(int pageIndex);
}
