/*
 * Sets up and tears down a home screen inside a retained fragment. onCreate builds the package
 * handler, the app widget manager, the main view, and the resource loaders and item view creators,
 * which it registers by item class in shared factories. onActivityCreated picks the requested
 * orientation and registers the adv widget pieces that need the Activity. It then either runs the
 * customization process, whose completion callback calls showMainView, or calls showMainView at
 * once. onDetach undoes the per-Activity setup and onDestroy undoes the rest. Activity results and
 * dialog actions reach listeners keyed by request code, and an inner receiver tracks accessory and
 * wifi display broadcasts between onStart and onStop.
 */
package com.velnenor.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quadania.launcher.Proxy;
import com.quadania.launcher.R;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.customization.CustomizationProcess;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.ItemCreatorImpl;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceLoader;
import com.velnenor.home.model.ResourceLoaderFactory;
import com.velnenor.home.presenter.resource.ActivityResourceLoader;
import com.velnenor.home.presenter.resource.AdvWidgetResourceLoader;
import com.velnenor.home.presenter.resource.AppWidgetResourceLoader;
import com.velnenor.home.presenter.resource.FolderResourceLoader;
import com.velnenor.home.presenter.resource.ShortcutResourceLoader;
import com.velnenor.home.presenter.view.ActivityItemViewCreator;
import com.velnenor.home.presenter.view.AdvWidgetItemViewCreator;
import com.velnenor.home.presenter.view.FolderItemViewCreator;
import com.velnenor.home.presenter.view.ShortcutItemViewCreator;
import com.velnenor.home.presenter.view.WidgetItemViewCreator;
import com.velnenor.home.shortcut.ShortcutManager;
import com.velnenor.home.statistics.TrackingUtil;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.widget.HomeAdvWidgetManager;
import com.velnenor.home.ui.widget.HomeAppWidgetManager;
import com.velnenor.home.ui.widget.HomeWidgetManagerFactory;
import com.velnenor.home.util.MathUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * HomeFragment is the main component of the Home app. It sets up the resource
 * loaders, item view creators, widget managers and the main view, runs the
 * customization process when needed and handles activity results and dialogs.
 *
 * <ul>
 * <li>
 * HomeFragment obtains the different Managers handling the storage.
 * </li>
 * <li>HomeFragment creates the root objects of the UI.</li>
 * <li>
 * The {@link com.velnenor.home.model.PackageHandler} keeps track of installed
 * applications on the device.
 * </li>
 * <li>
 * HomeFragment invokes the customization process for the initial state.
 * </li>
 * </ul>
 */
public class HomeFragment extends Fragment implements IntentHandler {

    private static final String LOG_TAG = HomeFragment.class.getSimpleName();

    /**
     * Bundle key under which mCustomizationDone is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String INSTANCE_STATE_CUSTOMIZATION_DONE = "customization_done";

    /**
     * Broadcast action sent from the completion callback only when a non-upgrade customization
     * actually executed.
     */
    private static final String ACTION_CUSTOMIZATION_DONE = "com.sonyericsson.home.CUSTOMIZATION_DONE";

    /**
     * Tag of the progress dialog fragment, used both to skip showing a second one and to find it
     * again for removal.
     */
    private static final String CUSTOMIZATION_DIALOG = "customizationDialog";

    private static final String CUST_TAG = "CustomizationProcess";

    /**
     * Shared by all instances and starting at 100, so the first generated request code is 100, the
     * next 101, and so on; getAndIncrement hands out distinct codes even to concurrent callers.
     */
    private static AtomicInteger sIdCounter = new AtomicInteger(100);

    /**
     * Read only in onCreate, so setTestMode must be called before the fragment is created to have
     * any effect.
     */
    private static boolean sTestMode;

    /**
     * Created in onCreate and nulled in onDestroy; lifecycle callbacks check it for null because
     * they can run outside that window.
     */
    private MainView mMainView;

    /**
     * The one dialog currently tracked: set by onDialogFragmentCreated, cleared when a dialog is
     * destroyed, cancelled on a home press and dismissed in onDestroy.
     */
    private HomeDialogFragment mCurrentDialogFragment;

    /*DialogActionHandler used to handle the dialog action*/
    private DialogActionHandler mDialogActionHandler;

    /*Default requested orientation, based on the auto-rotate setting and the UI mode*/
    private int mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    /*Tracks orientation requests from accessories and wifi display*/
    private OrientationRequestReceiver mOrientationRequestReceiver =
            new OrientationRequestReceiver();
    /* Used to know if orientation has changed */
    private int mCurrentOrientation = -1;

