/*
 * Presents the launcher's app tray: it reacts to taps, long presses, drawer selections and search
 * results on the paged item grid, and it runs drag and drop of items inside the tray. Clicks
 * branch on a two-value state, normal or uninstall. setState switches that state and, with it, the
 * uninstall backplate, the adapter's enabled checker and the drawer color filters. A long press
 * hides the item, starts a transfer with the inner drag source and zooms the view; the inner drop
 * target then tracks the finger, posts delayed runnables to open holes and flip pages, and on
 * release creates a folder, adds into a folder or moves the item, writing the new order to the
 * model. Reordering happens only while the sorter is in own-order mode. setView, setAdapter,
 * setDrawerAdapter, setSorter and setFolderOpener must be called before the matching handlers run,
 * since most handlers use those fields directly.
 */
package com.velnenor.home.apptray;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.quadania.launcher.Proxy;
import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Animation;
import com.velnenor.grid.Grid;
import com.velnenor.home.ActivityResultHandler;
import com.velnenor.home.DialogActionResultHandler;
import com.velnenor.home.DialogFactory;
import com.velnenor.home.DialogHandler;
import com.velnenor.home.IntentHandler;
import com.velnenor.home.MainView;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderHintCreator;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.folder.FolderOpener;
import com.velnenor.home.model.ModelObserver;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.presenter.view.ActivityItemView;
import com.velnenor.home.presenter.view.FolderItemView;
import com.velnenor.home.presenter.view.PageIndicatorView;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.statistics.TrackingUtil;
import com.velnenor.home.transfer.DragSource;
import com.velnenor.home.transfer.DropEvent;
import com.velnenor.home.transfer.DropTarget;
import com.velnenor.home.transfer.TransferConstants;
import com.velnenor.home.transfer.TransferHandler;
import com.velnenor.home.transfer.Transferable;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.pageview.PageView;
import com.velnenor.home.ui.pageview.PageViewGroupListener;
import com.velnenor.home.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The AppTray's presenter class.
 */
