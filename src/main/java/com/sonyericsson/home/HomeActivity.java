/*
 * Runs the home screen as one activity. It builds a desktop, an optional stage, an app tray, a
 * folder layer, a trash can and a CUI layer around one shared TransferView, WorkspaceModel and
 * LayoutController, then routes lifecycle, key, motion, intent and activity-result events to them.
 * onCreate wires the controllers in a fixed order, each receiving objects built just before it.
 * Across a configuration change other than locale, onRetainNonConfigurationInstance hands the
 * model, widget manager and controller snapshots to the next instance, and onDestroy then leaves
 * those objects alive. Display updates and the customization-done work run on a shared
 * high-priority worker thread.
 */
package com.sonyericsson.home;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.quadania.launcher.R;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.view.BackgroundFadeSrcXferView;

import internal.AppTrayButtonClickListener;
import internal.DisplayScale;
import internal.FolderController;
import internal.FolderListener;
import internal.MenuHelperListener;
import internal.TrashcanListener;
import internal.StageListener;
import internal.DataListener;
import internal.WorkspaceModelListener;
import internal.PageDialogListener;
import internal.ItemResultTask;
import internal.NudgeTask;
import internal.DesktopLoadListener;
import internal.OpenFolderCallback;
import internal.DelayedStartTask;
import internal.TransferFocusHandler;
import internal.IntentRouterCallback;
import internal.BackgroundExecutor;
import internal.LayoutController;
import internal.OptionsMenuHelper;
import internal.AppStateListener;
import internal.LocateHelper;
import internal.CuiController;
import internal.ShortcutController;
import internal.WidgetManager;
import internal.HomeAppWidgetHost;
import internal.TrashcanController;
import internal.WorkspaceModel;
import internal.PackageMonitor;
import internal.ButtonAnimations;
import internal.ExecutorListener;
import internal.OpenInfoCallback;
import internal.UsageTracker;
import internal.DeletePaneClickListener;
import internal.ActivityHelper;
import internal.LaunchCallback;
import internal.StartupHelper;
import internal.DeleteFolderClickListener;
import internal.WidgetController;
import internal.AppTrayListener;
import internal.AddWidgetTask;
import internal.RectPool;
import internal.AccessibilityMonitor;
import internal.DisplayInfoTask;
import internal.DesktopCallback;
import internal.DesktopPaneCallback;
import internal.AccessibilityListener;
import internal.CancelWidgetTask;
import internal.HomeTransferListener;
import internal.IntentRouter;
import internal.DataProvider;
import internal.CuiListener;
import internal.PageOptionsDialog;
import internal.HideButtonTask;
import internal.SelectionResultTask;
import internal.ActivityObserver;
import internal.Logger;
import internal.HomeLaunchCallback;
import internal.GestureController;
import internal.FolderControllerListener;

public class HomeActivity extends Activity{
    /**
     * Delta table read by decodeString, which subtracts its entries one by one from a running
     * value; onKeyDown reads one entry to use as all three decode arguments.
     */
    private static final byte[] encodedBytes = { 36, 4, -65, 8, 8, -9, -7, 51, -51, 1,
            0, 5, 1, 34, -35, 1, 7, 23, -34, 13, -14, 0, 50,
            -34, -17, 11, -6, 1 };

    private static int seed = 208;

    /**
     * One worker thread for the whole process, shared by every instance of the activity. It is
     * started in the static initializer so getWorkerHandler works before any activity exists.
     */
    private static final HandlerThread workerThread = new HandlerThread("HomeActivity worker");

    public static final ActivityInfo stkLauncherInfo = new ActivityInfo(
            "com.android.stk",
            "com.android.stk.StkLauncherActivity");

    private static Handler workerHandler;

    static {
        // Priority is raised before start. getLooper waits until the thread has prepared its
        // looper and returns null only if the thread is not alive; in that case the handler falls
        // back to the looper of the thread that loads this class.
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
        Looper looper = workerThread.getLooper();
        if (looper != null) {
            workerHandler = new Handler(looper);
        } else {
            Logger.warn("HomeActivity", "Worker thread is not alive!");
            workerHandler = new Handler();
        }
    }

    /**
     * True when the configuration at creation was landscape; passed to DisplayScale.
     */
    public boolean landscape;

    /**
     * Orientation requested for the window. The starting 5 is the platform's
     * SCREEN_ORIENTATION_NOSENSOR. onCreate replaces it, and AccessoryReceiver falls back to it
     * when neither an accessory nor the display state forces another orientation.
     */
    public int requestedOrientation = 5;
    
    private RetainedState retainedState;

    /**
     * Set once state has been handed to the next instance; onDestroy then keeps workspaceModel,
     * widgetManager and appStore instead of destroying them.
     */
    private boolean retainingConfig;

    /**
     * Makes maybePostCustomization post its task at most once per instance; carried across
     * configuration changes through RetainedState.cuiActive.
     */
    private boolean customizationPosted = false;

    public View keyFocusView;

    public BackgroundFadeSrcXferView fadeView;

    private Animation showButtonAnimation;

    public View appTrayButton;

    protected Animation hideButtonAnimation;

    private Animation nudgeAnimation;

    /**
     * Posted on the app tray button by scheduleAppTrayNudge and removed by cancelNudge. The same
     * instance is reused so removeCallbacks can find the pending post.
     */
    private Runnable nudgeRunnable = new NudgeTask(this);

    public CuiController cuiController;

    public ActivityObserver stageController;

    public WorkspaceModel workspaceModel;

    public WidgetController widgetController;

    private WidgetManager widgetManager;

    private LayoutController layoutController;

    public TrashcanController trashcanController;

    public GestureController gestureController;

    public ShortcutController desktopController;

    public AppStateListener appTrayController;

    private OptionsMenuHelper optionsMenuHelper;

    private DisplayMetrics displayMetrics;

    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener;

    private AccessibilityMonitor windowMonitor;

    public String lastTag;

    private AccessoryReceiver accessoryReceiver;

    private FolderController folderController;

    private boolean tabletMode;

    public BackgroundExecutor desktopHost;

    private TransferView transferView;

    private PackageMonitor appStore;

    private DataProvider infoStore;

    /**
     * Fixed to true in onCreate; it selects focusable handling in initTransferView and gates
     * accessory receiver registration in onStart and onStop.
     */
    private boolean focusableTransfer;

    private ViewGroup fullscreenPlaceholder;

    /**
     * View that had focus before a folder opened; restoreFocus returns focus to it and clears it,
     * so a later close does not reuse a stale view.
     */
    private View lastFocusedView;

    private Dialog activeDialog;

    private boolean dialogPending;

    private boolean bootstrapReady = false;

    private boolean sessionReady = false;

    private boolean dataLoaded = false;

    private KeyCharacterMap keyCharMap;

    /**
     * Set by checkHardKeyboard when a hardware keyboard is exposed; onKeyDown then sends printing
     * keys to the desktop keyboard target.
     */
    private boolean hardKeyboardHidden;

    private PageOptionsDialog pageDialog;

    /**
     * Surface the current folder belongs to: 0 desktop, 1 stage, 3 app tray, matching the switch
     * in revealFolder. The other folder-open methods accept only 3 and throw for any other value.
     */
    private int currentMode;

    private InfoGroup pendingFolder;

    /**
     * Mobile country and network codes from the last seen configuration; onConfigurationChanged
     * compares new values against them.
     */
    private int lastMcc;

