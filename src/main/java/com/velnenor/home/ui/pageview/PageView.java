package com.velnenor.home.ui.pageview;

import android.content.res.Configuration;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;
import com.velnenor.home.data.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * A page for the Workspace components. The page
 * has a content view on which all pageItemViews are added.
 */
public class PageView extends Component implements Scene.LifeCycleListener {

    /**
     * Content view. Used to group all items for convenience.
     */
    private Component mContent;

    private Typed.Group<PageItemView> mPageItems;

    private int mIndex;

    private float mPositionOffset;

    private boolean mOnScreen;

    /**
     * Create a page view. This is the view that acts as a visual page, a page
     * can be a desktop or a folder.
     *
     * @param scene the scene the page will be added to
     * @param orderIndex The index of this page view.
     */
    public PageView(Scene scene, int orderIndex) {
        super(scene);
        mIndex = orderIndex;
        setCullingEnabled(true);
        mContent = new Component(scene);
        mContent.setName("Content");
        // All item views are added under this content view, so they share its camera projection.
        mContent.setCameraProjection(PROJECTION_2D);
        addChild(mContent);

        mPageItems = new Typed.Group<PageItemView>(scene, PageItemView.class);
        mPageItems.setName("PageItems");
        mContent.addChild(mPageItems);

        // Component does not need to recalculate the matrix unless it has
        // absolute coordinates, in our case we know that we will need to
        // update our absolute coordinates.
        setKeepUpdatedTransformMatrix(true);
    }

    /**
     * Set position offset for this page view.
     *
     * @param pagePositionOffset The offset from integer position.
     */
    public void setPagePositionOffset(float pagePositionOffset) {
        mPositionOffset = pagePositionOffset;
    }

    /**
     * Get the page position offset + the integer position
     * set by the page view index;
     *
     * @return the page index and offset;
     */
    public float getPagePosition() {
        return mIndex + mPositionOffset;
    }

    /**
     * Set this page view on screen.
     *
     * @param onScreen if onscreen.
     */
    public void setOnScreen(boolean onScreen) {
        // The flag makes repeated calls with the same value do nothing. Going on screen runs start
        // then resume, and going off screen runs pause then stop, mirroring the usual lifecycle
        // order.
        if (onScreen && !mOnScreen) {
            mOnScreen = true;
            onStart();
            onResume();
        } else if (!onScreen && mOnScreen) {
            mOnScreen = false;
            onPause();
            onStop();
        }
    }

    /**
     * Return the content view.
     *
     * @return the content view
     */
    public Component getContent() {
        return mContent;
    }

    public void onFocus() {
        // The child count is read once before the loop, so a callback must not add or remove items
        // from the page.
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onFocus();
        }
    }

    public void onDefocus() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onDefocus();
        }
    }

    public void onPause() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onPause();
        }
    }

    public void onResume() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onResume();
        }
    }

    public void onStop() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onStop();
        }
    }

    public void onStart() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onStart();
        }
    }

    public void onRemove() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onRemove();
        }
    }

    /**
     * Detaching only calls release() on each item and leaves the items in the group. onDestroy is
     * the step that clears them.
     */
    public void onDetach() {
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.release();
        }
    }

    public void onDestroy() {
        // Items get onDestroy before the group is cleared, because after clearing they can no
        // longer be reached.
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView view = mPageItems.getChild(i);
            view.onDestroy();
        }
        mPageItems.clearAllDescendants();
    }

    /**
     * Add a PageItemView to this page.
     *
     * @param pageItem the PageItemView
     */
    public void add(PageItemView pageItem) {
        mPageItems.addChild(pageItem);
    }

    /**
     * Release all pageItems is this view.
     *
     * @param adapter The PageViewAdapter controlling this PageView.
     */
    public void release(PageViewAdapter adapter) {
        // Return PageItemViews to pool
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            adapter.releaseItem(mPageItems.getChild(i));
        }
        // Remove children from the hierarchy
        mPageItems.clearAllDescendants();
    }

    @Override
    public void onSceneCreated(int width, int height) {
    }

    @Override
    public void onSceneSizeChanged(int prevWidth, int prevHeight, int width, int height) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public int getPageIndex() {
        return mIndex;
    }

    /**
     * Return the corresponding PageItemView for an item.
     *
     * @param id The id of the item.
     * @return the corresponding PageItemView
     */
    public PageItemView getItemView(long id) {
        PageItemView itemView = null;
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            PageItemView pageItemView = mPageItems.getChild(i);
            // This is a linear scan, and if several items share an id the first match wins. An
            // item view with a null item would throw.
            if (id == pageItemView.getItem().getUniqueId()) {
                itemView = pageItemView;
                break;
            }
        }
        return itemView;
    }

    /**
     * Return the corresponding ItemView for an item.
     *
     * @param item The Item
     * @return the corresponding PageItemView
     */
    public PageItemView getItem(Item item) {
        return item == null ? null : getItemView(item.getUniqueId());
    }

    /**
     * Return all PageItemViews on this page.
     *
     * @return the PageItemViews
     */
    public List<PageItemView> getAllItemViews() {
        List<PageItemView> pageItems = new ArrayList<PageItemView>();
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            pageItems.add(mPageItems.getChild(i));
        }
        return pageItems;
    }

    /**
     * Remove all pageItems from this view.
     *
     * @return the pageItems that were removed from this view
     */
    public List<PageItemView> removeAllItems() {
        // Unlike release, this does not pass items to the adapter. The caller takes ownership of
        // the returned views.
        List<PageItemView> pageItems = new ArrayList<PageItemView>();
        for (int i = 0, nbrChildren = mPageItems.getNbrChildren(); i < nbrChildren; i++) {
            pageItems.add(mPageItems.getChild(i));
        }
        mPageItems.clear();
        return pageItems;
    }

}
