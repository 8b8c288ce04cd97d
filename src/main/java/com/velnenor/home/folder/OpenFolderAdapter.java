/*
 * Presents the items of one open folder as a single-page grid and tracks a drag in progress inside
 * it. It keeps its own copy of the model's item list, refreshed on each model callback, and builds
 * a view for each item on request. A drag uses two indexes: the original position, where a shared
 * placeholder view is shown, and the hole position, where the dragged item would land. The usual
 * order is pickup, then setHole or makeRoom as the drag moves, then dropItem (which clears both).
 * Folder name changes from the folder manager are passed on to registered name observers.
 */
package com.velnenor.home.folder;

import android.graphics.Bitmap;
import android.os.Handler;

import com.velnenor.flix.components.Scene;
import com.velnenor.home.apptray.AppTrayAdapter;
import com.velnenor.home.data.Item;
import com.velnenor.home.desktop.HintView;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.PageViewBaseAdapter;
import com.velnenor.home.presenter.view.IconLabelView;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.pageview.PageLocation;
import com.velnenor.home.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenFolderAdapter extends PageViewBaseAdapter implements FolderManager.FolderChangeListener {
    /**
     * Source of items and resources; the adapter registers with it in the constructor and
     * unregisters in onDestroy.
     */
    private final OpenFolderModel mModel;
    /**
     * Local working copy of the folder's items, in display order; indexes here are the adapter
     * positions.
     */
    private final List<Item> mFolderItems = new ArrayList<Item>();
    private PageItemViewFactory mViewFactory;
    private AppTrayAdapter.AdapterEnabledChecker mUninstallChecker;

    /**
     * Single placeholder instance, returned by getItemView for every request at the original
     * position.
     */
    PageItemView mOpenFolderHintView;

    private PageItemViewListener mPageItemViewListener;
    private ArrayList<FolderNameObserver> mFolderNameObservers = new ArrayList<OpenFolderAdapter.FolderNameObserver>();

    /**
     * Index where the dragged item would be inserted, or -1 when there is no hole.
     */
    private int mHolePosition = -1;
    /**
     * Index the picked-up item came from, or -1 when nothing is picked up.
     */
    private int mOriginalPosition = -1;
    private Scene mScene;

    public OpenFolderAdapter(Scene scene, OpenFolderModel model, PageItemViewListener viewListener) {
        mScene = scene;
        mModel = model;
        mFolderItems.addAll(mModel.getItems());
        mViewFactory = PageItemViewFactory.getFactory();
        mPageItemViewListener = viewListener;
        mModel.addModelObserver(this);

        // The placeholder is an icon built from a hint bitmap with no label, made once and reused
        // for every drag.
        Bitmap bitmap = new HintView(mScene, 1f, 1.f, HintView.HintType.FREE).getBitmap();
        mOpenFolderHintView = new IconLabelView(mScene, null, bitmap, mPageItemViewListener);
        // new Handler() binds to the looper of the thread running the constructor, so folder
        // change callbacks are delivered on that thread.
        mModel.addFolderChangeListener(this, new Handler());
    }

    public void onDestroy() {
        mModel.removeModelObserver(this);
        mModel.removeFolderChangeListener(this);
        mOpenFolderHintView = null;
    }

    public void initialize(List<Item> items) {
        mFolderItems.clear();
        mFolderItems.addAll(items);
    }

    @Override
    public PageItemView getItemView(int position) {
        // Read even for the placeholder position, so the uninstall check below still tests the
        // real item stored at that index.
        Item item = mFolderItems.get(position);
        PageItemView itemView = null;
        if (mOriginalPosition == position) {
            // Placeholder shown at the original position of the picked-up item.
            itemView = mOpenFolderHintView;
        } else {
            ResourceItem resourceItem = mModel.getResource(item);
            itemView = mViewFactory.createPageItemView(item, resourceItem, mScene,
                    mPageItemViewListener);
        }

        // The placeholder never animates on click; ordinary items do unless the uninstall check
        // below turns it off.
        itemView.setAnimateClick(mOriginalPosition != position);
        if (itemView instanceof IconLabelView) {
            ((IconLabelView)itemView).setCenterVertically(true);
        }
        // With a checker set, every view is marked one way or the other: items that pass get a
        // delete badge, the others are greyed out and lose the click animation.
        if (mUninstallChecker != null) {
            if (mUninstallChecker.isEnabled(item)) {
                itemView.addDeleteBadge();
            } else {
                itemView.addColorFilters();
                itemView.setAnimateClick(false);
            }
        }
        return itemView;
    }

    @Override
    public void updateItemView(PageItemView pageItemView, int position) {
    }

    @Override
    public int getItemCount() {
        return mFolderItems.size();
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public int getMinimumNumberOfPages() {
        return 1;
    }

    @Override
    public void releaseItem(PageItemView item) {
    }

    @Override
    public void getLocation(final int id, PageLocation location) {
    }

    /**
     * Maps an index in the list to a grid position, starting from the item's stored location and
     * shifting it for the current drag. Example with stored positions equal to indexes, original 1
     * and hole 3: index 2 gives 2-1=1, index 4 gives 4-1+1=4, index 0 stays 0. With no pickup and
     * hole 2, index 2 gives 3. An out-of-range index gives -1.
     */
    public int getPosition(int folderIndex) {
        int position = -1;
        if (folderIndex < mFolderItems.size()) {
            position = mFolderItems.get(folderIndex).getLocation().position;
            if (mOriginalPosition >= 0 && folderIndex > mOriginalPosition) {
                position--;
                if (mHolePosition >= 0 && folderIndex > mHolePosition) {
                    position++;
                }
            } else if (mHolePosition >= 0 && folderIndex >= mHolePosition) {
                position++;
            }
        }
        return position;
    }

    @Override
    public int getDefaultPage() {
        return 0;
    }

    @Override
    public int getHomePage() {
        return 0;
    }

    @Override
    public int[] getPages() {
        return new int[] {
                0
        };
    }

    @Override
    public long getItemId(int position) {
        Item item = mFolderItems.get(position);
        return item.getUniqueId();
    }

    /**
     * Linear scan by unique id; returns -1 when no item has that id.
     */
    @Override
    public int getIndex(long itemId) {
        int index = -1;
        for (Item item : mFolderItems) {
            if (item.getUniqueId() == itemId) {
                index = mFolderItems.indexOf(item);
                break;
            }
        }
        return index;
    }

    public List<Item> removeHoles() {
        // Renumbers every item's stored location to page 0 and its list index, so positions become
        // 0..n-1 with no gaps. This changes the Item objects themselves, which are shared with the
        // returned copy.
        List<Item> allItems = new ArrayList<Item>(mFolderItems);
        for (int i = 0; i < allItems.size(); i++) {
            Item item = mFolderItems.get(i);
            item.getLocation().page = 0;
            item.getLocation().position = i;
        }
        return allItems;
    }

    /**
     * The item argument is not read; only the hole moves, followed by an order-change
     * notification.
     */
    public void makeRoom(int position, Item item) {
        setHole(position);
        notifyPageItemOrderChanged();
    }

    public boolean setHole(int position) {
        boolean valueChanged = false;
        // Bounded to 0 and the item count, so the hole can sit one past the last item, which means
        // an append.
        final int clampedPosition = MathUtil.clamp(position, 0, mFolderItems.size());
        if (clampedPosition != mHolePosition) {
            mHolePosition = clampedPosition;
            valueChanged = true;
        }
        return valueChanged;
    }

    public int getHolePosition() {
        return mHolePosition;
    }

    public boolean hasHole() {
        return mHolePosition != -1;
    }

    /**
     * Hole and original position both start at the item's stored grid position; the content
     * notification makes getItemView return the placeholder there.
     */
    public void pickup(Item item) {
        mHolePosition = item.getLocation().position;
        mOriginalPosition = mHolePosition;
        notifyContentChanged();
    }

    /**
     * Resets both indexes without notifying listeners.
     */
    public void clearPickup() {
        mHolePosition = -1;
        mOriginalPosition = -1;
    }

    public void dropItem(Item item) {
        // With no hole, the item goes back where it was picked up; if both indexes are -1 nothing
        // changes.
        int dropPosition = getHolePosition();
        if (dropPosition == -1) {
            dropPosition = mOriginalPosition;
        }

        if (dropPosition != -1) {
            int originPosition = mFolderItems.size();
            // Removal comes before insertion, so dropPosition is an index into the shortened list.
            // Example with 5 items, original 1, hole 3: after removal 4 items remain and the item
            // is inserted at index 3.
            if (mOriginalPosition < originPosition) {
                mFolderItems.remove(mOriginalPosition);
                mFolderItems.add(dropPosition, item);
            } else {
                // When the original index is not inside the list, the last entry is replaced by
                // appending the item.
                mFolderItems.remove(originPosition - 1);
                mFolderItems.add(item);
            }
            clearPickup();
        }
    }

    @Override
    public void onModelChanged() {
        // Holds the old count so a change in size can be detected after the refresh.
        final int modelItemCount = mFolderItems.size();
        // The original index is re-synced only when it is greater than zero, and before the local
        // list is replaced, because the re-sync compares the old list with the new model list.
        if (mOriginalPosition > 0) {
            updateOriginalHolePosition();
        }
        mFolderItems.clear();
        mFolderItems.addAll(mModel.getItems());
        // Positions are renumbered only when items were added or removed; a same-size change keeps
        // the stored positions.
        if (mFolderItems.size() != modelItemCount) {
            removeHoles();
        }
        notifyContentChanged();
    }

    @Override
    public void onModelItemChanged(long id) {
        notifyPageItemChanged(id);

    }

    @Override
    public void onModelOrderChanged() {
        if (mOriginalPosition > 0) {
            updateOriginalHolePosition();
        }
        mFolderItems.clear();
        mFolderItems.addAll(mModel.getItems());
        // Unlike onModelChanged, a reorder always renumbers positions.
        removeHoles();
        notifyPageItemOrderChanged();
    }

    /**
     * Runs only when the model now has fewer items than the local copy. By default the original
     * index falls back to the model's last index. If the old index is still in range and the model
     * item there has the same id, it is kept; otherwise the new list is scanned for that id.
     * Example: 5 items, original 2, model now 4: same id at index 2 keeps 2, an id moved to index
     * 1 gives 1, an id no longer present gives 3.
     */
    private void updateOriginalHolePosition() {
        List<Item> modelItems = mModel.getItems();
        int newModelCount = modelItems.size();
        if (mFolderItems.size() > newModelCount) {
            int newPosition = newModelCount - 1;
            if (mOriginalPosition < newModelCount) {
                Item dragged = mFolderItems.get(mOriginalPosition);
                long draggedId = dragged.getUniqueId();
                Item modelItemAtDraggedPos = modelItems.get(mOriginalPosition);
                // The picked-up item is no longer at its original index; look it up by id.
                if (draggedId != modelItemAtDraggedPos.getUniqueId()) {
                    for (int pos = 0; pos < newModelCount; pos++) {
                        Item item = modelItems.get(pos);
                        if (item.getUniqueId() == draggedId) {
                            newPosition = pos;
                        }
                    }
                } else {
                    newPosition = mOriginalPosition;
                }
            }
            mOriginalPosition = newPosition;
        }
    }

    protected String getFolderName() {
        return mModel.getFolderName();
    }

    public void registerFolderNameObserver(FolderNameObserver folderNameObserver) {
        mFolderNameObservers.add(folderNameObserver);
    }

    public void unregisterFolderNameObserver(FolderNameObserver folderNameObserver) {
        mFolderNameObservers.remove(folderNameObserver);
    }

    public void setUninstallChecker(AppTrayAdapter.AdapterEnabledChecker clicker) {
        mUninstallChecker = clicker;
    }

    public boolean isItemUninstallable(Item item) {
        // Without a checker every item counts as uninstallable.
        return mUninstallChecker != null ? mUninstallChecker.isEnabled(item) : true;
    }

    @Override
    public void onFolderNameChanged(long id, String name) {
        // The folder id is not checked; every observer gets the new name, in the order they
        // registered.
        for (FolderNameObserver folderNameObserver : mFolderNameObservers) {
            folderNameObserver.onFolderNameChanged(name);
        }
    }

    @Override
    public void onFolderAdded(String name) {
    }

    @Override
    public void onFolderChanged(long id) {
    }

    /**
     * Receives the open folder's new name whenever the folder manager reports a rename.
     */
    public interface FolderNameObserver {
        void onFolderNameChanged(String folderName);
    }
}
