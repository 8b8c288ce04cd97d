/*
 * Host-side handle to a widget loaded from another package. The factory methods get a context that
 * includes that package's code, load the widget class, create an instance used as a Map channel,
 * and wrap it. Each method then sends a function name that AdvWidget.call dispatches on the widget
 * side. Four flags track lifecycle state and keep the states nested, with created around started
 * around resumed around focused. A call is forwarded only when it changes state, and leaving an
 * outer state first leaves the inner ones.
 */
package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.UUID;

public final class AdvWidgetProxy extends Proxy {

    private static final String TAG = "AdvWidgetProxy";
    
    /**
     * Logging of lifecycle transitions is off; set true to trace which calls are forwarded or
     * skipped.
     */
    private static final boolean LOG_PAUSE_RESUME = false;

    public final int getFrameworkVersion() {
        return (Integer) call("getFrameworkVersion", null);
    }

    public void setId(UUID uuid) {
        call("setId", uuid);
    }

    /**
     * Initializes the widget with its host
     */
    public void init(AdvWidgetHost host) {
        call("init", host);
    }

    public void remove() {
        // Destroying first, when created, also stops, pauses and defocuses as needed, so the
        // widget receives its teardown calls before "remove" deletes its stored config.
        if (mCreated) {
            onDestroy();
        }
        call("remove", null);
    }
    
    /**
     * Each flag records the last state forwarded to the widget and starts false.
     */
    private boolean mCreated;
    private boolean mStarted;
    private boolean mResumed;
    private boolean mFocused;

    public void onCreate(Context hostContext) {
        // Sent once; later calls are ignored until onDestroy clears the flag.
        if (!mCreated) {
            mCreated = true;
            call("onCreate", hostContext);
        }
    }

    public void onDefocus() {
        if (mFocused && mResumed) { // Only defocus when resumed
            mFocused = false;
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Calling onDefocus");
            call("onDefocus", null);
        } else {
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Avoiding redundant onDefocus call");
        }
    }

    public void onFocus() {
        // Focus on a widget that is not resumed is dropped, not queued.
        if (!mFocused && mResumed) { // Only focus when resumed
            mFocused = true;
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Calling onFocus");
            call("onFocus", null);
        } else {
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Avoiding redundant onFocus call");
        }
    }

    public void onResume() {
        // Resume checks only its own flag, not whether the widget was created or started.
        if (!mResumed) {
            mResumed = true;
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Calling onResume");
            call("onResume", null);
        } else {
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Avoiding redundant onResume call");
        }
    }

    public void onPause() {
        if (mResumed) {
            if (mFocused) {
                // Must run while mResumed is still true, since onDefocus requires it; clearing the
                // flag first would leave mFocused set.
                onDefocus();
            }
            mResumed = false;
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Calling onPause");
            call("onPause", null);
        } else {
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Avoiding redundant onPause call");
        }
    }

    public void onStart() {
        if (!mStarted) {
            mStarted = true;
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Calling onStart");
            call("onStart", null);
        } else {
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Avoiding redundant onStart call");
        }
    }

    public void onStop() {
        if (mStarted) {
            if (mResumed) {
                onPause();
            }
            mStarted = false;
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Calling onStop");
            call("onStop", null);
        } else {
            if (LOG_PAUSE_RESUME) Log.i(TAG, "Avoiding redundant onStop call");
        }
    }

    public void onDestroy() {
        // Example: a focused widget being destroyed receives onDefocus, onPause, onStop and
        // onDestroy, in that order, through the nested calls.
        if (mCreated) {
            if (mStarted) {
                onStop();
            }
            mCreated = false;
            call("onDestroy", null);
        }
    }

    public void onMoved() {
        call("onMoved", null);
    }

    public void onConfigured(int configResult) {
        call("onConfigured", configResult);
    }

    public void onWidgetPicked(int configResult) {
        call("onWidgetPicked", configResult);
    }
    
    public int configure(Context emulatedContext) {
        Integer ret = (Integer) call("configure", emulatedContext);
        // Unboxing throws NullPointerException if the widget returns null, unlike customize, which
        // maps null to false.
        return ret;
    }

