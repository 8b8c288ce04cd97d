package com.velnenor.home.apptray;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.MotionEvent;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Utils;
import com.velnenor.grid.Grid;
import com.velnenor.home.ui.pageview.JumpAnimation;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageView;
import com.velnenor.home.ui.pageview.PageViewGroup;

/**
 * The apptray view that contains its own paging logic.
 */
public class AppTrayView extends PageViewGroup implements Scene.Touchable.BeforeDescendants {

    // x-position where the drawer starts, relative to the first page (0.0 = start at first page).
    public static final float DRAWER_START = 0;

    /** Margin subtracted from the drawer width. */
    private static final float DRAWER_MARGIN = 0.02f;

    /** The zoom position when drag n drop mode is activated. */
    private static final float DRAGNDROP_ZOOM_POSITION = -0.7f;

    /** The zoom position when apptray drawer is activated. */
    private static final float DRAWER_ZOOM_POSITION = -0.7f;

    /** The app tray drawer view. */
    protected AppTrayDrawerView mAppTrayDrawerView;

    /**
     * The width of the drawer in number of pages.
     */
    private float DRAWER_WIDTH = 0.7f;

    /** The app tray drawer handle. */
    protected TouchableArea mAppTrayDrawerHandle;

    /** The app tray drawer position. */
    protected float mAppTrayDrawerPosition;

    /** True if the app tray drawer handle is being pulled. */
    protected boolean mAppTrayDrawerHandlePulled;

    /** The background color to fill the empty space with. */
    private int mBackgroundColor;

    /** The horizontal position of the regular grid. */
    private float mNormalGridHorizontalPosition;

    /** The vertical position of the regular grid. */
    private float mNormalGridVerticalPosition;

    /** The horizontal position of the grid in drag n drop mode. */
    private float mDragNDropZoomHorizontalPosition;

    /** The vertical position of the grid in drag n drop mode. */
    private float mDragNDropZoomVerticalPosition;

    /** True if the uninstall backplate should be showed, false otherwise. */
    private boolean mUseUninstallBackplate = false;

    /**
     * Class used to listen on scrolling events.
     */
    private class ScrollListener extends ListTouchHelper.Adapter {

        @Override
        public void onMoveStarted(float position, float velocity) {
            mAppTrayDrawerView.getViewWrapper().setCachedDrawingEnabled(true);
            notifyInteractionStart();
            mScene.cancelTouch(mScrollableContent);
            mScene.cancelTouch(mAppTrayDrawerView);
            // Moving back past the drawer edge (less the margin) while the handle is pulled counts
            // as closing the drawer, which resets its position and scroll bounds.
            if (mAppTrayDrawerHandlePulled && position > mAppTrayDrawerPosition - DRAWER_MARGIN) {
                appTrayDrawerClosed();
            }
        }

        @Override
        public void onMove(float position, float velocity) {
            if (!mAppTrayDrawerHandle.isTouched()) {
                // Positions left of the drawer edge open the drawer. The scroll position stays
                // pinned at the edge while the overshoot drives zoom, drawer offset and
                // visibility. For example, with a width of 0.7 and an overshoot of 0.35, zoom is
                // -0.5 and visibility is 0.5.
                if (position < mAppTrayDrawerPosition) {
                    mAppTrayDrawerHandle.setVisible(false);
                    setScrollPosition(mAppTrayDrawerPosition);
                    // Clamped to -1 so the zoom never goes past DRAWER_ZOOM_POSITION once the
                    // overshoot exceeds the drawer width.
                    float zoom = Math.max(-1, (position - mAppTrayDrawerPosition) / DRAWER_WIDTH);
                    setZoomPosition(DRAWER_ZOOM_POSITION * zoom);
                    mAppTrayDrawerView.setPosition(
                            (mAppTrayDrawerPosition - position - 1 - DRAWER_MARGIN) * getWidth(), 0);
                    float visibility = (mAppTrayDrawerPosition - position) / DRAWER_WIDTH;
                    mAppTrayDrawerView.notifyVisibilityChanged(Utils.clamp(visibility, 0, 1));
                    mAppTrayDrawerView.setVisible(true);
                } else {
                    setScrollPosition(position);
                    mAppTrayDrawerHandle.setVisible(true);
                    if (mAppTrayDrawerView.isVisible()) {
                        setZoomPosition(0);
                        mAppTrayDrawerView.setVisible(false);
                    }
                }
                updateFromTouch();
            }
        }

        @Override
        public void onStop(float position) {
            notifyInteractionEnd();
            // Cached drawing is turned off only when the scroll stops with the drawer open;
            // otherwise it stays on from onMoveStarted.
            if (position < mAppTrayDrawerPosition) {
                mAppTrayDrawerView.getViewWrapper().setCachedDrawingEnabled(false);
            }
        }
    }

