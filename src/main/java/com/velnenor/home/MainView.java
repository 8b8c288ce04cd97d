/*
 * Builds and drives the launcher's scene: a 3D container holding the desktop, stage, app tray,
 * drop zone, trashcan, app tray button, folder layer and transfer view. Host Activity lifecycle
 * calls go only to whichever of desktop or app tray is currently visible, and the state is
 * recorded so onSceneCreated can replay start and resume calls that arrived before the scene
 * existed. Switching between desktop and app tray is done with paired vertical slide animations.
 * Presenter and transfer listeners swap the app tray button and trashcan in the same spot while an
 * item is dragged. Key and focus events are bridged between the Flix KeyboardFocusManager and
 * Android focus.
 */
package com.velnenor.home;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.quadania.launcher.R;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleImageButton;
import com.velnenor.flix.components.accessibility.KeyboardFocusManager;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.debug.DrawingWatchdog;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.Animation;
import com.velnenor.grid.Grid;
import com.velnenor.home.apptray.AppTray;
import com.velnenor.home.apptray.AppTrayDropZonePresenter;
import com.velnenor.home.apptray.AppTrayDropZoneView;
import com.velnenor.home.apptray.AppTrayPresenter;
import com.velnenor.home.apptray.AppTrayView;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.cui.CuiDesktopObserver;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.desktop.Desktop;
import com.velnenor.home.desktop.DesktopPresenter;
import com.velnenor.home.desktop.DesktopView;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.folder.FolderOpener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.presenter.view.PageIndicatorView;
import com.velnenor.home.shortcut.ShortcutManager;
import com.velnenor.home.stage.Stage;
import com.velnenor.home.stage.StagePresenter;
import com.velnenor.home.stage.StageView;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.transfer.TransferView;
import com.velnenor.home.trashcan.TrashcanPresenter;
import com.velnenor.home.trashcan.TrashcanView;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

/**
 * View that represents the Application.
 */
public class MainView extends SceneView implements ViewWrappersRoot.FocusEventListener, LifeCycle {

    /**
     * The duration for the move an item animation.
     */
    public static final long MOVE_ITEM_ANIM_DURATION = 300L;

    /**
     * The interpolator for the move an item animation.
     */
    public static final Interpolator MOVE_ITEM_ANIM_INTERPOLATOR = new DecelerateInterpolator(1.0F);

    /**
     * The duration for the transition between desktop and app tray.
     */
    public static final long DESKTOP_APPTRAY_ANIM_DURATION = 200L;

    /**
     * The interpolator for the "hide" animation between desktop and app tray.
     */
    public static final Interpolator DESKTOP_APPTRAY_ANIM_HIDE_INTERPOLATOR =
            new AccelerateInterpolator(2.5F);

    /**
     * The interpolator for the "show" animation between desktop and app tray.
     */
    public static final Interpolator DESKTOP_APPTRAY_ANIM_SHOW_INTERPOLATOR =
            new DecelerateInterpolator(2.5F);

    /**
     * Scale used at one end of the stage icon show and hide animations: 1.3 when the icon moves to
     * or from the front, and 1 / 1.3 (about 0.77) otherwise.
     */
    public static final float STAGE_BUTTON_ANIM_SCALING  = 1.3f;

    private static final String TAG = MainView.class.getSimpleName();

    /**
     * If automatic invalidation should be turned on.
     * See {@link Scene}
     */
    protected static final boolean AUTO_INVALIDATE = false;

    /**
     * Show invalidated regions.
     */
    protected static final boolean SHOW_INVALIDATED_REGION = false;

    /**
     * If a spinner should be shown when doing heavy work.
     * See {@link Scene}
     */
    protected static final boolean SHOW_SPINNER = false;

    /** If a watchdog for the drawing of frames should be added */
    protected static final boolean WATCHDOG_ENABLED = true;

    /**
     * If the fps counter should be enabled.
     * See {@link Scene}
     */
    protected static final boolean SHOW_FPS = false;

    /**
     * Lifecycle codes stored in mLifeCycleState; onSceneCreated compares against LC_START and
     * LC_RESUME to replay lifecycle calls on the desktop.
     */
    private static final int LC_CREATE = 1;

    private static final int LC_DESTROY = 2;

    private static final int LC_DETACH = 3;

    private static final int LC_STOP = 4;

    private static final int LC_PAUSE = 5;

    private static final int LC_START = 6;

    private static final int LC_RESUME = 7;

    /**
     * The life cycle state of the host Activity.
     */
    private int mLifeCycleState = 0;

    /**
     * Set in onSceneSizeChanged from the resource configuration's orientation; layoutStage reads
     * it to choose between right-edge and bottom placement of the stage.
     */
    protected boolean mLandscape;

    /**
     * Cleared by the first onSceneSizeChanged, so only later size changes make desktop, app tray
     * and stage recalculate their grids.
     */
    private boolean mIsInitialSetup = true;

    protected PackageHandler mPackageHandler;

    protected ResourceHandler mResourceHandler;

    protected final FolderManager mFolderManager;

    protected final Storage mStorage;

    protected final ShortcutManager mShortcutManager;

    protected final StatisticsManager mStatManager;

    /**
     * TransferHandlerListener instance, registered with the transfer view in onSceneCreated.
     */
    protected final TransferView.TransferViewListener mTransferListener;

    protected final BadgeManager mBadgeManager;

    /**
     * Created in onSceneCreated, so it is null until the scene exists.
     */
    protected KeyboardFocusManager mKeyboardFocusManager;

    /**
     * Raised only while Flix focus is being forwarded into a wrapped Android view, so the
     * resulting loss of Android focus on this view does not clear the Flix focus in onFocusChange.
     */
    protected boolean mIsFocusingViewWrapper;

    protected Context mApplicationContext;

    /**
     * Shared drag surface, passed to the desktop, stage, app tray and folder opener.
     */
    protected TransferView mTransferView = null;

    /**
     * One folder opener shared by the desktop, stage and app tray presenters.
     */
    private FolderOpener mFolderOpener;

    protected Desktop mDesktop;

    protected Stage mStage;

    protected AppTray mAppTray;

    private AccessibleImageButton mAppTrayButtonView;

