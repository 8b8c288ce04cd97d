package com.velnenor.home.desktop;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Group;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;
import com.velnenor.grid.Grid;
import com.velnenor.grid.GridRect;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageView;

import java.util.ArrayList;

/**
 * A component that displays a resizable frame that can be used to modify the span of
 * an item in a grid.
 */
public class ResizableFrame extends Component implements Scene.Touchable {

    private static final long FADE_DURATION = 200L;

    private static final long FRAME_ANIM_DURATION = 200L;

    /**
     * Handle thickness is this fraction of the scene's average size, recomputed on every size
     * change.
     */
    private static final float HANDLE_THICKNESS = 0.15f;

    /**
     * Pivot fraction along the handle's thickness; outer edges use 1 - HANDLE_PIVOT so each handle
     * sits mostly outside the border it belongs to.
     */
    private static final float HANDLE_PIVOT = 0.33f;

    private static final String HANDLE_IMAGE_NAME = "HandleImage";

    /**
     * Item view padding, subtracted from the frame size so the border is drawn inside it.
     */
    private Rect mDefaultPadding = new Rect();

    private PageItemView mPageItemView;

    private Grid mGrid;

    private ResizableFrameListener mListener;

    /**
     * Cell bounds the frame currently covers; copied out by getCellBounds so callers cannot change
     * it.
     */
    private GridRect mCellBounds;

    /**
     * Limits used when snapping on release: one extra column and row past the current bounds.
     */
    private GridRect mAllowedCellBounds;

    private ResizeHandle mHandleLeft;

    private ResizeHandle mHandleTop;

    private ResizeHandle mHandleRight;

    private ResizeHandle mHandleBottom;

    private NinePatchImage mBorder;

    /**
     * Handles pressed in the current gesture; cleared on release after the others fade back in.
     */
    private ArrayList<ResizableFrame.ResizeHandle> mActiveHandles;

    /**
     * Set by a handle on press and consumed by the next onTouchEvent, which fades out the other
     * handles.
     */
    private boolean mWasPressed;

    private boolean mWasReleased;

    private Group mHandles;

    /**
     * Frame edges in pixels relative to the grid origin; changed continuously while dragging and
     * rounded to cells.
     */
    private float mFrameLeft;

    private float mFrameTop;

    private float mFrameRight;

    private float mFrameBottom;

    private boolean mHandleTouched;

    private PageItemView.ResizeInfo mResizeInfo;

    private static final int EDGE_LEFT = 0;

    private static final int EDGE_TOP = 1;

    private static final int EDGE_RIGHT = 2;

    private static final int EDGE_BOTTOM = 3;

