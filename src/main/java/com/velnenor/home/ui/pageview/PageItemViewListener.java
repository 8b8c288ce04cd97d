package com.velnenor.home.ui.pageview;

/**
 * Listener for clicks and long presses on a {@link PageItemView}.
 */
public interface PageItemViewListener {

    /**
     * The item view was clicked.
     */
    void onClicked(PageItemView view);

    /**
     * The item view was long pressed.
     */
    void onLongPress(PageItemView view);
}
