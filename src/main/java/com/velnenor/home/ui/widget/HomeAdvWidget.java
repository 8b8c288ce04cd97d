package com.velnenor.home.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.quadania.launcher.R;
import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHost;
import com.sonyericsson.advancedwidget.framework.AdvWidgetProxy;
import com.velnenor.flix.debug.Logx;

import java.util.UUID;

/**
 * Represents a widget that will be compatible with SEMC widget API.
 *
 * This class will supply the proxy layer (and thus the SEMC widget API) with
 * jar, classname, spanX and spanY.
 */
public class HomeAdvWidget {

    /**
     * Lifecycle states are ordered integers; the lifecycle methods compare them with < and >=, so
     * the numeric order must follow the order of the steps.
     */
    public static final int STATE_UNINITIALIZED = 0;

    public static final int STATE_INITIALIZED = 1;

    public static final int STATE_CREATED = 2;

    public static final int STATE_STARTED = 3;

    public static final int STATE_RESUMED = 4;

    /**
     * STATE_FOCUSED does not correspond to android:
     * Resumed + focus is a sub group of resumed but still closer then paused.
     */
    public static final int STATE_FOCUSED = 5;

    private static final String TAG = "HomeAdvWidget";

    private final String mPackageName;

    /**
     * Not final: an empty or null name is replaced with the package-based default on class
     * creation.
     */
    private String mClassName;

    private Class<?> mClazz;

    private AdvWidgetHost mHost;

    private Activity mHostActivity;

    private Context mContext;

    private UUID mId;

    private AdvWidgetProxy mProxy;

    private AdvWidgetHostView mHostView;

    private int mLifeCycleState = STATE_UNINITIALIZED;

    private AppWidgetProviderInfo mAppWidgetProviderInfo;

    /**
     * Only One constructor, use the HomeAdvWidgetFactory to create instances
     */
    public HomeAdvWidget(String packageName, String className) {
        mPackageName = packageName;
        mClassName = className;
    }

    /**
     * Get the package Name
     *
     * @return package name
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Get the class name
     *
     * @return class name
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * Set the host activity
     *
     * @param hostActivity activity
     */
    public void setHostActivity(Activity hostActivity) {
        mHostActivity = hostActivity;
    }

    /**
     * Get the host activity
     *
     * @return host Activity
     */
    public Activity getHostActivity() {
        return mHostActivity;
    }

    /**
     * Set the host
     *
     * @param host host
     */
    public void setHost(AdvWidgetHost host) {
        mHost = host;
    }

    /**
     * Get the host
     *
     * @return host
     */
    public AdvWidgetHost getHost() {
        return mHost;
    }

    /**
     * Set the host context
     *
     * @param context host context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Get the host context
     *
     * @return host context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set the uuid of this widget instance
     *
     * @param id uuid to set
     */
    public void setId(UUID id) {
        mId = id;
    }

    /**
     * Get the uuid of this widget instance
     *
     * @return uuid
     */
    public UUID getId() {
        return mId;
    }

    /**
     * Set the created proxy for this widget instance
     *
     * @param proxy the proxy to bind
     */
    public void setProxy(AdvWidgetProxy proxy) {
        mProxy = proxy;
    }

    /**
     * Get the proxy bound for this widget instance
     *
     * @return the proxy
     */
    public AdvWidgetProxy getProxy() {
        return mProxy;
    }

    /**
     * Set the view into which the widget will be placed.
     *
     * @param hostView the view to use
     */
    public void setHostView(AdvWidgetHostView hostView) {
        mHostView = hostView;
    }

    /**
     * Get the view into which the widget will be placed
     *
     * @return the AdvWidgetHostView
     */
    public AdvWidgetHostView getHostView() {
        return mHostView;
    }

    /**
     * Get the current life cycle state, one of:
     * STATE_UNINITIALIZED, STATE_INITIALIZED, STATE_CREATED, STATE_STARTED,
     * STATE_RESUMED or STATE_FOCUSED
     *
     * @return the lifecycle state
     */
    public int getLifeCycleState() {
        return mLifeCycleState;
    }

    public AppWidgetProviderInfo getAppWidgetInfo() {
        return mAppWidgetProviderInfo;
    }

