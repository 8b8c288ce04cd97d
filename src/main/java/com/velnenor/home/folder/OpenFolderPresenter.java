/*
 * Coordinates an open folder's view, adapter and model with drag and drop. setView wires the view
 * listener and registers the inner drop target on the component with id open_folder, so setView
 * and setAdapter must be called before open, a long press or a drag, since mView and mAdapter are
 * used without null checks. A long press starts a transfer, hides the pressed view and marks its
 * item as picked up. While the pointer moves, the drop target shifts a hole through a posted
 * runnable, and the drag source settles the item once the transfer completes or is cancelled.
 * mDraggedView is shared by all of these paths, and onDestroy undoes what the constructor and
 * setView registered.
 */
package com.velnenor.home.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.DialogActionResultHandler;
import com.velnenor.home.DialogFactory;
import com.velnenor.home.DialogHandler;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ModelObserver;
import com.velnenor.home.presenter.view.ActivityItemView;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.transfer.DragSource;
import com.velnenor.home.transfer.DropEvent;
import com.velnenor.home.transfer.DropTarget;
import com.velnenor.home.transfer.TransferConstants;
import com.velnenor.home.transfer.TransferHandler;
import com.velnenor.home.transfer.Transferable;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter for open folder view, handles drag and drop of items and adapter items. Keeps track
 * of the open or close state and clean up if the view is destroyed.
 */
