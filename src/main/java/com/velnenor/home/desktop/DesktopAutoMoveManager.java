package com.velnenor.home.desktop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

import com.velnenor.grid.Grid;
import com.velnenor.grid.GridRect;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the Items that shall be auto moved when the user drag items or resize widgets.
 */
public class DesktopAutoMoveManager {

    private static final long DELAY_MOVE = 200;
    private static final long DELAY_RESTORE = 50;
    private static final long DELAY_SAVE = 5;

    private static final int MSG_MOVE = 0;
    private static final int MSG_RESTORE = 1;
    private static final int MSG_SAVE = 2;

    /**
     * Represent an invalid item location, but also used when dragging without a dragged item.
     */
    public static final ItemLocation INVALID_ITEM_LOCATION = new ItemLocation(Integer.MAX_VALUE, -1);

    /**
     * Sorts items by area, largest area first.
     */
    private static final Comparator<Item> sAreaComparator = new Comparator<Item>() {
        // Items without a location compare as equal, so they keep their relative order in the
        // stable sort.
        @Override
        public int compare(Item lhs, Item rhs) {
            int diff = 0;
            ItemLocation lhsLoc = lhs.getLocation();
            ItemLocation rhsLoc = rhs.getLocation();
            if (lhsLoc != null && rhsLoc != null) {
                GridRect lhsGr = lhsLoc.grid;
                GridRect rhsGr = rhsLoc.grid;
                int lhsArea = (lhsGr.colSpan * lhsGr.rowSpan);
                int rhsArea = (rhsGr.colSpan * rhsGr.rowSpan);
                diff = rhsArea - lhsArea;
            }
            return diff;
        }
    };

    private final Grid mGrid;
    private final DesktopModel mModel;
    private final int mTouchSlop;
    private final DesktopAutoMover mAutoMover;
    private final Map<Long, ItemLocation> mItemLocationMap;
    private final List<Item> mItemsOnPage;
    private final List<AutoMoveEventListener> mListeners;

    private AutoMoveHandler mHandler;
    private ItemLocation mDraggedItemLocation;
    private DragDirection mDragDirection;
    private boolean mHasMovedItems;
    private int mPreviousX;
    private int mPreviousY;

    /**
     * Describes what direction the dragged item was last move.
     */
    public enum DragDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
     * Listener interface for notifying that items that has been
     * modified by this class.
     */
    public interface AutoMoveEventListener {
        /**
         * Called when items has been automatically moved.
         *
         * @param items The items that has been modified.
         */
        void onItemsAutoMoved(List<Item> items);
    }

    /**
     * Class to handle messages for this class.
     */
    public static class AutoMoveHandler extends Handler {

        private final WeakReference<DesktopAutoMoveManager> mManager;

