/*
 * Presents the stage, a fixed grid of launcher items inside a scene, and handles clicks,
 * long-press drags, drops and the slide in and out of the stage view. A click opens a folder
 * through the folder opener, or lets the item view launch itself and counts a successful launch in
 * the statistics. A long press hides the item, removes it from the model, records it in mDragItem
 * and starts a transfer whose drag source later deletes the item or puts it back. The inner drop
 * target uses enter and over to track the hovered cell in mLocation and show drop or folder hints,
 * and drop reads that location to create a container, add to one, or place the item in an empty
 * cell. Item creation runs through ItemCreator, with results posted to a main-thread handler.
 * setView must be called before any drag, click or animation reaches the view, and setAdapter
 * before any drag moves over the stage.
 */
package com.velnenor.home.stage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.grid.Grid;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemCreator;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.desktop.HintView;
import com.velnenor.home.folder.FolderHintCreator;
import com.velnenor.home.folder.FolderOpener;
import com.velnenor.home.presenter.view.FolderItemView;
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
import com.velnenor.home.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for setting up the stage and to create a presentation by wrapping {@link StageModel}.
 */
public class StagePresenter implements PageItemViewListener {

    /**
     * Log tag used when a cancelled drag cannot be put back and when a local drop cannot be
     * re-added to the stage.
     */
    private static final String TAG = "StagePresenter";

    /** The duration for the slide in or out animation. */
    private static final long ANIM_DURATION = 100;

    /** The interpolator used when the stage slides in. */
    private static final Interpolator ANIM_SHOW_INTERPOLATOR = new DecelerateInterpolator(2.5f);

    /** The interpolator used when the stage slides out. */
    private static final Interpolator ANIM_HIDE_INTERPOLATOR = new AccelerateInterpolator(2.5f);

    /** The scene this stage lives in */
    private Scene mScene;

    /** The view that this presenter will act upon. */
    private StageView mStageView;

    /** The system grid parameters */
    private Grid mGrid;

    /** The model behind this stage. */
    private StageModel mModel;

    /** The data adapter. */
    private StageAdapter mAdapter;

    /** The drop target handling drops for the entire stage view. */
    private DropTarget mDropTarget;

    /** The context. */
    private final Context mContext;

    /** True if the display it in landscape mode. */
    private boolean mLandscape;

    /** Listeners notified about stage events. */
    private List<StagePresenterListener> mListeners = new ArrayList<StagePresenterListener>();

    /** Opens folders when they are clicked. */
    private FolderOpener mFolderOpener;

    /** Listener for when user triggers transfer with an icon */
    private DragSource mDragSource = new DragSource() {

        // When a transfer finishes, an item that landed outside this stage is deleted from the
        // stage model and the deletion is persisted. Both outcomes clear mDragItem, so later drops
        // are no longer treated as drags that began on this stage.
        @Override
        public void onTransferCompleted(Transferable transferable, DropEvent dropEvent) {
            if (!dropEvent.isLocal && transferable != null) {
                Item item = transferable.getItem();
                List<Item> itemDeleted = new ArrayList<Item>();
                mModel.deleteItem(item);
                itemDeleted.add(item);
                // Persists the stage model and passes the list holding the one deleted item.
                mModel.writeModelToStorage("stage", itemDeleted, true);
            }
            mDragItem = null;
        }

        // The item was removed from the model when the long press began, so a cancelled transfer
        // must show its view again and add the item back. Otherwise it would vanish from the
        // stage.
        @Override
        public void onTransferCanceled(Transferable transferable) {
            // If item is dropped outside drop target or can not be added, return it
            Component comp = transferable.getComponent();
            Item item = transferable.getItem();
            // Without both the component and the item there is nothing to restore, so the item is
            // only logged and stays out of the model.
            if (comp == null || item == null) {
                Log.e(TAG, "Item + " + item + " couldn't be added back to the model  due to  comp "
                        + comp + " item " + item);
            } else {
                comp.setVisible(true);
                mModel.addItem(item);
            }
            mDragItem = null;
        }
    };

    /** The task to start the show animation. */
    private ComponentAnimation mShowAnimation;

    /** The task to start the hide animation. */
    private ComponentAnimation mHideAnimation;

    /** The tranfser handler for moving things. */
    private TransferHandler mTransferHandler;

    /** The stage view currently being dragged, if any. */
    private PageItemView mDragItem;