    /**
     * Delivers each onActivityResult to the listener added for its request code through
     * addActivityResultListener.
     */
    private ActivityResultHandler mActivityResultHandler = new ActivityResultHandler();

    /**
     * Created in onCreate, asked in onDetach to release the resources of the widget loaders, and
     * destroyed in onDestroy.
     */
    private ResourceHandler mResourceHandler;

    /**
     * One worker shared by both widget managers and the folder manager.
     */
    private Worker mMainWorker;

    /**
     * Bound to the main looper; given to the item creator and registered with the customization
     * listener.
     */
    private Handler mHandler;

    /**
     * Count of activities started for a result and not yet answered; it goes up only when a start
     * succeeds and isRequestPending reports whether it is non-zero.
     */
    private int mRequestCounter = 0;

    /*variable used to keep track if HomeFragment has focus*/
    private boolean mFocused;

    /**
     * Whether the customization process is done. Kept in the saved instance
     * state so the customization is not run again when the fragment is recreated.
     * @see com.velnenor.home.customization.CustomizationProcess
     */
    private boolean mCustomizationDone;

    /**
     * True while the main view sits in the current Activity's content view; set by showMainView,
     * cleared in onDetach so a new Activity gets it again.
     */
    private boolean mIsShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps these fields, including the main view, across Activity
        // recreation; onAttach, onActivityCreated and onDetach run again for each new Activity,
        // but onCreate and onDestroy do not.
        setRetainInstance(true);

        // Restoring the flag makes onActivityCreated go straight to showMainView instead of
        // customizing again.
        if (savedInstanceState != null) {
            mCustomizationDone = savedInstanceState.getBoolean(INSTANCE_STATE_CUSTOMIZATION_DONE, false);
            Log.d(CUST_TAG, "onCreate, save state:" + mCustomizationDone);
        }

        // The worker and handler must exist before the managers and the item creator below, which
        // take them as arguments.
        mMainWorker = new Worker();
        mHandler = new Handler(Looper.getMainLooper());

        final Activity activity = getActivity();
        final Context appContext = activity.getApplicationContext();

        // Gives DialogFactory a static reference to this fragment; onDestroy sets it back to null.
        DialogFactory.setHomeFragmentInstance(this);

        PackageHandler packageHandler = ((HomeApplication) appContext).getPackageHandler();
        // Loads installed package data before the activity loader, the folder manager and the main
        // view receive the handler.
        packageHandler.load();

        /* Initialize the widget manager first. */
        final HomeAppWidgetManager widgetManager = new HomeAppWidgetManager(appContext, mMainWorker);
        HomeWidgetManagerFactory.setHomeAppWidgetManagerInstance(widgetManager);
        widgetManager.setIntentHandler(this);


        //updating the cellsize cache before necessary config is set.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        widgetManager.calculateCellDimensions(display);

        // Gets the same shared factory instance into which the loaders are registered just below.
        mResourceHandler = new ResourceHandler(appContext, ResourceLoaderFactory.getFactory());

        BadgeManager badgeManager = StorageManager.getBadgeManager(appContext);

        ResourceLoaderFactory resourceFactory = ResourceLoaderFactory.getFactory();
        // One activity loader and one shortcut loader serve both top-level items and, through the
        // folder loader's own registry, items inside folders.
        ActivityResourceLoader activityResourceLoader = new ActivityResourceLoader(appContext,
                packageHandler, badgeManager);
        ShortcutResourceLoader shortcutResourceLoader = new ShortcutResourceLoader(appContext);
        ShortcutManager shortcutManager = StorageManager.getShortcutManager(appContext);
        shortcutManager.setIntentHandler(this);
        FolderManager folderManager = StorageManager.getFolderManager(appContext, packageHandler, mMainWorker);
        FolderResourceLoader folderResourceLoader = new FolderResourceLoader(appContext,
                folderManager);
        folderResourceLoader.registerLoader(ActivityItem.class, activityResourceLoader);
        folderResourceLoader.registerLoader(ShortcutItem.class, shortcutResourceLoader);

        // Only item types whose loaders need nothing beyond the application context are registered
        // here; the adv widget loader is registered per Activity in onActivityCreated.
        resourceFactory.registerLoader(ActivityItem.class, activityResourceLoader);
        resourceFactory.registerLoader(ShortcutItem.class, shortcutResourceLoader);
        resourceFactory.registerLoader(FolderItem.class, folderResourceLoader);
        resourceFactory.registerLoader(WidgetItem.class, new AppWidgetResourceLoader());

