/*
 * Exposes the desktop model's items to the page view as positioned page item views: a position is
 * an index into the model, and each view is built from the model's Item and ResourceItem at that
 * index. As a model observer, a whole-model change triggers notifyContentChanged and a single-item
 * change notifies by unique id. Page data such as page count, page list and home page is read
 * straight from the model.
 */
package com.velnenor.home.desktop;

import android.content.Context;

import com.velnenor.flix.components.Scene;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.presenter.PageViewBaseAdapter;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewFactory;
import com.velnenor.home.ui.pageview.PageItemViewListener;
import com.velnenor.home.ui.pageview.PageLocation;

/**
 * DesktopAdapter used as interface between DesktopView and DesktopModel.
 */
public class DesktopAdapter extends PageViewBaseAdapter {

    private final Scene mScene;
    private final DesktopModel mModel;
    /**
     * Package-visible listener handed to every page item view this adapter creates.
     */
    PageItemViewListener mPageItemViewListener;

    /**
     * Constructor for DesktopAdapter.
     * @param scene The current scene
     * @param context The context.
     * @param model DesktopModel
     * @param pageItemViewListener Listener for the created page item views.
     */
    public DesktopAdapter(Scene scene, Context context, DesktopModel model,
                          PageItemViewListener pageItemViewListener) {
        mScene = scene;
        mModel = model;
        mPageItemViewListener = pageItemViewListener;
    }

    @Override
    public void onModelChanged() {
        notifyContentChanged();
    }

    @Override
    public void onModelItemChanged(long id) {
        notifyPageItemChanged(id);
    }

    @Override
    public void onModelOrderChanged() {
    }

    @Override
    public int getItemCount() {
        return mModel.getCount();
    }

    @Override
    public PageItemView getItemView(int position) {
        // Only getItemView checks bounds: with 5 items, positions -1 and 5 both return null, while
        // updateItemView, getLocation and getItemId assume a valid position.
        PageItemView itemView = null;
        if (mModel != null && position >= 0 && position < mModel.getCount()) {
            ResourceItem resolvedItem = mModel.getResource(position);
            Item item = mModel.getItem(position);
            itemView = PageItemViewFactory.getFactory().createPageItemView(item, resolvedItem,
                    mScene, mPageItemViewListener);
        }
        return itemView;
    }

    @Override
    public void updateItemView(PageItemView view, int position) {
        ResourceItem resolvedItem = mModel.getResource(position);
        Item item = mModel.getItem(position);
        PageItemViewFactory.getFactory().updatePageItemView(view, item, resolvedItem);
    }

    @Override
    public void releaseItem(PageItemView view) {
        if (view != null) {
            view.release();
        }
    }

    @Override
    public void getLocation(int position, PageLocation location) {
        // Copies the item's page and grid cell into the caller's PageLocation rather than
        // allocating one; an item on page 2 at col 1, row 3 spanning 2 by 1 yields page 2, col 1,
        // row 3, colSpan 2, rowSpan 1.
        Item item = mModel.getItem(position);
        ItemLocation itemLocation = item.getLocation();
        location.page = itemLocation.page;
        location.col = itemLocation.grid.col;
        location.row = itemLocation.grid.row;
        location.colSpan = itemLocation.grid.colSpan;
        location.rowSpan = itemLocation.grid.rowSpan;
    }

    @Override
    public int getDefaultPage() {
        // Integer.MAX_VALUE is returned until the model reports loaded, unlike getHomePage, which
        // always asks the model.
        int defaultPage = Integer.MAX_VALUE;
        if (mModel.isLoaded()) {
            defaultPage = mModel.getHomePageId();
        }
        return defaultPage;
    }

    @Override
    public int getHomePage() {
        return mModel.getHomePageId();
    }

    @Override
    public int getPageCount() {
        return mModel.getPageCount();
    }

    @Override
    public int getMinimumNumberOfPages() {
        return DesktopModel.getMinimumNumberOfPages();
    }

    @Override
    public int[] getPages() {
        return mModel.getPages();
    }

    @Override
    public long getItemId(int position) {
        Item item = mModel.getItem(position);
        long id = item.getUniqueId();
        return id;
    }

    /**
     * Cost grows with item count, since every step reads the item at that position; -1 means no
     * item has that id, and the first match wins on duplicate ids.
     */
    @Override
    public int getIndex(long uniqueId) {
        // Linear search over all items for the given unique id.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == uniqueId) {
                return i;
            }
        }
        return -1;
    }

}