    /** The statisticsManager handling updating histogram data upon icon launches. */
    private StatisticsManager mStatisticsManager;

    /** Generates new items. */
    private ItemCreator mItemCreator;

    /** Handler for the main thread, receiving item creator results. */
    private Handler mMainThreadHandler;

    /**
     * Listener for events which needs interaction with the engine or model.
     */
    public interface StagePresenterListener {

        /** Called when an item has been long pressed and dragging started. */
        void onLongPressItem(Item item);

    }

    /**
     * Create a new presentation wrapper using a model.
     *
     */
    public StagePresenter(Context context, Scene scene, StageModel model,
            StatisticsManager statManager, Grid itemGrid, TransferHandler transferHandler,
            ItemCreator itemCreator) {
        mContext = context;
        mStatisticsManager = statManager;
        mModel = model;
        mScene = scene;
        mTransferHandler = transferHandler;
        // The drop target's field initializer builds a FolderHintCreator from mScene, so it must
        // be created after mScene is assigned. It takes effect only once setView attaches it to a
        // view.
        mDropTarget = new StageDropTarget();
        // Bound to the main looper so ItemCreator results, which may be produced elsewhere, reach
        // the drop callbacks on the UI thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mItemCreator = itemCreator;
        // updateConfiguration reads the orientation through mScene, so this call has to come after
        // mScene is set.
        updateConfiguration(itemGrid);

    }

    /**
     * Destroys the view and drops all listeners.
     */
    public void onDestroy() {
        // Needs setView to have been called first, because mStageView is only assigned there.
        mStageView.onDestroy();

        mListeners.clear();
    }

    /**
     * Builds the stage grid from integer and pixel-size resources. The Grid constructor takes rows
     * before columns, while the resources are read columns first.
     */
    public static Grid createStageGrid(Resources res) {
        int numCols = res.getInteger(R.integer.stage_grid_columns);
        int numRows = res.getInteger(R.integer.stage_grid_rows);
        int cellWidth = res.getDimensionPixelSize(R.dimen.stage_cell_width);
        int cellHeight = res.getDimensionPixelSize(R.dimen.stage_cell_height);
        Grid grid = new Grid(numRows, numCols, cellWidth, cellHeight);

        return grid;
    }

    /**
     * Sets the {@link StageView} to operate on.
     *
     * @param view the view to set
     */
    public void setView(StageView view) {
        mStageView = view;
        // Stores the stage-wide drop target on the view under the "DropTarget.DropTarget"
        // property, so the view carries the target that receives drops for the whole stage.
        view.setProperty("DropTarget.DropTarget", mDropTarget);
    }

    /**
     * A null view is ignored. Folder views open in normal mode through mFolderOpener, which must
     * have been set with setFolderOpener. Any other view handles the click itself, and the launch
     * is counted only when handleClick returns true.
     */
    @Override
    public void onClicked(PageItemView clickedView) {
        if (clickedView != null) {
            if (clickedView instanceof FolderItemView) {
                FolderItemView folder = (FolderItemView) clickedView;
                mFolderOpener.open(folder, FolderOpener.OpenFolderMode.MODE_NORMAL);
            } else {
                // Let the view handle the click and count the launch if it succeeded
                boolean addedIconStartCount = clickedView.handleClick(mContext);
                if (addedIconStartCount) {
                    mStatisticsManager.incrementStartCount(clickedView.getItem());
                }
            }
        }
    }

    /**
     * Only draggable views start a transfer. The touch on the scrollable content is cancelled
     * first, so the press is not also taken as a scroll or click. The view is then hidden and its
     * item removed from the model before the transfer starts. Listeners are told only after the
     * transfer is under way.
     */
    @Override
    public void onLongPress(PageItemView pageItemView) {
        if (pageItemView.isDraggable()) {
            mScene.cancelTouch(mStageView.getScrollableContent());
            pageItemView.setVisible(false);

            // Removing the item now is what makes the drag source callbacks necessary: cancel
            // re-adds it, and a completed foreign drop deletes and persists it.
            mModel.removeItemWithId(pageItemView.getItem().getUniqueId());
            // A non-null mDragItem is how drop() recognises a drag that started on this stage.
            mDragItem = pageItemView;
            // Delete and move are the actions offered for this transfer; drop() checks only for
            // ACTION_REQUEST_CREATE.
            mTransferHandler.startTransfer(mDragSource, TransferConstants.ACTION_REQUEST_DELETE
                    | TransferConstants.ACTION_REQUEST_MOVE, new StageTransferable(pageItemView));

            for (StagePresenterListener l : mListeners) {
                l.onLongPressItem(pageItemView.getItem());
            }
        }
    }