        /**
         * Creates a new handler for the owning manager which will receive the messages.
         *
         * @param manager The owning manager.
         */
        public AutoMoveHandler(DesktopAutoMoveManager manager) {
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // The manager is held weakly; this code does not check for null before using it.
            DesktopAutoMoveManager manager = mManager.get();
            switch (msg.what) {
                case MSG_MOVE:
                    List<Item> overlappedItems = manager.getOverlappedItems();
                    if (!overlappedItems.isEmpty()) {
                        boolean hasMovedItems = manager.autoMoveOverlappedItems(overlappedItems);
                        if (hasMovedItems) {
                            manager.notifyItemsAutoMoved(overlappedItems);
                        }
                    }
                    break;

                case MSG_RESTORE:
                    manager.restoreLocationsIfNeeded(false);
                    break;

                case MSG_SAVE:
                    manager.restoreLocationsIfNeeded(true);
                    // Restoring with especiallyTryHarder first returns every item on the old page
                    // to its snapshot before the snapshot is replaced with the new page.
                    manager.saveLocations(manager.mDraggedItemLocation.page);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Creates a new auto move manager.
     *
     * @param context Context.
     * @param grid The grid where the items are placed on.
     * @param model The model we are operating on.
     */
    public DesktopAutoMoveManager(Context context, Grid grid, DesktopModel model) {
        mGrid = grid;
        mModel = model;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A private copy is used because the manager later changes this location in place with
        // set(); changing the shared constant would affect every user of it.
        mDraggedItemLocation = ItemLocation.copy(INVALID_ITEM_LOCATION);
        mAutoMover = new DesktopAutoMover(mGrid);
        mItemLocationMap = new HashMap<>();
        mItemsOnPage = new ArrayList<>();
        mDragDirection = DragDirection.UP;
        mHasMovedItems = false;
        mListeners = new ArrayList<>();
    }

    /**
     * Set the auto move handler.
     *
     * @param handler The auto move handler.
     */
    public void setAutoMoveHandler(AutoMoveHandler handler) {
        mHandler = handler;
    }

    /**
     * Call when manager shall be destroyed.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mItemLocationMap.clear();
        mItemsOnPage.clear();
        mListeners.clear();
    }

    /**
     * Reset the manager.
     */
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mDraggedItemLocation.set(INVALID_ITEM_LOCATION);
        mHasMovedItems = false;
        mPreviousX = 0;
        mPreviousY = 0;
        mItemLocationMap.clear();
        mItemsOnPage.clear();
    }

    /**
     * Registers the specified listener. Every time a auto move event is send,
     * listeners will be notified.
     *
     * @param listener The listener to register.
     *
     * @see AutoMoveEventListener
     * @see #unregisterListener(AutoMoveEventListener)
     */
    public void registerListener(AutoMoveEventListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Unregisters the specified listener.
     *
     * @param listener The listener to remove.
     *
     * @see AutoMoveEventListener
     * @see #registerListener(AutoMoveEventListener)
     */
    public void unregisterListener(AutoMoveEventListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns true if items has been moved.
     *
     * @return True if items has been moved, else false.
     */
    public boolean hasMovedItems() {
        return mHasMovedItems;
    }

    /**
     * Cancel scheduled auto move/restore operations.
     */
    public void cancelAutoMove() {
        // Pending moves and restores are dropped, then one restore is posted immediately to undo
        // displacements where room allows.
        mHandler.removeMessages(MSG_MOVE);
        mHandler.removeMessages(MSG_RESTORE);
        mHandler.sendEmptyMessage(MSG_RESTORE);
    }

    /**
     * Stores the current positions of the page.
     *
     * @param page The page in which store the locations.
     */
    public void saveLocations(int page) {
        mItemsOnPage.clear();
        mItemsOnPage.addAll(mModel.getItemsOnPage(page));
        // Largest items come first so that restoring and moving place big items before small ones
        // fill the gaps.
        Collections.sort(mItemsOnPage, sAreaComparator);
        mItemLocationMap.clear();
        for (Item itemOnPage : mItemsOnPage) {
            // Copies are stored because item locations are changed in place during auto moves; the
            // map keeps the snapshot.
            mItemLocationMap.put(itemOnPage.getUniqueId(), ItemLocation.copy(itemOnPage.getLocation()));
        }
    }

    /**
     * Tries to move the items that has been auto moved back to their stored location.
     *
     * @param especiallyTryHarder If true then we will try to move the items back eventhough
     *                            the items lie under the dragged item or that the intermediate
     *                            location is blocked by other items.
     */
    public void restoreLocationsIfNeeded(boolean especiallyTryHarder) {
        List<Item> restoredItems = new ArrayList<>();
        for (Item itemOnPage : mItemsOnPage) {
            ItemLocation storedLocation = mItemLocationMap.get(itemOnPage.getUniqueId());
            ItemLocation itemLocation = itemOnPage.getLocation();
            // With especiallyTryHarder the snapshot is forced back with no vacancy check, even
            // under the dragged item.
            if (storedLocation != null && !storedLocation.equals(itemLocation)) {
                if (especiallyTryHarder) {
                    itemLocation.set(storedLocation);
                    restoredItems.add(itemOnPage);
                    continue;
                }
                // Restoring is skipped while either the stored or the current spot touches the
                // dragged item, so an item does not move back under the finger.
                if (storedLocation.overlaps(mDraggedItemLocation)
                        || itemLocation.overlaps(mDraggedItemLocation)) {
                    // We will wait until the dragged widget is out of the way
                    continue;
                }
                List<ItemLocation> occupiedLocations = new ArrayList<>();
                for (Item item : mItemsOnPage) {
                    occupiedLocations.add(item.getLocation());
                }
                // The item's own location is excluded so it does not block its own return.
                occupiedLocations.remove(itemOnPage.getLocation());
                if (DesktopAutoMover.isLocationVacant(storedLocation, occupiedLocations, null, mGrid)) {
                    itemLocation.set(storedLocation);
                    restoredItems.add(itemOnPage);
                }
                occupiedLocations.clear();
            }
        }
        if (!restoredItems.isEmpty()) {
            notifyItemsAutoMoved(restoredItems);
        }
    }

    /**
     * Call when drag is started.
     *
     * @param x The current x position of the dragged item.
     * @param y The current y position of the dragged item.
     * @param page The page where the dragged begins.
     */
    public void onItemDragStarted(int x, int y, int page) {
        // Clears pending messages from an earlier drag so they do not act on the new snapshot.
        mHandler.removeCallbacksAndMessages(null);
        // Only the page is kept valid; the grid stays invalid until the first onItemDragged call
        // provides a real location.
        mDraggedItemLocation.set(INVALID_ITEM_LOCATION);
        mDraggedItemLocation.page = page;
        mHasMovedItems = false;
        mPreviousX = x;
        mPreviousY = y;
        saveLocations(page);
    }

    /**
     * Call when item is dragged.
     *
     * @param x The current x position of the dragged item.
     * @param y The current y position of the dragged item.
     * @param draggedLocation The item location of the dragged item.
     */
    public void onItemDragged(int x, int y, ItemLocation draggedLocation) {
        if (!mDraggedItemLocation.equals(draggedLocation)) {
            int previousPage = mDraggedItemLocation.page;
            mDraggedItemLocation.set(draggedLocation);
            // A page change takes a fresh snapshot of the new page via MSG_SAVE; staying on the
            // same page only tries to put displaced items back.
            if (previousPage != draggedLocation.page) {
                mHandler.removeMessages(MSG_SAVE);
                mHandler.sendEmptyMessageDelayed(MSG_SAVE, DELAY_SAVE);
            } else {
                mHandler.removeMessages(MSG_RESTORE);
                mHandler.sendEmptyMessage(MSG_RESTORE);
            }
        }
        int deltaX = Math.abs(x - mPreviousX);
        int deltaY = Math.abs(y - mPreviousY);
        // Direction is only updated for small steps below the touch slop, so a large jump keeps
        // the last direction rather than taking a coarse guess.
        if (deltaX < mTouchSlop && deltaY < mTouchSlop) {
            if (deltaX > deltaY) {
                mDragDirection = x > mPreviousX ? DragDirection.RIGHT : DragDirection.LEFT;
            } else {
                mDragDirection = y > mPreviousY ? DragDirection.DOWN : DragDirection.UP;
            }
        }
        // Movement threshold is a fifth of the touch slop, at least 1 pixel; e.g. a slop of 24
        // gives 4, so a move of more than 4 pixels reschedules the auto move.
        int half = Math.max(mTouchSlop / 5, 1);
        // Each qualifying move removes and re-posts MSG_MOVE, so the auto move only runs once the
        // finger has settled for DELAY_MOVE milliseconds.
        if (deltaX > half || deltaY > half) {
            mHandler.removeMessages(MSG_MOVE);
            mHandler.sendEmptyMessageDelayed(MSG_MOVE, DELAY_MOVE);
        }
        mPreviousX = x;
        mPreviousY = y;
    }

    /**
     * Call when the resize frame has been pressed, but no resize has commenced yet.
     *
     * @param widgetItem The Widget item to resize.
     * @param page The page where the widget is located.
     */
    public void onResizeFramePressed(Item widgetItem, int page) {
        mHandler.removeCallbacksAndMessages(null);
        mDraggedItemLocation.set(widgetItem.getLocation());
        mHasMovedItems = false;
        saveLocations(page);
        // The resized widget is taken out of the snapshot and page list so it is never treated as
        // an item to auto move or restore.
        mItemLocationMap.remove(widgetItem.getUniqueId());
        mItemsOnPage.remove(widgetItem);
    }

    /**
     * Call when the resize frame has been resized.
     *
     * @param resizeLocation The location of the resize frame after the resize has occurred.
     */
    public void onResizeFrameResized(ItemLocation resizeLocation) {
       // Only position changes (col/row) or, failing that, span changes decide mDragDirection; if
       // neither changes, the previous direction is kept.
       if (!mDraggedItemLocation.equals(resizeLocation)) {
           boolean moved = false;
           GridRect draggedGridRect = mDraggedItemLocation.grid;
           GridRect resizeGridRect = resizeLocation.grid;
           moved = (resizeGridRect.col != draggedGridRect.col || resizeGridRect.row != draggedGridRect.row);
           if (moved) {
               int diffRow = resizeGridRect.row - draggedGridRect.row;
               int diffCol = resizeGridRect.col - draggedGridRect.col;
               // The larger axis wins, and on a tie rows win; e.g. diffRow = 1, diffCol = -1 gives
               // DOWN. A zero difference on both axes leaves the direction unchanged.
               if (diffRow != 0 && Math.abs(diffRow) >= Math.abs(diffCol)) {
                   mDragDirection = diffRow > 0 ? DragDirection.DOWN : DragDirection.UP;
               } else if (diffCol != 0 && Math.abs(diffCol) >= Math.abs(diffRow)){
                   mDragDirection = diffCol > 0 ? DragDirection.RIGHT : DragDirection.LEFT;
               }
           } else {
               int diffRowSpan = resizeGridRect.rowSpan - draggedGridRect.rowSpan;
               int diffColSpan = resizeGridRect.colSpan - draggedGridRect.colSpan;
               if (diffRowSpan != 0 && Math.abs(diffRowSpan) >= Math.abs(diffColSpan)) {
                   mDragDirection = diffRowSpan > 0 ? DragDirection.DOWN : DragDirection.UP;
               } else if (diffColSpan != 0 && Math.abs(diffColSpan) >= Math.abs(diffRowSpan)){
                   mDragDirection = diffColSpan > 0 ? DragDirection.RIGHT : DragDirection.LEFT;
               }
           }
           // The move and the restore are both posted; the restore runs first after 50 ms, and the
           // move after 200 ms.
           mDraggedItemLocation.set(resizeLocation);
           mHandler.removeMessages(MSG_MOVE);
           mHandler.sendEmptyMessageDelayed(MSG_MOVE, DELAY_MOVE);
           mHandler.removeMessages(MSG_RESTORE);
           mHandler.sendEmptyMessageDelayed(MSG_RESTORE, DELAY_RESTORE);
       }
    }

    private List<Item> getOverlappedItems() {
        List<Item> overlappedItems = new ArrayList<>();
        for (Item itemOnPage : mItemsOnPage) {
            ItemLocation itemLocation = itemOnPage.getLocation();
            if (mDraggedItemLocation.overlaps(itemLocation)) {
                overlappedItems.add(itemOnPage);
            }
        }
        return overlappedItems;
    }

    private boolean autoMoveOverlappedItems(List<Item> overlappedItems) {
        boolean moved = false;
        List<ItemLocation> occupiedLocations = new ArrayList<>();
        for (Item item : mItemsOnPage) {
            occupiedLocations.add(item.getLocation());
        }
        // The dragged location counts as occupied so nothing is moved into it, while the
        // overlapped items' own locations are freed so they can be relocated.
        occupiedLocations.add(mDraggedItemLocation);
        for (Item overlappedItem : overlappedItems) {
            // Removal relies on ItemLocation equality; identical locations from two items would
            // remove only one entry per call.
            occupiedLocations.remove(overlappedItem.getLocation());
        }

        Map<ItemLocation, ItemLocation> locationsToMoveMap = new HashMap<>();
        for (Item overlappedItem : overlappedItems) {
            ItemLocation itemLocation = overlappedItem.getLocation();
            ItemLocation previousLocation = mItemLocationMap.get(overlappedItem.getUniqueId());
            // An item that was moved away earlier goes straight back to its snapshot location if
            // that spot is vacant, without asking the auto mover.
            if (previousLocation != null && !previousLocation.equals(itemLocation)
                    && DesktopAutoMover.isLocationVacant(previousLocation, occupiedLocations, null, mGrid)) {
                // This item was moved before so let's go back to that previous location
                itemLocation.set(previousLocation);
                // The returned item now blocks its spot, so later items in this loop are not
                // placed on top of it.
                occupiedLocations.add(itemLocation);
                moved = true;
            } else {
                // The key is the item's live location and the value a working copy; the mover
                // changes only the copies, and they are written back only on success, so a failed
                // move leaves items untouched.
                locationsToMoveMap.put(itemLocation, ItemLocation.copy(itemLocation));
            }
        }

        // Do actual move (or rather copy the new locations)...
        List<ItemLocation> locationsToMove = new ArrayList<>(locationsToMoveMap.values());
        boolean success = false;
        switch (locationsToMove.size()) {
            case 0: {
                break;
            }
            case 1: {
                success = mAutoMover.move(
                        locationsToMove.get(0),
                        mDraggedItemLocation,
                        mDragDirection,
                        occupiedLocations,
                        null);
                break;
            }
            default: {
                // Try to move away all items at the same time
                success = mAutoMover.move(mDraggedItemLocation, mDragDirection, occupiedLocations, locationsToMove);
                // If that failed, move one by one.
                if (!success)
                    for (ItemLocation itemLocation : locationsToMove) {
                        success = mAutoMover.move(itemLocation, mDraggedItemLocation, mDragDirection, occupiedLocations, null);
                        if (!success) {
                            break;
                        }
                        occupiedLocations.add(itemLocation);
                    }
                break;
            }
        }

        if (success) {
            for (Map.Entry<ItemLocation, ItemLocation> moveEntry : locationsToMoveMap.entrySet()) {
                ItemLocation oldLocation = moveEntry.getKey();
                ItemLocation newLocation = moveEntry.getValue();
                oldLocation.set(newLocation);
            }
            moved = true;
        }
        // Sticky flag: once any move happens during a drag it stays true until the next drag
        // start, resize press or reset.
        mHasMovedItems = mHasMovedItems | moved;

        occupiedLocations.clear();
        locationsToMove.clear();
        locationsToMoveMap.clear();
        return moved;
    }

    private void notifyItemsAutoMoved(List<Item> items) {
        for (AutoMoveEventListener listener : mListeners) {
            listener.onItemsAutoMoved(items);
        }
    }
}
