package com.velnenor.home.desktop;

/**
 * Listener told when the select home page button of a desktop page is clicked.
 */
public interface SelectHomePageListener {

    /**
     * The select home page button of a page was clicked.
     *
     * @param pageIndex The index of the page to make the home page.
     */
    void onSelectAsHomePageClicked(int pageIndex);
}
