package com.google.analytics.tracking.android;

/**
 * Stand-in for the Tracker of the Google Analytics SDK v2 for Android, which is not on Maven
 * Central. It takes the app's hits and sends nothing.
 */
public class Tracker {

    Tracker() {
    }

    /**
     * Sets a custom dimension for the following hits. Nothing is sent.
     * @param index The index of the dimension.
     * @param value The value.
     */
    public void setCustomDimension(int index, String value) {
    }

    /**
     * Sends an event hit. Nothing is sent.
     * @param category The event category.
     * @param action The event action.
     * @param label The event label.
     * @param value The event value.
     */
    public void sendEvent(String category, String action, String label, Long value) {
    }

    /**
     * Sends an exception hit. Nothing is sent.
     * @param threadName The name of the thread the exception was thrown on.
     * @param exception The exception.
     * @param fatal Whether the exception ended the app.
     */
    public void sendException(String threadName, Throwable exception, boolean fatal) {
    }
}