public class AppTrayPresenter
        implements PageItemViewListener, AppTrayDrawerListener,
        ActivityResultHandler.ActivityResultListener,
        PageViewGroupListener {

    /**
     * Sentinel default for getLongExtra when the search result intent carries no unique id;
     * getOwnOrderItemFromIntent skips the lookup when it sees it.
     */
    private static final long INVALID_ITEM_UNIQUE_ID = Long.MIN_VALUE;
    /**
     * Action code through which the uninstall confirmation dialog reports back; the constructor
     * registers a listener for the same resource id.
     */
    public static final int UNINSTALL_APPLICATION_ACTION_CODE = R.id.dialog_uninstall_action;
    public static final String UNINSTALL_DIALOG_TAG = "uninstallApplicationDialog";
    /**
     * Result action set by the search activity; onActivityResult launches the item, or opens it if
     * it is a folder.
     */
    public static final String ACTION_LAUNCH_ITEM =
            "com.velnenor.home.apptray.intent.action.LAUNCH_ITEM";
    /**
     * Result action set by the search activity; onActivityResult scrolls to the item and plays a
     * jump animation, or opens its containing folder.
     */
    public static final String ACTION_LOCATE_ITEM =
            "com.velnenor.home.apptray.intent.action.LOCATE_ITEM";
    /**
     * Long extra holding the unique id of the chosen item, resolved through
     * AppTraySearchAdapterHelper against the own-order snapshot taken before the search opened.
     */
    public static final String EXTRA_ITEM_UNIQUE_ID =
            "com.velnenor.home.apptray.intent.extra.ITEM_UNIQUE_ID";

    /**
     * Request code for the apptray search activity intent.
     */
    public static final int REQUEST_CODE_APPTRAY_SEARCH = 10;

    /**
     * App tray states.
     */
    public enum AppTray_State {
        /**
         * In this state item taps open the uninstall dialog or open the folder in uninstall mode
         * instead of launching, long presses are ignored, and back returns to normal.
         */
        APPTRAY_STATE_UNINSTALL,
        /**
         * Represents all apptray states that do not require any actions from the
         * apptray presenter.
         */
        APPTRAY_STATE_NORMAL,
    }

    /**
     * A delay between the app tray closing and a search dialog opening.
     */
    private static final long SEARCH_DIALOG_DELAY = 250;

    /**
     * Application context from the scene, used for toasts, resources, launching activities and
     * uninstalls.
     */
    private Context mContext;

    /**
     * Changed only through setState, which runs the exit step for the old value and the entry step
     * for the new one.
     */
    private AppTray_State mState = AppTray_State.APPTRAY_STATE_NORMAL;

    /**
     * A pointer to the dragged {@link PageItemView}.
     */
    private PageItemView mDraggedView = null;

    /**
     * Set by setView after construction; most handlers dereference it without a check.
     */
    private AppTrayView mView;

    /**
     * Set to null in onDestroy, together with the intent handler and the folder manager.
     */
    private AppTrayModel mAppTrayModel;

    /**
     * Its sort mode decides isEditable; isEditable treats a null sorter as not editable, but
     * setSortMode and the search result handlers call it directly.
     */
    private AppTraySorter mAppTraySorter;

    private PackageHandler mPackageHandler;

    /**
     * Holds the paged item layout, including the picked-up item, the hole and the spill-over item
     * used while dragging.
     */
    private AppTrayAdapter mAdapter;

    /**
     * Drawer list adapter; its color filters follow the uninstall state and its selected entry
     * follows the sort mode.
     */
    private AppTrayDrawerAdapter mDrawerAdapter;

    /**
     * Launches the search activity for a result; handleSearchItemClicked does nothing once
     * onDestroy has set this to null.
     */
    private IntentHandler mIntentHandler;

    private Scene mScene;

    /**
     * Runs drag transfers; the drop target also asks it whether the active transfer is its own.
     */
    private TransferHandler mTransferHandler;

    private FolderManager mFolderManager;

    /**
     * Injected after construction through setFolderOpener; onBackButtonPressed and the folder
     * uninstall listener check it for null, other callers do not.
     */
    private FolderOpener mFolderOpener;

    /**
     * Created once in the constructor and handed to the view in setView.
     */
    private final ApptrayDropTarget mDropTarget;

    /**
     * Shown when a drag starts from this tray and closed when the drag ends or is canceled.
     */
    private AppTrayDropZonePresenter mDropZonePresenter;

    private StatisticsManager mStatisticsManager;

    /**
     * Created in the constructor; hidden during a drag, faded by the drawer, and titled after the
     * sort mode.
     */
    private AppTrayPageIndicatorView mPageIndicatorView;

    private DialogHandler mDialogHandler;

    /**
     * Last folder uninstall dialog shown from the open-folder listener.
     */
    private FolderUninstallDialogFragment mFolderUninstallDialogFragment;

    /**
     * Creates folders, adds items to folders and copies items; its results come back through
     * mMainThreadHandler.
     */
    private ItemCreator mCreator;

    /**
     * Passed to the item creator so that its result callbacks are delivered on this handler's
     * thread.
     */
    private Handler mMainThreadHandler;

    /**
     * Page indicator text strings.
     */
    private String mPageIndicatorTitleAlphabetical;

    private String mPageIndicatorTitleMostUsed;

    private String mPageIndicatorTitleDownloaded;

    /**
     * Also used as the fallback title for a sort mode that setSortMode does not list.
     */
    private String mPageIndicatorTitleOwnOrder;

    /**
     * Grid geometry (rows, columns, cell size) that the drop target uses to map drag coordinates
     * to cells; updateConfiguration replaces it.
     */
    private Grid mGrid;

    /**
     * Mirrors the last value sent to MainView, so setSystemUiTransparent calls it only on a
     * change; it starts true, so a first request for transparency does nothing.
     */
    private boolean mSystemUiTransparent = true;

    /**
     * Receives the end of a drag started by a long press in this tray, whether it landed somewhere
     * or was canceled, and restores the adapter's pickup and hole.
     */
    private DragSource mDragSource = new DragSource() {

        // Clears mDraggedView on every outcome; the drop target reads that field to tell a drag
        // started here from one that came from elsewhere.
        @Override
        public void onTransferCompleted(Transferable transferable, DropEvent dropEvent) {
            // Model bookkeeping applies only in own-order sorting, since other sort modes never
            // pick up or hide the dragged item.
            if (isEditable()) {
                // If this is a local drop we have already notified the adapter
                if (!dropEvent.isLocal) {
                    // A drop into another window that keeps the item means the tray gives up its
                    // copy: the pickup is cleared, then a one-item list is written to storage
                    // under the apptray view name.
                    if (dropEvent.targetPersistent) {
                        // This is a drop to another window, remove the item from our model
                        List<Item> removeItem = new ArrayList<Item>(1);
                        removeItem.add(transferable.getItem());

                        // We have to clear the pickup before making changes
                        mAdapter.clearPickup();
                        mAppTrayModel.writeModelToStorage(
                                "apptray", removeItem, true);
                    } else if (mDraggedView != null) {
                        // This is a drop inside launcher, try to insert it in the model drawn in
                        // the view
                        mAdapter.dropItem(mDraggedView.getItem());

                        // The item where the hole was should become visible
                        mAdapter.notifyContentChanged();
                    }
                }
            }
            // All good, reset and done...
            mDraggedView = null;
        }

        // Undoes everything the long press changed: the dragged component becomes visible again,
        // the pickup is cleared, the item is dropped back in own-order mode, and then the drop
        // zone, page indicator and zoom return to normal.
        @Override
        public void onTransferCanceled(Transferable transferable) {
            Component comp = transferable.getComponent();
            comp.setVisible(true);
            mAdapter.clearPickup();

            if (mDraggedView != null) {
                if (isEditable()) {
                    // The model may have lost the item during the drag, since onModelChanged
                    // cancels the transfer in that case, so the item is dropped back only if the
                    // model still holds it.
                    if (itemExists(mDraggedView.getItem())) {
                        mAdapter.dropItem(mDraggedView.getItem());
                    }
                }
            }

            mDraggedView = null;

            // The steps from here match exitTransferMode(true), with the adapter refreshed before
            // the zoom ends.
            mDropZonePresenter.close(true);

            mPageIndicatorView.setVisible(true);

            // The item where the hole was should become visible
            mAdapter.notifyContentChanged();
            mView.endTransferZoom(true);
        }

        // Uses the list's contains, so the check relies on Item equality.
        private boolean itemExists(Item item) {
            List<Item> items = mAppTrayModel.getItems();
            return items.contains(item);
        }
    };

    /**
     * Registered on the folder opener only when a folder opens in uninstall mode; it removes
     * itself when that folder closes.
     */
    private FolderOpener.OpenFolderListener mOpenFolderListener;

    /**
     * Wires the collaborators that are passed in; the view, the adapters, the sorter and the
     * folder opener arrive later through setters. mScene and mContext are assigned before the drop
     * target and the page indicator are built, because both constructors read them.
     */
    public AppTrayPresenter(final Scene scene, AppTrayModel model, StatisticsManager statisticsMgr,
            TransferHandler transferHandler, FolderManager folderManager, PackageHandler packageHandler,
            IntentHandler intentHandler, Grid grid, AppTrayDropZonePresenter dropZonePresenter,
            DialogHandler dialogHandler, ItemCreator creator, Handler mainThreadHandler) {

        mContext = scene.getContext().getApplicationContext();
        mAppTrayModel = model;
        mStatisticsManager = statisticsMgr;
        mPackageHandler = packageHandler;
        mIntentHandler = intentHandler;
        mScene = scene;
        mTransferHandler = transferHandler;
        mFolderManager = folderManager;

        mOpenFolderListener = new AppTrayOpenFolderListener();

        updateConfiguration(grid);
        mDropTarget = new ApptrayDropTarget(scene, mContext.getResources());

        mDropZonePresenter = dropZonePresenter;
        mDialogHandler = dialogHandler;
        // Handles confirmation from the single-app uninstall dialog: it reads the package name
        // from the extras, logs an event and starts the uninstall. Missing extras or a missing
        // name do nothing.
        mDialogHandler.addDialogActionListener(R.id.dialog_uninstall_action,
                new DialogActionResultHandler.DialogActionListener() {
                    @Override
                    public void onDialogActionPerformed(int actionCode, Bundle extras) {
                        switch (actionCode) {
                            case R.id.dialog_uninstall_action:
                                if (extras != null) {
                                    String applicationPackageName =
                                            extras.getString("applicationPackageName");
                                    if (applicationPackageName != null) {
                                        TrackingUtil.sendEvent(
                                                "ApplicationUninstalled",
                                                applicationPackageName, 0L);
                                        Proxy.Uninstaller.UninstallPackage(mContext,
                                                applicationPackageName);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
        });
        // Confirming the folder uninstall dialog empties the open folder back into the tray.
        mDialogHandler.addDialogActionListener(R.id.dialog_uninstall_folder_action,
                new FolderUninstallDialogActionListener());

        // Needs mScene and mContext, both set above.
        createPageIndicatorView();
        mCreator = creator;
        mMainThreadHandler = mainThreadHandler;
    }

    /**
     * Sets a {@link FolderOpener} for the {@link AppTrayPresenter} class.
     * @param folderOpener The {@link FolderOpener} to set to the {@link AppTrayPresenter}.
     */
    public void setFolderOpener(FolderOpener folderOpener) {
        mFolderOpener = folderOpener;
    }

    /**
     * Registers the drop target on the view and marks the view as a background drop target.
     */
    public void setView(AppTrayView view) {
        mView = view;
        mView.setProperty("DropTarget.DropTarget", mDropTarget);
        mView.setProperty("DropTarget.IsBackgroundDropTarget");
    }

    /**
     * Reload views after model has been updated.
     */
    public void reloadViewContent() {
        // Rebuilds the items from the model, then reapplies the drawer color filters so they match
        // the current state.
        mAdapter.onModelChanged();

        boolean isUninstallState = (mState == AppTray_State.APPTRAY_STATE_UNINSTALL);
        mDrawerAdapter.setupColorFilters(isUninstallState);
    }

    public void setAdapter(AppTrayAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Set the {@link AppTrayDrawerAdapter} to {@link AppTrayPresenter}.
     * @param drawerAdapter The {@link AppTrayDrawerAdapter}.
     */
    public void setDrawerAdapter(AppTrayDrawerAdapter drawerAdapter) {
        mDrawerAdapter = drawerAdapter;
    }

    /**
     * The sorter's mode controls isEditable, and with it whether drags reorder, create folders or
     * open holes.
     */
    public void setSorter(AppTraySorter sorter) {
        mAppTraySorter = sorter;
    }

    public AppTraySorter getSorter() {
        return mAppTraySorter;
    }

    /**
     * Only swaps the grid; the drop target reads mGrid on each drag event, so the next drag uses
     * the new geometry.
     */
    public void updateConfiguration(Grid grid) {
        mGrid = grid;
    }

    public void onPause() {
        mView.onPause();
    }

    public void onResume() {
        mView.onResume();
    }

    /**
     * Forwards to the view, drops the references to the intent handler, model and folder manager,
     * and clears the search helper's stored model; from then on the search entry does nothing,
     * because handleSearchItemClicked checks mIntentHandler.
     */
    public void onDestroy() {
        mView.onDestroy();
        mIntentHandler = null;
        mAppTrayModel = null;
        mFolderManager = null;
        AppTraySearchAdapterHelper.clearModel();
    }

    /**
     * Handle close of open folders.
     */
    public void closeFolders() {
        // Uses mFolderOpener without a check, so setFolderOpener must have been called.
        if (mFolderOpener.hasFolderOpen()) {
            mFolderOpener.close();
        }
    }

    /**
     * Reverse of enterTransferMode: closes the drop zone, shows the page indicator and ends the
     * transfer zoom, with or without animation.
     */
    public void exitTransferMode(boolean animate) {
        mDropZonePresenter.close(animate);

        mPageIndicatorView.setVisible(true);

        mView.endTransferZoom(animate);
    }

    /**
     * Run at the end of handleOnLongPressEvent, once the transfer has started.
     */
    public void enterTransferMode() {
        mDropZonePresenter.show(true);

        mPageIndicatorView.setVisible(false);

        mView.startTransferZoom();
    }

    /**
     * An open folder gets the first chance to consume back. Otherwise back leaves uninstall state;
     * in normal state it is reported as not consumed, so the caller handles it.
     */
    public boolean onBackButtonPressed() {
        boolean backButtonConsumed = false;
        if (mFolderOpener != null) {
            backButtonConsumed = mFolderOpener.onBackButtonPressed();
        }

        if (!backButtonConsumed) {
            switch (mState) {
                case APPTRAY_STATE_UNINSTALL:
                    setState(AppTray_State.APPTRAY_STATE_NORMAL);
                    backButtonConsumed = true;
                    break;

                // If we have not consumed the back button event, let the call hierarchy proceed.
                case APPTRAY_STATE_NORMAL:
                default:
            }
        }

        return backButtonConsumed;
    }

    /**
     * Resets the tray without animation: indicator visible, zoom ended, state back to normal and
     * system UI transparent.
     */
    public void close() {
        mPageIndicatorView.setVisible(true);
        mView.endTransferZoom(false);
        setState(AppTray_State.APPTRAY_STATE_NORMAL);
        setSystemUiTransparent(true);
    }

    /**
     * Creates the app tray grid.
     * @param resources Resources needed to be able to create the grid.
     * @return Resulting apptray grid.
     */
    public static Grid createAppTrayGrid(Resources resources) {
        // Grid size comes from integer resources and cell size from dimension resources; Grid
        // takes rows before columns. For example, 5 columns and 4 rows give 20 cells per page,
        // numbered row by row.
        int cols = resources.getInteger(R.integer.apptray_grid_columns);
        int rows = resources.getInteger(R.integer.apptray_grid_rows);
        int cellWidth = resources.getDimensionPixelSize(R.dimen.apptray_cell_width);
        int cellHeight = resources.getDimensionPixelSize(R.dimen.apptray_cell_height);
        Grid grid = new Grid(rows, cols, cellWidth, cellHeight);
        return grid;
    }

    /**
     * An open drawer swallows the tap and only closes. In uninstall state only items the adapter
     * marks enabled react: apps with a label open the uninstall dialog, and folders open in
     * uninstall mode with the delete listener attached. In normal state folders open, and other
     * views handle the click themselves; a start is counted only when the view reports the click
     * handled.
     */
    @Override
    public void onClicked(PageItemView clickedView) {
        if (mView.isDrawerOpen()) {
            mView.closeAppTrayDrawer(true);
        } else {
            Item item = clickedView.getItem();
            switch (mState) {
                case APPTRAY_STATE_UNINSTALL:
                    boolean isEnabled =
                            mAdapter.isEnabled(item);
                    if (isEnabled) {
                        if (item instanceof ActivityItem) {
                            String label = null;
                            // The label comes only from an ActivityItemView; without one no dialog
                            // is shown.
                            if (clickedView instanceof ActivityItemView) {
                                label = ((ActivityItemView)clickedView).getLabel();
                            }

                            if (label != null) {
                                uninstallApplication((ActivityItem) item, label);
                            }
                        } else if (item instanceof FolderItem) {
                            if (clickedView instanceof FolderItemView) {
                                // Opens the folder and listens for its delete action.
                                mFolderOpener.open(
                                        (FolderItemView) clickedView,
                                        FolderOpener.OpenFolderMode.MODE_UNINSTALL);
                                // Added after the folder opens, so its onFolderDeletePressed can
                                // show the folder uninstall dialog; the listener removes itself
                                // when the folder closes.
                                mFolderOpener.addOpenFolderListener(mOpenFolderListener);
                            }
                        }
                    }

                    break;

                default:
                    if (clickedView instanceof FolderItemView) {
                        //Opens or closes the folder.
                        mFolderOpener.open(
                                (FolderItemView) clickedView,
                                FolderOpener.OpenFolderMode.MODE_PERSISTENT);
                    } else {
                        boolean handled = clickedView.handleClick(mContext);
                        if (handled) {
                            mStatisticsManager.incrementStartCount(item);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Snapping first keeps the current page exact, since the drop target maps every position onto
     * mView.getCurrentPage().
     */
    @Override
    public void onLongPress(PageItemView pressedView) {
        // Make sure current page is correct in case finger has slightly moved on the screen.
        if (mView.isInteracting()) {
            mView.snapToClosestPage();
        }

        switch (mState) {
            case APPTRAY_STATE_UNINSTALL:
                // Do nothing
                break;

            default:
                handleOnLongPressEvent(pressedView);
                break;
        }
    }

    /**
     * Only draggable views start a transfer. In own-order mode the view is hidden and the adapter
     * picks up its item; in other modes the item stays visible and the layout is not touched. The
     * transfer allows move or copy, and transfer mode is entered last.
     */
    private void handleOnLongPressEvent(PageItemView pressedView) {
        if (pressedView.isDraggable()) {
            // This is a operation that should conflict with scrolling.
            // Cancel scrolling by set the view back to its default location or the finger have moved
            mScene.cancelTouch(mView.getScrollableContent());

            // Start the transfer of the application icon
            mDraggedView = pressedView;
            if (isEditable()) {
                mDraggedView.setVisible(false);
            }

            // The transferable wraps the view, so the drop side can read its item, component and
            // depth.
            mTransferHandler.startTransfer(mDragSource, TransferConstants.ACTION_REQUEST_MOVE
                    | TransferConstants.ACTION_REQUEST_COPY, new AppTrayTransferable(mDraggedView));
            if (isEditable()) {
                mAdapter.pickup(mDraggedView.getItem());
            }

            enterTransferMode();
        }
    }

    /**
     * Acts only on a real change: first the exit step for the old state, then the entry step for
     * the new one, and only then is the new state stored. Entering uninstall attaches an enabled
     * checker backed by the package handler and scans the adapter; if no item is enabled, a short
     * toast is shown.
     */
    private void setState(AppTray_State newState) {
        if (newState != mState) {
            // Post state changed invalidation clean up:
            switch (mState) {
                case APPTRAY_STATE_UNINSTALL:
                    mView.enableUninstallBackplate(false);
                    mAdapter.setUninstallEnabledChecker(null);
                    mDrawerAdapter.setupColorFilters(true);
                    break;
                default:
                    mDrawerAdapter.setupColorFilters(false);
                    break;
            }

            // Post state changed initialization:
            switch (newState) {
                case APPTRAY_STATE_UNINSTALL:
                    mView.enableUninstallBackplate(true);
                    mAdapter.setUninstallEnabledChecker(
                            new AppTrayUninstallStateEnabledChecker(mPackageHandler));
                    mDrawerAdapter.setupColorFilters(true);
                    // Show toast if user tries to enter uninstall mode with no
                    // uninstallable apps.
                    final int itemCount = mAdapter.getItemCount();
                    boolean hasDeleteBadges = false;
                    for (int i = 0; i < itemCount; i++) {
                        boolean enabled = mAdapter.isEnabled(i);
                        if (enabled) {
                            hasDeleteBadges = true;
                            break;
                        }
                    }
                    if (!hasDeleteBadges) {
                        Toast.makeText(mContext, R.string.home_no_uninstallable_apps_txt,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    mDrawerAdapter.setupColorFilters(false);
                    break;
            }

            mState = newState;
        }
    }

    /**
     * Uninstalls the app in the home screen item.
     * Opens a dialog to do this.
     * @param applicationLabel Application label.
     */
    private void uninstallApplication(ActivityItem activityItem, String applicationLabel) {
        // Display the uninstall dialog only if the application is uninstallable.
        if (applicationLabel != null && mPackageHandler.isActivityUninstallable(activityItem)) {
            // The dialog answers through UNINSTALL_APPLICATION_ACTION_CODE, which the listener
            // registered in the constructor handles.
            DialogFactory.showUninstallApplicationDialog(
                    UNINSTALL_DIALOG_TAG,
                    UNINSTALL_APPLICATION_ACTION_CODE,
                    applicationLabel,
                    activityItem.getPackageName());
        }
    }

    /**
     * Forwards the scroll fraction and the page group's left end to the page indicator.
     */
    @Override
    public void onScroll(float frac, float leftEnd, float rightEnd) {
        handlePageIndicatorViewUpdate(frac, leftEnd);
    }

    /**
     * In uninstall state only the uninstall toggle and the four sort entries respond; search and
     * the get-app entries are ignored until the state is normal again.
     */
    @Override
    public void onAppTrayDrawerItemClicked(AppTrayDrawerAdapter.AppTrayDrawerItemData itemData) {
        if (mState != AppTray_State.APPTRAY_STATE_UNINSTALL
                || isClickEventHandledInUninstallState(itemData.mItemType)) {
            switch (itemData.mItemType) {
                case APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL:
                    handleUninstallItemClicked();
                    break;
                case APPTRAY_DRAWER_ITEM_TYPE_SEARCH:
                    handleSearchItemClicked();
                    break;
                case APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER:
                    handleSortModeItemClicked(AppTrayPreferenceManager.SortMode.OWN_ORDER);
                    break;
                case APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL:
                    handleSortModeItemClicked(AppTrayPreferenceManager.SortMode.ALPHABETICAL);
                    break;
                case APPTRAY_DRAWER_ITEM_TYPE_MOST_USED:
                    handleSortModeItemClicked(AppTrayPreferenceManager.SortMode.MOST_USED);
                    break;
                case APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED:
                    handleSortModeItemClicked(AppTrayPreferenceManager.SortMode.RECENTLY_INSTALLED);
                    break;
                case APPTRAY_DRAWER_ITEM_TYPE_GET_APP_1:
                case APPTRAY_DRAWER_ITEM_TYPE_GET_APP_2:
                    // Get-app entries carry their own intent; a null intent is ignored, and
                    // launchApplication swallows a launch failure.
                    Intent intent = itemData.mIntent;
                    if (intent != null) {
                        launchApplication(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClickedOutsideAppTrayDrawer() {
        mView.closeAppTrayDrawer(true);
    }

    /**
     * Reordering, holes and folder creation by drag are allowed only in own-order sort mode; a
     * missing sorter counts as not editable.
     */
    private boolean isEditable() {
        return mAppTraySorter != null
                && mAppTraySorter.getSortMode() == AppTrayPreferenceManager.SortMode.OWN_ORDER;
    }

    /**
     * Lists the drawer entries that stay active while uninstall state is on; every other type is
     * ignored there.
     */
    private boolean isClickEventHandledInUninstallState(
            AppTrayDrawerLoadHelper.AppTrayDrawerItemType itemType) {
        boolean isHandled;
        switch (itemType) {
            case APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL:
            case APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER:
            case APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL:
            case APPTRAY_DRAWER_ITEM_TYPE_MOST_USED:
            case APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED:
                isHandled = true;
                break;
            default:
                isHandled = false;
                break;
        }

        return isHandled;
    }

    /**
     * Handle the select of the uninstall item in a drawer by toggling the uninstall state.
     */
    private void handleUninstallItemClicked() {
        // Toggles between the two states and closes the drawer either way.
        switch (mState) {
            case APPTRAY_STATE_UNINSTALL:
                setState(AppTray_State.APPTRAY_STATE_NORMAL);
                break;
            case APPTRAY_STATE_NORMAL:
                setState(AppTray_State.APPTRAY_STATE_UNINSTALL);
                break;
            default:
                // Do nothing.
        }

        mView.closeAppTrayDrawer(true);
    }

    public PageIndicatorView getPageIndicatorView() {
        return mPageIndicatorView;
    }

    /**
     * Choosing the mode that is already active does nothing and leaves the drawer open; a real
     * change is tracked and closes the drawer.
     */
    private void handleSortModeItemClicked(AppTrayPreferenceManager.SortMode newSortMode) {
        if (setSortMode(newSortMode)) {
            TrackingUtil.sendEvent("SortMode",
                    newSortMode.getString(), 0);
            mView.closeAppTrayDrawer(true);
        }
    }

    /**
     * Sets the new sort mode and updates the page indicator view state (page title and drawer
     * item).
     * @param newSortMode New sort mode.
     * @return True if the sort mode was updated; false otherwise.
     */
    private boolean setSortMode(AppTrayPreferenceManager.SortMode newSortMode) {
        // Updates the sorter, then moves the drawer's selected entry from the old mode to the new
        // one and sets the matching page indicator title.
        boolean sortModeUpdated;
        AppTrayPreferenceManager.SortMode oldSortMode = mAppTraySorter.getSortMode();
        if (oldSortMode != newSortMode) {
            mAppTraySorter.setSortMode(newSortMode);
            sortModeUpdated = true;
            mDrawerAdapter.updateSelectedSortModeItem(oldSortMode, newSortMode);

            switch (newSortMode) {
                case OWN_ORDER:
                    mPageIndicatorView.setTitle(mPageIndicatorTitleOwnOrder);
                    break;
                case ALPHABETICAL:
                    mPageIndicatorView.setTitle(mPageIndicatorTitleAlphabetical);
                    break;
                case MOST_USED:
                    mPageIndicatorView.setTitle(mPageIndicatorTitleMostUsed);
                    break;
                case RECENTLY_INSTALLED:
                    mPageIndicatorView.setTitle(mPageIndicatorTitleDownloaded);
                    break;
                default:
                    // Should really never happen but default to own order.
                    mPageIndicatorView.setTitle(mPageIndicatorTitleOwnOrder);
                    break;
            }
        } else {
            sortModeUpdated = false;
        }

        return sortModeUpdated;
    }

    /**
     * Handles the click on the search item from the drawer. It will start an activity for fetching
     * an item. When the item has been selected, the activity will return a result and we will start
     * an intent to locate the item.
     */
    private void handleSearchItemClicked() {
        // Touch stays disabled from here on. The tray is snapshotted in own-order form, so the
        // search result can be mapped back by unique id. The activity starts SEARCH_DIALOG_DELAY
        // later, posted on the scene view, after the drawer close has begun.
        if (mIntentHandler != null) {
            // Disable touch scrolling so no item could be clicked
            mScene.disableTouch();
            mView.closeAppTrayDrawer(true);
            AppTraySearchAdapterHelper.storeModelInOwnOrder(mAppTrayModel, mFolderManager);
            mScene.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, AppTraySearchActivity.class);
                    // NO_HISTORY keeps the search activity off the back stack once the user leaves
                    // it, and SINGLE_TOP reuses it if it is already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIntentHandler.launchActivityForResult(intent,
                            REQUEST_CODE_APPTRAY_SEARCH,
                            "");
                }
            }, SEARCH_DIALOG_DELAY);
        }
    }

    /**
     * Handles only results for the search request code. Both branches clear the search helper's
     * snapshot, so every item lookup must happen before that, as getOwnOrderItemFromIntent does
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_APPTRAY_SEARCH
                && resultCode == Activity.RESULT_OK && data != null) {
            if (ACTION_LAUNCH_ITEM.equals(data.getAction())) {
                Item ownOrderItem = getOwnOrderItemFromIntent(data);
                if (ownOrderItem != null) {
                    handleIntentActionLaunch(ownOrderItem);
                }
            } else if (ACTION_LOCATE_ITEM.equals(data.getAction())) {
                Item ownOrderItem = getOwnOrderItemFromIntent(data);
                if (ownOrderItem != null) {
                    handleIntentActionLocate(ownOrderItem);
                }
            }

            AppTraySearchAdapterHelper.clearModel();
        } else {
            AppTraySearchAdapterHelper.clearModel();
        }
    }

    /**
     * Fetches the item from the intent. The returned item referred from the AppTraySearchAdapterHelper
     * is an item under APPTRAY_OWN_ORDER sort mode with the same unique id as the one in the intent.
     * @param data Intent.
     * @return The item to be used in the action.
     */
    private Item getOwnOrderItemFromIntent(Intent data) {
        // Returns null when the extra is missing or the helper has no item with that id.
        Item ownOrderItem = null;
        long uniqueId =
                data.getLongExtra(
                        EXTRA_ITEM_UNIQUE_ID,
                        INVALID_ITEM_UNIQUE_ID);
        if (uniqueId != INVALID_ITEM_UNIQUE_ID) {
            ownOrderItem = AppTraySearchAdapterHelper.getItem(uniqueId);
        }
        return ownOrderItem;
    }

    /**
     * Apps are launched directly and their start count incremented. Folders need own-order mode,
     * since their page comes from the stored own-order location. If that page differs from the
     * visible one, the view scrolls and the folder opens when the animation finishes; otherwise it
     * opens at once.
     */
    private void handleIntentActionLaunch(final Item ownOrderItem) {
        if (ownOrderItem instanceof ActivityItem) {
            Intent launchIntent = ownOrderItem.getIntent();
            if (launchIntent != null) {
                launchApplication(launchIntent);
                mStatisticsManager.incrementStartCount(ownOrderItem);
            }
        } else if (ownOrderItem instanceof FolderItem) {
            if (mAppTraySorter.getSortMode() != AppTrayPreferenceManager.SortMode.OWN_ORDER) {
                setSortMode(AppTrayPreferenceManager.SortMode.OWN_ORDER);
            }
            final int pageToLocate = ownOrderItem.getLocation().page;
            if (pageToLocate != mView.getCurrentPage()) {
                mView.setCurrentPage(pageToLocate,
                        new Animation.Adapter() {
                            // Runs after the scroll, so openFolderOnCurrentPage looks on the page
                            // just reached.
                            @Override
                            public void onFinish(Animation anim) {
                                openFolderOnCurrentPage((FolderItem) ownOrderItem);
                            }
                        });
            } else {
                openFolderOnCurrentPage((FolderItem) ownOrderItem);
            }
        }
    }

    /**
     * Looks the folder view up by unique id on the visible page; if the view is missing or not a
     * folder view, nothing opens.
     */
    private void openFolderOnCurrentPage(FolderItem folderItem) {
        PageView currentPageView = mView.getCurrentPageView();
        if (currentPageView != null) {
            PageItemView folderView = currentPageView.getItemView(
                    folderItem.getUniqueId());
            if (folderView instanceof FolderItemView) {
                mFolderOpener.open((FolderItemView) folderView,
                        FolderOpener.OpenFolderMode.MODE_PERSISTENT);
            }
        }
    }

    /**
     * Integer.MAX_VALUE means no page is known yet. Outside own order the sorter is asked for the
     * item's page, and if it returns MAX_VALUE the tray switches to own order. With no page, the
     * page comes from the containing folder's location or, for a top-level item, its own. Example:
     * in alphabetical mode, an item the sorter cannot place that sits in a folder on page 2
     * switches the tray to own order, scrolls to page 2 and then opens that folder.
     */
    private void handleIntentActionLocate(final Item ownOrderItem) {
        int pageToLocate = Integer.MAX_VALUE;
        if (mAppTraySorter.getSortMode() != AppTrayPreferenceManager.SortMode.OWN_ORDER) {
            pageToLocate = mAppTraySorter.getPageFromItem(ownOrderItem);
            if (pageToLocate == Integer.MAX_VALUE) {
                setSortMode(AppTrayPreferenceManager.SortMode.OWN_ORDER);
            }
        }
        final FolderItem folderInWhichItemIsLocated =
                AppTraySearchAdapterHelper.getFolderInWhichItemIsLocated(ownOrderItem);

        if (pageToLocate == Integer.MAX_VALUE) {
            if (folderInWhichItemIsLocated != null) {
                pageToLocate = folderInWhichItemIsLocated.getLocation().page;
            } else {
                pageToLocate = ownOrderItem.getLocation().page;
            }
        }

        if (pageToLocate != mView.getCurrentPage()) {
            mView.setCurrentPage(pageToLocate,
                    new Animation.Adapter() {
                        @Override
                        public void onFinish(Animation anim) {
                            applyJumpAnimation(ownOrderItem, folderInWhichItemIsLocated);
                        }
                    });
        } else {
            applyJumpAnimation(ownOrderItem, folderInWhichItemIsLocated);
        }
    }

    /**
     * Starts the intent from the application context with a null options bundle; any exception is
     * caught, so a failed launch leaves the tray unchanged.
     */
    private void launchApplication(Intent intent) {
        if (intent != null) {
            try {
                mContext.startActivity(intent, null);
            } catch (Exception e) {
                // ComponentName to launch the application is invalid or the application failed
                // to launch. Do nothing and act like nothing happened....
            }
        }
    }

    /**
     * Opens the folder and locates the item if the found {@link Item} is in a folder.
     * Otherwise plays the jump animation on the item's view.
     *
     * @param ownOrderItem Item which target view will blink.
     * @param folderInWhichItemIsLocated Folder in which the found item is located.
     */
    private void applyJumpAnimation(Item ownOrderItem,
            FolderItem folderInWhichItemIsLocated) {
        // The folder view is looked up on any page by its unique id; openAndLocate opens it
        // persistently in locate mode for the found item.
        if (folderInWhichItemIsLocated != null) {
            PageItemView itemView = mView.getPageItem(folderInWhichItemIsLocated.getUniqueId());
            if (itemView instanceof FolderItemView) {
                mFolderOpener.openAndLocate((FolderItemView) itemView,
                        FolderOpener.OpenFolderMode.MODE_PERSISTENT
                                | FolderOpener.OpenFolderMode.MODE_LOCATE,
                        ownOrderItem);
            }
        } else {
            mView.applyJumpAnimationOnItemView(ownOrderItem.getUniqueId());
        }
    }

    /**
     * Uses the deselected and selected pagination drawables and sets the pivot at horizontal
     * center and top. The four sort-mode titles are read once here and reused by setSortMode.
     */
    private void createPageIndicatorView() {
        mPageIndicatorView = new AppTrayPageIndicatorView(mScene,
                R.drawable.home_pagination_deselected, R.drawable.home_pagination_selected);
        mPageIndicatorView.setName("AppTrayPageIndicatorView");
        mPageIndicatorView.setPivotPoint(0.5f, 0);
        Resources res = mContext.getResources();
        mPageIndicatorTitleAlphabetical = res
                .getString(R.string.app_tray_drawer_list_item_categories_alphabetical);
        mPageIndicatorTitleMostUsed = res
                .getString(R.string.app_tray_drawer_list_item_categories_most_used);
        mPageIndicatorTitleDownloaded = res
                .getString(R.string.app_tray_pagination_title_downloaded);
        mPageIndicatorTitleOwnOrder = res
                .getString(R.string.app_tray_drawer_list_item_categories_own_order);
    }

    /**
     * The position is frac minus the group's left end; for example, frac 2.4 with left end 0.4
     * sets the indicator to 2.0.
     */
    private void handlePageIndicatorViewUpdate(float frac,
            float pageViewGroupLeftEnd) {
        mPageIndicatorView.setIndicatorPosition(frac - pageViewGroupLeftEnd);
    }

    /**
     * Sets the new page count and the position without the left-end offset used during scrolling.
     */
    @Override
    public void onNbrPagesChanged(int nbrPages, float frac) {
        mPageIndicatorView.setNbrPages(nbrPages);
        mPageIndicatorView.setIndicatorPosition(frac);
    }

    /**
     * The indicator fades as the drawer shows: its alpha is 1 minus the shown fraction, so 0.25
     * shown gives 0.75. The system UI stays transparent up to 5 percent shown and becomes opaque
     * beyond that.
     */
    @Override
    public void onAppTrayDrawerVisibilityChanged(float fractionShowing) {
        mPageIndicatorView.setDescendantAlpha(1 - fractionShowing);
        if (fractionShowing <= 0.05f) {
            setSystemUiTransparent(true);
        } else {
            setSystemUiTransparent(false);
        }
    }

    /**
     * Wraps a dragged page item view for the transfer handler: always one cell wide and high,
     * supports hinting, has no bitmap, takes its depth from the view, and reports itself
     * persistent.
     */
    private static class AppTrayTransferable implements Transferable {

        private PageItemView mPageItemView;

        public AppTrayTransferable(PageItemView pageItemView) {
            mPageItemView = pageItemView;
        }

        @Override
        public Item getItem() {
            return mPageItemView.getItem();
        }

        @Override
        public Component getComponent() {
            return mPageItemView;
        }

        @Override
        public boolean supportsHinting() {
            return true;
        }

        @Override
        public int getRowSpan() {
            return 1;
        }

        @Override
        public int getColSpan() {
            return 1;
        }

        @Override
        public Bitmap getBitmap() {
            return null;
        }

        @Override
        public float getWorldZ() {
            return mPageItemView.getWorldZ();
        }

        @Override
        public boolean isPersistent() {
            // Persistent to other windows
            return true;
        }
    }

    /**
     * Receives drags over the tray. While an editable drag hovers, it maps the item position to a
     * grid cell and chooses between opening a hole beside an item, showing a folder hint over it,
     * or opening a hole in empty space; near the side edges it flips pages. It observes the model
     * during a drag, so a dragged item that disappears from the model cancels the transfer.
     */
    private final class ApptrayDropTarget implements DropTarget, ModelObserver {

        /**
         * Debounces hole changes: each new target restarts a MOVE_DELAY timer on the scene view,
         * and run() makes room only after the finger has rested that long, so quick passes over
         * items do not shuffle the grid.
         */
        private final class HoleMaker implements Runnable {

            private static final long MOVE_DELAY = 300;

            private int mHolePage = -1;

            private int mHolePosition = -1;

            /**
             * makeRoom opens the hole and may return an item pushed off the page. A previous
             * spill-over item is shown again when it changes, the new one is hidden, and the drag
             * position then follows the hole.
             */
            @Override
            public void run() {
                final Item oldSpillOverItem = mSpillOverItem;
                mSpillOverItem =
                        mAdapter.makeRoom(mHolePage, mHolePosition);
                if (oldSpillOverItem != null && oldSpillOverItem != mSpillOverItem) {
                    setItemVisibility(oldSpillOverItem, true);
                }
                if (mSpillOverItem != null) {
                    PageItemView view = getPageItemView(mHolePage, mSpillOverItem);
                    if (view != null) {
                        view.setVisible(false);
                    }
                }

                mDragPosition = mHolePosition;
            }

            /**
             * Returns true and reposts the timer only when page or position differ from the
             * pending hole; repeated calls for the same cell keep the original deadline.
             */
            private boolean updateHole(int page, int position) {
                boolean isHoleChanged;
                if (page == mHolePage && position == mHolePosition) {
                    isHoleChanged = false;
                } else {
                    mHolePage = page;
                    mHolePosition = position;
                    mPostman.removeCallbacks(this);
                    mPostman.postDelayed(this, MOVE_DELAY);
                    isHoleChanged = true;
                }
                return isHoleChanged;
            }

            /**
             * Forgets the pending target and removes the posted runnable; a hole the adapter
             * already made stays in place.
             */
            private void cancel(boolean removeHintView) {
                mHolePage = -1;
                mHolePosition = -1;
                mPostman.removeCallbacks(this);
            }
        }

        private final HoleMaker mHoleMaker = new HoleMaker();

        /**
         * Distance in pixels from the left screen edge inside which a drag arms the page flipper;
         * the right margin below works the same way.
         */
        private final int mPageSwitchMarginLeft;

        private final int mPageSwitchMarginRight;

        /**
         * Added to both margins in isCloseToNextPage, which decides whether over() consults
         * switchPageIfNeeded or stops switching.
         */
        private final int mPageSwitchNudgeOffset;

        /**
         * Delay between successive page flips while the finger stays at an edge.
         */
        private final int mMinPageSwitchDuration;

        /**
         * Delay before the first flip after the finger reaches an edge.
         */
        private final int mFirstPageSwitchWaitDuration;

        /**
         * The scene view, used here as the queue for posting and removing the hole and page-switch
         * runnables.
         */
        private final View mPostman;

        /**
         * Linear cell index on the current page, row times columns plus column, set by over() or
         * by the hole maker; drop reads it.
         */
        private int mDragPosition = -1;

        /**
         * Whether the page flipper is armed; switchPageIfNeeded reposts only when this changes.
         */
        private boolean mSwitchingPages = false;

        /**
         * Direction of the armed flip: true moves forward.
         */
        private boolean mSwitchToNextPage;

        /**
         * Item pushed off the page by the current hole and hidden; shown again when it changes and
         * in cleanup.
         */
        private Item mSpillOverItem = null;

        /**
         * Computed on the first editable enter, -1 until then: half of the cell width minus three
         * quarters of the icon width. Example: a 120 px cell and a 96 px icon give (120 - 72) / 2
         * = 24.
         */
        private int mMoveMargin = -1;

        /**
         * @see #mHintView.
         */
        private static final long INVALID_HINT_UNIQUE_ID = Long.MIN_VALUE + 1;

        /**
         * Hint view shown inside the view, if one is created.
         */
        private Image mHintView = null;

        /**
         * The item that has been hidden by the hint, if one is created.
         */
        private PageItemView mHiddenView = null;

        /**
         * Get unique id of the item that has triggered the creation of the current {@link mHintView}.
         * If {@link mHintView} is null this method return {@link INVALID_HINT_UNIQUE_ID}.
         */
        private long mHiddenItemId = INVALID_HINT_UNIQUE_ID;

        /**
         * Builds the folder hint image over an item view and reports where the icon sits inside
         * that view.
         */
        private FolderHintCreator mFolderHintCreator;

        /**
         * Reads the page-switch margins and timings from resources; getDimensionPixelOffset
         * truncates them to whole pixels.
         */
        public ApptrayDropTarget(Scene scene, Resources resources) {
            mPageSwitchMarginLeft =
                    resources.getDimensionPixelOffset(R.dimen.apptray_page_switch_margin_left);
            mPageSwitchMarginRight =
                    resources.getDimensionPixelOffset(R.dimen.apptray_page_switch_margin_right);
            mPageSwitchNudgeOffset =
                    resources.getDimensionPixelOffset(R.dimen.apptray_page_switch_nudge_offset);
            mMinPageSwitchDuration =
                    resources.getInteger(R.integer.apptray_min_page_switch_duration);
            mFirstPageSwitchWaitDuration =
                    resources.getInteger(R.integer.apptray_first_page_switch_wait_duration);
            mSwitchingPages = false;
            mPostman = scene.getView();

            mFolderHintCreator = new FolderHintCreator(mScene);
        }

        /**
         * Searches every page for the item's view and sets its visibility; a missing view is
         * ignored.
         */
        private void setItemVisibility(Item item, boolean visible) {
            PageItemView view = getPageItemView(item);
            if (view != null) {
                view.setVisible(visible);
            }
        }

        /**
         * Get the {@link PageItemView} for a certain item.
         * @param pageIndex of the {@link PageView} containing the {@link PageItemView}
         * @param item the {@link Item} to get.
         * @return the {@link PageItemView} for {@code item} in the PageView specified by
         *   {@code pageIndex}.
         */
        private PageItemView getPageItemView(int pageIndex, Item item) {
            PageView pageView = mView.findPage(pageIndex);
            return pageView != null ? pageView.getItem(item) : null;
        }

        /**
         * Get the {@link PageItemView} for a certain item.
         * @param item the {@link Item} to get.
         * @return the {@link PageItemView} for {@code item} from all pages
         */
        private PageItemView getPageItemView(Item item) {
            // Scans pages from 0 and returns the first view found, or null if no page has a view
            // for the item.
            for (int page = 0; page < mView.getPageCount(); ++page) {
                final PageItemView view = getPageItemView(page, item);
                if (view != null) {
                    return view;
                }
            }
            return null;
        }

        /**
         * Accepts the drag only in own-order mode. The target starts observing the model on every
         * enter, even when it refuses; cleanup stops that. When accepting, it computes the move
         * margin once and adds a nine-patch border to the drag image unless a child with that id
         * is already attached, so re-entering does not stack borders.
         */
        @Override
        public boolean enter(Transferable transferable, Image view, TransferEvent transferEvent) {
            final boolean modifiable = isEditable();
            mAppTrayModel.addModelObserver(this);
            if (modifiable) {
                final Scene scene = view.getScene();

                if (mMoveMargin == -1) {
                    int iconSize = scene.getContext().getResources().
                            getDimensionPixelSize(R.dimen.icon_image_width);
                    final int cellSize = mGrid.getCellWidth();
                    mMoveMargin = (cellSize - iconSize * 3 / 4) / 2;
                }

                final Component child = view.findById(R.id.transfer_image_border);
                if (child == null) {
                    NinePatchImage border = new NinePatchImage(scene, R.drawable.apptray_hint);
                    border.setId(R.id.transfer_image_border);
                    border.setContentSize(view.getWidth(0), view.getHeight(0));
                    view.addChild(border);
                    mScene.invalidate();
                }

            }
            return modifiable;
        }

        /**
         * Called repeatedly while the drag moves. Page switching uses the touch x, while cell
         * mapping projects the item's screen position into the current page's local coordinates.
         * Column and row are clamped just below the grid size, so the integer cell stays in range;
         * for example, local x 500 with 120 px cells gives 4.17, clamped to 3.9999 on a 4-column
         * grid, so column 3.
         */
        @Override
        public void over(Transferable transferable, Image view, TransferEvent transferEvent) {
            int currentPage = mView.getCurrentPage();
            PageView pageView = mView.findPage(currentPage);
            float[] hitLocal = new float[2];

            if (isCloseToNextPage(transferEvent.xScreenTouchPosition)) {
                // Switch page if needed
                switchPageIfNeeded(transferEvent.xScreenTouchPosition);
            } else {
                stopPageSwitching();
            }

            // Hit testing and hole making run only in own-order mode on a page that has a view.
            if (isEditable() && pageView != null) {
                ComponentTransform.projectScreenPointOnComponent(pageView,
                        transferEvent.xScreenItemPosition,
                        transferEvent.yScreenItemPosition,
                        hitLocal
                        );

                float clampedCol = MathUtil.clamp(getCol(hitLocal[0]), 0.f,
                        mGrid.getNumCols() - 0.0001f);
                float clampedRow = MathUtil.clamp(getRow(hitLocal[1]), 0.f,
                        mGrid.getNumRows() - 0.0001f);

                final Item intersectedItem = getItemAtLocation((int) clampedCol, (int) clampedRow);
                final PageItemView intersectedView = pageView.getItem(intersectedItem);

                // update the drag position
                mDragPosition = ((int) clampedRow * mGrid.getNumCols()) + (int) clampedCol;

                // An item under the finger counts when its view is visible or the folder hint is
                // showing, since the hint hides the item's view. The fractional column splits the
                // cell: below 0.3 is the left zone, above 0.7 the right zone, and the middle
                // cancels any pending hole and considers a folder. Example: clampedCol 2.8 is
                // column 2 with fraction 0.8, so the right zone.
                if (intersectedItem != null
                        && ((intersectedView != null && intersectedView.isVisible())
                        || (mHintView != null && mHintView.isVisible()))) {
                    final float fractionalX = clampedCol - (int) clampedCol;
                    if (fractionalX < 0.3f) {
                        // Left part => move to left
                        handleMoveLeftZone(currentPage, mDragPosition);
                    } else if (fractionalX > 0.7f) {
                        // Right part => move to right
                        handleMoveRightZone(currentPage, mDragPosition);
                    } else {
                        // Center => show hint
                        mHoleMaker.cancel(false);

                        final Item draggedItem = transferable.getItem();
                        final boolean canCreate = intersectedItem != null
                                && mAppTrayModel.canCreateContainer(
                                        draggedItem, intersectedItem);
                        final boolean canAccept = intersectedItem != null
                                && mAppTrayModel.acceptItem(intersectedItem, draggedItem);

                        // A new hint is built only when the hovered item changes: the old hint is
                        // reset, the item's view is hidden, and a 1.3x hint image is placed over
                        // its icon on the current page while the item id is remembered. If the
                        // creator returns no hint, the view stays visible and no id is stored.
                        if (canCreate) {
                            if (intersectedItem.getUniqueId() != mHiddenItemId) {
                                resetFolderHint();
                                mHiddenView = intersectedView;
                                mHintView = mFolderHintCreator.createHint(mHiddenView);
                                if (mHintView != null) {
                                    float iconXpos = mFolderHintCreator.getIconX(mHiddenView);
                                    float iconYpos = mFolderHintCreator.getIconY(mHiddenView);
                                    mHiddenView.setVisible(false);
                                    mHiddenItemId = intersectedItem.getUniqueId();
                                    moveHintViewToCurrentPage();
                                    mHintView.setPosition(
                                            mHiddenView.getX() + iconXpos,
                                            mHiddenView.getY() + iconYpos);
                                    mHintView.setScaling(1.3f);
                                    mHintView.setVisible(true);
                                }
                            }
                        } else if (canAccept) {
                            // Dropping into an existing folder needs no hint, so a hint left from
                            // a previous item is removed.
                            resetFolderHint();
                        }
                    }
                } else {
                    // Empty cell, or an item whose view is hidden without a hint. A hole is set at
                    // once, without the delay, only when the position lies past the last item on
                    // the page and the adapter accepts it; room is then made and the spill-over
                    // item swapped as in the hole maker.
                    resetFolderHint();

                    // Intersected item is null or empty space is being hovered over.
                    // Then "move" item...
                    mHoleMaker.cancel(false);
                    if (mDragPosition >= mAdapter.getItemsOnPage(currentPage) &&
                            mAdapter.setHole(currentPage, mDragPosition)) {
                        // Hole was created
                        final Item oldSpillOverItem = mSpillOverItem;
                        mSpillOverItem = mAdapter.makeRoom(currentPage, mDragPosition);
                        if (oldSpillOverItem != null && oldSpillOverItem != mSpillOverItem) {
                            setItemVisibility(oldSpillOverItem, true);
                        }
                        if (mSpillOverItem != null) {
                            setItemVisibility(mSpillOverItem, false);
                        }
                        mAdapter.notifyContentChanged();
                    }
                }
            }
        }

        /**
         * Runs on release. Outside own order it cancels. Otherwise it takes the item at the last
         * drag position and picks a path: create a folder when the hint was showing for that item
         * and the model allows a container, add into the item when it accepts the dragged one,
         * move when the cell is empty, or cancel. The creator calls back on mMainThreadHandler,
         * and every path ends in dropCallback.dropFinished.
         */
        @Override
        public void drop(final Transferable transferable, int operation, Image view,
                final DropCallback dropCallback) {

            // Common failure handling for the item creator callbacks
            class ResultBase implements ItemCreator.ResultListener {
                @Override
                public void onResult(Item newItem) {
                }

                /**
                 * Shared failure path: shows the error text when a resource id is given (0 means
                 * none), removes pages left empty, clears the drag state, redraws and reports the
                 * drop as canceled.
                 */
                @Override
                public void onFailure(int errorTextResourceId) {
                    if (errorTextResourceId != 0) {
                        Toast.makeText(mContext, errorTextResourceId, Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.removeEmptyPages();
                    cleanup();
                    mAdapter.notifyContentChanged();
                    dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
                }
            }

            if (!isEditable()) {
                dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
                cleanup();
            } else {
                final Item intersectedItem =
                        mAdapter.getItemAtLocation(mView.getCurrentPage(), mDragPosition);

                final Item draggedItem = transferable.getItem();

                // The folder path requires the hint to be showing for exactly this item, so a drop
                // in the middle of an item without a hint falls through to accept or cancel.
                boolean isHiddenHint = intersectedItem != null &&
                        intersectedItem.getUniqueId() == mHiddenItemId;

                final boolean canCreate = isHiddenHint && intersectedItem != null
                        && mAppTrayModel.canCreateContainer(
                                draggedItem, intersectedItem);
                final boolean canAccept = intersectedItem != null &&
                        mAppTrayModel.acceptItem(intersectedItem, draggedItem);

                // A move is possible only onto an empty cell.
                final boolean canMove = intersectedItem == null;

                // A drag started by a long press in this tray has mDraggedView set; otherwise the
                // item came from elsewhere.
                final boolean local = mDraggedView != null;

                if (canCreate) {
                    // The new folder receives the target item first, then the dragged item.
                    List<Item> draggedItems = new ArrayList<Item>(2);
                    final DropEvent dropEvent = new DropEvent(true,
                            TransferConstants.ACTION_REQUEST_CREATE, local);
                    draggedItems.add(intersectedItem);
                    draggedItems.add(draggedItem);
                    mCreator.create(draggedItems, new ResultBase() {

                        @Override
                        public void onResult(Item item) {
                            // We have created folder item
                            mAdapter.removeEmptyPages();
                            // The list returned by removeHoles is edited below and written as the
                            // new model.
                            List<Item> newModel = mAdapter.removeHoles();

                            final List<Item> removedItems = new ArrayList<Item>(2);
                            item.setPageViewName("apptray");
                            // The folder takes a copy of the target's location, so it appears
                            // where the target item was.
                            item.setLocation(ItemLocation.copy(intersectedItem.getLocation()));

                            // For a local drag the dragged item leaves the tray list too; a drag
                            // from elsewhere removes only the target, since the dragged item was
                            // not picked up from this list.
                            if (local) {
                                removedItems.add(draggedItem);
                            }
                            removedItems.add(intersectedItem);

                            if (local) {
                                newModel.remove(draggedItem);
                            }
                            newModel.remove(intersectedItem);

                            newModel.add(item);

                            // cleanup unregisters this observer before the model update, so
                            // onModelChanged does not cancel the transfer on finding the dragged
                            // item gone from the model.
                            cleanup();

                            mAppTrayModel.updateModelAndItems(newModel,
                                    removedItems);
                            dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                    dropEvent);
                        }
                    }, mMainThreadHandler);
                } else if (canAccept) {
                    // For a local drag the item leaves the tray list because it now lives in the
                    // folder; an item from elsewhere is only added to the folder, so the tray
                    // releases its hole and redraws.
                    final DropEvent dropEvent = new DropEvent(true,
                            TransferConstants.ACTION_REQUEST_COPY, local);
                    // Item was dropped inside a folder
                    mCreator.add(intersectedItem, draggedItem, new ResultBase() {

                        @Override
                        public void onResult(Item item) {
                            if (mDraggedView != null) {
                                // Internal move
                                mAdapter.removeEmptyPages();
                                List<Item> newModel = mAdapter.removeHoles();
                                final List<Item> removedItems = new ArrayList<Item>(1);

                                newModel.remove(draggedItem);
                                removedItems.add(draggedItem);

                                cleanup();

                                mAppTrayModel.updateModelAndItems(
                                        newModel, removedItems);
                                dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                        dropEvent);
                            } else {
                                // We're not moving internal, release hole from the view but no need
                                // to add
                                // item to model
                                mAdapter.removeEmptyPages();
                                cleanup();
                                mAdapter.notifyContentChanged();
                                dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                        dropEvent);
                            }

                        }

                    }, mMainThreadHandler);
                } else if (canMove) {
                    // Local items go straight into the hole; items from elsewhere are first copied
                    // by the creator and tagged with the apptray view name, then placed the same
                    // way.
                    final DropEvent dropEvent = new DropEvent(true,
                            TransferConstants.ACTION_REQUEST_MOVE, local);

                    if (local) {
                        addFreeSlot(draggedItem);
                        dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                dropEvent);
                    } else {
                        mCreator.copy(draggedItem, new ResultBase() {
                            @Override
                            public void onResult(Item newItem) {
                                newItem.setPageViewName("apptray");
                                addFreeSlot(newItem);
                                dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                        dropEvent);
                            }
                        }, mMainThreadHandler);
                    }
                } else {
                    // Nothing applicable under the finger: pages left empty are removed, the drag
                    // state is cleared and the drop is canceled.
                    mAdapter.removeEmptyPages();
                    cleanup();
                    mAdapter.notifyContentChanged();
                    dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
                }
            }
        }

        @Override
        public void exit(Transferable transferable, Image view) {
            // Clears hole, hint, page flipping and the model observer whenever the drag leaves the
            // tray.
            cleanup();
            if (mDraggedView == null) {
                // We only need to notify the adapter if we did not notify if from drop etc
                mAdapter.notifyContentChanged();
            }
        }

        @Override
        public void onModelChanged() {
            // Observed only between enter and cleanup; if the model loses the dragged item during
            // this target's transfer, the transfer is canceled.
            if (inTransferMode() && mDraggedView != null) {
                List<Item> items = mAppTrayModel.getItems();
                if (items != null && !items.contains(mDraggedView.getItem())) {
                    // Model changed while the system is in apptray transfer mode,
                    // cancel transfer.
                    mTransferHandler.cancelTransfer();
                }
            }
        }

        @Override
        public void onModelItemChanged(long itemUniqueId) {
            // Do nothing.
        }

        @Override
        public void onModelOrderChanged() {
            // Do nothing.
        }

        /**
         * Removes a pending page flip and marks none armed; the null check covers a scene that
         * returned no view.
         */
        public void stopPageSwitching() {
            if (mPostman != null) {
                mPostman.removeCallbacks(mPageSwitcher);
            }
            mSwitchingPages = false;
        }

        /**
         * True only while a transfer runs and the handler reports this target as its own; both the
         * page flipper and onModelChanged do nothing otherwise.
         */
        private boolean inTransferMode() {
            return mTransferHandler != null && mTransferHandler.isInTransfer()
                    && mTransferHandler.isOurTransfer(this);
        }

        /**
         * Repeating page flipper, rescheduled every mMinPageSwitchDuration while the transfer
         * lasts. Forward: go to the next page, or, on the last page, append a page when that page
         * is not empty and sorting is editable. Backward: if the last page is empty and not the
         * first, cancel any pending hole, scroll back and then remove that page; otherwise go back
         * one page.
         */
        private Runnable mPageSwitcher = new Runnable() {
            @Override
            public void run() {
                if (inTransferMode()) {
                    int currentPage = mView.getCurrentPage();
                    int pageCount = mView.getPageCount();
                    if (mSwitchToNextPage) {
                        if (currentPage < pageCount - 1) {
                            mView.setCurrentPage(mView.getCurrentPage() + 1,
                                    null);
                        } else if (!mAdapter.isPageEmpty(currentPage) && isEditable()) {
                            int page = mAdapter.addPage();
                            mAdapter.notifyContentChanged();
                            mView.setCurrentPage(page, null);
                        }
                    } else {
                        if (mAdapter.isPageEmpty(currentPage) && currentPage > 0
                                && currentPage == (pageCount - 1)) {
                            mHoleMaker.cancel(true);
                            mView.setCurrentPage(currentPage - 1, new Animation.Adapter() {
                                @Override
                                public void onFinish(Animation anim) {
                                    // check if removed page was set as space for item.
                                    if (mAdapter.getHolePage() != currentPage) {
                                        // The empty page is kept if the drag's hole landed on it
                                        // during the scroll.
                                        mAdapter.removeEmptyPage(currentPage);
                                        mAdapter.notifyContentChanged();
                                    }
                                }
                            });
                        } else {
                            mView.setCurrentPage(currentPage - 1, null);
                        }
                    }
                    mPostman.postDelayed(this, mMinPageSwitchDuration);
                }
            }
        };

        /**
         * Places the item in the hole, removes empty pages, clears the drag state and then writes
         * the list from removeHoles as the new model with nothing removed; cleanup unregisters the
         * observer before the update, as in the folder paths.
         */
        private void addFreeSlot(Item droppedItem) {
            mAdapter.dropItem(droppedItem);
            mAdapter.removeEmptyPages();
            List<Item> newModel = mAdapter.removeHoles();

            cleanup();

            mAppTrayModel.updateModelAndItems(
                    newModel, new ArrayList<Item>());
        }

        /**
         * True for the last column: with 4 columns, positions 3, 7 and 11 give position % 4 == 3.
         */
        private boolean isRightEdge(int holePosition) {
            return (holePosition % mGrid.getNumCols() == mGrid.getNumCols() - 1);
        }

        /**
         * The right zone wants the hole after the item. A hole already at this position or just
         * after it stays, and the pending change is dropped. A hole earlier on the same page goes
         * to this position, because items shift back when it moves; otherwise the hole goes to
         * position + 1, except in the last column. Example: hole at 2, hovering the right of 5,
         * the hole moves to 5.
         */
        private void handleMoveRightZone(int page, int position) {
            if (mAdapter.getHolePage() == page && (mAdapter.getHolePosition() == position + 1
                    || mAdapter.getHolePosition() == position)) {
                mHoleMaker.cancel(false);
            } else if (mAdapter.getHolePage() == page && mAdapter.getHolePosition() < position) {
                mHoleMaker.updateHole(page, position);
            } else if (!isRightEdge(position)) {
                mHoleMaker.updateHole(page, position + 1);
            }

            resetFolderHint();
        }

        /**
         * Mirror of the right zone: a hole already at this position or just before it stays. A
         * hole earlier on the same page moves to position - 1, since this item shifts back by one;
         * otherwise, including a hole on another page, the hole takes this position. Example: hole
         * at 6, hovering the left of 3, the hole moves to 3.
         */
        private void handleMoveLeftZone(int page, int position) {
            if (mAdapter.getHolePage() == page && (mAdapter.getHolePosition() == position - 1
                    || mAdapter.getHolePosition() == position)) {
                mHoleMaker.cancel(false);
            } else if (mAdapter.getHolePage() == page && mAdapter.getHolePosition() < position) {
                mHoleMaker.updateHole(page, position - 1);
            } else {
                mHoleMaker.updateHole(page, position);
            }

            resetFolderHint();
        }

        /**
         * Retrieves the item at the given location in the adapter.
         * @param column The column that the item occupies.
         * @param row The row that the item occupies.
         * @return The item at the given location, <code>null</code> if no item occupies the
         * location.
         */
        private Item getItemAtLocation(int column, int row) {
            // Converts column and row to a linear position on the current page; row 2, column 1 in
            // a 4-column grid gives 9.
            int gridNumCol = mGrid.getNumCols();
            int pos = gridNumCol * row + column;
            return mAdapter.getItemAtLocation(mView.getCurrentPage(), pos);
        }

        /**
         * Fractional row: local y divided by cell height, so the integer part is the row and the
         * fraction the place inside it; getCol does the same with cell width.
         */
        private float getRow(float y) {
            return y / mGrid.getCellHeight();
        }

        private float getCol(float x) {
            return x / mGrid.getCellWidth();
        }

        /**
         * Arms or disarms the page flipper when the finger crosses into or out of the left or
         * right margin. The first flip waits mFirstPageSwitchWaitDuration, and later flips come
         * from the runnable itself. Returns true only on the call that arms it.
         */
        private boolean switchPageIfNeeded(float x) {
            boolean switchingPages = false;

            final int leftMargin = mPageSwitchMarginLeft;
            final int rightMargin = (int) mView.getWidth() - mPageSwitchMarginRight;

            if (x < leftMargin) {
                mSwitchToNextPage = false;
                switchingPages = true;
            } else if (x > rightMargin) {
                mSwitchToNextPage = true;
                switchingPages = true;
            }

            if (switchingPages != mSwitchingPages) {
                mSwitchingPages = switchingPages;
                mPostman.removeCallbacks(mPageSwitcher);
                if (switchingPages) {
                    // Post a delayed runnable
                    mPostman.postDelayed(mPageSwitcher, mFirstPageSwitchWaitDuration);
                    return switchingPages;
                }
            }
            return false;
        }

        /**
         * Decides whether over() consults switchPageIfNeeded or stops switching: near the left
         * edge only when a previous page exists, near the right edge when the current page index
         * is below the adapter's page count.
         */
        private boolean isCloseToNextPage(float x) {
            boolean closeToNextPage = false;
            int currentPage = mView.getCurrentPage();
            int pageCount = mAdapter.getPageCount();

            if (x < mPageSwitchMarginLeft + mPageSwitchNudgeOffset) {
                closeToNextPage = currentPage > 0;
            } else if (x > mView.getWidth()
                    - (mPageSwitchMarginRight + mPageSwitchNudgeOffset)) {
                closeToNextPage = currentPage < pageCount;
            }

            return closeToNextPage;
        }

        /**
         * Single reset used by drop, the failure path and exit: shows the spill-over item again,
         * stops page flips, drops the pending hole, clears the pickup, stops observing the model
         * and removes the folder hint. It does not take holes out of the adapter; callers that
         * write a new model call removeHoles first.
         */
        private void cleanup() {
            if (mSpillOverItem != null) {
                setItemVisibility(mSpillOverItem, true);
            }
            mSpillOverItem = null;
            stopPageSwitching();
            mHoleMaker.cancel(true);
            mAdapter.clearPickup();
            mAppTrayModel.removeModelObserver(this);
            resetFolderHint();
        }

        /**
         * Move the hint view to the current visible page.
         */
        private void moveHintViewToCurrentPage() {
            // Throws if the current page has no view. When the hint's parent differs from that of
            // the hidden item view, the hint is detached and added to the current page.
            int currentPageIndex = mView.getCurrentPage();
            PageView currentPageView = mView.findPage(currentPageIndex);
            if (currentPageView == null) throw new IllegalStateException();

            Component hintViewParent = mHintView.getParent();

            if (hintViewParent != mHiddenView.getParent()) {
                if (hintViewParent != null) hintViewParent.removeChild(mHintView);
                currentPageView.addChild(mHintView);
            }
        }

        /** Hide the hint and restore the hidden app */
        private void resetFolderHint() {
            // Acts only while a hint id is recorded: hides and drops the hint image, shows the
            // covered view again and resets the id.
            if (mHiddenItemId != INVALID_HINT_UNIQUE_ID) {
                if (mHintView != null) {
                    mHintView.setVisible(false);
                    mHintView = null;
                }
                if (mHiddenView != null) {
                    mHiddenView.setVisible(true);
                }
                mHiddenItemId = INVALID_HINT_UNIQUE_ID;
            }
        }
    }

    /*
     * Popup listeners
     */

    private class FolderUninstallDialogActionListener
            implements DialogActionResultHandler.DialogActionListener {
        /**
         * Reads the folder item before closing the opener, then moves the folder's contents into
         * the tray.
         */
        @Override
        public void onDialogActionPerformed(int actionCode, Bundle extras) {
            switch (actionCode) {
                case R.id.dialog_uninstall_folder_action:
                    if (mFolderOpener != null) {
                        FolderItem folderItem = mFolderOpener.getFolderItem();
                        mFolderOpener.close();
                        if (folderItem != null) {
                            moveFolderContentsToAppTray(folderItem);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Active only while a folder is open in uninstall mode: the delete action shows the folder
     * uninstall dialog, and closing unregisters the listener.
     */
    private class AppTrayOpenFolderListener implements FolderOpener.OpenFolderListener {

        @Override
        public void onFolderClosed(boolean isDraggingItem) {
            mFolderOpener.removeOpenFolderListener(mOpenFolderListener);
        }

        @Override
        public void onFolderDeletePressed() {
            mFolderUninstallDialogFragment = FolderUninstallDialogFragment.newInstance();
            DialogFactory.showDialog("folderUninstallDialog",
                    mFolderUninstallDialogFragment);
        }
    }

    /**
     * Move the content of the folder to the application tray. This method
     * should only be called if the folder can be moved to app tray.
     * @param folderItem The folder item to remove and move content to
     * app tray.
     */
    private void moveFolderContentsToAppTray(FolderItem folderItem) {
        // Deletes the folder from the tray model, appends a fresh copy of each app it held to the
        // end of the tray, and commits with the folder as the removed item. Entries that are not
        // apps are not carried over. If the folder manager returns null, nothing changes.
        List<Item> items = mFolderManager.getFolderItems(folderItem);
        if (items != null) {
            mAppTrayModel.deleteItem(folderItem);
            for (Item item : items) {
                if (item instanceof ActivityItem) {
                    ActivityItem newItem = new ActivityItem((ActivityItem) item);
                    mAppTrayModel.addItemLast(newItem);
                }
            }
            ArrayList<Item> removedItems = new ArrayList<Item>();
            removedItems.add(folderItem);
            mAppTrayModel.updateModel(removedItems);
        }
    }

    /**
     * Sets whether the background of the system UI is currently transparent or not.
     * @param transparent True to indicate that the background is transparent; false to indicate
     * that it is not.
     */
    private void setSystemUiTransparent(boolean transparent) {
        // Calls MainView only when the requested value differs from the cached one; the scene's
        // view must be a MainView for the cast to succeed.
        if (transparent) {
            if (!mSystemUiTransparent) {
                ((MainView) mScene.getView()).setSystemUiTransparent(true);
                mSystemUiTransparent = true;
            }
        } else {
            if (mSystemUiTransparent) {
                ((MainView) mScene.getView()).setSystemUiTransparent(false);
                mSystemUiTransparent = false;
            }
        }
    }
}
