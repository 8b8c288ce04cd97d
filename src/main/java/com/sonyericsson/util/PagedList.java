package com.sonyericsson.util;

import com.sonyericsson.home.data.Info;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import internal.PagedListIterator;

/**
 * A list made up of a list of small lists (pages).
 */
public class PagedList<V> implements Iterable<V> {
    /**
     * The absolute location of an object in a paged list.
     */
    public final static class Location {
        /**
         * Index of the page holding the element.
         */
        public int pageIndex;
        /**
         * Index inside that page, or in the whole list when filled by locate.
         */
        public int pageLocation;

        public Location() {
        }

        /* package */Location(int pageIndex, int location) {
            this.pageIndex = pageIndex;
            this.pageLocation = location;
        }

        @Override
        public String toString() {
            return "Location [pageIndex=" + pageIndex + ", pageLocation=" + pageLocation + "]";
        }
    }

    /**
     * Pages are in order; a page may hold fewer than pageSize elements, and nulls as gaps.
     */
    private final ArrayList<ArrayList<V>> pages = new ArrayList<ArrayList<V>>();
    /**
     * Upper bound on each page's size; Integer.MAX_VALUE means a single page never fills.
     */
    private int pageSize;

    /**
     * Creates a new {@link PagedList}
     *
     * @param pageSize The size of a page in the list.
     */
    public PagedList(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Creates a new {@link PagedList}.
     */
    public PagedList() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Creates a new {@link PagedList} from an old one. The pages are copied.
     * @param list The other list.
     */
    public PagedList(PagedList<Info> list) {
        this(list.pageSize);
        for (ArrayList<Info> page : list.pages) {
            // clone() is shallow: the pages are new but the elements are shared with the other
            // list.
            pages.add((ArrayList<V>)page.clone());
        }
    }

    /**
     * Gets the pages of a paged list.
     * @param p The {@link PagedList} to get the pages from.
     * @return The pages.
     */
    public static ArrayList getPages(PagedList p) {
        // Hands out the page list itself, not a copy, so changes to it go straight into this list.
        return p.pages;
    }

    /**
     * Gets the page size for this paged list.
     * @return The page size.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Adds another page to the list.
     */
    public void addPage() {
        pages.add(new ArrayList<V>());
    }

    /**
     * Gets a page from the list.
     * @param index The page index.
     * @return A page in the list.
     */
    public List<V> getPage(int index) {
        return pages.get(index);
    }

    /**
     * Removes a page from the list.
     * @param index The page index.
     * @return The page that was removed.
     */
    public List<V> removePage(int index) {
        return pages.remove(index);
    }

    /**
     * Appends an element to the list.
     * @param element The element to append.
     */
    public void append(V element) {
        // On an empty list this is -1, which forces a first page to be added.
        int pageIndex = pageCount() - 1;
        if (pageIndex == -1 || isPageFull(pageIndex)) {
            addPage();
            pageIndex++;
        }

        addToPage(pageIndex, element);
    }

    /**
     * Inserts an element into the list.
     * @param pageIndex The index of the page to add to.
     * @param index The index in the page to insert at.
     * @param element The element to insert.
     * @exception IndexOutOfBoundsException Thrown if the page index passed is not valid.
     */
    public void insertAt(int pageIndex, int index, V element) {
        if (pageIndex < pageCount() && pageIndex >= 0) {
            // A full page pushes its last element onto the front of the next page, cascading while
            // pages are full; a new page is added at the end if needed.
            if (isPageFull(pageIndex)) {
                // push out an element to insert in the following page
                V aux = removeAt(pageIndex, getPageSize() - 1);
                if (pageIndex + 1 >= pageCount()) {
                    addPage();
                }
                // Recursion runs at most once per following full page, because every step moves
                // only one element.
                insertAt(pageIndex + 1, 0, aux);
            }
            // The page now has room because one element was pushed out above.
            addAt(pageIndex, index, element);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Determines whether or not a page is full.
     * @param page The page index.
     * @return True if all of the elements in the page are filled, false otherwise.
     * @exception IndexOutOfBoundsException Thrown if the supplied page is not valid.
     */
    public boolean isPageFull(int page) {
        // Uses == rather than >=, so a page that grew past pageSize through getPages counts as not
        // full.
        return pages.get(page).size() == pageSize;
    }

    /**
     * Gets the element at a specified page and index.
     * @param pageIndex The index of the page to get the element from.
     * @param index The index of the element at the page.
     * @return The element at the specified page and index.
     * @exception IndexOutOfBoundsException Thrown if the supplied page or index is not valid.
     */
    public V get2(int pageIndex, int index) {
        return pages.get(pageIndex).get(index);
    }

    /**
     * Sets an element in a specific page and index.
     * @param pageIndex The index of the page to set.
     * @param index The index of the element to set.
     * @param element The element to set.
     * @exception IndexOutOfBoundsException Thrown if the supplied page or index is not valid.
     */
    public void setAt(int pageIndex, int index, V element) {
        pages.get(pageIndex).set(index, element);
    }

    /**
     * Adds an element at a specific page and index.
     * @param pageIndex The index of the page to add to.
     * @param index The index in the page to add at.
     * @param element The element to add.
     * @exception IndexOutOfBoundsException Thrown if the supplied page or index is not valid.
     * @exception IllegalStateException Thrown if the supplied page is full.
     */
    public void addAt(int pageIndex, int index, V element) {
        if (isPageFull(pageIndex)) {
            throw new IllegalStateException("page is full");
        } else {
            pages.get(pageIndex).add(index, element);
        }
    }

    /**
     * Adds an element to a page.
     * @param i The index of the page to add to.
     * @param element The element to add.
     * @exception IndexOutOfBoundsException Thrown if the supplied page is not valid.
     * @exception IllegalStateException Thrown if the supplied page is full.
     */
    public void addToPage(int i, V element) {
        if (isPageFull(i)) {
            throw new IllegalStateException("page is full");
        } else {
            pages.get(i).add(element);
        }
    }

    /**
     * Removes an element at a specific page and index.
     * @param pageIndex The index of the page to remove from.
     * @param index The index of the element to remove.
     * @return The element that was removed.
     * @exception IndexOutOfBoundsException Thrown if the supplied page or index is not valid.
     */
    public V removeAt(int pageIndex, int index) {
        return pages.get(pageIndex).remove(index);
    }

    /**
     * Determines how many pages there are in the list.
     * @return The number of pages in the list.
     */
    public int pageCount() {
        return pages.size();
    }

    /**
     * Determines how many elements are in a page.
     * @param page The page to get the size of.
     * @return The number of elements on a page.
     * @exception IndexOutOfBoundsException Thrown if the supplied page is not valid.
     */
    public int sizeOfPage(int page) {
        return pages.get(page).size();
    }

    /**
     * Determines the total number of elements in the list.
     * @return The number of elements in the list.
     */
    public int size2() {
        int size = 0;
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            size += pages.get(i).size();
        }
        return size;
    }

    /**
     * Clears the list of all elements.
     */
    public void clear2() {
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            pages.get(i).clear();
        }

        pages.clear();
    }

    /**
     * Compacts the list by removing the null elements from the pages.
     */
    public void compact() {
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            ArrayList<V> page = pages.get(i);
            // ArrayList.remove(null) takes out one null at a time, so the loop runs until none is
            // left.
            while (page.remove(null)) {
                // do nothing
            }
        }
    }

