/*
 * Receives a click, a secondary click or a long press at a point, with the clickable area's size.
 */
package com.velnenor.home.ui.pageview;

public interface PageViewTouchAreaListener {

    void onClick(float x, float y, float clickableWidth, float clickableHeight);

    void onSecondaryClick(float x, float y, float clickableWidth, float clickableHeight);

    boolean onLongPress(float x, float y, float clickableWidth, float clickableHeight);

}
