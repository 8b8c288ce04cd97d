/*
 * Lays out folder items in a scrollable grid of fixed-size cells, drawn as a stack of a nine-patch
 * background, an item container, top and bottom fade images, a transparent touch area and a
 * scrollbar. Raw touches on the touch area go to a gesture detector that drives a ListTouchHelper.
 * The helper reports a scroll position measured in cells, which becomes a pixel offset on the item
 * container and on the scrollbar. The scrollbar's alpha is animated by a spring stepped from a
 * scheduler task. Items come from an observed OpenFolderAdapter: content changes rebuild every
 * item view, while order changes only move them.
 */
package com.velnenor.home.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;
import com.velnenor.home.data.Item;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageLocation;
import com.velnenor.home.ui.pageview.PageViewObserver;

public class GridView extends TouchableArea implements Scene.Touchable.Dispatcher, PageViewObserver {

    /**
     * Step in cell units for scrollContent, so each call moves 0.08 of a row or column, e.g.
     * position 1.0 becomes 0.92.
     */
    private static final float SCROLL_STEP_SIZE = 0.08f;

    private NinePatchImage mBackground;
    private Component mItemContainer;
    private NinePatchImage mTopFadeImage;
    private NinePatchImage mBottomFadeImage;

    private TouchableArea mTouchScrollArea;
    private ListTouchHelper mTouchScrollController;
    private ListTouchHelper.Listener mTouchListener;
    private GestureDetector mGestureDetector;

    private int mNumberOfColumns;
    private int mNumberOfRows;
    private int mNumberOfItems;
    private float mCellWidth;
    private float mCellHeight;

    private OpenFolderAdapter mAdapter;
    private Rectangle mScrollbar;
    /**
     * The top byte is the alpha that createScrollbar turns into mMaxScrollbarAlpha: 0x80 >>> 24
     * gives 128, and 128 / 255 is about 0.502.
     */
    private int mScrollbarColor = 0x80808080;
    private int mScrollDirection = VERTICAL;
    private float mScrollbarStartPosition;
    private boolean mInPressedState = false;
    private float mMaxScrollbarAlpha;
    private SpringDynamics mScrollBarFadeDynamics;
    private ScrollBarFadeTask mScrollbarFadeTask;
    /**
     * Largest scroll position in cells, set by updateScrollBounds; it is negative when the content
     * fits.
     */
    private float mMaxScrollPosition;
    /**
     * True only when the content overflows the visible area, which is separate from whether
     * setScrollingEnabled created the scroll controller.
     */
    private boolean mScrollingEnabled;
    /**
     * Scrollbar thickness and length in pixels, converted from 3 and 50 density-independent units.
     */
    private final int mScrollbarWidth;
    private final int mScrollbarHeight;

    public GridView(Scene scene) {
        super(scene);

        Resources resources = scene.getContext().getResources();
        float density = resources.getDisplayMetrics().density;
        // With a density of 2.0 this gives a 6 px thick and 100 px long bar.
        mScrollbarWidth = Math.round(3 * density);
        mScrollbarHeight = Math.round(50 * density);

        mBackground = new NinePatchImage(scene);
        addChild(mBackground);

        mItemContainer = new Component(scene);
        mItemContainer.setName("ItemContainer");
        addChild(mItemContainer);

        mTopFadeImage = new NinePatchImage(scene, R.drawable.home_folder_popup_body_top_fade);
        addChild(mTopFadeImage);

        mBottomFadeImage = new NinePatchImage(scene, R.drawable.home_folder_popup_body_bottom_fade);
        addChild(mBottomFadeImage);

        // Its onTouch returns false, so it feeds the gesture detector without claiming the event.
        mTouchScrollArea = new GridTouchScrollArea(scene);
        mTouchScrollArea.setTrackTouchFromOutside(false);
        addChild(mTouchScrollArea);

        mGestureDetector = new GestureDetector(scene.getContext());

        // Builds the controller and scrollbar now, so they take the scroll direction in effect at
        // construction, which is VERTICAL unless it is changed first.
        setScrollingEnabled(true);
    }

