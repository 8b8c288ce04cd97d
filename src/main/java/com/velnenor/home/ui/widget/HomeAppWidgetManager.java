package com.velnenor.home.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.quadania.launcher.R;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.Worker;
import com.velnenor.grid.Grid;
import com.velnenor.home.ActivityResultHandler;
import com.velnenor.home.IntentHandler;
import com.velnenor.home.desktop.DesktopPresenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Main class managing everything related to app widgets and therefore acts
 * as a bridge between the {@link android.appwidget.AppWidgetManager} and the
 * data model.
 */
public class HomeAppWidgetManager implements ActivityResultHandler.ActivityResultListener {
    /**
     * App widget host id used to differentiate different hosts, i.e. this app.
     */
    protected static final int APPWIDGET_HOST_ID = 171808569;

    private static final String TAG = "HomeAppWidgetManager";

    public static final String EXTRA_APPWIDGET_PROVIDER = "appWidgetProvider";
    public static final String EXTRA_APPWIDGET_PACKAGE = "AppWidgetPackage";
    public static final String EXTRA_APPWIDGET_CLASS_NAME = "AppWidgetClassName";

    // Used to distinguish intents used when configuring/adding widgets.
    private static final int INTENT_HANDLER_MASK = 0xFF00000;

    protected static final Rect PADDING_NONE = new Rect();

    /**
     * <p>
     * Listeners that should provide callback when an app widget has been
     * registered or registration fails must implement this interface.
     * </p>
     */
    public interface AppWidgetRegisteredCallback {
        /**
         * <p>
         * Invoked when the AppWidget has been registered in the data model.
         * </p>
         *
         * @param componentName the provider {@link ComponentName}
         * @param appWidgetId the App Widget id
         */
        public void onAppWidgetRegistered(ComponentName componentName, int appWidgetId);

        /**
         * <p>
         * Called when the registration of an AppWidget fails
         * </p>
         *
         * @param cancelled whether registration was cancelled
         */
        public void onAppWidgetRegistrationFailed(boolean cancelled);
    }

    /**
     * Container class used to hold information required to finish registering
     * an app widget when configuration has been completed as well as providing
     * callback and the handler the callback should be invoked on.
     */
    private static class PendingAppWidget {
        /**
         * Id allocated from the host; deleted from the host again if configuration or binding is
         * cancelled.
         */
        int mWidgetId;
        ComponentName mComponentName;
        AppWidgetRegisteredCallback mCallback;
        Handler mHandler;
        /**
         * True while the bind permission activity is pending, so its result may still need the
         * configure activity.
         */
        boolean mAwaitingBind;

        /**
         * @param widgetId the app widget id
         * @param componentName the provider {@link ComponentName}
         * @param callback callback used when registration has completed
         * @param handler the handler the callback should be invoked on
         */
        public PendingAppWidget(int widgetId, ComponentName componentName,
                AppWidgetRegisteredCallback callback, Handler handler) {
            mWidgetId = widgetId;
            mComponentName = componentName;
            mCallback = callback;
            mHandler = handler;
        }
    }

    /**
     * Guards the host start/stop calls so repeated startListening or stopListening calls reach the
     * host only once.
     */
    protected boolean mListening;
    protected HomeAppWidgetHost mHomeAppWidgetHost;
    protected AppWidgetManager mAppWidgetManager;
    protected Context mContext;
    protected final Worker mWorker;
    /**
     * Keyed by app widget id. Concurrent because worker tasks, activity results and UI calls all
     * touch it.
     */
    private final ConcurrentMap<Integer, AppWidget> mRegisteredWidgets =
            new ConcurrentHashMap<Integer, AppWidget>();
    /**
     * Keyed by request code (INTENT_HANDLER_MASK | widget id), not by widget id, so it matches the
     * requestCode passed back to onActivityResult.
     */
    private final ConcurrentMap<Integer, PendingAppWidget> mPendingWidgets =
            new ConcurrentHashMap<Integer, PendingAppWidget>();
    private final WidgetAutoAdvanceManager mWidgetAutoAdvanceManager = new WidgetAutoAdvanceManager();
    private IntentHandler mIntentHandler;

    private int mMinCellWidth;
    private int mMinCellHeight;
    private int mMaxCellWidth;
    private int mMaxCellHeight;

