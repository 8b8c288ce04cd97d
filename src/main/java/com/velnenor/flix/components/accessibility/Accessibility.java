package com.velnenor.flix.components.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * The accessibility class handles sending of accessibility events when the state
 * of components change.
 *
 */
public class Accessibility {

    private final AccessibilityManager mAccessibilityManager;

    /**
     * Creates a new Accessibility.
     *
     * @param context the context (use Activity)
     */
    public Accessibility(Context context) {
        // The manager is looked up once; every later send goes through this instance.
        mAccessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Send an accessibility event of the given type. If accessibility is not
     * enabled this method will be a no-op.
     *
     * @param eventType the event type
     */
    public void sendEvent(int eventType) {
        sendEvent(eventType, null);
    }

    /**
     * Send an accessibility event of the given type with the given content description.
     * If accessibility is not enabled this method will be a no-op.
     *
     * @param eventType the event type
     * @param description the content description
     */
    public void sendEvent(int eventType, String description) {
        // Checking isEnabled first skips obtaining an event when no accessibility service is
        // listening.
        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(eventType);
            // A null description leaves the event without a content description rather than
            // setting one to null.
            if (description != null) {
                accessibilityEvent.setContentDescription(description);
            }
            mAccessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }

}
