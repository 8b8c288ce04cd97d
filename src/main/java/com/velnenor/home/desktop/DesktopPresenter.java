package com.velnenor.home.desktop;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.grid.Grid;
import com.velnenor.grid.GridRect;
import com.velnenor.grid.GridUtil;
import com.velnenor.home.ActivityResultHandler;
import com.velnenor.home.DialogActionResultHandler;
import com.velnenor.home.DialogFactory;
import com.velnenor.home.DialogHandler;
import com.velnenor.home.IntentHandler;
import com.velnenor.home.cui.CuiDesktopObserver;
import com.velnenor.home.cui.CuiPresenter;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderOpener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.presenter.view.FolderItemView;
import com.velnenor.home.presenter.view.PageIndicatorView;
import com.velnenor.home.statistics.StatisticsManager;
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
import com.velnenor.home.ui.pageview.PageViewInteractionListener;
import com.velnenor.home.ui.pageview.PageViewSelectionListener;
import com.velnenor.home.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for setting up the desktop and for creating a presentation by wrapping
 * {@link DesktopModel} (MVP). It launches and drags the desktop items, takes the drops of items
 * from everywhere, moves items out of the way of a dragged item ({@link DesktopAutoMoveManager}),
 * resizes widgets ({@link ResizableFrame}), adds, deletes and selects home pages, and shows the
 * customization UI ({@link CuiPresenter}) in the CUI layer.
 */