    public boolean customize(Bundle params) {
        Boolean ret = (Boolean) call("customize", params);
        if (ret != null) {
            return ret;
        } else {
            return false;
        }
    }

    public View getContentView() {
        return (View) call("getContentView", null);
    }

    public int[] getSpanXY() {
		return (int[])call("getSpanXY", null);
    }
    
    public Bitmap getSnapshot() {
        return (Bitmap) call("getSnapshot", null);
    }
    
    public int getType() {
        return (Integer)call("getType", null);
    }
    
    public void setActivity(Activity activity) {
        call("setActivity", activity);
    }
    
    
    private AdvWidgetProxy(Map<String, Object> comm) {
        super(comm, false);
    }
    
    public static AdvWidgetProxy createAdvWidgetProxy(Context context, String packageName) {
        AdvWidgetProxy advWidget = null;
        try {
            Context widgetContext = createAdvWidgetContext(context, packageName);
            if (widgetContext != null) {
                // The class name is the package name plus ".SemcWidget". Only the proxy is built
                // here and initiate is not called, so the caller must set it up; any exception
                // yields null.
                Class<?> advWidgetClass = widgetContext.getClassLoader().loadClass(packageName + ".SemcWidget");
                advWidget = createAdvWidgetProxy(advWidgetClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advWidget;
    }
    
    public static AdvWidgetProxy createAdvWidgetProxy(Activity activity, AdvWidgetHost host, String packageName, String className, UUID uuid) {
        try {
            Context widgetContext = createAdvWidgetContext(activity, packageName);
            if (widgetContext != null) {
                Class<?> advWidgetClass = widgetContext.getClassLoader().loadClass(className);
                AdvWidgetProxy advWidget = createAdvWidgetProxy(advWidgetClass);
                if (advWidget != null) { 
                    // A failure anywhere, including inside initiate, is printed and null is
                    // returned.
                    advWidget.initiate(widgetContext, activity, host, uuid);
                    return advWidget;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AdvWidgetProxy createAdvWidgetProxy(Class<?> advWidgetClass) {
        AdvWidgetProxy advWidget = null;
        
        if (advWidgetClass != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> comm = (Map<String, Object>) advWidgetClass.newInstance();
                advWidget = new AdvWidgetProxy(comm);
            } catch (InstantiationException e) {
                Log.w(TAG, "Failed to instantiate adv widget", e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Failed to access adv widget", e);
            }
        }
        
        return advWidget;
    }
    
    public static Class<?> createAdvWidgetClass(Context context, String packageName) {
        Class<?> advWidgetClass = null;
        try {
            // The string passed as packageName is used as the full class name; null is returned if
            // the class is not found.
            advWidgetClass = context.getClassLoader().loadClass(packageName);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Failed to load advanced widget " + packageName, e);
            if ("eng".equals(Build.TYPE)) {
                Log.w(TAG, "Advanced widgets are currently not supported in eng builds.");
            }
        }
        
        return advWidgetClass;
    }
    
    public static Context createAdvWidgetContext(Context context, String packageName) {
        Context widgetContext = null;
        // The caller's own package reuses its context. Another package gets a package context with
        // CONTEXT_INCLUDE_CODE so its class loader can load that package's classes, and null is
        // returned if the package is not installed.
        if (packageName.equals(context.getPackageName())) {
            widgetContext = context;
        } else {
            try {
                widgetContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        return widgetContext;
    }
    
    public void initiate(Context widgetContext, Activity activity, AdvWidgetHost host, UUID id) throws Exception {
        // Order matters: setId comes first because the widget passes its id to the host proxy
        // during "init" and uses it in onCreate to restore its config; setActivity precedes
        // onCreate so getActivity works there.
        setId(id);
        init(host);
        setActivity(activity);
        onCreate(widgetContext);
    }
    
    public static AdvWidgetProxy createAdvWidgetProxy_test(Map<String, Object> comm) {
        // Wraps a supplied map directly, skipping package and class loading.
        return new AdvWidgetProxy(comm);
    }
}
