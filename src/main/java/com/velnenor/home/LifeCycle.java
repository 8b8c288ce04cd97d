package com.velnenor.home;

/**
 * Life cycle callbacks that the fragment forwards through {@link MainView} to the parts of the
 * home screen (desktop, app tray and stage).
 */
public interface LifeCycle {

    /** Called once when the part is created. */
    void onCreate();

    /** Called when the part becomes visible. */
    void onStart();

    /** Called when the part starts interacting with the user. */
    void onResume();

    /** Called when the part stops interacting with the user. */
    void onPause();

    /** Called when the part is no longer visible. */
    void onStop();

    /** Called when the hosting activity goes away; the part itself is kept. */
    void onDetach();

    /** Called once when the part is destroyed. */
    void onDestroy();
}
