/*
 * Callbacks that a Button reports its events to: press, release, click and long press, each with x
 * and y coordinates, and hover enter and exit. The nested Adapter implements all six with empty
 * bodies, so a listener can extend it and override only the events it handles.
 */
package com.velnenor.flix.components;

/**
 * Listener of the events of a {@link Button}.
 */
public interface ButtonListener {

    void onPress(Button button, float x, float y);

    void onRelease(Button button, float x, float y);

    void onClick(Button button, float x, float y);

    void onLongPress(Button button, float x, float y);

    /**
     * The hover calls get only the button and no coordinates.
     */
    void onHoverEnter(Button button);

    void onHoverExit(Button button);

    /**
     * Adapter with empty implementations of all the listener methods.
     */
    public static class Adapter implements ButtonListener {

        @Override
        public void onPress(Button button, float x, float y) {
        }

        @Override
        public void onRelease(Button button, float x, float y) {
        }

        @Override
        public void onClick(Button button, float x, float y) {
        }

        @Override
        public void onLongPress(Button button, float x, float y) {
        }

        @Override
        public void onHoverEnter(Button button) {
        }

        @Override
        public void onHoverExit(Button button) {
        }
    }
}
