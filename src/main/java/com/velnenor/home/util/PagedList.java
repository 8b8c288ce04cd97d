package com.velnenor.home.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * PagedList is a class that represents a multiple page of values. Each page is array of values with
 * locations. The order of the pages are also maintained. The actual storage is a two dimensional
 * dynamic array where the pages and locations are adjusted accordingly when modifications (e.g.
 * inserts, deletes) are made.
 *
 * @param <V> the type which the pagedlist class is parameterized on.
 */
public class PagedList<V> implements Iterable<V> {

    private final ArrayList<ArrayList<V>> mPages;
    /**
     * Page capacity; Integer.MAX_VALUE means pages never fill.
     */
    private int mMaxPageSize;

    /**
     * Represents the location of an item in the pagedlist. The location consist of a page index and
     * a page location.
     */
    public static final class Location {
        public int pageIndex;
        public int pageLocation;

        Location(int pageIndex, int pageLocation) {
            this.pageIndex = pageIndex;
            this.pageLocation = pageLocation;
        }

        /**
         * Create a new location object that will be filled in with the actual location.
         */
        public Location() {
        }

        @Override
        public String toString() {
            return "Location [pageIndex=" + pageIndex + ", pageLocation=" + pageLocation + "]";
        }
    }

    /**
     * Constructs an empty PagedList with the maximum page size.
     *
     * @param pageMaxSize is the max size of a page that will be in the list.
     */
    public PagedList(int pageMaxSize) {
        mPages = new ArrayList<ArrayList<V>>();
        mMaxPageSize = pageMaxSize;
    }

    /**
     * Constructs an empty PagedList with the default MAX page size.
     */
    public PagedList() {
        this(Integer.MAX_VALUE);
    }

    /**
     * @return the maximum page size for this list, meaning the maximum number of slots available in
     * page.
     */
    public int getMaxPageSize() {
        return mMaxPageSize;
    }

    /**
     * @return The current number of pages in the PagedList.
     */
    public int getNumberOfPages() {
        return mPages.size();
    }

    /**
     * @return the current number of items in the list,
     * also the sum of all items in all pages.
     */
    public int size() {
        int size = 0;
        for (int i = 0, nPages = mPages.size(); i < nPages; i++) {
            size += mPages.get(i).size();
        }
        return size;
    }

    /**
     * Add a new empty page to the end of the paged list.
     *
     * @return The index of the new page.
     */
    public int addPageLast() {
        int pages = mPages.size();
        mPages.add(new ArrayList<V>());
        return pages;
    }

    /**
     * @param pageIndex the page index, legal values from 0 to {@link #getNumberOfPages()} - 1.
     * @return the amount of items in a page, or the size of that page.
     */
    public int getPageSize(int pageIndex) {
        return mPages.get(pageIndex).size();
    }

    /**
     * @param pageIndex the page index, legal values from 0 to {@link #getNumberOfPages()} - 1.
     * @return Whether a page is full, meaning it can't contain any more values.
     */
    public boolean isPageFull(int pageIndex) {
        return mPages.get(pageIndex).size() == mMaxPageSize;
    }

    /**
     * Get a page view of the pagedList.
     *
     * @param pageIndex the page (0 - pages -1).
     * @return a list representing the page.
     */
    public List<V> getPage(int pageIndex) {
        return mPages.get(pageIndex);
    }

    /**
     * Remove a page view of the pagedList.
     *
     * @param pageIndex is the page to remove.
     * @return The items within the page.
     */
    public List<V> removePage(int pageIndex) {
        return mPages.remove(pageIndex);
    }

    /**
     * Add a value to an existing page. Will move all values in the page onwards of this location to
     * the right.
     *
     * @param pageIndex the page index, legal values from 0 to {@link #getNumberOfPages()} - 1.
     * @param pageLocation the location on the page.
     * @param value the value to be added
     * @throws IllegalStateException if the page is full.
     */
    public void add(int pageIndex, int pageLocation, V value) {
        if (isPageFull(pageIndex)) {
            throw new IllegalStateException("page is full");
        }

        mPages.get(pageIndex).add(pageLocation, value);
    }

    /**
     * Add a value to the end of an existing page.
     *
     * @param pageIndex is the page index, starting at index 0
     * @param value the value to be added.
     * @throws IllegalStateException if the page is full.
     */
    public void addToPage(int pageIndex, V value) {
        if (isPageFull(pageIndex)) {
            throw new IllegalStateException("page is full");
        }

        mPages.get(pageIndex).add(value);
    }

