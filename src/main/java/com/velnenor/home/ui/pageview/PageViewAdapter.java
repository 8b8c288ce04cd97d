package com.velnenor.home.ui.pageview;

/**
 * This is an adapter for a {@link PageView}. This class provides the
 * information needed when showing a PageView.
 */
public interface PageViewAdapter {

    /**
     * Invalid page. Returned by {@link #getIndex(long)} if the item could not
     * be found.
     */
    int INVALID_PAGE = Integer.MAX_VALUE;

    /**
     * Get identifier matching the {@link PageItemView}
     *
     * @param pos Position of the item
     * @return id identifier
     */
    long getItemId(int pos);

    /**
     *
     * @param id the id to get page and location for
     * @return the page where the Item is located or PageViewAdapter.INVALID_PAGE if not found
     */
    int getIndex(long id);

    /**
     *
     * @param index the index
     * @param outLocation out parameter, the location for the index
     */
    void getLocation(int index, PageLocation outLocation);

    /**
     * Gets the {@link PageItemView} at the given position.
     *
     * @param position Position of the item
     * @return pageItem the item view
     */
    PageItemView getItemView(int position);

    /**
     * Updates the {@link PageItemView} at the given position.
     *
     * @param v the PageItemView.
     * @param position Position of the item
     */
    void updateItemView(PageItemView v, int position);

    /**
     * Releases the {@link PageItemView} that is not needed any more.
     *
     * @param v the PageItemView.
     */
    void releaseItem(PageItemView v);

    /**
     * @return the number of items in this adapter
     */
    int getItemCount();

    /**
     * @return the total number of pages
     */
    int getPageCount();

    /**
     * @return all pages that exists in this adapter
     */
    int[] getPages();

    /**
     * Register an observer on the adapter.
     *
     * @param observer the observer to be registered.
     */
    void registerObserver(PageViewObserver observer);

    /**
     * Unregister an observer from the adapter.
     *
     * @param observer the observer to be unregistered.
     */
    void unregisterObserver(PageViewObserver observer);

    /**
     *
     * @return the page index that should be shown initially
     */
    int getDefaultPage();

    /**
     *
     * @return the page index for the page that is marked as home
     */
    int getHomePage();

    /**
     * @return the number of pages the pageview wants to make sure exists
     *
     */
    int getMinimumNumberOfPages();

}
