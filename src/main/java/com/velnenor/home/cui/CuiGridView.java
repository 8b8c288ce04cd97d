/*
 * A scrollable grid component that lays out item views supplied by a CuiGridAdapter in fixed-size
 * cells, with an optional header, optional divider lines and a fading scrollbar. In portrait it
 * scrolls horizontally and fills columns of getNumberOfRows() cells; in landscape it scrolls
 * vertically and fills rows of getNumberOfColumns() cells. Active touches on mTouchArea go to the
 * GestureDetector, which drives the ListTouchHelper; its SwipeListener moves the container and
 * scrollbar and starts the FadeTask spring on the scene scheduler. Adapter notifications arrive
 * through CuiGridViewDataObserver and either rebuild every item view or refresh single items. Cell
 * positions and scroll bounds use the sizes current at rebuild time, and setSize does not
 * recompute them.
 */
package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Group;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Rectangle;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.GestureDetector;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.flix.util.SpringDynamics;

import java.util.List;

public class CuiGridView extends Component {
    /**
     * Alpha the scrollbar springs toward while the list moves; onStop springs it back to 0.
     */
    private static final float MAX_ALPHA = 0.5f;
    private static final int mScrollbarColor = 0x80808080; 

    private CuiGridAdapter mAdapter;
    /**
     * Held in a final field so the same observer instance can be unregistered from the previous
     * adapter in setAdapter.
     */
    private final CuiGridViewDataObserver mDataObserver = new CuiGridViewDataObserver();
    private TouchableArea mTouchArea;
    /**
     * Full-size area whose onTouch returns true for every event, unlike mTouchArea, which forwards
     * events and returns false.
     */
    private TouchableArea mConsumer;
    private Component mContainer;
    private Group mGridItemViews;
    /**
     * Null while scrolling is disabled; every use outside the swipe callbacks checks for null
     * first.
     */
    private ListTouchHelper mTouchController;
    private GestureDetector mGestureDetector;
    private ListTouchHelper.Listener mTouchListener;
    private NinePatchImage mBackground;
    private Rectangle mScrollbar;
    private FadeTask mFadeTask;

    private Component mHeader;
    /**
     * Header width in portrait or header height in landscape, as set by setSize; stays 0 without a
     * header, so viewport lengths are not reduced.
     */
    private float mHeaderOffset = 0;

    private boolean mIsPortrait = true;
    private boolean mShowItemDividers = true;

    private SpringDynamics mFadeDynamics;

    private final int mDividerSize;
    private final int mDividerColor;
    private int mHeaderSize;
    private final int mScrollbarWidth;
    private final int mScrollbarHeight;
    /**
     * Scrollbar x in portrait or y in landscape right after setSize places it; updateFromTouch
     * adds the scrolled fraction of the track to this base.
     */
    private float mScrollbarStartPosition;

