package com.velnenor.home.desktop.search;

/**
 * Gives the ids of desktop pages in the order a search visits them.
 */
public interface PageIterator {

    /**
     * @return True if there are more pages to visit.
     */
    boolean hasNext();

    /**
     * @return The id of the next page to visit.
     */
    int next();
}
