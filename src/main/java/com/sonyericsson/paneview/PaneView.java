/*
 * Lays out adapter items across horizontally paged panes, placing each one by bounds the adapter
 * reports as a pane index plus a rectangle, with one vertical scroll offset shared by all panes.
 * Two dynamics objects hold the horizontal pane position and the vertical scroll position as
 * floats in pane units. Every placement goes through pixelDelta and toPixels, which scale by
 * paneWidth and flip the sign when mirrored. A data change rebuilds item records into whichever of
 * two id-keyed maps is idle and reuses views per view type; it can also hand moved or removed
 * items to renderers that animate them while drawing. Touch goes to a TouchHandler, focus moves
 * across panes through searchFocus, and timed pane-by-pane moves run on PaneMoveTask.
 */
package com.sonyericsson.paneview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import o.ActivityHelper;
import o.BoundsComparator;
import o.DebugLog;
import o.DefaultPaneDynamics;
import o.DefaultScrollDynamics;
import o.DisplayScale;
import o.Dynamics;
import o.FocusHelper;
import o.ItemBounds;
import o.ItemFocusListener;
import o.ItemKeyListener;
import o.ItemRenderer;
import o.Invalidator;
import o.MathUtils;
import o.PaneAdapter;
import o.PaneTouchTarget;
import o.PositionComparator;
import o.PressRunnable;
import o.RectPool;
import o.ReleaseRunnable;
import o.RenderCache;
import o.RendererFactory;
import o.SettleRunnable;
import o.TouchHandler;
import o.TouchModeListener;

public class PaneView extends AdapterView {

    /**
     * Applied first in rebuildItemMaps. Collections.sort is stable, so the later bounds sort keeps
     * this position order among items that the bounds comparator ties.
     */
    private static final Comparator<? super PaneItem> positionComparator = new PositionComparator();

    private static final Comparator<? super PaneItem> boundsComparator = new BoundsComparator();

    /**
     * Supplies counts, bounds, views and the enabled and spacer flags. Item code mostly uses it
     * without a null check; with a null adapter, rebuildItemMaps leaves activeItems empty, so
     * those loops do not run.
     */
    private PaneAdapter adapter;

    private AdapterDataObserver dataObserver;

    /**
     * itemsA and itemsB take turns. rebuildItemMaps fills the idle map and points activeItems at
     * it, while the other map holds the previous generation until its leftovers are recycled. Keys
     * are adapter ids when the adapter has stable ids, otherwise positions.
     */
    private HashMap<Long, PaneItem> itemsA = new HashMap<Long, PaneItem>();

    private HashMap<Long, PaneItem> itemsB = new HashMap<Long, PaneItem>();

    /**
     * Map read by layout, drawing, focus and hit testing; it is always one of itemsA or itemsB.
     */
    private HashMap<Long, PaneItem> activeItems = itemsA;

    /**
     * Holds the same records as activeItems, ordered by bounds and then by position.
     * updateVisibleItems and drawItems walk it, so items draw in this order and consecutive items
     * of one pane can share a computed offset.
     */
    protected ArrayList<PaneItem> sortedItems = new ArrayList<PaneItem>();

    /**
     * Pools of views no longer in use, keyed by adapter view type. recycleView fills them and
     * pollRecycledView drains them first-in first-out as convert views.
     */
    private SparseArray<LinkedList<View>> recycledViews = new SparseArray<LinkedList<View>>();

    /**
     * Stand-alone copies of items removed by a data change whose views still have an outgoing
     * renderer. drawRenderers draws them and drops each one when its renderer finishes.
     */
    private LinkedList<PaneItemBase> detachingItems = new LinkedList<PaneItemBase>();

    private final Paint paint = new Paint();

    private TouchHandler touchHandler;

    /**
     * Copied from the adapter on every rebuild, and zero without an adapter. getMaxPane is
     * paneCount - 1, so it is -1 when there are no panes.
     */
    public int paneCount;

    /**
     * When true, laid-out items get a renderer from bindRenderer and are marked rendered, so
     * releaseRenderer leaves their layer type alone.
     */
    private boolean standardRenderers = false;

    public Dynamics paneDynamics;

    public Dynamics scrollDynamics;

    private Paint blitPaint;

    /**
     * Enables drawing item drawing caches with the SRC blit paint in drawItem, only on software
     * canvases.
     */
    private boolean srcBlit;

    /**
     * Widens the scroll bounds by one pane at each end, from [0, paneCount - 1] to [-1,
     * paneCount].
     */
    public boolean infiniteScrollFlag = false;

    private boolean dragEnabled = false;

    private PaneMoveTask moveTask;

    private OnKeyListener keyListener;

    private OnFocusChangeListener focusChangeListener;

    /**
     * Item that the press, highlight and tap handling act on; changed through setSelectedItem.
     */
    private PaneItem selectedItem;

    /**
     * Set by drawSelected on every frame. While a focus highlight sits under an item, drawItem
     * avoids the SRC blit, which would replace the highlight pixels instead of blending over them.
     */
    private boolean selectedDrawn;

    /**
     * Minimum speed that the velocity argument of wrapPosition must exceed, in either direction,
     * before that method moves the target by a whole pane.
     */
    private int velocityThreshold;

    /**
     * Greatest vertical scroll in pane units: how far the lowest item bottom reaches past the view
     * height, divided by paneWidth. Zero means there is no vertical scrolling, and the scrollbar
     * methods then report zero.
     */
    private float maxScrollOffset;

    private int focusPaddingLeft;

    private int focusPaddingTop;

    private int focusPaddingRight;

    private int focusPaddingBottom;

    private InteractionListener interactionListener;

    /**
     * Gap between panes as a fraction of the view width; onSizeChanged adds it to paneWidth.
     */
    private float paneMargin;

    /**
     * Pixel distance between the starts of neighbouring panes, set only in onSizeChanged. Every
     * conversion between pane units and pixels multiplies or divides by it, so it is zero before
     * the first size change.
     */
    private int paneWidth;

    protected Runnable settleRunnable;

    public boolean settling;

    /**
     * Backplate width in pixels; zero means the view width is used.
     */
    protected int backplateWidth;

    /**
     * Horizontal shift in pixels added to each backplate's pane offset when it is drawn or marked
     * dirty.
     */
    private int backplateOffset;

    /**
     * When set, touch and hover events inside the padding are not handled, and a touch there
     * resets the gesture in progress.
     */
    private boolean rejectPaddingTouch;

    private Drawable focusedDrawable;

    /**
     * Keeps the last setFocusable value. rebuildItemMaps reapplies it, and searchFocus checks it
     * to decide whether this view may take focus itself when a pane has nothing focusable.
     */
    private boolean focusableFlag;

    private FocusHelper focusHelper = new FocusHelper();

    private Drawable selectedDrawable;

    public Drawable backplate;

    /**
     * Union of the areas changed since the last draw. dispatchDraw resets it to an inverted
     * rectangle, which Rect.union treats as empty, so the first union simply replaces it.
     */
    protected Rect dirtyRect = new Rect();

    /**
     * Keeps focus searches inside this view by running FocusFinder on it instead of asking the
     * parent.
     */
    private boolean preventExternalFocus;

    /**
     * When set, a target found outside this view is kept even if it lies just past this view's
     * edge or the move is vertical.
     */
    private boolean preferExternalFocus;

    private PaneTouchListener touchListener;

    public ScrollListener scrollListener;

    public FlingStateListener flingStateListener;

    /**
     * When set, requestChildFocus scrolls vertically so that the newly focused child comes into
     * view.
     */
    private boolean verticalScrollEnabled;

    private ItemViewListener itemViewListener;

    /**
     * While true, touches are not fed to the touch handler and are not passed to children either,
     * because onInterceptTouchEvent then returns true.
     */
    protected boolean touchLocked;

    public boolean animating;

    /**
     * How many panes from the current position an item may be and still pass isItemVisible. With
     * 1.0, an item two panes away is rejected without any rectangle test.
     */
    protected float visibleThreshold = 1.0f;

    private RendererFactory rendererFactory;

    private Rect debugRect = new Rect();

    /**
     * Reverses the horizontal direction. toPixels and toPaneFraction negate their results, and the
     * next and previous pane helpers swap direction.
     */
    protected boolean mirrored;

    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener;

    /**
     * Optional cache. While it is ready, dispatchDraw draws from it instead of from the item
     * views; updateRenderCache drops it when it rejects the view size.
     */
    private RenderCache renderCache;

    private LayoutListener layoutListener;

    public Invalidator invalidator;

    /**
     * While true, computeMaxScroll leaves maxScrollOffset unchanged.
     */
    private boolean layoutSuspended;

