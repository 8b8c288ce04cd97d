/*
 * Lays out the pages that an adapter provides side by side inside a scrollable container, and
 * places each page's item views on a grid. setAdapter registers this object as the adapter's
 * observer, and onContentChanged rebuilds the page list from the adapter's page range, reusing
 * existing item views by unique id and releasing the rest. The scroll position (in page units),
 * the zoom position (driven by a spring dynamics task) and the interaction flag are shared by the
 * subclasses' updateFromTouch, the scroll animation and the listener notifications. Scene
 * lifecycle callbacks go either to every page or only to the current page.
 */
package com.velnenor.home.ui.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Dynamics;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;
import com.velnenor.grid.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for components managing pages.
 */
public abstract class PageViewGroup extends Component implements PageViewObserver,
        Scene.LifeCycleListener {

    /**
     * Log tag, used when focusing the current page fails in onContentChanged.
     */
    private static final String TAG = "PageViewGroup";

    /**
     * Duration of an animation where a page is dragged or flung to a new page.
     */
    public static final long DEFAULT_ANIM_DURATION = 300;

    /**
     * Duration that should be used for a short animation.
     */
    public static final long SHORT_ANIM_DURATION = DEFAULT_ANIM_DURATION * 2 / 3;

    /**
     * Factor applied to the component size when calculating its depth.
     */
    private static final float DEPTH_UNIT = 0.34f;

    /**
     * Duration of an animation where a page is scrolled programatically.
     */
    public static final long SCROLL_ANIM_DURATION = 500;

    /**
     * Interpolator used when a page is scrolled programmatically.
     */
    public static final Interpolator SCROLL_ANIM_INTERPOLATOR = new DecelerateInterpolator(3);

    /**
     * Duration of the type 1 item move animation started in updatePageItem.
     */
    public static final long MOVE_ITEM_ANIM_DURATION = 300;

    public static final Interpolator MOVE_ITEM_ANIM_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Supplies the cell size and the row and column counts. A page is getCellWidth() *
     * getNumCols() wide and getCellHeight() * getNumRows() tall.
     */
    protected Grid mGrid;

    /**
     * When this is null, onContentChanged only calls updateFromTouch, getPageCount returns 1 and
     * getDefaultPage returns the current page.
     */
    protected PageViewAdapter mAdapter;

    /**
     * Listeners told by notifyInteractionStart and notifyInteractionEnd; the same listener may be
     * added twice.
     */
    private List<PageViewInteractionListener> mInteractionListeners = new ArrayList<PageViewInteractionListener>();

    /**
     * True between notifyInteractionStart and notifyInteractionEnd. While it is set, onFocus and
     * onContentChanged do not focus the current page.
     */
    private boolean mIsInteracting = false;

    /**
     * Listeners told about scroll changes and page count changes.
     */
    private List<PageViewGroupListener> mPageViewGroupListeners = new ArrayList<PageViewGroupListener>();

    /**
     * Listeners added through addItemClickListener; duplicates are kept.
     */
    private List<PageItemViewListener> mItemClickListeners = new ArrayList<PageItemViewListener>();

    protected GestureDetector mGestureDetector;

    // Current horizontal position. 0 for first page etc. i.e. not 0-1 for the first page.
    protected float mScrollPosition;

    protected float mGridHorizontalPosition;

    protected float mGridVerticalPosition;

    /**
     * setScrollableContentSize and snapToClosestPage use this without a null check, so it must be
     * assigned before either is called. ScrollAnimation.onFinish does check it for null.
     */
    protected ListTouchHelper mScrollController;

    protected ListTouchHelper.Listener mScrollListener;

    /**
     * Spring-driven zoom task. zoomTo retargets it and adds it back to the scene.
     */
    protected DynamicsTask mZoomTask;

    /**
     * Parent of mPages. Its width also serves as the horizontal spacing between pages.
     */
    protected Component mScrollableContent;

    /**
     * First entry of the adapter's getPages(), set in onContentChanged; the range is inclusive.
     */
    protected int mLeftmostAdapterPage = 0;

    /**
     * Last entry of the adapter's getPages(), set in onContentChanged; the range is inclusive.
     */
    protected int mRightmostAdapterPage = 0;

    /**
     * 0 turns item move animations off and 1 slides a moved item from its old position to its new
     * one. Any other value produces no animation.
     */
    private int mItemMoveAnimationType = 0;

    /**
     * Holds at most one running move animation per item view, so a newer move can cancel the
     * earlier one. The entry is removed when the animation finishes.
     */
    private Map<PageItemView, Animation> mOngoingMoveAnimations
            = new HashMap<PageItemView, Animation>();

    /**
     * Written by onZoomUpdated and setZoomPosition, read by getZoomPosition.
     */
    protected float mZoomPosition;

    protected Typed.Group<PageView> mPages;

    /**
     * Becomes true once the adapter's default page is something other than Integer.MAX_VALUE. From
     * then on getDefaultPage follows the current page.
     */
    protected boolean mHasValidPage = false;

    public PageViewGroup(Scene scene, Grid grid) {
        super(scene);
        mGrid = grid;

        mZoomPosition = 0f;

        // Holds the actual page content (pages) so that the content can be transformed.
        mScrollableContent = new Component(scene);
        mScrollableContent.setName("ScrollableContent");
        addChild(mScrollableContent);

        mPages = new Typed.Group<PageView>(scene, PageView.class);
        mPages.setName("Pages");
        mScrollableContent.addChild(mPages);

        // The zoom task forwards the spring's start, update and finish to the onZoomStarted,
        // onZoomUpdated and onZoomFinished hooks, so subclasses can follow each step of the
        // spring.
        final SpringDynamics zoomDynamics = new SpringDynamics(600f, 0.6f);
        mZoomTask = new DynamicsTask(zoomDynamics) {
            @Override
            public void onStart(Dynamics dynamics) {
                onZoomStarted(dynamics.getValue());
            }

            @Override
            public void onUpdate(Dynamics dynamics, float value, float delta) {
                onZoomUpdated(value);
            }

            @Override
            public void onFinish(Dynamics dynamics) {
                onZoomFinished(dynamics.getValue());
            }

            @Override
            protected void notifyFinish() {
                // The task's listeners are cleared only after the finish notification has been
                // delivered.
                super.notifyFinish();
                clearListeners();
            }
        };

        // This runs the subclass's updateFromTouch(false) before the subclass constructor body, so
        // that override must cope with its own fields still at their default values.
        updateFromTouch();
    }

    /**
     * Add listener for item click events
     *
     * @param itemClickListener listener which is notified, never <code>null</code>.
     */
    public void addItemClickListener(PageItemViewListener itemClickListener) {
        mItemClickListeners.add(itemClickListener);
    }

    /**
     * Removes the given listener.
     *
     * @param itemClickListener listener to be unregistered
     */
    public void removeItemClickLister(PageItemViewListener itemClickListener) {
        // List.remove drops only the first occurrence of a listener that was added more than once.
        mItemClickListeners.remove(itemClickListener);
    }

    public void addInteractionListener(PageViewInteractionListener interactionListener) {
        mInteractionListeners.add(interactionListener);
    }

    public void removeInteractionListener(PageViewInteractionListener interactionListener) {
        mInteractionListeners.remove(interactionListener);
    }

    public void addPageViewGroupListener(PageViewGroupListener listener) {
        mPageViewGroupListeners.add(listener);
    }

    public void removePageViewGroupListener(PageViewGroupListener listener) {
        mPageViewGroupListeners.remove(listener);
    }

    /**
     * Sets the adapter.
     *
     * @param adapter The adapter to set.
     */
    public void setAdapter(PageViewAdapter adapter) {
        // The old adapter is unregistered first so that it stops calling onContentChanged here.
        if (mAdapter != null) {
            mAdapter.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(this);
            // The pages are built immediately. Setting a null adapter leaves the existing pages in
            // place.
            onContentChanged();
        }
    }

    /**
     * Update pageviewgroup after configuration changes.
     * Used when the configuration of the application
     * has changed and the grid is updated. Implemented by subclasses that need
     * technique specific updates.
     *
     * @param grid new grid after the configuration changes.
     */
    public void updateConfiguration(Grid grid) {
        // Only the grid reference is replaced; the new cell sizes take effect at the next
        // onContentChanged.
        mGrid = grid;
    }

    /**
     * Scrolls the viewport to a page.
     */
    public void setCurrentPage(int page, Animation.Listener callback) {
        // Does nothing without an adapter, when the page is already the nearest one, or when it
        // lies outside the inclusive page range. For example, at scroll position 2.4 the current
        // page is 2, so setCurrentPage(2) is ignored.
        if (mAdapter != null && page != getCurrentPage() && isPageWithinBounds(page)) {
            // Starts from the current, possibly fractional, scroll position rather than from the
            // rounded page.
            final ScrollAnimation scrollAnimation =
                    new ScrollAnimation(getScrollPosition(), page);
            scrollAnimation.setDuration(SCROLL_ANIM_DURATION);
            scrollAnimation.setInterpolator(SCROLL_ANIM_INTERPOLATOR);

            if(callback != null) {
                scrollAnimation.addListener(callback);
            }

            // Once the scheduler adds the task, its onAddedTo marks the interaction as started.
            getScene().addTask(scrollAnimation);
        }
    }

    /**
     * Returns the index of the closest page.
     */
    public int getCurrentPage() {
        // Rounds to the nearest page, so 1.5 gives 2 and 1.49 gives 1.
        return Math.round(mScrollPosition);
    }

    private boolean isPageWithinBounds(int page) {
        // Both ends of the range are inclusive.
        return getLeftmostPage() <= page && page <= getRightmostPage();
    }

    protected int getLeftmostPage() {
        return mLeftmostAdapterPage;
    }

    protected int getRightmostPage() {
        return mRightmostAdapterPage;
    }

    /**
     * Scene has lost focus.
     */
    public void onDefocus() {
        for (PageView pageView : mPages) {
            pageView.onDefocus();
        }
    }

    /**
     * Scene has obtained focus.
     */
    public void onFocus() {
        // No page is focused while a drag or a scroll animation is running.
        if (!mIsInteracting) {
            final PageView currentPage = findPage(getCurrentPage());
            if (currentPage != null) {
                currentPage.onFocus();
            }
        }
    }

    /**
     * Called when the host is paused.
     */
    public void onPause() {
        for (PageView pageView : mPages) {
            pageView.onPause();
        }
    }

    /**
     * Called when the host is resumed.
     */
    public void onResume() {
        // Only the current page is resumed, while onPause pauses every page; onStart and onStop
        // follow the same pattern.
        final PageView currentPage = findPage(getCurrentPage());
        if (currentPage != null) {
            currentPage.onResume();
        }
    }

    /**
     * Called when the host is stopped.
     */
    public void onStop() {
        for (PageView pageView : mPages) {
            pageView.onStop();
        }
    }

    /**
     * Called when the host is started.
     */
    public void onStart() {
        final PageView currentPage = findPage(getCurrentPage());
        if (currentPage != null) {
            currentPage.onStart();
        }
    }

    /**
     * Called when the host is detached.
     */
    public void onDetach() {
        for (PageView pageView : mPages) {
            pageView.onDetach();
        }
    }

    /**
     * Called when the host is destroyed.
     */
    public void onDestroy() {
        for (PageView pageView : mPages) {
            pageView.onDestroy();
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Every page gets this component's full size.
        for (Component pageView : mPages) {
            ((PageView) pageView).setSize(width, height);
        }
    }

    public Component getScrollableContent() {
        return mScrollableContent;
    }

    public float getDepth() {
        // Uses the geometric mean of width and height, scaled by DEPTH_UNIT. For 800x450 this is
        // sqrt(360000) = 600, times 0.34 = 204.
        final float radius = (float) Math.sqrt(getWidth() * getHeight());
        return radius * DEPTH_UNIT;
    }

    public void setGridVerticalPosition(float pos) {
        mGridVerticalPosition = pos;
    }

    public void setGridHorizontalPosition(float pos) {
        mGridHorizontalPosition = pos;
    }

    /**
     * Update component layout state from touch.
     *
     * @param fixedLayout False if positions should be taken from the touch controllers.
     */
    protected abstract void updateFromTouch(boolean fixedLayout);

    protected void updateFromTouch() {
        updateFromTouch(false);
    }

    public void setScrollPosition(float scrollPosition) {
        // The value is not clamped to the page range. Listeners receive it together with the
        // current leftmost and rightmost pages.
        mScrollPosition = scrollPosition;
        notifyScroll(mScrollPosition, getLeftmostPage(), getRightmostPage());
    }

    public float getScrollPosition() {
        return mScrollPosition;
    }

    public void zoomTo(float zoomPosition) {
        zoomTo(zoomPosition, true);
    }

    /**
     * Zooms to the given position, optionally animated.
     */
    public void zoomTo(float zoomPosition, boolean animate) {
        // Without animation, the current value jumps to the target, so the spring starts already
        // at its target.
        if (!animate) {
            mZoomTask.getDynamics().setValue(zoomPosition);
        }
        // After the target is set, the dynamics is reset and the task is added to the scene again.
        // This restarts the onZoomStarted, onZoomUpdated and onZoomFinished callbacks.
        mZoomTask.getDynamics().setTarget(zoomPosition);
        mZoomTask.getDynamics().reset();

        getScene().addTask(mZoomTask);
    }

    /**
     * Seeds the zoom position. Should be used to set appropriate initial states.
     */
    public void setZoomPosition(float zoomPosition) {
        // Bypasses the spring, so onZoomStarted and onZoomFinished are not called. onZoomUpdated
        // runs only when the value actually changes.
        if (zoomPosition != mZoomPosition) {
            mZoomPosition = zoomPosition;
            onZoomUpdated(zoomPosition);
        }
    }

    protected void onZoomStarted(float zoomPosition) {
    }

    protected void onZoomUpdated(float zoomPosition) {
        // Subclasses that override this must call super, or getZoomPosition will no longer match
        // the zoom.
        mZoomPosition = zoomPosition;
    }

    protected void onZoomFinished(float zoomPosition) {
    }

    public float getZoomPosition() {
        return mZoomPosition;
    }

    public void setItemMoveAnimationType(int itemMoveAnimationType) {
        mItemMoveAnimationType = itemMoveAnimationType;
    }

    public int getItemMoveAnimationType() {
        return mItemMoveAnimationType;
    }

    /**
     * Find a page by adapter index.
     *
     * @param adapterIndex the adapter index.
     * @return the page, or null if not found.
     */
    public PageView findPage(int adapterIndex) {
        // Linear search that returns the first page whose index matches.
        for (PageView pageView : mPages) {
            if (pageView.getPageIndex() == adapterIndex) {
                return pageView;
            }
        }
        return null;
    }

    public PageView getCurrentPageView() {
        return findPage(getCurrentPage());
    }

    protected abstract PageView createPage(Scene scene, int adapterIndex, float parentWidth,
            float parentHeight, float width, float height);

    protected abstract PageView updatePage(Scene scene, PageView pageView, int adapterIndex, float parentWidth,
            float parentHeight, float width, float height);

    protected void notifyInteractionStart() {
        // Set before the listeners run, so they already see isInteracting() as true.
        mIsInteracting = true;
        for (PageViewInteractionListener interactionListener : mInteractionListeners) {
            interactionListener.onInteractionStart();
        }
    }

    protected void notifyInteractionEnd() {
        mIsInteracting = false;
        for (PageViewInteractionListener interactionListener : mInteractionListeners) {
            interactionListener.onInteractionEnd();
        }
    }

    protected void notifyScroll(float scrollPosition, float leftmostPage, float rightmostPage) {
        // Iterates by index over the size read at entry.
        int nbrPageViewGroupListeners = mPageViewGroupListeners.size();
        for (int i = 0; i < nbrPageViewGroupListeners; i++) {
            mPageViewGroupListeners.get(i).onScroll(scrollPosition, leftmostPage, rightmostPage);
        }
    }

    protected void notifyNbrOfPagesChanged(int nbrOfPages, float currentPageIndex) {
        int nbrPageViewGroupListeners = mPageViewGroupListeners.size();
        for (int i = 0; i < nbrPageViewGroupListeners; i++) {
            mPageViewGroupListeners.get(i).onNbrPagesChanged(nbrOfPages, currentPageIndex);
        }
    }

    public boolean isInteracting() {
        return mIsInteracting;
    }

    @Override
    public void onContentChanged() {
        if (mAdapter != null) {
            // The first and last entries are taken as the page range, so the array is expected in
            // ascending order.
            int[] pages = mAdapter.getPages();
            // With no pages, every page releases its items against the adapter and all pages are
            // removed. This returns early, so the page range stays as it was and updateFromTouch
            // is skipped.
            if (pages == null || pages.length == 0) {
                for (PageView pageView : mPages) {
                    pageView.release(mAdapter);
                }
                mPages.clearAllDescendants();
                return;
            }

            final int itemCount = mAdapter.getItemCount();
            final int oldLeftmostAdapterPage = mLeftmostAdapterPage;
            final int oldRightmostAdapterPage = mRightmostAdapterPage;
            final int pageWidth = mGrid.getCellWidth() * mGrid.getNumCols();
            final int pageHeight = mGrid.getCellHeight() * mGrid.getNumRows();
            final float pageParentWidth = mScrollableContent.getWidth();
            final float pageParentHeight = mScrollableContent.getHeight();
            final float pageSpacing = mScrollableContent.getWidth();
            final List<PageView> tempPages = new ArrayList<PageView>();
            mLeftmostAdapterPage = pages[0];
            mRightmostAdapterPage = pages[pages.length - 1];
            // getLeftmostPage and getRightmostPage can be overridden. By default they equal the
            // new adapter range, so the extra page branches below run only when an override widens
            // the range.
            int leftMostPageId = getLeftmostPage();
            int rightMostPageId = getRightmostPage();
            final Map<Long, PageItemView> currentItemViews = new HashMap<Long, PageItemView>();
            // Every item view is detached from its page and kept by unique id so it can be reused
            // on whichever page it now belongs to. With duplicate ids, the later view replaces the
            // earlier one in the map.
            for (PageView pageView : mPages) {
                List<PageItemView> itemViews = pageView.removeAllItems();
                for (PageItemView itemView : itemViews) {
                    currentItemViews.put(itemView.getItem().getUniqueId(), itemView);
                }
            }
            final boolean hadPages = mPages.getNbrChildren() > 0;
            // A single page with no items is treated as empty and rebuilt from scratch, not
            // reused.
            final boolean hadOneEmptyPage = mPages.getNbrChildren() == 1 && currentItemViews.isEmpty();
            PageView pageView;
            if (hadPages && !hadOneEmptyPage) {
                if(leftMostPageId < mLeftmostAdapterPage) {
                    pageView = createPage(getScene(), leftMostPageId, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                    tempPages.add(pageView);
                }

                // Pages outside the old range are created new. Pages inside it are passed to
                // updatePage when found, or created when findPage misses.
                for (int i = mLeftmostAdapterPage; i <= mRightmostAdapterPage; i++) {
                    if(i < oldLeftmostAdapterPage) {
                        pageView = createPage(mScene, i, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                    } else if(i > oldRightmostAdapterPage) {
                        pageView = createPage(mScene, i, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                    } else {
                        pageView = findPage(i);
                        if(pageView == null) {
                            pageView = createPage(mScene, i, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                        } else {
                            pageView = updatePage(mScene, pageView, i, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                        }
                    }
                    if (pageView != null) {
                        tempPages.add(pageView);
                    }
                }

                if(rightMostPageId > mRightmostAdapterPage) {
                    pageView = createPage(mScene, rightMostPageId, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                    tempPages.add(pageView);
                }
                 mPages.clear();
                 for (PageView temp : tempPages) {
                     addPage(temp);
                     // Each page sits at its index times the content width. With a width of 1080,
                     // page 2 lands at x = 2160.
                     temp.setPosition(temp.getPageIndex() * pageSpacing, 0f);
                 }
                 tempPages.clear();
            } else {
                 if(hadOneEmptyPage) {
                     mPages.clearAllDescendants();
                 }
                // Fresh build: one page per id from the leftmost to the rightmost page.
                for (int pageId = leftMostPageId; pageId <= rightMostPageId; pageId++) {
                    pageView = createPage(getScene(), pageId, pageParentWidth, pageParentHeight, pageWidth, pageHeight);
                    pageView.setPosition(pageId * pageSpacing, 0f);
                    addPage(pageView);
                }
            }
            // The page index is given relative to the leftmost page. A scroll position of 3.0 with
            // leftmost page 1 reports 2.0.
            notifyNbrOfPagesChanged(getPageCount(), getScrollPosition() - mLeftmostAdapterPage);
            float currentPosition = getScrollPosition();

            // Each item is matched to its page by adapter location. A reused view goes through
            // updatePageItem, which may animate the move. A new view from the adapter is only
            // sized and placed.
            for (int adapterIndex = 0; adapterIndex < itemCount; adapterIndex++) {
                PageLocation location = PageLocation.obtain();
                mAdapter.getLocation(adapterIndex, location);

                pageView = findPage(location.page);
                if (pageView != null) {
                    // Removing the reused view from the map keeps it from being released below.
                    PageItemView itemView = currentItemViews.remove(mAdapter.getItemId(adapterIndex));

                    if (itemView != null) {
                        pageView.add(itemView);
                        layoutPageItem(itemView, location);
                        updatePageItem(itemView, adapterIndex, location);
                    } else {
                        itemView = mAdapter.getItemView(adapterIndex);
                        if (itemView != null) {
                            pageView.add(itemView);
                            layoutPageItem(itemView, location);
                            updatePageItemLocation(itemView, location);
                            if (isVisible(location, currentPosition)) {
                            }
                        }
                    }
                }

                location.recycle();
            }

            // Item views whose ids are no longer in the adapter are released.
            for (PageItemView itemView : currentItemViews.values()) {
                itemView.release();
            }
            currentItemViews.clear();

            int currentPageIndex = getCurrentPage();
            pageView = findPage(currentPageIndex);
            // The current page is refocused only when no interaction is in progress.
            if (pageView != null && !mIsInteracting) {
                pageView.onFocus();
            } else {
                Log.e(TAG, "Focusing the current page " + currentPageIndex + " failed due to ongoing interaction is "
                        + mIsInteracting);
            }

            mScene.invalidate();

        }
        // Runs even when there is no adapter.
        updateFromTouch();
    }

    /**
     * Picks the start page. Before a valid default has been seen, it uses the adapter's default,
     * or the leftmost page if the default is Integer.MAX_VALUE; after that it uses the current
     * page. The result is clamped to the range, so a default of 7 with pages 0..4 gives 4.
     */
    protected int getDefaultPage() {
        int pageIndex;
        if (mAdapter != null) {
            pageIndex = mAdapter.getDefaultPage();
            if (mHasValidPage) {
                pageIndex = getCurrentPage();
            } else {
                mHasValidPage = pageIndex != Integer.MAX_VALUE;
                if (!mHasValidPage) {
                    pageIndex = getLeftmostPage();
                }
            }
            int leftMostPageId = getLeftmostPage();
            int rightMostPageId = getRightmostPage();
            if (pageIndex < leftMostPageId) {
                return leftMostPageId;
            } else if (pageIndex > rightMostPageId) {
                return rightMostPageId;
            }
        } else {
            // Without an adapter, the current page is returned without clamping.
            return getCurrentPage();
        }
        return pageIndex;
    }

    @Override
    public void onPageItemChanged(long uniqueId) {
        if (mAdapter != null) {
            PageItemView item = getPageItem(uniqueId);
            int adapterIndex = mAdapter.getIndex(uniqueId);
            // Ignored when the id is not on any page or the adapter returns -1 for it.
            if (item != null && adapterIndex != -1) {
                PageLocation location = PageLocation.obtain();
                mAdapter.getLocation(adapterIndex, location);
                updatePageItem(item, adapterIndex, location);
                location.recycle();
            }
        }
    }

    @Override
    public void onPageItemOrderChanged() {
    }

    private void addPage(PageView pageView) {
        mPages.addChild(pageView);
    }

    private void layoutPageItem(PageItemView pageItemView, PageLocation location) {
        final int cellWidth = mGrid.getCellWidth();
        final int cellHeight = mGrid.getCellHeight();
        // A span of 0 or less is treated as 1 cell for layout only. updatePageItemLocation still
        // multiplies the raw span.
        int colSpan = Math.max(1, location.colSpan);
        int rowSpan = Math.max(1, location.rowSpan);
        pageItemView.layout(colSpan * cellWidth, rowSpan * cellHeight);
    }

    private void updatePageItem(final PageItemView itemView, int adapterIndex,
            final PageLocation location) {
        // The start position is read before the adapter and the new location move the view.
        final float startX = itemView.getX();
        final float startY = itemView.getY();

        // Cancels any running move, so the new animation starts from where the view currently is
        // on screen.
        final Animation ongoingAnimation = mOngoingMoveAnimations.remove(itemView);
        if (ongoingAnimation != null) {
            getScene().removeTask(ongoingAnimation);
        }

        mAdapter.updateItemView(itemView, adapterIndex);

        boolean updated = updatePageItemLocation(itemView, location);
        // Animates only when the size or position actually changed and an animation type is set.
        if (updated && mItemMoveAnimationType != 0) {
            final float currentPosition = getScrollPosition();
            final float pageSpacing = mScrollableContent.getWidth();
            // Animates when the target page, or the item's new x divided by the page spacing, is
            // within one page of the scroll position.
            if (isVisible(location, currentPosition) ||
                    isVisible(itemView.getX(), currentPosition, pageSpacing)) {
                ComponentAnimation animation = null;

                switch (mItemMoveAnimationType) {
                    case 1:
                        final float endX = itemView.getX();
                        final float endY = itemView.getY();

                        animation = new ComponentAnimation(itemView) {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // The animation removes itself from the map when it finishes, so a
                                // later move finds nothing to cancel.
                                mOngoingMoveAnimations.remove(itemView);
                            }
                        };
                        animation.setDuration(MOVE_ITEM_ANIM_DURATION);
                        animation.setInterpolator(MOVE_ITEM_ANIM_INTERPOLATOR);
                        animation.setX(startX, endX);
                        animation.setY(startY, endY);
                        break;
                }
                if (animation != null) {
                    mOngoingMoveAnimations.put(itemView, animation);
                    getScene().addTask(animation);
                }
            }
        }
    }

    private boolean updatePageItemLocation(PageItemView pageItemView, PageLocation location) {
        int newX = calculatePageItemPositionX(mGrid, location);
        int newY = calculatePageItemPositionY(mGrid, location);
        int newWidth = location.colSpan * mGrid.getCellWidth();
        int newHeight = location.rowSpan * mGrid.getCellHeight();

        boolean changed = false;

        // Width and height are exact multiples of the cell size for the location's spans.
        if (newWidth != pageItemView.getWidth() || newHeight != pageItemView.getHeight()) {
            pageItemView.setSize(newWidth, newHeight);
            changed = true;
        }

        // Compares against the rounded current position, so a sub-pixel difference does not count
        // as a move.
        if (newX != Math.round(pageItemView.getX()) || newY != Math.round(pageItemView.getY())) {
            pageItemView.setPosition(newX, newY);
            changed = true;
        }

        return changed;
    }

    private boolean isVisible(PageLocation location, float currentPage) {
        // The check is inclusive. Page 3 at scroll 2.0 is visible, while page 3 at scroll 1.8
        // differs by 1.2 and is not.
        if (Math.abs(location.page - currentPage) > 1) {
            return false;
        }
        return true;
    }
    private boolean isVisible(float x, float currentPosition, float pageSpacing) {
        if (Math.abs(x / pageSpacing - currentPosition) > 1) {
            return false;
        }
        return true;
    }

    /**
     * Gives the item's centre x relative to the grid's centre. With cellWidth 100, 4 columns, col
     * 1 and colSpan 2: round(100 * (1 - 2)) = -100, plus 2 * 100 / 2 = 100, gives 0. The half-span
     * term uses integer division.
     */
    protected int calculatePageItemPositionX(Grid grid, PageLocation location) {
        final int cellWidth = grid.getCellWidth();
        final int newX = Math.round(cellWidth * (location.col - 0.5f * grid.getNumCols()));
        return newX + location.colSpan * cellWidth / 2;
    }

    /**
     * Same as the x calculation, using rows. With cellHeight 100, 4 rows, row 0 and rowSpan 1:
     * -200 + 50 = -150.
     */
    protected int calculatePageItemPositionY(Grid grid, PageLocation location) {
        final int cellHeight = grid.getCellHeight();
        final int newY = Math.round(cellHeight * (location.row - 0.5f * grid.getNumRows()));
        return newY + location.rowSpan * cellHeight / 2;
    }

    public PageItemView getPageItem(long uniqueId) {
        // Returns the first page's match for the id, or null.
        for (PageView pageView : mPages) {
            final PageItemView itemView = pageView.getItemView(uniqueId);
            if (itemView != null) {
                return itemView;
            }
        }
        return null;
    }

    protected ListTouchHelper createHorizontalScrollController(Context context) {
        // Horizontal helper with auto snapping, driven by the scene's scheduler. Its bounds start
        // collapsed at 0 and 0.
        final ListTouchHelper scrollController = new ListTouchHelper(context, getScene()
                .getScheduler());
        scrollController.setDirection(ListTouchHelper.DIRECTION_HORIZONTAL);
        scrollController.setRubberbandLength(0.3f);
        scrollController.setBounds(0f, 0f);
        scrollController.setAutoSnappingEnabled(true);
        scrollController.setFlingVelocityThreshold(Float.NEGATIVE_INFINITY);
        scrollController.adjustSnapping(4f, 1.0f);
        scrollController.adjustRubberband(1.5f, 1.5f, 1.0f);
        return scrollController;
    }

    public void setScrollableContentSize(float width, float height) {
        // Drag and fling speeds are scaled by 1/width, so moving across the full content width
        // equals 1.0, the spacing between adjacent pages in mScrollPosition.
        mScrollableContent.setSize(width, height);
        mScrollController.setDpiScaling(1f);
        mScrollController.setDraggingSpeed(1f / width);
        mScrollController.setFlingSpeed(1f / width);
        mScrollController.adjustScrolling(1.2f, 1, 1.3f, 12f);
    }

    public void snapToClosestPage() {
        mScrollController.snapToClosest();
    }

    /**
     * Returns the number of pages avaiable.
     */
    public int getPageCount() {
        // Reports one page when there is no adapter.
        return mAdapter != null ? mAdapter.getPageCount() : 1;
    }

    /**
     * Animation that scrolls the viewport between two positions.
     */
    private class ScrollAnimation extends Animation {
        private final float mStartPosition;

        private final float mEndPosition;

        public ScrollAnimation(float startPosition, float endPosition) {
            mStartPosition = startPosition;
            mEndPosition = endPosition;
        }

        @Override
        public void onAddedTo(Scheduler scheduler) {
            // Marks the interaction as started when the scheduler takes the task, which holds off
            // page focus until onFinish.
            notifyInteractionStart();
        }

        @Override
        public void onUpdate(float interpolatedFraction, float interpolatedDelta) {
            // The scroll position and listeners are updated each frame, then the subclass lays out
            // from it.
            setScrollPosition(interpolate(mStartPosition, mEndPosition, interpolatedFraction));
            updateFromTouch();
        }

        @Override
        public void onFinish() {
            if (mScrollController != null) {
                // Moves the scroll controller to the page it landed on, so the next drag starts
                // from there.
                mScrollController.moveTo(getCurrentPage());
            }

            // Clears the interacting flag; no page is refocused here.
            notifyInteractionEnd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Implemented in sub classes if needed
    }

    @Override
    public void onSceneCreated(int width, int height) {
        // Lays out with fixed positions instead of reading them from the touch controllers.
        updateFromTouch(true);
    }

    @Override
    public void onSceneSizeChanged(int oldWidth, int oldHeight, int width, int height) {
        updateFromTouch(true);
        // Pages are rebuilt because their spacing and parent size come from the content width.
        onContentChanged();
    }
}