    /**
     * Constructor.
     *
     * @param scene The scene.
     * @param grid The grid.
     * @param drawer The drawer view.
     */
    public AppTrayView(Scene scene, Grid grid, AppTrayDrawerView drawer) {
        super(scene, grid);
        setId(R.id.apptray);
        setName("AppTrayView");

        Resources res = scene.getContext().getResources();
        mBackgroundColor = res.getColor(R.color.apptray_background_color);
        mAppTrayDrawerView = drawer;
        // Resource value is a percentage, e.g. 70 gives 0.7 pages. It is read again on every size
        // change.
        DRAWER_WIDTH = res.getInteger(R.integer.apptray_drawer_width_ratio) / 100f;

        mGestureDetector = new GestureDetector(scene.getContext());
        mGestureDetector.setVerticalDraggingEnabled(false);

        mScrollController = createHorizontalScrollController(scene.getContext());
        mScrollListener = new ScrollListener();
        mScrollController.addListener(mScrollListener);

        mGestureDetector.addGestureListener(mScrollController);
    }

    @Override
    public void onDestroy() {
        mGestureDetector.addGestureListener(mScrollController);
        mGestureDetector.onDestroy();
        mGestureDetector = null;
        mScrollController.clearListeners();
        mScrollController = null;
        mScrollListener = null;
        super.onDestroy();
    }

    @Override
    public void onAddedTo(Component parent) {
        setSizeToParent();
        initializeAppTrayDrawer();
        // The handle is added after the drawer so it sits above it in child order and receives
        // touches first.
        createAppTrayDrawerHandle(); // Must be added after the view.
        // Runs the full layout once with the current size; wOld and hOld are passed as 0.
        onSceneSizeChanged(0, 0, (int) getWidth(), (int) getHeight());
        appTrayDrawerClosed();
    }

    @Override
    public void onSceneSizeChanged(int wOld, int hOld, int wNew, int hNew) {
        Scene scene = getScene();
        Resources res = scene.getContext().getResources();

        setSizeToParent();
        setScrollableContentSize(getWidth(), res.getDimension(R.dimen.apptray_grid_height));
        mNormalGridVerticalPosition = res.getDimension(R.dimen.apptray_grid_offset);
        mNormalGridHorizontalPosition = 0;
        setGridVerticalPosition(mNormalGridVerticalPosition);
        mDragNDropZoomVerticalPosition = res.getDimension(R.dimen.apptray_grid_zoom_offset);
        mDragNDropZoomHorizontalPosition = mNormalGridHorizontalPosition;
        DRAWER_WIDTH = res.getInteger(R.integer.apptray_drawer_width_ratio) / 100f;

        updateScrollBounds();
        // Stops any running scroll before the layout changes. An open drawer is then snapped to
        // the left bound so it stays fully open at the new size.
        mScrollController.halt();
        if (isDrawerOpen()) {
            mScrollController.moveTo(mScrollController.getBoundsMin());
        }

        // The drawer gets the full scene size but is only drawn (DRAWER_WIDTH - DRAWER_MARGIN) of
        // the width wide.
        mAppTrayDrawerView.onDrawerSizeChanged(
                wNew, hNew, wNew * (DRAWER_WIDTH - DRAWER_MARGIN));
        super.onSceneSizeChanged(wOld, hOld, wNew, hNew);

        placeAppTrayDrawerHandle();
    }

    /**
     * Initializes the apptray drawer.
     */
    public void initializeAppTrayDrawer() {
        addChild(mAppTrayDrawerView);
        mAppTrayDrawerView.initialize(getWidth(), getHeight(),
                getWidth() * (DRAWER_WIDTH - DRAWER_MARGIN));
        mAppTrayDrawerView.setVisible(false);
    }

    /**
     * Gets the app tray drawer view.
     *
     * @return The drawer
     */
    public AppTrayDrawerView getAppTrayDrawer() {
        return mAppTrayDrawerView;
    }

    /**
     * @return True if the drawer is open.
     */
    public boolean isDrawerOpen() {
        // The drawer counts as open whenever the scroll position is left of the drawer edge, even
        // slightly.
        return mScrollController.getPosition() < mAppTrayDrawerPosition;
    }

