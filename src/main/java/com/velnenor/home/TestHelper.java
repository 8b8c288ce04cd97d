package com.velnenor.home;

import com.velnenor.flix.components.Scene;
import com.velnenor.home.apptray.AppTray;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.stage.Stage;

/**
 * This class is intended to access Home internals from the outside
 * world, for example from tests.
 */
public class TestHelper {

    private final HomeFragment mHomeFragment;

    /**
     * The fragment is fixed at construction; every getter reads through it and fails if it is
     * null.
     */
    public TestHelper(HomeFragment homeFragment) {
        mHomeFragment = homeFragment;
    }

    /**
     * Get the current {@link HomeFragment} instance running.
     * <p>
     * This is supposed to be used only for tests.
     * @return The current {@link HomeFragment} instance.
     */
    public HomeFragment getHomeFragment() {
        return mHomeFragment;
    }

    /**
     * Get the current {@link HomeActivity} instance running.
     * <p>
     * This is supposed to be used only for tests.
     * @return The current {@link HomeActivity} instance.
     */
    public HomeActivity getCurrentHomeActivity() {
        // Returns null when the fragment is not attached to an Activity.
        return (HomeActivity) mHomeFragment.getActivity();
    }

    /**
     * Get whether the Home Activity is focused or not.
     * <p>
     * This is supposed to be used only for tests.
     * @return true if the Activity is currently focused.
     */
    public boolean isHomeFocused() {
        return mHomeFragment.isFocused();
    }

    /**
     * Get the current Flix scene instance running.
     * <p>
     * This is supposed to be used only for tests.
     * @return The current Flix scene instance.
     */
    public Scene getScene() {
        // Each of these getters reaches through the fragment's main view, so it is only usable
        // after that view exists.
        return mHomeFragment.getMainView().getScene();
    }

    /**
     * Get the current desktop instance running.
     * <p>
     * This is supposed to be used only for tests.
     * @return The current desktop instance.
     */
    public Desktop getDesktop() {
        return mHomeFragment.getMainView().mDesktop;
    }

    /**
     * Get the current app tray instance running.
     * <p>
     * This is supposed to be used only for tests.
     * @return The current app tray instance.
     */
    public AppTray getAppTray() {
        return mHomeFragment.getMainView().mAppTray;
    }

    /**
     * Get the current stage instance running.
     * <p>
     * This is supposed to be used only for tests.
     * @return The current stage instance.
     */
    public Stage getStage() {
        return mHomeFragment.getMainView().mStage;
    }
}
