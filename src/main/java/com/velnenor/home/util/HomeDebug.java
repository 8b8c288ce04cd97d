package com.velnenor.home.util;

/**
 * Constants for various development and debugging settings.
 */
public final class HomeDebug {

    /**
     * Set this flag true to log selected app widgets events and load timings.
     */
    public static final boolean LOG_APP_WIDGETS = false;

    /**
     * Set this flag true to log widget profiling events and load timings.
     */
    public static final boolean LOG_ADV_WIDGETS = false;

    /** Set this flag true to enable developer mode. */
    public static final boolean DEVELOPER_MODE = false;

}