        Resources resources = getResources();
        PageItemViewFactory viewFactory = PageItemViewFactory.getFactory();
        viewFactory.registerItemViewCreator(ActivityItem.class, new ActivityItemViewCreator(resources));
        viewFactory.registerItemViewCreator(FolderItem.class, new FolderItemViewCreator(resources));
        viewFactory.registerItemViewCreator(ShortcutItem.class, new ShortcutItemViewCreator(resources));
        viewFactory.registerItemViewCreator(WidgetItem.class, new WidgetItemViewCreator(widgetManager));

        // The item creator posts through mHandler and writes through the shortcut and folder
        // managers.
        ItemCreator itemCreator = new ItemCreatorImpl(resources, mHandler, shortcutManager, folderManager);

        mDialogActionHandler = new DialogActionHandler();

        mMainView = new MainView(appContext, this, packageHandler, mResourceHandler,
                folderManager, badgeManager, mDialogActionHandler, itemCreator);
        mMainView.onCreate();
        mMainView.setupAccessibility();
        mMainView.setSystemUiTransparent(true);

        // Focus events from the wrapped views are routed to the main view.
        ViewWrappersRoot viewWrappersRoot = mMainView.setupViewWrappers();
        viewWrappersRoot.setFocusEventListener(mMainView);

        // Proxy view testing is set up only when setTestMode ran before this onCreate.
        if (sTestMode) {
            mMainView.setupProxyViewTesting();
        }

        // The view is built but not yet placed in any Activity; showMainView does that once the
        // Activity is created.
        mIsShowing = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isAdded is logged because later steps depend on getActivity being non-null.
        Log.d(CUST_TAG, "onActivityCreated:" + isAdded());
        final Activity activity = getActivity();
        final Context appContext = activity.getApplicationContext();

        //Orientation persistence/support
        if (Proxy.Configuration.getAutoRotate(appContext, activity.getResources())) {
            // With auto-rotate on, the user's rotation setting decides the orientation.
            mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        } else {
            UiModeManager uiModeManager = (UiModeManager) activity
                    .getSystemService(Context.UI_MODE_SERVICE);
            // The normal UI mode locks to no sensor; any other UI mode type follows the sensor.
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_NORMAL) {
                mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            } else {
                mDefaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
        }

        // Because the receiver belongs to the retained fragment, it keeps the orientation it last
        // requested. For example, if an accessory connected under the previous Activity, it holds
        // ACCESSORY_ORIENTATION, which differs from the default and is applied to this Activity.
        // It holds ORIENTATION_UNSPECIFIED until a relevant broadcast arrives.
        int orientation = mOrientationRequestReceiver.getOrientation();
        //use the default orientation unless an accessory or wifi display requested another one
        if (orientation == mDefaultOrientation ||
                orientation == OrientationRequestReceiver.ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(mDefaultOrientation);
        } else {
            activity.setRequestedOrientation(orientation);
        }

        // The adv widget manager is built with the Activity itself, so it is created on each
        // attach and destroyed in onDetach.
        final HomeAdvWidgetManager advWidgetManager = new HomeAdvWidgetManager(activity, mMainWorker);
        HomeWidgetManagerFactory.setHomeAdvWidgetManagerInstance(advWidgetManager);
        // The app widget manager was built in onCreate; it starts listening on every attach and
        // its onDetach is called on every detach.
        final HomeAppWidgetManager appWidgetManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if (appWidgetManager != null) {
            appWidgetManager.startListening();
        }

        final ResourceLoaderFactory resourceFactory = ResourceLoaderFactory.getFactory();
        resourceFactory.registerLoader(AdvWidgetItem.class, new AdvWidgetResourceLoader());

        PageItemViewFactory viewFactory = PageItemViewFactory.getFactory();
        viewFactory.registerItemViewCreator(
                AdvWidgetItem.class, new AdvWidgetItemViewCreator(advWidgetManager));

        // Runs after both item view creators are registered so the factory picks up the current
        // Activity's resources.
        viewFactory.updateConfiguration(getResources());