    /**
     * Create instance.
     *
     * @param scene The scene to attach to.
     * @param grid The grid used to calculate the cells in this page.
     */
    public ResizableFrame(Scene scene, Grid grid) {
        super(scene);

        mGrid = grid;
        mCellBounds = new GridRect();
        mAllowedCellBounds = new GridRect();

        // Pivot at the top-left so setSize and move keep the frame corner where moveFrame expects
        // it.
        setPivotPoint(0, 0);

        mBorder = new NinePatchImage(scene, R.drawable.widget_resize_frame_holo);
        addChild(mBorder);

        mActiveHandles = new ArrayList<ResizableFrame.ResizeHandle>();
        mHandles = new Group(scene);
        addChild(mHandles);
        mHandleLeft = new ResizeHandle(scene, EDGE_LEFT);
        mHandleLeft.setPivotPoint(1f - HANDLE_PIVOT, 0.5f);
        mHandles.addChild(mHandleLeft);
        mHandleTop = new ResizeHandle(scene, EDGE_TOP);
        mHandleTop.setPivotPoint(0.5f, 1f - HANDLE_PIVOT);
        mHandles.addChild(mHandleTop);
        mHandleRight = new ResizeHandle(scene, EDGE_RIGHT);
        mHandleRight.setPivotPoint(HANDLE_PIVOT, 0.5f);
        mHandles.addChild(mHandleRight);
        mHandleBottom = new ResizeHandle(scene, EDGE_BOTTOM);
        mHandleBottom.setPivotPoint(0.5f, HANDLE_PIVOT);
        mHandles.addChild(mHandleBottom);


        // The four handles share one bitmap; each image gets the same name so animateUnusedHandles
        // can find it with findByName.
        Image leftHandleImage = new Image(scene, R.drawable.widget_resize_handle);
        leftHandleImage.setName(HANDLE_IMAGE_NAME);
        mHandleLeft.addChild(leftHandleImage);
        Image topHandleImage = new Image(scene, leftHandleImage.getBitmap());
        topHandleImage.setName(HANDLE_IMAGE_NAME);
        mHandleTop.addChild(topHandleImage);
        Image rightHandleImage = new Image(scene, topHandleImage.getBitmap());
        rightHandleImage.setName(HANDLE_IMAGE_NAME);
        mHandleRight.addChild(rightHandleImage);
        Image bottomHandleImage = new Image(scene, rightHandleImage.getBitmap());
        bottomHandleImage.setName(HANDLE_IMAGE_NAME);
        mHandleBottom.addChild(bottomHandleImage);

        getListeners().addBoundsChangeListener(
                new ComponentListeners.BoundsChangeListener() {

                    @Override
                    public void onSizeChanged(Component c, float w, float h) {
                        // Recomputed here so handles follow the current scene size.
                        float handleThickness = getScene().getAverageSize() * HANDLE_THICKNESS;

                        // Layout 2 measures the border inside its padding
                        NinePatchImage bg = mBorder;
                        // Math.abs keeps the content size non-negative when the frame is smaller
                        // than its padding.
                        bg.setContentSize(
                                Math.abs(w - mDefaultPadding.left - mDefaultPadding.right),
                                Math.abs(h - mDefaultPadding.top - mDefaultPadding.bottom)
                        );
                        float paddedWidth = bg.getWidth(2);
                        float paddedHeight = bg.getHeight(2);

                        float cx = bg.getPointX(0.5f, 2);
                        float cy = bg.getPointY(0.5f, 2);
                        mHandleLeft.setPosition(bg.getPointX(0, 2), cy);
                        // Handles run one thickness longer than the border edge so they overlap at
                        // the corners.
                        mHandleLeft.setSize(handleThickness, paddedHeight + handleThickness);
                        mHandleTop.setPosition(cx, bg.getPointY(0, 2));
                        mHandleTop.setSize(paddedWidth + handleThickness, handleThickness);
                        mHandleRight.setPosition(bg.getPointX(1, 2), cy);
                        mHandleRight.setSize(handleThickness, paddedHeight + handleThickness);
                        mHandleBottom.setPosition(cx, bg.getPointY(1, 2));
                        mHandleBottom.setSize(paddedWidth + handleThickness, handleThickness);

                    }
                }
        );

        // Hidden until addToPageItemView attaches it to an item.
        setVisible(false);
    }

    /**
     * Applies a new configuration.
     *
     * @param grid New grid.
     */
    public void updateConfiguration(Grid grid) {
        // Detach first; the frame's pixel edges were computed with the old grid's cell size.
        removeFromPageItemView();
        mGrid = grid;
    }

    /**
     * Updates allowed cell bounds using current cell bounds.
     */
    public void updateAllowedCellBounds() {
        // Example: bounds col 2, span 3 become allowed col 2, span 4, so snapping may grow
        // right/bottom by one cell.
        mAllowedCellBounds.set(mCellBounds);
        mAllowedCellBounds.colSpan++;
        mAllowedCellBounds.rowSpan++;
    }

    /**
     * @return Current cell bounds of the frame.
     */
    public GridRect getCellBounds() {
        // Returns a copy so callers cannot change the frame's state.
        return new GridRect(mCellBounds);
    }

