package com.sonyericsson.paneview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;

import com.quadania.launcher.R;
import com.sonyericsson.home.layer.cui.PickerPaneIndicator;

import common.StageAnimator;

/**
 * A variant of {@link PaneView} that snaps to a specific grid.
 *
 */
public class PickerPaneView extends PaneView {

    private boolean gridlinesEnabled;

    private PickerPaneIndicator paneIndicator;

    private Paint gridPaint;

    private int contentWidth;

    private int contentHeight;

    private float[] gridLines;

    /**
     * Number of rows.
     */
    private int rowIndex = -1;

    /**
     * Number of columns.
     */
    private int columnIndex = -1;

    private int cellWidth;

    private int cellHeight;

    private int pageExtent;

    /**
     * Spring dynamics for the picker; stiffness and damping come from raw resources so they can be
     * tuned without code changes.
     */
    static final class PickerDynamics extends StageAnimator {

        PickerDynamics(Context context) {
            Resources res = context.getResources();
            TypedValue stiffness = new TypedValue();
            TypedValue damping = new TypedValue();
            res.getValue(R.raw.pane_dynamics_stiffness, stiffness, false);
            res.getValue(R.raw.pane_dynamics_damping, damping, false);
            setSpring(stiffness.getFloat(), damping.getFloat());
            setThreshold(6.0F);
        }

        @Override
        public void onPositionUpdated(float position) {
        }

        /**
         * The incoming velocity is ignored; the velocity is always reset to zero.
         */
        @Override
        public void resetVelocity(float newVelocity) {
            mVelocity = 0;
        }

        /**
         * Sets the target to the last column position at which the final page is still filled.
         * Example: 10 children, 3 columns by 2 rows, container width equal to one page, 5 child
         * columns: the last page holds 4 children over 2 columns, pages = 0 + 1/3, target = 5 - 1
         * - 1/3 = 3.67.
         */
        void updateBounds(int childCount, int childColumns, int containerWidth, int cellWidth,
                int columnIndex, int rowIndex) {
            // columnIndex and rowIndex must both be positive here, or the modulo and division
            // below fail or give no usable bound.
            int countPerPage = columnIndex * rowIndex;
            int childrenOnLastPage = childCount % countPerPage;
            int colsOnLastPage = columnIndex;
            if (childrenOnLastPage != 0) {
                colsOnLastPage = (int)FloatMath.ceil((float)childrenOnLastPage / rowIndex);
            }
            // Number of extra pages the container shows beyond one page width; zero when the
            // container is exactly one page wide.
            float pages = (containerWidth - cellWidth * columnIndex) /
                    (float)(cellWidth * columnIndex);
            pages += (float)(columnIndex - colsOnLastPage) / columnIndex;
            // Clamped at zero so that content shorter than the container does not scroll.
            mTarget = Math.max(childColumns - 1 - pages, 0);
        }

        float getTargetPosition() {
            return mTarget;
        }
    }

    /**
     * Default constructor
     *
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PickerPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaneDynamics(new PickerDynamics(context));
    }

    private void drawGridLine(Canvas canvas, int linePosition) {
        canvas.save();
        canvas.translate(linePosition, 0);
        canvas.drawLines(gridLines, gridPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentWidth = right - left;
        contentHeight = bottom - top;
        // Number of pages visible at once; for example a 720 px container with a 480 px page gives
        // 1.5.
        mVisibleItemThreshold = (float)(contentWidth - pageExtent) / pageExtent + 1;

        // cellWidth and cellHeight must be non-zero here or the division throws. Each line takes
        // four floats: x0, y0, x1, y1.
        gridLines = new float[(contentWidth / cellWidth + contentHeight / cellHeight) * 4];
        int index = 0;
        // Vertical lines span the full height; <= includes the right edge when the width is an
        // exact multiple of the cell width.
        for (int i = cellWidth; i <= contentWidth; i += cellWidth) {
            gridLines[index++] = i;
            gridLines[index++] = 0;
            gridLines[index++] = i;
            gridLines[index++] = contentHeight;
        }
        // Horizontal lines stop at pageExtent, so each drawn copy covers one page width.
        for (int i = cellHeight; i < contentHeight; i += cellHeight) {
            gridLines[index++] = 0;
            gridLines[index++] = i;
            gridLines[index++] = pageExtent;
            gridLines[index++] = i;
        }
        // Bounds are refreshed before super.onLayout so the indicator and children see the new
        // target.
        PickerDynamics dynamics = (PickerDynamics)mPaneDynamics;
        dynamics.updateBounds(mSortedItems.size(), mPaneCount,
                right - left, cellWidth, columnIndex, rowIndex);
        if (paneIndicator != null) {
            paneIndicator.setPosition(dynamics.getPosition(), dynamics.getTargetPosition());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * @param enabled Whether or not to enable drawing of gridlines. The line color can be set
     *        using {@link #setGridlinesColor(int)}.
     */
    public void setEnableDrawingGridlines(boolean enabled) {
        gridlinesEnabled = enabled;
        if (enabled) {
            if (gridPaint == null) {
                gridPaint = new Paint();
                gridPaint.setColor(Color.WHITE);
            }
        } else {
            gridPaint = null;
        }
    }