    /**
     * Creates the app tray drawer handle.
     */
    protected void createAppTrayDrawerHandle() {
        final Scene scene = getScene();
        mAppTrayDrawerHandle = new TouchableArea(scene) {
            @Override
            public boolean onTouch(int action, boolean isInside, float x, float y,
                    MotionEvent event) {

                switch (action) {
                    case TouchableArea.TOUCH_RELEASE:
                        // A release on the handle resets the drawer edge to the first page, before
                        // a later pull may move it.
                        mAppTrayDrawerPosition = DRAWER_START;
                        break;

                    case TouchableArea.TOUCH_DRAG:
                        // Only a mostly rightward drag counts as a pull; the touch is handed back
                        // to scrolling whether or not it does.
                        if (getDraggedScreenDistanceX() > Math.abs(getDraggedScreenDistanceY())) {
                            appTrayHandlePulled();
                        }
                        abortTouchGesture();
                        break;

                    default:
                        break;
                }
                // Returns false so the touch is not consumed by the handle.
                return false;
            }

            @Override
            public boolean onHover(int action, boolean isInside, float x, float y,
                    MotionEvent event) {
                return false;
            }
        };
        mAppTrayDrawerHandle.setName("AppTrayDrawerHandle");
        addChild(mAppTrayDrawerHandle);
    }

    /**
     * Places the app tray drawer handle in right position.
     */
    protected void placeAppTrayDrawerHandle() {
        Scene scene = getScene();
        mAppTrayDrawerHandle.setSize(scene.getWidth() * 0.075f, scene.getHeight());
        // Float.MIN_VALUE stands as the vertical anchor for both the handle and the scene in this
        // call.
        Layouter.place(mAppTrayDrawerHandle, 0, Float.MIN_VALUE, scene, 0, Float.MIN_VALUE);
    }

    /**
     * Close the app tray drawer.
     *
     * @param animated True if the app tray drawer should be closed with an animation, false
     *            otherwise.
     */
    public void closeAppTrayDrawer(boolean animated) {
        if (animated) {
            mScrollController.snapTo(mAppTrayDrawerPosition);
        } else {
            appTrayDrawerClosed();
            mAppTrayDrawerHandle.setVisible(true);
            mScrollController.moveTo(mAdapter.getDefaultPage());
        }
    }

    /**
     * Called when the handle is pulled.
     */
    protected void appTrayHandlePulled() {
        mAppTrayDrawerHandlePulled = true;
        // The drawer edge snaps to the current page; the +0.1 keeps a position just under a whole
        // page, such as 1.95, from flooring to the page before (giving 2).
        mAppTrayDrawerPosition = (float)Math.floor(getScrollPosition() + 0.1f);
        // Lets scrolling reach one drawer width left of the current page, so the drawer can open
        // from any page.
        mScrollController.setBounds(mAppTrayDrawerPosition - DRAWER_WIDTH, getRightmostPage());
    }

    /**
     * Called when the app tray drawer has been closed.
     */
    protected void appTrayDrawerClosed() {
        mAppTrayDrawerHandlePulled = false;
        mAppTrayDrawerPosition = DRAWER_START;
        mAppTrayDrawerView.notifyVisibilityChanged(0);
        updateScrollBounds();
    }

    @Override
    protected PageView createPage(Scene scene, int index, float pageWidth, float pageHeight,
            float width, float height) {
        AppTrayPageView page = new AppTrayPageView(scene, index, pageWidth, pageHeight);
        page.setSize(width, height);
        page.enableUninstallBackplate(mUseUninstallBackplate);
        return page;
    }

    @Override
    protected PageView updatePage(Scene scene, PageView page, int index,
            float pageWidth, float pageHeight, float width, float height) {

        AppTrayPageView appTrayPage = (AppTrayPageView)page;
        appTrayPage.setSize(width, height);
        appTrayPage.updateBackplateSize(pageWidth, pageHeight);
        appTrayPage.enableUninstallBackplate(mUseUninstallBackplate);
        return page;
    }

    /**
     * Calculates and sets scroll bounds.
     */
    protected void updateScrollBounds() {
        // The left bound is a drawer width before the drawer edge, so the drawer can only be
        // pulled open that far. The right bound is the last page.
        mScrollController.setBounds(mAppTrayDrawerPosition - DRAWER_WIDTH, getRightmostPage());
    }

    @Override
    public int getPageCount() {
        return getRightmostPage() + 1;
    }

    @Override
    public boolean onTouchEventBeforeDescendants(MotionEvent me) {
        mGestureDetector.onTouchEvent(me);
        return false;
    }

