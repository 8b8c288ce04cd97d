/*
 * Reports suspicious API usage to the Android debug log, naming the calling class and method,
 * formatting a message with arguments and printing part of the call stack. Each warning method in
 * the nested classes passes three gates: the global flag set by setEnabled, its group's disableAll
 * flag and its own disable flag. In notify-only-once mode every warning except illegalPosition
 * sets its own disable flag before logging, so it reports once. illegalPosition goes through
 * usageFail instead, which logs and then throws. All state lives in unsynchronized static fields.
 */
package com.velnenor.flix.debug;

import android.util.Log;
import android.view.MotionEvent;

/**
 * This class contains methods for logging usage warnings when developers
 * are doing something that looks like a mistake.
 * Warnings are only issued after {@link #setEnabled(boolean) setEnabled(true)},
 * and you can disable the warnings of each class, or single warnings.
 */
public class FlixUsageWarnings {

    private static final String TAG = FlixUsageWarnings.class.getSimpleName();

    public static final boolean DEBUG_ENABLED = false;

    /**
     * Defaults to false, so nothing is logged until setEnabled(true); it is package-private so the
     * nested classes can read it directly.
     */
    static boolean sEnabled;
    /**
     * Read by each warning at the moment it fires; turning it on later does not re-enable warnings
     * that were already disabled.
     */
    static boolean sNotifyOnlyOnce;

    private FlixUsageWarnings() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setNotifyOnlyOnce(boolean notifyOnlyOnce) {
        sNotifyOnlyOnce = notifyOnlyOnce;
    }

    /**
     * The formatted message reaches only the log; the thrown exception always carries the same
     * fixed text.
     */
    public static void usageFail(String message, Object... args) {
        usageWarn(message, args);
        throw new RuntimeException("FlixUsageWarnings fatal usage error.");
    }

    /**
     * Frame 0 of the new Throwable is usageWarn itself and frame 1 is its direct caller. When
     * reached through usageFail, frame 1 is usageFail, so the header names
     * FlixUsageWarnings.usageFail() and the warning method shows up in the stack lines below it.
     */
    public static void usageWarn(String message, Object... args) {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String callerClass = ste[1].getClassName();
        // Strips the package and turns the nested-class separator into a dot, e.g.
        // "com.velnenor.flix.debug.FlixUsageWarnings$ComponentWarnings" becomes
        // "FlixUsageWarnings.ComponentWarnings".
        int dot = callerClass.lastIndexOf('.');
        if (dot != -1) {
            callerClass = callerClass.substring(dot + 1);
        }
        callerClass = callerClass.replace('$', '.');
        Log.d(TAG, "Usage warning: " + callerClass + "." + ste[1].getMethodName() + "()");
        // Newlines get the same four-space indent as the first line before formatting, and the
        // message is used as a format pattern, so a literal percent sign in it must be written as
        // %%.
        Log.d(TAG, String.format("    " + message.replace("\n", "\n    "), args));
        // Logs frames 2 through 9, at most eight lines starting at the caller's caller; for a
        // stack of length 5 only frames 2 to 4 are printed.
        for (int i = 2, nbrLines = Math.min(10, ste.length); i < nbrLines; i++) {
            final String line = "        " + ste[i].toString();
            Log.d(TAG, line);
        }
    }


    /**
     * The flags are public so an app can silence the whole group through disableAll or a single
     * warning through its own flag.
     */
    public static class SceneWarnings {
        public static boolean disableAll;
        public static boolean disableTouchEventNotConsumed;

        public static void touchEventNotConsumed(MotionEvent e) {
            if (!disableTouchEventNotConsumed
                    && !disableAll
                    && FlixUsageWarnings.sEnabled) {
                // Setting the flag before logging means any later call is stopped by the first
                // check.
                if (FlixUsageWarnings.sNotifyOnlyOnce) {
                    disableTouchEventNotConsumed = true;
                }
                // The event is rendered through %s, i.e. its toString().
                usageWarn("Touch event was not consumed by the scene. No further events\n"
                    + "from this touch gesture will be forwarded to the scene,\n"
                    + "because Android will consume them. If this is not the desired\n"
                    + "behavior, then please make sure that one of your touchable\n"
                    + "components consumes the event, or use\n"
                    + "Scene.setConsumeTouchEvents(true).\n"
                    + "Touch event: %s",
                    e);
            }
        }
    }