    public void setBackground(int resourceId) {
        Bitmap folderBackground = NinePatchImage.decodeNinePatch(mScene
                .getContext().getResources(),
                resourceId, null);
        // A resource that cannot be decoded as a nine-patch is rejected instead of leaving the old
        // background in place.
        if (folderBackground == null) {
            throw new IllegalArgumentException();
        }
        mBackground.setNinePatchBitmap(folderBackground);
    }

    /**
     * Detaching the adapter first stops further observer callbacks; its onContentChanged call also
     * releases the item views, so the next removal is just a safety pass.
     */
    public void onDestroy() {
        setAdapter(null);
        removeAllGridItemViews();
        mItemContainer.clear();

        removeTouchController();
        removeScrollbar();
        mInPressedState = false;
    }

    /**
     * The grid is rebuilt even when the adapter is null or unchanged, because onContentChanged
     * runs in every case.
     */
    public void setAdapter(OpenFolderAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(this);
        }
        onContentChanged();
    }

    /**
     * Creation happens only when no controller exists, so repeated enabling is harmless; the
     * controller and scrollbar are always created and removed together.
     */
    public void setScrollingEnabled(boolean enable) {
        if (enable) {
            if (mTouchScrollController == null) {
                createScrollController(getScene().getContext());
                createScrollbar();
            }
        } else {
            removeTouchController();
            removeScrollbar();
        }
    }

    private void removeTouchController() {
        if (mTouchScrollController != null) {
            mGestureDetector.removeGestureListener(mTouchScrollController);
            mTouchScrollController.removeListener(mTouchListener);
            mTouchScrollController = null;
        }
    }

    /**
     * Also unschedules the fade task so it no longer touches the detached bar.
     */
    private void removeScrollbar() {
        if (mScrollbar != null) {
            removeChild(mScrollbar);
            mScrollbar = null;
            getScene().getScheduler().removeTask(mScrollbarFadeTask);
        }
    }

    /**
     * @see com.velnenor.flix.components.Component#setSize(float, float)
     */
    @Override
    public void setSize(float width, float height) {
        // The order matters: the scrollbar start position is recorded before any scrolling, the
        // grid size must exist before the scroll bounds, and the columns must be known before
        // layoutItems computes cells.
        super.setSize(width, height);

        if (mBackground != null) {
            mBackground.setSize(width, height);
            Layouter.place(mBackground, 0.5f, 0.5f, this, 0.5f, 0.5f);
        }

        mTouchScrollArea.setSize(width, height);
        mItemContainer.setSize(width, height);

        // The fade images keep their own height and only stretch across the width, pinned to the
        // top and bottom edges.
        mTopFadeImage.setSize(width, mTopFadeImage.getHeight());
        Layouter.place(mTopFadeImage, 0.5f, 0f, this, 0.5f, 0f);
        mBottomFadeImage.setSize(width, mBottomFadeImage.getHeight());
        Layouter.place(mBottomFadeImage, 0.5f, 1f, this, 0.5f, 1f);
        if (mScrollbar != null) {
            if (mScrollDirection == GridView.VERTICAL) {
                mScrollbar.setSize(mScrollbarWidth, mScrollbarHeight);
                Layouter.place(mScrollbar, 1, 0.0f, this, 1.02f, 0.0f, 2);
                // Recorded right after placement so that updateScrollBarPosition offsets from the
                // scroll-zero location.
                mScrollbarStartPosition = mScrollbar.getY();
            } else if (mScrollDirection == GridView.HORIZONTAL) {
                mScrollbar.setSize(mScrollbarHeight, mScrollbarWidth);
                Layouter.place(mScrollbar, 0.0f, 1, this, 0.0f, 1.0f);
                mScrollbarStartPosition = mScrollbar.getX();
            }
        }

        updateClipArea();
        calculateGridSize(width, height);
        updateScrollBounds();
        layoutItems();
    }

    /**
     * @see com.velnenor.flix.components.Component#setPosition(float, float)
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        updateClipArea();
    }

    /**
     * @see com.velnenor.flix.components.Component#setX(float)
     */
    @Override
    public void setX(float x) {
        super.setX(x);
        updateClipArea();
    }

    /**
     * @see com.velnenor.flix.components.Component#setY(float)
     */
    @Override
    public void setY(float y) {
        super.setY(y);
        updateClipArea();
    }

    /**
     * Components are centred on their world position, so the edges are taken from half the size.
     * With worldX 200, width 300 and margins of 10, left is 60 and right is 350. The item
     * container and scrollbar share this rectangle, so scrolled content is not drawn outside it.
     */
    public void updateClipArea() {
        float left = getWorldX() - getWidth() / 2.0f + mMargin.left;
        float top = getWorldY() - getHeight() / 2.0f + mMargin.top;
        float right = left + getWidth() - mMargin.right;
        float bottom = top + getHeight() - mMargin.bottom;
        setCullingArea(left, top, right, bottom);
        mItemContainer.setClip(CLIP_SCREEN_GLOBAL, left, top, right, bottom);
        if (mScrollbar != null) {
            mScrollbar.setClip(CLIP_SCREEN_GLOBAL, left, top, right, bottom);
        }
    }

    /**
     * Uses one pooled PageLocation for every child and returns it at the end. Each child's cell
     * comes from the adapter position of its index, which is safe when the adapter is null because
     * handleContentChanged has then removed every child.
     */
    private void layoutItems() {
        int nbrOfChildren = mItemContainer.getNbrChildren();
        PageLocation pageLocation = PageLocation.obtain();
        for (int i = 0; i < nbrOfChildren; i++) {
            PageItemView itemView = (PageItemView) mItemContainer.getChild(i);
            populatePageLocation(pageLocation, i);
            placeItemView(itemView, pageLocation);
        }
        pageLocation.recycle();
    }

    /**
     * Row-major mapping: with 4 columns, position 9 gives column 1 and row 2. Zero columns, which
     * horizontal mode can produce, maps to cell 0,0 instead of dividing by zero.
     */
    private void populatePageLocation(PageLocation recycle, int index) {
        int position = mAdapter.getPosition(index);

        recycle.col = mNumberOfColumns != 0 ? position % mNumberOfColumns : 0;
        recycle.row = mNumberOfColumns != 0 ? position / mNumberOfColumns : 0;
    }

    private void placeItemView(PageItemView itemView, PageLocation pageLocation) {
        float x = calculateXPosition(pageLocation);
        float y = calculateYPosition(pageLocation);

        // Cell size is truncated to whole pixels for the item's own layout.
        itemView.layout((int) mCellWidth, (int) mCellHeight);
        itemView.setPosition(x, y);
    }

    /**
     * The grid size is recomputed only when the item count changes, but the views are always
     * recreated. With no adapter the scroll range collapses to 0..0 and mNumberOfItems keeps its
     * old value.
     */
    private void handleContentChanged() {
        removeAllGridItemViews();

        if (mAdapter != null) {
            int numberOfItems = mAdapter.getItemCount();

            if (numberOfItems != mNumberOfItems) {
                mNumberOfItems = numberOfItems;
                calculateGridSize(getWidth(), getHeight());
            }

            addAllGridItemViews();
            updateScrollBounds();
        } else if (mTouchScrollController != null) {
            mTouchScrollController.setBounds(0, 0);
        }
    }

    /**
     * Only repositions the existing views from their new adapter positions; no view is released or
     * recreated.
     */
    private void handlePageItemOrderChanged() {
        layoutItems();
    }

    private void removeAllGridItemViews() {
        int nbrOfViews = mItemContainer.getNbrChildren();
        for (int i = 0; i < nbrOfViews; i++) {
            PageItemView itemView = (PageItemView) mItemContainer.getChild(i);
            if (itemView != null) {
                // Each view is released before the container drops it.
                itemView.release();
            }
        }
        mItemContainer.clear();
    }

    private void updateScrollBounds() {
        if (mScrollDirection == GridView.VERTICAL) {
            // Visible rows are subtracted from total rows. With 5 rows, height 400, margins 20 and
            // 20 and cell height 90, this is 5 - 360/90 = 1.0. Scrolling is enabled because 450 >
            // 360.
            mMaxScrollPosition = mNumberOfRows
                    - (getHeight() - mMargin.top - mMargin.bottom) / mCellHeight;
            if (mTouchScrollController != null) {
                mTouchScrollController.setBounds(0, mMaxScrollPosition);
            }
            mScrollingEnabled = mNumberOfRows * mCellHeight > getHeight() - mMargin.top
                    - mMargin.bottom;
        } else if (mScrollDirection == GridView.HORIZONTAL) {
            // Horizontal mode ignores the margins and uses the full width.
            mMaxScrollPosition = mNumberOfColumns - (getWidth()) / mCellWidth;
            if (mTouchScrollController != null) {
                mTouchScrollController.setBounds(0, mMaxScrollPosition);
            }
            mScrollingEnabled = mNumberOfColumns * mCellWidth > getWidth();
        }
        if (mScrollingEnabled) {
            mTopFadeImage.setVisible(true);
            mBottomFadeImage.setVisible(true);
        } else {
            mTopFadeImage.setVisible(false);
            mBottomFadeImage.setVisible(false);
        }
        if (mScrollbar != null) {
            mScrollbar.setVisible(mScrollingEnabled);
        }
        // With no overflow the container returns to its unscrolled spot, and the fades and
        // scrollbar are hidden.
        if (!mScrollingEnabled) {
            // Move content back to bounds if scrolling has been disabled.
            mItemContainer.setPosition(0, 0);
        }
    }

    /**
     * Stops the controller before jumping to position 0.
     */
    protected void resetScrollPostion() {
        mTouchScrollController.halt();
        mTouchScrollController.moveTo(0);
    }

    /**
     * Vertical mode fits as many whole columns as the width allows, with at least one, and wraps
     * items into rows. For example, 360 / 90 gives 4 columns, so 10 items need ceil(2.5) = 3 rows.
     * Horizontal mode fixes the rows from the height with no minimum of one and wraps into columns
     * instead.
     */
    private void calculateGridSize(float width, float height) {
        float availableWidth = width - (mMargin.left + mMargin.right);
        float availableHeight = height - (mMargin.top + mMargin.bottom);

        if (mScrollDirection == GridView.VERTICAL) {
            mNumberOfColumns = Math.max(1, (int) Math.floor(availableWidth / mCellWidth));
            mNumberOfRows = Math
                    .max(1, (int) Math.ceil((double) mNumberOfItems / mNumberOfColumns));
        } else if (mScrollDirection == GridView.HORIZONTAL) {
            mNumberOfRows = (int) Math.floor(availableHeight / mCellHeight);
            mNumberOfColumns =  (int) Math
                        .ceil((double) mNumberOfItems / mNumberOfRows);
        }
    }

    /**
     * Loops over adapter indexes, skipping null views, and places each view before adding it to
     * the container.
     */
    private void addAllGridItemViews() {
        PageLocation pageLocation = PageLocation.obtain();
        for (int i = 0; i < mNumberOfItems; i++) {
            PageItemView gridItemView = mAdapter.getItemView(i);
            if (gridItemView != null) {
                populatePageLocation(pageLocation, i);
                placeItemView(gridItemView, pageLocation);
                mItemContainer.addChild(gridItemView);
            }
        }
        pageLocation.recycle();
    }

    private float calculateXPosition(PageLocation pageLocation) {
        // Gives the cell centre relative to the container centre. Column 1 with cell 90, container
        // width 400 and left margin 20 gives 90 - 200 + 45 + 20 = -45.
        float positionX = pageLocation.col * mCellWidth - mItemContainer.getWidth() / 2f +
                mCellWidth / 2f + mMargin.left;

        // Flix components location reference point is in the center
        return positionX;
    }

    private float calculateYPosition(PageLocation pageLocation) {
        float positionY = pageLocation.row * mCellHeight - mItemContainer.getHeight() / 2f +
                mCellHeight / 2f + mMargin.top;

        // Flix components location reference point is in the center
        return positionY;
    }

    /**
     * Takes an x measured from the left edge and adds the horizontal scroll offset in pixels. With
     * cell 90 and scroll 1.5, x 50 becomes 185, which is column 2. Positions at or past the width
     * give -1.
     */
    protected int getCol(float xPosition) {
        int col = -1;
        if (xPosition < mWidth) {
            float virtualScrollPosition = mScrollDirection == VERTICAL ? 0 :
                    mTouchScrollController.getPosition();
            xPosition += mCellWidth * virtualScrollPosition;
            col = (int) (xPosition / mCellWidth);
        }
        return col;
    }

    /**
     * The same mapping as getCol along y, adding the scroll offset only in vertical mode;
     * positions at or past the height give -1.
     */
    protected int getRow(float yPosition) {
        int row = -1;
        if (yPosition < mHeight) {
            float virtualScrollPosition = mScrollDirection == VERTICAL ?
                    mTouchScrollController.getPosition() : 0;
            yPosition += mCellHeight * virtualScrollPosition;
            row = (int) (yPosition / mCellHeight);
        }
        return row;
    }

    /**
     * Row-major inverse of populatePageLocation: with 4 columns, row 2 and column 1 give 9, which
     * becomes -1 if only 9 items exist. A negative column or row also gives -1.
     */
    protected int getItemIndex(int column, int row) {
        int itemIndex = -1;
        if (column >= 0 && row >= 0) {
            itemIndex = mNumberOfColumns * row + column;
        }

        if (itemIndex > mNumberOfItems - 1) {
            itemIndex = -1; // not a valid index
        }

        return itemIndex;
    }

    /**
     * Returns how far into its cell the scrolled x lies, from 0 up to 1: x 185 with cell 90 leaves
     * 5, about 0.056.
     */
    protected float getcolumnFraction(float xPosition) {
        float colFraction = -1;
        if (xPosition < mWidth) {
            float virtualScrollPosition = mScrollDirection == VERTICAL ? 0 :
                    mTouchScrollController.getPosition();
            xPosition += mCellWidth * virtualScrollPosition;
            colFraction = (xPosition % mCellWidth) / mCellWidth;
        }
        return colFraction;
    }

    /**
     * Steps toward the requested direction only while the position is still inside
     * 0..mMaxScrollPosition. UP and DOWN apply in vertical mode, and LEFT and RIGHT in any other
     * mode.
     */
    protected void scrollContent(ScrollDirection scrollDirection) {
        float position = mTouchScrollController.getPosition();

        if (mScrollDirection == VERTICAL) {
            if (scrollDirection == ScrollDirection.SCROLL_DIRECTION_UP &&
                    position > 0) {
                mTouchScrollController.moveTo(position - SCROLL_STEP_SIZE);
            } else if (scrollDirection == ScrollDirection.SCROLL_DIRECTION_DOWN &&
                    position < mMaxScrollPosition) {
                mTouchScrollController.moveTo(position + SCROLL_STEP_SIZE);
            }
        } else  {
            if (scrollDirection == ScrollDirection.SCROLL_DIRECTION_LEFT &&
                    position > 0) {
                mTouchScrollController.moveTo(position - SCROLL_STEP_SIZE);
            } else if (scrollDirection == ScrollDirection.SCROLL_DIRECTION_RIGHT &&
                    position < mMaxScrollPosition) {
                mTouchScrollController.moveTo(position + SCROLL_STEP_SIZE);
            }
        }
    }

    private void updateScrollPosition(float scrollPosition) {
        float positionY = 0;
        float positionX = 0;
        if (mScrollbar != null) {
            updateScrollBarPosition(scrollPosition);
        }

        if (mScrollDirection == VERTICAL) {
            // The content moves opposite to the scroll: position 1.5 with cell height 90 puts the
            // container at y -135.
            positionY = -scrollPosition * mCellHeight;
        } else if (mScrollDirection == HORIZONTAL) {
            positionX = -scrollPosition * mCellWidth;
        }
        mItemContainer.setPosition(positionX, positionY);
        invalidate();
    }

    private void updateScrollBarPosition(float scrollPosition) {
        float range;
        float scrollBarDistance;
        // The fraction of the scroll range already covered: position 0.5 of a maximum of 1.0 is
        // 0.5.
        float scrollPercentage = scrollPosition / mMaxScrollPosition;
        if (mScrollDirection == VERTICAL) {
            range = getHeight() - mMargin.top - mMargin.bottom;
            // The bar travels the visible height minus its own length. With 360 and a 100 px bar,
            // 0.5 moves it 130 px down from its start.
            scrollBarDistance = range - mScrollbar.getHeight();
            mScrollbar.setY(mScrollbarStartPosition + scrollBarDistance * scrollPercentage);
        } else if (mScrollDirection == HORIZONTAL) {
            // Horizontal mode travels the full width without margins.
            scrollBarDistance = getWidth() - mScrollbar.getWidth();
            mScrollbar.setX(mScrollbarStartPosition + scrollBarDistance * scrollPercentage);
        }
    }

    private void invalidate() {
        // Marks only this grid's drawn rectangle as needing a redraw.
        getScene().invalidate(getDrawnLeft(), getDrawnTop(),
                getDrawnLeft() + getWidth(), getDrawnTop() + getHeight());
    }

    /**
     * The helper's direction is chosen only here, and its bounds stay 0..0 until
     * updateScrollBounds runs. The listener and gesture registrations are undone in
     * removeTouchController.
     */
    private void createScrollController(Context context) {
        mTouchScrollController = new ListTouchHelper(context, getScene().getScheduler());
        if (mScrollDirection == VERTICAL) {
            mTouchScrollController.setDirection(ListTouchHelper.DIRECTION_VERTICAL);
        } else {
            mTouchScrollController.setDirection(ListTouchHelper.DIRECTION_HORIZONTAL);
        }
        mTouchScrollController.adjustScrolling(2, 2, 1.1f, 3);
        mTouchScrollController.setBounds(0, 0);

        mTouchListener = new TouchScrollListener();
        mTouchScrollController.addListener(mTouchListener);
        mGestureDetector.addGestureListener(mTouchScrollController);
    }

    /**
     * The bar starts fully transparent with a spring resting at 0. The fade task is created but
     * not scheduled until animateScrollbarAlphaTo runs.
     */
    private void createScrollbar() {
        mScrollbar = new Rectangle(mScene);
        mScrollbar.setColor(mScrollbarColor);
        mMaxScrollbarAlpha = (mScrollbarColor >>> 24) / 255.0f;
        mScrollbar.setAlpha(0.0f);
        addChild(mScrollbar);
        mScrollBarFadeDynamics = new SpringDynamics();
        mScrollBarFadeDynamics.setSpring(100.0f, 1.0f);
        mScrollBarFadeDynamics.setTarget(0.0f);
        mScrollBarFadeDynamics.setAtRestDistance(1.0f / 512.0f);
        mScrollbarFadeTask = new ScrollBarFadeTask();

    }

    private void animateScrollbarAlphaTo(float alpha) {
        mScrollBarFadeDynamics.setTarget(alpha);
        // Removing before adding keeps a single instance of the task scheduled on every call.
        getScene().removeTask(mScrollbarFadeTask);
        getScene().addTask(mScrollbarFadeTask);
    }

    /**
     * Only stores the value. The grid and bounds follow on the next setSize, and an existing
     * scroll controller keeps its old direction.
     */
    public void setScrollDirection(int scrollDirection) {
        mScrollDirection = scrollDirection;
    }

    public void setCellWidth(float cellWidth) {
        mCellWidth = cellWidth;
    }

    public void setCellHeight(float cellHeight) {
        mCellHeight = cellHeight;
    }

    public float getCellWidth() {
        return mCellWidth;
    }

    public float getCellHeight() {
        return mCellHeight;
    }

    /**
     * After a DOWN lands inside, every event up to UP or CANCEL is handled even outside the
     * bounds. Children are tried from the last added to the first, and the first one that consumes
     * the event ends the search. Once the grid takes an event, it reports it consumed even if no
     * child did.
     */
    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        int action = event.getAction();
        if (mInPressedState || contains(event.getX(), event.getY())) {
            if (action == MotionEvent.ACTION_DOWN) {
                mInPressedState = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mInPressedState = false;
            }
            for (int i = getNbrChildren() - 1; i >= 0; i--) {
                Component child = getChild(i);
                if (child.isVisible() && !child.isCulled()) {
                    if (getScene().dispatchTouchEventTo(event, child)) {
                        return true;
                    }
                }
            }
            return true;
        }
        return ret;
    }

    @Override
    public boolean onDispatchHoverEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(int event, boolean inside, float x, float y, MotionEvent sourceEvent) {
        return inside;
    }

    @Override
    public boolean onHover(int event, boolean inside, float x, float y, MotionEvent sourceEvent) {
        return false;
    }

    public int getNumberOfColumns() {
        return mNumberOfColumns;
    }

    public int getNumberOfRows() {
        return mNumberOfRows;
    }

    /**
     * Linear search by unique id across the container's children; returns null when no view
     * matches.
     */
    public PageItemView getItemView(Item item) {
        int nbrChildren = mItemContainer.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component itemView = (Component) mItemContainer.getChild(i);
            if (itemView instanceof PageItemView) {
                PageItemView pageItemView = (PageItemView) itemView;
                if (pageItemView.getItem().getUniqueId() == item.getUniqueId()) {
                    return pageItemView;
                }
            }
        }
        return null;
    }

    /**
     * Converts the view's centre into its top edge measured from the container's top, then into
     * cells. With y -45, height 90 and container 400, the result is 110 / 90, about 1.22. The
     * value is clamped only to the maximum, and nothing happens when the content fits.
     */
    public void scrollTo(PageItemView pageItemView) {
        if (mScrollingEnabled) {
            float scrollPosition = 0;
            if (mScrollDirection == VERTICAL) {
                scrollPosition = (pageItemView.getY() - pageItemView.getHeight() / 2.0f +
                        mItemContainer.getHeight() / 2.0f) /
                        mCellHeight;
                scrollPosition = Math.min(scrollPosition, mMaxScrollPosition);
            } else if (mScrollDirection == HORIZONTAL) {
                scrollPosition = (pageItemView.getX() - pageItemView.getWidth() / 2.0f +
                        mItemContainer.getWidth() / 2.0f) /
                        mCellWidth;
                scrollPosition = Math.min(scrollPosition, mMaxScrollPosition);
            }
            mTouchScrollController.moveTo(scrollPosition);
            mTouchScrollController.endMove();
        }
    }

    /**
     * Every touch goes straight to the gesture detector; returning false leaves the event
     * unclaimed.
     */
    private class GridTouchScrollArea extends TouchableArea {

        public GridTouchScrollArea(Scene scene) {
            super(scene);
        }

        @Override
        public boolean onTouch(int event, boolean inside,
                float x, float y, MotionEvent sourceEvent) {
            mGestureDetector.onTouchEvent(sourceEvent);
            return false;
        }

        @Override
        public boolean onHover(int event, boolean inside, float x, float y, MotionEvent sourceEvent) {
            return false;
        }
    }

    /**
     * Moving shows the scrollbar at full alpha and applies the controller's current position, but
     * only while an adapter exists and the content overflows. Stopping fades the bar back out.
     */
    private class TouchScrollListener extends ListTouchHelper.Adapter {
        @Override
        public void onMove(float position, float velocity) {
            if (mAdapter != null && mScrollingEnabled) {
                animateScrollbarAlphaTo(mMaxScrollbarAlpha);
                updateScrollPosition(mTouchScrollController.getPosition());
            }
        }

        @Override
        public void onStop(float position) {
            if (mScrollbar != null) {
                animateScrollbarAlphaTo(0.0f);
                invalidate();
            }
        }
    }

    /**
     * Steps the spring and applies its value as the bar's alpha, returning true while the spring
     * is still moving and false once it rests.
     */
    private class ScrollBarFadeTask implements Scheduler.Task {

        @Override
        public boolean onUpdate(long timeStamp) {
            boolean busy = false;
            mScrollBarFadeDynamics.update(timeStamp);
            mScrollbar.setAlpha(mScrollBarFadeDynamics.getValue());
            if (!mScrollBarFadeDynamics.isAtRest()) {
                invalidate();
                busy = true;
            }
            return busy;
        }

    }

    @Override
    public void onContentChanged() {
        handleContentChanged();
    }

    @Override
    public void onPageItemChanged(long pageId) {
        handleContentChanged();
    }

    @Override
    public void onPageItemOrderChanged() {
        handlePageItemOrderChanged();
    }

    /**
     * The UP and DOWN values are checked only in vertical mode, and LEFT and RIGHT only in
     * horizontal mode.
     */
    public enum ScrollDirection {
        SCROLL_DIRECTION_UP,
        SCROLL_DIRECTION_DOWN,
        SCROLL_DIRECTION_RIGHT,
        SCROLL_DIRECTION_LEFT
    }

    /**
     * Values for mScrollDirection: vertical stacks rows and scrolls along y, and horizontal stacks
     * columns and scrolls along x.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;


}
