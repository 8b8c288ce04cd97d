package com.velnenor.home.apptray;

/**
 * Receives notifications when the user interacts with the app tray drawer.
 */
public interface AppTrayDrawerListener {

    /**
     * Called when a specific menu item has been triggered.
     * @param itemData The clicked item.
     */
    void onAppTrayDrawerItemClicked(AppTrayDrawerAdapter.AppTrayDrawerItemData itemData);

    /**
     * Called when the app tray drawer visibility has changed.
     * @param percentShown A value from 0.0 to 1.0, where 0.0 is the drawer is hidden and 1.0 means
     * that the drawer is fully shown visible.
     */
    void onAppTrayDrawerVisibilityChanged(float percentShown);

    /**
     * Called when the user clicks outside the app tray drawer.
     */
    void onClickedOutsideAppTrayDrawer();
}
