/*
 * Runs a horizontal pane strip with an edit mode. On entering that mode the panes slide back in
 * depth and tilt, neighbouring panes and add-pane slots show around the current pane, and delete
 * and set-home buttons are drawn on each backplate. dispatchDraw advances the time-based expand,
 * collapse and fade animations on every frame and derives mOffsetX, mOffsetY and the visible
 * bounds. It then calls the superclass draw, which reaches drawBackplate, drawItems and
 * drawAndRelease; each of these applies the same camera transform through applyPaneTransform. In
 * edit mode, touch events are mapped into pane-local coordinates before the superclass sees them,
 * and child invalidations are mapped back to screen space. Moving a pane, inserting the first pane
 * and removing the last pane set flags and mSelectedIndex, shrink the animator position, lock
 * touch and chain scrolls; the public static accessors at the end let other classes read and reset
 * that state.
 */
package com.sonyericsson.paneview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.quadania.launcher.R;
import com.sonyericsson.home.HomeApplication;

import o.ActivityHelper;
import o.DelayedRunnable;
import o.DisplayScale;
import o.MathUtils;
import o.PaneInsertAction;
import o.PaneRemoveAction;
import o.RectPool;
import o.ScrollEndAction;
import o.StageAnimator;

/**
 * This class extends {@link com.sonyericsson.paneview.InterceptingPaneView}
 * with desktop mode.
 *
 */
public class DesktopPaneView extends InterceptingPaneView {
    /**
     * Sentinel for both "no pane selected" and "index range not yet computed". It cannot be -1,
     * because -1 is the index of the left add slot.
     */
    private static final int NO_INDEX = -2;

    /**
     * Fraction of the pane width (X) or pane height (Y) added as a fixed origin shift when
     * converting between screen and pane-local coordinates.
     */
    private static final float PANE_MARGIN_RATIO = 0.14649999f;

    /**
     * Y-axis camera rotation in degrees, reached when a pane sits one full backplate width away
     * from the centre; applyPaneTransform scales it linearly with the offset.
     */
    private static final float TILT_ANGLE_PORTRAIT = -10.0f;

    private static final float TILT_ANGLE_LANDSCAPE = -11.0f;

    /**
     * Duration of the expand/collapse slide and of both fades. Once this time has passed,
     * dispatchDraw snaps the animation to its end state.
     */
    private static final int ANIMATION_DURATION = 300; // ms

    /**
     * Half of the pulse cycle. computePulseAlpha uses 1 - cos(t*PI/500), so the alpha peaks at 500
     * ms and returns to 0 at 1000 ms.
     */
    private static final int PULSE_PERIOD = 500; // ms

    private static final int MAX_PULSE_ALPHA = 153; // out of 255

    /**
     * RGB only. drawWithHighlight ORs the pulse alpha into the top byte to form the full ARGB
     * filter colour.
     */
    private static final int LASER_COLOR = 0xaad020;

    /**
     * Full ARGB colour, applied with OVERLAY mode to a highlighted neighbour plate.
     */
    private static final int HIGHLIGHT_COLOR = 0xf0aad020;

    /**
     * Right-neighbour press state. startLeftPress and startRightPress keep this flag and
     * mLeftPressed mutually exclusive, and a pressed plate pulses.
     */
    private boolean mRightPressed;

    private boolean mLeftPressed;

    /**
     * Time origin for computePulseAlpha, reset on each new left or right press so every pulse
     * starts from alpha 0.
     */
    private long mAnimStartTime;

    /**
     * Left-neighbour highlight. highlightLeft and highlightRight never leave both highlight flags
     * set.
     */
    private boolean mLeftHighlighted;

    private boolean mRightHighlighted;

    /**
     * Fade-in flag. startFadeIn and startFadeOut keep at most one of the two fade flags true.
     */
    private boolean mFadingIn;

    private boolean mFadingOut;

    private long mFadeStartTime;

    /**
     * Current depth of the slide, from 0 to DisplayScale's max slide. It is used as the camera Z
     * push, as the input for the orientation offsets, and for the backplate alpha while sliding.
     */
    private float mSlideProgress;

    private Drawable mAddPaneDrawable;

    /**
     * True while scrollToPane is carrying a selected pane toward a neighbour; changes drawing,
     * hit-testing in findPaneAt and scroll notification.
     */
    private boolean mMovingPane;

    private boolean mCanAddPane;

    /**
     * Delete button hit area in pane-local coordinates. It is created on the first layout that
     * reports a change and stays null until then.
     */
    private Rect mDeleteBounds;

    private Drawable mDeletePaneDrawable;

    private Rect mHomeBounds;

    private Drawable mSetHomeOffDrawable;

    private Drawable mSetHomeOnDrawable;

    private Drawable mPlusDrawable;

    /**
     * Button drawable under the current touch-down, or null. drawArrows draws it at alpha 127, and
     * invalidatePressed repaints its bounds.
     */
    private Drawable mPressedDrawable;

    /**
     * Pane being moved, added or removed. It is -1 while the first pane is being inserted and
     * NO_INDEX when idle; any other value makes isAnimationSuppressed return true.
     */
    private int mSelectedIndex = NO_INDEX;

    /**
     * True from insertPaneFirst until reset through setAddingFirst; while set, the extra slot at
     * -1 is drawn as a fading plate.
     */
    private boolean mAddingFirst;

    private boolean mRemovingLast;

    private Resources mResources;

    /**
     * Interpolators, Camera and Matrix are created once and reused on every frame, so drawing
     * allocates nothing for them.
     */
    private Interpolator mDecelerator = new DecelerateInterpolator();

    private Interpolator mLinear = new LinearInterpolator();

    private Camera mCamera = new Camera();

    private Matrix mMatrix = new Matrix();

    private long mSlideStartTime;

    /**
     * True from enterEditMode until a collapse finishes in dispatchDraw. During the collapse
     * animation it is still true.
     */
    private boolean mEditMode;

    /**
     * Expanding and collapsing are mutually exclusive: each entry point clears the other flag
     * before setting its own.
     */
    private boolean mExpanding;

    private boolean mCollapsing;

    private float mRotationAngle;

    /**
     * Pane area size after onLayout subtracts the edge inset or the stage cell height.
     */
    private int mPaneHeight;

    private int mViewWidth;

    private boolean mLandscape;

    /**
     * Only one of mOffsetX and mOffsetY is nonzero, depending on orientation. Both are recomputed
     * on every dispatchDraw from mSlideProgress and are zero outside edit mode.
     */
    private float mOffsetX;

    private float mOffsetY;

    /**
     * Index of the pane that gets the "on" set-home drawable.
     */
    private int mHomePane;

    private boolean mShowDeleteButton;

    /**
     * Stays 0 until setMaxNumberOfPanes is called. Until then pane counts are never below it, so
     * no add slots are offered.
     */
    private int mMaxPanes;

