package com.velnenor.home.desktop;

/**
 * A {@link com.velnenor.home.desktop.DesktopView} touch listener.
 */
public interface DesktopViewTouchListener {

    /**
     * A click was performed on the desktop.
     *
     * @param x The relative x coordinate of the click.
     * @param y The relative y coordinate of the click.
     */
    public void onClick(float x, float y);

    /**
     * A long press event was performed on the desktop.
     *
     * @param x The relative x coordinate of the long press.
     * @param y The relative y coordinate of the long press.
     *
     * @return True if the event was consumed.
     */
    public boolean onLongPress(float x, float y);

    /**
     * A secondary click was performed on the desktop.
     *
     * @param x The relative x coordinate of the click.
     * @param y The relative y coordinate of the click.
     */
    public void onSecondaryClick(float x, float y);
}
