package com.sonyericsson.home.layer.desktop;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadania.launcher.R;

/**
 * A helper view that is used to resize a Widget
 * on the desktop.
 */
public class DesktopResizeFrameView extends FrameLayout {
    /**
     * Frame bounds in parent coordinates, excluding the parent's padding.
     */
    private final Rect bounds = new Rect();
    /**
     * Whole-cell change per edge from the last resizeBy; reset on every call.
     */
    private final Rect delta = new Rect();

    private boolean leftDrag = false;
    private boolean rightDrag = false;
    private boolean topDrag = false;
    private boolean bottomDrag = false;

    private final int resizeDirections;
    private final View parentView;
    private final int cellHeight;
    private final int cellWidth;
    private final View target;
    private final DesktopRect cellRect;
    private final int spanX;
    private final int spanY;
    private final ImageView leftHandle;
    private final ImageView rightHandle;
    private final ImageView topHandle;
    private final ImageView bottomHandle;
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;

    private final int doubleHandleSize;
    private int handleSize;

    private int startWidth;
    private int startHeight;
    private int startLeft;
    private int startTop;
    private int offsetX;
    private int offsetY;

    /**
     * Constructor for DesktopResizeFrameView.
     *
     * @param context Android Context.
     * @param parentView The parent containing view.
     * @param cellWidth Cell width of the screen.
     * @param cellHeight Cell height of the screen.
     * @param target The View being resized.
     * @param rect DesktopRect for the View.
     * @param resizeDirections Which axes can be moved.
     * @param spanX Number of cells in X-direction.
     * @param spanY Number of cells in Y-direction.
     * @param padding Padding around the target, or null for a default.
     */
    public DesktopResizeFrameView(Context context, View parentView, int cellWidth, int cellHeight,
            View target, DesktopRect rect, int resizeDirections, int spanX, int spanY,
            Rect padding) {
        super(context);

        this.parentView = parentView;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.target = target;
        this.cellRect = rect;
        this.resizeDirections = resizeDirections;
        this.spanX = spanX;
        this.spanY = spanY;

        final float density = context.getResources().getDisplayMetrics().density;
        // Handle size is 24dp; at density 2 that is 48 px.
        handleSize = (int)Math.ceil(24 * density);
        if (padding == null) {
            int defaultPadding = (int)Math.ceil(8 * density);
            padding = new Rect(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }
        // Enlarges the frame past the target so the handles fit outside the padding; it never goes
        // negative.
        insetLeft = Math.max(handleSize - padding.left, 0);
        insetTop = Math.max(handleSize - padding.top, 0);
        insetRight = Math.max(handleSize - padding.right, 0);
        insetBottom = Math.max(handleSize - padding.bottom, 0);
        // Width of the touch zone near each edge used to pick a drag edge.
        doubleHandleSize = handleSize * 2;

        setBackgroundResource(R.drawable.widget_resize_frame_holo);
        setPadding(0, 0, 0, 0);

        leftHandle = new ImageView(context);
        leftHandle.setImageResource(R.drawable.widget_resize_handle_left);
        addView(leftHandle, new FrameLayout.LayoutParams(-2, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        rightHandle = new ImageView(context);
        rightHandle.setImageResource(R.drawable.widget_resize_handle_right);
        addView(rightHandle, new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        topHandle = new ImageView(context);
        topHandle.setImageResource(R.drawable.widget_resize_handle_top);
        addView(topHandle, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        bottomHandle = new ImageView(context);
        bottomHandle.setImageResource(R.drawable.widget_resize_handle_bottom);
        addView(bottomHandle, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Exact matches only; other values keep all four handles visible.
        if (resizeDirections == AppWidgetProviderInfo.RESIZE_HORIZONTAL) {
            topHandle.setVisibility(GONE);
            bottomHandle.setVisibility(GONE);
        } else if (resizeDirections == AppWidgetProviderInfo.RESIZE_VERTICAL) {
            leftHandle.setVisibility(GONE);
            rightHandle.setVisibility(GONE);
        }

        updateBounds();
    }

    /**
     * Gets the number of cells in X-direction of the View.
     *
     * @return Number of cells.
     */
    public int getSpanX() {
        return spanX;
    }

    /**
     * Gets the View being resized.
     *
     * @return The resized View.
     */
    public View getTarget() {
        return target;
    }

    /**
     * Update the internal bounds from the position and size
     * of the target view, and shows all handles.
     */
    public void updateBounds() {
        // The frame is the target's size plus the insets on each side.
        final int w = target.getWidth() + insetLeft + insetRight;
        final int h = target.getHeight() + insetTop + insetBottom;
        final int left = target.getLeft() - parentView.getPaddingLeft() - insetLeft;
        final int top = target.getTop() - parentView.getPaddingTop() - insetTop;
        bounds.set(left, top, left + w, top + h);
        leftHandle.setAlpha(1f);
        rightHandle.setAlpha(1f);
        topHandle.setAlpha(1f);
        bottomHandle.setAlpha(1f);
    }

    /**
     * Gets the number of cells in Y-direction of the View.
     *
     * @return Number of cells.
     */
    public int getSpanY() {
        return spanY;
    }

    /**
     * Gets the DesktopRect for the View.
     *
     * @return The DesktopRect.
     */
    public DesktopRect getCellRect() {
        return cellRect;
    }

    /**
     * Gets the change in cells of the last resize step.
     *
     * @return The change in cells for each edge.
     */
    public Rect getDelta() {
        return delta;
    }

    /**
     * Resizes the View by dx px in X-direction and dy px in Y-direction.
     *
     * @param dx The delta X movement.
     * @param dy The delta Y movement.
     */
    public void resizeBy(int dx, int dy) {
        final int containerWidth = parentView.getWidth() -
                parentView.getPaddingLeft() - parentView.getPaddingRight();
        final int containerHeight = parentView.getHeight() -
                parentView.getPaddingBottom() - parentView.getPaddingTop();

        // Clamp the resize delta
        if (leftDrag) {
            // Keeps the left edge from going past the container's left edge, and keeps a minimum
            // width of four handle sizes.
            dx = Math.max(-startLeft - handleSize, dx);
            dx = Math.min(startWidth - doubleHandleSize * 2, dx);
        } else if (rightDrag) {
            // The right edge is limited by the container width, less the handle overhang.
            final int maxRight = startLeft + startWidth - handleSize;
            dx = Math.min(containerWidth - maxRight, dx);
            dx = Math.max(-startWidth + doubleHandleSize * 2, dx);
        }

        if (topDrag) {
            dy = Math.max(-startTop - handleSize, dy);
            dy = Math.min(startHeight - doubleHandleSize * 2, dy);
        } else if (bottomDrag) {
            final int maxBottom = startTop + startHeight - handleSize;
            dy = Math.min(containerHeight - maxBottom, dy);
            dy = Math.max(-startHeight + doubleHandleSize * 2, dy);
        }

        if (leftDrag) {
            bounds.left = dx + startLeft;
        } else if (rightDrag) {
            bounds.right = dx + startLeft + startWidth;
        }

        if (topDrag) {
            bounds.top = dy + startTop;
        } else if (bottomDrag) {
            bounds.bottom = dy + startTop + startHeight;
        }

        // Drag in cells since the last step; offsetX/Y hold the cells already reported.
        float offsetDx = (float)dx / cellWidth - offsetX;
        float offsetDy = (float)dy / cellHeight - offsetY;

        int cellDx = 0;
        int cellDy = 0;

        // A cell is reported only past two thirds of a cell, which gives hysteresis.
        if (Math.abs(offsetDx) > .66f) {
            cellDx = Math.round(offsetDx);
        }
        if (Math.abs(offsetDy) > .66f) {
            cellDy = Math.round(offsetDy);
        }

        delta.set(0, 0, 0, 0);

        boolean didDeltaChange = cellDx != 0 || cellDy != 0;

        if (didDeltaChange) {
            if (leftDrag) {
                // For the left edge, moving right (positive dx) shrinks the widget, so the sign is
                // flipped.
                int d = -cellDx;
                offsetX -= d;
                delta.left = d;
            } else if (rightDrag) {
                offsetX += cellDx;
                delta.right = cellDx;
            }

            if (topDrag) {
                int d = -cellDy;
                offsetY -= d;
                delta.top = d;
            } else if (bottomDrag) {
                offsetY += cellDy;
                delta.bottom = cellDy;
            }
        }
    }

    /**
     * Gets the View's current bounds. Different than the bounds
     * of the target View being resized.
     *
     * @return The View bounds.
     */
    public Rect getBounds() {
        return bounds;
    }

    /**
     * Starts a drag action for a given x and y touch location,
     * picking the edges near the touch that may be resized.
     *
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @return true if the drag action can be started.
     */
    public boolean startDrag(int x, int y) {
        // Left and right need horizontal resizing, top and bottom need vertical. rightAllowed
        // holds the vertical flag.
        boolean leftAllowed = (resizeDirections & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
        boolean rightAllowed = (resizeDirections & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;
        leftDrag = x < doubleHandleSize && leftAllowed;
        rightDrag = x > getWidth() - doubleHandleSize && leftAllowed;
        topDrag = y < doubleHandleSize && rightAllowed;
        bottomDrag = y > getHeight() - doubleHandleSize && rightAllowed;

        boolean allowed = leftDrag || rightDrag || topDrag || bottomDrag;
        // Captures the start geometry and resets the cell offsets; this runs even when no edge is
        // picked.
        startWidth = getMeasuredWidth();
        startHeight = getMeasuredHeight();
        startLeft = getLeft() - parentView.getPaddingLeft();
        startTop = getTop() - parentView.getPaddingTop();
        offsetX = 0;
        offsetY = 0;

        // Only the dragged handles stay visible; updateBounds shows all of them again.
        if (allowed) {
            leftHandle.setAlpha(leftDrag ? 1f : 0f);
            rightHandle.setAlpha(rightDrag ? 1f : 0f);
            topHandle.setAlpha(topDrag ? 1f : 0f);
            bottomHandle.setAlpha(bottomDrag ? 1f : 0f);
        }

        return allowed;
    }
}