    /**
     * One reusable animation per icon. Each show or hide removes it from the scene's tasks, resets
     * it and adds it again, so a new request replaces one already running.
     */
    protected ComponentAnimation mAppTrayButtonAnimation;

    protected ComponentAnimation mTrashcanAnimation;

    protected IntentHandler mIntentHandler;

    /**
     * Started in onResume and stopped in onPause while WATCHDOG_ENABLED is true.
     */
    protected DrawingWatchdog mDrawingWatchdog;

    protected DialogHandler mDialogHandler;

    private ItemCreator mItemCreator = null;

    /**
     * True from a primary-pointer down until its up or cancel; back and home presses are ignored
     * during that time.
     */
    private boolean mTouching;

    /**
     * Marks a drag that began from the CUI, so onTransferEnd returns to the CUI instead of the
     * normal desktop. Set by the desktop long-press listener (from hideCUI's result) and by the
     * CUI listener, and cleared in onTransferStart.
     */
    private boolean mInCUITransfer = false;

    /**
     * Long press on a desktop item. If hideCUI reports the CUI was showing, the stage is shown
     * again. The app tray button then shrinks away (1.0 to about 0.77) while the trashcan appears
     * in its place (1.3 down to 1.0).
     */
    private final DesktopPresenter.DesktopPresenterListener mDesktopPresenterListener =
            new DesktopPresenter.DesktopPresenterListener() {

                @Override
                public void onLongPressItem(Item item) {
                    mInCUITransfer = mDesktop.getPresenter().hideCUI();
                    if (mInCUITransfer) {
                        showStage();
                    }
                    hideAppTrayButton(false);
                    showTrashcan(true);
                }
            };

    /**
     * Long press on a stage item makes the same button-to-trashcan swap and also puts the desktop
     * presenter into transfer mode.
     */
    private final StagePresenter.StagePresenterListener mStagePresenterListener =
            new StagePresenter.StagePresenterListener() {

        @Override
        public void onLongPressItem(Item item) {
            hideAppTrayButton(false);
            showTrashcan(true);
            mDesktop.getPresenter().enterTransferMode();
        }
    };

    /**
     * Cleared by the first onDraw, which logs the startup time once.
     */
    boolean mDebugFirstDraw = true;

    /**
     * System UI wrapper for this view. Rounded corners are applied once in the constructor, and
     * translucency is toggled later by setSystemUiTransparent.
     */
    private SystemUiVisibilityWrapper mSystemUiVis;

    /**
     * Set by forceLayoutInNextLayoutPass and consumed by onLayout; onDestroy also clears it.
     */
    private boolean mForceLayoutInNextLayoutPass;

