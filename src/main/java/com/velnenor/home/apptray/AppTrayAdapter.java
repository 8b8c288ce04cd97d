/*
 * Presents app tray items as fixed-size pages for a page view and tracks one drag in progress.
 * Items passed to setModelItems are laid out in a PagedList, either in list order or at each
 * item's stored page and position, with the empty slots then collapsed. A drag runs as pickup,
 * then any number of makeRoom or setHole calls, then dropItem. The picked item is taken out of the
 * list while an empty hole is tracked separately, and getLocation and getItemAtLocation shift
 * positions on the hole's page so the hole keeps a grid cell. Views are built per flat index and
 * decorated according to the optional uninstall checker.
 */
package com.velnenor.home.apptray;

import com.velnenor.flix.components.Scene;
import com.velnenor.grid.Grid;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.PageViewBaseAdapter;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.pageview.PageLocation;
import com.velnenor.home.util.MathUtil;
import com.velnenor.home.util.PagedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An adapter for the app tray.
 */
public class AppTrayAdapter extends PageViewBaseAdapter {

    private final AppTrayModel mModel;

    private final Scene mScene;

    private final PageItemViewListener mPageItemViewListener;

    /**
     * Column count set by updateConfiguration; with mRows, their product is a full page.
     */
    private int mCols;

    private int mRows;

    /**
     * Holds items in pages; its page capacity is mCols * mRows as read in the constructor, and
     * updateConfiguration does not change it.
     */
    private PagedList<Item> mPagedList;

    /**
     * Page and position of the empty slot during a drag; -1 in both means no hole.
     */
    private int mHolePage = -1;

    private int mHolePosition = -1;

    /**
     * Where the picked-up item sat before the drag; dropItem returns the item here when no hole is
     * set, and clearPickup leaves these values in place.
     */
    private int mOriginalPage = -1;

    private int mOriginalPosition = -1;

    /**
     * Item being dragged; it stays out of mPagedList until dropItem puts it back.
     */
    private Item mPickedUpItem = null;

    /**
     * The items last passed to setModelItems, in their given order, unaffected by later drag edits
     * to mPagedList.
     */
    private final List<Item> mOriginalItems = new ArrayList<Item>();

    private AppTrayUninstallStateEnabledChecker mUninstallEnabledChecker;

    public interface AdapterEnabledChecker {
        boolean isEnabled(Item item);
    }

    /**
     * Creates a new app tray adapter with the specified model and configuration.
     *
     * @param scene The scene that items are part of.
     * @param model The model that contains the items.
     * @param config The app tray grid configuration to use.
     * @param pageItemViewListener Listener that handles on click, on long click etc.
     */
    public AppTrayAdapter(Scene scene, AppTrayModel model, Grid config,
                          PageItemViewListener pageItemViewListener) {
        mScene = scene;
        mModel = model;
        // Must run before the PagedList is created, since the page capacity below is built from
        // mCols and mRows.
        updateConfiguration(config);
        mPageItemViewListener = pageItemViewListener;
        mPagedList = new PagedList<Item>(mCols * mRows);
    }

    /**
     * Rebuilds the pages from items. With ignoreLocation the items fill pages in list order;
     * otherwise each goes to its stored page and position. A null list leaves the tray empty.
     */
    public void setModelItems(List<Item> items, boolean ignoreLocation) {
        mPagedList.clear();
        mOriginalItems.clear();

        if (items != null) {
            mOriginalItems.addAll(items);
            if (ignoreLocation) {
                for (Item listItem : items) {
                    mPagedList.addLast(listItem);
                }
            } else {
                for (Item listItem : items) {
                    ItemLocation loc = listItem.getLocation();
                    // Pads with whole pages of null slots until loc.page exists, so set has a slot
                    // to overwrite; e.g. an item at page 2, position 3 in an empty list with
                    // 20-slot pages adds three pages of 20 nulls, then fills slot 3 of page 2.
                    while (mPagedList.getNumberOfPages() <= loc.page) {
                        int page = mPagedList.addPageLast();
                        for (int i = 0; i < mPagedList.getMaxPageSize(); i++) {
                            mPagedList.addToPage(page, null);
                        }
                    }
                    // Add list item to the position given by the model.
                    mPagedList.set(loc.page, loc.position, listItem);
                }
                // Collapse all empty holes.
                mPagedList.removeGaps();
            }
        }
        // Done after either layout branch and leaves the hole fields untouched, so a drag in
        // progress carries on across a model refresh.
        if (mPickedUpItem != null) {
            // Remove the dragged item that may have been added to the items by the set of items
            // from the model.
            mPagedList.remove(mPickedUpItem);
        }
    }