    /**
     * Sets the grid params.
     *
     * @param row Number of rows. <0 will trigger {@code IllegalArgumentException}.
     * @param col Number of columns. <0 will trigger
     *        {@code IllegalArgumentException}.
     * @param wCell Width of a cell. <0 will trigger {@code IllegalArgumentException}.
     * @param hCell Height of a cell. <0 will trigger {@code IllegalArgumentException}.
     */
    public void setGridParams(int row, int col, int wCell, int hCell) {
        if (row >= 0 && col >= 0 && wCell >= 0 && hCell >= 0) {
            rowIndex = row;
            columnIndex = col;
            cellWidth = wCell;
            cellHeight = hCell;
            // Pixel width of one page; positions are measured in these units by toPixels.
            pageExtent = cellWidth * columnIndex;
        } else {
            throw new IllegalArgumentException(String.format("bad args: row=%d, col=%d - cell: " +
            		"%dx%d", row, col, wCell, hCell));
        }
    }

    /**
     * @param color The color to apply to gridlines.
     */
    public void setGridlinesColor(int color) {
        // Can be called before gridlines are enabled; the colour is kept even though nothing is
        // drawn until they are.
        if (gridPaint == null) {
            gridPaint = new Paint();
        }
        gridPaint.setColor(color);
    }

    /**
     * Sets the indicator for the pane.
     *
     * @param indicator View indicating which part of the pane that is visible.
     */
    public void setPaneIndicator(PickerPaneIndicator indicator) {
        paneIndicator = indicator;
    }

    /**
     * Converts a pane position to pixels in page units. When mirrored, the axis is flipped and
     * anchored at the right edge: position 0 with 720 px content and a 480 px page gives 240.
     */
    @Override
    protected int toPixels(float position) {
        int pixels;
        if (mMirrored) {
            pixels = Math.round(-position * pageExtent);
            pixels += contentWidth - pageExtent;
        } else {
            pixels = Math.round(pageExtent * position);
        }
        return pixels;
    }

    @Override
    public int getScrollOffset() {
        // Uses the base conversion, not the page-based override, for the scroll offset.
        return super.toPixels(mScrollDynamics.getPosition());
    }

    @Override
    protected void updateVisibleItems() {
        super.updateVisibleItems();
        if (paneIndicator != null) {
            paneIndicator.setPosition(mPaneDynamics.getPosition(),
                    ((PickerDynamics)mPaneDynamics).getTargetPosition());
        }
    }

    /**
     * @return the current position of the pane dynamics
     */
    public float createSettleRunnable() {
        return mPaneDynamics.getPosition();
    }

    @Override
    protected void drawBackplate(Canvas canvas) {
        super.drawBackplate(canvas);
        // Grid lines are drawn only after setGridParams has set positive rows and columns, since
        // both start at -1.
        if (gridlinesEnabled && rowIndex > 0 && columnIndex > 0) {
            int scroll = getCurrentPane();
            float pos = mPaneDynamics.getPosition();
            // Draw the grid for the current pane and its two neighbours.
            for (int i = -1; i < 2; ++i) {
                drawGridLine(canvas, gridLinePosition(pos, scroll + i));
            }
        }
    }

    @Override
    protected void rebuildItemMaps(boolean updateItems) {
        super.rebuildItemMaps(updateItems);

        if (paneIndicator != null) {
            paneIndicator.setPosition(mPaneDynamics.getPosition(),
                    ((PickerDynamics)mPaneDynamics).getTargetPosition());
        }
    }
}
