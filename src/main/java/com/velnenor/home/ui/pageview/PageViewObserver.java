package com.velnenor.home.ui.pageview;

/**
 * Observer of a {@link PageViewAdapter}, told when its content changes.
 */
public interface PageViewObserver {

    /**
     * The whole content of the adapter changed.
     */
    void onContentChanged();

    /**
     * One item changed.
     *
     * @param uniqueId The unique id of the item.
     */
    void onPageItemChanged(long uniqueId);

    /**
     * The order of the items changed.
     */
    void onPageItemOrderChanged();
}