    public static class LayouterWarnings {
        public static boolean disableAll;
        public static boolean disablePlaceBeforeAddingToParent;

        public static void placeBeforeAddingToParent(Object component) {
            if (!disablePlaceBeforeAddingToParent
                    && !disableAll
                    && FlixUsageWarnings.sEnabled) {
                if (FlixUsageWarnings.sNotifyOnlyOnce) {
                    disablePlaceBeforeAddingToParent = true;
                }
                usageWarn("Layout was performed on a component before adding it to another\n"
                    + "component. This may lead to confusion. When later adding the\n"
                    + "component to another, it will be moved based on its new parent's\n"
                    + "position. (If the component is placed against a future sibling,\n"
                    + "it shouldn't be any problem though.)\n"
                    + "Any unexpected placement of components may be an effect of this.\n"
                    + "If so, simply add the component to its designated parent before\n"
                    + "placing it.\n"
                    + "Component: %s",
                    component);
            }
        }
    }


    public static class ComponentWarnings {
        public static boolean disableAll;
        public static boolean disableIllegalPosition;
        public static boolean disableBackgroundAlphaColorZero;
        public static boolean disableDrawNull;

        /**
         * Has no notify-once handling, so while enabled every call logs and then throws through
         * usageFail.
         */
        public static void illegalPosition(Object component) {
            if (!disableIllegalPosition
                    && !disableAll
                    && FlixUsageWarnings.sEnabled) {
                usageFail("Component position has been set to an illegal value, either\n"
                    + "Infinity or NaN. This can affect the positions of other\n"
                    + "components , due to Canvas transforms completely failing.\n"
                    + "Component: %s",
                    component);
            }
        }

        public static void backgroundColorAlphaZero(Object component, int color) {
            if (!disableBackgroundAlphaColorZero
                    && !disableAll
                    && FlixUsageWarnings.sEnabled) {
                if (FlixUsageWarnings.sNotifyOnlyOnce) {
                    disableBackgroundAlphaColorZero = true;
                }
                // %08X prints the color as eight uppercase hex digits, e.g. 0x00FF0000; the color
                // argument comes first to match the order of the placeholders.
                usageWarn("Component background color 0x%08X was set, with zero alpha.\n"
                    + "It will not be rendered. Don't forget to include the alpha\n"
                    + "component in 0xAARRGGBB when setting a background color.\n"
                    + "Component: %s",
                    color,
                    component);
            }
        }

        public static void drawNull(Object component) {
            if (!disableDrawNull
                    && !disableAll
                    && FlixUsageWarnings.sEnabled) {
                if (FlixUsageWarnings.sNotifyOnlyOnce) {
                    disableDrawNull = true;
                }
                usageWarn("Component was drawn, but it's invisible because it doesn't have\n"
                    + "any data to draw (i.e. a bitmap or text was null or had no size).\n"
                    + "It is bad practice to have a component which is visible but has\n"
                    + "no data, and it may impact performance.\n"
                    + "Component: %s",
                    component);
            }
        }
    }


    public static class ViewWrapperWarnings {
        public static boolean disableAll;
        public static boolean disableViewWrappersRootNotSetup;

        public static void viewWrappersRootNotSetUp(Object component) {
            if (!disableViewWrappersRootNotSetup
                    && !disableAll
                    && FlixUsageWarnings.sEnabled) {
                if (FlixUsageWarnings.sNotifyOnlyOnce) {
                    disableViewWrappersRootNotSetup = true;
                }
                usageWarn("A ViewWrapper was added to scene, but the ViewWrapperRoot has\n"
                    + "not been set up. This means that the View within the ViewWrapper\n"
                    + "will not get any updates or invalidates (because it's not\n"
                    + "connected to the Android view hierarchy).\n"
                    + "For static views, whose content does not change, this normally\n"
                    + "doesn't matter. But if your view needs to get updates, call\n"
                    + "SceneView.setupViewWrappers() before creating any wrappers.\n"
                    + "Component: %s",
                    component);
            }
        }
    }

}