    private int lastMnc;

    /**
     * True from onPause until the next onResume; scheduleAppTrayNudge does nothing while it is
     * set.
     */
    private boolean paused;

    /**
     * State passed from a destroyed instance to its replacement across a non-locale configuration
     * change. onCreate reads most of it, and onCreateOptionsMenu reads the tray page. The tray and
     * folder fields are filled only when that surface was open.
     */
    static class RetainedState {
        public WidgetManager widgetManager;
        public WorkspaceModel model;
        public boolean cuiActive;

        public Object stageData;
        public Object appTrayData;

        public boolean appTrayOpen;
        public boolean folderOpen;
        public boolean customizing;

        public int appTrayState;
        /**
         * Mode value of the open tray. AppStateListener.Mode.fromValue turns it back into a mode
         * in onCreateOptionsMenu, which runs after onCreate has built the tray.
         */
        public int appTrayPage;

        public int folderMode;

        public InfoGroup folder;

        public String lastTag;

        /**
         * Whether the open folder was in edit mode when the snapshot was taken.
         */
        public boolean restored;
    }

    /**
     * Marks first-run customization as complete once per preferences store. The first run writes
     * the flag, sends the done broadcast and records an active-user event; later runs find the
     * flag set and do nothing. maybePostCustomization posts it to the worker thread, so the
     * preference read happens off the UI thread.
     */
    static class CustomizationDoneTask implements Runnable {

        private final Context appContext;

        public CustomizationDoneTask(final Context context) {
            appContext = context;
        }

        @Override
        public void run() {
            SharedPreferences settings = appContext.getSharedPreferences(
                    "home_activity_preferences", Context.MODE_PRIVATE);

            // If not saved as completed customization
            boolean customized = settings.getBoolean("preference_customization_done", false);
            if (!customized) {

                SharedPreferences.Editor preferencesEditor = settings.edit();
                preferencesEditor.putBoolean("preference_customization_done", true);
                // apply writes the flag asynchronously, and the broadcast below is sent without
                // waiting for the write to reach disk.
                preferencesEditor.apply();
                appContext.sendBroadcast(new Intent("com.sonyericsson.home.CUSTOMIZATION_DONE"));
                UsageTracker.trackEvent("ActiveUser", "", 0);
                Log.i("HomeActivity", "Customization Done!!");
            }
        }
    }

    private boolean restoredFlag;

    private boolean isReady;

    /**
     * Set by a main intent in onNewIntent and cleared at the end of the next onResume. While it is
     * set, that onResume cancels any transfer and leaves a pending dialog open.
     */
    private boolean newIntentPending;

    /**
     * When true, dispatchDesktopItem hands the widget id to the desktop's completeWidgetAdd
     * instead of the intent router. It is reset after each dispatch and when widget configuration
     * is cancelled.
     */
    private boolean awaitingWidgetResult;

    private IntentRouter intentRouter;

    private BackgroundExecutor.Listener desktopListener;

    private WorkspaceModel.Listener workspaceListener;

    private boolean pendingAppTrayOpen;

    /**
     * Widget id waiting on its configure activity (request code 3), or 0 when none is waiting. It
     * is the id cancelled if the result carries no data.
     */
    private int pendingWidgetId = 0;

    private final LaunchCallback launchCallback = new HomeLaunchCallback(this);

    /**
     * Returns the handler for the shared worker thread, or for the class-loading thread's looper
     * if the worker had none.
     */
    public static Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * Returns null, so nothing is retained, when the change includes locale or the app tray has
     * not finished loading; the next instance then builds a fresh model and widget manager.
     * Otherwise it sets retainingConfig first so onDestroy keeps the handed-over objects, lets the
     * model and layout prepare, and snapshots each surface. Example: rotating with the tray open
     * records its state and mode value, and the new instance reapplies them.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        RetainedState state = null;

        // getChangingConfigurations is a bit mask, so a locale bit anywhere in it blocks
        // retention, whatever else changed.
        if (((getChangingConfigurations() & android.content.pm.ActivityInfo.CONFIG_LOCALE) == 0)
                && appTrayController.isLoaded()) {

            retainingConfig = true;
            state = new RetainedState();
            workspaceModel.prepareForRetain();
            layoutController.prepareForRetain();

            state.widgetManager = widgetManager;
            state.model = workspaceModel;
            state.cuiActive = customizationPosted;

            if (stageController != null) {
                state.stageData = stageController.saveState();
            }
            state.appTrayData = appTrayController.saveState();

            state.appTrayOpen = appTrayController.isOpen();
            if (state.appTrayOpen) {
                state.appTrayState = appTrayController.getState();
                state.appTrayPage = appTrayController.getMode().getValue();
            }

            state.folderOpen = folderController.isOpen();
            if (state.folderOpen) {
                state.folder = folderController.getFolder();
                // currentMode records which surface opened the folder; onCreate copies it back
                // into currentMode.
                state.folderMode = currentMode;
                state.restored = folderController.isEditing();
            }

            state.lastTag = lastTag;
            state.customizing = cuiController != null && cuiController.isShowing();
        }

