/*
 * Lays out ordinary children and drags one view across them. A startDrag overload records the view
 * being dragged, moves it into this view's coordinates and creates a DefaultTransferAnimation.
 * While a view is dragged, every touch is intercepted: moves shift dragBounds and hit-test the
 * children for a DropTarget, and lifting the finger hands the view to that target or to drop(0).
 * dispatchDraw draws the dragged view through its animation and then any drop animation, asking
 * for further frames while either still runs. The touch position recorded by onInterceptTouchEvent
 * must exist before the four-argument startDrag, which uses it as the grab point.
 */
package com.sonyericsson.home.transfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import common.ActivityHelper;
import common.RectPool;
import common.DragSource;
import common.TransferController;
import common.ViewTagKeys;
import common.DefaultTransferAnimation;
import common.DropTarget;
import common.FrameScheduler;
import common.TransferAnimation;

/**
 * A view that handles drag and drop transfer of data to allow
 * dragging items from one view to another.
 */
public class TransferView extends RelativeLayout
    implements TransferController, DropTarget.DropListener {
    /**
     * View interface for the transfer view focus handling.
     */
    public interface TransferFocusHandler {

        /**
         * @see android.view.ViewGroup#onRequestFocusInDescendants(int, android.graphics.Rect)
         *
         * @param direction the direction of the request.
         * @param previouslyFocusedRect the previously focused rectangle.
         *
         * @return TRUE if event was consumed.
         */
        boolean onRequestFocus(int direction, Rect previouslyFocusedRect);

        /**
         * @see View#dispatchUnhandledMove(View, int)
         *
         * @param focused the previously focused view.
         * @param direction the focus direction
         *
         * @return TRUE if event was consumed.
         */
        boolean onUnhandledMove(View focused, int direction);
    }

    /**
     * An Interface for listening to certain transfer events.
     */
    public interface TransferViewListener {
        /**
         * Called when a picked up view has been dropped.
         * @param wasDragCancelled
         *            true if the dragging where cancelled, false otherwise
         */
        void onDragFinished(boolean wasDragCancelled);

        /**
         * Will be called when the view will be dragged.
         * @param draggedView the view that is dragged
         */
        void onPickup(View draggedView);
    }

    /**
     * If the origin object has a WeakReference to the drop target, store that
     * reference with this key.
     * @see android.view.View#setTag(int, Object)
     */
    public static final int dropTagKey = ViewTagKeys.newKey();

    /**
     * Non-null exactly while a drag is shown; isDragging, the touch handlers and dispatchDraw all
     * key off it.
     */
    private View dragView;

    /**
     * The target last found by updateDropTarget; it gets onDragExit when the drag leaves it.
     */
    private DropTarget dropTarget;
    /**
     * Set only by the four-argument startDrag and cleared on ACTION_UP. While dragView is set but
     * this is false, touches are consumed without moving anything.
     */
    private boolean dragging;

    private boolean resetFocusability;

    private View animatingView;
    private Rect animationRect;
    private TransferAnimation dragAnimation;
    private TransferAnimation dropAnimation;
    private TransferViewListener transferListener;

    private TransferFocusHandler focusHandler;

    private DragSource dragSource;

    /**
     * Last recorded touch position; updated on intercepted touches before a drag and after each
     * handled touch event during one.
     */
    private int downX;
    private int downY;

    /**
     * Distance from the dragged rectangle's top-left corner to the grab point, kept so the same
     * point stays under the finger.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Current rectangle of the dragged view in this view's coordinates, handed to the drag
     * animation on each draw.
     */
    private Rect dragBounds;

    /**
     * Layer type the dragged view had before the drag; restored by reset, by drop or when the drop
     * animation finishes.
     */
    private int originalLayerType;

    private View.OnHoverListener hoverListener;

    private FrameScheduler frameScheduler;

    /**
     * Constructor.
     * @param context application context
     * @param attrs attribute set
     */
    public TransferView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // requestFocus reapplies this setting when resetFocusability is set.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        dragBounds = RectPool.obtain();
        frameScheduler = FrameScheduler.create(this);
    }

    /**
     * Shifts the view so its top-left lands on (x, y): a left edge at 10 and x of 25 give an
     * offset of 15.
     */
    private void moveDragView(final int x, final int y) {
        int dragViewX = dragView.getLeft();
        int dragViewY = dragView.getTop();
        dragView.offsetLeftAndRight(x - dragViewX);
        dragView.offsetTopAndBottom(y - dragViewY);
    }

    private DropTarget updateDropTarget(final int x, final int y) {
        Rect rect = RectPool.obtain();
        dragAnimation.getRect(rect);
        // The view is snapped to the animation's rectangle before hit-testing, so the test uses
        // where it is actually drawn.
        moveDragView(rect.left, rect.top);
        RectPool.recycle(rect);
        DropTarget newDropTarget = findDropTarget(this, x, y);
        // Only the old target is told about leaving; the new one learns of the drag through
        // acceptsDrag during the search.
        if (dropTarget != null && newDropTarget != dropTarget) {
            dropTarget.onDragExit(dragAnimation);
            ActivityHelper.clearHover();
        }
        dropTarget = newDropTarget;
        return dropTarget;
    }

    /**
     * Searches children from last to first and returns the first accepting target. For each
     * visible child overlapping the dragged view, the dragged view and the point are shifted into
     * the child's coordinates: a child at (100, 50) turns a touch at (130, 80) into (30, 30). A
     * WeakReference tag takes precedence over the child itself; when such a tag is present the
     * child is neither asked itself nor searched. Nested groups are searched recursively.
     */
    private DropTarget findDropTarget(final ViewGroup parent, final int x, final int y) {
        Rect childRect = RectPool.obtain();
        Rect dragRect = RectPool.obtain();
        DropTarget result = null;
        for (int i = parent.getChildCount() - 1; i >= 0 && result == null; i--) {
            View v = parent.getChildAt(i);
            Object tag = v.getTag(dropTagKey);
            v.getHitRect(childRect);
            dragView.getHitRect(dragRect);
            if (v.getVisibility() == VISIBLE && Rect.intersects(childRect, dragRect)) {
                int offsetX = v.getLeft();
                int offsetY = v.getTop();
                dragView.offsetLeftAndRight(-offsetX);
                dragView.offsetTopAndBottom(-offsetY);
                if (tag != null && tag instanceof WeakReference<?>) {
                    WeakReference<?> ref = (WeakReference<?>) tag;
                    Object o = ref.get();
                    if (o != null && o instanceof DropTarget) {
                        DropTarget target = (DropTarget) o;
                        if ((target).acceptsDrag(dragView, x - offsetX, y - offsetY, dragAnimation)) {
                            result = target;
                        }
                    }
                } else if (v instanceof DropTarget
                        && ((DropTarget) v).acceptsDrag(dragView, x - offsetX, y - offsetY, dragAnimation)) {
                    result = (DropTarget) v;
                } else if (v instanceof ViewGroup) {
                    result = findDropTarget((ViewGroup) v, x - offsetX, y - offsetY);
                }
                // Undoes the temporary shift so the dragged view keeps this view's coordinates for
                // later children and callers.
                dragView.offsetLeftAndRight(offsetX);
                dragView.offsetTopAndBottom(offsetY);
            }
        }
        RectPool.recycle(dragRect);
        RectPool.recycle(childRect);
        return result;
    }

    private static void setLayerTypeIfChanged(final View v, final int layerType) {
        if (layerType != v.getLayerType()) {
            v.setLayerType(layerType, null);
        }
    }

    /**
     * Adds the left and top offsets of the ancestor and each of its parents, stopping below this
     * view, then moves the view by the sum, turning a position relative to the ancestor into one
     * relative to this view. A reference at (20, 0) inside a child at (0, 300) gives an offset of
     * (20, 300). The walk also stops at the first parent that is not a ViewGroup.
     */
    private void offsetToAncestor(final View view, final View ancestor) {
        View v = ancestor;
        int offsetX = 0;
        int offsetY = 0;
        while (v != null && v != this) {
            offsetX += v.getLeft();
            offsetY += v.getTop();
            ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                v = (ViewGroup) parent;
            } else {
                v = null;
            }
        }
        view.offsetLeftAndRight(offsetX);
        view.offsetTopAndBottom(offsetY);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The dragged view and drop animation are drawn after the children so they appear on top.
        super.dispatchDraw(canvas);
        // Draws the dragged view.
        if (dragView != null) {
            // A true result means the animation needs more frames.
            if (dragAnimation.draw(dragView, canvas, dragBounds, SystemClock.uptimeMillis())) {
                frameScheduler.scheduleFrame();
            }
        }
        // Draws the drop animation and clears it once it has finished.
        if (dropAnimation != null) {
            if (dropAnimation.draw(animatingView,
                    canvas, animationRect, SystemClock.uptimeMillis())) {
                frameScheduler.scheduleFrame();
            } else {
                // A finished drop animation is cleared and its view's layer type restored; one
                // more frame is requested so the screen is redrawn without it.
                dropAnimation = null;
                animationRect = null;
                setLayerTypeIfChanged(animatingView, originalLayerType);
                animatingView = null;
                frameScheduler.scheduleFrame();
            }
        }
    }

    @Override
    public boolean dispatchUnhandledMove(final View focused, final int direction) {
        if (focusHandler != null && focusHandler.onUnhandledMove(focused, direction)) {
            return true;
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onInterceptHoverEvent(final MotionEvent event) {
        boolean handled = false;
        if (hoverListener != null) {
            // The hover listener sees events first; the default handling runs only if it declines
            // them.
            handled = hoverListener.onHover(this, event);
        }
        if (!handled) {
            handled = super.onInterceptHoverEvent(event);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // During a drag, every event goes to onTouchEvent and children stop receiving touches.
        if (dragView != null) {
            onTouchEvent(ev);
            return true;
        }
        // The recorded position becomes the grab point if a startDrag follows.
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        return false;
    }

    @Override
    protected boolean onRequestFocusInDescendants(final int direction,
            final Rect previouslyFocusedRect) {
        if (focusHandler != null && focusHandler.onRequestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (dragView != null) {
            if (!dragging) {
                return true;
            }
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (action == MotionEvent.ACTION_MOVE) {
                // Moves the rectangle so its corner sits at the touch minus the grab offset:
                // offset (15, 10) and touch (200, 300) give a corner at (185, 290).
                int deltaX = x - (dragBounds.left + offsetX);
                int deltaY = y - (dragBounds.top + offsetY);
                dragBounds.offset(deltaX, deltaY);

                updateDropTarget(x, y);
            }
            if (action == MotionEvent.ACTION_UP) {
                // The drop position is the one recorded by the previous event, as downX and downY
                // are updated only below.
                DropTarget target = updateDropTarget(downX, downY);
                if (target != null) {
                    target.onDrop(dragView, dragAnimation, this);
                } else {
                    // Without a target the drag source receives an ordinary drop.
                    drop(0);
                }
                dragging = false;
            }
            invalidate();
            downX = x;
            downY = y;
            return true;
        }
        return false;
    }

    @Override
    public boolean requestFocus(final int direction, final Rect previouslyFocusedRect) {
        // Restores after-descendants focus order whenever this view is asked to take focus.
        if (resetFocusability) {
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Sets the focus handler for this view.
     *
     * @param handler The focus handler to set.
     */
    public void setFocusHandler(final TransferFocusHandler handler) {
        focusHandler = handler;
    }

    /**
     * Sets the parent hover listener to be notified of the hover change.
     *
     * @param listener A View.OnHoverListener.
     */
    public void setOnInterceptHoverListener(final View.OnHoverListener listener) {
        hoverListener = listener;
    }

    /**
     * Should focusability be reset when this view gains focus.
     *
     * @param reset True to reset.
     */
    public void setResetFocusability(final boolean reset) {
        resetFocusability = reset;
    }

    /**
     * Sets the transfer listener.
     *
     * @param listener The listener.
     */
    public void setTransferListener(final TransferViewListener listener) {
        transferListener = listener;
    }

    @Override
    public void setTransferStartPosition(final View startView, final View referenceView) {
        // Moves the start view into this view's coordinates, then its hit rectangle becomes the
        // start rectangle used by the two-argument startDrag.
        offsetToAncestor(startView, referenceView);
        startView.getHitRect(dragBounds);
    }

    @Override
    public void reset() {
        if (dragView != null) {
            // Ends the drag without notifying the drag source, transfer listener or drop target.
            setLayerTypeIfChanged(dragView, originalLayerType);
        }
        dragView = null;
        frameScheduler.scheduleFrame();
    }

    @Override
    public boolean isDropAllowed() {
        // False whenever no drag source is active.
        return dragSource != null ? dragSource.canDrop() : false;
    }

    @Override
    public boolean isDragging() {
        return dragView != null;
    }

    @Override
    public TransferAnimation startDrag(final View dragView, final Rect bounds) {
        this.dragView = dragView;
        originalLayerType = dragView.getLayerType();
        dragAnimation = new DefaultTransferAnimation();
        setLayerTypeIfChanged(this.dragView, dragAnimation.getLayerType());

        // The animation starts from a rectangle the size of bounds centred on the start rectangle,
        // while later frames draw with bounds itself. A start rectangle (0, 0, 100, 100) and 40x60
        // bounds give (30, 20, 70, 80). This overload leaves dragSource and the dragging flag as
        // they were.
        int centerX = (dragBounds.left + dragBounds.right) / 2;
        int centerY = (dragBounds.top + dragBounds.bottom) / 2;
        int halfWidth = bounds.width() / 2;
        int halfHeight = bounds.height() / 2;
        dragBounds.set(centerX - halfWidth, centerY - halfHeight,
                centerX + halfWidth, centerY + halfHeight);
        dragAnimation.update(dragBounds, 0, 0, SystemClock.uptimeMillis());
        dragBounds.set(bounds);
        frameScheduler.scheduleFrame();
        return dragAnimation;
    }

    @Override
    public TransferAnimation startDrag(final DragSource dragSource,
            final View dragView, final View referenceView) {
        // Null bounds make the dragged view's own hit rectangle the starting rectangle.
        return startDrag(dragSource, dragView, null, referenceView);
    }

    /**
     * Starts a drag.
     *
     * @param dragSource
     *            The drag source object.
     * @param dragView
     *            The view to hold the drag image.
     * @param bounds
     *            The object to hold the bounds of the drag.
     * @param referenceView
     *            The original view whose position the drag image is set relative to.
     * @return The animation object controlling the drag.
     */
    @Override
    public TransferAnimation startDrag(final DragSource dragSource,
            final View dragView, final Rect bounds, final View referenceView) {
        this.dragSource = dragSource;
        this.dragView = dragView;
        originalLayerType = dragView.getLayerType();
        dragging = true;
        // The view is moved into this view's coordinates before its hit rectangle is read, so the
        // rectangle and the grab point share one coordinate space.
        offsetToAncestor(this.dragView, referenceView);
        dragAnimation = new DefaultTransferAnimation();
        setLayerTypeIfChanged(this.dragView, dragAnimation.getLayerType());
        Rect b = RectPool.obtain();
        if (bounds != null) {
            b.set(bounds);
        } else {
            dragView.getHitRect(b);
        }
        // A touch at (120, 240) on a rectangle whose corner is at (100, 200) gives a grab offset
        // of (20, 40).
        offsetX = downX - b.left;
        offsetY = downY - b.top;
        dragAnimation.update(b, offsetX, offsetY, SystemClock.uptimeMillis());
        dragBounds.set(b);
        RectPool.recycle(b);
        if (transferListener != null) {
            // The listener hears of the pickup before the animation receives COMMAND_PICKUP.
            transferListener.onPickup(this.dragView);
        }
        dragAnimation.sendCommand("COMMAND_PICKUP", 0, 0, null);
        // Positions the dragged view and finds the first target right away, before any move event.
        updateDropTarget(downX, downY);
        return dragAnimation;
    }

    @Override
    public void endDrag() {
        // Calling this with no drag in progress does nothing.
        if (dragView != null) {
            if (dropTarget != null) {
                dropTarget.onDragExit(dragAnimation);
            }
            drop(0);
        }
    }

    @Override
    public void drop(final int type) {
        // Type 1 cancels the drag and reports it as cancelled to the listener. Type 0 asks the
        // source for a drop animation seeded with the drag animation; when one is returned it
        // starts from the dragged view's hit rectangle. Type 2 asks the source with no drag
        // animation. Any other type only notifies the listener and clears state.
        dragAnimation.sendCommand("COMMAND_DROP", 0, 0, null);
        if (dragSource != null) {
            if (type == 1) {
                dragSource.cancel();
            } else if (type == 0) {
                dropAnimation = dragSource.drop(dragView, dragAnimation);
                if (dropAnimation != null) {
                    animatingView = dragView;
                    animationRect = new Rect();
                    animatingView.getHitRect(animationRect);
                    setLayerTypeIfChanged(dragView, dropAnimation.getLayerType());
                    dropAnimation.update(
                            animationRect, 0, 0, SystemClock.uptimeMillis());
                }
            } else if (type == 2) {
                dropAnimation = dragSource.drop(dragView, null);
            }
        }
        if (transferListener != null) {
            transferListener.onDragFinished(type == 1);
        }
        frameScheduler.scheduleFrame();
        dragSource = null;
        // While a type 0 drop animation runs, the layer type is restored by dispatchDraw when it
        // ends instead of here.
        if (dropAnimation == null && dragView != null) {
            setLayerTypeIfChanged(dragView, originalLayerType);
        }
        dragView = null;
        dropTarget = null;
    }

    @Override
    public boolean isDragged(final View view) {
        // Compares identity, not equality, with the view being dragged.
        return dragView != null && dragView == view;
    }
}
