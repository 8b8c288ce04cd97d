package com.velnenor.home;

/**
 * A {@link LifeCycle} that does nothing on each call. Parts override only the calls they need.
 */
public class LifeCycleBase implements LifeCycle {

    /**
     * None of these methods does anything, so overriding them without calling super loses nothing.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onDestroy() {
    }
}