    /**
     * Add a new item in the list, in the first gap or in the first page that is not full. If no
     * such place exists the item is added last.
     *
     * @param object that needs to be inserted.
     */
    public void addInFirstAvailableLocation(V object) {
        boolean done = false;

        for (int i = 0, nPages = mPages.size(); i < nPages && !done; i++) {
            ArrayList<V> page = mPages.get(i);
            // A null gap on an earlier page is preferred over free space at the end of that page.
            int firstNullLocation = page.indexOf(null);
            if (firstNullLocation != -1) {
                page.set(firstNullLocation, object);
                done = true;
            }

            // Only pages after the first one with space are never touched; e.g. with max 4 and
            // pages [a,b,c,d],[e], the item goes to the end of the second page.
            if (!done && page.size() < getMaxPageSize()) {
                page.add(object);
                done = true;
            }
        }

        if (!done) {
            addLast(object);
        }
    }

    /**
     * Get the value at a position in the pagedlist.
     *
     * @param pageIndex is the index of the page implementing the value.
     * @param pageLocation is the location of the value within the page.
     * @return the value if exists. else it throws an IndexOutOfBoundsException
     */
    public V get(int pageIndex, int pageLocation) {
        return mPages.get(pageIndex).get(pageLocation);
    }

    /**
     * Update the value at a position in the pagedlist.
     *
     * @param pageIndex is the index of the page implementing the value.
     * @param pageLocation is the location of the value within the page.
     * @param value that needs to be updated.
     */
    public void set(int pageIndex, int pageLocation, V value) {
        mPages.get(pageIndex).set(pageLocation, value);
    }

    /**
     * Find a values current location
     *
     * @param object is the instance we try to locate in the data structure.
     * @return null if the value is not in the PagedList, otherwise the position of its first
     * occurrence.
     */
    public Location locate(V object) {
        Location result = null;

        if (object != null) {
            // locationOffset accumulates the sizes of earlier pages, so pageLocation in the result
            // is a flat index over the whole list rather than an index within the page; e.g. pages
            // of sizes 3 and 2 with the object at page 1 slot 1 give Location(1, 4).
            for (int i = 0, pageSize = mPages.size(), locationOffset = 0; i < pageSize; i++) {
                ArrayList<V> page = mPages.get(i);
                for (int j = 0, size = page.size(); j < size; j++) {
                    if (object.equals(page.get(j))) {
                        result = new Location(i, locationOffset + j);
                        break;
                    }
                }
                if (result != null) {
                    break;
                }
                locationOffset += page.size();
            }
        }
        return result;
    }

    /**
     * Remove a value from a location in the list, and subsequently offset the location of the
     * remaining values in the page to the left.
     *
     * @param pageIndex is the page index
     * @param pageLocation indicates the offset on the page.
     * @return the value just removed.
     */
    public V remove(int pageIndex, int pageLocation) {
        return mPages.get(pageIndex).remove(pageLocation);
    }