    /**
     * @return The complete list of items from the model.
     */
    public List<Item> getModelItems() {
        return Collections.unmodifiableList(mOriginalItems);
    }

    /**
     * Writes each item's current page and position back into its ItemLocation and returns all
     * items flattened in page order; e.g. the third item on page 1 gets page 1, position 2.
     * Because mOriginalItems holds the same Item objects, getModelItems shows the new locations
     * too.
     */
    public List<Item> removeHoles() {
        int pageCount = mPagedList.getNumberOfPages();
        List<Item> allItems = new ArrayList<Item>(mPagedList.size());
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            int pageItemCount = mPagedList.getPageSize(pageIndex);
            for (int itemIndex = 0; itemIndex < pageItemCount; itemIndex++) {
                Item item = mPagedList.get(pageIndex, itemIndex);
                // Remember new mapping
                item.getLocation().page = pageIndex;
                item.getLocation().position = itemIndex;
                allItems.add(item);
            }
        }
        return allItems;
    }

    /**
     * Updates the number of columns and rows from the grid.
     *
     * @param config Grid configuration to use.
     */
    public void updateConfiguration(Grid config) {
        // These counts feed getMaxItems, which decides fullness, and the column and row split in
        // getLocation.
        mCols = config.getNumCols();
        mRows = config.getNumRows();
    }

    /**
     * True if the page is empty
     *
     * @param page Page index to test.
     * @return True if the page is empty.
     */
    public boolean isPageEmpty(int page) {
        int count = itemsOnPage(page);
        return count == 0;
    }

    /**
     * Full means the page holds mCols * mRows items; while an item is picked up, its own page is
     * one short of that.
     */
    public boolean isPageFull(int page) {
        int count = itemsOnPage(page);
        return count == getMaxItems();
    }

    /**
     * Starts a drag: the hole and the original location both take the item's slot, and the item
     * leaves the list. Later items on that page move down one index, but getLocation shifts them
     * back, so nothing moves on screen until the hole changes.
     */
    public void pickup(Item item) {
        mHolePage = item.getLocation().page;
        mHolePosition = item.getLocation().position;
        mOriginalPage = mHolePage;
        mOriginalPosition = mHolePosition;
        mPickedUpItem = item;
        mPagedList.remove(item);
        notifyContentChanged();
    }

    /**
     * Moves the hole to the requested slot. Fullness is checked before the hole moves. If the hole
     * changed and the target page was full, the last item on that page, at index mCols * mRows -
     * 1, is returned as the one pushed out. Returns null when the hole did not move or the page
     * had room.
     */
    public Item makeRoom(int page, int position) {
        Item spillOver = null;
        boolean isFull = isPageFull(page);

        boolean updated = setHole(page, position);

        if (updated) {
            if (isFull) {
                spillOver = mPagedList.get(page, getMaxItems() - 1);
            }
            notifyContentChanged();
        }
        return spillOver;
    }

    public int addPage() {
        int pageIndex = mPagedList.addPageLast();
        return pageIndex;
    }

    /**
     * Only an empty page is removed; otherwise nothing happens.
     */
    public void removeEmptyPage(int page) {
        if (isPageEmpty(page)) {
            mPagedList.removePage(page);
        }
    }

    /**
     * Removes any empty pages.
     */
    public void removeEmptyPages() {
        // Iterate backwards so removing a page does not skip the following one.
        for (int i = mPagedList.getNumberOfPages() - 1; i >= 0; i--) {
            removeEmptyPage(i);
        }
    }

    public int getItemsOnPage(int page) {
        return itemsOnPage(page);
    }

    /**
     * Clamps the target into range and reports whether the hole moved. Position may equal the page
     * size, which places the hole after the last item. For example, with 3 pages, page 5 becomes
     * 2, and on a page of 12 items, position 30 becomes 12.
     */
    public boolean setHole(int page, int position) {
        boolean changed = false;
        int holePane = MathUtil.clamp(page, 0, mPagedList.getNumberOfPages() - 1);
        int holePaneLocation = MathUtil.clamp(position, 0, mPagedList.getPageSize(holePane));

        if (holePane != mHolePage || holePaneLocation != mHolePosition) {
            mHolePage = holePane;
            mHolePosition = holePaneLocation;
            changed = true;
        }
        return changed;
    }

    /**
     * Puts item into the hole, or back at its original slot when no hole is set, then ends the
     * drag. It sends no content notification itself.
     */
    public void dropItem(Item item) {
        int page = getHolePage();
        int position = getHolePosition();

        if (page == -1 && position == -1) {
            page = mOriginalPage;
            position = mOriginalPosition;
        }

        // A hole on the page just past the last one needs a new page first.
        if (mPagedList.getNumberOfPages() == page) {
            mPagedList.addPageLast();
        }

        // At the end of the page the item is appended; elsewhere it is inserted, pushing later
        // items on that page down one.
        if (mPagedList.getPageSize(page) == position) {
            mPagedList.add(page, position, item);
        } else {
            mPagedList.insert(page, position, item);
        }

        clearPickup();
    }

    /**
     * Ends the drag state but keeps mOriginalPage and mOriginalPosition.
     */
    public void clearPickup() {
        mHolePage = -1;
        mHolePosition = -1;
        mPickedUpItem = null;
    }

    /**
     * Converts a grid slot to an item while accounting for the hole. The hole slot itself yields
     * null, and slots after it on the same page read one index earlier; with the hole at position
     * 2, slot 5 returns list position 4. Slots past the page's items also give null.
     */
    public Item getItemAtLocation(int page, int pos) {
        Item item = null;
        if (page != mHolePage || pos != mHolePosition) {
            // In case of holes we need to adjust for that when returning the
            // item
            if (page == mHolePage && pos >= mHolePosition) {
                pos--;
                pos = MathUtil.clamp(pos, 0, pos);
            }
            if (mPagedList.getNumberOfPages() >= page &&
                    mPagedList.getPageSize(page) > pos) {
                item = mPagedList.get(page, pos);
            }
        }
        return item;
    }

    public int getHolePage() {
        return mHolePage;
    }

    public int getHolePosition() {
        return mHolePosition;
    }

    public boolean hasHole() {
        return mHolePage != -1 && mHolePosition != -1;
    }

    public int getRows() {
        return mRows;
    }

    public int getCols() {
        return mCols;
    }

    /**
     * Model callbacks are forwarded unchanged to the base adapter's notifications.
     */
    @Override
    public void onModelItemChanged(long id) {
        notifyPageItemChanged(id);
    }

    @Override
    public void onModelChanged() {
        notifyContentChanged();
    }

    @Override
    public void onModelOrderChanged() {
        notifyPageItemOrderChanged();
    }

    @Override
    public int getItemCount() {
        return mPagedList.size();
    }

    @Override
    public int getPageCount() {
        return mPagedList.getNumberOfPages();
    }

    @Override
    public int getMinimumNumberOfPages() {
        return AppTrayModel.getMinimumNumberOfPages();
    }

    /**
     * Maps a flat index across pages to its page and slot, looks up the item's resource in the
     * model and builds a view through the shared factory. Indices outside the item count give
     * null.
     */
    @Override
    public PageItemView getItemView(int index) {
        PageItemView view;
        if (index >= 0 && index < getItemCount()) {
            PagedList.Location outLocation = new PagedList.Location();
            mPagedList.mapLocation(index, outLocation);
            Item item = mPagedList.get(outLocation.pageIndex, outLocation.pageLocation);
            ResourceItem resourceItem = mModel.getResource(item);
            view = PageItemViewFactory.getFactory().createPageItemView(item,
                    resourceItem, mScene, mPageItemViewListener);
            refreshItemViewEnabledCheckerOptions(view, isEnabled(item));
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Same lookup as getItemView, but it refreshes an existing view; out-of-range indices leave
     * the view untouched.
     */
    @Override
    public void updateItemView(PageItemView pageItemView, int index) {
        if (index >= 0 && index < getItemCount()) {
            PagedList.Location outLocation = new PagedList.Location();
            mPagedList.mapLocation(index, outLocation);
            Item item = mPagedList.get(outLocation.pageIndex, outLocation.pageLocation);
            ResourceItem resourceItem = mModel.getResource(item);
            PageItemViewFactory.getFactory().updatePageItemView(pageItemView, item, resourceItem);
            refreshItemViewEnabledCheckerOptions(pageItemView, isEnabled(item));
        }
    }

    /**
     * Resets the badge, color filters and click animation first, so a reused view keeps nothing
     * from its last item. Without a checker, every view stays plain. With one, enabled items get a
     * delete badge, and disabled ones are tinted and stop animating on click.
     */
    private void refreshItemViewEnabledCheckerOptions(PageItemView pageItemView,
                                                      boolean enabled) {
        if (pageItemView != null) {
            pageItemView.removeColorFilters();
            pageItemView.removeDeleteBadge();
            pageItemView.setAnimateClick(true);
            if (mUninstallEnabledChecker != null) {
                if (enabled) {
                    pageItemView.addDeleteBadge();
                } else {
                    pageItemView.addColorFilters();
                    pageItemView.setAnimateClick(false);
                }
            }
        }
    }

    @Override
    public void releaseItem(PageItemView item) {
        if (item != null) {
            item.release();
        }
    }

    /**
     * Turns a flat index into a grid cell. Positions at or after the hole on its page move up one
     * so the hole keeps its cell. With 4 columns and the hole at 2, list position 2 lands at 3
     * (col 3, row 0) and position 5 at 6 (col 2, row 1). Every item spans one cell.
     */
    @Override
    public void getLocation(int index, PageLocation location) {
        PagedList.Location loc = new PagedList.Location();
        mPagedList.mapLocation(index, loc);
        int page = loc.pageIndex;
        int pos = loc.pageLocation;

        if (page == mHolePage && pos >= mHolePosition) {
            pos++;
        }

        location.page = page;
        location.col = pos % mCols;

        location.row = pos / mCols;
        location.colSpan = 1;
        location.rowSpan = 1;
    }

    /**
     * Integer.MAX_VALUE until the model has loaded, then page 0.
     */
    @Override
    public int getDefaultPage() {
        int defaultPage = Integer.MAX_VALUE;
        if (mModel.isLoaded()) {
            defaultPage = 0;
        }
        return defaultPage;
    }

    @Override
    public int getHomePage() {
        return 0;
    }

    /**
     * Page numbers are simply 0 through getPageCount() - 1.
     */
    @Override
    public int[] getPages() {
        int count = getPageCount();
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = i;
        }
        return result;
    }

    /**
     * An empty slot yields Integer.MIN_VALUE, widened to long, as its id.
     */
    @Override
    public long getItemId(int index) {
        PagedList.Location outLocation = new PagedList.Location();
        mPagedList.mapLocation(index, outLocation);
        Item item = mPagedList.get(outLocation.pageIndex, outLocation.pageLocation);
        return item != null ? item.getUniqueId() : Integer.MIN_VALUE;
    }

    private int getMaxItems() {
        return mCols * mRows;
    }

    private int itemsOnPage(int page) {
        return mPagedList.getPageSize(page);
    }

    /**
     * Linear scan returning the first index whose id matches, or -1; each step maps the index
     * through the pages again.
     */
    @Override
    public int getIndex(long id) {
        int index = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Indices at or past the item count count as enabled.
     */
    public boolean isEnabled(int index) {
        boolean enabled = true;
        if (index < mPagedList.size()) {
            PagedList.Location location = new PagedList.Location();
            mPagedList.mapLocation(index, location);
            Item item = mPagedList.get(location.pageIndex, location.pageLocation);
            enabled = isEnabled(item);
        }
        return enabled;
    }

    /**
     * Every item is enabled when no checker is set.
     */
    public boolean isEnabled(Item item) {
        boolean isEnabled = true;
        if (mUninstallEnabledChecker != null) {
            isEnabled = mUninstallEnabledChecker.isEnabled(item);
        }
        return isEnabled;
    }

    /**
     * Sets the enabled checker.
     * @param enabledChecker Checker for checking if app tray icons can be clicked
     */
    public void setUninstallEnabledChecker(AppTrayUninstallStateEnabledChecker enabledChecker) {
        // Setting or clearing the checker signals a content change, so views can be refreshed with
        // the new badges and tints.
        mUninstallEnabledChecker = enabledChecker;
        onModelChanged();
    }
}