    /**
     * Create the widget class from the widget package context.
     * If the class is created, the widget provider info is created as well.
     */
    public void createClazzWithLegacySupport() {
        try {
            final Context ctx =
                    mHostActivity
                            .createPackageContext(mPackageName,
                                    Context.CONTEXT_INCLUDE_CODE);
            setContext(ctx);
            // append <package name>.SemcWidget if class name is undefined
            if (mClassName == null || mClassName.equals("")) {
                mClassName = mPackageName + ".SemcWidget";
            }
            // Provider info is built only when the class loads, so getAppWidgetInfo stays null for
            // widgets whose class could not be created.
            mClazz = AdvWidgetProxy.createAdvWidgetClass(ctx, mClassName);
            if (mClazz != null) {
                createAppWidgetInfo(mHostActivity.getPackageManager());
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.w(TAG, "AdvWidget not found: " + mPackageName);
        }
    }

    /**
     * Create the AdvWidgetProxy of the widget.
     * This will give easier access to the native SEMC API
     *
     * @return true if OK
     */
    public boolean createProxy() {
        boolean rval = false;
        try {
            // Returns false without logging when no class was loaded; runtime failures inside
            // proxy creation are caught and also give false.
            if (mClazz != null) {
                AdvWidgetProxy proxy = AdvWidgetProxy.createAdvWidgetProxy(mClazz);
                if (proxy != null) {
                    setProxy(proxy);
                    // The id and activity are set on the proxy before any lifecycle call, so the
                    // proxy can report its configuration result under this id.
                    proxy.setId(getId());
                    proxy.setActivity(mHostActivity);
                    rval = true;
                } else {
                    Logx.Short.w("Failed to create AdvWidgetProxy for " + mClassName);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return rval;

    }

    public void createAppWidgetInfo(PackageManager pm) {
        if (pm == null) {
            throw new IllegalArgumentException();
        }

        mAppWidgetProviderInfo = new AppWidgetProviderInfo();

        // No resizing unless the metadata enables it
        mAppWidgetProviderInfo.resizeMode  = 0;

        try {
            ActivityInfo actInfo = pm.getActivityInfo(new ComponentName(mPackageName, mClassName),
                    PackageManager.GET_META_DATA);
            if (actInfo != null && actInfo.metaData != null) {
                Bundle metaData = actInfo.metaData;
                // The span, resize and minimum-resize metadata are read only from framework
                // version 3 on; older widgets keep zero sizes, so getSpanXY asks the proxy
                // instead.
                float version = metaData.getFloat("com.sonyericsson.advwidget.frameworkversion");

                if (version >= 3) {
                    // Set the default spans
                    try {
                        int valueWidth = metaData.getInt("com.sonyericsson.advwidget.defaultspanx", 1);
                        int valueHeight = metaData.getInt("com.sonyericsson.advwidget.defaultspany", 1);

                        // Values above 4 on both axes are taken as resource ids of integers,
                        // smaller values as span counts; for example spanx 2 and spany 3 give a
                        // 2x3 minimum directly.
                        if (valueWidth > 4 && valueHeight > 4) {
                            Resources res = pm.getResourcesForApplication(actInfo.applicationInfo);
                            mAppWidgetProviderInfo.minWidth = res.getInteger(valueWidth);
                            mAppWidgetProviderInfo.minHeight = res.getInteger(valueHeight);
                        } else {
                            mAppWidgetProviderInfo.minWidth = valueWidth;
                            mAppWidgetProviderInfo.minHeight = valueHeight;
                        }
                    } catch (Resources.NotFoundException nfe) {
                        mAppWidgetProviderInfo.minWidth = 1;
                        mAppWidgetProviderInfo.minHeight = 1;
                    }

                    // Set the resize mode
                    String resizeMode = metaData.getString("com.sonyericsson.advwidget.resizemode");
                    if (resizeMode == null) {
                        int resId = metaData.getInt("com.sonyericsson.advwidget.resizemode", -1);
                        if (resId != -1) {
                            try {
                                Resources res = pm.getResourcesForApplication(actInfo.applicationInfo);
                                resizeMode = res.getString(resId);
                            } catch (Resources.NotFoundException nfe) {
                                // do nothing
                            }
                        }
                    }

                    if (resizeMode != null) {
                        // "horizontal" sets bit 1 and "vertical" adds bit 2, so
                        // "horizontal|vertical" gives 3; any other text leaves resizing off.
                        if (resizeMode.contains("horizontal")) {
                            mAppWidgetProviderInfo.resizeMode = 1;
                        }
                        if (resizeMode.contains("vertical")) {
                            mAppWidgetProviderInfo.resizeMode |= 2;
                        }
                    }

                    // If resizing is enabled set minimum resize dimensions
                    if (mAppWidgetProviderInfo.resizeMode != 0) {
                        int valueWidth = metaData.getInt("com.sonyericsson.advwidget.minresizewidth", 1);
                        int valueHeight = metaData.getInt("com.sonyericsson.advwidget.minresizeheight", 1);

                        if (valueWidth > 4 && valueHeight > 4) {
                            try {
                                Resources res = pm.getResourcesForApplication(actInfo.applicationInfo);
                                mAppWidgetProviderInfo.minResizeWidth = res.getInteger(valueWidth);
                                mAppWidgetProviderInfo.minResizeHeight = res.getInteger(valueHeight);
                            } catch (Resources.NotFoundException nfe) {
                                mAppWidgetProviderInfo.minResizeWidth = 1;
                                mAppWidgetProviderInfo.minResizeHeight = 1;
                            }
                        } else {
                            mAppWidgetProviderInfo.minResizeWidth = valueWidth;
                            mAppWidgetProviderInfo.minResizeHeight = valueHeight;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logx.Short.w("Failed fetching widget activity info for " + mClassName);
        }
    }

    public boolean createHostView() {
        boolean rval = false;
        Resources resources = mHostActivity.getResources();
        AdvWidgetProxy proxy = getProxy();
        // Size is span times cell size, for example a span of 2x1 with 100 px cells gives 200x100
        // px.
        int[] spanXY = getSpanXY();
        int cell_width =
                resources.getDimensionPixelSize(R.dimen.desktop_cell_width);
        int cell_height =
                resources.getDimensionPixelSize(R.dimen.desktop_cell_height);
        int width_px = spanXY[0] * cell_width;
        int height_px = spanXY[1] * cell_height;
        try {
            // A proxy without a content view makes this throw; the host view is then cleared and
            // false returned instead of propagating.
            AdvWidgetHostView hostView = new AdvWidgetHostView(getContext(), proxy);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width_px, height_px);
            hostView.setLayoutParams(layoutParams);
            setHostView(hostView);
            rval = true;
        } catch (IllegalStateException e) {
            // the widget has no content view
            setHostView(null);
        }
        return rval;
    }

    public int[] getSpanXY() {
        int[] rval = null;
        AppWidgetProviderInfo info = getAppWidgetInfo();
        if (info != null) {
            // Provider spans are used only when both are non-zero; otherwise the proxy's spans,
            // then 1x1.
            if (info.minWidth != 0
                    && info.minHeight != 0) {
                rval = new int[] {info.minWidth, info.minHeight};
            }
        }
        if (rval == null) {
            rval = getProxy().getSpanXY();
        }
        if (rval == null) {
            Logx.Short.w("getSpanXY could not get widget size");
            rval = new int[] {1, 1};
        }
        return rval;
    }


    /**
     * Load the customization into the widget.
     *
     * @param bundle the bundle to load
     * @return true if success
     */
    public boolean onCustomize(Bundle bundle) {
        return getProxy().customize(bundle);
    }

    /**
     * Call the AdvWidget to configure itself.
     *
     * @return the result of the configure
     */
    public int onConfigure() {
        return getProxy().configure(mHostActivity);
    }

    /**
     * Tell the advWidget that it has been successfully configured.
     */
    public void onConfigurationSuccess() {
        // Configuration and picker results are forwarded only before the widget has started; later
        // calls are ignored.
        if (mLifeCycleState < STATE_STARTED) {
            getProxy().onConfigured(AdvWidget.CONFIG_SUCCESS);
        }
    }

    /**
     * Tell the advWidget that the configuration failed.
     */
    public void onConfigurationFail() {
        if (mLifeCycleState < STATE_STARTED) {
            getProxy().onConfigured(AdvWidget.CONFIG_FAILED);
        }
    }

    /**
     * Signal to the widget which style was picked.
     *
     * @param result the result from the WidgetPicker.
     */
    public void onWidgetStylePicked(int result) {
        if (mLifeCycleState < STATE_STARTED) {
            getProxy().onWidgetPicked(result);
        }
    }

    /**
     * Iterate through the lifecycle stages (init > create > start > resume)
     * OBS: When iterating bottom up for destroy there is no need to have the
     * declared onXXXX methods and to do the declare in onXXXX seems more
     * "un-layered" than iterating first and declare after
     */

    /**
     * Initialize the widget
     *
     * @return true if successful initialization
     */
    public boolean onInit() {
        boolean rval = true;
        // Only an uninitialized widget is initialized; any later state returns false without
        // touching the proxy.
        if (mLifeCycleState == STATE_UNINITIALIZED) {
            getProxy().init(mHost);
            mLifeCycleState = STATE_INITIALIZED;
        } else {
            rval = false;
        }
        return rval;
    }

    /**
     * Create the widget if it's not yet initialized, it will be. After
     * AdvWidgetProxy onCreate(Context context) has been called creation is
     * considered successful.
     *
     * @return true if successful
     */
    public boolean onCreate() {
        boolean rval = true;
        // Each lifecycle step first drives the widget through any earlier missing steps, so a
        // single call from the uninitialized state runs the whole chain in order.
        if (mLifeCycleState < STATE_INITIALIZED) {
            onInit();
        }
        if (mLifeCycleState < STATE_CREATED) {
            getProxy().onCreate(getContext());
            mLifeCycleState = STATE_CREATED;
        } else {
            rval = false;
        }
        return rval;
    }

    /**
     * Start the widget if it's not yet created.
     *
     * @return true if successful start
     */
    public boolean onStart() {
        if (mLifeCycleState < STATE_CREATED) {
            onCreate();
        }
        boolean rval = true;
        if (mLifeCycleState < STATE_STARTED) {
            getProxy().onStart();
            mLifeCycleState = STATE_STARTED;
        } else {
            rval = false;
        }
        return rval;

    }

    /**
     * Resume the widget, starting it first if it's not yet started. Note that
     * resume must occur before focus.
     *
     * @return true if successful resume
     */
    public boolean onResume() {
        if (mLifeCycleState < STATE_STARTED) {
            onStart();
        }
        boolean rval = true;
        if (mLifeCycleState < STATE_RESUMED) {
            getProxy().onResume();
            mLifeCycleState = STATE_RESUMED;
        } else {
            rval = false;
        }
        return rval;
    }

    /**
     * Focus the widget if it's not yet resumed.
     *
     * @return true if successful focus
     */
    public boolean onFocus() {
        if (mLifeCycleState < STATE_RESUMED) {
            onResume();
        }
        boolean rval = true;
        if (mLifeCycleState < STATE_FOCUSED) {
            getProxy().onFocus();
            mLifeCycleState = STATE_FOCUSED;
        } else {
            rval = false;
        }
        return rval;
    }

    /**
     * Defocus the widget IFF it's focused
     *
     * @return true if successful defocus
     */
    public boolean onDefocus() {
        boolean rval;
        // Only a focused widget is defocused; it drops back to resumed.
        if (mLifeCycleState == STATE_FOCUSED) {
            getProxy().onDefocus();
            mLifeCycleState = STATE_RESUMED;
            rval = true;
        } else {
            rval = false;
        }
        return rval;
    }

    /**
     * Pause the widget, defocusing it first if it's focused.
     *
     * @return true if successful pause, false if already paused
     */
    public boolean onPause() {
        // Each teardown step first unwinds the later states, so the proxy always sees defocus,
        // pause, stop and destroy in that order.
        if (mLifeCycleState >= STATE_FOCUSED) {
            onDefocus();
        }
        boolean rval;
        if (mLifeCycleState >= STATE_RESUMED) {
            getProxy().onPause();
            mLifeCycleState = STATE_STARTED;
            rval = true;
        } else {
            // could be that the widget is not at all started
            rval = false;
        }
        return rval;
    }

    /**
     * Stop the widget, pausing it first if it's resumed.
     *
     * @return true if successful stop, false if already stopped
     */
    public boolean onStop() {
        if (mLifeCycleState >= STATE_RESUMED) {
            onPause();
        }
        boolean rval;
        if (mLifeCycleState >= STATE_STARTED) {
            getProxy().onStop();
            mLifeCycleState = STATE_CREATED;
            rval = true;
        } else {
            // could be that the widget is not even created
            rval = false;
        }
        return rval;
    }

    /**
     * Destroy the widget, stopping it first if it's started.
     *
     * @return true if successful destroy, false if already destroyed
     */
    public boolean onDestroy() {
        boolean rval = true;
        if (mLifeCycleState >= STATE_STARTED) {
            onStop();
        }
        if (mLifeCycleState >= STATE_CREATED) {
            getProxy().onDestroy();
            mLifeCycleState = STATE_INITIALIZED;
        } else {
            // The host view is cleared only when the widget was never created; a created widget
            // keeps its view after destroy.
            setHostView(null);
            rval = false;
        }
        return rval;
    }

    /**
     * Remove the widget if it's not yet destroyed.
     *
     * @return true if successful remove
     */
    public boolean onRemove() {
        boolean rval = true;
        // Removal destroys first when needed and ends at the uninitialized state, so the same
        // object could go through onInit again.
        if (mLifeCycleState >= STATE_CREATED) {
            onDestroy();
        }
        if (mLifeCycleState >= STATE_INITIALIZED) {
            getProxy().remove();
            mLifeCycleState = STATE_UNINITIALIZED;
        } else {
            rval = false;
        }
        return rval;
    }

}