    /**
     * Adds frame to a page item view. Frame will be added as the last child of page
     * view.
     *
     * @param pageItemView PageItemView to attach to.
     * @param pageView PageView used to contain this frame.
     * @return True, if a the frame got added. False, if frame could not be added
     *              (no valid resize info available in page item view).
     */
    public boolean addToPageItemView(PageItemView pageItemView, PageView pageView) {
        PageItemView.ResizeInfo resizeInfo = pageItemView.getResizeInfo();
        // Validation may lower the resize info's minimum spans to the item's current spans.
        if (isResizeInfoValid(resizeInfo, pageItemView)) {
            mResizeInfo = resizeInfo;
            // Added as the last child so it draws above the page's items.
            pageView.addChild(this);
            mPageItemView = pageItemView;
            mDefaultPadding.set(pageItemView.getDefaultPadding());

            setVisible(true);

            // Set correct cell bounds and size
            GridRect cellBounds = mPageItemView.getItem().getLocation().grid;
            // Example: col 1, span 2, cell width 100 gives left 100 and right 300.
            mFrameLeft = cellBounds.col * mGrid.getCellWidth();
            mFrameTop = cellBounds.row * mGrid.getCellHeight();
            mFrameRight = (cellBounds.col + cellBounds.colSpan) * mGrid.getCellWidth();
            mFrameBottom = (cellBounds.row + cellBounds.rowSpan) * mGrid.getCellHeight();

            setSize(mFrameRight - mFrameLeft, mFrameBottom - mFrameTop);
            // Position follows the item view, while size comes from the grid spans.
            setPosition(pageItemView.getX(), pageItemView.getY());

            // Show/hide correct resize handles (mode bit 1: horizontal, bit 2: vertical)
            mHandleLeft.setVisible((mResizeInfo.mode & 1) != 0);
            mHandleTop.setVisible((mResizeInfo.mode & 2) != 0);
            mHandleRight.setVisible((mResizeInfo.mode & 1) != 0);
            mHandleBottom.setVisible((mResizeInfo.mode & 2) != 0);

            // Set current cell bounds
            mCellBounds.set(cellBounds);
            // Must follow mCellBounds.set, since allowed bounds derive from it.
            updateAllowedCellBounds();

            return true;
        }

        return false;
    }