    /**
     * Zero until first needed; getAppWidgetSpanXY then fills it lazily from resources.
     */
    private int mHomeGridCellWidth;
    private int mHomeGridCellHeight;

    /**
     * @param applicationContext the context of the current application.
     * @param worker {@link Worker} used to execute asynchronous tasks.
     */
    public HomeAppWidgetManager(Context applicationContext, Worker worker) {
        mWorker = worker;
        mContext = applicationContext;
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        mHomeAppWidgetHost = HomeAppWidgetHostFactory.createInstance(mContext, APPWIDGET_HOST_ID);
    }

    /**
     * Updates the min/max cell dimension values based on the user's device and some parts of the
     * {@link Grid}.
     *
     * @param display the current {@link Display}.
     */
    public void calculateCellDimensions(Display display) {
        Resources resources = mContext.getResources();
        boolean isLargeScreen = resources.getBoolean(R.bool.is_large_screen);
        Grid grid = DesktopPresenter.createDesktopGrid(resources);

        if (isLargeScreen) {
            // Use hard-coded values defined in xml for large screens.
            mMinCellWidth = resources.getDimensionPixelSize(R.dimen.desktop_cell_width_port);
            mMaxCellWidth = resources.getDimensionPixelSize(R.dimen.desktop_cell_width_land);
        } else {
            // Else use desktop grid size to calculate cell sizes.
            int numberOfColumns = grid.getNumCols();
            // Portrait uses the smallest current display width and landscape the largest. For
            // example, a 1080 px wide portrait width minus 2 x 24 px padding over 4 columns gives
            // a minimum cell width of 258.
            mMinCellWidth = getGridWidth(Configuration.ORIENTATION_PORTRAIT, display)
                    / numberOfColumns;
            mMaxCellWidth = getGridWidth(Configuration.ORIENTATION_LANDSCAPE, display)
                    / numberOfColumns;
        }

        // Heights are taken directly from the cell dimension resources
        mMinCellHeight = resources.getDimensionPixelSize(R.dimen.desktop_cell_height_land);
        mMaxCellHeight = resources.getDimensionPixelSize(R.dimen.desktop_cell_height_port);
    }

    /**
     * Clears the registered widgets and their views and stops listening.
     */
    public void onDetach() {
        // Only the model and views are dropped here; allocated ids stay with the host, unlike
        // deleteAllWidgets.
        mRegisteredWidgets.clear();
        mHomeAppWidgetHost.removeAllViews();
        mWidgetAutoAdvanceManager.removeAllWidgets();
        stopListening();
    }

