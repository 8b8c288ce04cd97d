package com.velnenor.home.ui.pageview;

/**
 * Listener for the scroll position and page count of a {@link PageViewGroup}.
 */
public interface PageViewGroupListener {

    /**
     * The group scrolled.
     *
     * @param scrollPosition The scroll position, the index of the page shown (fractional
     *            between pages).
     * @param leftmostPage The leftmost page index.
     * @param rightmostPage The rightmost page index.
     */
    void onScroll(float scrollPosition, float leftmostPage, float rightmostPage);

    /**
     * The number of pages changed.
     *
     * @param nbrPages The new number of pages.
     * @param currentPage The scroll position relative to the leftmost page.
     */
    void onNbrPagesChanged(int nbrPages, float currentPage);
}