    public CuiGridView(final Scene scene, final boolean isPortrait, final boolean canScroll, final boolean showItemDividers,
            final Component header) {
        super(scene);
        setCameraProjection(PROJECTION_2D);
        mIsPortrait = isPortrait;
        mShowItemDividers = showItemDividers;
        mHeader = header;

        Resources res = scene.getContext().getResources();
        mDividerSize = res.getDimensionPixelSize(R.dimen.cui_grid_divider_size);
        mDividerColor = res.getColor(R.color.cui_grid_divider_color);
        // mHeaderSize is read only when a header exists; otherwise it keeps its default of 0.
        if (mHeader != null) {
            mHeaderSize = res.getDimensionPixelSize(R.dimen.cui_grid_header_size);
        }
        mScrollbarWidth = res.getDimensionPixelSize(R.dimen.cui_scrollbar_width);
        mScrollbarHeight = res.getDimensionPixelSize(R.dimen.cui_scrollbar_height);

        // Added before every other child, and sized to the whole view in setSize.
        mConsumer = new TouchableArea(scene) {
            @Override
            public boolean onTouch(int action, boolean active, float x, float y, MotionEvent event) {
                return true;
            }

            @Override
            public boolean onHover(int action, boolean active, float x, float y, MotionEvent event) {
                return false;
            }
        };
        addChild(mConsumer);

        // Only active events reach the gesture detector, and returning false leaves the event
        // unconsumed by this area.
        mTouchArea = new TouchableArea(scene) {
            @Override
            public boolean onTouch(int action, boolean active, float x, float y, MotionEvent event) {
                if (active) {
                    mGestureDetector.onTouchEvent(event);
                }
                return false;
            }

            @Override
            public boolean onHover(int action, boolean active, float x, float y, MotionEvent event) {
                // We don't support hover events for the grid view
                return false;
            }
        };

        mBackground = new NinePatchImage(scene, R.drawable.cust_bar_bg);
        addChild(mBackground);

        mContainer = new Component(scene);
        addChild(mContainer);

        if (mHeader != null) {
            addChild(mHeader);
        }

        // Added after the container and header, so it is later in child order than the content it
        // controls.
        addChild(mTouchArea);

        // Not attached here; onContentChanged adds this group to mContainer on every rebuild.
        mGridItemViews = new Group(scene);

        mGestureDetector = new GestureDetector(scene.getContext());
        // Must come after mGestureDetector is created, because createScrollController registers
        // the touch controller with it.
        setScroll(canScroll);
		setId(R.id.cui_menu);
    }

    public void onDestroy() {
        // Unregisters and destroys the current adapter and rebuilds with no content before the
        // remaining views are released.
        setAdapter(null);
        int nbrOfViews = mGridItemViews.getNbrChildren();
        for (int i = 0; i < nbrOfViews; i++) {
            CuiGridItemView itemView = (CuiGridItemView)mGridItemViews.getChild(i);
            if (itemView != null) {
                itemView.release();
            }
        }
        mGridItemViews.clear();
        mContainer.clear();
        // Detaches the touch controller from the gesture detector and drops the scrollbar together
        // with its pending fade task.
        removeTouchController();
        removeScrollbar();
    }

