/*
 * Lays out desktop pages in 3D around the current scroll position and switches between normal,
 * drag-and-drop zoom and customization (CUI) zoom states. Touches pass from
 * onTouchEventBeforeDescendants to the gesture detector, then to the horizontal scroll controller,
 * then to ScrollListener, which sets the scroll position and calls updateFromTouch.
 * updateFromTouch applies the grid offset and zoom depth and runs one of seven layout methods,
 * chosen by mAnimNbr, which the on-screen label button cycles. Edit-mode flags widen the page
 * range and the edit buttons, and onContentChanged then resets the scroll bounds. onZoomUpdated
 * blends the grid offsets and depth toward CUI or drag-and-drop targets, picked by
 * mEnableEditButtons.
 */
package com.velnenor.home.desktop;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.DynamicsTask;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;
import com.velnenor.flix.util.Utils;
import com.velnenor.grid.Grid;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageView;
import com.velnenor.home.ui.pageview.PageViewBackplate;
import com.velnenor.home.ui.pageview.PageViewGroup;
import com.velnenor.home.ui.pageview.PageViewSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level component for desktop view. Handles animation and scroll gestures.
 */
public class DesktopView extends PageViewGroup implements PageViewSelectionListener,
        Scene.Touchable.BeforeDescendants {
    public static final long DRAGNDROP_TRANSITION_DURATION_MILLIS = 200;
    /**
     * Used for both the fade-out of a deleted page's content and the slide of the following pages
     * in runDeletePageAnimation.
     */
    public static final long CUI_TRANSITION_DURATION_MILLIS = 300;
    /**
     * Drag-and-drop zoom depth at full zoom. onZoomUpdated multiplies it by the zoom amount, and
     * updateFromTouch then multiplies by getDepth(), so portrait at zoom 1 puts the content at
     * -0.9 × depth.
     */
    private static final float DRAGNDROP_ZOOM_POSITION_PORTRAIT = -0.9f;
    private static final float DRAGNDROP_ZOOM_POSITION_LANDSCAPE = -0.8f;
    /**
     * CUI zoom depth at full zoom, the same in both orientations and deeper than the drag-and-drop
     * depth.
     */
    private static final float CUI_ZOOM_POSITION_PORTRAIT = -2.4f;
    private static final float CUI_ZOOM_POSITION_LANDSCAPE = -2.4f;
    /**
     * Multiplied by the cui_grid_height_large dimension. The vertical factor is used, negated, in
     * portrait and the horizontal factor in landscape.
     */
    private static final float CUI_ZOOM_GRID_VERTICAL_POSITION_FACTOR = 0.68f;
    private static final float CUI_ZOOM_GRID_HORIZONTAL_POSITION_FACTOR = -0.72f;
    /**
     * Backplates are 10% taller than their page, so a page 1000 high gets a backplate 1100 high.
     */
    private static final float BACKPLATE_HEIGHT_SCALE_FACTOR = 1.1f;
    /**
     * Degrees of Y rotation per page of distance from the scroll position in layoutConvex, so a
     * page one position away sits at 45°.
     */
    private static final float ANIM_ROTATION_ANGLE = 45f;
    /**
     * layoutConvex hides pages whose absolute angle reaches the max. At 45° per page, 44 shows
     * only pages less than about 0.98 of a page away, while the CUI value of 55 also keeps the
     * immediate neighbours.
     */
    private static final float ANIM_MAX_ANGLE_PORT = 44f;
    private static final float ANIM_MAX_ANGLE_LAND = 44f;
    private static final float ANIM_MAX_ANGLE_PORT_CUI = 55f;
    private static final float ANIM_MAX_ANGLE_LAND_CUI = 55f;
    /**
     * Alpha starts fading past the fade angle and reaches 0 at the max angle. In portrait outside
     * CUI both are 44, so pages are hidden without a fade.
     */
    private static final float ANIM_FADE_ANGLE_PORT = 44f;
    private static final float ANIM_FADE_ANGLE_LAND = 30f;
    /**
     * In portrait CUI the fade angle equals the max angle, so those pages also vanish without
     * fading.
     */
    private static final float ANIM_FADE_ANGLE_PORT_CUI = ANIM_MAX_ANGLE_PORT_CUI;
    private static final float ANIM_FADE_ANGLE_LAND_CUI = 30.00001f;
    /**
     * Fraction of a button's width used as extra touch padding for the home and delete buttons, so
     * a 100-wide button gets 15 of padding.
     */
    private static final float CUI_TOUCH_AREA_SIZE = 0.15f;

    /**
     * Both lists are walked in order by the notify methods. Adding the same listener twice makes
     * it fire twice.
     */
    private List<DesktopViewTouchListener> mTouchListeners = new ArrayList<DesktopViewTouchListener>();
    /**
     * Receives onPageViewSelected calls forwarded from this view, which registers itself on each
     * expand-bounds page.
     */
    private List<PageViewSelectionListener> mSelectionListeners = new ArrayList<PageViewSelectionListener>();
    private DeletePageListener mDeletePageListener;
    private SelectHomePageListener mSelectHomePageListener;
    /**
     * When set, getLeftmostPage and getRightmostPage reach one page beyond each end of the adapter
     * range.
     */
    private boolean mEnableExpandBoundsPages = false;
    /**
     * Also acts as the "in customization UI" flag for the layout angles and the zoom targets.
     */
    private boolean mEnableEditButtons = false;
    /**
     * 1 to 7 selects the layout in updateFromTouch. It stays 0 until the animation switcher's
     * initializer runs, and while it is 0 no layout case matches.
     */
    private int mAnimNbr;
    /**
     * Catches taps, long presses and secondary clicks on empty desktop space and forwards them to
     * mTouchListeners.
     */
    private PageViewBackplate mPageViewTouchArea;
    /**
     * Grid offsets with no zoom, read from resources in setUpGridPositions.
     */
    private float mNormalGridHorizontalPosition;
    private float mNormalGridVerticalPosition;
    /**
     * Grid offsets and depth at full CUI zoom. They depend on orientation and are recomputed on
     * every scene size change.
     */
    private float mCuiZoomGridHorizontalPosition;
    private float mCuiZoomGridVerticalPosition;
    private float mCuiZoomDepthPosition;
    /**
     * The drag-and-drop offsets equal the normal ones, so that zoom changes only depth and
     * backplate alpha.
     */
    private float mDragNDropZoomHorizontalPosition;
    private float mDragNDropZoomVerticalPosition;
    private float mDragNDropZoomDepthPosition;
    /**
     * Set by zoomOutToCui and cleared by zoomInFromCui. onSceneSizeChanged reads it to re-apply
     * the CUI zoom positions after relayout.
     */
    private boolean mIsZoomedOut;
    /**
     * While visible, only ACTION_DOWN reaches the gesture detector, so dragging the frame does not
     * scroll pages.
     */
    private ResizableFrame mResizableFrame;
    /**
     * Smooths scroll velocity into the tilt used by layoutBlinkfeedStyle. mFlickDynamicsRunning
     * ensures only one scheduler task updates it at a time.
     */
    private SpringDynamics mFlickDynamics;
    private boolean mFlickDynamicsRunning;

    /**
     * Creates the desktop.
     * @param scene The root scene.
     * @param grid The current grid.
     */
    public DesktopView(Scene scene, Grid grid) {
        super(scene, grid);
        setId(R.id.desktop);
        setName("DesktopView");
        // Starts at zero size and is added as the first child.
        mPageViewTouchArea = new PageViewBackplate(getScene(), 0, 0);
        mPageViewTouchArea.setTouchListener(new PageViewBackplate.PageViewBackPlateListener() {
            @Override
            public void onSecondaryClick(float localX, float localY, float stageX, float stageY) {
                // The listeners receive stage coordinates. The local coordinates are dropped.
                notifySecondaryClick(stageX, stageY);
            }

            @Override
            public boolean onLongPress(float localX, float localY, float stageX, float stageY) {
                notifyLongPress(stageX, stageY);
                // Reports the long press as handled once the listeners have been told.
                return true;
            }

            @Override
            public void onClick(float localX, float localY, float stageX, float stageY) {
                notifyClick(stageX, stageY);
            }
        });

        mPageViewTouchArea.setName("Page view backplate");
        mPageViewTouchArea.setTrackTouchFromOutside(true);
        addChildFirst(mPageViewTouchArea);

        mResizableFrame = new ResizableFrame(scene, grid);
        mResizableFrame.setVisible(false);

        // Its value is compared to its target with a 0.01 tolerance in ScrollListener's task to
        // decide when the spring is at rest.
        mFlickDynamics = new SpringDynamics(300f, 1);
        mFlickDynamics.setAtRestDistance(0.01f);

        mGestureDetector = new GestureDetector(scene.getContext());
        // Only horizontal drags are recognized, since pages scroll sideways only.
        mGestureDetector.setVerticalDraggingEnabled(false);

        // The controller both listens to the gesture detector and reports moves to
        // mScrollListener, forming the touch-to-layout chain.
        mScrollController = createHorizontalScrollController(scene.getContext());
        mScrollListener = new ScrollListener();
        mScrollController.addListener(mScrollListener);
        mGestureDetector.addGestureListener(mScrollController);

        // Sets an unbounded culling area on the scrollable content, because the layouts move pages
        // far outside the content's own bounds in X, Y and Z.
        mScrollableContent.setCullingArea(
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY);

        // Must run before onAddedTo calls layoutDesktop, which reads the normal grid positions
        // computed here.
        setUpGridPositions();
    }

    @Override
    public void updateConfiguration(Grid grid) {
        super.updateConfiguration(grid);
        // The frame gets the same grid so its sizing follows the page cells.
        mResizableFrame.updateConfiguration(grid);
    }

    /**
     * Adds a page listener to the desktop.
     *
     * @param listener the listener that will notified.
     */
    public void addSelectionListener (PageViewSelectionListener listener) {
        mSelectionListeners.add(listener);
    }

    /**
     * Removes a page listener from the desktop.
     *
     * @param listener the listener to remove.
     */
    public void removeSelectionListener(PageViewSelectionListener listener) {
        mSelectionListeners.remove(listener);
    }

    @Override
    public void onAddedTo(Component parent) {
        // Lays out before the switcher is added. The switcher's initializer then triggers the
        // first updateFromTouch with layout 1.
        layoutDesktop();
        addAnimSwitcher();
    }

    @Override
    public void onSceneSizeChanged(int oldWidth, int oldHeight, int width, int height) {
        // Positions are recomputed first because orientation may have changed. layoutDesktop then
        // resets the grid to the normal offsets.
        setUpGridPositions();
        layoutDesktop();
        // Re-applies the CUI zoom target directly, with no animation, so a zoomed-out desktop
        // stays zoomed out after rotation.
        if (mIsZoomedOut) {
            mZoomPosition = mCuiZoomDepthPosition;
            setGridVerticalPosition(mCuiZoomGridVerticalPosition);
            setGridHorizontalPosition(mCuiZoomGridHorizontalPosition);
        }
        super.onSceneSizeChanged(oldWidth, oldHeight, width, height);
    }

    private void layoutDesktop() {
        Resources res = getScene().getContext().getResources();
        setSizeToParent();
        // Content width is one cell width times the column count, so 4 columns of 180 give 720.
        // Height comes from a fixed dimension.
        setScrollableContentSize(
                mGrid.getCellWidth() * mGrid.getNumCols(),
                res.getDimension(R.dimen.desktop_grid_height));
        setGridHorizontalPosition(mNormalGridHorizontalPosition);
        setGridVerticalPosition(mNormalGridVerticalPosition);
    }

    private void addAnimSwitcher() {
        final Label animSwitcher = new Label(getScene());
        animSwitcher.setId(R.id.desktop_animation_button);
        animSwitcher.setTextSizeSp(20);
        animSwitcher.setTextShadow(2, 1, 1, 1);
        final Button animSwitcherButton = new Button(getScene());
        // The button is a child of the label and is resized to match the label whenever the
        // label's size changes, so the whole label is clickable.
        animSwitcher.addChild(animSwitcherButton);
        animSwitcher.getListeners().addBoundsChangeListener(
                new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                animSwitcherButton.setSize(width, height);
                Layouter.place(animSwitcher, 0, 0, getScene(), 0, 0.03f);
            }
        });
        // Black at about half alpha behind the label text.
        animSwitcherButton.setBackgroundColor(0x7f000000);
        animSwitcherButton.setTouchPadding(50);
        animSwitcherButton.setListener(new ButtonListener.Adapter() {
            private final String[] mAnimNames = {
                    "Convex",
                    "Concave",
                    "Cylinder",
                    "Home5-ish",
                    "Blinkfeed-ish",
                    "Windmill",
                    "Slight windmill"
            };

            {
                // Runs once when the listener is constructed and clicks the button, taking
                // mAnimNbr from 0 to 1 and setting the label to "Anim 1 - Convex".
                onClick(animSwitcherButton, 0, 0);
            }

            @Override
            public void onClick(Button button, float localX, float localY) {
                // Cycles 1 to 7, so a click at 7 wraps to 1. The name index is mAnimNbr - 1.
                mAnimNbr++;
                if (mAnimNbr > 7) {
                    mAnimNbr = 1;
                }
                animSwitcher.setText("Anim " + mAnimNbr + " - " + mAnimNames[mAnimNbr - 1]);
                // Relays out the pages at once with the newly chosen layout.
                updateFromTouch();
            }
        });
    }

    private void setUpGridPositions() {
        Resources res = getScene().getContext().getResources();
        boolean isLandscape =
                res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Normal offsets are the same in both orientations. Only the CUI and drag-and-drop targets
        // below differ.
        mNormalGridVerticalPosition = res.getDimension(R.dimen.desktop_grid_vertical_offset);
        mNormalGridHorizontalPosition = res.getDimension(R.dimen.desktop_grid_horizontal_offset);

        if (isLandscape) {
            mCuiZoomGridVerticalPosition = 0;
            // Landscape moves the CUI grid sideways. With cui_grid_height_large at 500, the offset
            // is -360 and the vertical offset is 0.
            mCuiZoomGridHorizontalPosition =
                    res.getDimension(R.dimen.cui_grid_height_large) *
                            CUI_ZOOM_GRID_HORIZONTAL_POSITION_FACTOR;

            mCuiZoomDepthPosition = CUI_ZOOM_POSITION_LANDSCAPE;
            mDragNDropZoomDepthPosition = DRAGNDROP_ZOOM_POSITION_LANDSCAPE;
        } else {
            // Portrait moves the CUI grid up instead. With a height of 500, the offset is -340 and
            // the horizontal offset is 0.
            mCuiZoomGridVerticalPosition = -res.getDimension(R.dimen.cui_grid_height_large) *
                    CUI_ZOOM_GRID_VERTICAL_POSITION_FACTOR;
            mCuiZoomGridHorizontalPosition = 0;

            mCuiZoomDepthPosition = CUI_ZOOM_POSITION_PORTRAIT;
            mDragNDropZoomDepthPosition = DRAGNDROP_ZOOM_POSITION_PORTRAIT;
        }

        // Drag-and-drop keeps the normal offsets, so that zoom only pushes the grid back in depth.
        mDragNDropZoomVerticalPosition = mNormalGridVerticalPosition;
        mDragNDropZoomHorizontalPosition = mNormalGridHorizontalPosition;
    }

    @Override
    public void onPageViewSelected(final int currentSelectedPageView) {
        /*
         Used to notify the current selected page.
         */
        for (PageViewSelectionListener listener : mSelectionListeners) {
            // Forwards the selection from an expand-bounds page to each registered listener in
            // order.
            listener.onPageViewSelected(currentSelectedPageView);
        }
    }

    @Override
    public boolean onTouchEventBeforeDescendants(MotionEvent event) {
        // While the resizable frame is shown, only the down event is passed on, so a later move
        // cannot start a scroll.
        if (!mResizableFrame.isVisible() || event.getAction() == MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(event);
        }
        // Returning false lets the event continue to descendants after the gesture detector has
        // seen it.
        return false;
    }

    @Override
    public boolean onHoverEventBeforeDescendants(MotionEvent event) {
        return false;
    }

    /**
     * Sets the {@link SelectHomePageListener} to the desktop.
     *
     * @param selectHomePageListener the {@link SelectHomePageListener} that will
     *            be notified.
     */
    public void setSelectHomePageListener(SelectHomePageListener selectHomePageListener) {
        mSelectHomePageListener = selectHomePageListener;
    }

    /**
     * Sets the {@link DeletePageListener} to the desktop.
     *
     * @param deletePageListener the {@link DeletePageListener} that will be
     *            notified.
     */
    public void setDeletePageListener(DeletePageListener deletePageListener) {
        mDeletePageListener = deletePageListener;
    }

    /**
     * Adds a touch listener. Will receive events triggered by
     * long presses and taps on empty places.
     *
     * @param listener the listener that will notified.
     * @see DesktopViewTouchListener
     */
    public void addTouchListener (DesktopViewTouchListener listener) {
        mTouchListeners.add(listener);
    }

    /**
     * Removes a touch listener.
     *
     * @param listener the listener to remove.
     * @see DesktopViewTouchListener
     */
    public void removeTouchListener (DesktopViewTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    /**
     * Sets listener for the resizable frame.
     *
     * @param listener the listener that will be notified.
     * @see ResizableFrameListener
     */
    public void setResizableFrameListener(ResizableFrameListener listener) {
        mResizableFrame.setListener(listener);
    }

    @Override
    public PageView getCurrentPageView() {
        return findPage(getCurrentPage());
    }

    /**
     * Sets which page that should be indicated as the home page of the desktop.
     * @param pageIndex Page index to set as home page.
     */
    public void setHomePageIndex(int pageIndex) {
        // Visits only adapter pages. Pages not yet created come back null and are skipped, and
        // updatePage sets their home marker when they are built.
        for (int page = mLeftmostAdapterPage; page <= mRightmostAdapterPage; page++) {
            PageView pageView = findPage(page);
            if (pageView != null) {
                // The instanceof check also covers pages without this button, such as those that
                // are not DesktopPageView.
                Component button = pageView.findById(R.id.select_home_page_button);
                if (button instanceof SelectHomePageView) {
                    ((SelectHomePageView) button).selectAsHomePage(page == pageIndex);
                }
            }
        }
    }

    @Override
    protected PageView updatePage(Scene scene, PageView p, final int pageIndex,
                                  float pageParentWidth, float pageParentHeight,
                                  float pageWidth, float pageHeight) {
        // Other page types are returned unchanged.
        if (p instanceof DesktopPageView) {
            final DesktopPageView page = (DesktopPageView) p;
            boolean isAdapterPage =
                    mLeftmostAdapterPage <= pageIndex && pageIndex <= mRightmostAdapterPage;

            // The page keeps the given size while its backplate is 10% taller.
            p.setSize(pageWidth, pageHeight);
            ((DesktopPageView) p).updateBackplateSize(
                    pageWidth,
                    pageHeight * BACKPLATE_HEIGHT_SCALE_FACTOR);

            // Edit buttons are set up only in edit mode and only on adapter pages, never on
            // expand-bounds pages.
            if (mEnableEditButtons && isAdapterPage) {
                // update home page icon
                boolean isSelectedAsHomePage = (pageIndex == mAdapter.getHomePage());
                SelectHomePageView selectHomePageButton =
                        (SelectHomePageView) page.findById(R.id.select_home_page_button);
                selectHomePageButton.selectAsHomePage(isSelectedAsHomePage);
                selectHomePageButton.setVisible(mEnableEditButtons);
                selectHomePageButton.setTouchPadding(
                        selectHomePageButton.getWidth() * CUI_TOUCH_AREA_SIZE);
                // A new listener is set on every update and captures this pageIndex, so a reused
                // page view reports its current index.
                selectHomePageButton.setListener(new ButtonListener.Adapter() {
                    @Override
                    public void onClick(Button button, float localX, float localY) {
                        notifySelectHomePageClicked(pageIndex);
                    }
                });

                // update home delete icon
                DeletePageView deletePageButton =
                        (DeletePageView) page.findById(R.id.delete_page_button);
                // Padding is 15% of the button's current width.
                deletePageButton.setTouchPadding(
                        deletePageButton.getWidth() * CUI_TOUCH_AREA_SIZE);
                deletePageButton.setListener(new ButtonListener.Adapter() {
                    @Override
                    public void onClick(Button button, float localX, float localY) {
                        notifyDeletePageClicked(page);
                    }
                });

                // Compares the distance between the end pages with the minimum. For pages 0 to 3
                // the distance is 3, so the button shows when the minimum is 3 and hides when it
                // is 4.
                if (Math.abs(mRightmostAdapterPage - mLeftmostAdapterPage) >=
                        mAdapter.getMinimumNumberOfPages()) {
                    deletePageButton.setVisible(true);
                } else {
                    deletePageButton.setVisible(false);
                }
            }

            // Backplates are fully opaque in edit mode and hidden otherwise. onZoomUpdated later
            // overrides this alpha while zooming.
            page.setBackplateAlpha(mEnableEditButtons ? 1 : 0);
        }
        return p;
    }

    @Override
    protected PageView createPage(Scene scene, int pageIndex, float pageParentWidth,
                                  float pageParentHeight, float pageWidth, float pageHeight) {
        // Expand-bounds pages are created only when they are enabled and the index lies outside
        // the adapter range. Every other index gets a desktop page.
        boolean isAdapterPage =
                mLeftmostAdapterPage <= pageIndex && pageIndex <= mRightmostAdapterPage;
        boolean isExpandBoundsPage = mEnableExpandBoundsPages && !isAdapterPage;

        return !isExpandBoundsPage
                ? createDesktopPageView(scene, pageIndex, pageParentWidth, pageParentHeight,
                        pageWidth, pageHeight)
                : createExpandBoundsPageView(scene, pageIndex, pageParentWidth, pageParentHeight,
                        pageWidth, pageHeight);
    }

    private DesktopPageView createDesktopPageView(Scene scene, int pageIndex,
                                                  float viewportWidth, float viewportHeight,
                                                  float pageWidth, float pageHeight) {
        // The backplate is built 10% taller than the page. updatePage then applies the size, edit
        // buttons and backplate alpha.
        DesktopPageView page = new DesktopPageView(scene, pageIndex, pageWidth,
                pageHeight * BACKPLATE_HEIGHT_SCALE_FACTOR);
        page.setSize(pageWidth, pageHeight);
        updatePage(scene, page, pageIndex, viewportWidth, viewportHeight, pageWidth, pageHeight);
        return page;
    }

    private ExpandBoundsPageView createExpandBoundsPageView(Scene scene,
                                                            int pageIndex, float viewportWidth,
                                                            float viewportHeight, float pageWidth,
                                                            float pageHeight) {
        ExpandBoundsPageView page = new ExpandBoundsPageView(scene, pageIndex, pageWidth,
                pageHeight * BACKPLATE_HEIGHT_SCALE_FACTOR);
        page.setSize(pageWidth, pageHeight);
        // Selections on this page reach onPageViewSelected here, which forwards them to
        // mSelectionListeners.
        page.setPageViewSelectionListener(this);
        return page;
    }

    private void notifySelectHomePageClicked(int pageIndex) {
        // Ignored when no listener is set.
        if (mSelectHomePageListener != null) {
            mSelectHomePageListener.onSelectAsHomePageClicked(pageIndex);
        }
    }

    private void notifyDeletePageClicked(PageView pageView) {
        if (mDeletePageListener != null) {
            mDeletePageListener.onDeletePageClicked(pageView);
        }
    }

    /**
     * Makes it possible to add and remove pages from the desktop.
     *
     * @param enableExpandBoundsPages shows blank pages at each end of the page
     *            scroller to allow modifying the possible max range.
     */
    public void enableEditMode(boolean enableExpandBoundsPages) {
        // Only switches flags on, so passing false leaves any existing expand-bounds pages in
        // place. onContentChanged runs only if a flag changed.
        boolean update = false;
        if (!mEnableEditButtons) {
            mEnableEditButtons = true;
            update = true;
        }
        if (!mEnableExpandBoundsPages && enableExpandBoundsPages) {
            mEnableExpandBoundsPages = true;
            update = true;
        }
        if (update) {
            onContentChanged();
        }
    }

    /**
     * Disables change of order, add and remove pages on the desktop.
     */
    public void disableEditMode() {
        // Clears both flags and refreshes content only if one of them was set.
        boolean update = false;
        if (mEnableEditButtons) {
            mEnableEditButtons = false;
            update = true;
        }
        if (mEnableExpandBoundsPages) {
            mEnableExpandBoundsPages = false;
            update = true;
        }
        if (update) {
            onContentChanged();
        }
    }

    /**
     * Shows blank pages at each end of the page scroller to allow modifying the possible max range.
     */
    public void addExpandBoundsPages() {
        // Does nothing if the pages are already enabled, which avoids a needless content refresh.
        if (!mEnableExpandBoundsPages) {
            mEnableExpandBoundsPages = true;
            onContentChanged();
        }
    }

    /**
     * Removes the expand bounds pages.
     *
     * @see DesktopView#addExpandBoundsPages
     */
    public void removeExpandBoundsPages() {
        if (mEnableExpandBoundsPages) {
            mEnableExpandBoundsPages = false;
            onContentChanged();
        }
    }

    /**
     * Returns whether expand bounds pages are enabled.
     *
     * @return true if expand bounds pages are enabled.
     * @see DesktopView#addExpandBoundsPages
     */
    public boolean isExpandBoundsPagesEnabled() {
        return mEnableExpandBoundsPages;
    }

    @Override
    public int getLeftmostPage() {
        // With adapter pages 0 to 4 and expand-bounds pages on, the range becomes -1 to 5.
        return (mEnableExpandBoundsPages) ? mLeftmostAdapterPage - 1 : mLeftmostAdapterPage;
    }

    @Override
    public int getRightmostPage() {
        return (mEnableExpandBoundsPages) ? mRightmostAdapterPage + 1 : mRightmostAdapterPage;
    }

    /**
     * Shows resizable frame on current page. Will add it to the PageItemView.
     *
     * @param pageItemView The PageItemView that should contain the frame.
     * @param pageNumber the page number where it should be added.
     */
    public void showResizableFrame(PageItemView pageItemView, int pageNumber) {
        // The frame is shown only while no interaction is running and only on the current page.
        // Any other request is ignored.
        if (!isInteracting() && getCurrentPage() == pageNumber) {
            PageView pageView = findPage(pageNumber);
            if (pageView != null) {
                // The scene is redrawn only if the frame was actually attached.
                boolean succeeded = mResizableFrame.addToPageItemView(pageItemView, pageView);
                if (succeeded) {
                    getScene().invalidate();
                }
            }
        }
    }

    /**
     * Hides the resizable frame.
     */
    public void hideResizableFrame() {
        // The scene is redrawn unconditionally, even if the frame was not shown.
        mResizableFrame.removeFromPageItemView();
        getScene().invalidate();
    }

    @Override
    protected void updateFromTouch(boolean pastLimits) {
        // The grid offsets and zoom depth set by layoutDesktop or onZoomUpdated are applied to the
        // content before the pages are placed inside it.
        mScrollableContent.setPosition(mGridHorizontalPosition, mGridVerticalPosition);
        // A zoom position of -0.9 with a depth of 1000 puts the content at Z -900.
        mScrollableContent.setZ(mZoomPosition * getDepth());

        // Values outside 1 to 7, such as the initial 0, skip layout but still redraw.
        switch (mAnimNbr) {
            case 1:
                layoutConvex();
                break;
            case 2:
                layoutConcave();
                break;
            case 3:
                layoutCylinder();
                break;
            case 4:
                layoutHome5Style();
                break;
            case 5:
                layoutBlinkfeedStyle();
                break;
            case 6:
                layoutWindmill();
                break;
            case 7:
                layoutSlightWindmill();
                break;
        }
        getScene().invalidate();
    }

    /**
     * Places each page on a circle of radius 1.3 × content width that curves away from the viewer,
     * rotating 45° per page of distance from the scroll position.
     */
    private void layoutConvex() {
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        float radius = mScrollableContent.getWidth() * 1.3f;
        // The customization-UI angles allow wider visibility, so neighbouring pages stay visible
        // when zoomed out.
        boolean inCustomizationUi = mEnableEditButtons;
        boolean inLandscapeMode = getScene().getContext().getResources().getConfiguration().
                orientation == Configuration.ORIENTATION_LANDSCAPE;

        float fadeAngle = 0;
        float maxAngle = 0;
        if (inLandscapeMode) {
            fadeAngle = (inCustomizationUi ? ANIM_FADE_ANGLE_LAND_CUI : ANIM_FADE_ANGLE_LAND);
            maxAngle = (inCustomizationUi ? ANIM_MAX_ANGLE_LAND_CUI : ANIM_MAX_ANGLE_LAND);
        } else {
            fadeAngle = (inCustomizationUi ? ANIM_FADE_ANGLE_PORT_CUI : ANIM_FADE_ANGLE_PORT);
            maxAngle = (inCustomizationUi ? ANIM_MAX_ANGLE_PORT_CUI : ANIM_MAX_ANGLE_PORT);
        }

        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);
            // A page at position 1 with scroll 0.5 gives 22.5°: x = sin × r ≈ 0.38r, z = cos × r -
            // r ≈ -0.08r, so it moves right and back.
            float angle = ANIM_ROTATION_ANGLE *
                    (child.getPagePosition() - getScrollPosition());
            float angleInRad = (float) (angle * Math.PI/180.0f);
            float cos = (float) Math.cos(angleInRad);
            float sin = (float) Math.sin(angleInRad);
            child.setX(sin * radius);
            child.setY(0);
            child.setZ(cos * radius - radius);
            child.setRotation(0, angle, 0);
            // Pages at or beyond the max angle are taken off screen and hidden, and their alpha is
            // left unchanged.
            boolean visible =
                    (angle < 0 ? -angle : angle) < maxAngle;
            child.setOnScreen(visible);
            child.setVisible(visible);
            if (visible) {
                float absAngle = angle < 0 ? -angle : angle;
                // Fades linearly between the fade and max angles. In landscape outside CUI, with
                // fade 30 and max 44, a page at 37° gets 1 - 7/14 = 0.5.
                if (absAngle > fadeAngle) {
                    absAngle -= fadeAngle;
                    child.setDescendantAlpha(1 - absAngle / (maxAngle - fadeAngle));
                } else {
                    child.setDescendantAlpha(1);
                }
            }
        }
    }

    /**
     * Uses the same 45° per page as layoutConvex. The X position matches, but depth and rotation
     * are mirrored.
     */
    private void layoutConcave() {
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        float radius = mScrollableContent.getWidth() * 1.3f;

        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);
            float factor = child.getPagePosition() - getScrollPosition();
            // Radians and degrees come from the same factor. One page of distance is π/4, which is
            // 45°.
            float angleInRad = (float) (factor * Math.PI / 4.0);
            float angle = (180.0f * factor) / 4f;
            float cos = (float) Math.cos(angleInRad);
            float sin = (float) Math.sin(angleInRad);
            child.setX(sin * radius);
            child.setY(0);
            // The sign is flipped compared with layoutConvex, so side pages come toward the viewer
            // and form a concave shape.
            child.setZ(-cos * radius + radius);
            child.setRotation(0, -angle, 0);
            // The window is open at ±55°, so the one neighbour on each side at 45° shows and pages
            // two away at 90° are hidden.
            boolean visible = !(angle <= -55 || angle >= 55);
            child.setOnScreen(visible);
            child.setVisible(visible);
        }
    }

    private void layoutCylinder() {
        // Sorting is turned on before the empty check, so it is enabled even with no pages.
        mPages.setSortingEnabled(true);
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        float radius = mScrollableContent.getWidth() * 1.3f;

        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);

            float factor = child.getPagePosition() - getScrollPosition();
            float angleInRad = (float) (factor * Math.PI / 4.0);
            float angle = (180.0f * factor) / 4f;
            float cos = (float) Math.cos(angleInRad);
            float sin = (float) Math.sin(angleInRad);
            // Same placement as layoutConvex but with no visibility limit. Pages wrap around the
            // full circle, 8 pages per turn.
            child.setX(sin * radius);
            child.setY(0);
            child.setZ(cos * radius - radius);
            child.setRotation(0, angle, 0);


            // Each child's order is set to its Z, so the enabled sorting can arrange pages by
            // depth as they go round the cylinder.
            child.setOrder(child.getZ());
            child.setOnScreen(true);
            child.setVisible(true);
        }
    }

    private void layoutHome5Style() {
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        // The radius is larger than in layoutConcave/layoutCylinder, which flattens the curve. The
        // opposite rotation sign makes the pages face inward.
        float radius = mScrollableContent.getWidth() * 1.5f;

        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);
            float factor = child.getPagePosition() - getScrollPosition();
            float angleInRad = (float) (factor * Math.PI / 4.0);
            float angle = (180.0f * factor) / 4f;
            float cos = (float) Math.cos(angleInRad);
            float sin = (float) Math.sin(angleInRad);
            child.setX(sin * radius);
            child.setY(0);
            child.setZ(cos * radius - radius);
            child.setRotation(0, -angle, 0);
            // With 45° per page and a ±55° window, one neighbour on each side stays visible.
            boolean visible = !(angle <= -55 || angle >= 55);
            child.setOnScreen(visible);
            child.setVisible(visible);
        }
    }

    private void layoutBlinkfeedStyle() {
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        // A flat row spaced 1.1 content widths apart, leaving a 10% gap between pages.
        float horizontalSpacing = mScrollableContent.getWidth() * 1.1f;
        // Every page shares one Y rotation of 4 × the smoothed scroll velocity, so the row tilts
        // while flicking and settles flat.
        float horizontalRotation = mFlickDynamics.getValue() * 4f;

        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);
            float position = child.getPagePosition();

            float horizontalPosition = position - getScrollPosition();
            child.setX(horizontalPosition * horizontalSpacing);
            child.setY(0);
            child.setZ(0);
            child.setRotation(0, horizontalRotation, 0);
            // The test has only an upper bound, so every page to the left of the scroll position,
            // or less than 1.1 pages to its right, counts as visible.
            boolean visible = horizontalPosition < 1.1f;
            child.setOnScreen(visible);
            child.setVisible(visible);
        }
    }

    private void layoutWindmill() {
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        // Pages swing on a wheel of radius 3 × content width around the Z axis, rising as they
        // move off center.
        float radius = mScrollableContent.getWidth() * 3;
        int leftmostPage = getLeftmostPage();
        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);

            // The position comes from the child's index plus the leftmost page rather than from
            // getPagePosition, so it relies on children being ordered from the leftmost page and
            // ignores page position offsets.
            float factor = leftmostPage + j - getScrollPosition();
            float angleInRad = (float) (factor * Math.PI / 7.0);
            // 180/7 ≈ 25.7° per page, so pages two away sit at about 51.4°, still inside the ±55°
            // window, and pages three away are hidden.
            float angle = (180.0f * factor) / 7f;
            float cos = (float) Math.cos(angleInRad);
            float sin = (float) Math.sin(angleInRad);
            child.setX(sin * radius);
            child.setY(-cos * radius + radius);
            child.setZ(0);
            child.setRotation(0, 0, -angle);
            boolean visible = !(angle <= -55 || angle >= 55);
            child.setOnScreen(visible);
            child.setVisible(visible);
        }
    }

    private void layoutSlightWindmill() {
        int n = mPages.getNbrChildren();
        if(n == 0) {
            return;
        }

        // A very large radius gives only a slight arc. The Z term is then scaled up 12×, so pages
        // recede much more than they rise.
        float radius = mScrollableContent.getWidth() * 6f;
        boolean inCustomizationUi = mEnableEditButtons;
        boolean inLandscapeMode = getScene().getContext().getResources().getConfiguration().
                orientation == Configuration.ORIENTATION_LANDSCAPE;

        // 10° per page of distance from the scroll position.
        float animRotationAngle = 10f;
        float fadeAngle = 0;
        float maxAngle = 0;
        if (inLandscapeMode) {
            // Outside CUI the max stays just under 10°, so only pages less than about 0.99 of a
            // page away show. CUI's 13° keeps the immediate neighbours at 10°.
            fadeAngle = (inCustomizationUi ? 4.00000f : 6.0f);
            maxAngle = (inCustomizationUi ? 13.0f : 9.9f);
        } else {
            fadeAngle = (inCustomizationUi ? 4.00000f : 6.00001f);
            maxAngle = (inCustomizationUi ? 13.0f : 9.90001f);
        }


        for(int j = 0; j < n; j++) {
            PageView child = mPages.getChild(j);
            float factor = child.getPagePosition() - getScrollPosition();
            float angle = factor * animRotationAngle;
            float angleInRad = (float)(Math.PI * angle / 180);
            float cos = (float) Math.cos(angleInRad);
            float sin = (float) Math.sin(angleInRad);
            child.setX(sin * radius);
            child.setY(-cos * radius + radius);
            child.setZ(12f * (cos * radius - radius));
            // Pages turn around Y twice as far as they tilt around Z, in the opposite sense.
            child.setRotation(0, 2*angle, -angle);
            boolean visible = !(angle <= -maxAngle || angle >= maxAngle);
            child.setOnScreen(visible);
            child.setVisible(visible);
            if (visible) {
                float absAngle = angle < 0 ? -angle : angle;
                // In CUI a neighbour at 10°, with fade 4 and max 13, gets alpha 1 - 6/9 ≈ 0.33.
                if (absAngle > fadeAngle) {
                    absAngle -= fadeAngle;
                    float descendantAlpha = 1 - absAngle / (maxAngle - fadeAngle);
                    child.setDescendantAlpha(descendantAlpha);
                } else {
                    child.setDescendantAlpha(1);
                }
            }
        }
    }


    /**
     * Run an delete page animation.
     * @param pageViewToDelete The page that will deleted.
     * @param listener Listener to signal when animation has ended.
     */
    public void runDeletePageAnimation(final PageView pageViewToDelete,
            Animation.Listener listener) {
        // The deleted page's content sinks to Z -800 while fading out, with alpha applied to
        // descendants too, and ends invisible.
        ComponentAnimation pageDeletedAnimation = new ComponentAnimation(pageViewToDelete.
                getContent(), CUI_TRANSITION_DURATION_MILLIS);
        pageDeletedAnimation.setZ(0, -800);
        pageDeletedAnimation.setAlpha(1, 0);
        pageDeletedAnimation.setDescendantAlpha(true);
        pageDeletedAnimation.setInvisibleOnEnd(true);
        pageDeletedAnimation.setInterpolator(MOVE_ITEM_ANIM_INTERPOLATOR);
        pageDeletedAnimation.addListener(new Animation.Adapter() {
            @Override
            public void onFinish(Animation animation) {
                // Puts the content back to Z 0, full alpha and visible once the animation ends, so
                // the page view can show content again afterwards.
                Component content = pageViewToDelete.getContent();
                content.setZ(0);
                content.setAlpha(1);
                content.setDescendantAlpha(1);
                content.setVisible(true);
            }
        });
        mScene.addTask(pageDeletedAnimation);
        // Deleting a middle page slides the later pages left. Deleting an end page scrolls away
        // from it instead.
        final int pageIndex = pageViewToDelete.getPageIndex();

        boolean isEdgePage = pageIndex == mRightmostAdapterPage ||
                pageIndex == mLeftmostAdapterPage;

        if (!isEdgePage) {
            Animation movePageAnimation = new Animation(CUI_TRANSITION_DURATION_MILLIS,
                    100) {
                @Override
                public void onUpdate(float position, float delta) {
                    // Converts page indices to child indices by subtracting the leftmost page.
                    // With an expand-bounds page at -1, deleting page 2 starts at child 4, which
                    // is page 3, and runs to the last child.
                    int startPage = pageIndex + 1 - getLeftmostPage();
                    int endPage = getRightmostPage() - getLeftmostPage();
                    for (int i = startPage; i <= endPage; i++) {
                        PageView pageView = mPages.getChild(i);
                        // The offset grows from 0 to -1 with the animation position, so each later
                        // page slides exactly one slot left. updateFromTouch re-lays them out
                        // every frame.
                        pageView.setPagePositionOffset(-position);
                    }
                    updateFromTouch();
                }

                @Override
                public void onFinish() {
                    int startPage = pageIndex + 1 - getLeftmostPage();
                    int endPage = getRightmostPage() - getLeftmostPage();
                    for (int i = startPage; i <= endPage; i++) {
                        PageView pageView = mPages.getChild(i);
                        // Offsets are reset when the slide ends.
                        pageView.setPagePositionOffset(0f);
                    }
                }
            };
            movePageAnimation.setInterpolator(MOVE_ITEM_ANIM_INTERPOLATOR);
            // In this branch the caller's listener fires when the slide ends. In the edge branch
            // it goes to setCurrentPage instead.
            if (listener != null) {
                movePageAnimation.addListener(listener);
            }
            mScene.addTask(movePageAnimation);
        } else {
            float scrollPosition = getScrollPosition();
            int targetPage = getCurrentPage();
            // If the view is past the second-to-last page, it scrolls back one page. With pages 0
            // to 4 and the view at 4, the target is 3.
            if (scrollPosition > mRightmostAdapterPage - 1) {
                targetPage = mRightmostAdapterPage - 1;
            } else if (pageIndex == mLeftmostAdapterPage && scrollPosition <
                    mLeftmostAdapterPage + 1) {
                targetPage = mLeftmostAdapterPage + 1;
            }
            setCurrentPage(targetPage, listener);
        }
    }

    /**
     * Animate into zoom out state, ready to receive and item view.
     * @param animate should should animate or not.
     */
    public void zoomOutToItemTransfer(boolean animate) {
        // Whether this uses the drag-and-drop or CUI targets is decided in onZoomUpdated by edit
        // mode, not by which method is called.
        zoomTo(1, animate);
    }

    /**
     * Animate into zoom in state.
     * @param animate should should animate or not.
     */
    public void zoomInFromItemTransfer(boolean animate) {
        zoomTo(0, animate);
    }

    /**
     * Animate into cui state.
     * @param listener Listener that will be called when animation is finished.
     */
    public void zoomOutToCui(DynamicsTask.Listener listener) {
        // Set before zooming so that a scene size change during or after the zoom re-applies the
        // CUI positions.
        mIsZoomedOut = true;
        for (PageView page : mPages) {
            if (page instanceof DesktopPageView) {
                ((DesktopPageView) page).setButtonsVisibility(true);
            }

            for (PageItemView item : page.getAllItemViews()) {
                // Items consume their own touches while zoomed out.
                item.setConsumeTouchEvents(true);
            }
        }

        // The animation switcher is hidden during CUI and shown again in zoomInFromCui.
        Component animSwitcher = findById(R.id.desktop_animation_button);
        if (animSwitcher != null) {
            animSwitcher.setVisible(false);
        }

        if (listener != null) {
            // The listener is added to the shared zoom task before the zoom starts, so it is
            // called when this zoom finishes.
            mZoomTask.addListener(listener);
        }

        zoomTo(1);
    }

    /**
     * Animate to exit cui state.
     * @param listener Listener that will be called when animation is finished.
     */
    public void zoomInFromCui(DynamicsTask.Listener listener) {
        // Reverses zoomOutToCui: hides the page buttons, stops items from consuming touches and
        // shows the switcher again before zooming back to 0.
        mIsZoomedOut = false;
        for (PageView page : mPages) {
            if (page instanceof DesktopPageView) {
                ((DesktopPageView) page).setButtonsVisibility(false);
            }

            for (PageItemView item : page.getAllItemViews()) {
                item.setConsumeTouchEvents(false);
            }
        }

        Component animSwitcher = findById(R.id.desktop_animation_button);
        if (animSwitcher != null) {
            animSwitcher.setVisible(true);
        }

        if (listener != null) {
            mZoomTask.addListener(listener);
        }

        zoomTo(0);
    }

    /**
     * Zoom callback that updates properties of elements that should be changed when zooming.
     * @param zoomAmount Zooming amount, 0 is normal and 1 is fully zoomed out
     */
    @Override
    public void onZoomUpdated(float zoomAmount) {
        // Edit mode, not mIsZoomedOut, decides which targets are blended.
        boolean inCustomizationMode = mEnableEditButtons;

        if (inCustomizationMode) {
            // Depth and offsets blend linearly from normal to the CUI targets. Portrait at zoom
            // 0.5 gives depth -1.2 and a vertical offset halfway between normal and -0.68 × the
            // CUI grid height.
            mZoomPosition = mCuiZoomDepthPosition * zoomAmount;
            setGridHorizontalPosition(Utils.linear(mNormalGridHorizontalPosition,
                    mCuiZoomGridHorizontalPosition, zoomAmount));
            setGridVerticalPosition(Utils.linear(mNormalGridVerticalPosition,
                    mCuiZoomGridVerticalPosition, zoomAmount));

            int pageCount = mPages.getNbrChildren();
            // The cast assumes every page child is a BackplatePageView. Backplate alpha follows
            // the zoom directly, from 0 to 1.
            for (int i = 0; i < pageCount; i++) {
                ((BackplatePageView) mPages.getChild(i))
                        .setBackplateAlpha(zoomAmount);
            }

        } else {
            // Drag-and-drop zoom only changes depth, since its offsets equal the normal ones, and
            // it shows backplates at up to half alpha.
            mZoomPosition = mDragNDropZoomDepthPosition * zoomAmount;
            setGridHorizontalPosition(Utils.linear(mNormalGridHorizontalPosition,
                    mDragNDropZoomHorizontalPosition, zoomAmount));
            setGridVerticalPosition(Utils.linear(mNormalGridVerticalPosition,
                    mDragNDropZoomVerticalPosition, zoomAmount));

            int pageCount = mPages.getNbrChildren();
            for (int i = 0; i < pageCount; i++) {
                ((BackplatePageView) mPages.getChild(i))
                        .setBackplateAlpha(0.5f * zoomAmount);
            }
        }

        // Re-runs the current layout so the pages follow the new depth and offsets.
        updateFromTouch();
    }

    private void notifyLongPress(float stageX, float stageY) {
        // Each listener gets the stage coordinates in registration order, and the same holds for
        // the two notify methods below.
        for (DesktopViewTouchListener listener : mTouchListeners) {
            listener.onLongPress(stageX, stageY);
        }
    }

    private void notifyClick(float stageX, float stageY) {
        for (DesktopViewTouchListener listener : mTouchListeners) {
            listener.onClick(stageX, stageY);
        }
    }

    private void notifySecondaryClick(float stageX, float stageY) {
        for (DesktopViewTouchListener listener : mTouchListeners) {
            listener.onSecondaryClick(stageX, stageY);
        }
    }

    @Override
    public void onContentChanged () {
        // The scroll bounds are refreshed because edit mode and expand-bounds pages change the
        // leftmost and rightmost pages.
        super.onContentChanged();
        // Skipped while no scroll controller exists.
        if (mScrollController != null) {
            mScrollController.setBounds(getLeftmostPage(), getRightmostPage());
            int defaultPage = getDefaultPage();
            // Jumps to the default page through a full start/move/end sequence only when the view
            // is not already on it.
            if (defaultPage != getCurrentPage()) {
                mScrollController.startMove();
                mScrollController.moveTo(defaultPage);
                mScrollController.endMove();
            }
        }
    }

    /**
     * Turns scroll controller callbacks into interaction notifications, scroll position updates
     * and the Blinkfeed tilt spring.
     */
    private class ScrollListener extends ListTouchHelper.Adapter {
        @Override
        public void onMoveStarted(float currentPosition, float velocity) {
            notifyInteractionStart();
            // Cancels touches on the scrollable content once a scroll starts, so items under the
            // finger stop tracking the gesture.
            mScene.cancelTouch(mScrollableContent);
        }

        @Override
        public void onMove(float currentPosition, float velocity) {
            setScrollPosition(currentPosition);
            // The spring target is the raw velocity, and its smoothed value drives the
            // layoutBlinkfeedStyle tilt.
            mFlickDynamics.setTarget(velocity);
            // The spring task starts only in layout 5, and only one runs at a time.
            if (!mFlickDynamicsRunning && mAnimNbr == 5) {
                mFlickDynamicsRunning = true;
                getScene().addTask(new Scheduler.Task() {
                    @Override
                    public boolean onUpdate(long now) {
                        boolean requiresMoreUpdateTime = false;
                        // Steps the spring each frame until it is at rest, then snaps it to its
                        // target, clears the running flag and returns false to end the task.
                        mFlickDynamics.update(now);
                        if (mFlickDynamics.isAtRest()) {
                            mFlickDynamics.setValue(mFlickDynamics.getTarget());
                            mFlickDynamicsRunning = false;
                        } else {
                            updateFromTouch();
                            requiresMoreUpdateTime = true;
                        }
                        return requiresMoreUpdateTime;
                    }
                });
            }
            // Re-lays out on every move regardless of the spring, so the scroll position is always
            // applied.
            updateFromTouch();
        }

        @Override
        public void onStop(float currentPosition) {
            // Only ends the interaction. Settling to a page is left to the scroll controller's own
            // moves.
            notifyInteractionEnd();
        }
    }
}