    /**
     * Set when dispatchDraw has saved and clipped the canvas for the landscape edge, so that the
     * matching restore runs after drawing.
     */
    private boolean mClipped;

    /**
     * Backplate margins as fractions of the pane height. They come from integer resources in
     * ten-thousandths, so a value of 500 gives 0.05.
     */
    private float mMarginXRatio;

    private float mMarginYRatio;

    /**
     * Edge inset taken from the width in landscape and from the height in portrait; it is 0 when
     * the stage is used.
     */
    public int mEdgeInset;

    /**
     * Visible X range outside edit mode, set in onLayout. For a width of 1000: mMinX =
     * (int)(-100.000025) = -100 and mMaxX = -100 + 1200 = 1100.
     */
    private int mMinX;

    private int mMaxX;

    /**
     * Lazily filled by getMinPane and getMaxPane. updateIndexRange refreshes the range on
     * edit-mode entry, on collapse and on item-map rebuilds.
     */
    private int mMinPaneIndex = NO_INDEX;

    private int mMaxPaneIndex = NO_INDEX;

    /**
     * Centre of the pane area, used as the pivot for the camera tilt and to centre the plus icon.
     */
    public int mCenterX;

    public int mCenterY;

    /**
     * Edit-mode visibility range for intersectsView. It is mMaxX - mMinX divided by the display
     * scale and centred in mViewWidth.
     */
    private int mLeftBound;

    private int mRightBound;

    /**
     * Last touch position mapped into pane-local coordinates by toLocalEvent.
     */
    private float mMappedX;

    private float mMappedY;

    /**
     * Height reserved for the stage cell on tablets, 0 otherwise. It is removed from mPaneHeight
     * and shifts the backplate down by the same amount.
     */
    private final int mStageCellHeight;

    private final int mCuiPaneWidth;

    private final int mPaneHeightLarge;

    /**
     * While true, rebuildItemMaps does nothing. scrollToPane sets it; only setSkipLayout clears
     * it.
     */
    private boolean mSkipLayout;

    private boolean mUsesStage;

    /**
     * Callback for when a pane is added.
     */
    public static interface InsertCallback {
        public void onPaneInserted();
    }

    /**
     * Callback for when a pane is removed.
     */
    public static interface RemoveCallback {
        public void onPaneRemoved();
    }

    /**
     * Constructs a layout.
     *
     * @param context The context
     * @param attrs XML attributes
     */
    public DesktopPaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = getResources();
        // Orientation is read once here, and every later landscape/portrait branch uses this
        // value.
        mLandscape = (Configuration.ORIENTATION_LANDSCAPE == mResources.getConfiguration().orientation);
        mUsesStage = HomeApplication.isTablet();
        // Must run after mLandscape is set, because the angle depends on the orientation.
        mRotationAngle = computeRotationAngle();

        // With the stage, the pane area gives up a cell of height instead of an edge inset, and
        // mStageCellHeight must be assigned on both branches because it is final.
        if (mUsesStage) {
            mEdgeInset = 0;
            mStageCellHeight = mResources.getDimensionPixelSize(R.dimen.stage_cell_height);
        } else {
            mEdgeInset = ActivityHelper.computeInset(mLandscape);
            mStageCellHeight = 0;
        }
        mCuiPaneWidth = mResources.getDimensionPixelSize(R.dimen.cui_pane_width);
        mPaneHeightLarge = mResources.getDimensionPixelSize(R.dimen.cui_pane_height_large);
        mBackplateDrawable = mResources.getDrawable(R.drawable.desktop_pane);
        final int widthPixels = mResources.getDisplayMetrics().widthPixels;
        mAddPaneDrawable = mResources.getDrawable(R.drawable.desktop_add_pane);
        mDeletePaneDrawable = mResources.getDrawable(R.drawable.delete_pane);
        mSetHomeOffDrawable = mResources.getDrawable(R.drawable.set_home_pane_off);
        mSetHomeOnDrawable = mResources.getDrawable(R.drawable.set_home_pane_on);

        // Integer resources hold ten-thousandths, so a resource value of 500 yields a margin of 5%
        // of the pane height.
        mMarginXRatio = mResources.getInteger(R.integer.desktop_backplate_margin_x) * 0.0001f;
        mMarginYRatio = mResources.getInteger(R.integer.desktop_backplate_margin_y) * 0.0001f;