public class OpenFolderPresenter implements
        PageItemViewListener,
        DialogActionResultHandler.DialogActionListener {

    /**
     * Listeners are told when the view reports closing and when delete is clicked; onDestroy
     * clears them.
     */
    private final List<OpenFolderPresenterListener> mListeners =
            new ArrayList<OpenFolderPresenterListener>();

    private OpenFolderView mView;

    private OpenFolderAdapter mAdapter;

    private OpenFolderModel mModel;

    private Context mContext;

    /**
     * Set true only in open, and false in close or in the view's onClose, so repeated open or
     * close calls do nothing.
     */
    private boolean mIsOpen;

    /**
     * Holds the view picked up by a long press for as long as a drag from this folder is in
     * progress. It is cleared on drop, completion or cancel, and notifyClose reports whether it is
     * set.
     */
    private PageItemView mDraggedView = null;

    private OpenFolderDropTarget mDropTarget;

    private TransferHandler mTransferHandler;

    /**
     * Component found by R.id.open_folder. It carries the drop target property, and drag positions
     * are projected into its coordinates.
     */
    private Component mDropTargetView;

    private DialogHandler mDialogHandler;

    private StatisticsManager mStatisticsManager;

    /**
     * Bit flags from FolderOpener.OpenFolderMode, decoded in open.
     */
    private int mMode;

    private boolean mIsUninstallMode;

    private boolean mIsPersistentMode;

    private OpenFolderView.OpenFolderViewListener mOpenFolderViewListener =
            new OpenFolderView.OpenFolderViewListener() {

                @Override
                public void onOpen() {
                }

                @Override
                public void onClose() {
                    // Listeners are notified only from this view callback; close() itself never
                    // calls notifyClose.
                    mIsOpen = false;
                    notifyClose();
                }

                @Override
                public void onLabelClicked() {
                    // The dialog is prefilled with the current name, and its result returns
                    // through onDialogActionPerformed under the same action id.
                    String folderName = mModel.getFolderName();
                    DialogFactory.showDialog("folderNameDialog",
                            FolderNameDialogFragment.newInstance(
                                    R.id.dialog_folder_name_action,
                                    R.string.home_folder_dialog_folder_name_txt, folderName));
                }

                @Override
                public void onDeleteClicked() {
                    notifyDelete();
                }

                @Override
                public void onOutsideClicked() {
                    close();
                }

            };

    /**
     * Wraps a folder item view for a transfer: always a 1x1 span with no bitmap, and its Z depth
     * is taken from the view.
     */
    private class OpenFolderTransferable implements Transferable {

        private PageItemView mPageItemView;

        public OpenFolderTransferable(PageItemView view) {
            mPageItemView = view;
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
            // Reads the outer field at call time, so it reflects the mode set by the latest open.
            return mIsPersistentMode;
        }

    };


    private DragSource mDragSource = new DragSource() {

        @Override
        public void onTransferCompleted(Transferable transferable, DropEvent dropEvent) {
            // Local drops were already placed by the drop target's drop. For a drop outside the
            // folder, a persistent target removes the item and closes the holes. A non-persistent
            // target puts the item back in persistent mode and removes it otherwise.
            if (!dropEvent.isLocal) {
                if (dropEvent.targetPersistent) {
                    mModel.removeItemWithId(mDraggedView.getItem().getUniqueId());
                    mAdapter.removeHoles();
                } else {
                    if (mIsPersistentMode) {
                        if (mDraggedView != null) {
                            mAdapter.dropItem(mDraggedView.getItem());
                        }
                    } else {
                        mModel.removeItemWithId(mDraggedView.getItem().getUniqueId());
                        mAdapter.removeHoles();
                    }
                }
            }
            mDraggedView = null;
            // The pickup is cleared whatever the drop outcome.
            mAdapter.clearPickup();
        }

        @Override
        public void onTransferCanceled(Transferable transferable) {
            // Undoes the hiding done when the long press started the drag.
            transferable.getComponent().setVisible(true);
            mAdapter.clearPickup();
            if (mDraggedView != null) {
                // Puts the item back where it was picked up and refreshes the content so it shows
                // again.
                mAdapter.dropItem(mDraggedView.getItem());
                mDraggedView = null;
                mAdapter.notifyContentChanged();
            }
        }

    };

    public OpenFolderPresenter(Scene scene,
            OpenFolderModel model,
            StatisticsManager statisticsManager,
            DialogHandler dialogHandler,
            TransferHandler transferHandler) {
        // The application context is what handleClick later receives when an item is clicked.
        mContext = scene.getContext().getApplicationContext();
        mModel = model;
        mStatisticsManager = statisticsManager;
        mTransferHandler = transferHandler;
        mDialogHandler = dialogHandler;
        // Receives the folder-name dialog result; onDestroy removes this registration.
        mDialogHandler.addDialogActionListener(R.id.dialog_folder_name_action, this);

        mDropTarget = new OpenFolderDropTarget(scene);

        // Lets the drop target cancel a running transfer if the dragged item leaves the model.
        mModel.addModelObserver(mDropTarget);
    }

    public void open(Component closedFolderView, int mode) {
        if (!mIsOpen) {
            // Each flag is tested on its own, so a mode with both bits set gives a folder that is
            // persistent-capable and in uninstall mode.
            mMode = mode;
            // MODE_PERSISTENT: persistent capable, MODE_UNINSTALL: uninstall only
            mIsPersistentMode = (mMode & FolderOpener.OpenFolderMode.MODE_PERSISTENT)
                    == FolderOpener.OpenFolderMode.MODE_PERSISTENT;
            mIsUninstallMode = (mMode & FolderOpener.OpenFolderMode.MODE_UNINSTALL)
                    == FolderOpener.OpenFolderMode.MODE_UNINSTALL;

            // The delete button is shown only in uninstall mode.
            mView.setShowDeleteButton(mIsUninstallMode);

            mView.open(closedFolderView);
            mIsOpen = true;
        }
    }

    public void close() {
        if (mIsOpen) {
            mView.close();
            mIsOpen = false;
        }
    }

    @Override
    public void onClicked(PageItemView clickedView) {
        Item item = clickedView.getItem();

        // In normal mode, a click launches the item and the start count rises only if handleClick
        // reports it handled.
        if (!isInUninstallMode()) {
            boolean handled = clickedView.handleClick(mContext);
            if (handled) {
                mStatisticsManager.incrementStartCount(item);
            }
        } else {
            // A null adapter counts as not uninstallable. The dialog opens only for an
            // ActivityItem shown by an ActivityItemView with a non-null label; otherwise the click
            // is ignored.
            boolean canUninstall = mAdapter != null && mAdapter.isItemUninstallable(item);
            if (canUninstall && item instanceof ActivityItem) {
                String appLabel = null;
                if (clickedView instanceof ActivityItemView) {
                    appLabel = ((ActivityItemView) clickedView).getLabel();
                }
                if (appLabel != null) {
                    showUninstallDialog((ActivityItem) item, appLabel);
                }
            }
        }
    }

    @Override
    public void onLongPress(PageItemView clickedView) {
        handleOnLongPressEvent(clickedView);
    }

    public void addOpenFolderPresenterListener(OpenFolderPresenterListener listener) {
        mListeners.add(listener);
    }

    public void removeOpenFolderPresenterListener(OpenFolderPresenterListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @param view the open folder view component
     */
    public void setView(OpenFolderView view) {
        // A null view is ignored and any earlier view stays in place.
        if (view != null) {
            mView = view;
            mView.setListener(mOpenFolderViewListener);

            mDropTargetView = mView.findById(R.id.open_folder);
            // Attaches mDropTarget to the folder component under this property key.
            mDropTargetView.setProperty("DropTarget.DropTarget", mDropTarget);
        }
    }

    public boolean isInUninstallMode() {
        return mIsUninstallMode;
    }

    /**
     * Detaches the view listener, model observer and dialog listener, then drops all presenter
     * listeners.
     */
    public void onDestroy() {
        if (mView != null) {
            mView.setListener(null);
        }
        mModel.removeModelObserver(mDropTarget);
        mDialogHandler.removeDialogActionListener(R.id.dialog_folder_name_action);
        mListeners.clear();
    }

    private void notifyClose() {
        for (OpenFolderPresenterListener listener : mListeners) {
            // Passes true when the folder closes while a drag from it is still in progress.
            listener.onClose(mDraggedView != null);
        }
    }

    private void notifyDelete() {
        for (OpenFolderPresenterListener listener : mListeners) {
            listener.onDelete();
        }
    }

    @Override
    public void onDialogActionPerformed(int actionCode, Bundle data) {
        // Only the folder-name action is handled; null data or a missing "message" leaves the name
        // unchanged.
        switch (actionCode) {
            case R.id.dialog_folder_name_action:
                if (data != null) {
                    String name = data.getString("message");
                    if (name != null) {
                        mModel.setFolderName(name);
                    }
                }
                break;
        }
    }

    private void handleOnLongPressEvent(PageItemView view) {
        // Drags start only for draggable views outside uninstall mode. The press is cancelled, the
        // view is recorded, the transfer starts with both delete and move actions, the adapter
        // picks up the item and the view is hidden.
        if (view.isDraggable() && !isInUninstallMode()) {
            mView.cancelItemPressed();
            mDraggedView = view;
            mTransferHandler.startTransfer(mDragSource, TransferConstants.ACTION_REQUEST_DELETE
                    | TransferConstants.ACTION_REQUEST_MOVE, new OpenFolderTransferable(view));
            mAdapter.pickup(view.getItem());
            mDraggedView.setVisible(false);
        }
    }

    public void setAdapter(OpenFolderAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Open the uninstall dialog when uninstalling an item.
     *
     * @param item the item containing the application info
     * @param label the label to show for the app.
     */
    private void showUninstallDialog(ActivityItem item, String label) {
        DialogFactory.showUninstallApplicationDialog(
                "uninstallApplicationDialog", R.id.dialog_uninstall_action,
                label, item.getPackageName());
    }

    /**
     * Receives drag events over the open folder and moves a hole in the adapter to show where the
     * item would land. As a model observer it cancels the transfer when the dragged item
     * disappears from the model.
     */
    private class OpenFolderDropTarget implements DropTarget, ModelObserver {

        private final HoleMaker mHoleMaker = new HoleMaker();
        /**
         * The scene's Android view, used only to post and remove the HoleMaker runnable, so
         * adapter changes run later on the view's message queue.
         */
        private final View mPostman;
        /**
         * Grid height cached on enter and used for the scroll zones in over.
         */
        float mViewHeight;
        /**
         * Reused buffer holding the pointer's x and y in drop target component coordinates.
         */
        float[] mCoordsOver = new float[2];
        private int mDragPosition;

        public OpenFolderDropTarget(Scene scene) {
            mPostman = scene.getView();
        }

        private class HoleMaker implements Runnable {

            /**
             * -1 means no hole is pending.
             */
            private int mHolePosition = -1;

            /**
             * Skipped if the drag ended before the posted run, which leaves the adapter untouched.
             */
            @Override
            public void run() {
                if (mDraggedView != null) {
                    mAdapter.makeRoom(mHolePosition, mDraggedView.getItem());
                    mDragPosition = mHolePosition;
                }
            }

            /**
             * Posts only when the position changes and returns true in that case. For example, two
             * over events at index 3 post once, and the second call returns false.
             */
            private boolean updateHole(int position) {
                boolean validPosition = false;
                if (position != mHolePosition) {
                    mHolePosition = position;
                    mPostman.removeCallbacks(this);
                    mPostman.post(this);
                    validPosition = true;
                }
                return validPosition;
            }

            /**
             * Resetting to -1 lets the next updateHole post again, even at the same index.
             */
            private void cancel() {
                mHolePosition = -1;
                mPostman.removeCallbacks(this);
            }
        }

        @Override
        public void onModelChanged() {
            // A null item list does not cancel the transfer.
            if (inTransferMode() && mDraggedView != null) {
                List<Item> items = mModel.getItems();
                if (items != null && !items.contains(mDraggedView.getItem())) {
                    mTransferHandler.cancelTransfer();
                }
            }
        }

        @Override
        public void onModelItemChanged(long uniqueId) {
        }

        @Override
        public void onModelOrderChanged() {
        }

        @Override
        public boolean enter(Transferable transferable, Image transferImage,
                TransferEvent event) {
            // Every transfer is accepted, and the grid height is sampled for the scroll zones.
            mViewHeight = mView.getGridHeight();
            return true;
        }

        @Override
        public void over(Transferable transferable, Image transferImage,
                TransferEvent event) {
            ComponentTransform.projectScreenPointOnComponent(mDropTargetView,
                    event.xScreenItemPosition, event.yScreenItemPosition, mCoordsOver);

            //Handle up and down scroll
            if (mCoordsOver[1] < mViewHeight / 8.0f) {
                // Scroll zones are the top and bottom eighths. With a height of 800, y below 100
                // scrolls by -1 and y above 700 scrolls by 1.
                mView.scrollContent(-1);
            } else if (mCoordsOver[1] > 7.0f * mViewHeight / 8) {
                mView.scrollContent(1);
            }

            int position = mView.getItemIndexAtScreenLocation(mCoordsOver);
            // Last valid index, clamped to 0 when the folder is empty: 5 items give 4, and 0 items
            // give 0.
            int length = mAdapter.getItemCount() - 1;
            length = Math.max(0, length);

            if (position >= 0 && position <= length) {
                PageItemView child = mAdapter.getItemView(position);
                mDragPosition = position;
                // A missing child or an invisible one, such as the hidden dragged item, skips the
                // zone handling.
                if (child != null && child.isVisible()) {
                    float viewFraction = mView.getItemViewFraction(mCoordsOver);
                    // Left half at or below 0.5, right half above it; the final else is reached
                    // only when the fraction is NaN.
                    if (viewFraction <= 0.5f) {
                        handleMoveLeftZone(mDragPosition);
                    } else if (viewFraction > 0.5f) {
                        handleMoveRightZone(mDragPosition);
                    } else {
                        mHoleMaker.cancel();
                    }
                } else {
                    // Over an empty or hidden cell, any pending hole move is dropped.
                    mHoleMaker.cancel();
                    if (mDragPosition > mAdapter.getItemCount()) {
                        if (mAdapter.setHole(mDragPosition)) {
                            mAdapter.makeRoom(mDragPosition, null);
                        }
                    }
                }
            } else {
                // An index outside the grid puts the hole at the last index; with 6 items, a
                // pointer below the grid gives a hole at 5.
                mDragPosition = length;
                mHoleMaker.updateHole(length);
            }
        }

        @Override
        public void exit(Transferable transferable, Image transferImage) {
            // Leaving the folder area cancels the pending hole and closes the folder.
            mHoleMaker.cancel();
            OpenFolderPresenter.this.close();
        }

        @Override
        public void drop(Transferable transferable, int dropResult, Image transferImage,
                DropCallback callback) {
            // The item is placed at the current hole, and mDraggedView is cleared so a later
            // HoleMaker run or close no longer sees a drag. The drop is then reported as an
            // accepted local move.
            mAdapter.dropItem(transferable.getItem());
            mDraggedView = null;
            callback.dropFinished(TransferConstants.DROP_ACCEPTED_SOURCE,
                    new DropEvent(true, TransferConstants.ACTION_REQUEST_MOVE, true));

            // removeHoles returns the compacted item list that becomes the model's new order.
            List<Item> items = mAdapter.removeHoles();
            mModel.updateModelAndItems(items);
            mAdapter.notifyContentChanged();
        }

        /**
         * With 4 columns, positions 3, 7 and 11 are right edges.
         */
        private boolean isRightEdge(int position) {
            int column = mView.getNumberOfColumns();
            return (position % column) == column - 1;
        }

        /**
         * If the hole is already at position or position+1, nothing moves. A hole before position
         * moves to position, and a hole after moves to position+1 unless the cell ends a row. With
         * 4 columns, a hole at 1 over the right half of 2 moves to 2, while a hole at 6 over the
         * right half of 3 stays.
         */
        private void handleMoveRightZone(int position) {
            if (mAdapter.getHolePosition() == position + 1
                    || mAdapter.getHolePosition() == position) {
                mHoleMaker.cancel();
            } else if (mAdapter.getHolePosition() < position) {
                mHoleMaker.updateHole(position);
            } else if (!isRightEdge(position)) {
                mHoleMaker.updateHole(position + 1);
            }
        }

        /**
         * If the hole is already at position or position-1, nothing moves. A hole before position
         * moves to position-1 and a hole after moves to position: a hole at 0 over the left half
         * of 3 goes to 2, and a hole at 5 goes to 3.
         */
        private void handleMoveLeftZone(int position) {
            if (mAdapter.getHolePosition() == position - 1
                    || mAdapter.getHolePosition() == position) {
                mHoleMaker.cancel();
            } else if (mAdapter.getHolePosition() < position) {
                mHoleMaker.updateHole(position - 1);
            } else {
                mHoleMaker.updateHole(position);
            }
        }

        private boolean inTransferMode() {
            // True only while a transfer runs and the handler says it belongs to this drop target.
            return mTransferHandler != null && mTransferHandler.isInTransfer()
                    && mTransferHandler.isOurTransfer(this);
        }
    }

    /**
     * Defines the listener for changes in the OpenFolderPresenter.
     */
    public interface OpenFolderPresenterListener {
        /**
         * @param itemIsDropped true if an item is being dragged when the folder closes
         */
        void onClose(boolean itemIsDropped);

        /**
         * The delete button is clicked.
         */
        void onDelete();
    }

    /**
     * Shows the given item in the open folder view.
     * 
     * @param item the item to display
     */
    public void locateItem(Item item) {
        // Requires setView to have been called, since mView is used without a check.
        mView.locateItem(item);
    }

}