public class DesktopPresenter implements PageItemViewListener, PageViewInteractionListener,
        PageViewGroupListener, DesktopViewTouchListener, PageViewSelectionListener,
        SelectHomePageListener, DeletePageListener, ResizableFrameListener,
        ActivityResultHandler.ActivityResultListener {

    private static final String TAG = "DesktopPresenter";

    /**
     * The page view name used for desktop items, for new items and for storage writes.
     */
    private static final String DESKTOP = "desktop";

    /**
     * Listener for events which needs interaction with the engine or model.
     */
    public interface DesktopPresenterListener {

        /** Called when an item has been long pressed and dragging started. */
        void onLongPressItem(Item item);
    }

    /**
     * Listener for drags started from the customization UI.
     */
    public interface CuiPresenterListener {

        /**
         * Called when an item of the customization UI has been long pressed and dragging started.
         *
         * @param closeCUI True if the customization UI was closed for the drag.
         */
        void onLongPressItem(boolean closeCUI);
    }

    private final List<DesktopPresenterListener> mListeners =
            new ArrayList<DesktopPresenterListener>();

    private final List<CuiPresenterListener> mCuiListeners = new ArrayList<CuiPresenterListener>();

    private final List<CuiDesktopObserver> mCuiDesktopObservers =
            new ArrayList<CuiDesktopObserver>();

    private final Context mContext;

    private final WallpaperManager mWallpaperManager;

    private final DesktopModel mModel;

    private final StatisticsManager mStatisticsManager;

    private final Scene mScene;

    private final TransferHandler mTransferHandler;

    private final DialogHandler mDialogHandler;

    private final ItemCreator mItemCreator;

    private final Handler mMainThreadHandler;

    private final DesktopDropTarget mDropTarget;

    private final CuiPresenter mCuiPresenter;

    private final DesktopPageIndicatorView mPageIndicatorView;

    private Grid mGrid;

    private DesktopView mView;

    private DesktopAdapter mAdapter;

    private FolderOpener mFolderOpener;

    private DesktopAutoMoveManager mAutoMoveManager;

    /** The desktop item view being dragged, if the drag started on the desktop. */
    private PageItemView mDraggedView;

    private boolean mInTransferMode;

    private boolean mCuiVisible;

    /** Moved items are shown at their new places. */
    private final DesktopAutoMoveManager.AutoMoveEventListener mAutoMoveListener =
            new DesktopAutoMoveManager.AutoMoveEventListener() {
        @Override
        public void onItemsAutoMoved(List<Item> items) {
            // The adapter arrives later through setAdapter and may not be set yet.
            if (mAdapter != null) {
                mAdapter.notifyContentChanged();
            }
        }
    };

    /** Deletes the page that the delete page dialog confirmed. */
    private final DialogActionResultHandler.DialogActionListener mDeletePageDialogListener =
            new DialogActionResultHandler.DialogActionListener() {
        @Override
        public void onDialogActionPerformed(int actionCode, Bundle data) {
            // The page index travels in the dialog data. Without data nothing is deleted.
            if (data != null) {
                deletePage(data.getInt(DialogFactory.PAGE_INDEX));
            }
        }
    };

    /** Listener for the transfers of desktop items. */
    private final DragSource mDragSource = new DragSource() {

        @Override
        public void onTransferCompleted(Transferable transferable, DropEvent dropEvent) {
            // A non-local drop means the item went elsewhere (stage, folder, trashcan), so it is
            // deleted here; a local drop was placed by the desktop's own drop target.
            if (!dropEvent.isLocal) {
                Item item = transferable.getItem();
                List<Item> itemDeleted = new ArrayList<Item>(1);
                mModel.deleteItem(item);
                itemDeleted.add(item);
                // Only the deleted item is listed as removed in this write.
                mModel.writeModelToStorage(DESKTOP, itemDeleted, true);
            }
            // Cleared on every outcome, so a later drop does not count the old view as a local
            // drag.
            mDraggedView = null;
        }

        // The item was taken out of the model when the drag began, so it is put back.
        @Override
        public void onTransferCanceled(Transferable transferable) {
            // Items that moved aside go back first. The dragged item's own cells, left free when
            // the drag began, are then no longer taken when it is added back.
            restoreAutoMovedItems();
            Item item = transferable.getItem();
            transferable.getComponent().setVisible(true);
            if (!mModel.addItem(item)) {
                Log.e(TAG, "Item " + item + " couldn't be added back to the desktop");
            }
            mDraggedView = null;
            mAdapter.notifyContentChanged();
        }
    };

    /**
     * Create a new presentation wrapper using a model.
     */
    public DesktopPresenter(Context context, WallpaperManager wallpaperManager, DesktopModel model,
            StatisticsManager statisticsManager, Scene scene, ResourceHandler resourceHandler,
            TransferHandler transferHandler, PackageHandler packageHandler, Grid grid,
            Component cuiLayer, DialogHandler dialogHandler, ItemCreator itemCreator,
            IntentHandler intentHandler) {
        mContext = context;
        mWallpaperManager = wallpaperManager;
        mModel = model;
        mStatisticsManager = statisticsManager;
        mScene = scene;
        mTransferHandler = transferHandler;
        mDialogHandler = dialogHandler;
        mItemCreator = itemCreator;
        // Item creator callbacks are posted through this main-thread handler, so drops finish on
        // the UI thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // Runs before the drop target and CUI presenter are built. It needs mContext and mModel,
        // which are set above.
        updateConfiguration(grid);
        mDropTarget = new DesktopDropTarget(context.getResources());
        mDialogHandler.addDialogActionListener(R.id.dialog_delete_page_action,
                mDeletePageDialogListener);

        mCuiPresenter = new CuiPresenter(context, scene, cuiLayer, model, grid, resourceHandler,
                packageHandler, itemCreator, transferHandler, new CuiPresenter.CuiListener() {
                    @Override
                    public void onDragStarted() {
                        // The CUI is hidden before the listeners are told, so they learn whether
                        // it was closed. enterTransferMode comes last because it does nothing
                        // while the CUI is visible.
                        boolean closeCUI = hideCUI();
                        for (CuiPresenterListener listener : mCuiListeners) {
                            listener.onLongPressItem(closeCUI);
                        }
                        enterTransferMode();
                    }
                });

        mPageIndicatorView = new DesktopPageIndicatorView(scene,
                R.drawable.home_pagination_deselected, R.drawable.home_pagination_selected);
        mPageIndicatorView.setName("DesktopPageIndicatorView");
        mPageIndicatorView.setPivotPoint(0.5f, 0);
        mPageIndicatorView.showHomepageIndicatorIcon(true);
    }

    /**
     * Builds the desktop grid from the desktop resources.
     *
     * @param res The resources.
     * @return The desktop grid.
     */
    public static Grid createDesktopGrid(Resources res) {
        int numCols = res.getInteger(R.integer.desktop_grid_columns);
        int numRows = res.getInteger(R.integer.desktop_grid_rows);
        int cellWidth = res.getDimensionPixelSize(R.dimen.desktop_cell_width);
        int cellHeight = res.getDimensionPixelSize(R.dimen.desktop_cell_height);
        // Grid takes rows before columns.
        return new Grid(numRows, numCols, cellWidth, cellHeight);
    }

    /**
     * Sets the {@link DesktopView} to operate on.
     *
     * @param view the view to set
     */
    public void setView(DesktopView view) {
        mView = view;
        // The view takes drops both as a drop target and as a background drop target.
        view.setProperty(DropTarget.PROPERTY_DROP_TARGET, mDropTarget);
        view.setProperty(DropTarget.PROPERTY_IS_BACKGROUND_DROP_TARGET);
    }

    public void setAdapter(DesktopAdapter adapter) {
        mAdapter = adapter;
    }

    public void setFolderOpener(FolderOpener folderOpener) {
        mFolderOpener = folderOpener;
    }

    public void addDesktopPresenterListener(DesktopPresenterListener listener) {
        mListeners.add(listener);
    }

    public void removeDesktopListener(DesktopPresenterListener listener) {
        mListeners.remove(listener);
    }

    public void addCuiListener(CuiPresenterListener listener) {
        mCuiListeners.add(listener);
    }

    public void addCuiDesktopObserver(CuiDesktopObserver observer) {
        mCuiDesktopObservers.add(observer);
    }

    public PageIndicatorView getPageIndicatorView() {
        return mPageIndicatorView;
    }

    /**
     * Zooms the desktop out to its edit mode and shows the customization UI in the CUI layer.
     */
    public void showCUI() {
        if (!mCuiVisible) {
            mCuiVisible = true;
            // The CUI has its own edit mode, which takes over from a transfer mode.
            mInTransferMode = false;
            mView.hideResizableFrame();
            // The flag is true only while another page can still be added.
            mView.enableEditMode(mModel.getPageCount() < mModel.getMaxNumberOfPages());
            mView.zoomOutToCui(null);
            mCuiPresenter.show();
            for (CuiDesktopObserver observer : mCuiDesktopObservers) {
                observer.onEnter();
            }
        }
    }

    /**
     * Hides the customization UI.
     *
     * @return True if it was shown.
     */
    public boolean hideCUI() {
        boolean wasVisible = mCuiVisible;
        if (mCuiVisible) {
            mCuiVisible = false;
            mCuiPresenter.hide();
            mView.disableEditMode();
            mView.zoomInFromCui(null);
            for (CuiDesktopObserver observer : mCuiDesktopObservers) {
                observer.onExit();
            }
        }
        return wasVisible;
    }

    public boolean isCUIVisible() {
        return mCuiVisible;
    }

    /**
     * Zooms the desktop out to take a dragged item, with pages at the ends to drop it on a new
     * page.
     */
    public void enterTransferMode() {
        // There is no transfer mode while the CUI is shown, since the CUI has its own edit mode.
        if (!mInTransferMode && !mCuiVisible) {
            mInTransferMode = true;
            mView.hideResizableFrame();
            mView.zoomOutToItemTransfer(true);
            // The extra end pages for dropping on a new page appear only when the page limit is
            // not reached.
            if (mModel.getPageCount() < mModel.getMaxNumberOfPages()) {
                mView.addExpandBoundsPages();
            }
        }
    }

    /**
     * Zooms the desktop back in. It also ends a zoom that MainView started itself for a drag
     * coming from the app tray.
     */
    public void exitTransferMode() {
        // There is no guard, so this also zooms back in when only MainView zoomed out.
        mInTransferMode = false;
        mView.removeExpandBoundsPages();
        mView.zoomInFromItemTransfer(true);
    }

    /**
     * @return True if some page has a vacant place of the given size.
     */
    public boolean isSpaceAvailable(int colSpan, int rowSpan) {
        return mModel.isSpaceAvailable(mGrid, colSpan, rowSpan);
    }

    /**
     * Reload views after model has been updated.
     */
    public void reloadViewContent() {
        mAdapter.onModelChanged();
    }

    public void updateConfiguration(Grid grid) {
        mGrid = grid;
        // The old manager is destroyed before it is replaced, so its handler and listener stop
        // acting on the old grid.
        if (mAutoMoveManager != null) {
            mAutoMoveManager.onDestroy();
        }
        mAutoMoveManager = new DesktopAutoMoveManager(mContext, grid, mModel);
        mAutoMoveManager.setAutoMoveHandler(
                new DesktopAutoMoveManager.AutoMoveHandler(mAutoMoveManager));
        mAutoMoveManager.registerListener(mAutoMoveListener);
    }

    public void onStart() {
        mView.onStart();
    }

    public void onStop() {
        mView.onStop();
    }

    public void onPause() {
        mView.onPause();
    }

    public void onResume() {
        mView.onResume();
    }

    /**
     * Destroys the view and drops all listeners.
     */
    public void onDestroy() {
        mDropTarget.stopPageSwitching();
        mAutoMoveManager.onDestroy();
        mCuiPresenter.onDestroy();
        mDialogHandler.removeDialogActionListener(R.id.dialog_delete_page_action);
        mView.onDestroy();
        mListeners.clear();
        mCuiListeners.clear();
        mCuiDesktopObservers.clear();
    }

    /**
     * Back closes an open folder, the resize frame, a level of the CUI or the CUI, or leaves the
     * transfer mode.
     *
     * @return True if handled.
     */
    public boolean backButtonPressed() {
        // The order is: open folder, then a CUI level, then the CUI itself, then transfer mode.
        // hideCUI runs only if the CUI presenter did not consume the press.
        boolean consumed = mFolderOpener != null && mFolderOpener.onBackButtonPressed();
        if (!consumed && mCuiVisible) {
            consumed = mCuiPresenter.backButtonPressed() || hideCUI();
        }
        if (!consumed && mInTransferMode) {
            exitTransferMode();
            consumed = true;
        }
        return consumed;
    }

    /**
     * Home closes the CUI and goes to the home page.
     */
    public void homeButtonPressed() {
        hideCUI();
        mView.hideResizableFrame();
        mView.setCurrentPage(mModel.getHomePageId(), null);
    }

    @Override
    public void onClicked(PageItemView clickedView) {
        if (clickedView instanceof FolderItemView) {
            mFolderOpener.open((FolderItemView) clickedView, FolderOpener.OpenFolderMode.MODE_NORMAL);
        } else {
            // Let the view handle the click and count the launch if it succeeded
            boolean launched = clickedView.handleClick(mContext);
            if (launched) {
                mStatisticsManager.incrementStartCount(clickedView.getItem());
            }
        }
    }

    @Override
    public void onLongPress(PageItemView pageItemView) {
        // No new drag starts while another transfer is running.
        if (pageItemView.isDraggable() && !mTransferHandler.isInTransfer()) {
            // Make sure current page is correct in case finger has slightly moved on the screen.
            if (mView.isInteracting()) {
                mView.snapToClosestPage();
            }
            // The scroll content stops taking this touch, so the drag does not also scroll the
            // pages.
            mScene.cancelTouch(mView.getScrollableContent());
            mView.hideResizableFrame();
            pageItemView.setVisible(false);

            // The item leaves the model at drag start, so it takes no room while it is moved; it
            // comes back either through the drop or through onTransferCanceled.
            Item item = pageItemView.getItem();
            mModel.removeItemWithId(item.getUniqueId());
            // Set before the transfer starts, since drop() compares it with the dropped item to
            // detect a local drag.
            mDraggedView = pageItemView;
            mTransferHandler.startTransfer(mDragSource, TransferConstants.ACTION_REQUEST_DELETE
                    | TransferConstants.ACTION_REQUEST_MOVE, new DesktopTransferable(pageItemView));

            for (DesktopPresenterListener listener : mListeners) {
                listener.onLongPressItem(item);
            }
            enterTransferMode();
        }
    }

    @Override
    public void onInteractionStart() {
        mView.hideResizableFrame();
    }

    @Override
    public void onInteractionEnd() {
    }

    /**
     * Moves the page indicator and the wallpaper with the pages.
     */
    @Override
    public void onScroll(float scrollPosition, float leftmostPage, float rightmostPage) {
        // Indicator positions are relative to the leftmost page id. With left page -1, scroll
        // position 0 shows at index 1.
        mPageIndicatorView.setIndicatorPosition(scrollPosition - mModel.getLeftPageId());
        float range = rightmostPage - leftmostPage;
        // This maps the scroll position to 0..1 across the pages. With pages 0 to 4 and scroll 1,
        // the offset is 0.25 with steps of 0.25. A single page (range 0) centers at 0.5.
        float offset = range > 0
                ? MathUtil.clamp((scrollPosition - leftmostPage) / range, 0f, 1f) : 0.5f;
        IBinder windowToken = mScene.getView().getWindowToken();
        // The wallpaper can only follow a window that is attached.
        if (windowToken != null) {
            mWallpaperManager.setWallpaperOffsetSteps(range > 0 ? 1 / range : 0, 0);
            mWallpaperManager.setWallpaperOffsets(windowToken, offset, 0);
        }
    }

    @Override
    public void onNbrPagesChanged(int nbrPages, float currentPage) {
        mPageIndicatorView.setNbrPages(nbrPages);
        mPageIndicatorView.setIndicatorPosition(currentPage);
        // The home page index is made relative to the leftmost page, as the indicator positions
        // are.
        mPageIndicatorView.setHomepageIndex(mModel.getHomePageId() - mModel.getLeftPageId());
    }

    @Override
    public void onClick(float x, float y) {
    }

    /**
     * A long press on empty space shows the customization UI.
     */
    @Override
    public boolean onLongPress(float x, float y) {
        if (!mTransferHandler.isInTransfer()) {
            showCUI();
        }
        // Always consumed, even during a transfer when the CUI is not shown.
        return true;
    }

    @Override
    public void onSecondaryClick(float x, float y) {
        // A secondary click acts as a long press on empty space.
        onLongPress(x, y);
    }

    /**
     * An add-page view was selected: a page is added at that end.
     */
    @Override
    public void onPageViewSelected(int pageIndex) {
        int page = addPage(pageIndex);
        // The view moves to the page only if one was added, that is, below the page limit.
        if (page != DesktopModel.INVALID_PAGE_ID) {
            mView.setCurrentPage(page, null);
        }
    }

    @Override
    public void onSelectAsHomePageClicked(int pageIndex) {
        mModel.setHomePageId(pageIndex);
        mView.setHomePageIndex(pageIndex);
        // The indicator takes the index relative to the leftmost page.
        mPageIndicatorView.setHomepageIndex(pageIndex - mModel.getLeftPageId());
    }

    /**
     * An empty page is deleted at once, a page with items after the user confirms it.
     */
    @Override
    public void onDeletePageClicked(PageView pageView) {
        int pageIndex = pageView.getPageIndex();
        if (mModel.isPageEmpty(pageIndex)) {
            deletePage(pageIndex);
        } else {
            DialogFactory.showDeletePageDialog("deletePageDialog",
                    R.id.dialog_delete_page_action, pageIndex);
        }
    }

    @Override
    public void onResizableFrameCellBoundsChanged(ResizableFrame frame, PageItemView pageItemView,
            GridRect cellBounds) {
        // The frame's cells are tried at the item's own page, so items in the way can move while
        // resizing.
        mAutoMoveManager.onResizeFrameResized(new ItemLocation(
                pageItemView.getItem().getLocation().page, cellBounds.col, cellBounds.row,
                cellBounds.colSpan, cellBounds.rowSpan));
    }

    @Override
    public void onResizableFrameExited(ResizableFrame frame, PageItemView pageItemView) {
        mAutoMoveManager.reset();
    }

    @Override
    public void onResizableFramePressed(ResizableFrame frame, PageItemView pageItemView) {
        Item item = pageItemView.getItem();
        mAutoMoveManager.onResizeFramePressed(item, item.getLocation().page);
    }

    /**
     * The widget takes the bounds of the frame if the items in its way could move aside.
     */
    @Override
    public void onResizableFrameReleased(ResizableFrame frame, PageItemView pageItemView) {
        Item item = pageItemView.getItem();
        ItemLocation location = item.getLocation();
        GridRect bounds = frame.getCellBounds();
        List<Item> others = mModel.getItemsOnPage(location.page);
        // The widget itself is left out, so its own current cells do not count as taken.
        others.remove(item);
        if (DesktopModel.isVacant(new ItemLocation(location.page, bounds.col, bounds.row,
                bounds.colSpan, bounds.rowSpan), others)) {
            // This changes the item's location in place, then persists it with an empty removed
            // list.
            location.grid.set(bounds);
            frame.updateAllowedCellBounds();
            pageItemView.onResizeLayout(bounds.colSpan, bounds.rowSpan);
            mModel.writeModelToStorage(DESKTOP, new ArrayList<Item>(), true);
        } else {
            // The new size does not fit, so items that moved aside return and the widget keeps its
            // size.
            restoreAutoMovedItems();
        }
        mAdapter.notifyContentChanged();
    }

    /**
     * Nothing is started for a result under the request code the desktop is registered for, so
     * no result comes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Adds a page at the end of the desktop that the given page index lies beyond.
     *
     * @return The id of the new page, or {@link DesktopModel#INVALID_PAGE_ID}.
     */
    private int addPage(int pageIndex) {
        // An index left of the leftmost page prepends, any other index appends. With pages -1 to
        // 2, index -2 prepends.
        return pageIndex < mModel.getLeftPageId() ? mModel.prependPage() : mModel.appendPage();
    }

    /**
     * Deletes a page and its items. An inner page is deleted when the pages right of it have
     * slid over it; an edge page at once.
     */
    private void deletePage(final int pageIndex) {
        PageView pageView = mView.findPage(pageIndex);
        boolean edgePage = pageIndex == mModel.getLeftPageId()
                || pageIndex == mModel.getRightPageId();
        if (pageView != null && !edgePage) {
            mView.runDeletePageAnimation(pageView, new Animation.Adapter() {
                @Override
                public void onFinish(Animation animation) {
                    // For an inner page, the model deletes only when the slide animation finishes.
                    mModel.deletePage(pageIndex);
                }
            });
        } else {
            if (pageView != null) {
                mView.runDeletePageAnimation(pageView, null);
            }
            mModel.deletePage(pageIndex);
        }
    }

    /**
     * Puts the items that moved out of the way of a dragged item back in their places.
     */
    private void restoreAutoMovedItems() {
        // Restore comes before reset, so the remembered original places are still known.
        mAutoMoveManager.restoreLocationsIfNeeded(true);
        mAutoMoveManager.reset();
    }

    private static int getColSpan(Transferable transferable) {
        // At least one cell, so a transferable that reports a span of 0 still gets a place and a
        // hint size.
        return Math.max(1, transferable.getColSpan());
    }

    private static int getRowSpan(Transferable transferable) {
        return Math.max(1, transferable.getRowSpan());
    }

    /**
     * Takes the drops on the desktop: on a vacant place the item is moved there (or created, or
     * copied, if it comes from elsewhere); dropped in the middle of an item it can join, a folder
     * is created or the item is added to the folder. Items in the way of the dragged item move
     * aside while it hovers ({@link DesktopAutoMoveManager}); near a screen edge the pages switch.
     */
    private class DesktopDropTarget implements DropTarget {

        /** The part of a cell's width, around its middle, where a drop joins the item there. */
        private static final float CONTAINER_ZONE = 0.2f;

        private final int mPageSwitchMarginLeft;

        private final int mPageSwitchMarginRight;

        private final int mPageSwitchNudgeOffset;

        private final int mMinPageSwitchDuration;

        private final int mFirstPageSwitchWaitDuration;

        private final float[] mCoordsOver = new float[2];

        /** The target location of the last over(), or null. */
        private ItemLocation mLocation;

        /** The item that the dragged item would join if dropped now, or null. */
        private Item mContainerTarget;

        private HintView mHintView;

        private DesktopNudge mLeftNudge;

        private DesktopNudge mRightNudge;

        private boolean mSwitchingPages;

        private boolean mSwitchToNextPage;

        private final Runnable mPageSwitcher = new Runnable() {
            @Override
            public void run() {
                // The switching stops by itself once the transfer has ended.
                if (mTransferHandler.isInTransfer()) {
                    int page = mView.getCurrentPage() + (mSwitchToNextPage ? 1 : -1);
                    mView.setCurrentPage(page, null);
                    // Re-posts itself so pages keep switching while the finger stays at the edge.
                    getPostman().postDelayed(this, mMinPageSwitchDuration);
                }
            }
        };

        DesktopDropTarget(Resources res) {
            mPageSwitchMarginLeft =
                    res.getDimensionPixelOffset(R.dimen.desktop_page_switch_margin_left);
            mPageSwitchMarginRight =
                    res.getDimensionPixelOffset(R.dimen.desktop_page_switch_margin_right);
            mPageSwitchNudgeOffset =
                    res.getDimensionPixelOffset(R.dimen.desktop_page_switch_nudge_offset);
            mMinPageSwitchDuration = res.getInteger(R.integer.desktop_min_page_switch_duration);
            mFirstPageSwitchWaitDuration =
                    res.getInteger(R.integer.desktop_first_page_switch_wait_duration);
        }

        @Override
        public boolean enter(Transferable transferable, Image transferImage, TransferEvent event) {
            // The drop target is not entered until the model is loaded, or when the model does not
            // accept the item.
            if (!mModel.isLoaded() || !mModel.acceptItem(transferable.getItem())) {
                return false;
            }
            // Auto-moving is set up for the page shown when the drag enters.
            mAutoMoveManager.onItemDragStarted((int) event.xScreenTouchPosition,
                    (int) event.yScreenTouchPosition, mView.getCurrentPage());
            if (transferable.supportsHinting()) {
                mHintView = new HintView(mScene, getColSpan(transferable) * mGrid.getCellWidth(),
                        getRowSpan(transferable) * mGrid.getCellHeight(), HintView.HintType.FREE);
                // The hint stays hidden until over() finds a place for it.
                mHintView.setVisible(false);
            }
            return true;
        }

        @Override
        public void over(Transferable transferable, Image transferImage, TransferEvent event) {
            // Runs before the page view check, so the pages can switch even when no current page
            // view is found.
            updatePageSwitching(event.xScreenTouchPosition);

            PageView pageView = mView.getCurrentPageView();
            if (pageView == null) {
                return;
            }
            ComponentTransform.projectScreenPointOnComponent(pageView, event.xScreenItemPosition,
                    event.yScreenItemPosition, mCoordsOver);
            float x = mCoordsOver[0];
            float y = mCoordsOver[1];
            int width = getColSpan(transferable) * mGrid.getCellWidth();
            int height = getRowSpan(transferable) * mGrid.getCellHeight();
            // The rectangle is centered on the dragged item's position, not on the finger. With
            // colSpan 2 and 100 px cells it spans x-100 to x+100. A null result means it fits
            // nowhere in the grid.
            GridRect rect = GridUtil.fitRectToGridRect(new Rect((int) x - width / 2,
                    (int) y - height / 2, (int) x + width / 2, (int) y + height / 2), mGrid);
            if (rect == null) {
                // Without a location, a drop now is refused.
                mLocation = null;
                if (mHintView != null) {
                    mHintView.setVisible(false);
                }
                return;
            }
            ItemLocation location = new ItemLocation(pageView.getPageIndex(), rect.col, rect.row,
                    rect.colSpan, rect.rowSpan);
            mLocation = location;

            Item containerTarget = findContainerTarget(transferable.getItem(), x, y,
                    pageView.getPageIndex());
            if (containerTarget != null) {
                // Items stay where they are while the dragged item is about to join one.
                if (mContainerTarget != containerTarget) {
                    mAutoMoveManager.cancelAutoMove();
                }
                showHint(pageView, containerTarget.getLocation(), HintView.HintType.INDICATOR);
            } else {
                mAutoMoveManager.onItemDragged((int) event.xScreenTouchPosition,
                        (int) event.yScreenTouchPosition, location);
                // The FREE hint shows only where the model is vacant. Elsewhere an indicator shows
                // that the place is taken.
                showHint(pageView, location, mModel.isVacant(location)
                        ? HintView.HintType.FREE : HintView.HintType.INDICATOR);
            }
            // Kept so the next over() can tell a new container target from the same one.
            mContainerTarget = containerTarget;
        }

        @Override
        public void exit(Transferable transferable, Image transferImage) {
            cleanup();
            // Leaving the desktop returns the items that moved aside.
            restoreAutoMovedItems();
        }

        @Override
        public void drop(Transferable transferable, int actionSet, Image transferImage,
                final DropCallback dropCallback) {
            // These are captured before cleanup() clears the fields.
            final ItemLocation location = ItemLocation.copy(mLocation);
            final Item containerTarget = mContainerTarget;
            final Item item = transferable.getItem();
            // The drag is local only when it began on the desktop and this exact item is the one
            // dropped.
            final boolean dragLocal = mDraggedView != null && mDraggedView.getItem() == item;
            // Cleanup runs before any outcome, so the hint and the page switching stop in every
            // branch.
            cleanup();

            if (location == null || !mModel.acceptItem(item)) {
                refuse(dropCallback);
            } else if (containerTarget != null) {
                dropOnItem(item, containerTarget, actionSet, dragLocal, dropCallback);
            } else {
                // A drop on an add-page view adds the page first.
                boolean pageExists = location.page >= mModel.getLeftPageId()
                        && location.page <= mModel.getRightPageId();
                // A target beyond both ends needs a new page. If none can be added, the drop is
                // refused.
                if (!pageExists && addPage(location.page) == DesktopModel.INVALID_PAGE_ID) {
                    refuse(dropCallback);
                } else if (!mModel.isVacant(location)) {
                    refuse(dropCallback);
                } else if (dragLocal) {
                    final PageItemView view = mDraggedView;
                    item.setLocation(location);
                    // Unlike in refuse(), nothing is restored here, so the items that moved aside
                    // stay in their new places.
                    mAutoMoveManager.reset();
                    mModel.addItemToDesktop(item);
                    view.setVisible(true);
                    // The last flag is true as in dropOnItem for a local drag. The desktop's drag
                    // source then does not delete the item it just placed.
                    dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                            new DropEvent(false, TransferConstants.ACTION_REQUEST_MOVE, true));
                    PageItemView movedView = mView.getPageItem(item.getUniqueId());
                    // The resize frame comes back only for a view that can be resized.
                    if (movedView != null && movedView.isResizable()) {
                        mView.showResizableFrame(movedView, location.page);
                    }
                } else {
                    ItemCreator.ResultListener result = new ResultBase(dropCallback) {
                        @Override
                        public void onResult(Item newItem) {
                            // The new item gets the desktop name and the captured location only
                            // once the creator returns it.
                            newItem.setPageViewName(DESKTOP);
                            newItem.setLocation(location);
                            mAutoMoveManager.reset();
                            if (mModel.addItemToDesktop(newItem)) {
                                dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                        new DropEvent(false,
                                                TransferConstants.ACTION_REQUEST_MOVE, false));
                            } else {
                                // onFailure shows the message, returns the moved items and cancels
                                // the drop.
                                onFailure(R.string.home_error_desktop_full_txt);
                            }
                        }
                    };
                    // Only a create request makes a new item. Every other action set copies the
                    // dropped item.
                    if (actionSet == TransferConstants.ACTION_REQUEST_CREATE) {
                        mItemCreator.create(item, result, mMainThreadHandler);
                    } else {
                        mItemCreator.copy(item, result, mMainThreadHandler);
                    }
                }
            }
        }

        /**
         * Creates a folder of the dragged item and the item it is dropped on, or adds the dragged
         * item to the folder it is dropped on.
         */
        private void dropOnItem(final Item item, final Item targetItem, int actionSet,
                final boolean dragLocal, final DropCallback dropCallback) {
            // True makes a new folder from both items. False adds the dragged item to the target.
            final boolean create = mModel.canCreateContainer(item, targetItem);
            final DropEvent dropEvent = new DropEvent(false, create
                    ? TransferConstants.ACTION_REQUEST_CREATE
                    : TransferConstants.ACTION_REQUEST_COPY, dragLocal);
            final ResultBase resultCallback = new ResultBase(dropCallback) {
                @Override
                public void onResult(Item container) {
                    List<Item> removedItems = new ArrayList<Item>(2);
                    if (dragLocal) {
                        // A local item leaves the desktop, since it now lives in the container.
                        removedItems.add(item);
                        mModel.deleteItem(item);
                    }
                    if (create) {
                        container.setPageViewName(DESKTOP);
                        // The container takes a copy of the target's location, so the two items do
                        // not share one location object.
                        container.setLocation(ItemLocation.copy(targetItem.getLocation()));
                        removedItems.add(targetItem);
                        // The target leaves the model before the container is added to the same
                        // cells.
                        mModel.removeItemWithId(targetItem.getUniqueId());
                        mModel.addItem(container);
                    }
                    // One write covers the removed items and the new container.
                    mModel.writeModelToStorage(DESKTOP, removedItems, true);
                    dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE, dropEvent);
                }
            };
            // A created item (from the CUI) is made first, and that result joins the container.
            if (actionSet == TransferConstants.ACTION_REQUEST_CREATE) {
                mItemCreator.create(item, new ResultBase(dropCallback) {
                    @Override
                    public void onResult(Item newItem) {
                        joinItems(newItem, targetItem, create, resultCallback);
                    }
                }, mMainThreadHandler);
            } else {
                joinItems(item, targetItem, create, resultCallback);
            }
        }

        private void joinItems(Item item, Item targetItem, boolean create,
                ItemCreator.ResultListener resultCallback) {
            if (create) {
                List<Item> items = new ArrayList<Item>(2);
                items.add(targetItem);
                items.add(item);
                mItemCreator.create(items, resultCallback, mMainThreadHandler);
            } else {
                mItemCreator.add(targetItem, item, resultCallback, mMainThreadHandler);
            }
        }

        /**
         * The drop is not done: the items that moved aside go back, and the source takes the
         * dragged item back.
         */
        private void refuse(DropCallback dropCallback) {
            restoreAutoMovedItems();
            dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
        }

        /**
         * @return The item whose cell middle the point is over, if the dragged item can join it
         *         in a folder; else null.
         */
        private Item findContainerTarget(Item draggedItem, float x, float y, int page) {
            // Column and row come from page coordinates, but only the x position within the cell
            // is tested against the zone. With 100 px cells, x = 250 gives column 2 at fraction
            // 0.5 and joins. x = 275 gives 0.75, which is off by 0.25 > 0.2 and does not join.
            int col = (int) (x / mGrid.getCellWidth());
            int row = (int) (y / mGrid.getCellHeight());
            float fraction = x / mGrid.getCellWidth() - col;
            if (Math.abs(fraction - 0.5f) > CONTAINER_ZONE) {
                return null;
            }
            ItemLocation cell = new ItemLocation(page, col, row, 1, 1);
            for (Item item : mModel.getItemsOnPage(page)) {
                // The first item on that cell that can form a folder with the dragged item, or
                // take it in, wins.
                if (item.getLocation().overlaps(cell) && (mModel.canCreateContainer(draggedItem,
                        item) || mModel.acceptItem(item, draggedItem))) {
                    return item;
                }
            }
            return null;
        }

        private void showHint(PageView pageView, ItemLocation location, HintView.HintType type) {
            if (mHintView == null) {
                return;
            }
            // The hint follows the current page, moving out of the page it was on.
            if (mHintView.getParent() != pageView.getContent()) {
                if (mHintView.getParent() != null) {
                    mHintView.getParent().removeChild(mHintView);
                }
                pageView.getContent().addChildFirst(mHintView);
            }
            GridRect grid = location.grid;
            mHintView.setSize(grid.colSpan * mGrid.getCellWidth(),
                    grid.rowSpan * mGrid.getCellHeight());
            // Page items are placed relative to the middle of the page.
            mHintView.setPosition(mGrid.getCellWidth() * (grid.col - 0.5f * mGrid.getNumCols()
                    + 0.5f * grid.colSpan), mGrid.getCellHeight() * (grid.row
                    - 0.5f * mGrid.getNumRows() + 0.5f * grid.rowSpan));
            mHintView.setHintType(type);
            mHintView.setVisible(true);
        }

        /**
         * Starts switching pages when the finger is at a screen edge, and nudges at the edge when
         * it comes close.
         */
        private void updatePageSwitching(float x) {
            float width = mView.getWidth();
            int currentPage = mView.getCurrentPage();
            boolean canGoLeft = currentPage > mView.getLeftmostPage();
            boolean canGoRight = currentPage < mView.getRightmostPage();
            // The nudge zone is the switch margin plus the nudge offset, so the nudge shows before
            // the switching starts. It shows only when there is a page that way.
            if (x < mPageSwitchMarginLeft + mPageSwitchNudgeOffset && canGoLeft) {
                startNudge(false);
            } else if (x > width - (mPageSwitchMarginRight + mPageSwitchNudgeOffset)
                    && canGoRight) {
                startNudge(true);
            }

            boolean switchingPages = false;
            if (x < mPageSwitchMarginLeft) {
                mSwitchToNextPage = false;
                switchingPages = true;
            } else if (x > width - mPageSwitchMarginRight) {
                mSwitchToNextPage = true;
                switchingPages = true;
            }
            // The first switch is posted when the finger enters the margin only, so that moving
            // inside it does not keep pushing the switch back.
            if (switchingPages != mSwitchingPages) {
                mSwitchingPages = switchingPages;
                getPostman().removeCallbacks(mPageSwitcher);
                if (switchingPages) {
                    getPostman().postDelayed(mPageSwitcher, mFirstPageSwitchWaitDuration);
                }
            }
        }

        private void startNudge(boolean right) {
            DesktopNudge nudge = right ? mRightNudge : mLeftNudge;
            // Each nudge is built once, on first use, and reused.
            if (nudge == null) {
                nudge = new DesktopNudge(mScene, (int) mView.getHeight());
                mView.addChild(nudge);
                Layouter.place(nudge, right ? 1f : 0f, 0.5f, mView, right ? 1f : 0f, 0.5f);
                if (right) {
                    mRightNudge = nudge;
                } else {
                    mLeftNudge = nudge;
                }
            }
            // A running nudge is not restarted while the finger stays near the edge.
            if (!nudge.isRunning()) {
                nudge.start(null);
            }
        }

        void stopPageSwitching() {
            getPostman().removeCallbacks(mPageSwitcher);
            mSwitchingPages = false;
        }

        /**
         * The scene's view posts the page switcher, so it runs on that view's thread.
         */
        private View getPostman() {
            return mScene.getView();
        }

        private void cleanup() {
            stopPageSwitching();
            if (mHintView != null && mHintView.getParent() != null) {
                mHintView.getParent().removeChild(mHintView);
            }
            // The hint is dropped. enter() makes a new one for the next drag.
            mHintView = null;
            mLocation = null;
            mContainerTarget = null;
        }
    }

    /**
     * Common failure handling for the item creator callbacks of a drop.
     */
    private class ResultBase implements ItemCreator.ResultListener {

        private final DropTarget.DropCallback mDropCallback;

        ResultBase(DropTarget.DropCallback dropCallback) {
            mDropCallback = dropCallback;
        }

        @Override
        public void onResult(Item item) {
        }

        @Override
        public void onFailure(int errorTextId) {
            // 0 means no message is shown.
            if (errorTextId != 0) {
                Toast.makeText(mContext, errorTextId, Toast.LENGTH_SHORT).show();
            }
            // A failed creation ends the drop like a refusal: the moved items return and the
            // source takes the item back.
            restoreAutoMovedItems();
            mDropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
        }
    }

    /**
     * A desktop item view in transfer, taking the cells of its item.
     */
    private static class DesktopTransferable implements Transferable {

        private final PageItemView mPageItemView;

        DesktopTransferable(PageItemView pageItemView) {
            mPageItemView = pageItemView;
        }

        @Override
        public Component getComponent() {
            return mPageItemView;
        }

        @Override
        public Item getItem() {
            return mPageItemView.getItem();
        }

        @Override
        public boolean supportsHinting() {
            // Desktop items always show the hint.
            return true;
        }

        @Override
        public Bitmap getBitmap() {
            return null;
        }

        @Override
        public int getRowSpan() {
            // The spans come from the item's current location on the desktop.
            return mPageItemView.getItem().getLocation().grid.rowSpan;
        }

        @Override
        public int getColSpan() {
            return mPageItemView.getItem().getLocation().grid.colSpan;
        }

        @Override
        public float getWorldZ() {
            return mPageItemView.getWorldZ();
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }
}