        mPlusDrawable = mResources.getDrawable(R.drawable.add_pane);
    }

    /**
     * Sets the index number of the default home item by
     * storing it and invalidating the pane backplate.
     *
     * @param index The new home pane index
     */
    public void setHomePane(final int index) {
        // Only a redraw is needed, because drawArrows and pressAt compare against mHomePane each
        // time they run.
        mHomePane = index;
        mInvalidator.requestRedraw();
    }

    /**
     * Sets whether the pane should be made interactable or not, which is
     * done by either starting a fade in or a fade out animation.
     *
     * @param enabled <code>true</code> to enable interaction,
     *                <code>false</code> to disable it
     */
    public void setInteractable(final boolean enabled) {
        // The fade state is advanced only inside the edit-mode branch of dispatchDraw, so outside
        // edit mode the alpha does not change.
        if (enabled) {
            startFadeIn();
        } else {
            startFadeOut();
        }
    }

    /**
     * Sets how many panes can be used.
     *
     * @param max The maximum number of panes
     */
    public void setMaxNumberOfPanes(final int max) {
        // The new limit takes effect only the next time mCanAddPane or updateIndexRange is
        // computed, for example in enterEditMode.
        mMaxPanes = max;
    }

    protected void updateRenderCache() {
        // Clears the pressed look on every item that has a view, so no stale pressed state carries
        // over when the mode starts or stops changing.
        for (final PaneItem item : mSortedItems) {
            if (null != item.itemView) {
                resetPressed(item.itemView);
            }
        }
    }

    /**
     * Gets the rectangle for the delete button.
     *
     * @return The delete bounds rectangle
     */
    public Rect getDeleteBounds() {
        return mDeleteBounds;
    }

    /**
     * Gets the right edge of the pane area.
     *
     * @return The left position of the view plus the pane width
     */
    public int getPaneRight() {
        // mViewWidth already excludes the landscape edge inset, so this right edge stops before
        // the inset.
        return getLeft() + mViewWidth;
    }

    /**
     * Gets the rectangle for the set home pane button.
     *
     * @return The home bounds rectangle
     */
    public Rect getHomeBounds() {
        return mHomeBounds;
    }

    /**
     * Gets whether the pane is expanding or not.
     *
     * @return <code>true</code> if expanding is in progress,
     *         <code>false</code> if not
     */
    public boolean isExpanding() {
        return mExpanding;
    }

    /**
     * Highlights the left pane.
     */
    public void highlightLeft() {
        // Redraws only when the highlight actually changes, so repeated calls during a drag cost
        // nothing.
        if (!mLeftHighlighted) {
            mLeftHighlighted = true;
            mRightHighlighted = false;
            mInvalidator.requestRedraw();
        }
    }

    /**
     * Highlights the right pane.
     */
    public void highlightRight() {
        if (!mRightHighlighted) {
            mLeftHighlighted = false;
            mRightHighlighted = true;
            mInvalidator.requestRedraw();
        }
    }

    /**
     * Checks whether we should notify
     * the dispatcher about scrolling or not.
     *
     * @return <code>true</code> if the dispatcher should be notified,
     *         <code>false</code> if not
     */
    @Override
    protected boolean shouldNotifyScroll() {
        // Scroll notifications are suppressed while a slot is being inserted or removed, while a
        // pane other than the last is moving, and when only one pane exists. With 3 panes: moving
        // index 2 notifies, moving index 1 does not.
        return !mAddingFirst && !mRemovingLast && (!mMovingPane || mSelectedIndex == mPaneCount - 1)
                && mPaneCount > 1;
    }

    /**
     * Converts a Y coordinate into the Y coordinate on screen.
     *
     * @param y The Y coordinate to convert
     * @return The Y coordinate in screen coordinate space
     */
    public float toScreenY(final float y) {
        // Inverse of toLocalY. The Y offset applies only in portrait, because landscape slides
        // along X. Example: scale 0.5, pane height 1000, landscape, y=200 gives 100 + 146.5 =
        // 246.5.
        final float scale = DisplayScale.State.getScale();
        final float paneY = mPaneHeight * PANE_MARGIN_RATIO;
        if (mLandscape) {
            return y * scale + paneY;
        }
        return y * scale + paneY - mOffsetY * scale;
    }

    /**
     * Begins the pane animation that shrinks the pane.
     */
    public void beginAnimation() {
        // A second call while collapsing is ignored. If an expansion is interrupted, progress
        // jumps to the full slide until dispatchDraw recomputes it from the new start time.
        // mEditMode stays true until the collapse completes.
        if (!mCollapsing) {
            if (mExpanding) {
                mExpanding = false;
                mSlideProgress = DisplayScale.State.getMaxSlide();
            }
            mCollapsing = true;
            mSlideStartTime = SystemClock.elapsedRealtime();
            // Resets the scroll scale that the end of the expansion set in dispatchDraw.
            mScrollScale = 1.0f;
            singleLayoutNotify();
            mCanAddPane = false;
            mShowDeleteButton = false;
            mInvalidator.requestRedraw();
            updateRenderCache();
        }
    }

    /**
     * Gets whether a pane can be added.
     *
     * @return <code>true</code> if adding a pane is allowed
     */
    public boolean isAddAllowed() {
        return mCanAddPane;
    }

    /**
     * Converts an X coordinate into the X coordinate on screen.
     *
     * @param x The X coordinate to convert
     * @return The X coordinate in screen coordinate space
     */
    public float toScreenX(final float x) {
        final float scale = DisplayScale.State.getScale();
        final float paneX = mViewWidth * PANE_MARGIN_RATIO;
        if (mLandscape) {
            return x * scale + paneX - mOffsetX * scale;
        }
        return x * scale + paneX;
    }

    /**
     * Clears highlights on left and right panes.
     */
    public void clearHighlights() {
        if (mLeftHighlighted || mRightHighlighted) {
            mLeftHighlighted = false;
            mRightHighlighted = false;
            mInvalidator.requestRedraw();
        }
    }

    /**
     * Starts a left button action.
     */
    public void startLeftPress() {
        if (!mLeftPressed) {
            mLeftPressed = true;
            mRightPressed = false;
            mAnimStartTime = SystemClock.elapsedRealtime();
            mInvalidator.requestRedraw();
        }
    }

    @Override
    public int getMaxPane() {
        // The range is computed on first use, because the pane count may not be known when the
        // view is constructed.
        if (NO_INDEX == mMaxPaneIndex) {
            updateIndexRange();
        }
        return mMaxPaneIndex;
    }

    /**
     * Gets whether the pane is in edit mode or not.
     *
     * @return <code>true</code> if the pane is in
     *         edit mode, <code>false</code> if not
     */
    public boolean isInEditMode() {
        return mEditMode;
    }

    /**
     * Starts a right button action.
     */
    public void startRightPress() {
        if (!mRightPressed) {
            mLeftPressed = false;
            mRightPressed = true;
            mAnimStartTime = SystemClock.elapsedRealtime();
            mInvalidator.requestRedraw();
        }
    }

    @Override
    public int getMinPane() {
        if (NO_INDEX == mMinPaneIndex) {
            updateIndexRange();
        }
        return mMinPaneIndex;
    }

    /**
     * Converts a Y coordinate into the Y coordinate in pane coordinate space.
     *
     * @param y The Y coordinate to convert
     * @return The Y coordinate converted into pane coordinate space
     */
    public float toLocalY(final float y) {
        // Undoes toScreenY: toLocalY(toScreenY(y)) returns y for the same scale and offset.
        final float scale = DisplayScale.State.getScale();
        final float paneY = mPaneHeight * PANE_MARGIN_RATIO;
        if (mLandscape) {
            return (y - paneY) / scale;
        }
        return (mOffsetY * scale + y - paneY) / scale;
    }

    /**
     * Clears press on left and right panes.
     */
    public void clearPress() {
        if (mLeftPressed || mRightPressed) {
            mLeftPressed = false;
            mRightPressed = false;
            mInvalidator.requestRedraw();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void drawOverlay(final Canvas canvas) {
        // The overlay is hidden in edit mode.
        if (!mEditMode) {
            super.drawOverlay(canvas);
        }
    }

    /**
     * Converts the rectangle into screen coordinate space.
     *
     * @param rect The rectangle to convert
     */
    public void toScreenRect(final Rect rect) {
        // Each edge is mapped with the linear scale-and-offset conversion, not the camera tilt,
        // and then truncated to int.
        rect.set((int) toScreenX(rect.left), (int) toScreenY(rect.top),
                (int) toScreenX(rect.right), (int) toScreenY(rect.bottom));
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAnimationSuppressed() {
        // Any selection, including -1 during insertPaneFirst, suppresses the superclass animation.
        return mSelectedIndex != NO_INDEX;
    }

    /**
     * Gets whether the delete button is visible or not.
     *
     * @return <code>true</code> if the delete button is visible,
     *         <code>false</code> if it's not
     */
    public boolean isDeleteVisible() {
        return mShowDeleteButton;
    }

    /**
     * Converts an X coordinate into the X coordinate in pane coordinate space.
     *
     * @param x The X coordinate to convert
     * @return The X coordinate converted into pane coordinate space
     */
    public float toPaneFraction(final float x) {
        // Inverse of toScreenX: it returns a pane-local X coordinate, and in landscape it adds
        // back the slide offset that toScreenX subtracts.
        final float scale = DisplayScale.State.getScale();
        final float paneX = mViewWidth * PANE_MARGIN_RATIO;
        if (mLandscape) {
            return (mOffsetX * scale + x - paneX) / scale;
        }
        return (x - paneX) / scale;
    }

    /**
     * Finds pane at a position coordinate
     *
     * @param paneWidth The pane width in pixels
     * @param position The position coordinate
     * @return The pane index
     */
    @Override
    public int findPaneAt(final float paneWidth, final float position) {
        // While a pane moves, an exact hit on the selected position returns 0 (unless the
        // selection is the last pane). On one side of the selection, mSelectedIndex is passed to
        // the superclass in place of paneWidth; on the other side the call is unchanged.
        if (mMovingPane) {
            if (mSelectedIndex == mPaneCount - 1) {
                if (position >= mSelectedIndex) {
                    return super.findPaneAt(mSelectedIndex, position);
                }
                return super.findPaneAt(paneWidth, position);
            }
            if (position == mSelectedIndex) {
                return 0;
            }
            if (position < mSelectedIndex) {
                return super.findPaneAt(mSelectedIndex, position);
            }
            return super.findPaneAt(paneWidth, position);
        }
        // While the first pane is being inserted, position 0 maps to 0, position -1 goes straight
        // through, and every other position is shifted down by one.
        if (mAddingFirst) {
            if (position == 0.0f) {
                return 0;
            }
            if (position == -1.0f) {
                return super.findPaneAt(paneWidth, position);
            }
            return super.findPaneAt(mSelectedIndex, position - 1);
        }
        // While the last pane is being removed, the selected position maps to 0, and the slot just
        // past the end is looked up one position lower.
        if (mRemovingLast) {
            if (position == mSelectedIndex) {
                return 0;
            }
            if (position == mPaneCount) {
                return super.findPaneAt(paneWidth, position - 1);
            }
            return super.findPaneAt(mSelectedIndex, position);
        }
        return super.findPaneAt(paneWidth, position);
    }

    /**
     * Enters edit (desktop) mode.
     */
    public void enterEditMode() {
        // If already expanding, nothing happens. If collapsing, the collapse is cancelled and a
        // fresh expansion starts from 0. If fully in edit mode, the expansion restarts.
        if (mEditMode) {
            if (mExpanding) {
                return;
            } else {
                if (mCollapsing) {
                    mCollapsing = false;
                    mSlideProgress = 0;
                    mEditMode = false;
                }
            }
        }
        mEditMode = true;
        mExpanding = true;
        mSlideStartTime = SystemClock.elapsedRealtime();
        // With 3 panes and a max of 5, adding is allowed, delete is shown, and updateIndexRange
        // opens the range -1..3. With 5 panes the range stays 0..4.
        mCanAddPane = mPaneCount < mMaxPanes;
        mShowDeleteButton = mPaneCount > 1;
        updateIndexRange();
        mInvalidator.requestRedraw();
        updateRenderCache();
    }

    /** {@inheritDoc} */
    @Override
    protected void onSelectionPress(final int x, final int y) {
        // In edit mode a press only marks a delete or home button via pressAt; no item selection
        // happens.
        if (mEditMode) {
            pressAt(x, y);
        } else {
            super.onSelectionPress(x, y);
        }
    }

    /**
     * Callback called when scrolling has finished.
     *
     */
    public static interface ScrollCallback {
        /**
         * Called when the scrolling has finished.
         */
        public void onScrollFinished();
    }

    /**
     * Scrolls a desktop pane to a specific pane index.
     *
     * @param index The pane index (number)
     * @param callback The {@link ScrollCallback} instance
     * @param animate <code>true</code> to animate, <code>false</code> to
     *                scroll instantly
     */
    public void scrollToPane(final int index, final ScrollCallback callback,
            final boolean animate) {
        // Any running settle is stopped and finished first, so the new scroll starts from a
        // resting position.
        if (mAnimating) {
            removeCallbacks(mSettleRunnable);
            mPaneDynamics.stop();
            finishAnimation();
        }
        mMovingPane = true;
        mSelectedIndex = index;
        mCanAddPane = true;
        // Delete is shown only when more than two panes exist.
        mShowDeleteButton = mPaneCount > 2;
        mSkipLayout = true;
        // Halves the animator position only when it is a StageAnimator. insertPaneFirst and
        // removeLastPane divide before calling here, so on those paths the position is halved
        // twice.
        divideScale(2.0f);
        setTouchLocked(true);
        // Without animation, scrollToNeighbor calls back here with animate set to true, so the
        // recursion stops after one level.
        if (animate) {
            postDelayed(new DelayedRunnable(this, callback), 400L);
        } else {
            scrollToNeighbor(callback);
        }
    }

    /**
     * Draws the pane backplate.
     *
     * @param canvas The drawing canvas
     */
    @Override
    protected void drawBackplate(final Canvas canvas) {
        if (mEditMode) {
            // draw backplate (only editmode)
            final int alpha;
            if (mExpanding || mCollapsing) {
                // The alpha follows the slide; for example, a max slide of 100 with progress 50
                // gives 127.
                alpha = (int) (mSlideProgress * 255.0f / DisplayScale.State.getMaxSlide());
            } else {
                alpha = 255;
            }
            mBackplateDrawable.setAlpha(alpha);

            final int w = mBackplateWidth;
            final float fpos = mPaneDynamics.getCurrentPosition();
            final int ipos;
            // Floor rather than truncation for negative values, so a position of -0.3 resolves to
            // -1 (the left add slot) instead of 0.
            if (fpos >= 0) {
                ipos = (int) fpos;
            } else {
                ipos = (int) FloatMath.floor(fpos);
            }

            // selected item (moving pane)
            if (mMovingPane) {
                canvas.save();
                // The fading plate sits on the neighbour the moving pane travels toward: the
                // previous one when the last pane is selected, the next one otherwise.
                int dir = mSelectedIndex == mPaneCount - 1 ? -1 : 1;
                drawFadingBackplate(canvas, Math.abs(getPaneOffset(dir + mSelectedIndex)), mBackplateWidth);
                canvas.restore();
            }

            if (mAddingFirst) {
                canvas.save();
                drawFadingBackplate(canvas, Math.abs(getPaneOffset(-1)), mBackplateWidth);
                canvas.restore();
            }

            if (mRemovingLast) {
                canvas.save();
                drawFadingBackplate(canvas, Math.abs(getPaneOffset(mPaneCount)), mBackplateWidth);
                canvas.restore();
            }

            // base pane
            if (ipos >= getMinPane() && ipos <= getMaxPane()
                    && (!mMovingPane && !mRemovingLast || ipos != mSelectedIndex)) {
                canvas.save();
                int dx2 = getPaneOffset(ipos);
                applyPaneTransform(canvas, w, dx2, true, true);
                if (isAddSlot(ipos)) {
                    if (mCanAddPane) {
                        mAddPaneDrawable.draw(canvas);
                        mPlusDrawable.draw(canvas);
                    }
                } else {
                    mBackplateDrawable.draw(canvas);
                    // While sliding, the buttons use the slide alpha; when settled they fade with
                    // the pane's distance from the centre.
                    drawArrows(canvas, ipos, (!mExpanding && !mCollapsing ? getFocusablesInPanes(
                            w, dx2) : alpha));
                }
                canvas.restore();
            }

            // left neighbor
            final float difpos = fpos - ipos;
            // The left neighbour is hidden when it is the moving pane, unless the strip is within
            // 0.15 of the base pane.
            if ((difpos < 0.15f || !(mMovingPane && ipos - 1 == mSelectedIndex))
                    && ipos > getMinPane()) {
                canvas.save();
                applyPaneTransform(canvas, w, getPaneOffset(ipos - 1), true, true);
                if (isAddSlot(ipos - 1)) {
                    if (mCanAddPane) {
                        drawWithHighlight(canvas, mAddPaneDrawable, true,
                                mLeftHighlighted, mLeftPressed);
                    }
                } else {
                    drawWithHighlight(canvas, mBackplateDrawable, true,
                            mLeftHighlighted, mLeftPressed);
                }
                canvas.restore();
            }

            // right neighbor
            if (ipos < getMaxPane() && !(mMovingPane && ipos + 1 == mSelectedIndex) && //
                    !(mAddingFirst && ipos + 1 == 0) && //
                    !(mRemovingLast && ipos + 1 == mSelectedIndex)) {
                canvas.save();
                int dx2 = getPaneOffset(ipos + 1);
                applyPaneTransform(canvas, w, dx2, true, true);
                if (isAddSlot(ipos + 1)) {
                    if (mCanAddPane) {
                        drawWithHighlight(canvas, mAddPaneDrawable, !isAnimating(),
                                mRightHighlighted, mRightPressed);
                    }
                } else {
                    drawWithHighlight(canvas, mBackplateDrawable, !isAnimating(),
                            mRightHighlighted, mRightPressed);
                    if (!(mExpanding || mCollapsing)) {
                        drawArrows(canvas, ipos + 1, getFocusablesInPanes(w, dx2));
                    }
                }
                canvas.restore();
            }

            // right neighbor + 1
            if ((difpos > 0.85f || !(mMovingPane && ipos + 2 == mSelectedIndex))
                    && ipos < getMaxPane() - 1) {
                canvas.save();

                applyPaneTransform(canvas, w, getPaneOffset(ipos + 2), true, true);
                if (isAddSlot(ipos + 2)) {
                    if (mCanAddPane) {
                        mAddPaneDrawable.draw(canvas);
                    }
                } else {
                    mBackplateDrawable.draw(canvas);
                }
                canvas.restore();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void drawItems(final Canvas canvas, final float pos) {
        // The items must be sorted by paneIndex: the inner loop breaks at the first higher index,
        // and each pane's transform is saved once on its first item and restored after it. A pane
        // with no items costs no save.
        final Rect clipRect = RectPool.obtain();
        clipRect.set(0, 0, getWidth(), getHeight());
        boolean forceRedraw = false;
        boolean paneStarted = false;
        final int maxItems = mSortedItems.size();
        for (int i = 0; i < mPaneCount; i++) {
            for (int j = 0; j < maxItems; j++) {
                PaneItem item = mSortedItems.get(j);
                if (item.itemLayout.paneIndex == i) {
                    if (!paneStarted) {
                        canvas.save();
                        applyPaneTransform(canvas, mViewWidth, getPaneOffset(i), true, false);
                        paneStarted = true;
                    }
                    if (drawItem(canvas, clipRect, pos, item)) {
                        forceRedraw = true;
                    }
                } else if (item.itemLayout.paneIndex > i) {
                    break;
                }
            }
            if (paneStarted) {
                canvas.restore();
                paneStarted = false;
            }
        }
        // While settling, only the dirty rect is widened; otherwise a new frame is requested.
        if (forceRedraw) {
            if (mSettling) {
                mDirtyRect.set(0, 0, getWidth(), getHeight());
            } else {
                mInvalidator.requestRedraw();
            }
        }
        RectPool.recycle(clipRect);
    }

    /**
     * Inserts a new pane at the start position.
     *
     * @param callback The insert callback
     */
    public void insertPaneFirst(final InsertCallback callback) {
        // The index -1 stands for the left add slot that becomes the new first pane.
        mAddingFirst = true;
        mSelectedIndex = -1;
        mCanAddPane = mPaneCount < mMaxPanes;
        mShowDeleteButton = true;
        divideScale(2.0f);
        setTouchLocked(true);
        scrollToPane(0, new PaneInsertAction(this, callback), true);
    }

    /**
     * Removes the last pane.
     *
     * @param callback The remove callback
     */
    public void removeLastPane(final RemoveCallback callback) {
        // The selection is the last real pane, and the strip scrolls to the pane just before it.
        mRemovingLast = true;
        mSelectedIndex = mPaneCount - 1;
        mCanAddPane = mPaneCount < mMaxPanes;
        mShowDeleteButton = true;
        divideScale(2.0f);
        setTouchLocked(true);
        scrollToPane(mPaneCount - 2, new PaneRemoveAction(this, callback), true);
    }

    /** {@inheritDoc} */
    @Override
    protected void setSelectedItem(final PaneItem selectedItem, final boolean down) {
        // In edit mode the superclass is never told the item is held down.
        super.setSelectedItem(selectedItem, mEditMode ? false : down);
    }

    /** {@inheritDoc} */
    @Override
    protected void rebuildItemMaps(final boolean selectedOnly) {
        // While a scroll has layout suspended, neither the item maps nor the pane index range are
        // rebuilt.
        if (!mSkipLayout) {
            super.rebuildItemMaps(selectedOnly);
            updateIndexRange();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean drawAndRelease(final Canvas canvas, final PaneItemBase item, final float pos) {
        // Uses the same per-pane transform as drawItems, so a released item is drawn where its
        // pane appears.
        canvas.save();
        applyPaneTransform(canvas, mViewWidth, getPaneOffset(item.itemLayout.paneIndex), true,
                false);
        final boolean result = super.drawAndRelease(canvas, item, pos);
        canvas.restore();
        return result;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean intersectsView(final Rect rect) {
        // While sliding, the whole view width counts. In edit mode the scaled bounds from
        // dispatchDraw apply; otherwise mMinX..mMaxX apply.
        if (!mExpanding && !mCollapsing) {
            if (mEditMode) {
                return rect.right > mLeftBound && rect.left < mRightBound;
            }
            return rect.right > mMinX && rect.left < mMaxX;
        }
        return rect.right > 0 && rect.left < mViewWidth;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Geometry is recomputed only when the bounds change; super.onLayout always runs.
        if (changed) {
            if (mUsesStage) {
                mViewWidth = r - l;
                mPaneHeight = b - t - mStageCellHeight;
            } else if (mLandscape) {
                mViewWidth = r - l - mEdgeInset;
                mPaneHeight = b - t;
            } else {
                mViewWidth = r - l;
                mPaneHeight = b - t - mEdgeInset;
            }
            mCenterX = mViewWidth / 2;
            mCenterY = mPaneHeight / 2;
            mMinX = (int) (-mViewWidth * 0.20000005f / 2.0f);
            mMaxX = (int) (mMinX + mViewWidth * 1.2f);

            final int h = mPaneHeight;
            // Both margins scale with the height. For a height of 1000 and a ratio of 0.05, mx is
            // 50 and the plate spans -50..width+50.
            final int mx = (int) (h * mMarginXRatio);
            final int my = (int) (h * mMarginYRatio);

            final int x1 = -mx;
            final int x2 = mViewWidth + mx;
            final int y1 = -my + mStageCellHeight;
            final int y2 = h + my + mStageCellHeight;
            mBackplateDrawable.setBounds(x1, y1, x2, y2);
            // Equals the full plate width, width + 2*mx, because x1 is -mx.
            mBackplateWidth = x2 + mx;
            mAddPaneDrawable.setBounds(x1, y1, x2, y2);

            final int dw = mDeletePaneDrawable.getIntrinsicWidth();
            final int dh = mDeletePaneDrawable.getIntrinsicHeight();
            // The delete icon sits in the top-right corner of the plate.
            mDeletePaneDrawable.setBounds(x2 - dw, y1, x2, y1 + dh);
            if (null == mDeleteBounds) {
                mDeleteBounds = new Rect();
            }
            // The hit area is twice the icon size and centred on the pane's top-right point, so it
            // is larger than the drawn icon.
            mDeleteBounds.set(mViewWidth - dw, y1 - dh, mViewWidth + dw, y1 + dh);

            final int sdw = mSetHomeOffDrawable.getIntrinsicWidth();
            final int sdh = mSetHomeOffDrawable.getIntrinsicHeight();
            if (null == mHomeBounds) {
                mHomeBounds = new Rect();
            }
            mSetHomeOffDrawable.setBounds(x1, y1, x1 + sdw, y1 + sdh);
            mSetHomeOnDrawable.setBounds(x1, y1, x1 + sdw, y1 + sdh);
            // The home hit area is twice the icon size and centred on the pane's top-left point.
            mHomeBounds.set(-sdw, y1 - sdh, sdw, y1 + sdh);
            final int sp = mPlusDrawable.getIntrinsicWidth() / 2;
            final int sp2 = mPlusDrawable.getIntrinsicHeight() / 2;
            mPlusDrawable.setBounds(mCenterX - sp, mCenterY - sp2, mCenterX + sp, mCenterY + sp2);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mEditMode) {
            // The superclass receives pane-local coordinates, so its hit-testing matches the
            // transformed layout.
            MotionEvent localEvent = toLocalEvent(event);
            handleTouchAction(localEvent);
            return super.onTouchEvent(localEvent);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Intercepting always returns true in edit mode, so children never receive touches
        // directly.
        if (mEditMode) {
            MotionEvent localEvent = toLocalEvent(event);
            handleTouchAction(localEvent);
            super.onInterceptTouchEvent(localEvent);
            // always on top in edit mode
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Converts the touch event in screen coordinate space and
     * creates a new event in pane coordinate space.
     */
    private MotionEvent toLocalEvent(final MotionEvent event) {
        // A copy is obtained so the caller's event keeps its screen coordinates.
        final MotionEvent localEvent = MotionEvent.obtain(event);
        mMappedX = toPaneFraction(event.getX());
        mMappedY = toLocalY(event.getY());
        localEvent.setLocation(mMappedX, mMappedY);
        return localEvent;
    }

    /**
     * Handles touch actions depending on the event type.
     */
    private void handleTouchAction(final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressAt((int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The old bounds are invalidated before the drawable is cleared, so the pressed look
            // is repainted away.
            invalidatePressed();
            mPressedDrawable = null;
            break;
        default:
            break;
        }
    }

    /**
     * Sets the pressed position.
     */
    private void pressAt(final int x, final int y) {
        // process pressed in pane local coordinates
        if (getDeleteBounds().contains(x, y)) {
            // Delete is tested first, so a point inside both hit areas counts as delete.
            mPressedDrawable = mDeletePaneDrawable;
        } else if (getHomeBounds().contains(x, y)) {
            // Picks whichever home drawable drawArrows shows for the current pane, so the
            // pressed-drawable comparison there matches.
            if (computeIndex() == mHomePane) {
                mPressedDrawable = mSetHomeOnDrawable;
            } else {
                mPressedDrawable = mSetHomeOffDrawable;
            }
        } else {
            mPressedDrawable = null;
        }
        // Repaints the newly pressed button so it is drawn at alpha 127.
        invalidatePressed();
    }

    /**
     * Checks whether the index is the slot to the
     * add pane function or not.
     *
     * @param index The index to check
     * @return <code>true</code> if the index is the slot to the
     *         the add pane function, <code>false</code> if not
     */
    private boolean isAddSlot(final int index) {
        // These are exactly the two indices that updateIndexRange adds beyond 0..count-1 in edit
        // mode.
        return index == -1 || index == mPaneCount;
    }

    /**
     * Multiplies the position of the pane animator by a factor.
     *
     * @param factor The factor
     */
    private void multiplyScale(final float factor) {
        if(mPaneDynamics instanceof StageAnimator) {
            final StageAnimator animator = (StageAnimator) mPaneDynamics;
            // Only the position is scaled; the velocity is kept. This undoes divideScale when the
            // same factor is used.
            animator.setState(animator.getPosition() * factor, animator.getVelocity());
        }
    }

    /**
     * Divides the position of the pane animator by a factor.
     *
     * @param factor The factor
     */
    private void divideScale(final float factor) {
        if(mPaneDynamics instanceof StageAnimator) {
            final StageAnimator animator = (StageAnimator) mPaneDynamics;
            animator.setState(animator.getPosition() / factor, animator.getVelocity());
        }
    }

    /**
     * Updates the allowed index range.
     */
    private void updateIndexRange() {
        // Add slots are included only in edit mode while there is room. For example, 4 panes with
        // a max of 6 gives -1..4; otherwise the range is 0..3.
        if (mEditMode && mPaneCount < mMaxPanes) {
            mMinPaneIndex = -1;
            mMaxPaneIndex = mPaneCount;
        } else {
            mMinPaneIndex = 0;
            mMaxPaneIndex = mPaneCount - 1;
        }
    }

    /**
     * Gets the alpha value for the focusables in a pane.
     *
     * @param w The backplate width
     * @param paneX The horizontal pane offset
     * @return The alpha value of the focusables
     */
    private int getFocusablesInPanes(final int w, final int paneX) {
        final int half = w / 2;
        // For w = 1200 the half is 600: an offset of 0 gives 255, 300 gives 127, and 600 or more
        // gives 0.
        return computeAlpha(half - Math.abs(paneX), half);
    }

    private float computeRotationAngle() {
        return mLandscape ? TILT_ANGLE_LANDSCAPE : TILT_ANGLE_PORTRAIT;
    }

    private void invalidatePressed() {
        if (null != mPressedDrawable) {
            invalidate(mPressedDrawable.getBounds());
        }
    }

    /**
     * Draws a backplate that fades out with the distance from the center.
     */
    private void drawFadingBackplate(final Canvas canvas, final int paneX, final int w) {
        // The alpha is |offset|/w, so the plate is clear at offset 0 and opaque at a full width.
        // With paneMove and tilt off, the offset changes only the depth. For w = 1200 and offset
        // 300: alpha 63, depth push 900/5 = 180.
        final int alpha = computeAlpha(paneX, w);
        mBackplateDrawable.setAlpha(alpha);
        applyPaneTransform(canvas, w, MathUtils.clamp(w - paneX, 0, w), false, false);
        mBackplateDrawable.draw(canvas);
        // The backplate drawable is shared by every plate, so its alpha is restored after use.
        mBackplateDrawable.setAlpha(255);
        drawArrows(canvas, computeIndex(), alpha);
    }

    private void drawArrows(final Canvas canvas, final int index, final int alpha) {
        // A pressed button is dimmed to 127 only on the current pane; the same drawable on other
        // panes uses the given alpha.
        if (mShowDeleteButton) {
            if (mDeletePaneDrawable == mPressedDrawable
                    && index == computeIndex()) {
                mDeletePaneDrawable.setAlpha(127);
                mDeletePaneDrawable.draw(canvas);
            } else {
                mDeletePaneDrawable.setAlpha(alpha);
                mDeletePaneDrawable.draw(canvas);
            }
        }
        // Set home pane
        final Drawable homeDrawable;
        if (index == mHomePane) {
            homeDrawable = mSetHomeOnDrawable;
        } else {
            homeDrawable = mSetHomeOffDrawable;
        }
        if (homeDrawable == mPressedDrawable
                && index == computeIndex()) {
            homeDrawable.setAlpha(127);
            homeDrawable.draw(canvas);
        } else {
            homeDrawable.setAlpha(alpha);
            homeDrawable.draw(canvas);
        }
    }

    private int computeAlpha(final int num, final int den) {
        final float alpha = num / (float) den;
        // The ratio is clamped to [0, 1] before scaling to 0..255.
        return (int) (255 * MathUtils.clamp(alpha, 0.0f, 1.0f));
    }

    private int computePulseAlpha() {
        long time = SystemClock.elapsedRealtime() - mAnimStartTime;
        // At t=250 the value is (1-0)*76.5, giving 76; at 500 it is 153; at 1000 it is 0.
        return MathUtils.clamp((int) ((1 - Math.cos(time * Math.PI / PULSE_PERIOD))
                * (MAX_PULSE_ALPHA / 2.0)), 0, MAX_PULSE_ALPHA);
    }

    private void startFadeIn() {
        if (!mFadingIn) {
            // Switching direction restarts the timer, so a fade-in always starts from 0.4 whatever
            // the current alpha.
            if (mFadingOut) {
                mFadingOut = false;
            }
            mFadingIn = true;
            mFadeStartTime = SystemClock.elapsedRealtime();
            mInvalidator.requestRedraw();
        }
    }

    private void startFadeOut() {
        if (!mFadingOut) {
            if (mFadingIn) {
                mFadingIn = false;
            }
            mFadingOut = true;
            mFadeStartTime = SystemClock.elapsedRealtime();
            mInvalidator.requestRedraw();
        }
    }

    private void applyPaneTransform(final Canvas canvas, final int w, final int paneX,
            final boolean tilt, final boolean paneMove) {
        mCamera.save();
        // Panes farther from the centre are pushed back by a fifth of their offset on top of the
        // slide depth.
        mCamera.translate(0, 0, mSlideProgress + Math.abs(paneX) / 5.0f);
        if (tilt) {
            // The tilt is proportional to the offset: at paneX = w/2 in portrait it is -5 degrees.
            mCamera.rotateY(mRotationAngle * paneX / w);
        }
        mMatrix.reset();
        mCamera.getMatrix(mMatrix);
        // Restoring the camera keeps transforms from accumulating across panes.
        mCamera.restore();
        // Pre- and post-translating moves the projection pivot to the pane centre.
        mMatrix.preTranslate(-mCenterX, -mCenterY);
        mMatrix.postTranslate(+mCenterX, +mCenterY);
        canvas.concat(mMatrix);
        // The pane offset is applied after the camera matrix, so the plate moves inside the
        // projection.
        canvas.translate((paneMove ? paneX : 0) - mOffsetX, -mOffsetY);
    }

    private void drawWithHighlight(final Canvas canvas, final Drawable drawable,
            final boolean visible, final boolean highlighted,
            final boolean pressed) {
        if (visible) {
            // A highlight takes precedence over a press.
            if (highlighted) {
                drawable.setColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.OVERLAY);
            } else if (pressed) {
                // A pressed plate keeps requesting frames so the pulse keeps animating.
                mInvalidator.requestRedraw();
                final int alpha = computePulseAlpha();
                // For example, alpha 153 (0x99) gives the filter colour 0x99aad020.
                final int laser = (alpha << 24) | LASER_COLOR;
                drawable.setColorFilter(laser, PorterDuff.Mode.OVERLAY);
            }
        }
        drawable.draw(canvas);
        // The filter is cleared because the drawable is shared by other plates.
        drawable.clearColorFilter();

        if (drawable == mAddPaneDrawable) {
            mPlusDrawable.draw(canvas);
        }
    }

    private void scaleRect(final Rect rect, final float relativeScale) {
        if (relativeScale != 1.0) {
            // Rounds outward so the scaled dirty rect still covers partial pixels: scaling left 11
            // and right 21 by 0.5 gives 5 and 11.
            rect.left = (int) (rect.left * relativeScale - 0.5f);
            rect.top = (int) (rect.top * relativeScale - 0.5f);
            rect.right = (int) (rect.right * relativeScale + 0.5f);
            rect.bottom = (int) (rect.bottom * relativeScale + 0.5f);
        }
    }

    private void scrollToNeighbor(final ScrollCallback callback) {
        // Targets the next pane, or the previous one when the selection is the last pane.
        scrollToPane(mSelectedIndex + (mSelectedIndex < mPaneCount - 1 ? 1 : -1),
                new ScrollEndAction(this, callback), true);
    }

    /**
     * The static accessors return the value they set, so callers can use them inline.
     */
    public static boolean setRemovingLast(final DesktopPaneView view, final boolean removingLast) {
        view.mRemovingLast = removingLast;
        return removingLast;
    }

    public static boolean setAddingFirst(final DesktopPaneView view, final boolean addingFirst) {
        view.mAddingFirst = addingFirst;
        return addingFirst;
    }

    public static boolean setMovingPane(final DesktopPaneView view, final boolean movingPane) {
        view.mMovingPane = movingPane;
        return movingPane;
    }

    public static int getSelectedIndex(final DesktopPaneView view) {
        return view.mSelectedIndex;
    }

    public static int setSelectedIndex(final DesktopPaneView view, final int index) {
        view.mSelectedIndex = index;
        return index;
    }

    /**
     * Multiplies the animator position back up, reversing divideScale.
     */
    public static void scaleUp(final DesktopPaneView view, final float factor) {
        view.multiplyScale(factor);
    }

    public static void continueScroll(final DesktopPaneView view, final ScrollCallback callback) {
        view.scrollToNeighbor(callback);
    }

    public static boolean setSkipLayout(final DesktopPaneView view, final boolean skipLayout) {
        view.mSkipLayout = skipLayout;
        return skipLayout;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final float relativeScale = DisplayScale.State.getScale();
        final float maxSlide = DisplayScale.State.getMaxSlide();
        final long time;

        if (mEditMode) {
            if (mExpanding || mCollapsing) {
                long deltaTime = SystemClock.elapsedRealtime() - mSlideStartTime;
                if (deltaTime >= 0 && deltaTime <= ANIMATION_DURATION) {
                    if (mExpanding) {
                        // DecelerateInterpolator gives 1-(1-t)^2; with a max slide of 100 at 150
                        // ms, expanding gives 75 and collapsing gives 25.
                        mSlideProgress = mDecelerator.getInterpolation(deltaTime / (float) ANIMATION_DURATION) * maxSlide;
                    } else {
                        mSlideProgress = (1.0f - mDecelerator.getInterpolation(deltaTime / (float) ANIMATION_DURATION)) * maxSlide;
                    }
                } else {
                    // Finishing a collapse leaves edit mode and drops the add slots from the
                    // range. Finishing an expansion pins the depth and sets the scroll scale.
                    if (mCollapsing) {
                        mCollapsing = false;
                        mSlideProgress = 0;
                        mEditMode = false;
                        updateIndexRange();
                    } else {
                        mExpanding = false;
                        mSlideProgress = maxSlide;
                        mScrollScale = 1.4144272f;
                        singleLayoutNotify();
                    }
                }
            } else {
                mSlideProgress = maxSlide;
            }

            if (mFadingIn || mFadingOut) {
                time = SystemClock.elapsedRealtime() - mFadeStartTime;
                if (time >= 0 && time <= ANIMATION_DURATION) {
                    setAlpha(computeFadeValue(time));
                } else {
                    if (mFadingOut) {
                        mFadingOut = false;
                        // A fade-out settles at 0.4, not 0, so the view stays visible.
                        setAlpha(0.4f);
                    } else {
                        mFadingIn = false;
                        setAlpha(1.0f);
                    }
                }
            }

            // Landscape clips off the right edge strip only when the slide is complete, and slides
            // along X; portrait slides along Y.
            if (mLandscape) {
                if (maxSlide == mSlideProgress) {
                    final Rect visibleRect = RectPool.obtain();
                    visibleRect.set(getLeft(), getTop(), getRight() - DisplayScale.State.getEdgeWidth(),
                            getBottom());
                    canvas.save();
                    canvas.clipRect(visibleRect);
                    mClipped = true;
                    RectPool.recycle(visibleRect);
                } else {
                    mClipped = false;
                }
                mOffsetX = DisplayScale.State.toOffsetX(mSlideProgress);
                mOffsetY = 0.0f;
            } else {
                mOffsetX = 0.0f;
                mOffsetY = DisplayScale.State.toOffsetY(mSlideProgress);
            }

            // With mMaxX - mMinX = 1200, scale 0.5 and a width of 1000: w is 2400, so the bounds
            // run from -700 to 1700.
            final int w = (int) ((mMaxX - mMinX) / relativeScale);
            mLeftBound = (mViewWidth - w) / 2;
            mRightBound = mLeftBound + w;
        } else {
            // Zero offsets make the coordinate conversions depend only on scale and margin.
            mSlideProgress = 0.0f;
            mOffsetX = 0.0f;
            mOffsetY = 0.0f;
        }

        super.dispatchDraw(canvas);

        final boolean clipped = mClipped;
        DisplayScale.State.setClipped(clipped);
        // This restore matches the save made when the edge was clipped, keeping the canvas save
        // count balanced.
        if (clipped) {
            canvas.restore();
            canvas.save();
            final Rect edgeRect = RectPool.obtain();
            edgeRect.set(getRight() - DisplayScale.State.getEdgeWidth(), getTop(), getRight(), getBottom());
            canvas.clipRect(edgeRect);
            RectPool.recycle(edgeRect);
            canvas.restore();
            mClipped = false;
        }

        // Frames are requested continuously while any transient state is active.
        if (mExpanding || mCollapsing || mFadingIn || mFadingOut || mAddingFirst || mRemovingLast
                || mMovingPane) {
            mInvalidator.requestRedraw();
        }
    }

    private float computeFadeValue(final long deltaTime) {
        if (mFadingIn) {
            // At 150 ms a fade-in gives 0.4 + 0.3 = 0.7, and a fade-out gives 1 - 0.6*0.75 = 0.55.
            return 0.4f + 0.6f * mLinear.getInterpolation(deltaTime / (float) ANIMATION_DURATION);
        } else {
            return 1.0f - 0.6f * mDecelerator.getInterpolation(deltaTime / (float) ANIMATION_DURATION);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // In edit mode the child's dirty location is mapped to screen space and scaled, so the
        // repaint lands where the scaled pane appears.
        if (mEditMode) {
            location[0] = (int) toScreenX(location[0]);
            location[1] = (int) toScreenY(location[1]);
            scaleRect(dirty, DisplayScale.State.getScale());
        }
        return super.invalidateChildInParent(location, dirty);
    }
}