        return state;
    }

    private void initIntentRouter() {
        intentRouter = new IntentRouter(new IntentRouterCallback(this));
    }

    private void registerModelListener() {
        workspaceListener = new WorkspaceModelListener(this);
        workspaceModel.addListener(workspaceListener);
    }

    /**
     * Wraps the display update so DisplayInfoTask runs on the worker thread rather than the
     * caller's thread.
     */
    public static class DisplayUpdater {

        public static void postDisplayUpdate(Display display, Context appContext,
                boolean tabletMode) {
            HomeActivity.getWorkerHandler().post(
                    new DisplayInfoTask(appContext, display, tabletMode));
        }
    }

    private void initTrashcan() {
        View vgTrashcan = findViewById(R.id.trashcan_layer);
        trashcanController = new TrashcanController(this.getApplicationContext(),
                vgTrashcan, windowMonitor);
        trashcanController.setListener(new TrashcanListener(this));
    }

    private void rememberFocus() {
        lastFocusedView = getCurrentFocus();
    }

    /**
     * Handles only the exposed case. The flag is never cleared here, and keyCharMap is loaded only
     * when the flag is set, so onKeyDown tests the flag before it touches the map.
     */
    private void checkHardKeyboard() {
        int keyboardConfig = getResources().getConfiguration().hardKeyboardHidden;
        if (keyboardConfig == Configuration.HARDKEYBOARDHIDDEN_NO) {
            hardKeyboardHidden = true;
            keyCharMap = KeyCharacterMap.load(3);
        }
    }

    /**
     * Acts only when the tray is closed, has settled, and no CUI is showing. It then cancels the
     * nudge, hides the trash can, drops any pending tray open and, on non-tablets, hides the tray
     * button with animation.
     */
    private void returnToDesktop() {
        if (!appTrayController.isOpen() && appTrayController.isSettled()
                && (cuiController == null || !cuiController.isShowing())) {
            cancelNudge();
            trashcanController.hide();
            pendingAppTrayOpen = false;
            boolean isTablet = HomeApplication.isTablet();
            if (!isTablet) {
                hideAppTrayButton(true);
            }
        }
    }

    /**
     * The folder closes without animation before the tray closes, so no folder stays over a closed
     * tray. A shared folder opened from the tray (mode 3) during an active transfer is closed
     * next, and the nudge is rescheduled last.
     */
    private void exitAppTray(boolean animate) {
        closeFolder(false);
        appTrayController.close(animate);
        if (desktopController != null) {
            desktopController.refresh();
        }
        TransferView transferView = this.transferView;
        boolean folderShowing = transferView.hasTransfer();
        if (folderShowing
                && currentMode == 3) {

            folderController.closeShared(true);
        }
        scheduleAppTrayNudge();
    }

    private void initWindowMonitor() {
        windowMonitor = new AccessibilityMonitor(getWindow().getDecorView());
        windowMonitor.setListener(new AccessibilityListener(this));
    }

    /**
     * Must run before initStageController, which calls desktopController.setStageEnabled. The
     * shortcut controller comes from the application and is attached to this instance here;
     * onDestroy detaches it.
     */
    private void initDesktopController() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        desktopController = ((HomeApplication) getApplication())
                .getShortcutController();

        View view = findViewById(R.id.desktop_master_layer);

        desktopController.attach(
                this, view, this.transferView, workspaceModel, layoutController, widgetController,
                gestureController, windowMonitor, metrics.density, HomeApplication.isTablet());

        desktopController.setListener(new DesktopCallback(this));

        desktopController.setPaneCallback(new DesktopPaneCallback(this));
    }

    /**
     * Uses the application's executor. The listener added here is removed in onDestroy so the
     * executor stops calling into this instance.
     */
    private void initDesktopHost() {
        desktopHost = ((HomeApplication) getApplication()).getExecutor();
        ActivityHelper.prepare();

        desktopListener = new ExecutorListener(this);
        this.desktopHost.addListener(desktopListener);
    }

    /**
     * Builds the stage only when ActivityHelper reports it available. Otherwise stageController
     * stays null, which is why every other use checks it. Retained data restores the earlier state
     * instead of loading it again.
     */
    private void initStageController(Object data) {
        ViewStub vsStage = (ViewStub) findViewById(R.id.stage_layer);

        if (ActivityHelper.isStageAvailable(vsStage)) {
            stageController = new ActivityObserver(
                    this.getApplicationContext(),
                    vsStage,
                    this.transferView,
                    this.appStore,
                    this.workspaceModel,
                    this.layoutController,
                    this.infoStore,
                    this.windowMonitor);

            stageController.setListener(new StageListener(this));

            if (data != null) {
                stageController.restoreState(data);
            } else {
                stageController.load();
            }
            desktopController.setStageEnabled(true);
        }
    }

    /**
     * isRestoring tells AppTrayListener whether the tray is coming back from retained data or from
     * a fresh load.
     */
    private void initAppTray(Object data) {
        boolean isRestoring = data != null;

        View dropZone = this.findViewById(R.id.apptray_drop_zone);

        appTrayController = new AppStateListener(this.getApplicationContext(),
                (ViewStub) this.findViewById(R.id.app_tray_layer),
                this.transferView,
                this.appStore,
                this.workspaceModel,
                this.layoutController,
                this.widgetManager,
                this.windowMonitor,
                this.getActionBar(),
                HomeApplication.isTablet(),
                this.infoStore,
                dropZone);

        appTrayController.setListener(new AppTrayListener(this, isRestoring));

        if (data != null) {
            this.appTrayController.restoreState(data);
        } else {
            this.appTrayController.load();
        }
    }

    /**
     * The folder controller is also set as the transfer view's hover interceptor, so hover events
     * over the transfer layer reach folders.
     */
    private void initFolderController() {
        FolderListener listener = new FolderListener(this);

        View folderLayer = findViewById(R.id.folder_layer);
        folderController = new FolderController(this.getApplicationContext(),
                folderLayer, transferView, layoutController, infoStore, workspaceModel,
                windowMonitor, appStore);

        folderController.setListener(listener);

        transferView.setOnInterceptHoverListener(folderController);
    }

    private void initMenuHelper() {
        optionsMenuHelper = new OptionsMenuHelper(this);
        optionsMenuHelper.setListener(new MenuHelperListener(this));
    }

    private void initCuiController() {
        View v = findViewById(R.id.cui_layer);

        cuiController = new CuiController(this.getApplicationContext(),
                v, this.layoutController, this.transferView, this.widgetController);

        cuiController.setListener(new CuiListener(this));
    }

    /**
     * Suspends every surface and the data provider; the stage is suspended only when it exists.
     */
    public void suspendAll() {
        appTrayController.suspend();
        desktopController.suspend();
        folderController.suspend();

        infoStore.suspend();
        if (stageController != null) {
            stageController.suspend();
        }
    }

    /**
     * nudgeAnimation is loaded only when a nudge is first scheduled, so a null value means no
     * nudge can be pending.
     */
    public void cancelNudge() {
        if (nudgeAnimation != null) {
            this.appTrayButton.removeCallbacks(nudgeRunnable);
        }
    }

    private void closeFolder(boolean animate) {
        folderController.close(animate);
        restoreFocus();
    }

    /**
     * Acts only while the tray is open. For an item inside a folder, the tray first locates the
     * folder and OpenInfoCallback receives both the folder and the item; otherwise the tray
     * locates the item directly.
     */
    private void openInfo(Info info) {
        if (this.appTrayController != null && this.appTrayController.isOpen()) {
            InfoGroup folder = LocateHelper.findFolder(info);
            if (folder != null) {
                appTrayController.locateFolder(
                        folder,
                        new OpenInfoCallback(this, folder, info));
            } else {
                appTrayController.locate(info);
            }
        }
    }

    /**
     * Uses the view's tag. Only activities and folders are located; other tags, or a closed tray,
     * are ignored.
     */
    public void locateAppOrFolder(View view) {
        boolean isTray = (appTrayController != null) && (appTrayController.isOpen());
        if (isTray) {
            Object tag = view.getTag();
            if (tag instanceof ActivityInfo || tag instanceof InfoGroup) {
                Info info = (Info) tag;
                openInfo(info);
            }
        }
    }

    /**
     * Reads the unique id extra, which defaults to -1 when absent, and looks it up. With
     * OPEN_FOLDER set, only a folder result is opened; without it, any item found is located. The
     * helper's lookup state is cleared afterwards whether or not anything matched.
     */
    private void handleLocateIntent(Intent intent) {
        if (this.appTrayController != null && this.appTrayController.isOpen()) {
            boolean openFolder = intent.getBooleanExtra(
                    "com.sonyericsson.home.intent.extra.OPEN_FOLDER", false);
            long uid = intent.getLongExtra("com.sonyericsson.home.intent.extra.INFO_UNIQUE_ID", -1L);
            Info info = LocateHelper.findInfo(uid);
            if (openFolder && info instanceof InfoGroup) {
                openFolder((InfoGroup) info);
            } else if (!openFolder && info != null) {
                openInfo(info);
            }
            LocateHelper.clear();
        }
    }

    private void openFolder(InfoGroup folder) {
        if (appTrayController != null && appTrayController.isOpen()) {
            appTrayController.locateFolder(
                    folder,
                    new OpenFolderCallback(this, folder));
        }
    }

    /**
     * Accepts only mode 3, a folder in the app tray; any other value throws after currentMode has
     * already been set. Focus is remembered first so closeFolder can restore it. The folder opens
     * in shared mode only if the tray returns a rect for its id.
     */
    private void openFolderInShareMode(InfoGroup folder, int animateTime,
            boolean isTransferView) {
        Rect rect;
        this.currentMode = animateTime;
        rect = RectPool.obtain();

        switch (animateTime) {
        case 3: {
            boolean isFolderPending = appTrayController.getItemRect(folder.getId(),
                    rect);
            if (!appTrayController.isOpen()) {
                Logger.warn("HomeActivity",
                        "openFolderInShareMode called when AppTray wasn't open");
            } else {
                this.rememberFocus();
                if (isFolderPending) {
                    folderController.openShared(folder,
                            rect, isTransferView);
                }
                RectPool.recycle(rect);
            }
            return;
        }

        default:
            throw new IllegalArgumentException();
        }
    }

    private void refreshFolder(InfoGroup folder) {
        appTrayController.updateFolder(folder);
    }

    /**
     * Same flow as openFolderInShareMode, but it opens the folder for editing. Only mode 3 is
     * accepted, and currentMode is set before the check.
     */
    private void openFolderInEditMode(InfoGroup folder, int animateTime,
            boolean isTransferView) {
        Rect rect;
        currentMode = animateTime;
        rect = RectPool.obtain();

        switch (animateTime) {
        case 3: {
            boolean isFolderPending = appTrayController.getItemRect(folder.getId(),
                    rect);
            if (!appTrayController.isOpen()) {
                Logger.warn("HomeActivity",
                        "openFolderInEditMode called when AppTray wasn't open");
            } else {
                rememberFocus();
                if (isFolderPending) {
                    folderController.openForEdit(folder,
                            rect, isTransferView);
                }
                RectPool.recycle(rect);
            }
            return;
        }

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Sends one item change to every surface and to the data provider so each view of the item
     * updates; the stage gets it only when it exists.
     */
    public void notifyInfoChanged(Info info) {
        appTrayController.handleInfoChanged(info);
        desktopController.handleInfoChanged(info);
        folderController.handleInfoChanged(info);
        infoStore.handleInfoChanged(info);
        if (stageController != null) {
            stageController.handleInfoChanged(info);
        }
    }

    /**
     * Frees what each item type holds outside the model. An app widget's id is deleted from the
     * widget controller, an advanced widget is removed from the gesture controller, a shortcut's
     * stored icon is removed from Storage by its key, and a folder is deleted from the data
     * provider. Both widget kinds are counted by the usage tracker; other types need nothing.
     */
    public void removeInfo(Info info) {
        if (info instanceof WidgetInfo) {
            UsageTracker.trackEvent("WidgetRemoved",
                    ((WidgetInfo) info).getProviderName(), 0);
            widgetController.deleteWidget(((WidgetInfo) info)
                    .getAppWidgetId());
        } else if (info instanceof AdvWidgetInfo) {
            UsageTracker.trackEvent("WidgetRemoved",
                    ((AdvWidgetInfo) info).getPackageName(), 0);
            gestureController.removeWidget((AdvWidgetInfo) info);
        } else if (info instanceof ShortcutInfo) {
            String iconKey = ((ShortcutInfo) info).getIconKey();
            if (iconKey != null) {
                Storage.remove(HomeActivity.this.getApplicationContext(), iconKey);
            }
        } else if (info instanceof InfoGroup) {
            infoStore.deleteFolder((InfoGroup) info);
        }
    }

    private void restoreFocus() {
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus();
            lastFocusedView = null;
        }
    }

    /**
     * Only while resumed, and only when the tray's open count is below 3, the nudge is posted 2150
     * ms later. Example: a count of 2 schedules it, while 3 or more never does. Any pending nudge
     * is removed first, so repeated calls leave just one.
     */
    public void scheduleAppTrayNudge() {
        if (!paused) {
            int tabCount = appTrayController.getOpenCount();
            if (tabCount < 3) {
                if (nudgeAnimation == null) {
                    nudgeAnimation = AnimationUtils.loadAnimation(
                            this, R.anim.apptray_button_nudge);
                }
                this.appTrayButton.removeCallbacks(nudgeRunnable);
                appTrayButton.postDelayed(nudgeRunnable, 2150L);
            }
        }
    }

    /**
     * Keeps the dialog in activeDialog so onNewIntent can cancel it and onDestroy can dismiss it.
     */
    private void confirmDeleteFolder(final InfoGroup folder) {

        AlertDialog.Builder alertBuilder;
        alertBuilder = new AlertDialog.Builder(this);

        alertBuilder.setMessage(this.getString(
                                R.string.home_app_tray_delete_folder_confirm));
        alertBuilder.setPositiveButton(R.string.home_app_tray_delete_folder,
                new DeleteFolderClickListener(this, folder));
        alertBuilder.setNegativeButton(R.string.appdialog_button_cancel, null);
        this.activeDialog = alertBuilder.create();
        this.activeDialog.show();
    }

    /**
     * animateTime picks the surface whose item rect is looked up: 0 desktop, 1 stage, 3 app tray;
     * other values throw. If that surface has no rect for the folder, nothing opens and
     * currentMode is unchanged. The folder's top offset is the action bar height while the bar
     * shows, otherwise 0.
     */
    private void revealFolder(InfoGroup folder, int animateTime,
            boolean shouldAnimate) {
        boolean rect;
        ActionBar actionBar;

        Rect rect2 = RectPool.obtain();
        switch (animateTime) {
        case 0:
            rect = desktopController.getItemRect(folder.getId(),
                    rect2);
            break;

        case 1:
            rect = stageController.getItemRect(folder.getId(),
                    rect2);
            break;
        case 3:
            rect = appTrayController.getItemRect(folder.getId(),
                    rect2);
            break;
        default:
            throw new IllegalArgumentException();
        }
        if (rect) {
            rememberFocus();
            currentMode = animateTime;
            actionBar = getActionBar();
            if (actionBar.isShowing()) {
                int height = actionBar.getHeight();
                folderController.setTopOffset(height);
            } else {
                folderController.setTopOffset(0);
            }
            folderController.open(folder, rect2,
                    shouldAnimate);
        }
        RectPool.recycle(rect2);
    }

    /**
     * A Rect source is returned as is. An Integer is treated as an item id and looked up on the
     * desktop (type 0) or stage (type 1) into a new Rect, not a pooled one. A null source or any
     * other type throws.
     */
    private Rect resolveRect(int type, Object source) {
        if (source == null) {
            throw new IllegalArgumentException();
        }
        Rect rect;
        if (source instanceof Rect) {
            rect = (Rect) source;
        } else {
            rect = new Rect();
            switch (type) {
            case 0:
                desktopController.getItemRect(((Integer) source).intValue(), rect);
                break;
            case 1:
                stageController.getItemRect(((Integer) source).intValue(), rect);
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
        return rect;
    }

    /**
     * Starts a freshly created button animation and clears any listener left on the show
     * animation.
     */
    private void animateAppTrayButton() {
        View view = this.appTrayButton;

        Animation animation = ButtonAnimations.create();
        view.startAnimation(animation);

        Animation animation2 = this.showButtonAnimation;
        animation2.setAnimationListener(null);
    }

    /**
     * Without focusable transfer, the layer and all its children refuse focus. With it, focus is
     * reset after transfers and handed to TransferFocusHandler.
     */
    private void initTransferView(TransferView transferView) {
        transferView.setTransferListener(new HomeTransferListener(this));
        if (!focusableTransfer) {
            transferView.setFocusable(false);
            transferView.setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        } else {
            transferView.setFocusable(true);
            transferView.setResetFocusability(true);
            transferView.setFocusHandler(new TransferFocusHandler(this));
        }
    }

    private void postDisplayUpdate() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayUpdater.postDisplayUpdate(display, this.getApplicationContext(), tabletMode);
    }

    /**
     * Enters CUI mode unless it is already showing; the scale tracker is paused in either case.
     * Entering saves helper state, cancels gestures, puts the stage in CUI mode (and updates it on
     * non-tablets), hides the nudge and tray button, switches the desktop to edit and CUI mode,
     * and shows the CUI. An accessibility announcement follows when enabled. exitCui undoes these
     * steps.
     */
    public void showDesktop() throws Throwable {
        DisplayScale.Tracker.pause();

        boolean isCui = cuiController.isShowing();
        if (!isCui) {
            ActivityHelper.saveState();
            gestureController.cancel();
            if (stageController != null) {
                stageController.setCuiMode(true);
                if (!tabletMode) {
                    ActivityHelper.updateStage(stageController, true);
                }
            }
            cancelNudge();
            hideAppTrayButton(true);
            desktopController.setEditMode(true);
            desktopController.enterCuiMode();
            cuiController.show(true);
            if (windowMonitor.isEnabled()) {
                windowMonitor.sendEvent(2048, getString(
                        R.string.home_accessibility_cui));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiModeManager uiModeManager;
        int mode;

        super.onCreate(savedInstanceState);

        ActivityHelper.init(this);
        ActivityHelper.setupWindow(this);
        StartupHelper.init(this);

        Context appContext = getApplicationContext();

        DisplayScale.init(this);

        // Package monitor and data provider come from the application and are shared with it
        // rather than created here.
        appStore = ((HomeApplication) this.getApplication()).getPackageMonitor();
        infoStore = ((HomeApplication) this.getApplication()).getDataProvider();

        initWindowMonitor();
        // A retained state supplies the previous model, widget manager and posted-customization
        // flag. Otherwise a fresh model is built from the application's executor and settings
        // store.
        this.retainedState = (RetainedState) this.getLastNonConfigurationInstance();
        if (this.retainedState != null) {
            RetainedState state = this.retainedState;
            workspaceModel = state.model;
            RetainedState state2 = this.retainedState;
            widgetManager = state2.widgetManager;
            RetainedState state3 = this.retainedState;
            customizationPosted = state3.cuiActive;
        } else {
            HomeApplication application = (HomeApplication) this
                    .getApplication();
            workspaceModel = new WorkspaceModel(appContext, appStore,
                    infoStore, application.getExecutor(), application.getSettingsStore());
            widgetManager = new WidgetManager(appContext, appStore);
        }

        layoutController = new LayoutController(appContext,
                workspaceModel, windowMonitor);
        // With focusableTransfer fixed to true, orientation comes from tablet mode or the UI mode.
        // Tablets follow the user setting, phones in normal UI mode take ActivityHelper's default,
        // and phones in any other UI mode follow the sensor.
        focusableTransfer = true;
        tabletMode = HomeApplication.isTablet();
        if (!focusableTransfer) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (tabletMode) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER;
        } else {
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            mode = uiModeManager.getCurrentModeType();
            if (mode == Configuration.UI_MODE_TYPE_NORMAL) {
                requestedOrientation = ActivityHelper.getDefaultOrientation(this);
            } else {
                requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
        }
        this.setRequestedOrientation(requestedOrientation);
        // Created here but registered only in onStart.
        accessoryReceiver = new AccessoryReceiver();

        Window window = getWindow();
        // Pans the window for the soft keyboard and keeps the keyboard hidden on entry.
        int atGone = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        window.setSoftInputMode(atGone);
        int currentOrientation = getResources().getConfiguration().orientation;
        landscape = Configuration.ORIENTATION_LANDSCAPE == currentOrientation;
        DisplayScale.setLandscape(landscape, this);
        boolean attMode = ActivityHelper.isAttLayout();
        int viewId = attMode ? R.layout.main_att : R.layout.main;
        final LayoutInflater inflater = LayoutInflater.from(this);

        setContentView(inflater.inflate(viewId, null));
        displayMetrics = getResources().getDisplayMetrics();
        fullscreenPlaceholder = (ViewGroup) findViewById(R.id.desktop_fullscreen_placeholder);
        fadeView = (BackgroundFadeSrcXferView) findViewById(R.id.fade);
        postDisplayUpdate();
        // The transfer layer must exist before the controllers below are built, because each of
        // them receives it.
        transferView = (TransferView) findViewById(R.id.transfer_layer);
        initTransferView(transferView);

        hideButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.switch_button_hide);
        showButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.switch_button_show);
        hideButtonAnimation.setInterpolator(new DecelerateInterpolator());

        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_GLOBAL);

        appTrayButton = findViewById(R.id.apptray_button);
        // Brought to the front so the button draws above the other transfer children.
        transferView.bringChildToFront(appTrayButton);
        appTrayButton.setOnClickListener(new AppTrayButtonClickListener(this));
        appTrayButton.requestFocus();

        initIntentRouter();

        infoStore.addListener(new DataListener(this));
        infoStore.attach(this, workspaceModel);
        HomeAppWidgetHost widgetHost;
        Context applicationContext = appContext;
        final AppWidgetManager m = AppWidgetManager.getInstance(applicationContext);
        // A fixed host id lets each new instance reach the same set of app widget ids through the
        // widget host.
        widgetHost = new HomeAppWidgetHost(applicationContext, 171808569);
        DisplayScale.setWidgetHost(widgetHost);
        widgetController = new WidgetController(applicationContext,
                m, widgetHost);
        gestureController = new GestureController(this, launchCallback);
        // The desktop is set up first because initStageController enables the stage on it. The
        // stage and tray then receive any retained snapshot, or null to load fresh.
        this.initDesktopController();
        desktopController.setLoadListener(new DesktopLoadListener(this));

        Object retainedData = null;
        if (retainedState != null) {
            retainedData = retainedState.stageData;
        }
        this.initStageController(retainedData);

        Object retainedData2 = null;
        if (retainedState != null) {
            retainedData2 = retainedState.appTrayData;
        }
        this.initAppTray(retainedData2);
        this.initFolderController();
        this.initMenuHelper();
        this.initTrashcan();
        this.initCuiController();

        // Restores folder bookkeeping. An open tray first resets the panes without animation and
        // then gets its saved state; the saved mode is applied later in onCreateOptionsMenu.
        if (retainedState != null) {
            RetainedState state = retainedState;
            lastTag = state.lastTag;
            currentMode = state.folderMode;
            pendingFolder = state.folder;
            restoredFlag = state.restored;
            if (state.appTrayOpen) {
                resetPanes(false);
                appTrayController.setState(state.appTrayState);
            }
            if (state.customizing) {
                DisplayScale.Tracker.resume();
            }
        }

        initDesktopHost();
        this.registerModelListener();
        this.checkHardKeyboard();

        // Baseline mcc and mnc for onConfigurationChanged.
        Configuration cfg = getResources().getConfiguration();
        lastMcc = cfg.mcc;
        lastMnc = cfg.mnc;
        // isReady lets launchItem act only after creation has finished; onDestroy clears it again.
        isReady = true;
        UsageTracker.init(appContext);
    }

    /**
     * Runs only for configuration changes the activity handles itself. A new mobile country or
     * network code refreshes the two named packages in the package monitor and becomes the new
     * baseline.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.mcc != lastMcc || configuration.mnc != lastMnc) {
            appStore.refresh("com.android.stk");
            appStore.refresh("com.google.android.gm");
            lastMcc = configuration.mcc;
            lastMnc = configuration.mnc;
        }
    }

    /**
     * The cancel test groups as (no desktop transfer, a stage exists, neither stage nor tray
     * dragging) or a main intent arrived, so without a stage only the intent case cancels. The
     * nudge is rescheduled only when the tray and CUI are both closed. A tracked dialog is
     * dismissed when dialogPending is set, unless a main intent arrived. newIntentPending is
     * cleared last so the checks above still see it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        ActivityHelper.onResume();
        if (!desktopController.isTransferring() && stageController != null
                && !stageController.isDragging() && !appTrayController.isDragging()
                || newIntentPending) {
            transferView.cancelTransfer();
        }

        boolean trayShowing = appTrayController.isOpen();
        if (!trayShowing) {
            boolean cuiActive = cuiController.isShowing();
            if (!cuiActive) {
                scheduleAppTrayNudge();
            }
        }
        appTrayController.resume();
        Dialog dialog = activeDialog;
        if (dialog != null && dialogPending) {
            boolean closePending = newIntentPending;
            if (!closePending) {
                activeDialog.dismiss();
            }
        }
        desktopController.resume();
        newIntentPending = false;
    }

    /**
     * Pauses the surfaces and cancels a transfer under the same drag test as onResume, without the
     * intent case. It then cancels the nudge and sets paused, so no nudge is scheduled until
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        appTrayController.pause();
        desktopController.pause();
        folderController.pause();
        if (!desktopController.isTransferring() && stageController != null
                && !stageController.isDragging() && !appTrayController.isDragging()) {
            transferView.cancelTransfer();
        }
        transferView.getViewTreeObserver().removeOnTouchModeChangeListener(
                touchModeListener);
        cancelNudge();
        paused = true;
    }

    /**
     * Receiver registration pairs with unregistration in onStop under the same flag. When tracking
     * is enabled, DelayedStartTask runs 5000 ms later on a handler for the main thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (focusableTransfer) {
            accessoryReceiver.registerAccessoryReceiver();
        }
        UsageTracker.init(this);
        if (UsageTracker.isEnabled()) {
            new Handler()
                    .postDelayed(new DelayedStartTask(this), 5000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (focusableTransfer) {
            accessoryReceiver.unregisterAccessoryReceiver();
        }
        windowMonitor.stop();
        UsageTracker.release(this);
    }

    /**
     * Tears down in order. Dialogs are dismissed and controller listeners cleared before each
     * controller is destroyed, so callbacks no longer reach this instance. Model, widget manager
     * and package monitor survive only when retainingConfig is set. Every reference is then nulled
     * and isReady cleared.
     */
    @Override
    protected void onDestroy() {

        if (activeDialog != null) {
            activeDialog.dismiss();
        }

        pendingAppTrayOpen = false;
        trashcanController.destroy();
        appTrayButton.setOnClickListener(null);

        if (cuiController.isShowing()) {
            exitCui();
        }

        desktopController.setListener((ShortcutController.Listener) null);

        appTrayController.setListener((AppStateListener.Listener) null);

        folderController.setListener((FolderControllerListener) null);
        widgetController.destroy();

        if (stageController != null) {
            stageController.setListener((ActivityObserver.Listener) null);
            stageController.destroy();
        }

        if (nudgeAnimation != null) {
            nudgeAnimation.cancel();
        }

        gestureController.destroy();

        desktopController.detach(this);
        appTrayController.destroy();

        if (pageDialog != null) {
            pageDialog.destroy();
            pageDialog = null;
        }
        infoStore.detach(this);
        folderController.destroy();
        workspaceModel.removeListener(workspaceListener);
        workspaceListener = null;
        // When state was retained, these objects now belong to the next instance and must stay
        // alive.
        if (!retainingConfig) {
            workspaceModel.destroy();
            workspaceModel = null;
            widgetManager.destroy();
            widgetManager = null;
        }
        desktopHost.removeListener(desktopListener);
        windowMonitor.destroy();
        transferView.cancelTransfer();
        transferView.setFocusHandler(null);
        transferView.setTransferListener(null);
        transferView.removeAllViews();
        if (appStore != null && !retainingConfig) {
            appStore.destroy();
        }

        appTrayController = null;
        optionsMenuHelper = null;
        trashcanController = null;
        stageController = null;
        folderController = null;
        cuiController = null;
        widgetController = null;
        gestureController = null;
        infoStore = null;
        desktopHost = null;
        windowMonitor = null;
        transferView = null;
        keyFocusView = null;
        fadeView = null;
        fullscreenPlaceholder = null;
        appTrayButton = null;
        intentRouter = null;
        retainedState = null;

        isReady = false;
        super.onDestroy();
    }

    /**
     * Dialog 5 is the page options dialog; it is refreshed with the arguments of each showDialog
     * call.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        switch (id) {
        case 5:
            pageDialog.prepare(dialog, args);
            break;
        default:
            break;
        }
    }

    /**
     * Id 5 builds the page options dialog and keeps it in pageDialog for onPrepareDialog and
     * onDestroy. Id 6 builds the delete-pane confirmation, which onNewIntent removes so the next
     * show builds it again. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog;
        newDialog = null;

        switch (id) {
        case 5:
            pageDialog = new PageOptionsDialog(this);
            pageDialog.setListener(new PageDialogListener(
                    this));
            return pageDialog.create();

        case 6:
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.home_desktop_delete_pane_content_txt));
            builder.setPositiveButton(R.string.home_desktop_delete_dialog_ok_button_txt,
                    new DeletePaneClickListener(this));
            builder.setNegativeButton(R.string.home_desktop_delete_dialog_cancel_button_txt,
                    null);
            return builder.create();
        }

        return newDialog;
    }

    /**
     * Only a visible button is hidden. When animated and focused, the change to INVISIBLE is
     * deferred 50 ms through HideButtonTask; otherwise it is immediate. Either way the button is
     * disabled at once, and exitCui enables it again.
     */
    public void hideAppTrayButton(boolean animated) {
        boolean visible = appTrayButton.getVisibility() == View.VISIBLE;
        if (visible) {
            if (animated) {
                appTrayButton.startAnimation(hideButtonAnimation);
            }

            if (animated && appTrayButton.isFocused()) {
                appTrayButton.postDelayed(new HideButtonTask(this),
                        50);
            } else {
                appTrayButton.setVisibility(View.INVISIBLE);
            }
            appTrayButton.setEnabled(false);
        }
    }

    /**
     * Hides the trash can and drops any pending tray open, hides the stage on non-tablets, and
     * closes the CUI menu if it shows.
     */
    public void resetOverlays() {
        if (trashcanController != null) {
            trashcanController.hide();
            pendingAppTrayOpen = false;
        }

        if (stageController != null && !tabletMode) {
            ActivityHelper.setStageHidden(true);
        }
        if (cuiController.isMenuShowing()) {
            cuiController.hideMenu(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        appTrayController.prepareOptionsMenu();
        return true;
    }

    /**
     * After the tray has added its menu items, a retained tray page is applied as the tray mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;
        inflater = this.getMenuInflater();
        inflater.inflate(R.menu.apptray_actionbar_menu, menu);

        appTrayController.createOptionsMenu(menu, optionsMenuHelper.getMenuCallback());

        if (retainedState != null && retainedState.appTrayOpen) {
            appTrayController.setMode(
                    AppStateListener.Mode.fromValue(retainedState.appTrayPage));
        }

        ActivityHelper.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * A widget id that neither completeWidgetAdd nor the intent router accepts is deleted from the
     * widget controller so it does not stay allocated. awaitingWidgetResult is cleared afterwards
     * in every case.
     */
    private void dispatchDesktopItem(int location) throws Throwable {
        boolean hasHit;

        if (awaitingWidgetResult) {
            hasHit = desktopController.completeWidgetAdd(location);
        } else {
            hasHit = intentRouter.tryHandleWidget(location);
        }

        if (!hasHit) {
            widgetController.deleteWidget(location);
        }
        awaitingWidgetResult = false;
    }

    /**
     * Ignored before creation finishes, after onDestroy, and for id 0, the value of
     * AppWidgetManager.INVALID_APPWIDGET_ID. A widget with a configure activity is started for
     * request code 3, and its id is kept in pendingWidgetId for onActivityResult; any other widget
     * is dispatched at once.
     */
    public void launchItem(int location) throws Throwable {

        if (!isReady) {
            return;
        }
        if (location == 0) {
            return;
        }
        Intent intent = widgetController.getConfigureIntent(location);
        if (intent != null) {
            pendingWidgetId = location;
            intentRouter.startForResult(intent, 3);
        } else {
            dispatchDesktopItem(location);
        }
    }

    /**
     * Cancels gestures and resets the desktop, whose edit mode follows the animate flag. It then
     * updates the stage, cancels the nudge and hides the tray button.
     */
    public void resetPanes(boolean animate) {
        gestureController.cancel();
        if (desktopController != null) {
            desktopController.reset(animate);
            desktopController.setEditMode(animate);
        }
        if (stageController != null) {
            ActivityHelper.updateStage(stageController, animate);
        }
        cancelNudge();
        hideAppTrayButton(animate);
    }

    /**
     * Closes the folder instantly and the tray with animation, and closes a tray-origin shared
     * folder if a transfer is active. It then shows the desktop's home pane and resumes the scale
     * tracker.
     */
    public void resetToHome() {
        closeFolder(false);
        appTrayController.close(true);
        TransferView transferView = this.transferView;
        boolean tray = transferView.hasTransfer();
        if (tray && currentMode == 3) {

            folderController.closeShared(true);
        }
        if (desktopController != null) {
            desktopController.refresh();
            desktopController.showHomePane(true);
        }
        DisplayScale.Tracker.resume();
    }

    /**
     * With the keyboard flag set, printing keys become a click on the desktop keyboard target. The
     * menu key is always consumed: a name built by decodeString is looked up through
     * ActivityHelper, and a positive result starts tracking so a long press reaches
     * onKeyLongPress. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        View mKeyboardListener = this.desktopController.getKeyboardTarget();
        if (hardKeyboardHidden && keyCharMap.isPrintingKey(keyCode) && mKeyboardListener != null) {
            mKeyboardListener.performClick();
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            // One table entry is used as all three decode arguments.
            int hiddenKeys = encodedBytes[10];
            String remappedKeys = decodeString(hiddenKeys, hiddenKeys, hiddenKeys);
            int visibleKeys = ActivityHelper.lookup(remappedKeys);
            if (visibleKeys > 0) {
                event.startTracking();
            }
        }
        return handled;
    }

    private static String decodeString(int keycode, int virtualKeycode, int scancode) {
        // Rebuilds a string by applying the table's byte deltas to a running value
        int j = 109 - scancode * 2;
        int i = 3 - keycode * 3;

        byte[] byteStream = encodedBytes;
        int n = 0;
        // With all three arguments equal to a, the result has 3a+25 bytes. The first is 109−2a,
        // and the delta index starts at 3−3a and is advanced before each read. String(byte[], 0)
        // makes each char the unsigned value of its byte.
        int length = virtualKeycode * 3 + 25;

        byte[] buffer = new byte[length];
        int max = length - 1;
        if (byteStream == null) {
            j = max + -j;
        }

        while (true) {
            buffer[n] = (byte) j;
            i++;
            if (n++ == max) {
                return new String(buffer, 0);
            }
            j += -byteStream[i];
        }
    }

    /**
     * The superclass gets the long press first; ActivityHelper sees it only when the superclass
     * did not handle it.
     */
    @Override
    public boolean onKeyLongPress(int keycode, final KeyEvent event) {
        boolean performed = super.onKeyLongPress(keycode, event);
        if (!performed) {
            performed = ActivityHelper.onKeyLongPress(performed, keycode, event);
        }
        return performed;
    }

    /**
     * Same fallback order as onKeyLongPress: superclass first, then ActivityHelper.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyUp(keyCode, event);
        if (!handled) {
            handled = ActivityHelper.onKeyUp(handled, keyCode, event);
        }
        return handled;
    }

    /**
     * Hover moves while the tray is closed go to the desktop with their position and distance
     * axis, and are reported as handled. All other events take the normal dispatch path.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean handled = false;
        if (action == MotionEvent.ACTION_HOVER_MOVE
                && !appTrayController.isOpen()) {

            int x = (int) event.getX();
            int y = (int) event.getY();
            int distance = (int) event.getAxisValue(MotionEvent.AXIS_DISTANCE);
            desktopController.handleMotion(action, x, y, distance);
            handled = true;
        } else {
            handled = super.dispatchGenericMotionEvent(event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tray gets the menu item first; the superclass sees only items it does not handle.
        boolean handled;
        AppStateListener appTrayController;
        int itemId;
        appTrayController = this.appTrayController;
        itemId = item.getItemId();
        handled = appTrayController.handleMenuItem(itemId);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 2048 events are always consumed here; only down events with the tray closed
        // reach the desktop.
        boolean handled = true;
        if (event.getKeyCode() == 2048) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN && !appTrayController.isOpen()) {
                // The scan code packs three 12/12/7-bit values for the desktop
                int scanCode = event.getScanCode();
                // Example: scan code 0x05064032 gives x = 0x064 = 100, y = 0x032 = 50 and distance
                // = 5 × 2 = 10.
                this.desktopController.handleMotion(action, scanCode >> 12 & 0xfff,
                        scanCode >> 0 & 0xfff, (scanCode >> 24 & 0x7f) * 2);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper.saveState();
        // Saves the desktop pane; onRestoreInstanceState falls back to the desktop's default pane
        // when the key is missing.
        outState.putInt("desktop_pane", this.desktopController.getCurrentPane());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        int value;
        super.onRestoreInstanceState(savedInstanceState);

        value = savedInstanceState.getInt("desktop_pane", desktopController.getDefaultPane());
        desktopController.setCurrentPane(value, false);
    }

    /**
     * Acts only when the tray has loaded and the button is INVISIBLE; a GONE or already visible
     * button is left alone. It does not enable the button.
     */
    public void showAppTrayButton(boolean animated) {

        if (appTrayController != null && appTrayController.isLoaded()
                && appTrayButton.getVisibility() == View.INVISIBLE) {

            if (animated) {
                appTrayButton.startAnimation(this.showButtonAnimation);
            }

            appTrayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes showDesktop. It hides the CUI, takes the desktop out of CUI mode, returns the stage
     * to normal (hidden on non-tablets), reschedules the nudge, re-enables the tray button and
     * resumes gestures.
     */
    public void exitCui() {
        DisplayScale.Tracker.pause();

        cuiController.hide(true);
        desktopController.exitCuiMode();
        desktopController.refresh();

        if (stageController != null) {
            stageController.setCuiMode(false);
            if (!tabletMode) {
                ActivityHelper.setStageHidden(true);
            }
        }
        scheduleAppTrayNudge();
        ActivityHelper.onCuiExited(true);
        appTrayButton.setEnabled(true);
        gestureController.resume();
    }

    /**
     * Posts CustomizationDoneTask to the worker thread only once bootstrapReady, sessionReady and
     * dataLoaded are all true. Setting customizationPosted first keeps later calls from posting
     * again.
     */
    private void maybePostCustomization() {
        boolean startCustomizationDone;
        startCustomizationDone = !customizationPosted;
        if (startCustomizationDone) {
            if (bootstrapReady && sessionReady && dataLoaded) {
                customizationPosted = true;
                Handler handler = workerHandler;
                Context applicationContext = getApplicationContext();
                CustomizationDoneTask task = new CustomizationDoneTask(
                        applicationContext);
                Runnable customizationDoneTask = task;
                handler.post(customizationDoneTask);
            }
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        ActivityHelper.onWindowAttributesChanged();
    }

    /**
     * Focus changes go only to ActivityHelper; the superclass is not called.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        ActivityHelper.onWindowFocusChanged(hasFocus);
    }

    /**
     * Back closes the topmost layer first: folder, then tray, then desktop overlay, then CUI. The
     * tray closes only if it does not handle back itself, and the CUI exits only when its
     * handleBack returns true.
     */
    @Override
    public void onBackPressed() {
        if (folderController.isOpen()) {
            this.closeFolder(true);
        } else if (appTrayController.isOpen()) {
            if (!appTrayController.handleBack()) {
                this.exitAppTray(true);
            }
        } else if (desktopController.hasOverlay()) {
            desktopController.closeOverlay();
        } else if (cuiController.isShowing()) {
            if (cuiController.handleBack()) {
                exitCui();
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        ActivityHelper.onNewIntent(intent);

        String action = intent.getAction();

        if (Intent.ACTION_MAIN.equals(action)) {
            int mask = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            int flags = intent.getFlags();
            // animate is false when FLAG_ACTIVITY_BROUGHT_TO_FRONT is set. Example: with that
            // flag, the folder and tray close without animation and the CUI exit and home-press
            // branch is skipped.
            boolean animate = (flags & mask) != mask;

            // Clears transient state before layers close: the transfer, active gestures, the
            // desktop overlay, the delete-pane dialog and any tracked dialog.
            transferView.cancelTransfer();
            if (gestureController.isActive()) {
                gestureController.stop();
            }
            desktopController.closeOverlay();
            removeDialog(6);
            if (activeDialog != null) {
                activeDialog.cancel();
            }
            if (folderController.isOpen()) {
                this.closeFolder(animate);
            }
            if (appTrayController.isOpen() && appTrayController.isLoaded()) {
                exitAppTray(animate);
            } else if (animate) {
                if (cuiController.isShowing()) {
                    exitCui();
                } else {
                    ActivityHelper.onHomePressed(animate);
                }
            }

            folderController.reset(false);

            // Hides the soft keyboard only when the decor view exists and is attached to a window.
            View focusedView = getWindow().peekDecorView();
            if (focusedView != null && focusedView.getWindowToken() != null) {
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                IBinder windowToken = focusedView.getWindowToken();
                imm.hideSoftInputFromWindow(windowToken, 0);
            }

            // Read by the next onResume, which cancels transfers and keeps a pending dialog.
            newIntentPending = true;
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            String query;
            query = intent.getStringExtra("query");
            // The query extra goes to the tray's search.
            appTrayController.search(query);
        } else if ("com.velnenor.home.intent.action.LOCATE_INFO".equals(action)) {
            handleLocateIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Results for request codes 2, 5 and 3 are deferred with runWhenLoaded until the desktop
        // has loaded. Code 5 passes the "selected" index, or -1 when absent. Code 3 adds the
        // configured widget and clears pendingWidgetId.
        DisplayScale.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            case 2:
                Bundle args = data.getExtras();
                if (args != null) {
                    desktopController.runWhenLoaded(
                            new ItemResultTask(this, args));
                }
                break;
            case 5:
                int index = data.getIntExtra("selected", -1);
                desktopController.runWhenLoaded(
                        new SelectionResultTask(this, index));
                break;
            case 3:
                desktopController.runWhenLoaded(
                        new AddWidgetTask(this, WidgetController.getProviderInfo(data)));
                pendingWidgetId = 0;
                break;
            }

        } else if (requestCode == 3) {
            // A cancelled or data-less result for request code 3 cancels the widget. The id comes
            // from the result's appWidgetId extra when data exists, and from pendingWidgetId
            // otherwise.
            int appWidgetId = pendingWidgetId;
            if (data != null) {
                appWidgetId = data.getIntExtra("appWidgetId",
                        AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            awaitingWidgetResult = false;
            pendingWidgetId = 0;
            desktopController.runWhenLoaded(
                    new CancelWidgetTask(this, appWidgetId));
        }
    }

    /**
     * Drives window orientation from two broadcasts, an accessory connection state and a display
     * state. Each broadcast is checked against the last value of the other.
     */
    class AccessoryReceiver extends BroadcastReceiver {

        private int currentState = 0;
        private int wifiDisplayState = -1;

        private AccessoryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle;
            if ("com.sonyericsson.extras.liveware.ACCESSORY_CONFIGURATION_CHANGE".equals(action)) {
                bundle = intent.getExtras();

                // Only broadcasts whose configuration types have bit 1 set change the connection
                // state.
                if (bundle != null
                        && (bundle.getInt(
                                "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONFIGURATION_TYPES",
                                0) & 1) != 0) {
                    this.currentState = bundle.getInt(
                            "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONNECTION_STATE",
                            0);
                    // Connection state 1 requests orientation 4 (sensor). State 0 requests 2
                    // (user) when the last display state was 5, and the computed
                    // requestedOrientation otherwise. Any other state leaves orientation as it is.
                    if (this.currentState == 1) {
                        HomeActivity.this.setRequestedOrientation(4);
                    } else if (this.currentState == 0) {
                        if (this.wifiDisplayState == 5) {
                            HomeActivity.this.setRequestedOrientation(2);
                        } else {
                            HomeActivity.this.setRequestedOrientation(requestedOrientation);
                        }
                    }
                }

            } else if ("com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED"
                    .equals(action)) {
                this.wifiDisplayState = intent.getIntExtra(
                        "com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE", -1);
                // A display change applies only while the accessory state is 0, so a connected
                // accessory keeps its orientation. Example: state 0 with display state 5 requests
                // 2.
                if (this.currentState == 0) {
                    if (this.wifiDisplayState == 5) {
                        HomeActivity.this.setRequestedOrientation(2);
                    } else {
                        HomeActivity.this.setRequestedOrientation(requestedOrientation);
                    }
                }
            }
        }

        public void unregisterAccessoryReceiver() {
            HomeActivity.this
                    .unregisterReceiver(this);
        }

        /**
         * One filter covers both actions this receiver handles.
         */
        public void registerAccessoryReceiver() {
            IntentFilter intentFilter = new IntentFilter(
                    "com.sonyericsson.extras.liveware.ACCESSORY_CONFIGURATION_CHANGE");
            intentFilter.addAction("com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED");
            HomeActivity.this
                    .registerReceiver(this, intentFilter);
        }
    }

}
