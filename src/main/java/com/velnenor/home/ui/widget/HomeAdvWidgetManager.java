package com.velnenor.home.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidget;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHost;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.data.AdvWidgetItem;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages active widgets.
 * Helper class which contacts the framework/proxy on how to control a particular instance of a widget
 */
public class HomeAdvWidgetManager {

    private static final String TAG = "HomeAdvWidgetManager";

    protected Activity mActivity;

    protected Worker mWorker;

    /* map of all active widgets */
    private final ConcurrentMap<UUID, HomeAdvWidget> mRegisteredWidgets =
            new ConcurrentHashMap<UUID, HomeAdvWidget>();

    private final ConcurrentMap<UUID, PendingAdvWidget> mPendingWidgets =
            new ConcurrentHashMap<UUID, PendingAdvWidget>();

    /**
     * Listener for when an advanced widget has been loaded or failed to load.
     */
    public interface OnLoadListener {
        /**
         * Invoked when an advanced widget has been successfully loaded.
         *
         * @param widget the loaded widget.
         */
        public void onAdvWidgetLoaded(HomeAdvWidget widget);

        /**
         * Invoked when an advanced widget failed to load.
         */
        public void onAdvWidgetLoadingFailed();
    }

    /**
     * @param name not used.
     * @param activity the host activity.
     * @param worker worker to perform async tasks on.
     */
    public HomeAdvWidgetManager(String name, Activity activity,
            Worker worker) {
        mActivity = activity;
        mWorker = worker;
    }

    /**
     * @param activity the host activity.
     * @param worker and worker to perform async tasks on.
     */
    public HomeAdvWidgetManager(Activity activity,
            Worker worker) {
        this(null, activity, worker);
    }

    /**
     * @return a random unique id to be associated with new widget instances.
     */
    public UUID generateId() {
        UUID id = UUID.randomUUID();
        return id;
    }