    @Override
    public boolean onHoverEventBeforeDescendants(MotionEvent me) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // SRC mode replaces the pixels, including any alpha, with the background color before the
        // pages are drawn.
        canvas.drawColor(mBackgroundColor, PorterDuff.Mode.SRC);
        super.onDraw(canvas);
    }

    /**
     * Activates the drag n drop mode.
     */
    public void startTransferZoom() {
        zoomTo(1);
    }

    /**
     * Deactivates the drag n drop mode.
     *
     * @param animated True if the drag n drop mode should be deactivated with an animation, false
     *            otherwise.
     */
    public void endTransferZoom(boolean animated) {
        zoomTo(0, animated);
    }

    @Override
    public void onZoomUpdated(float zoomPosition) {
        mZoomPosition = DRAGNDROP_ZOOM_POSITION * zoomPosition;
        setGridHorizontalPosition(Utils.linear(mNormalGridHorizontalPosition,
                mDragNDropZoomHorizontalPosition, zoomPosition));
        setGridVerticalPosition(Utils.linear(mNormalGridVerticalPosition,
                mDragNDropZoomVerticalPosition, zoomPosition));
        updateFromTouch();
    }

    @Override
    protected void updateFromTouch(boolean force) {

        float maxDepth = getDepth();
        // Scroll scene.
        float x = (mGridHorizontalPosition)
                - (mScrollPosition * mScrollableContent.getWidth());
        float z = mZoomPosition * maxDepth;
        mScrollableContent.setPosition(x, mGridVerticalPosition);

        // The Z and culling area are only recomputed when the depth actually changes, unless force
        // is set.
        final float EPSILON = 0.0001f;
        if (force || Math.abs(z - mScrollableContent.getZ()) > EPSILON) {
            mScrollableContent.setZ(z);

            Scene scene = getScene();
            // If part of a view overshoots the edge of the screen when at a non-zero z, then the
            // non-overshooting part is wrongly culled even when it should be displayed. The
            // drawing bounds is calculated by simulating a culling area which overshoots outside
            // the screen, based on the z-level of the view, and then just cutting it of at the
            // actual screen edges again.

            float worldZ = mScrollableContent.getWorldZ();

            float halfPerspective = 1.88f; // Should be readable from scene, but is not available.
            // Scales the screen rect about its center for the current depth. At worldZ 0 the scale
            // is 1 and the rect stays the screen.
            float scale = (halfPerspective - worldZ / maxDepth) / halfPerspective;

            float left = 0;
            float top = 0;
            float right = scene.getWidth();
            float bottom = scene.getHeight();

            float xc = left + (left + right) * 0.5f;
            float yc = top + (top + bottom) * 0.5f;

            left = xc + (left - xc) * scale;
            right = xc + (right - xc) * scale;
            top = yc + (top - yc) * scale;
            bottom = yc + (bottom - yc) * scale;

            mScrollableContent.setCullingArea(left, top, right, bottom);
        }
        getScene().invalidate();
    }

    /**
     * Shows or hides unistall backplate dragging item.
     *
     * @param enabled True to show the unistall backplate dragging item.
     */
    public void enableUninstallBackplate(boolean enabled) {
        for (PageView page : mPages) {
            if (page instanceof AppTrayPageView) {
                AppTrayPageView appTrayPageView = (AppTrayPageView)page;
                appTrayPageView.enableUninstallBackplate(enabled);
            }
        }
        // Stored so that pages created or updated later get the same backplate setting.
        mUseUninstallBackplate = enabled;
    }

    public void applyJumpAnimationOnItemView(long itemId) {
        PageItemView item = getPageItem(itemId);
        if (item != null) {
            getScene().addTask(new JumpAnimation(item));
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Apply the correct scroll bounds, and move to where the content ends up if it currently is
        // outside the bounds.
        float xmin = mScrollController.getBoundsMin();
        float xmax = getRightmostPage();
        float x = getScrollPosition();
        // Content shrank so the scroll position is past the last page.
        if (x > xmax) {
            if (mAppTrayDrawerHandlePulled) {
                float pageWidth = mScrollableContent.getWidth();
                // The overshoot is rounded up to whole pages; for example, an overshoot of 1.3
                // shifts everything left by 2 pages.
                int pageCount = (int)Math.ceil(x - xmax);
                float dx = pageCount * pageWidth;
                // With the drawer pulled, the bounds, scroll position, drawer edge and drawer view
                // all shift by the same page count, so the drawer stays in place relative to the
                // content.
                mScrollController.setBounds(xmin - pageCount, xmax);
                mScrollController.move(-pageCount);
                mAppTrayDrawerPosition -= pageCount;
                mAppTrayDrawerView.move(-dx, 0);
            } else {
                // Without a pulled drawer, the view simply clamps to the last page.
                mScrollController.setBounds(xmin, xmax);
                mScrollController.moveTo(xmax);
            }
        } else {
            mScrollController.setBounds(xmin, xmax);
        }
    }
}