    /**
     * The view takes over the adapter's lifetime: the outgoing adapter is unregistered and gets
     * onDestroy(). Every call, including one with null, triggers a full rebuild.
     */
    public void setAdapter(CuiGridAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mDataObserver);
            mAdapter.onDestroy();
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mDataObserver);
        }
        onContentChanged();
    }

    public void setScroll(boolean enable) {
        if (enable) {
            // Enabling when a controller already exists does nothing, so the controller and
            // scrollbar are always created as a pair. A new scrollbar is only sized and placed by
            // the next setSize.
            if (mTouchController == null) {
                createScrollController(getScene().getContext());
                createScrollbar();
            }
        } else {
            removeTouchController();
            removeScrollbar();
        }
    }

    private void removeTouchController() {
        if (mTouchController != null) {
            mGestureDetector.removeGestureListener(mTouchController);
            mTouchController.removeListener(mTouchListener);
            mTouchController = null;
        }
    }

    private void removeScrollbar() {
        if (mScrollbar != null) {
            removeChild(mScrollbar);
            mScrollbar = null;
            // The fade task is removed too, so no scheduled update touches the scrollbar after it
            // is dropped.
            getScene().getScheduler().removeTask(mFadeTask);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mBackground.setContentSize(width, height);
        mConsumer.setSize(width, height);

        // Portrait pins the background to the bottom centre and lays the header, touch area and
        // container side by side along the horizontal scroll axis. Landscape pins the background
        // to the right and stacks them vertically.
        if (mIsPortrait) {
            Layouter.place(mBackground, .5f, 1f, this, .5f, 1f);
            if (mHeader != null) {
                mHeader.setSize(mHeaderSize, height);
                Layouter.place(mHeader, 0.f, 0.5f, this, 0.0f, 0.5f);
                // The header width becomes the amount the touch area, container and scrollbar
                // track lose along the scroll axis.
                mHeaderOffset = mHeader.getWidth();
                mTouchArea.setSize(width - mHeaderOffset, height);
                Layouter.place(mTouchArea, 0.f, 0.5f, mHeader, 1f, 0.5f);
                mContainer.setSize(width - mHeaderOffset, height);
                Layouter.place(mContainer, 0.f, 0.5f, mHeader, 1.f, 0.5f);

                if (mScrollbar != null) {
                    mScrollbar.setSize(mScrollbarWidth, mScrollbarHeight);
                    Layouter.place(mScrollbar, 0.f, 1f, mHeader, 1f, 1f);
                    // Recorded after placement so updateFromTouch measures scrollbar movement from
                    // this spot.
                    mScrollbarStartPosition = mScrollbar.getX();
                }
            } else {
                mTouchArea.setSize(width, height);
                mContainer.setSize(width, height);

                if (mScrollbar != null) {
                   mScrollbar.setSize(mScrollbarWidth, mScrollbarHeight);
                   Layouter.place(mScrollbar, 0.f, 1f, this, 0.f, 1f);
                   mScrollbarStartPosition = mScrollbar.getX();
                }
            }

        } else {
            Layouter.place(mBackground, 1f, 0.5f, this, 1f, 0.5f);
            if (mHeader != null) {
                // In landscape the header spans the full width with mHeaderSize as its height, so
                // the offset becomes the header height.
                mHeader.setSize(width, mHeaderSize);
                Layouter.place(mHeader, 0.5f, 0.0f, this, 0.5f, 0f);
                mHeaderOffset = mHeader.getHeight();
                mTouchArea.setSize(width, height - mHeaderOffset);
                Layouter.place(mTouchArea, 0.5f, 0f, mHeader, 0.5f, 1f);
                mContainer.setSize(width, height - mHeaderOffset);
                Layouter.place(mContainer, 0.5f, 0f, mHeader, 0.5f, 1f);

                if (mScrollbar != null) {
                    // Width and height are swapped relative to portrait because the bar now
                    // travels vertically.
                    mScrollbar.setSize(mScrollbarHeight, mScrollbarWidth);
                    Layouter.place(mScrollbar, 1f, 0f, mHeader, 1f, 1f);
                    mScrollbarStartPosition = mScrollbar.getY();
                }
            } else {
                mTouchArea.setSize(width, height);
                mContainer.setSize(width, height);

                if (mScrollbar != null) {
                    mScrollbar.setSize(mScrollbarHeight, mScrollbarWidth);
                    Layouter.place(mScrollbar, 1f, 0f, this, 1f, 0f);
                    mScrollbarStartPosition = mScrollbar.getY();
                }
            }
        }
    }

    /**
     * Rebuilds all content: it releases and drops every item view and divider, then recreates them
     * from the adapter at current container sizes.
     */
    private void onContentChanged() {
        int nbrOfViews = mGridItemViews.getNbrChildren();
        for (int i = 0; i < nbrOfViews; i++) {
            CuiGridItemView itemView = (CuiGridItemView)mGridItemViews.getChild(i);
            if (itemView != null) {
                itemView.release();
            }
        }
        mGridItemViews.clear();
        mContainer.clear();

        // The group is added to the container first, so the dividers added below come after it in
        // child order.
        mContainer.addChild(mGridItemViews);

        if (mAdapter != null) {

            int nbrOfItems = mAdapter.getCount();
            int numberOfRows = mAdapter.getNumberOfRows();
            int numberOfColumns = mAdapter.getNumberOfColumns();

            if (mTouchController != null) {
                if (mIsPortrait) {
                    float maxOffset = 0;
                    if (nbrOfItems > 0) {
                        // Portrait fills columns of numberOfRows cells. Example: 7 items, 2 rows
                        // gives ceil(3.5) = 4 columns, 4 * cellWidth long. maxOffset is held at 0
                        // when the content fits the viewport.
                        int colsNeeded = (int) Math.ceil((float) nbrOfItems / numberOfRows);
                        float totalLength = colsNeeded * mAdapter.getCellWidth();
                        maxOffset = Math.max(0, totalLength - (getWidth() - mHeaderOffset));
                    }
                    mTouchController.setBounds(0, maxOffset);
                } else {
                    float maxOffset = 0;
                    if (nbrOfItems > 0) {
                        // Landscape fills rows of numberOfColumns cells. For example, 7 items in 3
                        // columns give ceil(2.33) = 3 rows. The overflow past the viewport height
                        // minus the header becomes the scroll range.
                        int rowsNeeded = (int) Math.ceil((float) nbrOfItems / numberOfColumns);
                        float totalHeight = rowsNeeded * mAdapter.getCellHeight();
                        maxOffset = Math.max(0, totalHeight - (getHeight() - mHeaderOffset));
                    }
                    mTouchController.setBounds(0, maxOffset);
                }
            }

            // Add one divider first, since this is ordered, such that each view is placed ontop
            // of the previous.
            if (mShowItemDividers && nbrOfItems > 0) {
                if (mIsPortrait) {
                    // Moves half a cell back from the first cell's centre, which puts this leading
                    // divider on the edge where the grid begins.
                    float position = calculateXPosition(0) - mAdapter.getCellWidth() / 2.f;
                    addDivider(position, 0.5f, mDividerSize, mContainer.getHeight());
                } else {
                    float position = calculateYPosition(0) - mAdapter.getCellHeight() / 2.f;
                    addDivider(0.5f, position, mContainer.getWidth(), mDividerSize);
                }
            }

            for (int i = 0; i < nbrOfItems; i++) {
                CuiGridItemView itemView = mAdapter.getItemView(i);
                // A null item view is skipped, and its cell stays empty because position i is
                // still used for the items that follow.
                if (itemView != null) {
                    float xPosition = calculateXPosition(i);
                    float yPosition = calculateYPosition(i);
                    itemView.setPosition(xPosition, yPosition);
                    // Laid out to the adapter's cell size, so addItemDivider can use the view's
                    // own width and height as cell dimensions.
                    itemView.layout(mAdapter.getCellWidth(), mAdapter.getCellHeight());

                    mGridItemViews.addChild(itemView);

                    if (mShowItemDividers) {
                        addItemDivider(numberOfRows, numberOfColumns, i, itemView, xPosition, yPosition);
                    }
               }
            }

        } else {
            if (mTouchController != null) {
                mTouchController.setBounds(0, 0);
            }
        }
    }

    /**
     * Portrait with one row: a full-height divider at the trailing edge of each cell. Portrait
     * with two rows: only even indices, the first cell of each column, get a full-height divider
     * at the column's trailing edge plus one at the edge shared with the cell below. Landscape
     * mirrors this for one and two columns. Other row or column counts get no per-item dividers.
     */
    private void addItemDivider(int numberOfRows, int numberOfColumns, int i, CuiGridItemView itemView, float xPosition, float yPosition) {
        if (mIsPortrait) {
            if (numberOfRows == 1) {
                addDivider(xPosition + (itemView.getWidth() / 2f), 0.5f, mDividerSize, mContainer.getHeight());
            } else if (numberOfRows == 2) {
                // For dual rows we only add dividers under the first item
                if (i % 2 == 0) {
                    addDivider(xPosition + (itemView.getWidth() / 2f), 0.5f, mDividerSize, mContainer.getHeight());
                    addDivider(xPosition, yPosition + (itemView.getHeight() / 2f), itemView.getWidth(), mDividerSize);
                }
            }
        } else {
            if (numberOfColumns == 1) {
                addDivider(0.5f, yPosition + (itemView.getHeight() / 2f), mContainer.getWidth(), mDividerSize);
            } else if (numberOfColumns == 2) {
                if (i % 2 == 0) {
                    // For dual columns we only add dividers beside the first item
                    addDivider(0.5f, yPosition + (itemView.getHeight() / 2f), mContainer.getWidth(), mDividerSize);
                    addDivider(xPosition + (itemView.getWidth() / 2f), yPosition, mDividerSize, itemView.getHeight());
                }
            }
        }
    }

    /**
     * x and y use the same centre-relative coordinates that calculateXPosition and
     * calculateYPosition produce.
     */
    private void addDivider(float x, float y, float width, float height) {
        Component divider = new Component(mScene);
        divider.setSize(width, height);
        divider.setBackgroundColor(mDividerColor);
        divider.setPosition(x, y);
        mContainer.addChild(divider);
    }

    private void onItemChanged(final int position) {
        updateItem(position);
    }

    /**
     * Assumes the child index in mGridItemViews equals the adapter index. It does nothing when
     * there is no adapter or no view at that index.
     */
    private void updateItem(final int index) {
        CuiGridItemView view = (CuiGridItemView) mGridItemViews.getChild(index);
        if (mAdapter != null && view != null) {
            mAdapter.updateItemView(view, index);
            getScene().invalidateComponent(view);
        }
    }

    private void onListItemsChanged(final List<CuiGridItem> modelItems) {
        if (mAdapter != null) {
            for (CuiGridItem gridItem : modelItems) {
                // The adapter maps each changed model item back to its grid index before that
                // single view is refreshed.
                int index = mAdapter.getIndexForItem(gridItem);
                updateItem(index);
            }
        }
    }

    /**
     * Returns the cell centre relative to the container centre. Portrait uses column i / rows;
     * landscape uses column i % columns. For example, in portrait with 2 rows, cell width 100 and
     * container width 400, i = 5 gives column 2, so 200 - 200 + 50 = 50. Without an adapter it
     * returns 0.
     */
    private float calculateXPosition(int i) {
        float xPosition = 0;
        if (mAdapter != null) {
            if (mIsPortrait) {
                xPosition = (i / mAdapter.getNumberOfRows()) * mAdapter.getCellWidth();
                xPosition -= mContainer.getWidth() / 2.0f;
                xPosition += mAdapter.getCellWidth() / 2.f;
            } else {
                xPosition = (i % mAdapter.getNumberOfColumns()) * mAdapter.getCellWidth();
                xPosition -= mContainer.getWidth() / 2.0f;
                xPosition += mAdapter.getCellWidth() / 2.f;
            }
        }
        return xPosition;
    }

    /**
     * Portrait uses row i % rows; landscape uses row i / columns. For example, in portrait with 2
     * rows, cell height 100 and container height 200, i = 5 gives row 1, so 100 - 100 + 50 = 50.
     */
    private float calculateYPosition(int i) {
        float yPosition = 0;
        if (mAdapter != null) {
            if (mIsPortrait) {
                yPosition = (i % mAdapter.getNumberOfRows()) * mAdapter.getCellHeight();
                yPosition -= mContainer.getHeight() / 2.0f;
                yPosition += mAdapter.getCellHeight() / 2.f;
            } else {
                yPosition = (i / mAdapter.getNumberOfColumns()) * mAdapter.getCellHeight();
                yPosition -= mContainer.getHeight() / 2.0f;
                yPosition += mAdapter.getCellHeight() / 2.f;
            }
        }
        return yPosition;
    }

    /**
     * Moves content opposite to the scroll position and moves the scrollbar proportionally along
     * its track. getBoundsMax() of 0 keeps the scrollbar at its start position.
     */
    private void updateFromTouch() {
        float x = 0;
        float y = 0;
        if (mAdapter != null) {
            if (mIsPortrait) {
                // Half the header offset is added so that at scroll position 0 the container,
                // which is mHeaderOffset shorter than this view, stays beside the header.
                x = -mTouchController.getPosition() + (mHeaderOffset / 2.0f);

                float percentual = mTouchController.getBoundsMax() > 0
                        ? mTouchController.getPosition() / mTouchController.getBoundsMax() : 0f;
                float positionalOffset = getWidth() - mHeaderOffset - mScrollbar.getWidth();
                mScrollbar.setPosition(mScrollbarStartPosition + positionalOffset * percentual, mScrollbar.getY());

            } else {
                y = -mTouchController.getPosition() + (mHeaderOffset / 2.0f);

                float percentual = mTouchController.getBoundsMax() > 0
                        ? mTouchController.getPosition() / mTouchController.getBoundsMax() : 0f;
                float positionalOffset = getHeight() - mHeaderOffset - mScrollbar.getHeight();
                mScrollbar.setPosition(mScrollbar.getX(), mScrollbarStartPosition + positionalOffset * percentual);
            }

            // Only the scroll-axis coordinate comes from the touch position; the other axis is
            // reset to 0.
            mContainer.setPosition(x, y);
            invalidate();
        }
    }

    private void invalidate() {
        getScene().invalidateComponent(this);
    }

    /**
     * The scroll axis follows orientation. Bounds start at 0..0 until onContentChanged sets them
     * from the content length. Registering with the gesture detector is what lets touches on
     * mTouchArea drive it.
     */
    private void createScrollController(Context context) {
        mTouchController = new ListTouchHelper(context, getScene().getScheduler());
        if (mIsPortrait) {
            mTouchController.setDirection(ListTouchHelper.DIRECTION_HORIZONTAL);
        } else {
            mTouchController.setDirection(ListTouchHelper.DIRECTION_VERTICAL);
        }
        mTouchController.setPixelPreciseParams();
        mTouchController
                .adjustScrolling(1.2f, 1.0f, 1.0f, 1.0f);
        mTouchController.setFlingFriction(5.0f);
        mTouchController.setBounds(0, 0);
        mTouchListener = new SwipeListener();
        mTouchController.addListener(mTouchListener);
        mGestureDetector.addGestureListener(mTouchController);
    }

    /**
     * The bar starts fully transparent, with the spring resting at target 0. The FadeTask is only
     * scheduled when animateScrollbarAlphaTo runs.
     */
    private void createScrollbar() {
        mScrollbar = new Rectangle(mScene);
        mScrollbar.setColor(mScrollbarColor);
        mScrollbar.setAlpha(0f);
        addChild(mScrollbar);

        mFadeDynamics = new SpringDynamics();
        mFadeDynamics.setSpring(100.f, 1.f);
        mFadeDynamics.setTarget(0.f);
        mFadeDynamics.setAtRestDistance(0.001953125f);
        mFadeTask = new FadeTask();
    }

    private void animateScrollbarAlphaTo(float alpha) {
        mFadeDynamics.setTarget(alpha);
        // Removing before adding restarts the task, so repeated calls during a drag leave a single
        // scheduled fade.
        getScene().removeTask(mFadeTask);
        getScene().addTask(mFadeTask);
    }

    private class CuiGridViewDataObserver implements CuiGridViewObserver {
        @Override
        public void onChanged() {
            onContentChanged();
        }

        @Override
        public void onViewChanged(int position) {
            onItemChanged(position);
        }

        @Override
        public void onOrderChanged() {
            onContentChanged();
        }

        @Override
        public void onItemsChanged(List<CuiGridItem> modelItems) {
            onListItemsChanged(modelItems);
        }
    }

    private class SwipeListener extends ListTouchHelper.Adapter {
        @Override
        public void onMove(float position, float velocity) {
            // Every movement retargets the fade to MAX_ALPHA and repositions the content and
            // scrollbar.
            animateScrollbarAlphaTo(MAX_ALPHA);
            updateFromTouch();
        }

        @Override
        public void onStop(float position) {
            // Guarded because scrolling may have been disabled, which clears mScrollbar.
            if (mScrollbar != null) {
                animateScrollbarAlphaTo(0f);
                invalidate();
            }
        }
    }

    /**
     * Each tick advances the spring and applies its value as the scrollbar alpha. It returns true
     * and invalidates only while the spring is not at rest, so the final at-rest alpha is applied
     * without a further invalidate.
     */
    private class FadeTask implements Scheduler.Task {
        @Override
        public boolean onUpdate(long timeMillis) {
            boolean keepRunning = false;
            mFadeDynamics.update(timeMillis);
            mScrollbar.setAlpha(mFadeDynamics.getValue());
            if (!mFadeDynamics.isAtRest()) {
                invalidate();
                keepRunning = true;
            }
            return keepRunning;
        }
    }
}