    /**
     * Remove first occurrence of an item from the list. Will offset the gap left with other
     * elements in the page to the left.
     *
     * @param object is the object we need to delete.
     * @return true if the item successfully were removed, false if the item wasn't there.
     */
    public boolean remove(V object) {
        for (int i = 0, nPages = mPages.size(); i < nPages; i++) {
            if (mPages.get(i).remove(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove all occurrences of null elements in the list, and push the items in the page left to
     * cover up the gaps.
     */
    public void removeGaps() {
        for (int i = 0, nPages = mPages.size(); i < nPages; i++) {
            ArrayList<V> page = mPages.get(i);
            // ArrayList.remove(null) removes one null per call, so loop until none are left.
            while (page.remove(null))
                ;
        }
    }

    /**
     * Remove all occurrences of null elements in a page, and push the items in the page left to
     * cover up the gaps.
     *
     * @param page is the location of the page.
     */
    public void removeGaps(int page) {
        ArrayList<V> thePage = mPages.get(page);
        while (thePage.remove(null))
            ;
    }

    /**
     * Check if an object exists in the list.
     *
     * @param object is the object we need to find in the list.
     * @return true if the object could be found, false otherwise.
     */
    public boolean contains(V object) {
        for (int i = 0, nPages = mPages.size(); i < nPages; i++) {
            if (mPages.get(i).contains(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Map a flat location to a PagedList.Location
     *
     * @param location is the location in a flat list.
     * @param outLocation a location that will be filled in with the result.
     */
    public void mapLocation(int location, Location outLocation) {
        int pageIndex = 0;
        int pageLocation = location;

        for (int i = 0, nPages = mPages.size(); i < nPages; i++) {
            int pageSize = mPages.get(i).size();
            // Walks pages subtracting their sizes; e.g. sizes 3,2 and location 4 give page 1, slot
            // 1. A location past the end yields a page index equal to the page count.
            if (pageLocation < pageSize) {
                break;
            }
            pageLocation -= pageSize;
            pageIndex++;
        }

        outLocation.pageIndex = pageIndex;
        outLocation.pageLocation = pageLocation;
    }

    @Override
    public Iterator<V> iterator() {
        return new Iterator<V>() {

            Iterator<ArrayList<V>> pageIterator;
            Iterator<V> elementIterator;

            {
                pageIterator = mPages.iterator();
            }

            @Override
            public boolean hasNext() {
                // Skips empty pages; hasNext may advance to the next page's iterator itself.
                while (elementIterator == null || !elementIterator.hasNext()) {
                    if (!pageIterator.hasNext()) {
                        return false;
                    }
                    elementIterator = pageIterator.next().iterator();
                }
                return elementIterator.hasNext();
            }

            @Override
            public V next() {
                while (elementIterator == null || !elementIterator.hasNext()) {
                    if (!pageIterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    elementIterator = pageIterator.next().iterator();
                }
                return elementIterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Clear all items in all the pages, revert it back to an uninitialized object.
     */
    public void clear() {
        for (int i = 0, nPages = mPages.size(); i < nPages; i++) {
            mPages.get(i).clear();
        }
        // Pages are cleared first in case callers still hold the page lists returned by getPage.
        mPages.clear();
    }

    /**
     * Add an item to the end of the last page. If there are no pages or the last page is full, a
     * new page is created for the item.
     *
     * @param item is the item to be added.
     */
    public void addLast(V item) {
        int lastPage = getNumberOfPages() - 1;
        // lastPage is -1 when there are no pages, so +1 gives index 0 for the first page.
        if (lastPage == -1 || isPageFull(lastPage)) {
            lastPage += 1;
            addPageLast();
        }
        addToPage(lastPage, item);
    }

    /**
     * Insert an item to a location, and move the items after it in the page one location to the
     * right. If the page is full, its last item is pushed to the beginning of the next page, which
     * is created if needed.
     *
     * @param pageIndex is page index to add the item in.
     * @param pageLocation is the location index inside the page.
     * @param item is the item to be added.
     * @throws IndexOutOfBoundsException Parameters have invalid values
     */
    public void insert(int pageIndex, int pageLocation, V item) {
        if ((pageIndex >= getNumberOfPages() || pageIndex < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (isPageFull(pageIndex)) {
            // The overflowing last item cascades into the front of the next page, recursively
            // pushing through later full pages and adding a page at the end if needed.
            V lastItem = remove(pageIndex, getMaxPageSize() - 1);
            if (pageIndex + 1 >= getNumberOfPages()) {
                addPageLast();
            }
            // Must run before add so the page has room; otherwise add would throw for a full page.
            insert(pageIndex + 1, 0, lastItem);
        }
        add(pageIndex, pageLocation, item);
    }

    /**
     * Insert item to the desired location, or closest as possible in a page and shift items around.
     * May add null values if the desired location requires this, creates new pages if needed.
     *
     * @param pageIndex the page to insert the item in, can be any index value >= 0.
     * @param pageLocation the location inside the page, can be any index value >=0
     * @param item the item
     */
    public void expandInsert(int pageIndex, int pageLocation, V item) {
        // Missing pages are created empty so any non-negative page index is accepted.
        while (pageIndex >= getNumberOfPages()) {
            addPageLast();
        }

        // Locations are clamped into the page range rather than rejected.
        if (pageLocation >= getMaxPageSize()) {
            pageLocation = getMaxPageSize() - 1;
        } else if (pageLocation < 0) {
            pageLocation = 0;
        }

        int oldPageSize = getPageSize(pageIndex);

        if (pageLocation > oldPageSize) {
            // Pads with nulls up to pageLocation so the item lands exactly there; e.g. size 2 and
            // location 5 adds nulls at 2, 3 and 4.
            for (int i = oldPageSize; i <= pageLocation - 1; i++) {
                addToPage(pageIndex, null);
            }
            addToPage(pageIndex, item);
        } else if (pageLocation < oldPageSize && get(pageIndex, pageLocation) == null) {
            set(pageIndex, pageLocation, item);
        } else {
            // An occupied slot shifts later items right, possibly spilling into following pages.
            insert(pageIndex, pageLocation, item);
        }
    }

}