    public void setAdapter(StageAdapter adapter) {
        mAdapter = adapter;
    }

    public void addStagePresenterListener(StagePresenterListener listener) {
        mListeners.add(listener);
    }

    public void removeStagePresenterListener(StagePresenterListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stores the grid used for cell hit-testing and hint sizing. It also re-reads the orientation,
     * which picks the x axis (landscape) or y axis (portrait) for the slide animations.
     */
    public void updateConfiguration(Grid itemGrid) {
        mGrid = itemGrid;
        mLandscape = mScene.getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Truncates y divided by cell height. With a cell height of 100, y = 250 gives row 2. The cast
     * truncates toward zero, so y = -50 gives 0 and y = -150 gives -1; the caller clamps the
     * result.
     */
    private int getRow(float y) {
        int pos = (int) ((y) / mGrid.getCellHeight());
        return pos;
    }

    /**
     * Same truncating division along x. With a cell width of 120, x = 370 gives column 3.
     */
    private int getCol(float x) {
        int pos = (int) ((x) / mGrid.getCellWidth());
        return pos;
    }

    /**
     * Drop handling for the whole stage. enter creates a one-cell drop hint, over maps the pointer
     * to a cell and stores mLocation, drop consumes a copy of that location, and exit or cleanup
     * removes the hints and clears the state. Only one folder hint is active at a time, tracked by
     * mHiddenView, mHiddenItemId and mHintView.
     */
    private class StageDropTarget implements DropTarget {

        /** Invalid dummy unique ID for folder hints */
        private static final long INVALID_HINT_UNIQUE_ID = -9223372036854775807L;

        /** The target location for the drop. */
        private ItemLocation mLocation = null;

        /** The area displaying drop hints. */
        private HintView mDropHintArea = null;

        /** Buffer for the transfer position projected onto the stage view. */
        private final float[] mCoordsOver = new float[2];

        private FolderHintCreator mFolderHintCreator = new FolderHintCreator(mScene);

        /** The IconView which hide when a Folder Hint is shown in it place, to be restored */
        private PageItemView mHiddenView = null;

        /** Unique ID of hidden view */
        private long mHiddenItemId = INVALID_HINT_UNIQUE_ID;

        /** The hint view shown inside the folder */
        private Image mHintView = null;

        /**
         * Picks exactly one path. Creating a new container is checked first, then adding to an
         * existing one, then an empty cell. An occupied cell that allows neither ends in
         * DROP_CANCELED. Each path reports dropFinished and calls cleanup, in some paths only
         * after an asynchronous ItemCreator result arrives.
         */
        @Override
        public void drop(Transferable transferable, int actionSet, Image dragBitmap,
                final DropCallback dropCallback) {

            // Callback for code path performing a series of actions
            class ResultBase implements ItemCreator.ResultListener {
                @Override
                public void onResult(Item item) {
                }
                @Override
                public void onFailure(int errorTextId) {
                    if (errorTextId != 0) {
                        Toast.makeText(mContext, errorTextId, Toast.LENGTH_SHORT).show();
                    }
                    cleanup(true);
                    dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
                }
            }

            // A copy is taken because cleanup() clears mLocation and the asynchronous callbacks
            // below still need the target cell.
            ItemLocation location = ItemLocation.copy(mLocation);
            // Rejected items or a drop outside any stage cell finish with DROP_CANCELED, so the
            // transfer handler treats the drop as not performed.
            if (!mModel.acceptItem(transferable.getItem()) || location == null) {
                dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
                cleanup(false);
                return;

            }

            final Item item = transferable.getItem();
            // Null when the target cell holds no item, which selects the empty-cell path.
            final Item overlappedItem = mModel.getItemAtLocation(location);
            final boolean dropInCreate;

            // When both container creation and adding to a container are allowed, dropInCreate
            // wins because it is checked first.
            if (overlappedItem == null || !mModel.canCreateContainer(item, overlappedItem)) {
                dropInCreate = false;
            } else {
                dropInCreate = true;
            }

            final boolean dropInContainer;
            if (overlappedItem == null || !mModel.acceptItem(overlappedItem, item)) {
                dropInContainer = false;
            } else {
                dropInContainer = true;
            }

            final boolean dropInEmpty = overlappedItem == null;
            // mDragItem is set only by this presenter's long press, so a non-null value means the
            // dragged item came from the stage model.
            final boolean dragLocal = mDragItem != null;
            if (dropInCreate) {
                // Drop in create
                final DropEvent dropEvent = new DropEvent(false,
                        TransferConstants.ACTION_REQUEST_CREATE, dragLocal);

                // The new container takes the overlapped item's cell and the "stage" page name.
                // The dragged item is removed and listed for storage only when it was local, since
                // a foreign item was never in the stage model. The overlapped item is always
                // replaced. The model is then updated and persisted, and the source is told it was
                // accepted.
                final ResultBase resultCallback = new ResultBase() {
                    @Override
                    public void onResult(Item container) {
                        List<Item> removedItem = new ArrayList<>(2);
                        container.setPageViewName("stage");
                        container.setLocation(ItemLocation.copy(overlappedItem.getLocation()));
                        if (dragLocal) {
                            removedItem.add(item);
                        }
                        removedItem.add(overlappedItem);
                        if (dragLocal) {
                            mModel.removeItemWithId(item.getUniqueId());
                        }
                        mModel.removeItemWithId(overlappedItem.getUniqueId());
                        mModel.addItem(container);
                        cleanup(false);
                        mModel.writeModelToStorage("stage", removedItem, true);
                        dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                dropEvent);
                    }
                };
                // ACTION_REQUEST_CREATE means the dragged item is first turned into a new item, and
                // that result is what joins the container; other action sets use the item as it is.
                if (actionSet == TransferConstants.ACTION_REQUEST_CREATE) {
                    // Two chained asynchronous steps: first a new item is made from the dragged
                    // one, then a container is built from the overlapped item and that new item. A
                    // failure at either step lands in ResultBase.onFailure.
                    mItemCreator.create(item, new ResultBase() {
                        @Override
                        public void onResult(Item copiedItem) {
                            List<Item> items = new ArrayList<>(2);
                            items.add(overlappedItem);
                            items.add(copiedItem);

                            // The list puts the overlapped item first and the newly created item
                            // second.
                            mItemCreator.create(items, resultCallback, mMainThreadHandler);
                        }
                    }, mMainThreadHandler);
                } else {
                    List<Item> items = new ArrayList<>(2);
                    items.add(overlappedItem);
                    items.add(item);

                    mItemCreator.create(items, resultCallback, mMainThreadHandler);
                }
                return;
            }
            if (dropInContainer) {
                // Adding to an existing container reports ACTION_REQUEST_COPY, unlike
                // ACTION_REQUEST_CREATE for creating one and ACTION_REQUEST_MOVE for an empty cell.
                final DropEvent dropEvent = new DropEvent(false,
                        TransferConstants.ACTION_REQUEST_COPY, dragLocal);

                // Drop in folder
                final ResultBase resultCallback = new ResultBase() {
                    @Override
                    public void onResult(Item unused) {
                        if (dragLocal) {
                            List<Item> removedItem = new ArrayList<>(1);
                            removedItem.add(item);
                            mModel.removeItemWithId(item.getUniqueId());
                            cleanup(false);
                            mModel.writeModelToStorage("stage", removedItem, true);
                            dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                    dropEvent);
                        } else {
                            cleanup(true);
                            mAdapter.notifyContentChanged();
                            dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                    dropEvent);
                        }
                    }
                };

                if (actionSet == TransferConstants.ACTION_REQUEST_CREATE) {
                    mItemCreator.create(item, new ResultBase() {
                        @Override
                        public void onResult(Item newItem) {
                            // Adds the newly created item, not the original dragged one, to the
                            // existing container.
                            mItemCreator.add(overlappedItem, newItem, resultCallback, mMainThreadHandler);
                        }
                    }, mMainThreadHandler);
                } else {
                    mItemCreator.add(overlappedItem, item, resultCallback, mMainThreadHandler);
                }
                return;
            }

            if (dropInEmpty) {
                // An empty cell yields ACTION_REQUEST_MOVE; a local move only relocates the
                // existing item, while a foreign item is created or copied as a new stage item.
                final DropEvent dropEvent = new DropEvent(false,
                        TransferConstants.ACTION_REQUEST_MOVE, dragLocal);

                // A local move into an empty cell makes the hidden view visible again and re-adds
                // the item at the new cell. Only items whose page view name is "stage" are
                // re-added. When addItemToStage returns false, or the page name differs, only an
                // error is logged and no dropFinished call is made here.
                if (dragLocal) {
                    mDragItem.setVisible(true);
                    item.setLocation(location);
                    if (item.getPageViewName().equals("stage")) {
                        boolean canBeAddedToStage = mModel.addItemToStage(item);
                        if (canBeAddedToStage) {
                            dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                    dropEvent);
                        } else {
                            Log.e(TAG, "Item " + item.getPackageName() + " not added to the stage.");
                        }
                    } else {
                        Log.e(TAG, "Item " + item.getPackageName() + " to move not part of the "
                                + "stage context");
                    }
                    cleanup(true);
                } else {
                    // A foreign item is created or copied asynchronously, given the "stage" page
                    // name and the captured cell, then added. If the stage refuses it,
                    // onFailure(0) cancels without a toast.
                    ResultBase result = new ResultBase() {
                        @Override
                        public void onResult(Item newItem) {
                            newItem.setPageViewName("stage");
                            newItem.setLocation(location);
                            if (!mModel.addItemToStage(newItem)) {
                                onFailure(0);
                                return;
                            }
                            cleanup(true);
                            dropCallback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                                    dropEvent);
                        }
                    };

                    if (actionSet == TransferConstants.ACTION_REQUEST_CREATE) {
                        mItemCreator.create(item, result, mMainThreadHandler);
                    } else {
                        mItemCreator.copy(item, result, mMainThreadHandler);
                    }
                }
                return;
            }

            // Drop target is not used at all, send it back to origin
            cleanup(true);
            dropCallback.dropFinished(TransferConstants.DROP_CANCELED, null);
        }

        /**
         * Always returns true. A FREE hint of one cell size is added to the scrollable content at
         * the drag image position, but only for hint-supporting, accepted items that have both a
         * component and a drag bitmap. Otherwise mDropHintArea stays null.
         */
        @Override
        public boolean enter(Transferable transferable, Image dragBitmap, TransferEvent transferEvent) {

            if (transferable.supportsHinting() && mModel.acceptItem(transferable.getItem())) {
                Component dragImage = transferable.getComponent();
                if (dragImage == null) {
                    return true;
                }
                if (dragBitmap == null) {
                    return true;
                }
                mDropHintArea = new HintView(mScene, mGrid.getCellWidth(), mGrid.getCellHeight(),
                        HintView.HintType.FREE);

                mStageView.getScrollableContent().addChild(mDropHintArea);

                mDropHintArea.setPosition(dragBitmap.getX(), dragBitmap.getY());
            }
            return true;
        }

        @Override
        public void over(Transferable transferable, Image dragBitmap, TransferEvent transferEvent) {
            // Nothing to hint if the transferable doesn't support hinting or isn't accepted
            final Item item = transferable.getItem();
            if (!transferable.supportsHinting() || !mModel.acceptItem(item)) {
                return;
            }

            // Converts the pointer's screen position into the stage view's coordinate space, so
            // cell indices can be derived from it.
            ComponentTransform.projectScreenPointOnComponent(mStageView, transferEvent.xScreenItemPosition,
                    transferEvent.yScreenItemPosition, mCoordsOver);
            // Clamping maps positions beyond the grid to edge cells. With 4 columns and a pointer
            // past the right edge, getCol might return 5, which becomes 3.
            int col = MathUtil.clamp(getCol((int) mCoordsOver[0]), 0, mGrid.getNumCols() - 1);
            int row = MathUtil.clamp(getRow((int) mCoordsOver[1]), 0, mGrid.getNumRows() - 1);

            // The adapter turns the cell into a model location. A null result clears mLocation,
            // which makes a drop there cancel.
            ItemLocation location = mAdapter.getLocationForColRow(col, row);
            if (location != null) {
                mLocation = ItemLocation.copy(location);

                final Item overlappedItem = mModel.getItemAtLocation(location);
                final boolean dropInCreate;
                if (overlappedItem != null && mModel.canCreateContainer(item, overlappedItem)) {
                    dropInCreate = true;
                } else {
                    dropInCreate = false;
                }

                final boolean dropInContainer;

                if (overlappedItem != null && mModel.acceptItem(overlappedItem, item)) {
                    dropInContainer = true;
                } else {
                    dropInContainer = false;
                }

                // Over a create-capable item the drop hint is hidden and a folder hint replaces
                // the icon. Staying over the same item returns early, so the hint is not rebuilt
                // on every move. Otherwise the previous hint is reset and its icon restored, the
                // overlapped icon is hidden, and a 1.15-scaled hint image is placed at the icon's
                // offset inside its view.
                if (dropInCreate) {
                    // Hide the drop hint while the folder hint is shown.
                    mDropHintArea.setVisible(false);
                    if (overlappedItem.getUniqueId() == mHiddenItemId) {
                        return;
                    }

                    resetFolderHint(true);

                    // Show folder hint inside the other icon
                    mHiddenView = mStageView.getPageItem(overlappedItem.getUniqueId());

                    mHintView = mFolderHintCreator.createHint(mHiddenView);

                    if (mHintView != null) {
                        // Show folder hint where the hidden icon was
                        float xPos = mFolderHintCreator.getIconX(mHiddenView);
                        float yPos = mFolderHintCreator.getIconY(mHiddenView);

                        mHiddenView.setVisible(false);
                        mHiddenItemId = overlappedItem.getUniqueId();

                        // Reparents the hint to the page view when its parent differs from the
                        // hidden icon's, before it is positioned from that icon's coordinates.
                        moveHintViewToCurrentPage();

                        mHintView.setPosition(mHiddenView.getX() + xPos, mHiddenView.getY() + yPos);
                        mHintView.setScaling(1.15f);
                        mHintView.setVisible(true);
                    }

                    return;
                }
                // Over a container that accepts the item, any folder hint is cleared and the drop
                // hint sits on the container's view.
                if (dropInContainer) {
                    resetFolderHint(true);

                    // Place the drop hint over the container.
                    PageItemView view = mStageView.getPageItem(overlappedItem.getUniqueId());
                    mDropHintArea.setPosition(view.getX(), view.getY());
                    mDropHintArea.setVisible(true);

                    return;
                }

                resetFolderHint(true);

                // Positions are offsets from the grid centre. With a cell width of 100 and 5
                // columns, column 0 gives x = 100 * (0 - 2.5) = -250 and column 4 gives 150. Rows
                // work the same way along y.
                float x = mGrid.getCellWidth() * (col - mGrid.getNumCols() * 0.5f);
                float y = mGrid.getCellHeight() * (row - mGrid.getNumRows() * 0.5f);
                if (mDropHintArea != null) {
                    mDropHintArea.setPosition(x, y, 0, 0);
                    mDropHintArea.setVisible(true);
                    // FREE marks a vacant cell. INDICATOR marks an occupied cell whose item can
                    // neither form nor take a container.
                    if (mModel.isVacant(location)) {
                        mDropHintArea.setHintType(HintView.HintType.FREE);
                    } else {
                        mDropHintArea.setHintType(HintView.HintType.INDICATOR);
                    }
                }
            } else {
                mLocation = null;
                if (mDropHintArea != null) {
                    mDropHintArea.setVisible(false);
                }
            }
        }

        @Override
        public void exit(Transferable transferable, Image dragBitmap) {
            // Leaving the stage restores any icon hidden behind a folder hint.
            cleanup(true);
        }

        /**
         * Removes the drop hint from its parent, forgets it and the target location, then resets
         * the folder hint. restore decides whether the hidden icon becomes visible again. drop()
         * copies mLocation before any call here, because this clears it.
         */
        private void cleanup(boolean restore) {
            if (mDropHintArea != null) {
                mDropHintArea.setVisible(false);
                Component parent = mDropHintArea.getParent();
                if (parent != null) {
                    parent.removeChild(mDropHintArea);
                }
            }
            mDropHintArea = null;
            mLocation = null;
            resetFolderHint(restore);
        }

        /**
         * The FolderHint uses a clone image of the hidden view and that image might have been put in
         * the wrong page. This method moves the image to the current page.
         */
        private void moveHintViewToCurrentPage() {
            final PageView pageView = mStageView.getPageView();

            Component parent = mHintView.getParent();
            if (parent != mHiddenView.getParent()) {
                if (parent != null) {
                    parent.removeChild(mHintView);
                }

                pageView.addChild(mHintView);
            }
        }

        /**
         * Does nothing unless an icon is hidden. It then hides and drops the hint image, sets the
         * hidden view's visibility to restore, and resets the id to the sentinel. mHiddenView
         * keeps its reference.
         */
        private void resetFolderHint(boolean restore) {
            // Reset any previously hidden view or folder-hint, even if same as current
            if (mHiddenItemId != INVALID_HINT_UNIQUE_ID) {

                if (mHintView != null) {
                    mHintView.setVisible(false);
                    mHintView = null;
                }
                if (mHiddenView != null) {
                    mHiddenView.setVisible(restore);
                }
                mHiddenItemId = INVALID_HINT_UNIQUE_ID;
            }
        }
    }

    /**
     * Must be set before a folder view is clicked, because onClicked calls it without a null
     * check.
     */
    public void setFolderOpener(FolderOpener folderOpener) {
        mFolderOpener = folderOpener;
    }

    /**
     * Slides the stage in along x in landscape and along y in portrait, from just off one side to
     * the centred position. With a scene width of 1000 and a stage width of 200, x animates from
     * 600 to 400. The view is made visible when the animation starts.
     */
    public void startShowAnimation() {
        stopAnimationsIfNeeded();
        mShowAnimation = new ComponentAnimation(mStageView, ANIM_DURATION);

        if (mLandscape) {
            float sceneWidth = mScene.getWidth();
            float stageWidth = mStageView.getWidth();
            mShowAnimation.setX(sceneWidth / 2 + stageWidth / 2, sceneWidth / 2 - stageWidth / 2);
        } else {
            float sceneHeight = mScene.getHeight();
            float stageHeight = mStageView.getHeight();
            mShowAnimation.setY(sceneHeight / 2 + stageHeight / 2, sceneHeight / 2 - stageHeight / 2);
        }
        mShowAnimation.setInterpolator(ANIM_SHOW_INTERPOLATOR);
        mShowAnimation.setVisibleOnStart(true);
        mScene.addTask(mShowAnimation);
    }

    /**
     * Runs the show motion in reverse, for example x from 400 to 600 for the same sizes, with an
     * accelerating curve. The view is made invisible at the end.
     */
    public void startHideAnimation() {
        stopAnimationsIfNeeded();
        mHideAnimation = new ComponentAnimation(mStageView, ANIM_DURATION);

        if (mLandscape) {
            float sceneWidth = mScene.getWidth();
            float stageWidth = mStageView.getWidth();
            mHideAnimation.setX(sceneWidth / 2 - stageWidth / 2, sceneWidth / 2 + stageWidth / 2);
        } else {
            float sceneHeight = mScene.getHeight();
            float stageHeight = mStageView.getHeight();
            mHideAnimation.setY(sceneHeight / 2 - stageHeight / 2, sceneHeight / 2 + stageHeight / 2);
        }

        mHideAnimation.setInterpolator(ANIM_HIDE_INTERPOLATOR);
        mHideAnimation.setInvisibleOnEnd(true);
        mScene.addTask(mHideAnimation);
    }

    /**
     * Both running animations are removed from the scene, so a new show or hide never runs
     * alongside an earlier one on the same view.
     */
    private void stopAnimationsIfNeeded() {
        stopShowAnimationIfNeeded();
        stopHideAnimationIfNeeded();
    }

    private void stopShowAnimationIfNeeded() {
        if (isShowAnimationRunning()) {
            mScene.removeTask(mShowAnimation);
        }
    }

    private void stopHideAnimationIfNeeded() {
        if (isHideAnimationRunning()) {
            mScene.removeTask(mHideAnimation);
        }
    }

    private boolean isShowAnimationRunning() {
        return mShowAnimation != null && mShowAnimation.isRunning();
    }

    private boolean isHideAnimationRunning() {
        return mHideAnimation != null && mHideAnimation.isRunning();
    }

    /**
     * Wraps a dragged stage view as a one-by-one-cell transferable that supports hinting, has no
     * bitmap and is not persistent. The item and world Z are read from the view at call time.
     */
    private static class StageTransferable implements Transferable {

        private PageItemView mPageItemView;

        public StageTransferable(PageItemView pageItemView) {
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
            return true;
        }

        @Override
        public Bitmap getBitmap() {
            return null;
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
        public float getWorldZ() {
            return mPageItemView.getWorldZ();
        }

        @Override
        public boolean isPersistent() {
            return false;
        }
    }

}
