package com.sonyericsson.advancedwidget.framework;

/**
 * Constants to the Advanced Widget Framework.
 */
public class Constants {

    /* Constants used by (Advanced) Widget Host */
    /**
     * Method should be called when the Widget was added.
     */
    public static final String INIT = "init";
    /**
     * Method should be called when the Widget was deleted. (Or the Host was removed)
     */
    public static final String REMOVE = "remove";
    /**
     * The Activity (context) where the Widget is hosted.
     */
    public static final String SET_ACTIVITY = "setActivity";
    /**
     * Getting the content view of the Widget.
     */
    public static final String GET_CONTENT_VIEW = "getContentView";
    /**
     * Getting the type of the Widget.
     */
    public static final String GET_TYPE = "getType";
    /**
     * Getting the Widget layout.
     */
    public static final String GET_SPAN_XY = "getSpanXY";
    /**
     * Post Android life cycle methods - onCreate()
     */
    public static final String ON_CREATE = "onCreate";
    /**
     * Post Android life cycle methods - onStart()
     */
    public static final String ON_START = "onStart";
    /**
     * Post Android life cycle methods - onResume()
     */
    public static final String ON_RESUME = "onResume";
    /**
     * Post Android life cycle methods - onPause()
     */
    public static final String ON_PAUSE = "onPause";
    /**
     * Post Android life cycle methods - onStop()
     */
    public static final String ON_STOP = "onStop";
    /**
     * Post Android life cycle methods - onDestroy()
     */
    public static final String ON_DESTROY = "onDestroy";
    /**
     * Set the Widget (host) id.
     */
    public static final String SET_ID = "setId";
    /**
     * Get the framework version of the Widget.
     */
    public static final String GET_FRAMEWORK_VERSION = "getFrameworkVersion";
    /**
     * Get the snapshot of the Widget.
     */
    public static final String GET_SNAPSHOT = "getSnapshot";
    /**
     * Dynamic shortcut - show widget picker.
     */
    public static final String ON_SHOW_WIDGET_PICKER = "showWidgetPicker";
    /**
     * Dynamic shortcut - One of the item in the widget picker is picked.
     */
    public static final String ON_WIDGET_PICKED = "onWidgetPicked";
    /**
     * Add a full screen effect.
     */
    public static final String ADD_FULL_SCREEN_EFFECT = "addFullScreenEffect";
    /**
     * Remove a full screen effect.
     */
    public static final String REMOVE_FULL_SCREEN_EFFECT = "removeFullScreenEffect";
    /**
     * The Widget is selected.
     */
    public static final String ON_FOCUS = "onFocus";
    /**
     * The Widget is no longer selected.
     */
    public static final String ON_DEFOCUS = "onDefocus";
    /**
     * The Widget was configured by the user.
     */
    public static final String ON_CONFIGURED = "onConfigured";
    /**
     * The Widget was moved by the user.
     */
    public static final String ON_MOVED = "onMoved";
    /**
     * The Widget have configuration data available.
     */
    public static final String CONFIGURE = "configure";

    /* (Advanced) Widget specific constants */
    /**
     * Constant to check if the (Advanced) Widget was compiled against the same framework version as the Host uses.
     */
    public static final String META_DATA_FRAMEWORK_VERSION = "com.sonyericsson.advwidget.frameworkversion";
    /**
     * Default width of the Widget in the host.
     */
    public static final String META_DATA_DEFAULTSPANX = "com.sonyericsson.advwidget.defaultspanx";
    /**
     * Default height of the Widget in the host.
     */
    public static final String META_DATA_DEFAULTSPANY = "com.sonyericsson.advwidget.defaultspany";
    /**
     * The Resize mode of the Widget.
     */
    public static final String META_DATA_RESIZE_MODE = "com.sonyericsson.advwidget.resizemode";
    /**
     * The minimum width that the Widget can be in the Host.
     */
    public static final String META_DATA_MIN_RESIZE_WIDTH = "com.sonyericsson.advwidget.minresizewidth";
    /**
     * The minimum height that the Widget can be in the Host.
     */
    public static final String META_DATA_MIN_RESIZE_HEIGHT = "com.sonyericsson.advwidget.minresizeheight";
    /**
     * The current version of the framework.
     */
    static final int VERSION = 768;
    /**
     * Default value of width.
     */
    public static final int DEFAULT_DEFAULTSPANX_VALUE = 1;
    /**
     * Default value of height.
     */
    public static final int DEFAULT_DEFAULTSPANY_VALUE = 1;
    /**
     * Default value of minimum width.
     */
    public static final int DEFAULT_MIN_RESIZE_WIDTH_VALUE = 1;
    /**
     * Default value of minimum height.
     */
    public static final int DEFAULT_MIN_RESIZE_HEIGHT_VALUE = 1;
    /**
     * Resize mode value - the Widget keep the width in Host.
     */
    public static final String META_DATA_RESIZE_MODE_VALUE_HORIZONTAL = "horizontal";
    /**
     * Resize mode value - the Widget keep the height in Host.
     */
    public static final String META_DATA_RESIZE_MODE_VALUE_VERTICAL = "vertical";
    /**
     * Resize mode value - the Widget keep the height and the width in Host.
     */
    public static final String META_DATA_RESIZE_MODE_VALUE_NONE = "none";
}