        Log.d(CUST_TAG, "Customization: " + mCustomizationDone);
        // mCustomizationDone is only set true by a successful completion callback, so a failed or
        // never-finished run is tried again on the next attach.
        if (!mCustomizationDone) {
            // Perform any customizations to the application data.

            final Storage storage = StorageManager.getStorage(appContext);
            // onCreate keeps only the resource handler, worker and handler as fields, so the
            // storage pieces needed for customization are fetched again here.
            final PackageHandler packageHandler = ((HomeApplication)appContext).getPackageHandler();
            final BadgeManager badgeManager = StorageManager.getBadgeManager(appContext);
            final FolderManager folderManager = StorageManager.getFolderManager(appContext, packageHandler, mMainWorker);

            doCustomization(appContext, packageHandler, folderManager, storage, badgeManager);
        } else {
            showMainView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMainView != null) {
            // mMainView is null once onDestroy has run.
            mMainView.onStart();
        }
        TrackingUtil.startSession(getActivity());
        // Registered in onStart and unregistered in onStop, so broadcasts arrive only while
        // started; the states the receiver stored survive in between.
        mOrientationRequestReceiver.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMainView != null) {
            mMainView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether customization finished, so a recreated fragment restored from this
        // Bundle skips it.
        outState.putBoolean(INSTANCE_STATE_CUSTOMIZATION_DONE, mCustomizationDone);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMainView != null) {
            mMainView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMainView != null) {
            mMainView.onStop();
        }
        TrackingUtil.stopSession(getActivity());
        // Must run against the same Activity used in register; onStop comes before onDetach, so
        // getActivity still returns it.
        mOrientationRequestReceiver.unregister();
    }

    @Override
    public void onDetach() {
        // Undoes what onActivityCreated added for the Activity being detached.
        ResourceLoaderFactory resourceFactory = ResourceLoaderFactory.getFactory();

        // The adv widget loader's resources are released before the loader is unregistered, while
        // its loader id can still be read.
        ResourceLoader resourceLoader = resourceFactory.getResourceLoader(AdvWidgetItem.class);
        if (resourceLoader != null && mResourceHandler != null) {
            mResourceHandler.releaseAllResourcesForLoader(resourceLoader.getLoaderId());
            resourceFactory.unregisterLoader(AdvWidgetItem.class);
        }

        // Widget item resources are released, but the loader stays registered because it was
        // registered in onCreate and is removed only in onDestroy.
        resourceLoader = resourceFactory.getResourceLoader(WidgetItem.class);
        if (resourceLoader != null && mResourceHandler != null) {
            mResourceHandler.releaseAllResourcesForLoader(resourceLoader.getLoaderId());
        }

        PageItemViewFactory viewFactory = PageItemViewFactory.getFactory();
        viewFactory.unregisterItemViewCreator(AdvWidgetItem.class);

        // The adv widget manager is bound to the old Activity, so it is destroyed and the factory
        // reference cleared; the next onActivityCreated builds a new one.
        HomeAdvWidgetManager advWidgetManager =
                HomeWidgetManagerFactory.getHomeAdvWidgetManagerInstance();
        if (advWidgetManager != null) {
            advWidgetManager.onDestroy();
        }
        HomeWidgetManagerFactory.setHomeAdvWidgetManagerInstance(null);

        final HomeAppWidgetManager widgetManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if (widgetManager != null) {
            widgetManager.onDetach();
        }
        // The retained view is taken out of the FrameLayout that showMainView made, because a view
        // that still has a parent cannot be added to the next Activity's container.
        if (mMainView != null) {
            mMainView.onDetach();
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeView(mMainView);
            }
        }
        // Lets the next showMainView attach the view to the new Activity.
        mIsShowing = false;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed first, while the main view and the handlers they may call still
        // exist.
        if (mCurrentDialogFragment != null) {
            mCurrentDialogFragment.dismiss();
            mCurrentDialogFragment = null;
        }
        if(mMainView !=null){
            mMainView.onDestroy();
            mMainView = null;
        }
        // Non-null here because onCreate created it; onDetach already released the widget loaders'
        // resources and this releases the rest.
        mResourceHandler.onDestroy();
        mResourceHandler = null;

        HomeAppWidgetManager widgetManager = HomeWidgetManagerFactory.getHomeAppWidgetManagerInstance();
        if (widgetManager != null) {
            widgetManager.onDestroy();
        }
        // Clears the static references so no later caller reaches managers from a destroyed
        // fragment.
        HomeWidgetManagerFactory.setHomeAppWidgetManagerInstance(null);
        StorageManager.clear();

        ResourceLoaderFactory resourceFactory = ResourceLoaderFactory.getFactory();
        // Removes the four loaders and view creators registered in onCreate; the adv widget ones
        // were already removed in onDetach.
        resourceFactory.unregisterLoader(ActivityItem.class);
        resourceFactory.unregisterLoader(ShortcutItem.class);
        resourceFactory.unregisterLoader(FolderItem.class);
        resourceFactory.unregisterLoader(WidgetItem.class);

        PageItemViewFactory viewFactory = PageItemViewFactory.getFactory();
        viewFactory.unregisterItemViewCreator(ActivityItem.class);
        viewFactory.unregisterItemViewCreator(FolderItem.class);
        viewFactory.unregisterItemViewCreator(ShortcutItem.class);
        viewFactory.unregisterItemViewCreator(WidgetItem.class);

        // Listeners are dropped and the dialog handler nulled, so onDialogButtonClicked does
        // nothing after this point.
        mActivityResultHandler.removeAllListeners();
        mDialogActionHandler.removeAllListeners();
        mDialogActionHandler = null;

        DialogFactory.setHomeFragmentInstance(null);
        super.onDestroy();
    }

    /**
     * Called when the activity receives a back button press.
     *
     * <p>The press is passed on to the main view, which decides how to react.</p>
     */
    public void onBackButtonPressed() {
        if (mMainView != null) {
            mMainView.onBackButtonPressed();
        }
    }

    public void onHomeButtonPressed(boolean isHomeScreenInFront) {
        // An open dialog is cancelled before the main view reacts to the home press.
        if (mCurrentDialogFragment != null) {
            mCurrentDialogFragment.cancelDialog();
            mCurrentDialogFragment = null;
        }
        if (mMainView != null) {
            mMainView.onHomeButtonPressed(isHomeScreenInFront);
        }
    }

    public void onDialogButtonClicked(int id, Bundle state) {
        // Forwards to the listener added for this id; ignored once onDestroy has nulled the
        // handler.
        if (mDialogActionHandler != null) {
            mDialogActionHandler.handleDialogAction(id, state);
        }
    }

    public void onDialogFragmentCreated(HomeDialogFragment newFragment) {
        mCurrentDialogFragment = newFragment;
    }

    public void onDialogFragmentDestroyed(HomeDialogFragment doomedFragment) {
        // The argument is not compared with the tracked dialog: any destroyed dialog clears the
        // reference.
        mCurrentDialogFragment = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Decremented with a floor of zero, so a result for a request that was not counted cannot
        // make it negative: with the counter at 0, clamp(-1, 0, MAX) gives 0.
        mRequestCounter = MathUtil.clamp(mRequestCounter - 1, 0, Integer.MAX_VALUE);
        mActivityResultHandler.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void launchActivityForResult(Intent intent, int requestCode, String noActivityFoundMsg) {
        // Starting needs the Activity; when not added the call does nothing and the counter is
        // unchanged.
        if (isAdded()) {
            final Activity activity = getActivity();
            boolean started = startActivitySafelyForResult(activity.getApplicationContext(),
                    intent, requestCode, noActivityFoundMsg);
            // Only successful starts are counted, because a failed start never produces an
            // onActivityResult to decrement it.
            if (started) {
                mRequestCounter++;
            }
        }
    }

    @Override
    public void addActivityResultListener(int requestCode,
            ActivityResultHandler.ActivityResultListener listener) {
        mActivityResultHandler.addListener(requestCode, listener);

    }

    @Override
    public boolean isRequestPending() {
        // True while at least one counted request has not yet been answered.
        return mRequestCounter != 0;
    }

    @Override
    public int generateUniqueRequestCode() {
        // Callers use the returned code both to launch and to add their listener, so the two
        // match.
        return sIdCounter.getAndIncrement();
    }

    public MainView getMainView() {
        return mMainView;
    }

    public void setFocused(boolean focused) {
        mFocused = focused;
    }

    public boolean isFocused() {
        return mFocused;
    }

    /**
     * Adapts the listener registry of DialogActionResultHandler to the DialogHandler interface. It
     * is a static class, so it holds no reference to the fragment.
     */
    private static class DialogActionHandler extends DialogActionResultHandler implements DialogHandler {

        @Override
        public void addDialogActionListener(int requestCode,
                DialogActionResultHandler.DialogActionListener listener) {
            addListener(requestCode, listener);
        }

        @Override
        public void removeDialogActionListener(int requestCode) {
            removeListener(requestCode);
        }
    }

    /**
     * Returns true when startActivityForResult did not throw ActivityNotFoundException. On that
     * exception it shows a toast with noActivityFoundMsg unless the message is empty, so the
     * message must be non-null because isEmpty is called on it.
     */
    private boolean startActivitySafelyForResult(Context context, Intent activityIntent,
            int requestCode, String noActivityFoundMsg) {
        boolean started = false;
        try {
            startActivityForResult(activityIntent, requestCode);
            started = true;
        } catch (ActivityNotFoundException anfEx) {
            if (!noActivityFoundMsg.isEmpty()) {
                Toast.makeText(context, noActivityFoundMsg, Toast.LENGTH_SHORT).show();
            }
        }
        return started;
    }

    /**
     * Performs the customization of the application data.
     *
     * This method starts a CustomizationProcess and shows the main view once it has
     * completed.
     * @see CustomizationProcess
     * @param context
     * @param packageHandler
     * @param folderManager
     * @param storage
     */
    private void doCustomization(final Context context, final PackageHandler packageHandler,
            FolderManager folderManager, final Storage storage, final BadgeManager badgeManager) {
    	
        // Pins the current orientation while customization runs: in portrait with a requested mode
        // of USER, PORTRAIT is requested. If the orientation is neither landscape nor portrait,
        // the current mode is kept. Each completion branch that ends the process restores
        // currentOrientationMode.
        final int currentOrientationMode = getActivity().getRequestedOrientation();
        final int currentOrientation = getResources().getConfiguration().orientation;
        getActivity().setRequestedOrientation(
                currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : currentOrientation == Configuration.ORIENTATION_PORTRAIT
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : currentOrientationMode);

        final CustomizationProcess custProcess = new CustomizationProcess();

        final ApplicationCustomizationFactory factory = new ApplicationCustomizationFactory(context, packageHandler, folderManager, storage);

        // initialize runs before a listener is added or customize is called.
        custProcess.initialize();

        custProcess.addCustomizationListener(new CustomizationProcess.CustomizeListener() {

            // Remembers how the run started, because the completion callback treats failure
            // differently for upgrades.
            private boolean mIsUpgrading = false;

            @Override
            public void onCustomizationStarted(boolean isUpgrading) {

                int message_id = isUpgrading ? R.string.home_customization_upgrading_txt
                                             : R.string.home_customization_run_customization_txt;
                // getString needs an attached fragment; when not added the message is null, and
                // showCustomizationDialog then shows nothing anyway.
                String message = isAdded() ? getString(message_id) : null;
                Log.d(CUST_TAG, "onCustomizationStarted:" + isUpgrading);
                mIsUpgrading = isUpgrading;

                showCustomizationDialog(message);
            }

            @Override
            public void onCustomizationCompleted(boolean success, boolean customizationExecuted) {
                Log.d(CUST_TAG, "onCustomizationCompleted:" + success + " && " + customizationExecuted);
                if (success) {

                    // Set before showMainView so a later onSaveInstanceState stores true.
                    mCustomizationDone = true;

                    // Finalizing applies only when a customization actually ran, not when the
                    // process found nothing to do.
                    if (customizationExecuted) {
                        custProcess.finalizeCustomization();
                    }

                    dismissCustomizationDialog();

                    // The broadcast and the tracking event are sent only after a first-time run
                    // that executed, never after an upgrade.
                    if (!mIsUpgrading) {
                        if (customizationExecuted) {
                            context.sendBroadcast(new Intent(HomeFragment.ACTION_CUSTOMIZATION_DONE));
                            TrackingUtil.sendEvent("ActiveUser", null, 0L);
                        }
                    }
                    custProcess.destroy();

                    // The orientation can only be restored while attached; showMainView itself
                    // returns early when not added.
                    if (isAdded()) {
                        getActivity().setRequestedOrientation(currentOrientationMode);
                    }
                    showMainView();
                } else {
                    // A failed upgrade calls customize again with the same arguments. The dialog
                    // stays up and mCustomizationDone stays false until a later run succeeds.
                    if (mIsUpgrading) {
                        custProcess.customize(context, packageHandler, factory);
                    } else {
                        // A failed first-time run still shows the main view but leaves
                        // mCustomizationDone false, so the next onActivityCreated of this retained
                        // fragment runs customization again.
                        dismissCustomizationDialog();

                        custProcess.destroy();

                        if (isAdded()) {
                            getActivity().setRequestedOrientation(currentOrientationMode);
                        }
                        showMainView();
                    }
                }
            }
        }, mHandler);

        // Started only after the listener is registered, so the start and completion callbacks are
        // not missed.
        custProcess.customize(context, packageHandler, factory);
    }

    /**
     * The main view is attached to a new container only once per attach. mIsShowing is reset in
     * onDetach, so the retained view is re-attached to a new activity. The orientation check runs
     * on every call while added. A new landscape or portrait orientation forces a full layout;
     * otherwise only the content is reloaded. Other orientation values never update
     * mCurrentOrientation.
     */
    private void showMainView() {
        if (!mIsShowing && mMainView != null && isAdded()) {
            // A new FrameLayout is made for each Activity because onDetach left the old container
            // with the old Activity.
            FrameLayout fragmentContainer = new FrameLayout(getActivity());
            fragmentContainer.addView(mMainView);
            getActivity().setContentView(fragmentContainer);
            mIsShowing = true;
        }
        // getResources needs an attached fragment, so the orientation check is skipped when not
        // added.
        if (!isAdded()) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        // mCurrentOrientation starts at -1, so the first call in portrait records PORTRAIT and
        // forces a layout; a later call still in portrait only reloads the content.
        if ((mCurrentOrientation != orientation) &&
                (orientation == Configuration.ORIENTATION_LANDSCAPE ||
                        orientation == Configuration.ORIENTATION_PORTRAIT)) {
            mCurrentOrientation = orientation;
            // The orientation has changed, so force a new layout of the whole view
            if (mMainView != null) {
                mMainView.forceLayoutInNextLayoutPass();
            }
        } else if (mMainView != null) {
            mMainView.reloadViewContent();
        }
    }

    private void showCustomizationDialog(String message) {
        // Skips showing when a dialog with this tag already exists, for example if
        // onCustomizationStarted is called again while one is still shown.
        if (isAdded() &&
                getFragmentManager().findFragmentByTag(HomeFragment.CUSTOMIZATION_DIALOG) == null) {
            DialogFactory.showProgressDialog(HomeFragment.CUSTOMIZATION_DIALOG,
                    message, true, false);
        }
    }

    /**
     * Removes the dialog only while added. The fragment manager is unavailable otherwise.
     * Committing with no dialog present is skipped. A show still pending is done first, so a
     * customization that completes at once does not leave its dialog up.
     */
    private void dismissCustomizationDialog() {
        boolean added = isAdded();
        Log.d(CUST_TAG, "dismissCustomizationDialog:" + added);
        if (added) {
            // Runs any pending show first, so findFragmentByTag sees a dialog that was requested
            // but not yet added.
            getFragmentManager().executePendingTransactions();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            final Fragment prev =
                    getFragmentManager().findFragmentByTag(HomeFragment.CUSTOMIZATION_DIALOG);
            if (prev != null) {
                ft.remove(prev);
                ft.commit();
            }
        }
    }

    /**
     * Set test mode flag.
     */
    public static void setTestMode() {
        // Must be called before the fragment's onCreate, the only place the flag is read.
        sTestMode = true;
    }

    /**
     * Inner class, so it reads isAdded, getActivity and mDefaultOrientation from the enclosing
     * fragment. It tracks the accessory connection state and the wifi display state, requests the
     * matching orientation, and keeps in mOrientation the value onActivityCreated applies to a new
     * Activity.
     */
    private class OrientationRequestReceiver extends BroadcastReceiver {

        private static final String ACCESSORY_CONFIGURATION_CHANGE =
                "com.sonyericsson.extras.liveware.ACCESSORY_CONFIGURATION_CHANGE";
        private static final String EXTRA_ACCESSORY_CONNECTION_STATE =
                "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONNECTION_STATE";
        private static final String EXTRA_ACCESSORY_CONFIGURATION_TYPES =
                "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONFIGURATION_TYPES";

        private static final String ACTION_WIFI_DISPLAY_STATE_CHANGED =
                "com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED";
        private static final String EXTRA_WIFI_DISPLAY_STATE =
                "com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE";

        private static final int ACCESSORY_CONNECTION_STATE_DISCONNECTED = 0;
        private static final int ACCESSORY_CONNECTION_STATE_CONNECTED = 1;
        private static final int ACCESSORY_ORIENTATION = 4;
        /**
         * Bit tested against the configuration types extra; only broadcasts with this bit set
         * change the orientation.
         */
        private static final int ACCESSORY_CONFIGURATION_TYPE_ORIENTATION = 1;
        /**
         * Sentinel meaning that no orientation was chosen; onActivityCreated also compares against
         * it.
         */
        private static final int ORIENTATION_UNSPECIFIED = -1;

        private static final int WIFI_DISPLAY_ORIENTATION = 2;
        private static final int WIFI_DISPLAY_STATE_UNKNOWN = -1;
        private static final int WIFI_DISPLAY_STATE_STARTED = 5;

        /**
         * Stays unspecified until the first relevant broadcast arrives.
         */
        private int mOrientation = ORIENTATION_UNSPECIFIED;

        private int mWifiDisplayState = WIFI_DISPLAY_STATE_UNKNOWN;
        private int mAccessoryConnectionState = ACCESSORY_CONNECTION_STATE_DISCONNECTED;

        public void register() {
            if (isAdded()) {
                IntentFilter filter = new IntentFilter(ACCESSORY_CONFIGURATION_CHANGE);
                filter.addAction(ACTION_WIFI_DISPLAY_STATE_CHANGED);
                // Registered with the Activity, not the application context, so it must be
                // unregistered from the same Activity.
                getActivity().registerReceiver(this, filter);
            }
        }

        public void unregister() {
            if (isAdded()) {
                getActivity().unregisterReceiver(this);
            }
        }

        public int getOrientation() {
            return mOrientation;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            // Broadcasts arriving while no Activity is attached are ignored and change no stored
            // state.
            if (activity != null) {
                // Stays unspecified unless a branch below picks an orientation; in that case
                // nothing is requested.
                int newOrientation = ORIENTATION_UNSPECIFIED;
                if (ACCESSORY_CONFIGURATION_CHANGE.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // The missing extra defaults to 0. Types 3 give 3 & 1 = 1 and are handled;
                        // types 2 give 0 and the broadcast is ignored.
                        int configuration = extras.getInt(EXTRA_ACCESSORY_CONFIGURATION_TYPES, 0)
                                & ACCESSORY_CONFIGURATION_TYPE_ORIENTATION;
                        if (configuration != 0) {
                            // A connected accessory wins. On disconnect, the wifi display
                            // orientation applies if the display has started, and the default
                            // orientation otherwise. Any other state value is stored but chooses
                            // nothing.
                            mAccessoryConnectionState = extras.getInt(
                                    EXTRA_ACCESSORY_CONNECTION_STATE,
                                    ACCESSORY_CONNECTION_STATE_DISCONNECTED);
                            if (mAccessoryConnectionState == ACCESSORY_CONNECTION_STATE_CONNECTED) {
                                newOrientation = ACCESSORY_ORIENTATION;
                            } else if (mAccessoryConnectionState == ACCESSORY_CONNECTION_STATE_DISCONNECTED) {
                                if (mWifiDisplayState == WIFI_DISPLAY_STATE_STARTED) {
                                    newOrientation = WIFI_DISPLAY_ORIENTATION;
                                } else {
                                    newOrientation = mDefaultOrientation;
                                }
                            }
                        }
                    }
                } else if (ACTION_WIFI_DISPLAY_STATE_CHANGED.equals(intent.getAction())) {
                    // The wifi display state is always stored, but it changes the orientation only
                    // while no accessory is connected.
                    mWifiDisplayState = intent.getIntExtra(EXTRA_WIFI_DISPLAY_STATE,
                            WIFI_DISPLAY_STATE_UNKNOWN);
                    if (mAccessoryConnectionState == ACCESSORY_CONNECTION_STATE_DISCONNECTED) {
                        if (mWifiDisplayState == WIFI_DISPLAY_STATE_STARTED) {
                            newOrientation = WIFI_DISPLAY_ORIENTATION;
                        } else {
                            newOrientation = mDefaultOrientation;
                        }
                    }
                }
                // A chosen orientation is requested right away and remembered for the next
                // Activity.
                if (newOrientation != ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(newOrientation);
                    mOrientation = newOrientation;
                }
                // With neither an accessory connected nor the wifi display started, the stored
                // value falls back to the default, even when this broadcast chose nothing.
                if (mAccessoryConnectionState != ACCESSORY_CONNECTION_STATE_CONNECTED &&
                        mWifiDisplayState != WIFI_DISPLAY_STATE_STARTED) {
                    mOrientation = mDefaultOrientation;
                }
            }
        }
    }
}