    public PaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children get the first chance at focus. searchFocus switches to FOCUS_BEFORE_DESCENDANTS
        // only when it takes focus itself, and focusSearch switches it back.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchHandler = new TouchHandler(
                createTouchTarget(),
                configuration.getScaledTouchSlop(),
                ViewConfiguration.getLongPressTimeout());
        dataObserver = new AdapterDataObserver();
        createSettleRunnable();
        // Both dynamics start as default implementations bound to this view. setPaneDynamics and
        // setScrollDynamics replace them and carry over position and velocity.
        paneDynamics = new DefaultPaneDynamics(this);
        scrollDynamics = new DefaultScrollDynamics(this);
        keyListener = new ItemKeyListener(this);
        focusChangeListener = new ItemFocusListener(this);
        touchModeListener = new TouchModeListener(this);
        invalidator = Invalidator.forView(this);
    }

    /**
     * Linear search of the active items by view identity; returns null for a child that is not an
     * item view.
     */
    private PaneItem findItemByView(View view) {
        for (PaneItem item : activeItems.values()) {
            if (item.itemView == view) {
                return item;
            }
        }
        return null;
    }

    /**
     * Runs from onLayout while a cache exists but is not ready. If the cache accepts the current
     * size, each active item's rectangle is moved to screen coordinates and registered under its
     * adapter item, the selection is cleared and the cache is committed. Otherwise the cache is
     * released and set to null, so dispatchDraw falls back to drawing the views.
     */
    private void updateRenderCache() {
        if (renderCache.accepts(getWidth(), getHeight())) {
            Rect temp = RectPool.obtain();
            for (PaneItem item : activeItems.values()) {
                temp.set(item.itemLayout.rect);
                temp.offset(pixelDelta(paneDynamics.getPosition(), item.itemLayout.pane),
                        -getScrollOffset());
                temp.offset(getPaddingLeft(), getPaddingTop());
                renderCache.add(adapter.getItem(PaneItem.getPosition(item)), temp);
            }
            RectPool.release(temp);
            selectItem((PaneItem) null);
            renderCache.commit();
        } else {
            renderCache.release();
            renderCache = null;
        }
    }

    private boolean isItemEnabled(PaneItem item) {
        return adapter != null && adapter.isEnabled(PaneItem.getPosition(item));
    }

    /**
     * "Next" is the pane to the left on screen: index - 1 normally and index + 1 when mirrored.
     * previousIndex is the reverse.
     */
    private int nextIndex(int paneIndex) {
        return mirrored ? paneIndex + 1 : paneIndex - 1;
    }

    private void startSettle() {
        settle(true);
    }

    /**
     * Clears the flag and removes any queued settle step, so jumps from setPosition or the scroll
     * setters leave no settle pending.
     */
    private void stopSettle() {
        settling = false;
        removeCallbacks(settleRunnable);
    }

    /**
     * Tells the listener first, while the view is still set, then removes the view and pools it
     * under the item's view type. recycleView discards spacer type -1.
     */
    private void recycleItem(PaneItem item) {
        if (itemViewListener != null) {
            itemViewListener.onItemViewRemoved(PaneItem.getPosition(item), item.itemView);
        }
        View toRecycle = item.itemView;
        removeItemView(item);
        recycleView(toRecycle, adapter.getItemViewType(PaneItem.getPosition(item)));
    }

    /**
     * Press feedback: shrinks to 90% and fades to 70% alpha over 60 ms.
     */
    private void animatePress(View view) {
        if (view != null) {
            view.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.7f).setDuration(60).start();
        }
    }

    /**
     * Handling for items that go off screen. Spacers are only detached and kept in detachedView,
     * while other items give their view back to the recycle pool.
     */
    private void refreshItem(PaneItem item) {
        if (isSpacerItem(item)) {
            detachItemView(item);
        } else {
            recycleItem(item);
        }
    }

    /**
     * Converts pane units to pixels with rounding. For example, with paneWidth 1100, 0.75 panes
     * gives 825, or -825 when mirrored.
     */
    protected int toPixels(float panes) {
        return mirrored ? Math.round(-panes * paneWidth) : Math.round(panes * paneWidth);
    }

    /**
     * View type -1 marks a spacer; such views are detached rather than recycled.
     */
    private boolean isSpacerItem(PaneItem item) {
        return adapter.getItemViewType(PaneItem.getPosition(item)) == -1;
    }

    /**
     * Returns the adapter positions of bound items whose screen rectangle overlaps the view,
     * counting pane offset, vertical scroll and padding. The order follows the hash map, not the
     * position.
     */
    public ArrayList<Integer> getVisibleItemPositions() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        float paneFraction = paneDynamics.getPosition();
        Rect r = RectPool.obtain();
        for (PaneItem item : activeItems.values()) {
            if (item.itemView != null) {
                r.set(item.itemLayout.rect);
                r.offset(pixelDelta(paneFraction, item.itemLayout.pane) + getPaddingLeft(),
                        -getScrollOffset() + getPaddingTop());
                if (r.intersects(0, 0, getWidth(), getHeight())) {
                    result.add(PaneItem.getPosition(item));
                }
            }
        }
        RectPool.release(r);
        return result;
    }

    /**
     * True when a pane exists in the "next" direction: the pane is above 0 normally, or below
     * paneCount - 1 when mirrored.
     */
    private boolean hasNextPane(int pane) {
        return mirrored ? pane + 1 < getPaneCount() : pane > 0;
    }

    private int previousIndex(int paneIndex) {
        return mirrored ? paneIndex - 1 : paneIndex + 1;
    }

    private boolean hasPreviousPane(int pane) {
        return mirrored ? pane > 0 : pane + 1 < getPaneCount();
    }

    /**
     * A view detached with detachViewFromParent keeps its window token, so this stays true for it;
     * isDetachedFromParent builds on that.
     */
    private static boolean isAttached(View view) {
        return view != null && view.getWindowToken() != null;
    }

    /**
     * Returns the oldest pooled view of the type, or null so that the adapter must create a new
     * one.
     */
    private View pollRecycledView(int viewType) {
        LinkedList<View> typedList = recycledViews.get(viewType);
        if (typedList != null && !typedList.isEmpty()) {
            return typedList.removeFirst();
        }
        return null;
    }

    /**
     * Grows dirtyRect by the view's current bounds in this view's coordinates.
     */
    private void extendDirty(View view) {
        if (view != null) {
            dirtyRect.union(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    /**
     * Asks the factory for a standard renderer for the item's position. When one is returned, the
     * item is marked rendered and the renderer is prepared with the item's bounds measured from
     * pane 0 plus padding, with no scroll. These are the same coordinates that drawRendererItem
     * later passes.
     */
    private void bindRenderer(PaneItem item) {
        item.renderer = rendererFactory.createRenderer(PaneItem.getPosition(item));
        if (item.renderer != null) {
            Rect temp = RectPool.obtain();
            item.rendered = true;
            temp.set(item.itemLayout.rect);
            temp.offset(pixelDelta(0, item.itemLayout.pane) + getPaddingLeft(),
                    getPaddingTop());
            item.renderer.prepare(temp, 0, 0, SystemClock.uptimeMillis());
            RectPool.release(temp);
        }
    }

    private TouchHandler.Target createTouchTarget() {
        return new PaneTouchTarget(this);
    }

    /**
     * Draws the outgoing items in detachingItems and drops each one whose renderer reports that it
     * is done. While any remain, the invalidator is called again so drawing continues on later
     * frames.
     */
    private void drawRenderers(Canvas canvas, float pane) {
        if (!detachingItems.isEmpty()) {
            Iterator<PaneItemBase> iterator = detachingItems.iterator();
            while (iterator.hasNext()) {
                if (!drawAndRelease(canvas, iterator.next(), pane)) {
                    iterator.remove();
                }
            }
            invalidator.invalidate();
        }
    }

    /**
     * Converts a rectangle from the view's coordinates to the root view's coordinates.
     */
    private void offsetToRoot(View view, Rect bounds) {
        ViewGroup root = (ViewGroup) getRootView();
        if (root != null) {
            root.offsetDescendantRectToMyCoords(view, bounds);
        }
    }

    /**
     * Pools the view under its type, creating the list on first use; spacer type -1 is not pooled.
     */
    private void recycleView(View view, int viewType) {
        if (viewType != -1) {
            LinkedList<View> typedList = recycledViews.get(viewType);
            if (typedList == null) {
                typedList = new LinkedList<View>();
                recycledViews.put(viewType, typedList);
            }
            typedList.addLast(view);
        }
    }

    /**
     * Returns the renderer to the factory and clears it before restoreItemLayer runs, so that
     * method takes its branch without a renderer. The condition reduces to !standardRenderers ||
     * !item.rendered: an item with a standard renderer keeps its layer, and an item with a
     * transition renderer gets its normal layer back.
     */
    private void releaseRenderer(PaneItemBase item) {
        if (item.renderer != null) {
            if (rendererFactory != null) {
                rendererFactory.releaseRenderer(item.renderer);
            }
            item.renderer = null;
            if (item.itemView != null &&
                    (!standardRenderers || (standardRenderers && !item.rendered))) {
                restoreItemLayer(item);
            }
            item.rendered = false;
        }
    }

    /**
     * Inverse of toPixels without rounding. With paneWidth 1100, 550 pixels is 0.5 panes, or -0.5
     * when mirrored.
     */
    private float toPaneFraction(float pixels) {
        return mirrored ? -pixels / paneWidth : pixels / paneWidth;
    }

    /**
     * Moves a pane target one step when the velocity exceeds velocityThreshold, the offset is
     * already past the position in the fling direction, and the scroll bounds allow the step. For
     * example, unmirrored with threshold 100, velocity -300, offset 2.3 and position 2, it returns
     * 3 provided 2 is below the upper bound.
     */
    private float wrapPosition(float velocity, float offset, float position) {
        if (mirrored) {
            if (velocity < -velocityThreshold && offset < position && position > getLowerScrollBound()) {
                position -= 1.0f;
            } else if (velocity > velocityThreshold && offset > position && position < getUpperScrollBound()) {
                position += 1.0f;
            }
        } else {
            if (velocity < -velocityThreshold && offset > position && position < getUpperScrollBound()) {
                position += 1.0f;
            } else if (velocity > velocityThreshold && offset < position && position > getLowerScrollBound()) {
                position -= 1.0f;
            }
        }
        return position;
    }

    /**
     * Shifts the canvas left by the current pane position and up by the scroll offset, then gives
     * the renderer bounds measured from pane 0. The two shifts combine to pixelDelta(pane,
     * itemPane). With paneWidth 1000, pane 1.5 and an item in pane 2, the canvas moves -1500 and
     * the bounds +2000, placing the item 500 pixels to the right. Returns the renderer's result,
     * or false when there is no renderer.
     */
    private boolean drawRendererItem(Canvas canvas, PaneItemBase item, float pane) {
        if (item.renderer == null) {
            return false;
        }
        canvas.save();
        canvas.translate(-pixelDelta(0, pane), -getScrollOffset());
        Rect bounds = RectPool.obtain();
        bounds.set(item.itemLayout.rect);
        bounds.offset(pixelDelta(0, item.itemLayout.pane) + getPaddingLeft(), getPaddingTop());
        boolean result = item.renderer.draw(item.itemView, canvas, bounds,
                SystemClock.uptimeMillis());
        RectPool.release(bounds);
        canvas.restore();
        return result;
    }

    private void createSettleRunnable() {
        settleRunnable = new SettleRunnable(this);
    }

    /**
     * Null-tolerant helper; the drawable keeps the bounds it was given.
     */
    private static void drawDrawable(Canvas canvas, Drawable d, Rect bounds) {
        if (d != null) {
            d.setBounds(bounds);
            d.draw(canvas);
        }
    }

    /**
     * Copies the view's drawing cache at the view's position with the SRC paint, clipped to the
     * view's size. Nothing is drawn when the view rectangle lies entirely outside the canvas clip.
     */
    private void drawCachedBitmap(Canvas canvas, View view, Bitmap srcBitmap) {
        int x0 = view.getLeft();
        int y0 = view.getTop();
        int x1 = view.getRight();
        int y1 = view.getBottom();

        if (!canvas.quickReject(x0, y0, x1, y1, Canvas.EdgeType.BW)) {
            int count = canvas.save();
            canvas.translate(x0, y0);
            canvas.clipRect(0, 0, x1 - x0, y1 - y0);
            canvas.drawBitmap(srcBitmap, 0f, 0f, blitPaint);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Skips the call when the layer type already matches.
     */
    protected static void setLayerTypeIfNeeded(View view, int layerType) {
        if (layerType != view.getLayerType()) {
            view.setLayerType(layerType, null);
        }
    }

    /**
     * Finds focus in a neighbouring pane for horizontal moves, or within the current pane for
     * vertical ones. For FOCUS_LEFT, the candidates are laid out as if the target pane were
     * showing, and the search runs rightward from the view's left edge. Focus therefore lands on
     * the item nearest the edge that focus enters through. FOCUS_RIGHT does the same from the
     * right edge. The pane move starts even when nothing is found.
     */
    private View searchFocus(View currentFocus, int direction) {
        View result = null;
        int currentPane = getCurrentPane();
        Rect focusRect = null;
        if (currentFocus != null) {
            focusRect = new Rect();
            currentFocus.getFocusedRect(focusRect);
            offsetDescendantRectToMyCoords(currentFocus, focusRect);
        }
        if (direction == FOCUS_LEFT && hasNextPane(currentPane)) {
            int targetPane = nextIndex(currentPane);
            ArrayList<View> targets = getFocusablesInPanes(direction, targetPane);
            if (focusRect != null) {
                // Collapses the rectangle to a zero-width line at x = 0 while keeping its vertical
                // span, so the search starts at the edge the new pane scrolls in from.
                focusRect.left = focusRect.right = 0;
                result = focusHelper.findNextFocus(targets, this, focusRect, FOCUS_RIGHT);
            } else {
                result = focusHelper.findNextFocus(targets, this, (View) null, FOCUS_RIGHT);
            }
            // Nothing focusable in the target pane; take focus ourselves if allowed
            if (result == null && focusableFlag) {
                setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                result = this;
            }
            movePaneNext();
        } else if (direction == FOCUS_RIGHT && hasPreviousPane(currentPane)) {
            int targetPane = previousIndex(currentPane);
            ArrayList<View> targets = getFocusablesInPanes(direction, targetPane);
            if (focusRect != null) {
                focusRect.left = getWidth();
                focusRect.right = focusRect.left;
                result = focusHelper.findNextFocus(targets, this, focusRect, FOCUS_LEFT);
            } else {
                result = focusHelper.findNextFocus(targets, this, (View) null, FOCUS_LEFT);
            }
            // Nothing focusable in the target pane; take focus ourselves if allowed
            if (result == null && focusableFlag) {
                setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                result = this;
            }
            movePaneBack();
        } else if (direction == FOCUS_DOWN || direction == FOCUS_UP) {
            ArrayList<View> targets = getFocusablesInPanes(direction, currentPane);
            if (focusRect != null) {
                result = focusHelper.findNextFocus(targets, this, focusRect, direction);
            }
        }
        // The found view may be an item view that getFocusablesInPanes bound without adding to the
        // hierarchy, so it is attached before being returned.
        if (result != null && result != this) {
            ensureAttached(result);
        }
        return result;
    }

    /**
     * Collects the focusables of enabled items that would overlap the view horizontally if
     * targetPane were the current pane. Bound views are moved to those positions. Unbound items
     * get a view without being added to the hierarchy, so the list can hold views that
     * ensureAttached must add later.
     */
    private ArrayList<View> getFocusablesInPanes(int direction, int targetPane) {
        ArrayList<View> focusables = new ArrayList<View>();
        Rect bounds = RectPool.obtain();
        for (PaneItem item : activeItems.values()) {
            if (adapter.isEnabled(PaneItem.getPosition(item))) {
                bounds.set(item.itemLayout.rect);
                bounds.offset(pixelDelta(targetPane, item.itemLayout.pane) + getPaddingLeft(),
                        -getScrollOffset() + getPaddingTop());
                if (bounds.right > 0 && bounds.left < getWidth()) {
                    if (item.itemView != null) {
                        item.itemView.offsetLeftAndRight(bounds.left - item.itemView.getLeft());
                        item.itemView.offsetTopAndBottom(bounds.top - item.itemView.getTop());
                    } else {
                        attachItemView(item, bounds, false);
                    }
                    if (item.itemView != null) {
                        item.itemView.addFocusables(focusables, direction, 0);
                    }
                }
            }
        }
        RectPool.release(bounds);
        return focusables;
    }

    /**
     * Gives the focused rectangle in root-view coordinates, so that rectangles of views under
     * different parents can be compared.
     */
    private void getFocusedRectInPane(View view, Rect focusRect) {
        view.getFocusedRect(focusRect);
        offsetToRoot(view, focusRect);
    }

    /**
     * Fills itemMap from the adapter and reuses records from oldMap by stable id, so their views
     * and renderers carry over; the caller recycles the records left in oldMap. Without stable ids
     * nothing can be matched, so every old view is removed, oldMap is emptied and animations are
     * turned off.
     */
    private void rebuildItems(HashMap<Long, PaneItem> itemMap, HashMap<Long, PaneItem> oldMap,
            boolean bindRenderers) {
        boolean stableIds = adapter.hasStableIds();
        if (!stableIds) {
            bindRenderers = false;
            for (PaneItem old : oldMap.values()) {
                if (old != null && (old.itemView != null || old.detachedView != null)) {
                    removeItemView(old);
                }
            }
            oldMap.clear();
        }
        Rect temp = RectPool.obtain();
        ItemBounds newBounds = ItemBounds.obtain();
        Rect temp2 = RectPool.obtain();
        temp2.set(0, 0, getWidth(), getHeight());
        float currentPane = paneDynamics.getPosition();
        // add all items
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getBounds(i, newBounds);
            PaneItem item = null;
            // Without stable ids, the position itself becomes the map key.
            long itemId = i;
            if (stableIds) {
                itemId = adapter.getItemId(i);
                item = oldMap.remove(itemId);
            }
            if (item != null) { // we have an old item for this
                if (!isAnimationSuppressed()) {
                    // A reused item that moved within its column, and is visible either before or
                    // after the move, gets a renderer to animate the move. The renderer is
                    // prepared with the old bounds, which is why this runs before itemLayout is
                    // overwritten below.
                    if (rendererFactory != null &&
                            !newBounds.equals(item.itemLayout) && newBounds.isSameColumn(item.itemLayout)
                            && item.renderer == null && bindRenderers) {
                        if (isItemVisible(item.itemLayout, currentPane) ||
                                isItemVisible(newBounds, currentPane)) {
                            item.renderer = rendererFactory.getRenderer(i);
                            if (item.renderer != null) {
                                temp.set(item.itemLayout.rect);
                                temp.offset(pixelDelta(0, item.itemLayout.pane) +
                                        getPaddingLeft(), getPaddingTop());
                                item.renderer.prepare(temp, 0, 0, SystemClock.uptimeMillis());
                            }
                        }
                    }
                }
                item.itemLayout.set(newBounds);
                item.position = i;
                item.viewType = adapter.getItemType(i);
                // Standard renderers are told the item's new position.
                if (rendererFactory != null && item.renderer != null && standardRenderers) {
                    rendererFactory.updateRenderer(item.renderer, i);
                }
                // A reused view is marked so that the next attachItemView call passes it back
                // through adapter.getView and picks up the changed data.
                if (item.itemView != null) {
                    item.needsRebind = false;
                }
            } else { // new item
                // New records get their own pooled ItemBounds, because newBounds is reused for
                // every position and recycled at the end.
                item = new PaneItem();
                item.itemLayout = ItemBounds.obtain();
                item.itemLayout.set(newBounds); // copy ItemBounds
                item.position = i;
                item.itemId = itemId;
                item.viewType = adapter.getItemType(i);
                if (rendererFactory != null && bindRenderers) {
                    item.renderer = rendererFactory.obtainRenderer(i);
                    if (item.renderer != null) {
                        temp.set(item.itemLayout.rect);
                        temp.offset(pixelDelta(0, item.itemLayout.pane) + getPaddingLeft(),
                                getPaddingTop());
                        item.renderer.prepare(temp, 0, 0, SystemClock.uptimeMillis());
                    }
                }
            }
            // Also tracks the deepest item here. While layout is suspended, computeMaxScroll
            // returns without resetting the value, so this step can only raise the stored bound.
            if (item.itemLayout.rect.bottom > getHeight()) {
                float margin = toPaneFraction(item.itemLayout.rect.bottom - getHeight());
                if (margin > maxScrollOffset) {
                    maxScrollOffset = margin;
                }
            }
            itemMap.put(itemId, item);
        }
        computeMaxScroll(itemMap.values());
        RectPool.release(temp2);
        newBounds.recycle();
        RectPool.release(temp);
    }

    /**
     * Handles records from the previous generation whose ids no longer appear, deselecting any
     * that was selected. When animating and a spare renderer is available, the view moves to a new
     * PaneItemBase in detachingItems with its own copy of the bounds, because clearItems recycles
     * the old ItemBounds. Otherwise the view is removed at once, whether attached or detached.
     */
    private void recycleStaleItems(HashMap<Long, PaneItem> oldItems, boolean useRenderers) {
        Rect temp = RectPool.obtain();
        for (PaneItem item : oldItems.values()) {
            if (item == selectedItem) {
                selectItem((PaneItem) null);
            }
            if (item != null) {
                if (item.itemView != null) {
                    ItemRenderer renderer = null;
                    if (rendererFactory != null && useRenderers) {
                        renderer = rendererFactory.getSpareRenderer();
                    }
                    if (renderer != null) {
                        PaneItemBase detaching = new PaneItemBase();
                        detaching.itemLayout = ItemBounds.obtain();
                        detaching.itemLayout.set(item.itemLayout);
                        detaching.itemView = item.itemView;
                        detaching.renderer = renderer;
                        temp.set(detaching.itemLayout.rect);
                        temp.offset(pixelDelta(0, detaching.itemLayout.pane) +
                                getPaddingLeft(), getPaddingTop());
                        detaching.renderer.prepare(temp, 0, 0, SystemClock.uptimeMillis());
                        detachingItems.add(detaching);
                    } else {
                        removeItemView(item);
                    }
                } else if (item.detachedView != null) {
                    removeItemView(item);
                }
            }
        }
        clearItems(oldItems);
        RectPool.release(temp);
    }

    /**
     * Returns each item's ItemBounds to its pool, nulls the field and empties the map; the records
     * must not be laid out afterwards.
     */
    private void clearItems(HashMap<Long, PaneItem> items) {
        for (PaneItem item : items.values()) {
            item.itemLayout.recycle();
            item.itemLayout = null;
        }
        items.clear();
    }

    /**
     * Takes the bound view if there is one, else the detached spacer view. A view detached with
     * detachViewFromParent must go through removeDetachedView, and any other view through
     * removeViewInLayout. Both fields are cleared.
     */
    private void removeItemView(PaneItemBase item) {
        View view = item.itemView != null ? item.itemView : item.detachedView;
        if (isDetachedFromParent(view)) {
            removeDetachedView(view, false);
        } else {
            removeViewInLayout(view);
        }
        item.itemView = null;
        item.detachedView = null;
    }

    /**
     * True for a view that has a window token but no parent, which is the state
     * detachViewFromParent leaves behind.
     */
    private static boolean isDetachedFromParent(View view) {
        return isAttached(view) && view.getParent() == null;
    }

    /**
     * With a renderer, the view takes the layer type the renderer asks for. Otherwise
     * item.viewType is applied as the layer type, and for LAYER_TYPE_NONE the adapter's layer
     * owner for the view also gets the adapter's layer type back.
     */
    private void restoreItemLayer(PaneItemBase item) {
        if (item.renderer != null) {
            int layerType = item.renderer.getLayerType();
            setLayerTypeIfNeeded(item.itemView, layerType);
        } else {
            int viewType = item.viewType;
            setLayerTypeIfNeeded(item.itemView, viewType);
            if (viewType == View.LAYER_TYPE_NONE) {
                restoreViewLayer(item.itemView);
            }
        }
    }

    /**
     * Scans the active items; returns null when no record has the position or its view is not
     * bound.
     */
    public View findViewByPosition(int position) {
        View result = null;
        for (PaneItem item : activeItems.values()) {
            if (PaneItem.getPosition(item) == position) {
                result = item.itemView;
                break;
            }
        }
        return result;
    }

    /**
     * Direct map lookup. When ids are not stable the keys are positions, so the argument must then
     * be a position.
     */
    public View findViewByItemId(long itemId) {
        View result = null;
        PaneItemBase item = activeItems.get(itemId);
        if (item != null) {
            result = item.itemView;
        }
        return result;
    }

    /**
     * Finds a bound, enabled item whose hit rectangle contains the point in this view's
     * coordinates; where items overlap, the winner depends on hash map order. The pooled rectangle
     * is released on both exits.
     */
    private PaneItem hitTestItem(int x, int y) {
        Rect hitRect = RectPool.obtain();
        for (PaneItem item : activeItems.values()) {
            if (item.itemView != null && isItemEnabled(item)) {
                item.itemView.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    RectPool.release(hitRect);
                    return item;
                }
            }
        }
        RectPool.release(hitRect);
        return null;
    }

    /**
     * SRC mode with dithering, filtering and anti-aliasing off copies cached pixels unchanged and
     * replaces whatever lies beneath them.
     */
    private void initBlitPaint() {
        blitPaint = new Paint();
        blitPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        blitPaint.setDither(false);
        blitPaint.setFilterBitmap(false);
        blitPaint.setAntiAlias(false);
    }

    /**
     * The press is delivered after the system pressed-state duration and carries the item's
     * position and id.
     */
    private void postPressed(final PaneItem item) {
        postDelayed(new PressRunnable(this, item.itemView, PaneItem.getPosition(item),
                PaneItem.getItemId(item)), ViewConfiguration.getPressedStateDuration());
    }

    /**
     * Drawn only while this view itself holds focus, over the drawing rectangle inset by the focus
     * padding.
     */
    private void drawFocus(Canvas canvas) {
        if (isFocused()) {
            Rect drawingRect = RectPool.obtain();
            getDrawingRect(drawingRect);
            drawDrawable(canvas, focusedDrawable, drawingRect);
            RectPool.release(drawingRect);
        }
    }

    /**
     * Walks up from the view until it reaches this view or a null parent. If the chain ends in
     * null, the topmost ancestor found is attached here; if it reaches this view, nothing changes.
     * A view with no parent at all is attached itself.
     */
    private void ensureAttached(View view) {
        ViewParent attachedTo = view.getParent();
        View toAttach = view;
        while (attachedTo != null && attachedTo != this) {
            toAttach = (View) attachedTo;
            attachedTo = toAttach.getParent();
        }
        if (attachedTo == null) {
            attachView(toAttach);
        }
    }

    /**
     * Returns scale and alpha to 1 over 60 ms.
     */
    private void animateRelease(View view) {
        if (view != null) {
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(60);
        }
    }

    private void selectItem(PaneItem item) {
        setSelectedItem(item, false);
    }

    /**
     * Adds wrap-content params when the view has none. A view detached earlier by
     * detachViewFromParent is reattached with attachViewToParent; other views are added without
     * requesting layout. Hidden views, such as spacers set to GONE when detached, are made
     * visible.
     */
    private void attachView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (isDetachedFromParent(view)) {
            attachViewToParent(view, -1, params);
        } else {
            addViewInLayout(view, -1, params, true);
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the item at its screen position for paneFraction, binding or rebinding a view as
     * needed, and adds the resulting bounds to dirtyRect.
     */
    private void layoutItem(PaneItem item, float paneFraction) {
        Rect dst = RectPool.obtain();
        dst.set(item.itemLayout.rect);
        dst.offset(pixelDelta(paneFraction, item.itemLayout.pane) + getPaddingLeft(),
                -getScrollOffset() + getPaddingTop());
        attachItemView(item, dst, true);
        extendDirty(item.itemView);
        RectPool.release(dst);
    }

    /**
     * Binds a view and lays it out at dst. A stable-id mismatch means the adapter changed without
     * notifying its observer, so the call throws. An existing view whose needsRebind is false goes
     * back through getView; if the adapter returns a different view, the old one is recycled and
     * the new one installed. An item with no view gets one from getView with a pooled convert
     * view.
     */
    private void attachItemView(final PaneItem item, final Rect dst, boolean updateView) {
        int position = PaneItem.getPosition(item);
        View convertView;
        boolean rebound = false;
        boolean attached = false;
        if (adapter.hasStableIds() && PaneItem.getItemId(item) != adapter.getItemId(position)) {
            throw new IllegalStateException("ID has changed!"
                    + "A posible cause of this is that the client has changed the data without "
                    + "notifiying us (via the observer on the adapter)."
                    + "If the IDs are not stable, hasStableIds() should return false.");
        } else if (item.itemView != null && !item.needsRebind) {
            convertView = adapter.getView(position, // force rebind
                    item.itemView, PaneView.this);
            rebound = true;
            attached = isAttached(convertView);
            if (convertView != item.itemView) {
                DebugLog.w("PaneView", "convertView does not seem to be handled efficiently by the adaptor");
                recycleItem(item);
                attachItemView(item, convertView, updateView);
            }
            // Setting the flag back to true stops later layouts from calling getView again until
            // rebuildItems clears it.
            item.needsRebind = true;
        } else if (item.itemView == null) {
            int viewType = adapter.getItemViewType(position);
            convertView = adapter.getView(position, pollRecycledView(viewType), PaneView.this);
            rebound = true;
            attached = isAttached(convertView);
            attachItemView(item, convertView, updateView);
        }
        if (item.renderer == null && standardRenderers) {
            bindRenderer(item);
        }
        if (item.itemView != null) {
            final View view = item.itemView;
            restoreItemLayer(item);
            // Focusability, key and focus listeners are reset only after a rebind, because only
            // then can the enabled state have changed. Spacers keep whatever the adapter set.
            if (rebound) {
                if (!adapter.isSpacer(PaneItem.getPosition(item))) {
                    if (adapter.isEnabled(PaneItem.getPosition(item))) {
                        view.setFocusable(true);
                        view.setOnKeyListener(keyListener);
                        view.setOnFocusChangeListener(focusChangeListener);
                    } else {
                        view.setFocusable(false);
                        view.setOnKeyListener(null);
                        view.setOnFocusChangeListener(null);
                    }
                }
                // Measuring is skipped for an attached view that has not requested layout. ORing a
                // size with EXACTLY builds the same spec as MeasureSpec.makeMeasureSpec for sizes
                // that fit the size bits.
                if (!attached || view.isLayoutRequested()) {
                    view.measure(item.itemLayout.rect.width() | MeasureSpec.EXACTLY,
                            item.itemLayout.rect.height() | MeasureSpec.EXACTLY);
                }
            }
            view.layout(dst.left, dst.top, dst.right, dst.bottom);
        }
    }

    /**
     * Installs convertView as the item's view. Any previous view is recycled first, and a
     * different leftover detached view is removed. When not attaching, a convert view still
     * detached from this parent is removed for good, so it can later be added fresh. The drawing
     * cache is enabled for the SRC blit path.
     */
    private void attachItemView(final PaneItem item, View convertView, boolean attachView) {
        if (convertView != null) {
            if (item.itemView != null) {
                recycleItem(item);
            }
            if (item.detachedView != null && item.detachedView != convertView) {
                removeDetachedView(item.detachedView, false);
            }
            if (!attachView && isDetachedFromParent(convertView)) {
                removeDetachedView(convertView, false);
            }
            item.itemView = convertView;
            item.detachedView = null;
            item.itemView.setDrawingCacheEnabled(true);
            if (itemViewListener != null) {
                itemViewListener.onItemViewAttached(PaneItem.getPosition(item), convertView);
            }
            if (attachView) {
                attachView(item.itemView);
            }
        }
    }

    /**
     * Acts only on a view that is attached and still parented here. The view loses its layer, is
     * hidden, and is detached without being removed, then kept in detachedView, where
     * removeItemView or a later attachItemView removes it.
     */
    private void detachItemView(final PaneItem item) {
        View view = item.itemView;
        if (isAttached(view) && !isDetachedFromParent(view)) {
            if (itemViewListener != null) {
                itemViewListener.onItemViewRemoved(PaneItem.getPosition(item), view);
            }
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            view.setVisibility(View.GONE);
            detachViewFromParent(view);
            item.detachedView = view;
            item.itemView = null;
        }
    }

    /**
     * Notifies the interaction listener once per animation; finishAnimation clears the flag and
     * sends the end notification.
     */
    private void beginAnimation() {
        if (!animating) {
            animating = true;
            if (interactionListener != null) {
                interactionListener.onInteractionStart();
            }
        }
    }

    /**
     * Marks settling and posts settleRunnable; when immediate is set, it first begins the
     * animation phase.
     */
    private void settle(boolean immediate) {
        if (immediate) {
            beginAnimation();
        }
        settling = true;
        post(settleRunnable);
    }

    /**
     * Recomputes from zero the overflow in panes of each item whose bottom passes the view height.
     * With height 800, paneWidth 1100 and a deepest bottom of 1350, the result is 550 / 1100 =
     * 0.5. Does nothing while layout is suspended.
     */
    private void computeMaxScroll(Collection<PaneItem> items) {
        if (!layoutSuspended) {
            int scrollBound = getHeight();
            maxScrollOffset = 0;
            for (PaneItem item : items) {
                if (item.itemLayout.rect.bottom > scrollBound) {
                    float margin = toPaneFraction(item.itemLayout.rect.bottom - scrollBound);
                    if (margin > maxScrollOffset) {
                        maxScrollOffset = margin;
                    }
                }
            }
        }
    }

    /**
     * Draws the focused drawable behind the selected item when its view has focus and it is an
     * enabled non-spacer, at the same screen position layoutItem uses. selectedDrawn records
     * whether it was drawn.
     */
    protected void drawSelected(Canvas canvas) {
        if (selectedItem != null && selectedItem.itemView != null &&
                selectedItem.itemView.isFocused() && !adapter.isSpacer(PaneItem.getPosition(selectedItem)) &&
                adapter.isEnabled(PaneItem.getPosition(selectedItem))) {
            Rect offsetRect = RectPool.obtain();
            offsetRect.set(selectedItem.itemLayout.rect);
            offsetRect.offset(pixelDelta(paneDynamics.getPosition(), selectedItem.itemLayout.pane)
                    + getPaddingLeft(), -getScrollOffset() + getPaddingTop());
            drawDrawable(canvas, focusedDrawable, offsetRect);
            selectedDrawn = true;
            RectPool.release(offsetRect);
        } else {
            selectedDrawn = false;
        }
    }

    /**
     * Render-cache path. Items the cache still needs that overlap the view are laid out if
     * unbound, get the selected drawable behind them when cached and enabled, and have their views
     * stored in the cache. The cache then draws, and a true result calls the invalidator.
     */
    private void drawRenderedItems(Canvas canvas) {
        renderCache.begin();
        Rect itemRect = RectPool.obtain();
        Rect clip = RectPool.obtain();
        clip.set(0, 0, getWidth(), getHeight());
        for (PaneItem item : activeItems.values()) {
            Object renderKey = adapter.getItem(PaneItem.getPosition(item));
            if (renderCache.needsRender(renderKey, itemRect) && Rect.intersects(clip, itemRect)) {
                if (item.itemView == null) {
                    layoutItem(item, item.itemLayout.pane);
                }
                if (renderCache.isCached(renderKey) && !adapter.isSpacer(PaneItem.getPosition(item)) &&
                        adapter.isEnabled(PaneItem.getPosition(item))) {
                    drawDrawable(canvas, selectedDrawable, itemRect);
                }
                if (item.itemView != null) {
                    renderCache.store(renderKey, item.itemView);
                }
            }
        }
        RectPool.release(clip);
        RectPool.release(itemRect);
        if (renderCache.draw(canvas)) {
            invalidator.invalidate();
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        touchHandler.cancel();
    }

    /**
     * Scrollbar values use units of 1/1000 pane. The extent is one pane shrunk by any overscroll:
     * with maxScrollOffset 0.5 and position 0.7 it is (1 - 0.2) * 1000 = 800, and within range it
     * is 1000.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        if (maxScrollOffset == 0) {
            return 0;
        }
        float fraction = scrollDynamics.getPosition();
        float delta = 1 - Math.abs(MathUtils.clamp(fraction, 0.0f, maxScrollOffset) - fraction);
        int extent = (int) (delta * 1000f);
        return extent;
    }

    /**
     * Within range, the offset is the position. Past the end, it adds the overscroll to the
     * clamped value, so position 0.7 with maximum 0.5 gives 700. Below zero it stays 0.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        if (maxScrollOffset == 0) {
            return 0;
        }
        float fraction = scrollDynamics.getPosition();
        float clamped = MathUtils.clamp(fraction, 0.0f, maxScrollOffset);
        int offset;
        if (fraction > maxScrollOffset) {
            offset = (int) ((Math.abs(clamped - fraction) + clamped) * 1000f);
        } else {
            offset = (int) (clamped * 1000f);
        }
        return offset;
    }

    /**
     * One visible pane plus the scrollable overflow, so a maximum of 0.5 gives 1500.
     */
    @Override
    protected int computeVerticalScrollRange() {
        if (maxScrollOffset == 0) {
            return 0;
        }
        int range = (int) ((maxScrollOffset + 1f) * 1000f);
        return range;
    }

    /**
     * Draw order: backplates first, then either the render cache or the selection highlight,
     * outgoing renderer items and the items, and finally the focus drawable on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        dirtyRect.set(getWidth(), getHeight(), 0, 0);
        drawBackplate(canvas);
        // A cache that exists but is not yet ready does not take over; the normal path draws until
        // it is ready.
        if (renderCache != null && renderCache.isReady()) {
            drawRenderedItems(canvas);
        } else {
            drawSelected(canvas);
            float position = paneDynamics.getPosition();
            drawRenderers(canvas, position);
            drawItems(canvas, position);
        }
        drawFocus(canvas);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover inside the padding is refused when padding touches are rejected, matching
        // onTouchEvent.
        return (rejectPaddingTouch &&
                (event.getX() < getPaddingLeft() ||
                event.getY() < getPaddingTop() ||
                event.getX() > getWidth() - getPaddingRight() ||
                event.getY() > getHeight() - getPaddingBottom())) ? false : super.dispatchHoverEvent(event);
    }

    /**
     * Searches from this view itself, and falls back to the default search when the pane-aware
     * search finds nothing.
     */
    @Override
    public View focusSearch(int direction) {
        View focusSearch = focusSearch(this, direction);
        if (focusSearch == null) {
            return super.focusSearch(direction);
        }
        return focusSearch;
    }

    /**
     * Looks for a target outside the panes first: through FocusFinder within this view when
     * external focus is prevented, otherwise through the parent. Unless external focus is
     * preferred, a horizontal target lying just past this view's edge is dropped so that the move
     * switches panes instead. For vertical moves, a target inside the panes wins over one outside.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        // Undoes any FOCUS_BEFORE_DESCENDANTS left by searchFocus, so items can take focus again.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        View next = null;
        if (preventExternalFocus) {
            // Cannot leave this view
            FocusFinder focusFinder = FocusFinder.getInstance();
            next = focusFinder.findNextFocus(this, focused, direction);
        } else {
            next = getParent().focusSearch(focused, direction);
        }
        if (!preferExternalFocus && next != null && focused != null &&
                isAdjacentFocus(focused, next, direction)) {
            next = null;
        }
        if (next == null) {
            // Search within the panes
            next = searchFocus(focused, direction);
        } else if ((direction == FOCUS_DOWN || direction == FOCUS_UP) && !preferExternalFocus) {
            // On vertical movement, prefer a target within the panes
            View own = searchFocus(focused, direction);
            if (own != null) {
                next = own;
            }
        }
        return next;
    }

    @Override
    public Adapter getAdapter() {
        return getPaneAdapter();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    /**
     * Insets by the focus padding; drawFocus and isAdjacentFocus both use this reduced rectangle.
     */
    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
        outRect.left += focusPaddingLeft;
        outRect.top += focusPaddingTop;
        outRect.right -= focusPaddingRight;
        outRect.bottom -= focusPaddingBottom;
    }

    /**
     * Reports the selected item's rectangle, so focus searches that start from this view begin at
     * the selected item.
     */
    @Override
    public void getFocusedRect(Rect r) {
        if (selectedItem != null && selectedItem.itemView != null) {
            selectedItem.itemView.getFocusedRect(r);
            offsetDescendantRectToMyCoords(selectedItem.itemView, r);
        } else {
            super.getFocusedRect(r);
        }
    }

    @Override
    public View getSelectedView() {
        return selectedItem != null ? selectedItem.itemView : null;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // When this view itself takes focus, the item selection is cleared.
        if (gainFocus) {
            selectItem((PaneItem) null);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Passes every event to the touch handler and takes the stream from the children once the
     * handler reports a drag. While touch is locked, it intercepts everything without handling it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchLocked) {
            touchHandler.handle(ev);
            DisplayScale.TouchTracker.track(this, ev);
        }
        return touchHandler.isDragging() || touchLocked;
    }

    /**
     * Lays out items that are visible at the current pane position or still have a renderer, and
     * detaches or recycles the bound views of the rest. It then refreshes the scroll bound, fills
     * a pending render cache, invalidates only the area the laid-out items cover and notifies the
     * layout listener.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float pane = paneDynamics.getPosition();
        Rect bounds = RectPool.obtain();
        bounds.set(0, 0, r - l, b - t);
        for (PaneItem item : activeItems.values()) {
            if (item.renderer != null || isItemVisible(item.itemLayout, pane)) {
                layoutItem(item, pane);
            } else if (item.itemView != null) {
                refreshItem(item);
            }
        }
        computeMaxScroll(activeItems.values());
        if (renderCache != null && !renderCache.isReady()) {
            updateRenderCache();
        }
        RectPool.release(bounds);
        invalidate(dirtyRect);
        if (layoutListener != null) {
            layoutListener.onPaneLayout();
        }
    }

    /**
     * Each bound item view is measured exactly to its layout rectangle, whatever its own layout
     * params say.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (PaneItem item : activeItems.values()) {
            if (item.itemView != null) {
                item.itemView.measure(item.itemLayout.rect.width() | MeasureSpec.EXACTLY,
                        item.itemLayout.rect.height() | MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Maps forward and backward to right and left. Without a previous rectangle, it creates a
     * point at the corner opposite the direction of travel: bottom-right for left or up, top-left
     * for right or down. FocusFinder then starts from the edge that focus enters through.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (direction == FOCUS_FORWARD) {
            direction = FOCUS_RIGHT;
        } else if (direction == FOCUS_BACKWARD) {
            direction = FOCUS_LEFT;
        }
        if (previouslyFocusedRect == null) {
            previouslyFocusedRect = new Rect();
            switch (direction) {
            case FOCUS_LEFT:
            case FOCUS_UP:
                previouslyFocusedRect.set(getWidth(), getHeight(), getWidth(), getHeight());
                break;
            case FOCUS_RIGHT:
            case FOCUS_DOWN:
                previouslyFocusedRect.set(0, 0, 0, 0);
                break;
            }
        }
        View target = FocusFinder.getInstance().findNextFocusFromRect(this,
                previouslyFocusedRect, direction);
        return target != null && target.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * The pane pitch includes the margin: width 1000 with margin 0.1 gives paneWidth 1100.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paneWidth = (int) (w + w * paneMargin);
    }

    /**
     * Touches in the padding are refused and reset the gesture; others go to the touch handler
     * unless touch is locked. Every event outside the padding reports handled, so the rest of the
     * gesture keeps coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        if (rejectPaddingTouch && (ev.getX() < getPaddingLeft() || ev.getY() < getPaddingTop()
                || ev.getX() > getWidth() - getPaddingRight() ||
                ev.getY() > getHeight() - getPaddingBottom())) {
            touchHandler.reset();
            handled = false;
        } else {
            if (!touchLocked) {
                touchHandler.handle(ev);
                DisplayScale.TouchTracker.trackTouch(this, ev);
            }
        }
        return handled;
    }

    /**
     * Selects the item that owns the focused child if it is enabled, and scrolls it into view when
     * vertical scrolling is on. Focus on any other child clears the selection.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        PaneItem item = findItemByView(child);
        if (item != null && isItemEnabled(item)) {
            selectItem(item);
            if (verticalScrollEnabled) {
                scrollToView(child);
            }
            invalidate(dirtyRect);
        } else {
            selectItem((PaneItem) null);
        }
        super.requestChildFocus(child, focused);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter((PaneAdapter) adapter);
    }

    /**
     * Moves the observer from the old adapter to the new one and rebuilds without animation; a
     * null adapter leaves no items and zero panes.
     */
    public void setAdapter(PaneAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        rebuildItemMaps(false);
    }

    /**
     * Also creates the blit paint on first use.
     */
    public void setBackplate(Drawable d) {
        backplate = d;
        ActivityHelper.prepareDrawable(d);
        if (blitPaint == null) {
            initBlitPaint();
        }
    }

    public void setBackplateModifiers(int offset, int width) {
        backplateOffset = offset;
        backplateWidth = width;
    }

    public void setDebugRect(Rect rect) {
        debugRect.set(rect);
        invalidate();
    }

    /**
     * Only stores the flag; positions follow on the next layout or position update.
     */
    public void setDoMirror(boolean mirror) {
        mirrored = mirror;
    }

    /**
     * Enabling binds a renderer to each bound item that lacks one. Disabling releases every active
     * item's renderer, including transition renderers.
     */
    public void setEnableStandardRenderers(boolean enabled) {
        standardRenderers = enabled;
        if (standardRenderers) {
            for (PaneItem item : activeItems.values()) {
                if (item.renderer == null && item.itemView != null) {
                    bindRenderer(item);
                }
            }
        } else {
            for (PaneItem item : activeItems.values()) {
                releaseRenderer(item);
            }
        }
        invalidator.invalidate();
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.dragEnabled = flingEnabled;
        touchHandler.setFlingEnabled(flingEnabled);
    }

    public void setFlingStateListener(FlingStateListener l) {
        flingStateListener = l;
    }

    public void setFocusPadding(int left, int top, int right, int bottom) {
        focusPaddingLeft = left;
        focusPaddingTop = top;
        focusPaddingRight = right;
        focusPaddingBottom = bottom;
    }

    @Override
    public void setFocusable(boolean focusable) {
        focusableFlag = focusable;
        super.setFocusable(focusable);
    }

    public void setFocusedItemDrawable(Drawable selected) {
        focusedDrawable = selected;
    }

    public void setInfiniteScroll(boolean infinite) {
        this.infiniteScrollFlag = infinite;
    }

    public void setInteractionListener(InteractionListener l) {
        interactionListener = l;
    }

    public void setItemViewListener(ItemViewListener l) {
        itemViewListener = l;
    }

    public void setOnLayoutListener(LayoutListener l) {
        layoutListener = l;
    }

    /**
     * The new dynamics starts at the old one's position and velocity, so the switch causes no
     * jump.
     */
    public void setPaneDynamics(Dynamics dynamics) {
        if ((dynamics == null)) {
            throw new IllegalArgumentException("dynamics cannot be null");
        }
        dynamics.start(paneDynamics.getPosition(), paneDynamics.getVelocity(), SystemClock.uptimeMillis());
        paneDynamics = dynamics;
        touchHandler.startFling(true);
    }

    public void setPaneMargin(float margin) {
        this.paneMargin = margin;
    }

    public void setPaneViewTouchListener(PaneTouchListener l) {
        touchListener = l;
    }

    /**
     * Jumps straight to the position: start, target and current position all match, any queued
     * settle is dropped, and items are placed at once.
     */
    public void setPosition(float position) {
        paneDynamics.start(position, 0, SystemClock.uptimeMillis());
        paneDynamics.setTarget(position);
        paneDynamics.setPosition(position);
        stopSettle();
        updateVisibleItems();
    }

    public void setPreferExternalFocus(boolean preferExternal) {
        preferExternalFocus = preferExternal;
    }

    public void setPreventExternalFocus(boolean preventExternal) {
        preventExternalFocus = preventExternal;
    }

    public void setRejectPaddingTouch(boolean rejectPaddingTouch) {
        this.rejectPaddingTouch = rejectPaddingTouch;
    }

    public void setRendererFactory(RendererFactory factory) {
        rendererFactory = factory;
    }

    /**
     * As with setPaneDynamics, position and velocity carry over to the new object.
     */
    public void setScrollDynamics(Dynamics dynamics) {
        if ((dynamics == null)) {
            throw new IllegalArgumentException("dynamics cannot be null");
        }
        dynamics.start(scrollDynamics.getPosition(), scrollDynamics.getVelocity(),
                SystemClock.uptimeMillis());
        scrollDynamics = dynamics;
        touchHandler.setFlingEnabled(true);
    }

    /**
     * The new listener receives the current pane position and pane count right away.
     */
    public void setScrollListener(ScrollListener l) {
        scrollListener = l;
        if (scrollListener != null && shouldNotifyScroll()) {
            scrollListener.onScrolled(paneDynamics.getPosition(), paneCount);
        }
    }

    /**
     * Unlike scrollByOffset, the position is not clamped to [0, maxScrollOffset].
     */
    public void setScrollPosition(float position) {
        scrollDynamics.start(position, 0, SystemClock.uptimeMillis());
        stopSettle();
        updateVisibleItems();
    }

    public void setSelectedItemDrawable(Drawable d) {
        selectedDrawable = d;
    }

    /**
     * Selects without pressing; a disabled or unknown position leaves the selection unchanged.
     */
    @Override
    public void setSelection(int position) {
        for (PaneItem item : activeItems.values()) {
            if (PaneItem.getPosition(item) == position && isItemEnabled(item)) {
                selectItem(item);
            }
        }
    }

    public void setSrcBlit(boolean enabled) {
        srcBlit = enabled;
        if (blitPaint == null) {
            initBlitPaint();
        }
    }

    /**
     * Locking abandons any gesture in progress.
     */
    public void setTouchLocked(boolean lock) {
        touchLocked = lock;
        if (lock) {
            touchHandler.reset();
            touchHandler.cancel();
        }
    }

    public void setVelocityThreshold(int threshold) {
        this.velocityThreshold = threshold;
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        this.verticalScrollEnabled = enabled;
    }

    /**
     * Nearest pane: 1.49 gives 1 and 1.5 gives 2.
     */
    public int getCurrentPane() {
        return Math.round(paneDynamics.getPosition());
    }

    /**
     * Rejects panes outside [getMinPane, getMaxPane]. Otherwise it restarts the dynamics from the
     * current position and velocity with the pane as target, then posts a settle and begins the
     * animation phase.
     */
    public boolean scrollToPane(int pane) {
        if (pane < getMinPane() || pane > getMaxPane()) {
            return false;
        }
        paneDynamics.start(paneDynamics.getPosition(), paneDynamics.getVelocity(), SystemClock.uptimeMillis());
        paneDynamics.setTarget(pane);
        paneDynamics.setPosition(pane);
        startSettle();
        return true;
    }

    /**
     * Clamps to [0, maxScrollOffset]: from 0.4 with a maximum of 0.5, an offset of 0.3 stops at
     * 0.5.
     */
    public void scrollByOffset(float offsetPanes) {
        float position = scrollDynamics.getPosition() + offsetPanes;
        if (position < 0) {
            position = 0;
        } else if (position > maxScrollOffset) {
            position = maxScrollOffset;
        }
        scrollDynamics.start(position, 0, SystemClock.uptimeMillis());
        stopSettle();
        updateVisibleItems();
    }

    /**
     * Scrolls by the overflow past the bottom. Failing that, when the view's top sits above the
     * top padding, it scrolls by the top, which gives a negative step. With height 800 and bottom
     * 900 on an 1100-pixel pane, the step is 100 / 1100 panes.
     */
    public void scrollToView(View view) {
        int bottom = view.getBottom();
        int dy;
        if ((dy = bottom - getHeight()) > 0) {
            scrollByOffset(toPaneFraction(dy));
        } else {
            int top = view.getTop();
            if (top < getPaddingTop()) {
                scrollByOffset(toPaneFraction(top));
            }
        }
    }

    public int getPaneCount() {
        return paneCount;
    }

    public PaneAdapter getPaneAdapter() {
        return adapter;
    }

    public int getScrollOffset() {
        return toPixels(scrollDynamics.getPosition());
    }

    /**
     * Returns false when the neighbour is out of range, as scrollToPane does.
     */
    public boolean movePaneNext() {
        return mirrored ? scrollToPane(getCurrentPane() + 1) : scrollToPane(getCurrentPane() - 1);
    }

    /**
     * Steps to the lower index regardless of mirroring.
     */
    public boolean movePanePrevious() {
        return scrollToPane(getCurrentPane() - 1);
    }

    public boolean movePaneBack() {
        return mirrored ? scrollToPane(getCurrentPane() - 1) : scrollToPane(getCurrentPane() + 1);
    }

    public void cancelMove() {
        if (moveTask != null) {
            moveTask.cancel();
            moveTask = null;
        }
    }

    /**
     * Repositions items after a pane or scroll change without a full layout. Overlapping items are
     * moved by an offset, reattached or bound. Off-screen items with no renderer, or only a
     * standard one, lose their renderer and view unless focused. Item and backplate areas are
     * unioned into dirtyRect, which is invalidated after the scroll listener is notified and the
     * scrollbars are woken.
     */
    public void updateVisibleItems() {
        float paneFraction = paneDynamics.getPosition();
        int topOffset = -getScrollOffset() + getPaddingTop();
        int leftOffset = 0;
        int currentPane = -1;
        Rect compute = RectPool.obtain();
        for (int i = 0, size = sortedItems.size(); i < size; i++) {
            PaneItem item = sortedItems.get(i);
            // The pane offset is recomputed only when the pane changes between consecutive sorted
            // items.
            if (item.itemLayout.pane != currentPane) {
                leftOffset = pixelDelta(paneFraction, item.itemLayout.pane) + getPaddingLeft();
                currentPane = item.itemLayout.pane;
            }
            compute.set(item.itemLayout.rect);
            compute.offset(leftOffset, topOffset);
            if (intersectsView(compute)) {
                if (item.itemView != null) {
                    // A bound view that has no parent is reattached and its layer restored before
                    // it is moved.
                    if (item.itemView.getParent() == null) {
                        attachView(item.itemView);
                        item.detachedView = null;
                        restoreItemLayer(item);
                    }
                    item.itemView.offsetLeftAndRight(compute.left - item.itemView.getLeft());
                    item.itemView.offsetTopAndBottom(compute.top - item.itemView.getTop());
                } else {
                    attachItemView(item, compute, true);
                }
                extendDirty(item.itemView);
            } else if (item.itemView != null && (item.renderer == null ||
                    (item.renderer != null && item.rendered))) {
                // A focused view is kept, so focus is not lost while the view is off screen.
                if (!item.itemView.isFocused()) {
                    releaseRenderer(item);
                    refreshItem(item);
                }
            }
        }
        if (backplate != null) {
            int width = backplateWidth != 0 ? backplateWidth : getWidth();
            int height = getHeight();
            // Floor instead of truncation: -0.3 must give pane -1, which the range check then
            // skips, while pane 0 is covered as pane + 1.
            int pane = (paneFraction >= 0) ? (int)paneFraction : (int)FloatMath.floor(paneFraction);
            if (pane >= getMinPane() && pane <= getMaxPane()) {
                int newLeft = backplateOffset + getPaneOffset(pane);
                dirtyRect.union(newLeft, 0, newLeft + width, height);
            }
            if (pane < getMaxPane()) {
                int newLeft = backplateOffset + getPaneOffset(pane + 1);
                dirtyRect.union(newLeft, 0, newLeft + width, height);
            }

        }
        RectPool.release(compute);
        if (scrollListener != null && shouldNotifyScroll()) {
            scrollListener.onScrolled(paneFraction, paneCount);
        }
        awakenScrollBars(0, false);
        invalidate(dirtyRect);
    }

    /**
     * Draws the sorted items. If any of them still animates, the whole view is marked dirty while
     * settling; otherwise the invalidator is called.
     */
    protected void drawItems(Canvas canvas, float paneFraction) {
        Rect rect = RectPool.obtain();
        rect.set(0, 0, getWidth(), getHeight());
        boolean dirty = false;
        for (int i = 0, size = sortedItems.size(); i < size; i++) {
            if (drawItem(canvas, rect, paneFraction, sortedItems.get(i))) {
                dirty = true;
            }
        }
        if (dirty) {
            if (settling) {
                dirtyRect.set(0, 0, getWidth(), getHeight());
            } else {
                invalidator.invalidate();
            }
        }
        RectPool.release(rect);
    }

    /**
     * Draws an outgoing item. Once its renderer is done, the view is removed and the renderer
     * returned to the factory. Returns whether the item is still animating.
     */
    protected boolean drawAndRelease(Canvas canvas, PaneItemBase item, float paneFraction) {
        boolean draw = drawRendererItem(canvas, item, paneFraction);
        if (!draw) {
            removeItemView(item);
            rendererFactory.releaseRenderer(item.renderer);
            item.renderer = null;
        }
        invalidator.invalidate();
        return draw;
    }

    /**
     * Handles three cases. An item with no view draws nothing. An item with a renderer is drawn by
     * it; a finished transition renderer is released, the view is detached or recycled if off
     * screen, and a standard renderer is bound again. Any other view is drawn from its drawing
     * cache with the SRC paint when that is enabled on a software canvas with no highlight
     * beneath, and drawn normally otherwise. Returns true while a renderer still needs frames.
     */
    protected boolean drawItem(Canvas canvas, Rect rect, float paneFraction, PaneItem item) {
        boolean isDirty = false;
        if (item.itemView == null) {
            // nothing to draw
        } else if (item.renderer != null) {
            boolean rendered = drawRendererItem(canvas, item, paneFraction);
            if (!rendered && !item.rendered) { // renderer finished, fall back to the view
                releaseRenderer(item);
                if (!isItemVisible(item.itemLayout, paneFraction)) {
                    refreshItem(item);
                }
                if (standardRenderers) {
                    bindRenderer(item); // reacquire a standard renderer
                }
                isDirty = true;
            }
            if (rendered) {
                isDirty = true;
            }
            if (itemViewListener != null) {
                itemViewListener.onItemViewDrawn(PaneItem.getPosition(item), item.itemView);
            }
        } else {
            Bitmap srcBitmap = null;
            if (srcBlit && !selectedDrawn && !canvas.isHardwareAccelerated()) {
                srcBitmap = item.itemView.getDrawingCache(true);
            }
            if (srcBitmap != null) {
                drawCachedBitmap(canvas, item.itemView, srcBitmap);
            } else {
                drawChild(canvas, item.itemView, getDrawingTime());
            }
            extendDirty(item.itemView);
        }
        return isDirty;
    }

    /**
     * True when any active item in the pane is enabled; a pane with no items returns false.
     */
    public boolean isPaneEnabled(int pane) {
        for (PaneItem item : activeItems.values()) {
            if (item.itemLayout.pane == pane && adapter.isEnabled(PaneItem.getPosition(item))) {
                return true;
            }
        }
        return false;
    }

    protected boolean intersectsView(Rect rect) {
        return rect.intersects(0, 0, getWidth(), getHeight());
    }

    /**
     * Runs a cheap pane-distance test first, then a rectangle overlap test. Unlike layoutItem,
     * padding is not added here.
     */
    protected boolean isItemVisible(ItemBounds bounds, float paneFraction) {
        // too many panes away
        if (Math.abs(bounds.pane - paneFraction) > (visibleThreshold)) {
            return false;
        }
        Rect rect = RectPool.obtain();
        rect.set(bounds.rect);
        rect.offset(pixelDelta(paneFraction, bounds.pane), -getScrollOffset());
        final boolean result = intersectsView(rect);
        RectPool.release(rect);
        return result;
    }

    /**
     * Gives the adapter's layer owner for the view the adapter's layer type again; does nothing
     * when there is no owner.
     */
    protected void restoreViewLayer(View view) {
        View layerOwner = adapter.getLayerOwner(view);
        if (layerOwner != null) {
            setLayerTypeIfNeeded(layerOwner, adapter.getLayerType());
        }
    }

    /**
     * Draws the backplate for the current pane and the next one, so both show during a transition.
     * At position 1.4 with paneWidth 1000, the copies land at -400 and 600 plus backplateOffset.
     * The cast truncates toward zero, so at -0.3 pane 0 is drawn at 300 and pane 1 at 1300.
     */
    protected void drawBackplate(Canvas canvas) {
        if (backplate != null) {
            int width = backplateWidth != 0 ? backplateWidth : getWidth();
            int height = getHeight();
            backplate.setBounds(0, 0, width, height);
            int pane = (int) paneDynamics.getPosition();
            if (pane >= 0 && pane < paneCount) {
                canvas.save();
                int newLeft = backplateOffset + getPaneOffset(pane);
                canvas.translate(newLeft, 0f);
                backplate.draw(canvas);
                canvas.restore();
                dirtyRect.union(newLeft, 0, newLeft + width, height);
            }
            if (pane < getMaxPane()) {
                canvas.save();
                int newLeft = backplateOffset + getPaneOffset(pane + 1);
                canvas.translate(newLeft, 0f);
                backplate.draw(canvas);
                canvas.restore();
                dirtyRect.union(newLeft, 0, newLeft + width, height);
            }
        }
    }

    /**
     * Absolute pixel offset of a pane from pane 0, ignoring the current position.
     */
    public int getOffsetForPane(int pane) {
        return pixelDelta(0, pane);
    }

    /**
     * Enabled non-spacer items with a bound view show the pressed state and the shrink animation.
     */
    protected void pressItem(PaneItem item) {
        if (item != null) {
            final View view = item.itemView;
            if (view != null && !adapter.isSpacer(PaneItem.getPosition(item)) &&
                    adapter.isEnabled(PaneItem.getPosition(item))) {
                view.setPressed(true);
                animatePress(view);
            }
        }
    }

    /**
     * Releases later, after the pressed-state duration, and only when the view is currently
     * pressed.
     */
    protected void resetPressed(PaneItem item) {
        if (item != null) {
            final View view = item.itemView;
            if (view != null && view.isPressed()) {
                postDelayed( new ReleaseRunnable(this, view),
                        ViewConfiguration.getPressedStateDuration());
            }
        }
    }

    /**
     * Changing the selection releases the previous item's press, and with immediate set the new
     * item is pressed at once. Selecting the current item again does nothing.
     */
    public void setSelectedItem(PaneItem item, boolean immediate) {
        if (selectedItem != item) {
            resetPressed(selectedItem);
            this.selectedItem = item;
            if (immediate) {
                pressItem(selectedItem);
            }
        }
    }

    /**
     * Subclass hook; returning false silences every scroll listener callback.
     */
    protected boolean shouldNotifyScroll() {
        return true;
    }

    /**
     * Subclass hook; returning true stops rebuildItems from giving moved items a transition
     * renderer.
     */
    public boolean isAnimationSuppressed() {
        return false;
    }

    protected void onSelectionPress(int x, int y) {
        if (touchListener != null) {
            touchListener.onPaneTouchDown(x, y);
        }
    }

    /**
     * Pixel offset of target relative to playhead: playhead 0.25, target 1 and paneWidth 1080 give
     * 810.
     */
    protected int pixelDelta(float playhead, float target) {
        return toPixels(target - playhead);
    }

    /**
     * Posts a press for an enabled, non-spacer selected item. With no selection, it reports the
     * touch-down point to the touch listener. A selected spacer or disabled item gets nothing.
     */
    public void handleTap(int x, int y) {
        final PaneItem selected = selectedItem;
        DisplayScale.TouchTracker.trackSelection(selected);
        if (selected != null && selectedItem.itemView != null &&
                !adapter.isSpacer(PaneItem.getPosition(selectedItem)) &&
                adapter.isEnabled(PaneItem.getPosition(selectedItem))) {
            postPressed(selectedItem);
        } else if (selectedItem == null) {
            onSelectionPress(x, y);
        }
    }

    public boolean isAtStart() {
        return scrollDynamics.getPosition() <= 0;
    }

    public boolean isAtEnd() {
        return scrollDynamics.getPosition() >= maxScrollOffset;
    }

    public int getPaneOffset(int pane) {
        return pixelDelta(paneDynamics.getPosition(), pane);
    }

    /**
     * Suspending also restarts settling: any queued settle step is removed before a fresh one is
     * posted.
     */
    public void setLayoutSuspended(boolean suspended) {
        layoutSuspended = suspended;
        if (layoutSuspended) {
            computeMaxScroll(activeItems.values());
            removeCallbacks(settleRunnable);
            startSettle();
        }
    }

    /**
     * With infinite scroll, one pane before the first is allowed.
     */
    public int getLowerScrollBound() {
        return infiniteScrollFlag ? -1 : getMinPane();
    }

    public boolean isMoving() {
        return moveTask != null && moveTask.isActive();
    }

    public boolean isAnimating() {
        return animating;
    }

    public int getMinPane() {
        return 0;
    }

    public int getMaxPane() {
        return paneCount - 1;
    }

    /**
     * With infinite scroll, one pane past the last is allowed.
     */
    public int getUpperScrollBound() {
        return infiniteScrollFlag ? paneCount : getMaxPane();
    }

    /**
     * Ends the animation phase only once. A move task that waits for the animation to finish runs
     * now so it can notify its listener, and any queued repeat of it is removed.
     */
    public void finishAnimation() {
        if (animating) {
            animating = false;
            if (moveTask != null && moveTask.isReadyToFinish()) {
                moveTask.run();
                removeCallbacks(moveTask);
            }
            if (interactionListener != null) {
                interactionListener.onInteractionEnd();
            }
        }
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    /**
     * Rebuilds item records into whichever map is idle, using equals against itemsA to tell which
     * map is active. Leftover records are recycled, animated when asked, and the new map becomes
     * active with a freshly sorted list. The position is pulled back to the last pane if the count
     * shrank. Focusability is then reapplied and a layout requested, so views are bound on the
     * next pass.
     */
    protected void rebuildItemMaps(boolean animate) {
        HashMap<Long, PaneItem> activeMap;
        HashMap<Long, PaneItem> cleanupMap;
        if (activeItems.equals(itemsA)) {
            activeMap = itemsB;
            cleanupMap = itemsA;
        } else {
            activeMap = itemsA;
            cleanupMap = itemsB;
        }
        clearItems(activeMap);
        if (adapter != null) {
            paneCount = adapter.getPaneCount();
            rebuildItems(activeMap, cleanupMap, animate);
        } else {
            paneCount = 0;
        }
        if (!cleanupMap.isEmpty()) {
            recycleStaleItems(cleanupMap, animate);
        }
        activeItems = activeMap;
        sortedItems.clear();
        sortedItems.addAll(activeItems.values());
        // Two stable sorts give an order by bounds, with ties broken by position.
        Collections.sort(sortedItems, positionComparator);
        Collections.sort(sortedItems, boundsComparator);
        if (scrollListener != null && shouldNotifyScroll()) {
            scrollListener.onScrolled(paneDynamics.getPosition(), paneCount);
        }
        if (paneDynamics.getPosition() > getMaxPane()) {
            scrollToPane(getMaxPane());
        }
        setFocusable(focusableFlag);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestLayout();
    }

    /**
     * Releases renderers of both active and outgoing items; outgoing items stay listed until
     * drawRenderers drops them.
     */
    public void releaseAll() {
        for (PaneItem item : activeItems.values()) {
            releaseRenderer(item);
        }
        for (PaneItemBase item : detachingItems) {
            releaseRenderer(item);
        }
        invalidator.invalidate();
    }

    /**
     * Throws for out-of-range panes. If the pane is already current, the listener is called at
     * once; otherwise a reusable move task steps there. A second call while a move is running is
     * logged and ignored.
     */
    public void moveToPane(int pane, PaneMovementListener listener, boolean immediate) {
        if (pane < getMinPane() || pane > getMaxPane()) {
            throw new IllegalArgumentException(String.format(
                    "Target pane index %d out of range [0..%d].", pane, getMaxPane()));
        }
        if (pane == getCurrentPane()) {
            if (listener != null) {
                listener.onPaneReached(pane);
            }
        } else {
            if (moveTask == null) {
                moveTask = new PaneMoveTask();
            }
            if (!moveTask.start(pane, listener, immediate)) {
                Log.w("PaneView", "Duplicate calls to moveToPane(int, PaneMovementListener, boolean)?");
            }
        }
    }

    /**
     * Works for horizontal moves only. Compares the focused rectangles of both views in root
     * coordinates with a zero-width line one pixel past this view's drawing edge in the direction
     * of travel, and returns FocusHelper.isInDirection's answer for them.
     */
    private boolean isAdjacentFocus(View currentFocus, View nextFocus, int direction) {
        if (direction != FOCUS_LEFT && direction != FOCUS_RIGHT) {
            return false;
        }
        Rect paneBounds = RectPool.obtain();
        Rect currentFocusBounds = RectPool.obtain();
        Rect nextFocusBounds = RectPool.obtain();
        getFocusedRectInPane(nextFocus, paneBounds);
        getFocusedRectInPane(currentFocus, currentFocusBounds);
        getDrawingRect(nextFocusBounds);
        offsetToRoot(this, nextFocusBounds);
        if (direction == FOCUS_LEFT) {
            nextFocusBounds.left = nextFocusBounds.right = nextFocusBounds.left - 1;
        } else if (direction == FOCUS_RIGHT) {
            nextFocusBounds.left = nextFocusBounds.right = nextFocusBounds.right + 1;
        }
        final boolean isAdjacent =
                FocusHelper.isInDirection(direction, currentFocusBounds, nextFocusBounds, paneBounds);
        RectPool.release(paneBounds);
        RectPool.release(currentFocusBounds);
        RectPool.release(nextFocusBounds);
        return isAdjacent;
    }

    public interface PaneTouchListener {

        public void onPaneTouchDown(int x, int y);

        public boolean onPaneTouchMove(int x, int y);

        public void onPaneTouchUp(int x, int y);
    }

    public interface PaneMovementListener {
        void onPaneReached(int pane);
    }

    /**
     * Removed fires before a view is recycled or detached, attached fires when a view is
     * installed, and drawn fires after each draw done by a renderer.
     */
    public interface ItemViewListener {
        void onItemViewRemoved(int position, View view);
        void onItemViewAttached(int position, View view);
        void onItemViewDrawn(int position, View view);
    }

    public interface FlingStateListener {
        void onFlingStateChanged(boolean flinging);
    }

    /**
     * Receives the pane position and the pane count.
     */
    public interface ScrollListener {
        void onScrolled(float x, int maxX);
    }

    public interface InteractionListener {
        public void onInteractionStart();

        public void onInteractionEnd();
    }

    public interface LayoutListener {
        void onPaneLayout();
    }

    /**
     * Record for one adapter position and its key; position and id are read through the static
     * accessors.
     */
    public static class PaneItem extends PaneItemBase {
        private int position;

        private long itemId;

        /**
         * While false, the next attachItemView call rebinds the existing view through getView.
         * rebuildItems sets it to false for reused views, and attachItemView sets it back to true.
         */
        protected boolean needsRebind = true;

        protected PaneItem() {
        }

        public static int getPosition(PaneItem item) {
            return item.position;
        }

        public static long getItemId(PaneItem item) {
            return item.itemId;
        }
    }

    /**
     * Holds the bounds, views and renderer for an item; outgoing copies in detachingItems use this
     * class directly.
     */
    public static class PaneItemBase {

        /**
         * Layout bounds of this item.
         */
        public ItemBounds itemLayout;

        /**
         * Attached view for this item, or null.
         */
        public View itemView;

        /**
         * While set, it draws the item in place of its view.
         */
        protected ItemRenderer renderer;

        /**
         * Filled from adapter.getItemType and applied as a layer type by restoreItemLayer.
         */
        protected int viewType = 0;

        /**
         * True only while the renderer came from bindRenderer; transition renderers leave it
         * false.
         */
        protected boolean rendered;

        /**
         * Spacer view that is hidden and detached from this parent but not yet removed.
         */
        protected View detachedView;

        protected PaneItemBase() {
        }
    }

    /**
     * Walks toward a target pane one step every 100 ms and locks touch while active. The same task
     * object is reused across moves, and start refuses while a move is active.
     */
    final class PaneMoveTask implements Runnable {

        private int targetPane;

        private PaneMovementListener l;

        private boolean active;

        private PaneMoveTask() {
        }

        private boolean smoothMove;

        /**
         * Stops if the pane count shrank to the target or below. At the target it notifies and
         * cancels, unless smoothMove is set and an animation is running. In that case it does not
         * repost, and finishAnimation runs it again when the animation ends.
         */
        @Override
        public void run() {
            if (!active) {
                return;
            }
            if (targetPane < paneCount) {
                int currentPane = getCurrentPane();
                if (targetPane == currentPane) {
                    if (smoothMove && isAnimating()) {
                        // Wait for the animation to finish.
                    } else {
                        if (l != null) {
                            l.onPaneReached(currentPane);
                        }
                        cancel();
                    }
                } else {
                    // Keep moving.
                    if (targetPane < currentPane) {
                        scrollToPane(getCurrentPane() - 1);
                    } else {
                        scrollToPane(getCurrentPane() + 1);
                    }
                    postDelayed(this, 100);
                }
            } else {
                cancel();
            }
        }

        /**
         * Cancels this task. This object can be reused later.
         *
         * @return true if the task was active and has been canceled
         */
        boolean cancel() {
            // Unlocks touch and removes any queued step; a task that is not active is left
            // untouched.
            if (active) {
                l = null;
                active = false;
                removeCallbacks(this);
                setTouchLocked(false);
                return true;
            }
            return false;
        }

        boolean isReadyToFinish() {
            return active && smoothMove;
        }

        boolean isActive() {
            return active;
        }

        /**
         * The immediate argument is stored as smoothMove. The first step runs on the next message
         * loop pass, not within this call.
         */
        boolean start(int pane, PaneMovementListener listener, boolean immediate) {
            if (active) {
                return false;
            }
            targetPane = pane;
            l = listener;
            smoothMove = immediate;
            active = true;
            setTouchLocked(true);
            post(this);
            return true;
        }
    }

    /**
     * Data changes animate only with stable ids, because only then can old and new items be
     * matched.
     */
    class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            rebuildItemMaps(adapter.hasStableIds());
        }
    }
}