    private int getGridWidth(int orientation, Display display) {
        // Stays -1 if a padding resource is missing or the orientation is neither value, so
        // callers then divide a negative width.
        int retVal = -1;
        try {
            Resources resources = mContext.getResources();
            Point minimumSize = new Point();
            Point maximumSize = new Point();
            // Fills both points with the smallest and largest app widths the display can take
            // across rotations.
            display.getCurrentSizeRange(minimumSize, maximumSize);
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    int leftPaddingLand = resources
                            .getDimensionPixelSize(R.dimen.desktop_padding_left_land);
                    int rightPaddingLand = resources
                            .getDimensionPixelSize(R.dimen.desktop_padding_right_land);
                    retVal = maximumSize.x - leftPaddingLand - rightPaddingLand;
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    int leftPaddingPort = resources
                            .getDimensionPixelSize(R.dimen.desktop_padding_left_port);
                    int rightPaddingPort = resources
                            .getDimensionPixelSize(R.dimen.desktop_padding_right_port);
                    retVal = minimumSize.x - leftPaddingPort - rightPaddingPort;
                    break;
            }
        } catch (Resources.NotFoundException ex) {
            // Ignore exception
        }
        return retVal;
    }

    /**
     * Get the min cell width from the widget manager.
     *
     * @return int minimum cell width.
     */
    public int getMinCellWidth() {
        return mMinCellWidth;
    }

    /**
     * Get the min cell height from the widget manager.
     *
     * @return int Minimum cell height.
     */
    public int getMinCellHeight() {
        return mMinCellHeight;
    }

    /**
     * Get the max cell width from the widget manager.
     *
     * @return int Maximum cell width.
     */
    public int getMaxCellWidth() {
        return mMaxCellWidth;
    }

    /**
     * Get the max cell height from the widget manager.
     *
     * @return int maximum cell height.
     */
    public int getMaxCellHeight() {
        return mMaxCellHeight;
    }

    /**
     * Cleanup resources used by the HomeAppWidgetManager
     */
    public void onDestroy() {
        // Stops listening first so the host sends no updates to views that are about to be
        // removed.
        stopListening();
        mRegisteredWidgets.clear();
        mHomeAppWidgetHost.removeAllViews();
        mIntentHandler = null;
        mWidgetAutoAdvanceManager.onDestroy();
    }

    /**
     * Returns a list of all available app widgets.
     *
     * @return list of all available widgets
     */
    protected List<AppWidgetProviderInfo> getAppWidgetProviderInfos() {
        return mAppWidgetManager.getInstalledProviders();
    }

    /**
     * Called to indicate request listening.
     * <p>
     * Enables the events from the AppWidgetHost.
     */
    public void startListening() {
        if (!mListening) {
            mListening = true;

            mHomeAppWidgetHost.startListening();
        }
    }

    /**
     * Called to indicate stop listening.
     * <p>
     * Disables events from the AppWidgetHost.
     */
    public void stopListening() {
        if (mListening) {
            mListening = false;

            mHomeAppWidgetHost.stopListening();
        }
    }

    /**
     * Set the intent handler.
     *
     * @param intentHandler the intent handler.
     */
    public void setIntentHandler(IntentHandler intentHandler) {
        mIntentHandler = intentHandler;
    }

    /**
     * Enable widget auto advance for registered widgets.
     *
     * @param enable if true, enable auto advance, otherwise disable.
     */
    public void enableAutoAdvance(boolean enable) {
        mWidgetAutoAdvanceManager.enable(enable);
    }

    /**
     * Add widget to auto advance manager if needed.
     *
     * @param hostView the {@link View} of the widget.
     * @param appWidgetInfo the {@link AppWidgetProviderInfo}
     */
    private void addWidgetToAutoAdvanceIfNeeded(View hostView,
            AppWidgetProviderInfo appWidgetInfo) {
        mWidgetAutoAdvanceManager.addWidgetIfNeeded(hostView, appWidgetInfo);
    }

    /**
     * Remove the widget from auto advance manager.
     *
     * @param hostView the {@link View} of the widget.
     */
    private void removeWidgetFromAutoAdvance(View hostView) {
        mWidgetAutoAdvanceManager.removeWidget(hostView);
    }

    /**
     * Returns the {@link AppWidget} matching the provided app widget id or
     * creates a new AppWidget and returns it.
     *
     * @param appWidgetId the app widget id of the widget to find
     * @param packageName the package name to use if new AppWidget is created
     * @param className the class name to use if new AppWidget is created
     * @return AppWidget with the provided identifier
     */
    public AppWidget getRegisteredAppWidget(int appWidgetId, String packageName, String className) {
        // A concurrent lookup followed by putIfAbsent in createAppWidget, so two callers racing
        // for the same id get the same AppWidget.
        AppWidget appWidget = mRegisteredWidgets.get(appWidgetId);
        if (appWidget == null) {
            appWidget = createAppWidget(packageName, className, appWidgetId);
        }
        return appWidget;
    }

    /**
     * Creates and register an AppWidget in the model.
     * The provided AppWidget id must be valid
     *
     * @param packageName package that provides the widget
     * @param className the name of the specific widget
     * @param appWidgetId the application id associated with the widget
     * @return the created AppWidget
     */
    private AppWidget createAppWidget(String packageName, String className, int appWidgetId) {
        AppWidget appWidget = new AppWidget(packageName, className);
        appWidget.setAppWidgetId(appWidgetId);
        // putIfAbsent keeps an existing entry, so a repeat call for a registered id returns the
        // old object and ignores the new names.
        AppWidget old = mRegisteredWidgets.putIfAbsent(appWidgetId, appWidget);
        if (old == null) {
            old = appWidget;
        }
        return old;
    }

    /**
     * Registers a AppWidget in the model synchronously.
     * If the AppWidget can not be loaded for any reason, this method returns
     * without registering the AppWidget.
     *
     * @param packageName the package that provides the widget
     * @param className the name of the specific widget
     * @return the id of the added AppWidget, or 0 if registration failed
     * @see #registerAppWidgetAsync
     */
    public int registerAppWidgetIdSync(String packageName, String className) {
        int retVal = 0;
        // The host returns 0 when no id could be allocated, and 0 doubles as the failure value
        // returned by this method.
        int id = mHomeAppWidgetHost.allocateAppWidgetId();
        if (id != 0) {
            try {
                if (bindAppWidgetId(packageName, className, id)) {

                    // Binding was successful, continue.
                    createAppWidget(packageName, className, id);
                    retVal = id;
                } else {
                    // Binding failed, clean up
                    mHomeAppWidgetHost.deleteAppWidgetId(id);
                }
            } catch (Exception e) {
                // Package was no longer available, clean up
                mHomeAppWidgetHost.deleteAppWidgetId(id);
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Registers a AppWidget in the model asynchronously.
     * If the AppWidget can not be loaded for any reason, this method returns
     * without registering the AppWidget.
     *
     * @param packageName the package that provides the widget
     * @param className the name of the specific widget
     * @param callback the callback used to notify registration
     * @param handler the handler callback should be invoked on
     * @see #registerAppWidgetIdSync
     */
    public void registerAppWidgetAsync(final String packageName, final String className,
            final AppWidgetRegisteredCallback callback, final Handler handler) {

        // onExecute does the allocate and bind calls on the worker. onFinish then updates the
        // model and launches activities, using the state kept in the task fields.
        mWorker.post(new Worker.Task() {

            private int mId = 0;
            private boolean mBindSuccessful = false;
            private Intent mConfigureIntent = null;

            @Override
            public void onExecute() {
                mId = mHomeAppWidgetHost.allocateAppWidgetId();
                if (mId != 0) {
                    try {
                        // Continue processing bind call
                        mBindSuccessful = bindAppWidgetId(packageName, className, mId);
                    } catch (Exception e) {
                        // App no longer exist, remove
                        Logx.w("App widget does not exist: " + packageName + " / " + className);
                        mHomeAppWidgetHost.deleteAppWidgetId(mId);
                        // Reset to 0 so onFinish reports failure instead of trying the
                        // bind-permission activity.
                        mId = 0;
                    }
                    if (mBindSuccessful) {
                        mConfigureIntent = getWidgetConfigureIntent(mId);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (mId != 0) {
                    if (mBindSuccessful) {
                        if (mConfigureIntent != null) {
                            // With no intent handler the widget is neither registered nor deleted,
                            // and the callback is never called.
                            if (mIntentHandler != null) {
                                ComponentName componentName =
                                        new ComponentName(packageName, className);

                                // The mask marks the request code as a widget request. It is added
                                // to the id so each pending widget has its own code.
                                int handlerId = INTENT_HANDLER_MASK | mId;
                                mPendingWidgets.put(handlerId,
                                        new PendingAppWidget(mId, componentName, callback, handler));
                                mIntentHandler.addActivityResultListener(handlerId,
                                        HomeAppWidgetManager.this);
                                // The configure intent is built again here rather than reusing
                                // mConfigureIntent.
                                mIntentHandler.launchActivityForResult(
                                        getWidgetConfigureIntent(mId), handlerId, "");
                            }
                        } else {
                            AppWidget addedAppWidget = createAppWidget(packageName, className, mId);
                            mRegisteredWidgets.put(mId, addedAppWidget);
                            ComponentName componentName =
                                    new ComponentName(packageName, className);
                            notifyAppWidgetRegistered(handler, callback, componentName, mId);
                        }
                    } else {
                        if (mIntentHandler != null) {
                            ComponentName componentName = new ComponentName(packageName, className);

                            final int handlerId = INTENT_HANDLER_MASK | mId;
                            PendingAppWidget pendingBind = new PendingAppWidget(mId,
                                    componentName, callback, handler);
                            pendingBind.mAwaitingBind = true;
                            mPendingWidgets.put(handlerId, pendingBind);
                            mIntentHandler.addActivityResultListener(handlerId,
                                    HomeAppWidgetManager.this);

                            mIntentHandler.launchActivityForResult(
                                    getWidgetBindIntent(mId, componentName), handlerId, "");
                        }
                    }
                } else {
                    // Reached when allocation failed or the provider package was not found;
                    // cancelled is false because the user did not abort.
                    notifyAppWidgetRegistrationFailed(handler, callback, packageName, false);
                }
            }
        });
    }

    /**
     * Removes an app widget with the given package and class name from the app
     * widget host and from the model.
     *
     * @param packageName the package name of the widget to remove
     * @param className the class name of the widget to remove
     * @return true if the widget was found and removed, otherwise false
     */
    public boolean removeAppWidget(String packageName, String className) {
        int widgetId = 0;
        boolean retVal = false;

        for (Map.Entry<Integer, AppWidget> entry : mRegisteredWidgets.entrySet()) {
            int registeredId = entry.getKey();
            AppWidget appWidget = entry.getValue();
            // The package name is matched without regard to case, but the class name must match
            // exactly. Only the first match is removed.
            if (packageName.equalsIgnoreCase(appWidget.getPackageName())
                    && className.equals(appWidget.getClassName())) {
                widgetId = registeredId;
                // Deletes from the host while still iterating, and before the model entry is
                // removed below.
                mHomeAppWidgetHost.deleteAppWidgetId(widgetId);
                retVal = true;
                break;
            }
        }

        if (retVal && widgetId != 0) {
            AppWidget removedWidget = mRegisteredWidgets.remove(widgetId);
            if (removedWidget != null) {
                removeWidgetFromAutoAdvance(removedWidget.getAppWidgetHostView());
                removedWidget.setAppWidgetHostView(null);
            }
        }
        return retVal;
    }

    /**
     * Removes the app widget with the specified id from the app widget host and
     * from the model.
     *
     * @param appWidgetId the id of the app widget to remove
     */
    public void removeAppWidget(int appWidgetId) {
        // Id 0 is never valid, so it is ignored rather than passed to the host.
        if (appWidgetId != 0) {
            mHomeAppWidgetHost.deleteAppWidgetId(appWidgetId);
            destroyAppWidget(appWidgetId);
        }
    }

    /**
     * Removes an AppWidget from the model.
     *
     * @param appWidgetId the id of the app widget to remove
     */
    public void destroyAppWidget(int appWidgetId) {
        if (appWidgetId != 0) {
            AppWidget removedWidget = mRegisteredWidgets.remove(appWidgetId);
            if (removedWidget != null) {
                removeWidgetFromAutoAdvance(removedWidget.getAppWidgetHostView());
                removedWidget.setAppWidgetHostView(null);
            }
        }
    }

    /**
     * Removes all app widget hosts from the model and deletes the app widget
     * host.
     */
    public void deleteAllWidgets() {
        mRegisteredWidgets.clear();
        // Deleting the host releases every id allocated under APPWIDGET_HOST_ID, not only the
        // registered ones.
        mHomeAppWidgetHost.deleteHost();

        mWidgetAutoAdvanceManager.removeAllWidgets();
    }

    /**
     * Get the intent needed to configure a widget once it has been bound to the
     * id
     *
     * @param appWidgetId the id associated with the widget that needs
     *        configuration
     * @return the intent to use when configuring the given app widget
     */
    private Intent getWidgetConfigureIntent(int appWidgetId) {
        AppWidgetProviderInfo appWidgetInfo = getAppWidgetProviderInfo(appWidgetId);
        Intent configIntent = null;
        // Returns null when the provider declares no configure activity, which tells the async
        // path to register right away.
        if (appWidgetInfo != null && appWidgetInfo.configure != null) {
            configIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configIntent.setComponent(appWidgetInfo.configure);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }
        return configIntent;
    }

    /**
     * Get the intent needed to bind a widget
     *
     * @param appWidgetId the id associated with the widget
     * @param name the {@link ComponentName} of the widget to bind
     * @return the intent to use when binding the given app widget
     */
    private Intent getWidgetBindIntent(int appWidgetId, ComponentName name) {
        Intent intent = null;
        if (appWidgetId != 0 && name != null) {
            intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(EXTRA_APPWIDGET_PROVIDER, name);
        }
        return intent;
    }

    /**
     * Get the information about an App Widget associated with the given id.
     * Null will be returned if an AppWidget associated with the given id can
     * not be found.
     *
     * @param appWidgetId the app widget id
     * @return information about the app widget
     */
    protected AppWidgetProviderInfo getAppWidgetProviderInfo(int appWidgetId) {
        return mAppWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    /**
     * Bind the given app widget id manually with an AppWidgetProvider.
     *
     * @param packageName the package name
     * @param className the class name
     * @param appWidgetId the app widget identifier
     * @return true if successful, otherwise false
     */
    protected boolean bindAppWidgetId(final String packageName, final String className,
            int appWidgetId) {
        boolean result = false;

        if (packageName != null && className != null) {
            ComponentName componentName = new ComponentName(packageName, className);
            // Returns false instead of throwing when the user has not allowed this host to bind
            // widgets, so the bind activity is used instead.
            result = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, componentName);
        }

        return result;
    }

    /**
     * Get the view of the app widget with the specified id.
     *
     * @param appWidgetId The id of the AppWidget.
     * @return Widget view.
     */
    public AppWidgetHostView createAppWidgetHostView(int appWidgetId) {
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        AppWidgetHostView hostView = null;

        if (appWidgetInfo != null) {
            hostView = mHomeAppWidgetHost.createView(mContext, appWidgetId, appWidgetInfo);
            // Auto advance is only added for views that were created; an unknown id returns null
            // and adds nothing.
            addWidgetToAutoAdvanceIfNeeded(hostView, appWidgetInfo);
        }

        return hostView;
    }

    /**
     * Retrieves the widget resize mode.
     * <p>
     * Can be either of:
     * <ul>
     *     <li>{@link AppWidgetProviderInfo#RESIZE_NONE}</li>
     *     <li>{@link AppWidgetProviderInfo#RESIZE_HORIZONTAL}</li>
     *     <li>{@link AppWidgetProviderInfo#RESIZE_VERTICAL}</li>
     *     <li>{@link AppWidgetProviderInfo#RESIZE_BOTH}</li>
     * </ul>
     * </p>
     * @param appWidgetId The widget id.
     * @return One of the bitmask situations above, depending on the containing flag(s).
     */
    public final int getResizeMode(int appWidgetId) {
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        return appWidgetInfo != null ? appWidgetInfo.resizeMode : 0;
    }

    /**
     * Gets the widget's default grid cell span width and height.
     *
     * @param appWidgetId The widget id.
     * @return Return array; first int represents cellSpanX and second cellSpanY.
     */
    public final int[] getDefaultSpanXY(int appWidgetId) {
        return getAppWidgetSpanXY(appWidgetId, false);
    }

    /**
     * Gets the widget's minimum grid cell span width and height.
     *
     * @param appWidgetId The widget id.
     * @return Return array; first int represents cellSpanX and second cellSpanY.
     */
    public final int[] getMinimumSpanXY(int appWidgetId) {
        return getAppWidgetSpanXY(appWidgetId, true);
    }

    /**
     * Gets the widget's grid cell span width and height.
     *
     * @param appWidgetId The widget id.
     * @param isMin If true, minimum span are calculated; otherwise default.
     * @return Return array; first int represents cellSpanX and second cellSpanY.
     */
    private final int[] getAppWidgetSpanXY(int appWidgetId, boolean isMin) {

        // If cell sizes were never set, fallback resources are loaded once and kept for later
        // calls.
        if (mHomeGridCellWidth <= 0 || mHomeGridCellHeight <= 0) {
            // If grid cell size is not set, fall back to the minimum cell size resources.
            mHomeGridCellWidth =
                mContext.getResources().getDimensionPixelSize(R.dimen.min_cell_width);
            mHomeGridCellHeight =
                mContext.getResources().getDimensionPixelSize(R.dimen.min_cell_height);
        }

        // Assumes the id is bound: a null info throws here, unlike getResizeMode, which returns 0.
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        // Uses default padding for calculation. This default padding differs from effective padding
        // as it differ depend on widget host.
        Rect defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(
                mContext, appWidgetInfo.provider, null);

        int width;
        int height;
        if (isMin) {
            // If isMin is true, minWidth/Height or minResize(Width/Height), whichever smaller, is
            // used for calculation.
            int defaultWidth = Math.min(
                    appWidgetInfo.minResizeWidth, appWidgetInfo.minWidth);
            int defaultHeight = Math.min(
                    appWidgetInfo.minResizeHeight, appWidgetInfo.minHeight);
            width = defaultWidth + defaultWidgetPadding.left + defaultWidgetPadding.right;
            height = defaultHeight + defaultWidgetPadding.top + defaultWidgetPadding.bottom;
        } else {
            // If isMin is false, minWidth/Height is used for calculation.
            width = appWidgetInfo.minWidth + defaultWidgetPadding.left
                    + defaultWidgetPadding.right;
            height = appWidgetInfo.minHeight + defaultWidgetPadding.top
                    + defaultWidgetPadding.bottom;
        }

        // Both spans divide by the smaller cell side, so cells are treated as square. For example,
        // a width of 250 px over a 120 px cell gives ceil(2.08) = 3.
        int gridCellSize = Math.min(mHomeGridCellHeight, mHomeGridCellWidth);
        int spanX = (int) Math.ceil(width / (double) gridCellSize);
        int spanY = (int) Math.ceil(height / (double) gridCellSize);
        return new int[] {
                spanX, spanY
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Remove the pending item once the activity has returned
        int appWidgetId = getAppWidgetIdFromIntent(data);
        // Removed before the result is checked, so each request code is handled at most once.
        // Request codes this class did not register are ignored.
        PendingAppWidget pendingItem = mPendingWidgets.remove(requestCode);
        if (pendingItem != null) {
            if (appWidgetId == 0) {
                resultCode = Activity.RESULT_CANCELED;
            }
            Intent configureIntent = null;
            if (resultCode == Activity.RESULT_OK && pendingItem.mAwaitingBind) {
                configureIntent = getWidgetConfigureIntent(appWidgetId);
            }
            if (configureIntent != null && mIntentHandler != null) {
                // Bound through the bind activity; the provider still needs to be configured. A new
                // request code, as the handler drops this code's listener after this call.
                int configureCode = mIntentHandler.generateUniqueRequestCode();
                pendingItem.mAwaitingBind = false;
                mPendingWidgets.put(configureCode, pendingItem);
                mIntentHandler.addActivityResultListener(configureCode, this);
                mIntentHandler.launchActivityForResult(configureIntent, configureCode, "");
            } else if (resultCode == Activity.RESULT_OK) {
                AppWidgetRegisteredCallback callback = pendingItem.mCallback;
                Handler handler = pendingItem.mHandler;

                ComponentName componentName = pendingItem.mComponentName;
                createAppWidget(componentName.getPackageName(),
                        componentName.getClassName(), appWidgetId);
                notifyAppWidgetRegistered(handler, callback, componentName, appWidgetId);
            } else {
                // Activity was aborted or returned no widget id, clean up and post failure
                // to the waiting callback interface
                String packageName = "";
                if (pendingItem.mComponentName != null) {
                    packageName = pendingItem.mComponentName.getPackageName();
                }
                // Frees the id allocated in registerAppWidgetAsync so a cancelled configuration
                // leaves no orphan id in the host.
                mHomeAppWidgetHost.deleteAppWidgetId(pendingItem.mWidgetId);
                notifyAppWidgetRegistrationFailed(pendingItem.mHandler, pendingItem.mCallback,
                        packageName, true);
            }
        }
    }

    /**
     * Extract the app widget id from the intent.
     *
     * @param intent The intent to extract from.
     * @return Extracted {@link AppWidgetManager#EXTRA_APPWIDGET_ID} or 0 (zero) if not found/handled
     *         target intent.
     */
    private int getAppWidgetIdFromIntent(Intent intent) {
        int result = 0;

        if (intent != null) {
            result = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        return result;
    }

    private void notifyAppWidgetRegistered(Handler handler,
            final AppWidgetRegisteredCallback callback, final ComponentName componentName,
            final int id) {
        // Posted so the callback runs on the caller's chosen thread, even when called from the
        // worker or an activity result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAppWidgetRegistered(componentName, id);
            }
        });
    }

    private void notifyAppWidgetRegistrationFailed(Handler handler,
            final AppWidgetRegisteredCallback callback, String packageName,
            final boolean cancelled) {
        Log.e(TAG, ": AppWidget failed to load:" + packageName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAppWidgetRegistrationFailed(cancelled);
            }
        });
    }
}