    /**
     * Removes this frame from current page item view.
     */
    public void removeFromPageItemView() {
        // Safe to call repeatedly; the parent check also covers a frame never attached.
        if (mPageItemView != null) {
            setVisible(false);
            mPageItemView = null;
        }
        Component parent = getParent();
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /**
     * Checks if a ResizeInfo is valid. Checks if frame can be modified.
     *
     * @param resizeInfo Resize info.
     * @param pageItemView PageItemView to check.
     * @return "true", if ResizeInfo is ok.
     */
    private boolean isResizeInfoValid(PageItemView.ResizeInfo resizeInfo,
            PageItemView pageItemView) {

        if (resizeInfo == null) {
            return false;
        }

        GridRect cellBounds = pageItemView.getItem().getLocation().grid;
        // Clamps minimum spans to the current spans so an item already smaller than its minimum is
        // not forced to grow.
        resizeInfo.minSpanX = Math.min(resizeInfo.minSpanX, cellBounds.colSpan);
        resizeInfo.minSpanY = Math.min(resizeInfo.minSpanY, cellBounds.rowSpan);

        boolean horizontalResize = (resizeInfo.mode & 1) != 0;
        boolean verticalResize = (resizeInfo.mode & 2) != 0;
        // Resizing is offered only when the minimum span is below the grid size on an enabled
        // axis; otherwise no handle could change anything.
        boolean handle = horizontalResize && resizeInfo.minSpanX < mGrid.getNumCols();
        handle |= verticalResize && resizeInfo.minSpanY < mGrid.getNumRows();

        return handle;
    }

    /**
     * @return The page item view that this frame is assigned to.
     */
    public PageItemView getPageItemView() {
        return mPageItemView;
    }

    /**
     * Sets the associated listener to react on changes in the resizable frame.
     *
     * @param listener The listener.
     */
    public void setListener(ResizableFrameListener listener) {
        mListener = listener;
    }

    /**
     * Changes the size of the frame also updates the cell bounds.
     *
     * @param left The grid cell index for the left edge of the frame.
     * @param top The grid cell index for the to edge of the frame.
     * @param right The grid cell index for the right edge of the frame.
     * @param bottom The grid cell index for the bottom edge of the frame.
     */
    protected void changeFrameSize(int left, int top, int right, int bottom) {
        mCellBounds.col = left;
        mCellBounds.row = top;
        // Arguments are inclusive last-cell indices, so right 3 and left 2 give a span of 2.
        mCellBounds.colSpan = right - left + 1;
        mCellBounds.rowSpan = bottom - top + 1;
        if (mListener != null) {
            mListener.onResizableFrameCellBoundsChanged(this, mPageItemView, mCellBounds);
        }
    }

    /**
     * Removes view using the page item view and calls listener.
     */
    protected void exit() {
        removeFromPageItemView();
        if (mListener != null) {
            // mPageItemView is already null here because removeFromPageItemView cleared it.
            mListener.onResizableFrameExited(this, mPageItemView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The press and release flags are set by a handle's onTouch and acted on here.
        if (mWasPressed) {
            mWasPressed = false;
            animateUnusedHandles(false);
            if (mListener != null) {
                mListener.onResizableFramePressed(this, mPageItemView);
            }
        } else if (mWasReleased) {
            mWasReleased = false;
            animateUnusedHandles(true);
            animateFrame();
            mActiveHandles.clear();
            if (mListener != null) {
                mListener.onResizableFrameReleased(this, mPageItemView);
            }
        }

        // A touch that reached no handle dismisses the frame and returns false so the event passes
        // on.
        if (mHandleTouched) {
            mHandleTouched = false;
        } else {
            exit();
            return false;
        }

        return true;
    }

    /**
     * Method called when activating/deactivating resize handles.
     *
     * @param in Whether fading in or out the opposite handles.
     */
    private void animateUnusedHandles(boolean in) {
        // Nothing fades when no handle is active.
        if (!mActiveHandles.isEmpty()) {
            int nbrHandles = mHandles.getNbrChildren();
            for (int i = 0; i < nbrHandles; i++) {
                Component c = mHandles.getChild(i);
                if (!mActiveHandles.contains(c)) {
                    Component image = c.findByName(HANDLE_IMAGE_NAME);
                    if (in) {
                        getScene().addTask(
                                new ComponentAnimation(image, FADE_DURATION).setAlpha(0, 1)
                        );
                    } else {
                        getScene().addTask(
                                new ComponentAnimation(image, FADE_DURATION).setAlpha(1, 0)
                        );
                    }
                }
            }
        }
    }

    /**
     * Snaps the frame to the grid.
     */
    private void animateFrame() {
        Animation animation = new Animation(FRAME_ANIM_DURATION) {

            private float mDiffLeft;

            private float mDiffRight;

            private float mDiffTop;

            private float mDiffBottom;

            @Override
            public void onStart() {
                float cellWidth = mGrid.getCellWidth();
                float cellHeight = mGrid.getCellHeight();
                int leftAllowed = mAllowedCellBounds.col;
                int topAllowed = mAllowedCellBounds.row;
                // Inclusive end index of the allowed bounds.
                int rightAllowed = mAllowedCellBounds.col
                        + mAllowedCellBounds.colSpan - 1;
                int bottomAllowed = mAllowedCellBounds.row
                        + mAllowedCellBounds.rowSpan - 1;

                // Each edge rounds to the nearest cell line, and left/top cannot go before the
                // allowed start.
                int left = Math.round(mFrameLeft / cellWidth);
                if (left < leftAllowed) {
                    left = leftAllowed;
                }
                mDiffLeft = left * cellWidth - mFrameLeft;
                int top = Math.round(mFrameTop / cellHeight);
                if (top < topAllowed) {
                    top = topAllowed;
                }
                mDiffTop = top * cellHeight - mFrameTop;

                int right = Math.round(mFrameRight / cellWidth);
                // Here right is an edge index, compared with the inclusive rightAllowed.
                if (right > rightAllowed) {
                    right = rightAllowed;
                }
                mDiffRight = right * cellWidth - mFrameRight;
                int bottom = Math.round(mFrameBottom / cellHeight);
                if (bottom > bottomAllowed) {
                    bottom = bottomAllowed;
                }
                mDiffBottom = bottom * cellHeight - mFrameBottom;
            }

            @Override
            public void onUpdate(float value, float lastValue) {

                // lastValue is passed to moveFrame as the delta to apply this step.
                if (mDiffLeft != 0) {
                    moveFrame(EDGE_LEFT, mDiffLeft * lastValue);
                }
                if (mDiffTop != 0) {
                    moveFrame(EDGE_TOP, mDiffTop * lastValue);
                }
                if (mDiffRight != 0) {
                    moveFrame(EDGE_RIGHT, mDiffRight * lastValue);
                }
                if (mDiffBottom != 0) {
                    moveFrame(EDGE_BOTTOM, mDiffBottom * lastValue);
                }
            }
        };

        animation.setInterpolator(new DecelerateInterpolator());

        getScene().addTask(animation);
    }

    /**
     * Updates frame bounds and size using a delta value (in pixels).
     *
     * @param border The border edge which should be moved.
     * @param move The delta value to move with (in pixels).
     */
    private void moveFrame(int border, float move) {
        // Each edge is limited by the minimum span and by the grid's outer bounds; the minimum
        // check wins when both apply.
        float width = getWidth();
        float height = getHeight();
        float cellWidth = mGrid.getCellWidth();
        float cellHeight = mGrid.getCellHeight();
        float gridWidth = mGrid.getNumCols() * cellWidth;
        float gridHeight = mGrid.getNumRows() * cellHeight;

        float minWidth = mResizeInfo.minSpanX * cellWidth;
        float minHeight = mResizeInfo.minSpanY * cellHeight;

        switch (border) {
            case EDGE_LEFT: {
                // Moving the left edge right by move shrinks the width by move, stopping at
                // minWidth.
                if (width - move < minWidth) {
                    move = width - minWidth;
                } else if (mFrameLeft + move < 0) {
                    move = -mFrameLeft;
                }
                // Half the delta moves the frame and the size changes by the full delta, while the
                // frame's own position stays in step with mFrameLeft.
                move(move * 0.5f, 0);
                setSize(width - move, height);
                mFrameLeft += move;
                break;
            }

            case EDGE_TOP: {
                if (height - move < minHeight) {
                    move = height - minHeight;
                } else if (mFrameTop + move < 0) {
                    move = -mFrameTop;
                }
                move(0, move * 0.5f);
                setSize(width, height - move);
                mFrameTop += move;
                break;
            }

            case EDGE_RIGHT: {
                if (width + move < minWidth) {
                    // Shrinking past the minimum is capped so the width ends at minWidth exactly.
                    move = -(width - minWidth);
                } else if (mFrameRight + move > gridWidth) {
                    move = gridWidth - mFrameRight;
                }
                move(move * 0.5f, 0);
                setSize(width + move, height);
                mFrameRight += move;
                break;
            }

            case EDGE_BOTTOM: {
                if (height + move < minHeight) {
                    move = -(height - minHeight);
                } else if (mFrameBottom + move > gridHeight) {
                    move = gridHeight - mFrameBottom;
                }
                move(0, move * 0.5f);
                setSize(width, height + move);
                mFrameBottom += move;
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    /**
     * A touchable that can follow the users touch.
     */
    private static abstract class DraggableArea extends TouchableArea {

        private float mDownY;

        private float mDownX;

        private float mPrevX;

        private float mPrevY;

        public DraggableArea(Scene scene) {
            super(scene);
        }

        public DraggableArea(Scene scene, float width, float height) {
            super(scene, width, height);
        }

        @Override
        public boolean onTouch(int action, boolean inside, float localX, float localY,
                MotionEvent event) {

            // Drag actions move the area, a press records the down position
            if (action == TOUCH_DRAG || action == TOUCH_DRAG_WITHIN_TOUCH_SLOP) {
                float x = event.getX();
                float y = event.getY();
                onDragged(x - mPrevX, y - mPrevY, x - mDownX, y - mDownY);
                mPrevX = x;
                mPrevY = y;
            } else if (action == TOUCH_PRESS) {
                mDownX = event.getX();
                mDownY = event.getY();
                mPrevX = mDownX;
                mPrevY = mDownY;
            }
            // Redraw on every event so the dragged frame updates at once.
            getScene().invalidate();

            return true;
        }

        @Override
        public boolean onHover(int action, boolean inside, float localX, float localY,
                MotionEvent event) {

            return false;
        }

        /**
         * When area is being dragged by users finger.
         * @param dx Delta motion event-x since the previous event.
         * @param dy Delta motion event-y since the previous event.
         * @param velX Total motion event-x since the down event.
         * @param velY Total motion event-y since the down event.
         */
        public abstract void onDragged(float dx, float dy, float velX, float velY);

    }

    /**
     * One edge handle; it records press and release for the frame and resizes only its own edge.
     */
    private class ResizeHandle extends DraggableArea {

        private final int mEdge;

        public ResizeHandle(Scene scene, int edge) {
            super(scene);
            mEdge = edge;
        }

        @Override
        public boolean onTouch(int action, boolean inside, float localX, float localY,
                MotionEvent event) {

            super.onTouch(action, inside, localX, localY, event);
            if (action == TOUCH_PRESS) {
                mActiveHandles.add(this);
                mWasPressed = true;
            } else if (action == TOUCH_RELEASE) {
                mWasReleased = true;
            }
            mHandleTouched = true;
            // Returns false whatever happens; the frame's onTouchEvent reads the flags set here.
            return false;
        }

        @Override
        public void onDragged(float dx, float dy, float velX, float velY) {
            ResizableFrame wrapper = ResizableFrame.this;
            // Cell indices before and after the move are compared so the listener only hears of
            // whole-cell changes.
            float invCellWidth = 1f / mGrid.getCellWidth();
            float invCellHeight = 1f / mGrid.getCellHeight();
            int prevLeft = Math.round(mFrameLeft * invCellWidth);
            int prevTop = Math.round(mFrameTop * invCellHeight);
            int prevRight = Math.round(mFrameRight * invCellWidth);
            int prevBottom = Math.round(mFrameBottom * invCellHeight);
            if (mEdge == EDGE_LEFT || mEdge == EDGE_RIGHT) {
                moveFrame(mEdge, dx);
            } else {
                moveFrame(mEdge, dy);
            }
            int left = Math.round(mFrameLeft * invCellWidth);
            int top = Math.round(mFrameTop * invCellHeight);
            int right = Math.round(mFrameRight * invCellWidth);
            int bottom = Math.round(mFrameBottom * invCellHeight);
            boolean cellBoundsChanged = left != prevLeft || top != prevTop || right != prevRight
                    || bottom != prevBottom;
            if (cellBoundsChanged) {
                // Rounded right/bottom are edge indices; minus one gives the inclusive last cell
                // changeFrameSize expects.
                wrapper.changeFrameSize(left, top, right - 1, bottom - 1);
            }
        }

    }
}
