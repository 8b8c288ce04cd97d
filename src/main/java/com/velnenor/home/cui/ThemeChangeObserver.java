package com.velnenor.home.cui;

/**
 * Class for themechange events
 */
public interface ThemeChangeObserver {
    /**
     * This method will be called when theme changes.
     * 
     * @param gridThemeItem
     *          The new theme item with updated information
     */
    void onThemeChange(CuiGridThemeItem gridThemeItem);
}