    /**
     * Adds an element to the list; fills the gaps first.
     * @param element The element to add.
     */
    public void add2(V element) {
        boolean added = false;

        int pageCount = pageCount();
        // Pages are tried from the first one, so an element goes to the earliest page with a gap
        // or room.
        for (int i = 0; i < pageCount && !added; i++) {
            ArrayList<V> page = pages.get(i);

            // A gap inside the page is filled before any free space at its end.
            int nullIndex = page.indexOf(null);
            if (nullIndex != -1) {
                page.set(nullIndex, element);
                added = true;
            }

            if (!added) {
                if (page.size() < getPageSize()) {
                    page.add(element);
                    added = true;
                }
            }
        }

        if (!added) {
            append(element);
        }
    }

    /**
     * Removes an element from the list.
     * @param element The element to remove.
     * @return True if the element was removed, false otherwise.
     */
    public boolean remove2(V element) {
        boolean removed = false;

        int count = pages.size();
        for (int i = 0; i < count; i++) {
            ArrayList<V> page = pages.get(i);
            // Only the first match is removed, even if the element occurs on later pages as well.
            if (page.remove(element)) {
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Finds an element in the list.
     * @param element The element to find.
     * @return The location of the element, or null if the element was not found.
     */
    public Location find(V element) {
        Location location = null;

        // A null element is never found, even if the pages hold nulls.
        if (element != null) {
            int count = pages.size();
            for (int i = 0; i < count; i++) {
                ArrayList<V> page = pages.get(i);
                int size = page.size();
                for (int j = 0; j < size; j++) {
                    if (element.equals(page.get(j))) {
                        location = new Location(i, j);
                        break;
                    }
                }

                if (location != null) {
                    break;
                }
            }
        }

        return location;
    }

    /**
     * Finds an element in the list; uses the Object.equals().
     * @param element The element to find.
     * @return The page index of the element with its index in the whole list, or null if the
     * element was not found.
     */
    public Location locate(V element) {
        Location location = null;

        if (element != null) {
            int pageIndexToLeft = 0;
            int count = pages.size();
            for (int i = 0; i < count; i++) {
                ArrayList<V> page = pages.get(i);
                int size = page.size();
                for (int j = 0; j < size; j++) {
                    if (element.equals(page.get(j))) {
                        // pageLocation here is the index in the whole list: with pages of sizes 3
                        // and 4, the second element of page 1 gives 3 + 1 = 4.
                        location = new Location(i, pageIndexToLeft + j);
                        break;
                    }
                }

                if (location != null) {
                    break;
                }
                // Counts all elements on earlier pages, nulls included.
                pageIndexToLeft += size;
            }
        }

        return location;
    }

    /**
     * Fills a location object with its pageIndex and pageLocation from its global index in the list
     * @param listIndex The global index
     * @param storeResult The non-null location object to fill information in into.
     */
    public void fillLocation(int listIndex, Location storeResult) {
        // Despite its name this counts pages, not elements.
        int pageIndexToLeft = 0;
        int index = listIndex;
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            int pageSize = pages.get(i).size();
            // With page sizes 3 and 4, index 5 skips page 0 (5 - 3 = 2) and stops at page 1,
            // giving page 1, position 2.
            if (index >= pageSize) {
                index -= pageSize;
                pageIndexToLeft++;
            } else {
                break;
            }
        }

        // An index past the end leaves pageIndex equal to pageCount and the remainder in
        // pageLocation; nothing is checked.
        storeResult.pageIndex = pageIndexToLeft;
        storeResult.pageLocation = index;
    }

    @Override
    public Iterator<V> iterator() {
        // The iterator reads this list directly, so changes made during iteration affect it.
        return new PagedListIterator(this);
    }
}
