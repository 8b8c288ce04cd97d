package com.velnenor.home.desktop.search;

/**
 * Visits the pages in order of their distance from a first page: the first page, then the pages
 * one step away, two steps away and so on. Of two pages at the same distance, the one on the
 * preferred side comes first.
 */
public class DistanceBasedPageIterator implements PageIterator {

    private final int[] mPageIds;

    private final int mFirstPageIndex;

    private final int mPreferredDirection;

    /** Number of pages visited so far. */
    private int mVisited;

    /** Distance from the first page of the next candidate pair. */
    private int mDistance;

    /** True when the candidate on the preferred side at mDistance has been looked at. */
    private boolean mPreferredSideDone;

    /**
     * Creates the iterator.
     *
     * @param firstPageIndex The index in pageIds of the page to visit first.
     * @param pageIds The ids of all pages, in page order.
     * @param preferredDirection The side visited first of two pages at the same distance: -1 for
     *            the lower index, 1 for the higher one.
     */
    public DistanceBasedPageIterator(int firstPageIndex, int[] pageIds, int preferredDirection) {
        mFirstPageIndex = firstPageIndex;
        mPageIds = pageIds;
        mPreferredDirection = preferredDirection;
    }

    @Override
    public boolean hasNext() {
        return mVisited < mPageIds.length;
    }

    @Override
    public int next() {
        // Call only while hasNext() is true: once every page has been returned, no candidate is in
        // range and this loop never ends. Example: first index 2, five pages, direction 1 gives
        // indices 2, 3, 1, 4, 0.
        while (true) {
            int index;
            if (mDistance == 0) {
                index = mFirstPageIndex;
                mDistance = 1;
            } else if (!mPreferredSideDone) {
                index = mFirstPageIndex + mPreferredDirection * mDistance;
                mPreferredSideDone = true;
            } else {
                index = mFirstPageIndex - mPreferredDirection * mDistance;
                mPreferredSideDone = false;
                mDistance++;
            }
            // A candidate past either end is skipped, so after one side runs out the remaining
            // side's pages follow one by one; mVisited, not mDistance, ends the iteration.
            if (index >= 0 && index < mPageIds.length) {
                mVisited++;
                return mPageIds[index];
            }
        }
    }
}
