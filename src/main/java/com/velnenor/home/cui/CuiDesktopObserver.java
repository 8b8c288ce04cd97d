package com.velnenor.home.cui;

/**
 * Told when the customization UI is entered and left, so the other layers can hide and show.
 */
public interface CuiDesktopObserver {

    /**
     * Called when the customization UI opens.
     */
    void onEnter();

    /**
     * Called when the customization UI closes.
     */
    void onExit();
}
