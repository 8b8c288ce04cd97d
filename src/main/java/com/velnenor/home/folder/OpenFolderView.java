/*
 * Shows a folder's items as a popup above a dimmed overlay that covers the whole scene. open()
 * takes the workspace component of the folder icon and hides it. It then lays out the header and
 * grid next to that icon through setSize and updateOpenFolderSizeAndPosition, and starts an
 * animation that grows the popup out of the icon while the background darkens. close() plays the
 * reverse, starting from wherever the popup currently is; when that finishes it hides the overlay,
 * shows the icon again and notifies the listener. The layout reads the adapter's item count, so an
 * adapter must be set before open() is called.
 */
package com.velnenor.home.folder;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.home.data.Item;
import com.velnenor.home.runtimeskinning.ThemeUtils;
import com.velnenor.home.ui.pageview.JumpAnimation;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.util.MathUtil;

/**
 * Folder popup view.
 */
public class OpenFolderView extends TouchableArea implements Scene.LifeCycleListener,
        OpenFolderAdapter.FolderNameObserver {

    /**
     * Indicates that the scroll direction should be up.
     */
    public static final int SCROLL_DIRECTION_UP = -1;

    /**
     * Indicates that the scroll direction should be down.
     */
    public static final int SCROLL_DIRECTION_DOWN = 1;

    /**
     * Caps the visible grid at four full rows plus half a row; content beyond that is reached by
     * scrolling the grid.
     */
    private static final float MAX_ROWS = 4.5f;
    /**
     * Caps the grid at four columns however wide the available space is.
     */
    private static final float MAX_COLUMNS = 4f;
    private static final long ANIMATION_DURATION = 200;
    /**
     * Alpha of the black overlay at full dim: Math.round(255 * 0.6) = 153. DimAnimation maps its
     * progress onto 0..153, and close() divides by this value to turn the current background alpha
     * back into progress.
     */
    protected static final int DIM_ALPHA = Math.round(255f * 0.6f);

    private static final String TAG = "OpenFolderView";

    private FolderOpenAnimation mOpenAnim;
    private FolderCloseAnimation mCloseAnim;

    /**
     * Folder icon in the workspace. It is set by open() and kept hidden while the popup shows
     * (onDraw still paints it). The close animation's finish shows it again and sets this field
     * back to null.
     */
    private Component mClosedFolderView;

    private FolderView mFolderView;

    private GridView mGridView;

    private float mCellWidth;
    private float mCellHeight;

    private float mScreenMargin;

    private OpenFolderAdapter mAdapter;

    private OpenFolderHeaderView mHeaderView;

    private String mLabel;

    private OpenFolderViewListener mListener;

    private boolean mIsOpen;

    private static class Position {

        public float x;

        public float y;

    }

    /**
     * Scratch result for getRelativePosition; open() and close() each overwrite it before reading
     * it.
     */
    private Position mPos = new Position();

    /**
     * True from open() until the open animation finishes or close() stops it; while true,
     * locateItem stores its item instead of scrolling.
     */
    private boolean mOpenAnimRunning;

    /**
     * Item that locateItem was asked for during the open animation. Only the latest request is
     * kept, and close() discards it.
     */
    private Item mDelayedLocateItem;

    /**
     * Constructor.
     *
     * @param scene The scene to which this component belongs.
     */
    public OpenFolderView(Scene scene) {
        // The overlay stays hidden until open() is called.
        super(scene);
        setVisible(false);

        Context context = scene.getContext();
        Resources resources = context.getResources();

        mCellWidth = resources.getDimensionPixelSize(R.dimen.open_folder_cell_width);
        mCellHeight = resources.getDimensionPixelSize(R.dimen.open_folder_cell_height);

        mScreenMargin = resources.getDimensionPixelSize(R.dimen.open_folder_screen_margin);

        mFolderView = new FolderView(scene);

        mGridView = new GridView(scene);

        mGridView.setScrollDirection(0);

        mGridView.setCellWidth(mCellWidth);
        mGridView.setCellHeight(mCellHeight);
        mGridView.setId(R.id.open_folder);
        mGridView.setBackground(R.drawable.home_folder_popup_body);

        float horizontalMargin = resources.getDimensionPixelSize(
                R.dimen.open_folder_side_margin);
        float verticalMargin = resources.getDimensionPixelSize(
                R.dimen.open_folder_bottom_margin);
        // Adds side margins and a bottom margin, but no top margin, because the header sits
        // directly on top of the grid.
        mGridView.setInnerMargin(
                new RectF(horizontalMargin, 0f, horizontalMargin, verticalMargin));

        mFolderView.addChild(mGridView);

        mHeaderView = new OpenFolderHeaderView(scene);
        mHeaderView.setTextColor(getThemeColor());
        mHeaderView.setOnClickListener(new OpenFolderHeaderView.OpenFolderHeaderListener() {
            @Override
            public void onLabelClicked() {
                if (mListener != null) {
                    mListener.onLabelClicked();
                }
            }

            @Override
            public void onDeleteClicked() {
                if (mListener != null) {
                    mListener.onDeleteClicked();
                }
            }
        });

        mFolderView.addChild(mHeaderView);
        addChild(mFolderView);

        // At this point mClosedFolderView is still null, so the overridden setSize only sizes the
        // overlay and skips the folder layout.
        setSize(scene.getWidth(), scene.getHeight());

        setCameraProjection(PROJECTION_2D);

        // Animation for opening folder
        mOpenAnim = new FolderOpenAnimation(mFolderView, ANIMATION_DURATION);
        // Animation for closing folder
        mCloseAnim = new FolderCloseAnimation(mFolderView, ANIMATION_DURATION);
    }

    private int getThemeColor() {
        return ThemeUtils.getThemeColor(getScene().getContext(), Color.WHITE);
    }

    /**
     * Scrolls the contents of the Open folder view. A scroll in direction
     * {@link #SCROLL_DIRECTION_UP} will scroll the content up.
     *
     * @param scrollDirection Should be either {@link #SCROLL_DIRECTION_UP}
     *                        or {@link #SCROLL_DIRECTION_DOWN}.
     */
    public void scrollContent(int scrollDirection) {
        // Converts the public int constants into the grid's enum; any other value is logged and
        // the request is dropped.
        if (scrollDirection == SCROLL_DIRECTION_UP) {
            mGridView.scrollContent(GridView.ScrollDirection.SCROLL_DIRECTION_UP);
        } else if (scrollDirection == SCROLL_DIRECTION_DOWN) {
            mGridView.scrollContent(GridView.ScrollDirection.SCROLL_DIRECTION_DOWN);
        } else {
            Log.w(TAG, "Invalid scroll direction. Ignoring request.");
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the listener
     */
    public void setListener(OpenFolderViewListener listener) {
        mListener = listener;
    }

    /**
     * Open the folder popup.
     *
     * @param closedFolderView the containing view of the folder icon in the workspace
     */
    public void open(Component closedFolderView) {
        // The steps run in order: hide the icon, clear any scale and alpha left over from an
        // earlier close, lay out against the icon's current position, and only then read the
        // folder view's position as the animation's end point.
        mIsOpen = true;
        mClosedFolderView = closedFolderView;

        mClosedFolderView.setVisible(false);

        mFolderView.setScaling(1f);
        mFolderView.setDescendantAlpha(1f);

        setSize(mScene.getWidth(), mScene.getHeight());

        mFolderView.setVisible(false);
        setVisible(true);

        // Stops a close animation that may still be running, so it cannot keep moving or fading
        // the folder view while it opens.
        mScene.removeTask(mCloseAnim);

        // Converts the icon's world position into the folder view's parent coordinates; that point
        // is where the open animation starts.
        getRelativePosition(mFolderView, mClosedFolderView.getWorldX(),
                mClosedFolderView.getWorldY(), mPos);

        mOpenAnim.reset();
        mOpenAnim.setPosition(mPos.x, mPos.y, mFolderView.getX(), mFolderView.getY());
        mScene.addTask(mOpenAnim);

        mScene.invalidateComponent(this);

        // Raised last, so locateItem calls made from here on are deferred until the open
        // animation's onFinish.
        mOpenAnimRunning = true;
    }

    /**
     * Does nothing until open() has set a folder icon. Positions are measured from the centre of
     * the scene: x - width/2, y - height/2. The popup goes on whichever side of the icon has more
     * room: above or below in portrait, left or right in landscape. Columns are floor(available /
     * cellWidth) capped at MAX_COLUMNS; rows are rounded down to halves and capped both by the
     * rows the items need and by MAX_ROWS. For example, 9 items in 4 columns need ceil(2.25) = 3
     * rows.
     */
    private void updateOpenFolderSizeAndPosition() {
        if (mClosedFolderView != null) {
            final float closeFolderX = mClosedFolderView.getWorldX();
            final float closeFolderY = mClosedFolderView.getWorldY();

            // Only 75% of the icon's height, and in landscape 45% of its width, is used as the gap
            // kept clear around the icon's centre.
            float closeFolderHeight = mClosedFolderView.getHeight() * 0.75f;
            float closeFolderWidth = mClosedFolderView.getWidth() * 0.45f;

            float screenWidth = getScene().getWidth();
            float screenHeight = getScene().getHeight();

            int itemCount = mAdapter.getItemCount();

            RectF innerMargin = mGridView.getInnerMargin();

            float width;
            float height;
            float posX;
            float posY;

            if (screenHeight > screenWidth) {
                float top = closeFolderY - (closeFolderHeight / 2.0f);
                float bottom = screenHeight - closeFolderY - (closeFolderHeight / 2.0f);
                float availableHeight = Math.max(top, bottom)
                        - mHeaderView.getHeight() - innerMargin.top - innerMargin.bottom;
                float rows = availableHeight / mCellHeight;
                // Rounds down to the nearest half row. For example, 3.7 rows of space gives
                // floor(7.4) / 2 = 3.5.
                rows = (float) (Math.floor(2 * rows) / 2.0);
                float availableWidth = screenWidth - innerMargin.left - innerMargin.right;
                float columns = Math.min((float) Math.floor(availableWidth / mCellWidth),
                        MAX_COLUMNS);
                // An adapter with no items gives 0 here, so the grid ends up exactly as tall as
                // its margins. If zero columns fit, a non-zero count gives infinity, and the other
                // two limits then decide the row count.
                float maxRows = (float) Math.ceil(itemCount / columns);

                rows = min(rows, maxRows, MAX_ROWS);

                width = columns * mCellWidth + innerMargin.left + innerMargin.right;
                height = rows * mCellHeight + innerMargin.top + innerMargin.bottom;

                if (top > bottom) {
                    // Show at the top.
                    posY = closeFolderY - (screenHeight / 2.0f) - (height / 2.0f)
                            - (closeFolderHeight / 2.0f);
                } else {
                    // Show at the bottom.
                    posY = closeFolderY - (screenHeight / 2.0f) + (height / 2.0f)
                            + mHeaderView.getHeight() + (closeFolderHeight / 2.0f);
                }

                // The popup stays within the screen less the margin. For example, with a 1080
                // screen, a 40 margin and a 600 width, the range is -220..220, so an icon at x =
                // 1000 (offset 460) puts the popup at 220.
                float minX = (width - (screenWidth - mScreenMargin)) / 2.0f;
                float maxX = (screenWidth - mScreenMargin - width) / 2.0f;
                posX = MathUtil.clamp(closeFolderX - (screenWidth / 2.0f), minX, maxX);
            } else {
                float left = closeFolderX - (closeFolderWidth / 2.0f);
                float right = screenWidth - closeFolderX - (closeFolderWidth / 2.0f);
                float availableWidth = Math.max(left, right)
                        - innerMargin.left - innerMargin.right;
                float columns = Math.min((float) Math.floor(availableWidth / mCellWidth),
                        MAX_COLUMNS);
                // In landscape, only the header is taken away from the usable height; the grid's
                // inner margins are not.
                float availableHeight = screenHeight - mHeaderView.getHeight();
                float rows = availableHeight / mCellHeight;
                rows = (float) (Math.floor(2 * rows) / 2.0);
                float maxRows = (float) Math.ceil(itemCount / columns);

                rows = min(rows, maxRows, MAX_ROWS);

                width = columns * mCellWidth + innerMargin.left + innerMargin.right;
                height = rows * mCellHeight + innerMargin.top + innerMargin.bottom;

                if (left > right) {
                    // Show at the left.
                    posX = closeFolderX - (closeFolderWidth / 2.0f) - (width / 2.0f)
                            - (screenWidth / 2.0f);
                } else {
                    // Show at the right.
                    posX = closeFolderX + (closeFolderWidth / 2.0f) + (width / 2.0f)
                            - (screenWidth / 2.0f);
                }

                // The lower bound is moved down by the header height so the header is not pushed
                // off the top.
                float minY = mHeaderView.getHeight() + (height - (screenHeight - mScreenMargin))
                        / 2.0f;
                float maxY = (screenHeight - mScreenMargin - height) / 2.0f;
                posY = MathUtil.clamp(closeFolderY - (screenHeight / 2.0f), minY, maxY);
            }

            mHeaderView.setSize(width, mHeaderView.getHeight());
            mGridView.setSize(width, height);
            // The folder view is the header and the grid stacked, so its height is their sum.
            mFolderView.setSize(width, mHeaderView.getHeight() + height);

            // The positions above give the centre of the grid; moving up by half the header height
            // centres the whole folder view, header included.
            posY = posY - mHeaderView.getHeight() / 2.0f;
            mFolderView.setPosition(posX, posY);

            // Pins the header to the top of the folder view and hangs the grid directly below the
            // header.
            Layouter.place(mHeaderView, 0.5f, 0f,
                    mFolderView, 0.5f, 0f);
            Layouter.place(mGridView, 0.5f, 0f,
                    mHeaderView, 0.5f, 1f);

            // The grid's size and column count may have changed, so any previous scroll offset is
            // discarded.
            mGridView.resetScrollPostion();
        }
    }

    /**
     * Turns a world point into the component's parent coordinates by adding the gap between its
     * local and world position. For example, local x 10, world x 110 and target 300 give 10 + 300
     * - 110 = 200.
     */
    private void getRelativePosition(Component component, float x, float y, Position result) {
        result.x = component.getX() + x - component.getWorldX();
        result.y = component.getY() + y - component.getWorldY();
    }

    @Override
    public void setSize(float width, float height) {
        // The overlay is always resized first, then the popup is laid out again against the icon;
        // the scene is only redrawn while the overlay is visible.
        super.setSize(width, height);

        updateOpenFolderSizeAndPosition();

        if (isVisible()) {
            mScene.invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing to do here
    }

    @Override
    public void onSceneCreated(int width, int height) {
        // Nothing to do here
    }

    @Override
    public void onSceneSizeChanged(int oldWidth, int oldHeight, int width, int height) {
        // A scene resize lays the open folder out again and keeps the overlay covering the whole
        // scene.
        setSize(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The icon is hidden in the workspace while the popup shows, so it is shown just long
        // enough to paint it at its world position after super.onDraw, then hidden again.
        if (mClosedFolderView != null) {
            // make the folder icon visible so it is drawn
            mClosedFolderView.setVisible(true);
            float x = mClosedFolderView.getWorldX();
            float y = mClosedFolderView.getWorldY();
            mClosedFolderView.drawAt(canvas, x, y);
            mClosedFolderView.setVisible(false);
        }
    }

    private static float min(float first, float second, float third) {
        return Math.min(first, Math.min(second, third));
    }

    @Override
    public boolean onTouch(int action, boolean inside, float x, float y, MotionEvent event) {
        // Catch the touch events to prevent them from reaching components
        // that are drawn below in Z-order.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && mListener != null) {
            mListener.onOutsideClicked();
        }
        return true;
    }

    @Override
    public boolean onHover(int action, boolean inside, float x, float y, MotionEvent event) {
        // Hover events are consumed for the same reason as touches.
        return true;
    }

    /**
     * Close the folder popup.
     */
    public void close() {
        // Does nothing unless open() ran first, which also means mClosedFolderView has been set.
        // Each animated value starts from its current state, so closing in the middle of opening
        // runs back from that point.
        if (mIsOpen) {
            mIsOpen = false;
            mScene.removeTask(mOpenAnim);
            mOpenAnimRunning = false;

            getRelativePosition(mFolderView, mClosedFolderView.getWorldX(),
                    mClosedFolderView.getWorldY(), mPos);

            // The end point is the icon's current world position, converted the same way as in
            // open().
            mCloseAnim.reset();
            mCloseAnim.setPosition(mFolderView.getX(), mFolderView.getY(), mPos.x, mPos.y);
            mCloseAnim.setScaling(mFolderView.getScalingX(), 0f);

            float alpha = mFolderView.getAlpha();
            mCloseAnim.setAlpha(alpha, 0f);
            // The background's top byte is its dim alpha. Dividing by DIM_ALPHA gives the dim
            // progress: full dim 153/153 = 1, and halfway 77/153 ≈ 0.5.
            mCloseAnim.setDim((getBackgroundColor() >>> 24) / (float) DIM_ALPHA, 0f);
            // A partly opened popup closes faster in proportion: at alpha 0.5 the animation lasts
            // round(200 * 0.5) = 100 ms.
            mCloseAnim.setDuration(Math.round(ANIMATION_DURATION * alpha));
            mScene.addTask(mCloseAnim);

            mScene.invalidateComponent(this);

            mDelayedLocateItem = null;
        }
    }

    /**
     * Sets the adapter for this folder.
     *
     * @param folderAdapter An adapter providing access to the underlying data.
     */
    public void setAdapter(OpenFolderAdapter folderAdapter) {
        // Stops watching the old adapter's name before the new one is taken; a null adapter clears
        // the grid but leaves the current label as it is.
        if (mAdapter != null) {
            mAdapter.unregisterFolderNameObserver(this);
        }
        mAdapter = folderAdapter;
        mGridView.setAdapter(mAdapter);
        if (mAdapter != null) {
            setLabel(mAdapter.getFolderName());
            mAdapter.registerFolderNameObserver(this);
        }
    }

    /**
     * Sets a label to use in the header.
     *
     * @param label The label.
     */
    public void setLabel(String label) {
        // A null label, or one equal to the current label, is ignored. After a change the header
        // is placed again so that its bottom edge meets the top of the grid.
        if (label != null && !label.equals(mLabel)) {
            mLabel = label;
            mHeaderView.setLabel(label);
            Layouter.place(mHeaderView, 0.5f, 1f,
                    mGridView, 0.5f, 0f);
        }
    }

    /**
     * Retrieves the current number of columns in the grid view.
     *
     * @return The number of columns.
     */
    public int getNumberOfColumns() {
        return mGridView.getNumberOfColumns();
    }

    @Override
    public void onFolderNameChanged(String name) {
        // The name argument is ignored; the label is always read back from the adapter.
        setLabel(mAdapter.getFolderName());
    }

    /**
     * Sets whether to show the Delete button in the header, next to the title.
     */
    public void setShowDeleteButton(boolean showDeleteButton) {
        mHeaderView.setShowDeleteButton(showDeleteButton);
    }

    /**
     * Updates the grid's clip area every time the folder view moves through any of the three
     * setters.
     */
    private class FolderView extends Component {

        public FolderView(Scene scene) {
            super(scene);
        }

        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            mGridView.updateClipArea();
        }

        @Override
        public void setX(float x) {
            super.setX(x);
            mGridView.updateClipArea();
        }

        @Override
        public void setY(float y) {
            super.setY(y);
            mGridView.updateClipArea();
        }

    }

    /**
     * Scales the popup from 0 to 1 and fades it in while the dim rises, with movement that slows
     * toward the end.
     */
    private class FolderOpenAnimation extends ComponentAnimation {

        public FolderOpenAnimation(Component component, long duration) {
            super(component, duration);

            // Interpolator
            setInterpolator(new DecelerateInterpolator());

            // Visual
            setScaling(0f, 1f);
            setAlpha(0f, 1f);
            setDescendantAlpha(true);

            // Visibility
            setVisibleOnStart(true);

            addAnimation(new DimAnimation());

            // Listener
            addListener(new Animation.Listener() {
                @Override
                public void onStart(Animation animation) {
                    // Nothing to do here.
                }

                @Override
                public void onFinish(Animation animation) {
                    // The flag is cleared before the pending item is located; otherwise locateItem
                    // would see the open animation as still running and defer the item again.
                    mOpenAnimRunning = false;
                    if (mDelayedLocateItem != null) {
                        locateItem(mDelayedLocateItem);
                        mDelayedLocateItem = null;
                    }

                    if (mListener != null) {
                        mListener.onOpen();
                    }
                }
            });
        }

    }

    /**
     * Shrinks and fades the popup while the dim falls, with movement that speeds up toward the
     * end. The dim range is stored by index so that close() can set its start point for each run.
     */
    private class FolderCloseAnimation extends ComponentAnimation {

        private int mAnimDim;

        public FolderCloseAnimation(Component component, long duration) {
            super(component, duration);

            // Interpolator
            setInterpolator(new AccelerateInterpolator());

            // Visual
            setScaling(1f, 0f);
            setAlpha(1f, 0f);
            setDescendantAlpha(true);

            // Visibility
            setInvisibleOnEnd(true);

            // Dim
            mAnimDim = addAnimation(new DimAnimation().setRange(1f, 0f));

            // Listener
            addListener(new Animation.Listener() {
                @Override
                public void onStart(Animation animation) {
                    // Nothing to do here.
                }

                @Override
                public void onFinish(Animation animation) {
                    // Hides the whole overlay and hands the icon back to the workspace before
                    // onClose is called, so the listener sees the final state.
                    OpenFolderView.this.setVisible(false);
                    mClosedFolderView.setVisible(true);
                    mClosedFolderView = null;
                    if (mListener != null) {
                        mListener.onClose();
                    }
                }
            });
        }

        public void setDim(float start, float end) {
            getDim().setRange(start, end);
        }

        public Animation getDim() {
            return getAnimation(mAnimDim);
        }

    }

    /**
     * Turns progress t into a black background with alpha round(153 * t) in the top byte and zero
     * colour bits. For example, t = 0.5 gives Math.round(76.5f) = 77.
     */
    private class DimAnimation extends Animation {

        @Override
        public void onUpdate(float t, float dt) {
            int alpha = Math.round(DIM_ALPHA * t) << 24;
            OpenFolderView.this.setBackgroundColor(alpha);
        }

    }

    /**
     * Scrolls the contents so that a specific item is visible.
     *
     * @param item Item to locate.
     */
    public void locateItem(Item item) {
        // Holds the request until the open animation has finished. If the item has no view in the
        // grid, nothing happens.
        if (mOpenAnimRunning) {
            // Opening folder. Locate the item when the open animation has finished.
            mDelayedLocateItem = item;
        } else {
            PageItemView view = mGridView.getItemView(item);
            if (view != null) {
                mGridView.scrollTo(view);
                // Bounces the item by a tenth of its view height to draw attention to it.
                JumpAnimation jump = new JumpAnimation(view, view.getHeight() / 10f);
                mScene.addTask(jump);
            }
        }
    }

    /**
     * Reloads the header text color.
     */
    public void reloadViewContent() {
        mHeaderView.setTextColor(getThemeColor());
    }

    /**
     * Listener for folder events.
     */
    public interface OpenFolderViewListener {

        /**
         * Open animation done.
         */
        void onOpen();

        /**
         * Close anim done.
         */
        void onClose();

        /**
         * When user clicks label.
         */
        void onLabelClicked();

        /**
         * When user clicks the delete area.
         */
        void onDeleteClicked();

        /**
         * When user clicks outside the popup area.
         */
        void onOutsideClicked();
    }

    /**
     * Gets the index of the item at the given screen coordinates.
     *
     * @param coords The coordinates as {@code {x, y}}.
     * @return Zero-based index of the item.
     * @throws IllegalArgumentException if {@code coords.length != 2}.
     */
    public int getItemIndexAtScreenLocation(float[] coords) {
        // The x coordinate selects the column and the y coordinate selects the row; the grid then
        // turns that cell into an index.
        if (coords.length != 2) {
            throw new IllegalArgumentException("Coordinates must be of size == 2");
        }
        int column = mGridView.getCol(coords[0]);
        int row = mGridView.getRow(coords[1]);
        int index = mGridView.getItemIndex(column, row);
        return index;
    }

    /**
     * Returns the X location of the provided coordinates as a fraction of the column.
     *
     * @param coords on screen
     *
     * @return inner fraction or -1 if invalid
     */
    public float getItemViewFraction(float[] coords) {
        // Unlike getItemIndexAtScreenLocation, an array of the wrong length returns -1 rather than
        // throwing.
        if (coords.length != 2) {
            return -1f;
        }
        return mGridView.getcolumnFraction(coords[0]);
    }

    /**
     * @return the height of the grid.
     */
    public float getGridHeight() {
        return mGridView.getHeight();
    }

    /**
     * @return The width of the grid.
     */
    public float getGridWidth() {
        return mGridView.getWidth();
    }

    /**
     * Cancels the current item press interaction.
     */
    public void cancelItemPressed() {
        // Asks the scene to cancel the touch this overlay is currently tracking.
        mScene.cancelTouch(this);
    }

}