    /**
     * Load an advanced widget asynchronously.
     *
     * @param packageName the package name.
     * @param className the class name.
     * @param uuid the instance id for this widget.
     * @param listener the listener to be called with result of loading.
     * @param handler the handler to run the listener on.
     */
    public void loadWidgetAsync(final String packageName,
            final String className,
            final UUID uuid,
            final OnLoadListener listener,
            final Handler handler) {
        // Class loading runs on the worker; proxy creation and the lifecycle calls in onFinish run
        // wherever the worker finishes tasks.
        mWorker.post(new Worker.Task() {
            private HomeAdvWidget mWidget;

            @Override
            public void onExecute() {
                if (uuid != null) { // if uuid is null just do nothing
                    try {
                        final HomeAdvWidget w =
                                HomeAdvWidgetFactory.createInstance(
                                        packageName, className);
                        w.setId(uuid);
                        w.setHostActivity(mActivity);
                        w.setHost(new HomeAdvWidgetHost());
                        w.createClazzWithLegacySupport();
                        mWidget = w;
                    } catch (RuntimeException e) {
                        Logx.Short.e("FATAL EXCEPTION loading advanced widget: " + packageName);
                        // The exception is logged with the package name and rethrown, so a failing
                        // load is not silently treated as a failure callback.
                        throw e;
                    }
                }
            }

            @Override
            public void onFinish() {
                // A null widget means either a null uuid or a failure before the widget was
                // stored; both are reported as a loading failure.
                if (mWidget == null || !mWidget.createProxy()) {
                    notifyAdvWidgetLoadingFailed(handler, listener, packageName);
                } else {
                    mWidget.onInit();
                    mWidget.onCreate();
                    int res = mWidget.onConfigure();
                    switch (res) {
                        case AdvWidget.CONFIG_FAILED:
                            mWidget.onConfigurationFail();
                            mWidget.onRemove();
                            notifyAdvWidgetLoadingFailed(handler, listener,
                                    mWidget.getPackageName());
                            break;
                        case AdvWidget.CONFIG_PENDING:
                            // A pending configuration waits for HomeAdvWidgetHost.onConfigured;
                            // putIfAbsent keeps any earlier pending entry for the same uuid.
                            mPendingWidgets.putIfAbsent(uuid, // Add this as a pending widget and finish the load when we get the callback.
                                    new PendingAdvWidget(mWidget, listener, handler));
                            break;
                        case AdvWidget.CONFIG_SUCCESS: {
                            mWidget.onConfigurationSuccess();
                            mWidget.createHostView();
                            // If another load already registered this uuid, the listener gets the
                            // existing instance and the new one is dropped.
                            HomeAdvWidget existingWidget = mRegisteredWidgets.putIfAbsent(
                                    uuid, mWidget);
                            if (existingWidget != null) {
                                mWidget = existingWidget;
                            }
                            notifyAdvWidgetLoaded(handler, listener, mWidget);
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronously load an advanced widget, without configuration.
     *
     * @param packageName of the widget.
     * @param className of the widget.
     * @param uuid for the widget. If a widget with this id is already registered, that
     *            instance is returned.
     * @return the widget object, or null if uuid is null.
     */
    public HomeAdvWidget loadWidgetSync(String packageName,
            String className,
            UUID uuid) {
        HomeAdvWidget rval = null;
        if (uuid != null) {
            // A registered instance is returned as-is, without configuration or lifecycle calls.
            rval = mRegisteredWidgets.get(uuid);
            if (rval == null) {
                rval = HomeAdvWidgetFactory.createInstance(packageName, className);
                rval.setId(uuid);
                rval.setHostActivity(mActivity);
                rval.setHost(new HomeAdvWidgetHost());
                rval.createClazzWithLegacySupport();
                // putIfAbsent resolves a race with a concurrent load of the same uuid in favour of
                // whichever instance was stored first.
                HomeAdvWidget existingWidget = mRegisteredWidgets.putIfAbsent(uuid, rval);
                if (existingWidget != null) {
                    rval = existingWidget;
                }
            }
        }
        return rval;
    }

    /**
     * Initialize, create and set view of widget. For committed widgets it is needed to
     * set the view before it can be displayed.
     *
     * @param widget the widget to initialize.
     * @return true if success.
     */
    public boolean initializeWidget(HomeAdvWidget widget) {
        boolean success = true;
        if (widget.getProxy() == null) {
            success = widget.createProxy();
        }
        // Init and create run only for widgets not yet created, so calling this again on a created
        // widget only adds a missing host view.
        if (success && widget.getLifeCycleState() < HomeAdvWidget.STATE_CREATED) {
            success = widget.onInit();
            if (success) {
                success = widget.onCreate();
            }
        }
        // widgets that are not fully initialized before view has been set
        // should get view when applying customize.
        if (success && widget.getHostView() == null) {
            success = widget.createHostView();
        }
        return success;
    }

    /**
     * Load and apply customization on the widget.
     *
     * @param item the widget to customize.
     * @param data the customization data.
     */
    public void customizeAdvWidget(AdvWidgetItem item, Bundle data) {
        HomeAdvWidget widget = mRegisteredWidgets.get(item.getId());
        if (widget == null) {
            // Customizing requires a registered widget, that is one loaded by loadWidgetSync or a
            // successful asynchronous load.
            throw new IllegalStateException("HomeAdvWidget was not loaded before trying to customize");
        }
        initializeWidget(widget);
        widget.onCustomize(data);
    }

    /**
     * Removes an instance of an advanced widget.
     *
     * @param widgetId the id of the widget.
     */
    public void removeWidget(UUID widgetId) {
        // The widget leaves the registry before its teardown runs, so lookups during teardown no
        // longer find it.
        HomeAdvWidget widget = mRegisteredWidgets.remove(widgetId);
        if (widget != null) {
            widget.onRemove();
        }
    }

    /**
     * Destroy an instance of an advanced widget. Removing widget from list of registered widgets.
     * This will call onDestroy on the corresponding advanced widget.
     *
     * @param widgetId the id of the widget.
     */
    public void destroyWidget(UUID widgetId) {
        HomeAdvWidget widget = mRegisteredWidgets.remove(widgetId);
        if (widget != null) {
            widget.onDestroy();
        }
    }

    /**
     * Handle onDestroy of advanced widgets. Including all pending widgets which are not yet
     * registered.
     */
    public void onDestroy() {
        Iterator<Map.Entry<UUID, HomeAdvWidget>> iterator = mRegisteredWidgets.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, HomeAdvWidget> entry = iterator.next();
            HomeAdvWidget advWidget = entry.getValue();
            advWidget.onDestroy();
        }
        mRegisteredWidgets.clear();

        Iterator<Map.Entry<UUID, PendingAdvWidget>> pendingIterator =
                mPendingWidgets.entrySet().iterator();
        while (pendingIterator.hasNext()) {
            Map.Entry<UUID, PendingAdvWidget> entry = pendingIterator.next();
            PendingAdvWidget pendingAdvWidget = entry.getValue();
            HomeAdvWidget advWidget = pendingAdvWidget.mAdvWidget;
            advWidget.onDestroy();
            // The listener is dropped so a late configuration callback cannot reach it, though the
            // entries are also cleared below.
            pendingAdvWidget.mListener = null;
        }
        mPendingWidgets.clear();
    }

    /**
     * Handle configuring of pending widgets
     *
     * @param id the id of the widget.
     * @param result the result of the configuring.
     */
    protected void configuredWidget(UUID id, int result) {
        //Handle configuration of the widget, if it is pending
        PendingAdvWidget pendingAdvWidget = mPendingWidgets.remove(id);
        if (pendingAdvWidget != null) {
            HomeAdvWidget advWidget = pendingAdvWidget.mAdvWidget;
            Handler handler = pendingAdvWidget.mHandler;
            OnLoadListener listener = pendingAdvWidget.mListener;
            // Only CONFIG_SUCCESS counts as success; any other result removes the widget and
            // reports a failure.
            if (result == AdvWidget.CONFIG_SUCCESS)  {
                advWidget.onConfigurationSuccess();
                advWidget.createHostView();
                // Pending widgets that finish configuring are added to the registered map here.
                HomeAdvWidget existingWidget = mRegisteredWidgets.putIfAbsent(id, advWidget);
                if (existingWidget != null) {
                    advWidget = existingWidget;
                }
                notifyAdvWidgetLoaded(handler, listener, advWidget);
            } else {
                advWidget.onConfigurationFail();
                advWidget.onRemove();
                notifyAdvWidgetLoadingFailed(handler, listener, advWidget.getPackageName());

            }
        }
    }

    private void notifyAdvWidgetLoaded(Handler handler, final OnLoadListener listener,
            final HomeAdvWidget advWidget) {
        // Listener callbacks always run on the caller's handler, never directly on the calling
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdvWidgetLoaded(advWidget);
            }
        });
    }

    private void notifyAdvWidgetLoadingFailed(Handler handler, final OnLoadListener listener,
            final String packageName) {
        Log.e(TAG, "AdvWidget failed to load:" + packageName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdvWidgetLoadingFailed();
            }
        });
    }

    /**
     * Represents an AdvWidgets with its listener and handler.
     * (Static so it does not hold reference to outer class)
     */
    private static class PendingAdvWidget {
        HomeAdvWidget mAdvWidget;

        Handler mHandler;

        OnLoadListener mListener;

        public PendingAdvWidget(HomeAdvWidget advWidget, OnLoadListener listener, Handler handler) {
            mAdvWidget = advWidget;
            mListener = listener;
            mHandler = handler;
        }
    }

    /**
     * Inner class implementing the host interface to the widget
     */
    class HomeAdvWidgetHost extends AdvWidgetHost {

        @Override
        public void addFullScreenEffect(View fullScreenEffectView) {
            // not needed
        }

        @Override
        public void removeFullScreenEffect(View fullScreenEffectView) {
            // not needed
        }

        @Override
        public void showWidgetPicker(String packageName, String title, String[] subtitles,
                String[] descriptions) {
            // not needed
        }

        @Override
        public void onConfigured(int result) {
            // getId is the host's own id, which is expected to match the uuid the pending widget
            // was stored under.
            UUID id = getId();
            configuredWidget(id, result);
        }
    }

}
