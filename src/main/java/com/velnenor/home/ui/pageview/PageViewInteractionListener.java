package com.velnenor.home.ui.pageview;

/**
 * Listener told when the user starts and ends interacting with a {@link PageViewGroup} (dragging
 * or scrolling between pages).
 */
public interface PageViewInteractionListener {

    /**
     * The user started dragging or scrolling the pages.
     */
    void onInteractionStart();

    /**
     * The user stopped dragging or scrolling.
     */
    void onInteractionEnd();
}