    /**
     * Creates a new MainView.
     *
     * @param context The application context.
     * @param intentHandler The IntentHandler to use.
     * @param packageHandler The PackageHandler to use.
     * @param resourceHandler The ResourceHandler to use.
     * @param folderManager The FolderManager to use.
     * @param badgeManager The BadgeManager to use.
     * @param dialogHandler The DialogHandler to use.
     * @param itemCreator  the Item creator to use
     */
    public MainView(Context context, IntentHandler intentHandler,
            PackageHandler packageHandler, ResourceHandler resourceHandler,
            FolderManager folderManager,
            BadgeManager badgeManager,
            DialogHandler dialogHandler,
            ItemCreator itemCreator) {
        super(context);
        setAutoInvalidation(0);

        mDrawingWatchdog = new DrawingWatchdog(200L);

        mApplicationContext = context;
        mIntentHandler = intentHandler;
        mPackageHandler = packageHandler;
        mResourceHandler = resourceHandler;
        mFolderManager = folderManager;
        mBadgeManager = badgeManager;
        mDialogHandler = dialogHandler;
        // Storage, shortcut manager and statistics are all obtained from StorageManager with the
        // same context; statistics also need the package handler.
        mStorage = StorageManager.getStorage(mApplicationContext);
        mShortcutManager = StorageManager.getShortcutManager(mApplicationContext);
        mStatManager = StorageManager.getStatistics(mApplicationContext, mPackageHandler);
        mTransferListener = new TransferHandlerListener();
        mSystemUiVis = SystemUiVisibilityWrapper.newInstance(this);
        mSystemUiVis.setRoundedCorners(true).apply();

        mItemCreator = itemCreator;
        // Focusable so this view can hold Android focus and receive the key events handled by
        // KeyboardFocusController.
        setFocusable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The result of the scene's dispatch is ignored and every event is reported as consumed,
        // so the framework keeps sending the rest of each gesture to this view.
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Runs once the scene exists. Builds every part in the same order (model, presenter, view,
     * then initializeView) and adds them to container3d: the desktop goes first, and the folder
     * layer and transfer view go last. Many later methods dereference mDesktop, mStage and
     * mAppTray without checks and rely on this having run.
     */
    @Override
    protected void onSceneCreated(final Scene scene, int width, int height) {
        Component container3d;
        TrashcanView trashcanView;

        container3d = new Component(scene);
        container3d.setId(R.id.container3d);
        container3d.setName("Container3D");
        scene.addChild(container3d);
        container3d.setSizeToParent();
        container3d.setCameraProjection(Component.PROJECTION_3D);
        // Perspective scales with the shorter screen side. For example, 1080 x 1920 gives 1080 *
        // 24 / 720 = 36, and a 720-wide screen gives exactly 24.
        float perspective =
                Math.min(width, height) * 24.0f / 720.0f;
        container3d.setCameraPerspective(perspective);
        container3d.setSortingEnabled(true);

        // Keyboard focus management
        mKeyboardFocusManager = new KeyboardFocusManager();
        // Focus on a ViewWrapper is forwarded to the wrapped Android view through the
        // ViewWrappersRoot; other components are left to the manager's default handling.
        mKeyboardFocusManager.setDefaultFocusEventHandler(new KeyboardFocusManager.FocusEventListener() {
            public void onKeyboardFocusEvent(KeyboardFocusManager source, int eventType,
                    Component focused, int direction) {
                if (focused instanceof ViewWrapper) {
                    // When requesting focus on a ViewWrapper,
                    // forward the Flix focus into Android.
                    if (eventType == KeyboardFocusManager.EVENT_COMPONENT_FOCUSED) {
                        // The flag brackets the forwarding call because moving Android focus into
                        // the wrapped view fires onFocusChange(false) on this view, which must not
                        // clear Flix focus.
                        mIsFocusingViewWrapper = true;
                        scene.getViewWrappersRoot().focus((ViewWrapper) focused, direction);
                        mIsFocusingViewWrapper = false;
                    }
                } else {
                    // Other than ViewWrappers, default handling.
                    source.handleEventDefault(eventType, focused, direction);
                }
            }
        });
        mKeyboardFocusManager.enableAutoAddFocusables(scene);
        // One controller handles both Android focus changes of this view and its D-pad and Enter
        // keys.
        KeyboardFocusController keyboardFocusController = new KeyboardFocusController();
        setOnFocusChangeListener(keyboardFocusController);
        setOnKeyListener(keyboardFocusController);

        scene.setConsumeTouchEvents(true);

        // configure transfer
        mTransferView = new TransferView(scene);
        mTransferView.addTransferListener(mTransferListener);
        // Full-size layer handed to the desktop presenter for the CUI. It is added under
        // container3d before the desktop view, which is later inserted at the front with
        // addChildFirst.
        Component cuiLayer = new Component(scene);
        cuiLayer.setName("CuiLayer");

        container3d.addChild(cuiLayer);
        cuiLayer.setSizeTo(scene);

        // set up desktop grid
        Grid desktopGridScheme = DesktopPresenter.createDesktopGrid(getResources());
        Resources resources = mApplicationContext.getResources();
        mDesktop = new Desktop(scene, mApplicationContext);
        mDesktop.createModel(mPackageHandler, mResourceHandler, mStorage, mFolderManager, mBadgeManager, mShortcutManager);
        DesktopPresenter desktopPresenter = mDesktop.createPresenter(mPackageHandler, mResourceHandler, mStatManager,
                        mTransferView, desktopGridScheme, cuiLayer, mDialogHandler, mItemCreator, mIntentHandler);

        // The close callback resumes a drag that was carried out of a folder. On the desktop it
        // re-enters transfer mode and swaps the button for the trashcan; in the app tray only the
        // tray presenter re-enters transfer mode.
        mFolderOpener = new FolderOpener(mScene, mStorage, mPackageHandler, mBadgeManager,
                mFolderManager, mResourceHandler, mStatManager, mDialogHandler, mTransferView);
        mFolderOpener.addOpenFolderListener(new FolderOpener.OpenFolderListener() {
            @Override
            public void onFolderClosed(boolean hasDraggingItem) {
                if (hasDraggingItem) {
                    if (mDesktop.getView().isVisible()) {
                        mDesktop.getPresenter().enterTransferMode();
                        hideAppTrayButton(false);
                        showTrashcan(true);
                    } else if (mAppTray.getView().isVisible()) {
                        mAppTray.getPresenter().enterTransferMode();
                    }
                }
            }

            public void onFolderDeletePressed() {

            }
        });
        desktopPresenter.setFolderOpener(mFolderOpener);
        // DesktopView
        DesktopView desktopView = mDesktop.createView(resources);
        // Registers the desktop long-press listener; onDestroy removes it again.
        desktopPresenter.addDesktopPresenterListener(mDesktopPresenterListener);
        // addChildFirst puts the desktop at the start of container3d's children, ahead of the CUI
        // layer added earlier.
        container3d.addChildFirst(desktopView);
        // Desktop page indicator
        PageIndicatorView pageIndicator = desktopPresenter.getPageIndicatorView();
        desktopView.addChild(pageIndicator);
        // Called only after the page indicator is attached to the desktop view.
        mDesktop.initializeView();

        // set up stage grid
        Grid stageGridScheme = StagePresenter.createStageGrid(resources);
        mStage = new Stage(scene, mApplicationContext);
        mStage.createModel(mPackageHandler, mResourceHandler, mStorage, mFolderManager, mBadgeManager, mShortcutManager);
        StagePresenter stagePresenter = mStage.createPresenter(mPackageHandler, mStatManager,
                        stageGridScheme, mTransferView, mItemCreator);
        // Registers the stage long-press listener; onDestroy removes it.
        stagePresenter.addStagePresenterListener(mStagePresenterListener);
        stagePresenter.setFolderOpener(mFolderOpener);
        StageView stageView = mStage.createStageView(resources, stageGridScheme);
        mStage.initializeView();
        container3d.addChild(stageView);

        // setup app tray grid
        Grid appTrayGridScheme = AppTrayPresenter.createAppTrayGrid(resources);
        mAppTray = new AppTray(scene, mApplicationContext);
        AppTrayDropZoneView appTrayDropZoneView = mAppTray.createAppTrayDropZoneView();
        // The drop zone accepts an item only while the desktop presenter reports room for a 1 x 1
        // item.
        appTrayDropZoneView.setAppTrayDropZoneSpaceCallback(new AppTrayDropZoneView.AppTrayDropZoneSpaceCallback() {
            @Override
            public boolean isSpaceAvailable() {
                return mDesktop.getPresenter().isSpaceAvailable(1, 1);
            }
        });
        // Width is taken from this view's current width and height from a dimension resource. The
        // zone stays hidden, and layoutAppTray later places it just above the container's top
        // edge.
        appTrayDropZoneView.setSize(MainView.this.getWidth(), mScene.getContext()
                .getResources().getDimension(R.dimen.dropzone_height));
        appTrayDropZoneView.setVisible(false);
        AppTrayDropZonePresenter appTrayDropZonePresenter = mAppTray.createAppTrayDropZonePresenter();

        // When a dragged tray item enters the drop zone, the app tray stops being a drop target
        // and the view slides back to the desktop so the item can be dropped there.
        appTrayDropZonePresenter.setDropZoneListener(new AppTrayDropZonePresenter.AppTrayDropZoneListener() {
            @Override
            public void onEnterDropZone() {
                mTransferView.removeTarget(R.id.apptray);
                showDesktop(true);
            }
        });
        mAppTray.createModel(mResourceHandler, mPackageHandler, mFolderManager, mBadgeManager, mStorage, mStatManager,
                appTrayGridScheme);
        AppTrayPresenter appTrayPresenter = mAppTray.createAppTrayPresenter(mTransferView, mFolderManager,
                mPackageHandler, mIntentHandler, appTrayGridScheme,
                mDialogHandler, mItemCreator);
        appTrayPresenter.setFolderOpener(mFolderOpener);
        mAppTray.createAppTrayAdapter(appTrayGridScheme);
        AppTrayView appTrayView = mAppTray.createAppTrayView(mResourceHandler, mPackageHandler, appTrayGridScheme);
        mAppTray.initializeView();
        container3d.addChild(appTrayView);
        container3d.addChild(appTrayDropZoneView);
        // The drawer's ViewWrapper is registered so D-pad navigation can reach it; focusing it
        // goes through the forwarding handler above.
        mKeyboardFocusManager.add(mAppTray.getAppTrayDrawerView().getViewWrapper());

        // app tray page indicator
        PageIndicatorView appTrayPageView =  appTrayPresenter.getPageIndicatorView();
        appTrayView.addChild(appTrayPageView);

        //setup trashcan
        trashcanView = new TrashcanView(scene);
        // Drawn with a 2D projection like the app tray button, and hidden until showTrashcan
        // animates it in.
        trashcanView.setCameraProjection(Component.PROJECTION_2D);
        container3d.addChild(trashcanView);
        trashcanView.setVisible(false);

        // setup trashcan presenter
        new TrashcanPresenter(trashcanView, mDialogHandler);

        // app tray button
        mAppTrayButtonView = createAppTrayButton();
        // The app tray button is added after the trashcan; both are centred on the same point by
        // layoutStage.
        container3d.addChild(mAppTrayButtonView);

        // Entering the CUI hides the stage and sends the app tray button toward the front (1.0 to
        // 1.3 while fading out); leaving it reverses both.
        desktopPresenter.addCuiDesktopObserver(new CuiDesktopObserver() {

            @Override
            public void onExit() {
                showStage();
                showAppTrayButton(true);
            }

            @Override
            public void onEnter() {
                hideStage();
                hideAppTrayButton(true);
            }
        });

        // A long press that closes the CUI marks the drag as a CUI transfer, brings back the
        // stage, and swaps the button (toward the front) for the trashcan (growing from about
        // 0.77).
        desktopPresenter.addCuiListener(new DesktopPresenter.CuiPresenterListener() {

            @Override
            public void onLongPressItem(boolean closeCUI) {
                if (closeCUI) {
                    mInCUITransfer = true;
                    showStage();
                    hideAppTrayButton(true);
                    showTrashcan(false);
                }
            }
        });
        // Setup layer for folder, so it will draw on top of everything
        Component openFolderLayer = new Component(scene);
        openFolderLayer.setId(R.id.open_folder_layer);
        container3d.addChild(openFolderLayer);
        // The transfer view is added last to container3d, after the folder layer.
        container3d.addChild(mTransferView);

        // Created once here, after both icons exist, and reused by every show and hide call.
        mAppTrayButtonAnimation = new ComponentAnimation(mAppTrayButtonView);
        mTrashcanAnimation = new ComponentAnimation(trashcanView);

        // Initial state: desktop, stage and button are visible and the app tray is hidden.
        // isDesktopOpen and isAppTrayOpen read exactly these flags.
        desktopView.setVisible(true);
        mAppTrayButtonView.setVisible(true);
        stageView.setVisible(true);
        appTrayView.setVisible(false);

        // Lifecycle calls made before this point found mDesktop null and did nothing, so they are
        // replayed. Both START and RESUME imply the desktop was started, and only RESUME also
        // resumes it.
        if (mLifeCycleState == LC_START || mLifeCycleState == LC_RESUME) {
            mDesktop.onStart();
        }
        if (mLifeCycleState == LC_RESUME) {
            mDesktop.onResume();
        }

        // Force relayout to handle any changes that was done
        // after onSceneSizeChanged was called the first time.
        onSceneSizeChanged(scene, 0, 0, width, height);
    }

    /**
     * DEFOCUSED means focus is leaving a wrapped Android view in a direction. The next Flix
     * component is tried first and Android focus is reclaimed for it. Otherwise the Android
     * hierarchy is searched from the root, and if nothing is found, focus is handed back through
     * source.returnFocus(). LOST_FOCUS just drops the Flix focus.
     */
    @Override
    public void onViewWrapperFocusEvent(ViewWrappersRoot source, int eventType,
            ViewWrapper wrapper, View host, int direction) {
        switch (eventType) {
            case ViewWrappersRoot.EVENT_DEFOCUSED:
                // Get next Flix object from the KeyboardFocusManager.
                Component next = mKeyboardFocusManager.getNext(direction);
                if (next != null) {
                    // Flix object found, re-distribute Android focus.
                    requestFocus();
                    mKeyboardFocusManager.focus(next, direction);
                } else {
                    // No Flix object found, move Android focus to another view.
                    View otherHost = null;
                    // FocusFinder searches from this view within the root view group in the
                    // requested direction.
                    View root = getRootView();
                    if (root instanceof ViewGroup) {
                        otherHost = FocusFinder.getInstance()
                            .findNextFocus((ViewGroup) root, this, direction);
                    }
                    if (otherHost != null) {
                        otherHost.requestFocus();
                        // Android focus now belongs to another view, so no Flix component keeps
                        // focus.
                        mKeyboardFocusManager.clearFocus();
                    } else {
                        source.returnFocus();
                    }
                }
                break;
            case ViewWrappersRoot.EVENT_LOST_FOCUS:
                mKeyboardFocusManager.clearFocus();
                break;
        }
    }

    /**
     * @return Returns the main keyboard focus manager object.
     */
    public KeyboardFocusManager getKeyboardFocusManager() {
        return mKeyboardFocusManager;
    }

    public void hideStage() {
        // The stage is placed again before animating so it uses the current orientation's
        // position.
        layoutStage();
        StagePresenter presenter = mStage.getPresenter();
        presenter.startHideAnimation();
    }

    public void showStage() {
        layoutStage();
        final StagePresenter presenter = mStage.getPresenter();
        presenter.startShowAnimation();
    }

    public void hideAppTrayButton(boolean movingToFront) {
        // The button is disabled at once so it cannot be clicked while it fades. Removing the task
        // stops any running icon animation before it is reset.
        getAppTrayButtonView().setEnabled(false);
        mScene.removeTask(mAppTrayButtonAnimation);
        hideStageIcon(mAppTrayButtonAnimation, movingToFront);
    }

    public void showAppTrayButton(boolean movingFromFront) {
        // The button is enabled before its show animation begins.
        getAppTrayButtonView().setEnabled(true);
        mScene.removeTask(mAppTrayButtonAnimation);
        showStageIcon(mAppTrayButtonAnimation, movingFromFront);
    }

    public void hideTrashcan(boolean movingToFront) {
        mScene.removeTask(mTrashcanAnimation);
        hideStageIcon(mTrashcanAnimation, movingToFront);
    }

    public void showTrashcan(boolean movingFromFront) {
        mScene.removeTask(mTrashcanAnimation);
        showStageIcon(mTrashcanAnimation, movingFromFront);
    }

    /**
     * Only events whose action index is 0 are processed; other events return false. ACTION_MOVE
     * also has index 0, so moves pass through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Only handle primary pointer
        if (event.getActionIndex() == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouching = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Fall through
                case MotionEvent.ACTION_UP:
                    mTouching = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A primary-pointer ACTION_POINTER_UP (the first finger lifts while another
                    // remains) is rewritten to ACTION_UP in place, so the scene ends that gesture
                    // as if all fingers had lifted.
                    event.setAction(MotionEvent.ACTION_UP);
                    mTouching = false;
                    break;
                default:
                    break;
            }

            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Returns true only when the press was used: the app tray declines it and the view slides back
     * to the desktop, or the desktop consumes it. While touching, or when neither view is visible,
     * it returns false.
     */
    public boolean onBackButtonPressed() {
        boolean consume = false;
        if (!mTouching) {
            if (isAppTrayOpen() && !mAppTray.onBackButtonPressed()) {
                // AppTray is open and did not consume the back press.
                // Move back to desktop
                showDesktop(true);
                consume = true;
            } else if (isDesktopOpen()) {
                consume = mDesktop.backButtonPressed();
            }
        }
        return consume;
    }

    /**
     * An open folder is always closed first. From the app tray it returns to the desktop, animated
     * only when resume is true. On the desktop the press is forwarded only when resuming and no
     * drag is in progress.
     */
    public void onHomeButtonPressed(boolean resume) {
        if (!mTouching) {
            if (mFolderOpener != null && mFolderOpener.hasFolderOpen()) {
                // close folder
                mFolderOpener.close();
            }
            if (isAppTrayOpen()) {
                showDesktop(resume);
            } else if (isDesktopOpen() && resume && !mTransferView.isInTransfer()) {
                mDesktop.homeButtonPressed();
            }
        }
    }

    @Override
    public void onCreate() {
        // Null checks let this run before onSceneCreated; the state is recorded either way.
        if (mAppTray != null) {
            mAppTray.onCreate();
        }
        if (mDesktop != null) {
            mDesktop.onCreate();
        }
        mLifeCycleState = LC_CREATE;
    }

    @Override
    public void onDetach() {
        // Forwarded to every part that exists, whatever is visible.
        if (mDesktop != null) {
            mDesktop.onDetach();
        }
        if (mAppTray != null) {
            mAppTray.onDetach();
        }
        if (mStage != null) {
            mStage.onDetach();
        }
        mLifeCycleState = LC_DETACH;
    }

    @Override
    public void onDestroy() {
        // A pending forced layout is discarded.
        mForceLayoutInNextLayoutPass = false;
        if (mAppTray != null) {
            // The focus manager is created in onSceneCreated before the app tray, so it is
            // non-null whenever mAppTray is.
            mKeyboardFocusManager.clear();
            mAppTray.onDestroy();
        }

        if (mDesktop != null) {
            DesktopPresenter desktopPresenter = mDesktop.getPresenter();
            if (desktopPresenter != null && mDesktopPresenterListener != null) {
                desktopPresenter.removeDesktopListener(mDesktopPresenterListener);
            }
            mDesktop.onDestroy();
        }

        // Any running drag is cancelled, then every transfer listener registered on the view is
        // removed.
        if (mTransferView != null) {
            mTransferView.cancelTransfer();
            mTransferView.removeAllListeners();
        }
        if (mStage != null) {
            StagePresenter stagePresenter = mStage.getPresenter();
            if (stagePresenter != null && mStagePresenterListener != null) {
                stagePresenter.removeStagePresenterListener(mStagePresenterListener);
            }
            mStage.onDestroy();
        }
        if (mFolderOpener != null) {
            mFolderOpener.onDestroy();
        }

        mLifeCycleState = LC_DESTROY;
    }

    @Override
    public void onStart() {
        // Only the visible part is started, so the hidden one stays stopped. Before the scene
        // exists neither check passes and only the state is recorded.
        if (isDesktopOpen()) {
            mDesktop.onStart();
        } else if (isAppTrayOpen()) {
            mAppTray.onStart();
        }
        mLifeCycleState = LC_START;
    }

    @Override
    public void onStop() {
        // Mirrors onStart: only the visible part is stopped.
        if (isDesktopOpen()) {
            mDesktop.onStop();
        } else if (isAppTrayOpen()) {
            mAppTray.onStop();
        }
        mLifeCycleState = LC_STOP;
    }

    @Override
    public void onPause() {
        // The drawing watchdog runs only between onResume and onPause.
        if (WATCHDOG_ENABLED) {
            mDrawingWatchdog.stop();
        }
        if (isDesktopOpen()) {
            mDesktop.onPause();
        } else if (isAppTrayOpen()) {
            mAppTray.onPause();
        }
        // Cancel any ongoing transfer, unless an intent request is pending.
        if (mTransferView != null
                && !mIntentHandler.isRequestPending()) {
            mTransferView.cancelTransfer();
        }
        mLifeCycleState = LC_PAUSE;
    }

    @Override
    public void onResume() {
        if (WATCHDOG_ENABLED) {
            mDrawingWatchdog.start();
        }
        // Taking Android focus lets KeyboardFocusController receive keys again. Touch is
        // re-enabled because the desktop and app tray slides disable it until their animation
        // finishes.
        requestFocus();
        mScene.enableTouch();

        if (isDesktopOpen()) {
            mDesktop.onResume();
        } else if (isAppTrayOpen()) {
            mAppTray.onResume();
        }
        mLifeCycleState = LC_RESUME;
    }

    /**
     * Makes the mainview reload all its contents.
     */
    public void reloadViewContent() {
        // Each part is reloaded only if it has been created.
        if (mDesktop != null) {
            mDesktop.getPresenter().reloadViewContent();
        }
        if (mAppTray != null) {
            mAppTray.getPresenter().reloadViewContent();
        }
        if (mFolderOpener != null) {
            mFolderOpener.reloadViewContent();
        }
    }

    /**
     * Force layout in next layout pass.
     */
    public void forceLayoutInNextLayoutPass() {
        // The flag makes the next onLayout report a change even if the bounds are unchanged.
        mForceLayoutInNextLayoutPass = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The forced flag is ORed into changed for the superclass, then cleared so it applies to
        // only one pass.
        super.onLayout(changed || mForceLayoutInNextLayoutPass, left, top, right, bottom);
        mForceLayoutInNextLayoutPass = false;
    }

    @Override
    protected void onSceneSizeChanged(Scene scene, int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // The container is resized to the scene before anything is placed relative to it.
        Component container3d = getContainerView();
        container3d.setSizeToParent();

        // Orientation comes from the resource configuration, not from the new width and height.
        if (scene.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            mLandscape = true;
        } else {
            mLandscape = false;
        }
        if (!mIsInitialSetup) {
            // must re-calculate grids
            mDesktop.updateConfiguration();
            mAppTray.updateConfiguration();
            mStage.updateConfiguration();
        }

        mIsInitialSetup = false;

        // The desktop and app tray are sized first because the positioning below and layoutStage
        // depend on them.
        layoutDesktop();
        layoutAppTray();

        Component desktop = mDesktop.getView();
        Component appTray = mAppTray.getView();
        // The visible one is placed at the origin, and the hidden one is anchored by its
        // top-centre to the visible one's bottom-centre. For example, with a 1920-high desktop
        // showing, the tray's top sits at y = 1920. If neither is visible, neither is moved.
        if (((DesktopView)desktop).isVisible()) {
            ((DesktopView)desktop).setPosition(0, 0);
            Layouter.place(appTray, 0.5f, 0.0f, desktop, 0.5f, 1.0f);
        } else if (((AppTrayView)appTray).isVisible()) {
            ((AppTrayView)appTray).setPosition(0, 0);
            Layouter.place(desktop, 0.5f, 0.0f, appTray, 0.5f, 1.0f);
        }
        layoutStage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Logs once the milliseconds from HomeActivity.sDebugStartTime to the first draw. For
        // example, 850,000,000 ns divided by 1,000,000 gives 850 ms.
        if (mDebugFirstDraw) {
            mDebugFirstDraw = false;
            long timeNow = System.nanoTime();
            Logx.w("TIME TO FIRST DRAW: " + ((timeNow - HomeActivity.sDebugStartTime) / 1000000) + " ms");
        }
        super.onDraw(canvas);
    }

    protected Component getContainerView() {
        // Looked up by the id set in onSceneCreated.
        return getScene().findById(R.id.container3d);
    }

    protected AccessibleImageButton getAppTrayButtonView() {
        return mAppTrayButtonView;
    }

    protected TrashcanView getTrashcanView() {
        // Looked up in the scene by id instead of being kept in a field.
        return (TrashcanView) getScene().findById(R.id.trashcan);
    }

    /**
     * Fades the icon in over 300 ms with a decelerating curve. From the front it shrinks from 1.3
     * to 1.0; otherwise it grows from about 0.77 to 1.0. It is made visible at the start and stays
     * visible.
     */
    private void showStageIcon(ComponentAnimation animation, boolean fromFront) {
        animation.reset();
        animation.setDuration(MOVE_ITEM_ANIM_DURATION);
        float startScale = fromFront ? STAGE_BUTTON_ANIM_SCALING : (1 / STAGE_BUTTON_ANIM_SCALING);
        animation.setScaling(startScale, 1.0f);
        animation.setAlpha(0, 1.0f);
        animation.setDescendantAlpha(true);
        animation.setInterpolator(MOVE_ITEM_ANIM_INTERPOLATOR);
        animation.setVisibleOnStart(true);
        animation.setInvisibleOnEnd(false);
        mScene.addTask(animation);
    }

    /**
     * Fades the icon out over 300 ms. Toward the front it grows from 1.0 to 1.3; otherwise it
     * shrinks to about 0.77. It becomes invisible at the end, so isVisible turns false once the
     * animation finishes.
     */
    private void hideStageIcon(ComponentAnimation animation, boolean toFront) {
        animation.reset();
        animation.setDuration(MOVE_ITEM_ANIM_DURATION);

        float endScale = toFront ? STAGE_BUTTON_ANIM_SCALING : (1 / STAGE_BUTTON_ANIM_SCALING);
        animation.setScaling(1.0f, endScale);
        animation.setAlpha(1.0f, 0.0f);
        animation.setDescendantAlpha(true);
        animation.setInterpolator(MOVE_ITEM_ANIM_INTERPOLATOR);
        animation.setVisibleOnStart(true);
        animation.setInvisibleOnEnd(true);
        mScene.addTask(animation);
    }

    /**
     * The desktop fills its parent, and the page indicator's top-centre is pinned to the desktop's
     * top-centre.
     */
    private void layoutDesktop() {
        Component desktopView = mDesktop.getView();
        Component desktopPageView = mDesktop.getPresenter().getPageIndicatorView();
        ((DesktopView)desktopView).setSizeToParent();
        Layouter.place(desktopPageView, 0.5f, 0.0f, desktopView, 0.5f,
                0.0f);
    }

    /**
     * The drop zone's bottom-centre is pinned to the container's top-centre, so it sits just above
     * the visible area. The page indicator is placed 0.6% down the tray; on a 1920-high tray that
     * is about 11.5 px.
     */
    private void layoutAppTray() {
        Component container3d = getContainerView();
        Component appTrayView = mAppTray.getView();
        Component appTrayPageView = mAppTray.getPresenter().getPageIndicatorView();
        Component appTrayDropZoneView = mAppTray.getAppTrayDropZoneView();
        ((AppTrayView)appTrayView).setSizeToParent();
        Layouter.place(appTrayDropZoneView, 0.5f, 1.0f, container3d, 0.5f,
                0.0f);
        Layouter.place(appTrayPageView, 0.5f, 0.0f, appTrayView, 0.5f,
                0.006f);
    }

    /**
     * In landscape the stage's right-middle meets the scene's right-middle; in portrait its
     * bottom-centre meets the scene's bottom-centre. The button is centred on the stage and the
     * trashcan on the button, so the two swap in exactly the same spot.
     */
    private void layoutStage() {
        Component stage = mStage.getView();
        Component trashcan = getTrashcanView();
        Component appTrayButton = getAppTrayButtonView();

        if (mLandscape) {
            // Stage into right of screen
            Layouter.place(stage, 1, 0.5f, mScene, 1.0f, 0.5f);
            // Center appTrayButton at center of stage
            Layouter.place(appTrayButton, 0.5f, 0.5f, stage, 0.5f, 0.5f);

        } else {
            //Stage into bottom screen
            Layouter.place(stage, 0.5f, 1.0f, mScene, 0.5f, 1.0f);
            Layouter.place(appTrayButton, 0.5f, 0.5f, stage, 0.5f, 0.5f);
        }
        // Center trashcan at middle of appTrayButton
        Layouter.place(trashcan, 0.5f, 0.5f, appTrayButton, 0.5f, 0.5f);
    }

    /**
     * A click animates to the app tray. Touch padding is 30% of the smaller side, and outer
     * padding is half the height, both measured before setSizeTo resizes the button to its
     * released image. The button is also added to the focus manager for D-pad access.
     */
    private AccessibleImageButton createAppTrayButton() {
        AccessibleImageButton button =
                new AccessibleImageButton(mScene, R.drawable.home_apptray_normal,
                        R.drawable.home_apptray_pressed, null) {

                    @Override
                    public void onClick(float x, float y) {
                        showApptray(true);
                    }
                };
        button.setId(R.id.app_tray_button);
        button.setName("AppTrayButton");
        button.setCameraProjection(Component.PROJECTION_2D);
        button.setDescription(mScene.getContext().getResources()
                .getString(R.string.home_accessibility_apptray_button));
        button.setTouchPadding(Math.min(button.getWidth(), button.getHeight()) * 0.3f);
        button.setOuterPadding(button.getHeight() / 2.0f);
        button.setSizeTo(button.getReleasedImage(), true);
        getKeyboardFocusManager().add(button);
        return button;
    }

    /**
     * The animated path disables touch and, if a drag came from the tray, takes the tray out of
     * transfer mode and zooms the desktop for the drop. The tray then slides from 0 down to the
     * scene height while the desktop slides from minus the height to 0 over 200 ms. The tray's
     * finish listener re-enables touch.
     */
    private void showDesktop(boolean animate) {
        if (animate) {
            mScene.disableTouch(true);
            // Open desktop
            if (mTransferView.isInTransfer()) {
                mAppTray.getPresenter().exitTransferMode(false);
                mDesktop.getView().zoomOutToItemTransfer(false);
            }
            ComponentAnimation apptrayAnim = new ComponentAnimation(mAppTray.getView(), 100L);
            apptrayAnim.setY(0.0f, this.getScene().getHeight());
            apptrayAnim.setInterpolator(DESKTOP_APPTRAY_ANIM_HIDE_INTERPOLATOR);
            apptrayAnim.setInvisibleOnEnd(true);

            apptrayAnim.addListener(new Animation.Listener() {

                @Override
                public void onStart(Animation anim) {
                    getScene().findById(R.id.dropzone).setVisible(false);
                    mAppTray.onPause();
                    mAppTray.onPrepareClose();
                }

                @Override
                public void onFinish(Animation anim) {
                    mAppTray.onStop();
                    mAppTray.onClose();
                    mScene.enableTouch();
                }
            });
            mScene.addTask(apptrayAnim);
            ComponentAnimation desktopAnim =
                    new ComponentAnimation(mDesktop.getView(), 100L, DESKTOP_APPTRAY_ANIM_DURATION);
            desktopAnim.setY(-this.getScene().getHeight(), 0.0f);
            desktopAnim.setInterpolator(DESKTOP_APPTRAY_ANIM_SHOW_INTERPOLATOR);
            desktopAnim.setVisibleOnStart(true);
            desktopAnim.addListener(new Animation.Listener() {

                @Override
                public void onStart(Animation anim) {
                    // When the desktop slide begins it is started and the stage returns. A
                    // continuing drag gets the trashcan; otherwise the desktop leaves transfer
                    // mode and the app tray button comes back.
                    mDesktop.onStart();
                    showStage();
                    if (mTransferView.isInTransfer()) {
                        showTrashcan(true);
                    } else {
                        mDesktop.getPresenter().exitTransferMode();
                        showAppTrayButton(true);
                    }
                }

                @Override
                public void onFinish(Animation anim) {
                    mDesktop.onResume();
                }
            });
            mScene.addTask(desktopAnim);
        } else {
            // Show desktop directly
            mAppTray.onStop();
            // The instant path resets the button's alpha, scaling and enabled state, because an
            // earlier hide animation may have left it faded and shrunk.
            mDesktop.onResume();
            mAppTray.getView().setVisible(false);
            mDesktop.getView().setVisible(true);
            mDesktop.getView().setPosition(0.0f, 0.0f);
            layoutStage();
            mStage.getView().setVisible(true);
            AccessibleImageButton appTrayButton = getAppTrayButtonView();
            appTrayButton.setVisible(true);
            appTrayButton.setEnabled(true);
            appTrayButton.setAlpha(1.0f);
            appTrayButton.setDescendantAlpha(1.0f);
            appTrayButton.setScaling(1.0f);
            getScene().findById(R.id.dropzone).setVisible(false);
            mAppTray.onClose();
            mScene.invalidate();
        }
    }

    /**
     * The animated path disables touch and sends the button toward the front. The desktop then
     * slides from 0 up to minus the scene height, and the tray slides from the scene height to 0
     * over 200 ms. The desktop's finish listener re-enables touch, and the stage is hidden at the
     * same time.
     */
    private void showApptray(boolean animate) {
        if (animate) {
            mScene.disableTouch(true);
            hideAppTrayButton(true);

            ComponentAnimation desktopAnim = new ComponentAnimation(mDesktop.getView(), 100L);
            desktopAnim.setY(0.0f, -this.getScene().getHeight());
            desktopAnim.setInterpolator(DESKTOP_APPTRAY_ANIM_HIDE_INTERPOLATOR);
            desktopAnim.setInvisibleOnEnd(true);
            desktopAnim.addListener(new Animation.Listener() {

                @Override
                public void onStart(Animation anim) {
                    mDesktop.onPause();
                }

                @Override
                public void onFinish(Animation anim) {
                    mDesktop.onStop();
                    mScene.enableTouch();
                }
            });
            mScene.addTask(desktopAnim);

            ComponentAnimation apptrayAnim =
                    new ComponentAnimation(mAppTray.getView(), 100L, DESKTOP_APPTRAY_ANIM_DURATION);
            apptrayAnim.setY(this.getScene().getHeight(), 0.0f);
            apptrayAnim.setInterpolator(DESKTOP_APPTRAY_ANIM_SHOW_INTERPOLATOR);
            apptrayAnim.setVisibleOnStart(true);
            apptrayAnim.addListener(new Animation.Listener() {

                @Override
                public void onStart(Animation anim) {
                    mAppTray.onStart();
                    // Make sure that the AppTrayDrawer starts out closed.
                    mAppTray.closeAppTrayDrawer();
                }

                @Override
                public void onFinish(Animation anim) {
                    mAppTray.onResume();
                }
            });
            mScene.addTask(apptrayAnim);
            hideStage();
        } else {
            // Show apptray directly
            mDesktop.onStop();
            // The instant path hides the desktop, stage and button, places the tray at the origin
            // and closes its drawer, matching the animated result.
            mAppTray.onResume();
            mDesktop.getView().setVisible(false);
            mStage.getView().setVisible(false);
            getAppTrayButtonView().setVisible(false);
            mAppTray.getView().setVisible(true);
            mAppTray.getView().setPosition(0.0f, 0.0f);
            mAppTray.closeAppTrayDrawer();
            mScene.invalidate();
        }
    }

    private boolean isAppTrayOpen() {
        // Visibility is the only measure of which part is open. During a slide both parts can be
        // visible, and the lifecycle methods test the desktop first.
        return mAppTray != null && mAppTray.getView().isVisible();
    }

    private boolean isDesktopOpen() {
        return mDesktop != null && mDesktop.getView().isVisible();
    }

    /**
     * Sets the systemUI to transparent or not
     * @param isTransparent  pass true if its transparent
     */
    public void setSystemUiTransparent(boolean isTransparent) {
        if (isTransparent) {
            mSystemUiVis.setTranslucentBackground(true).apply();
        } else {
            mSystemUiVis.setTranslucentBackground(false).apply();
        }
    }

    /**
     * Keyboard listener.
     */
    protected class KeyboardFocusController implements OnFocusChangeListener, OnKeyListener {

        /**
         * On key down, Enter or D-pad centre selects the focused component and always counts as
         * handled; the arrow keys move focus and are handled only if focusNext moves it. On key
         * up, Enter activates the component but is not reported as handled. The scene is redrawn
         * only for handled keys.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        mKeyboardFocusManager.select();
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        handled = mKeyboardFocusManager.focusNext(View.FOCUS_UP);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        handled = mKeyboardFocusManager.focusNext(View.FOCUS_DOWN);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        handled = mKeyboardFocusManager.focusNext(View.FOCUS_LEFT);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        handled = mKeyboardFocusManager.focusNext(View.FOCUS_RIGHT);
                        break;
                    default:
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        mKeyboardFocusManager.activate();
                        break;
                    default:
                        break;
                }
            }
            if (handled) {
                getScene().invalidate();
            }
            return handled;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When this view gains focus with no Flix component focused, the component closest to
            // (0, -height / 2) gets focus. On a 1920-high view that point is (0, -960), above the
            // view, so the top-most component wins.
            if (hasFocus) {
                if (mKeyboardFocusManager.getFocused() == null) {
                    // Focus the top-most component. (Use x=0 to make sure
                    // nothing drawn at the side will win over the main layer.)
                    Component next = mKeyboardFocusManager.findClosest(0,
                            -MainView.this.getHeight() * 0.5f);
                    mKeyboardFocusManager.focus(next, 0);
                }
            } else {
                // Losing Android focus clears Flix focus unless the loss comes from forwarding
                // focus into a wrapped view.
                if (!mIsFocusingViewWrapper) {
                    mKeyboardFocusManager.clearFocus();
                }
            }
            // postInvalidate redraws the focus state after either change.
            postInvalidate();
        }
    }
    /**
     * Ends every drag by putting the view in one of two states. A CUI drag hides the stage and
     * trashcan and shows the CUI again. A normal desktop drag leaves transfer mode, shows the
     * stage and the button (growing from about 0.77), and sends the trashcan toward the front.
     */
    private class TransferHandlerListener implements TransferView.TransferViewListener {

        private static final int NORMAL_VIBRATE_DURATION = 50;

        /**
         * The vibrator is fetched once, when the listener is created.
         */
        final Vibrator mVibrator = (Vibrator) mScene.getContext().getSystemService(
                Context.VIBRATOR_SERVICE);

        @Override
        public void onTransferStart() {
            // Every drag start vibrates for 50 ms and resets the CUI flag.
            mVibrator.vibrate(NORMAL_VIBRATE_DURATION);
            mInCUITransfer = false;
        }

        @Override
        public void onTransferEnd() {

            if (mInCUITransfer) {
                hideStage();
                hideTrashcan(false);
                mDesktop.getPresenter().showCUI();
            } else if (isDesktopOpen() && !mDesktop.getPresenter().isCUIVisible()) {
                mDesktop.getPresenter().exitTransferMode();
                mStage.getView().setVisible(true);
                showAppTrayButton(false);
                hideTrashcan(true);
            }

            // The app tray presenter leaves transfer mode after every drag, whichever branch ran
            // above.
            mAppTray.getPresenter().exitTransferMode(true);
        }
    }

}
