/*
 * Shows a folder popup next to its icon and hides it again. show() records the icon bounds, item
 * count and animate flag, moves the state from hidden to layouting and requests a layout. onLayout
 * then runs measureFolder to choose the side of the icon and the grid size, and positionFolder to
 * place the FolderView. On the first such pass it starts the show animation. hide() either
 * reverses the animators or simply makes the view invisible. A Locator must be set before layout
 * does anything, and the animating flag decides whether a finish callback runs at once or is
 * stored for the static accessors.
 */
package com.sonyericsson.home.layer.folder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quadania.launcher.R;

import util.ArrowSide;
import util.ColorEvaluator;
import util.FolderAnimatorListener;
import util.FolderFinishRunnable;
import util.Locator;
import util.Logger;
import util.RectPool;

/**
 * Lays out the background and content of the FolderView in the right place.
 */
public class FolderLayout extends ViewGroup {

    /**
     * State cycle: show() moves HIDDEN to LAYOUTING, the next real onLayout moves LAYOUTING to
     * VISIBLE, and hide() returns either state to HIDDEN.
     */
    private static final int HIDDEN = 0;
    private static final int LAYOUTING = 1;
    private static final int VISIBLE = 2;

    // Side of the folder icon at which the folder is placed.
    private static final int SIDE_LEFT = 0;
    /**
     * These values travel to FolderView.setArrowParams, which compares them with its own SIDE_
     * constants, so both sets must keep the same numbers.
     */
    private static final int SIDE_RIGHT = 1;
    private static final int SIDE_TOP = 2;
    private static final int SIDE_BOTTOM = 3;

    /**
     * Read from the same dimension resources as FolderView, so the size computed here matches the
     * background FolderView draws.
     */
    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingTop;
    private final int paddingBottom;
    /**
     * Added once to the folder size along the axis pointing at the icon: to the height when the
     * arrow side is vertical, otherwise to the width.
     */
    private final int arrowSize;
    /**
     * Upper limits on the grid that measureFolder picks, whatever space is free.
     */
    private int maxCols;
    private int maxRows;
    private int state = HIDDEN;
    private FolderView folderView;

    /**
     * Icon bounds in this view's coordinates, top padding included; measureFolder and
     * positionFolder shift them up by getPaddingTop(), and dispatchDraw draws the open-folder
     * drawable in them.
     */
    private final Rect mBounds = new Rect();
    /**
     * True while a show or hide animation is running; helper classes clear it through
     * setAnimating.
     */
    private boolean animating = false;
    private boolean mAnimate;
    private Locator locator;
    private int contentWidth;
    private int contentHeight;
    private int arrowSide;
    private int itemCount;
    /**
     * Fades the background colour from 0 to the dim colour on show; animateHide plays it in
     * reverse.
     */
    private ObjectAnimator backgroundAnimator = ObjectAnimator
            .ofObject(this, "backgroundColor", new ColorEvaluator(), 0, 0xb0000000)
            .setDuration(150);
    /**
     * Created without a target; setOpenFolderDrawable makes the open-folder drawable its target,
     * so it fades that drawable in and out.
     */
    private ObjectAnimator alphaAnimator = ObjectAnimator
            .ofInt(null, "alpha", 0, 255)
            .setDuration(150);
    private Drawable mOpenFolderDrawable;
    private Animator.AnimatorListener mAnimatorListener;
    private Runnable finishRunnable = new FolderFinishRunnable(this);
    /**
     * Stored only while animating; otherwise setOnAnimationFinishedCallback runs the runnable
     * immediately.
     */
    private Runnable onAnimationFinishedCallback;

    /**
     * Constructor.
     * @param context The application's environment.
     * @param attrs The layout attributes.
     */
    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays invisible until animateShow runs after the first layout following show().
        setVisibility(INVISIBLE);

        Resources res = getResources();
        paddingLeft = res.getDimensionPixelOffset(R.dimen.folder_padding_left);
        paddingRight = res.getDimensionPixelOffset(R.dimen.folder_padding_right);
        paddingTop = res.getDimensionPixelOffset(R.dimen.folder_padding_top);
        paddingBottom = res.getDimensionPixelOffset(R.dimen.folder_padding_bottom);
        arrowSize = res.getDimensionPixelSize(R.dimen.folder_arrow_size);
        maxCols = res.getInteger(R.integer.folder_max_cols);
        maxRows = res.getInteger(R.integer.folder_max_rows);

        createAnimatorListener();
        setAnimationCacheEnabled(false);

    }

    /**
     * Reverses both animators and shrinks and fades the folder toward the arrow tip, so it appears
     * to collapse into the icon over 200 ms.
     */
    private void animateHide() {
        backgroundAnimator.reverse();
        alphaAnimator.reverse();
        folderView.setPivotX(folderView.getArrowOffsetX());
        folderView.setPivotY(folderView.getArrowOffsetY());
        folderView.animate()
        .scaleX(0f)
        .scaleY(0f)
        .alpha(0f)
        .setDuration(200)
        .setListener(mAnimatorListener);
    }

    private void animateShow() {
        // Without animation the folder simply becomes visible at its current scale and alpha.
        if (mAnimate) {
            backgroundAnimator.start();
            alphaAnimator.start();
            // Scale and alpha are zeroed before setVisibility so the first visible frame is not
            // full size.
            folderView.setScaleX(0f);
            folderView.setScaleY(0f);
            folderView.setAlpha(0f);
            folderView.setPivotX(folderView.getArrowOffsetX());
            folderView.setPivotY(folderView.getArrowOffsetY());
            folderView.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(100)
            .setListener(mAnimatorListener);
        }
        setVisibility(View.VISIBLE);
    }

    private void createAnimatorListener() {
        mAnimatorListener = new FolderAnimatorListener(this);
    }

    // Accessors for the helper classes that work on this layout.
    public static Runnable getAnimationFinishedCallback(FolderLayout layout) {
        return layout.onAnimationFinishedCallback;
    }

    public static FolderView getFolderView(FolderLayout layout) {
        return layout.folderView;
    }

    /**
     * Returns the runnable it was given, like setAnimating, so a helper can assign and use the
     * value in one expression.
     */
    public static Runnable setAnimationFinishedCallback(FolderLayout layout, Runnable runnable) {
        layout.onAnimationFinishedCallback = runnable;
        return runnable;
    }

    public static boolean setAnimating(FolderLayout layout, boolean animating) {
        layout.animating = animating;
        return animating;
    }

    /**
     * Sizes the folder as content plus padding plus the arrow. With the arrow vertical it centres
     * the folder horizontally on the icon, clamped to the view. Example: width 480, folderWidth
     * 300, icon centreX 400 gives max(0, 250) = 250. It overflows by 250 + 300 - 480 = 70, so
     * folderLeft becomes 180, and the arrow tip lands at 400 - 180 = 220.
     */
    private void positionFolder(int width, int height) {
        int folderWidth = contentWidth + paddingLeft + paddingRight
                + (ArrowSide.isVertical(arrowSide) ? 0 : arrowSize);
        int folderHeight = contentHeight + paddingTop + paddingBottom
                + (ArrowSide.isVertical(arrowSide) ? arrowSize : 0);
        int topPadding = getPaddingTop();
        int folderLeft;
        int folderTop;
        int arrowX;
        int arrowY;
        Rect absoluteBounds = RectPool.obtain();
        absoluteBounds.set(mBounds);
        // The width and height passed in already exclude the top padding, so the icon bounds are
        // moved into the same space.
        absoluteBounds.offset(0, -topPadding);
        if (ArrowSide.isVertical(arrowSide)) {
            folderLeft = Math.max(0, absoluteBounds.centerX() - folderWidth / 2);
            folderLeft = folderLeft - Math.max(0,
                    folderLeft + folderWidth - width);
            if (arrowSide == SIDE_TOP) {
                // The folder sits above the icon with its bottom edge on the icon's top;
                // SIDE_BOTTOM puts its top on the icon's bottom.
                folderTop = absoluteBounds.top - folderHeight;
            } else {
                folderTop = absoluteBounds.bottom;
            }
        } else {
            if (arrowSide == SIDE_LEFT) {
                folderLeft = absoluteBounds.left - folderWidth;
            } else {
                folderLeft = absoluteBounds.right;
            }
            folderTop = Math.max(0, absoluteBounds.centerY() - folderHeight / 2);
            folderTop = folderTop - Math.max(0,
                    folderTop + folderHeight - height);
        }

        // Arrow offsets are taken relative to the folder's top-left corner, so FolderView can use
        // them directly as local coordinates and pivots.
        switch (arrowSide) {
        case SIDE_LEFT:
            arrowX = absoluteBounds.left - folderLeft;
            arrowY = absoluteBounds.centerY() - folderTop;
            break;
        case SIDE_RIGHT:
            arrowX = absoluteBounds.right - folderLeft;
            arrowY = absoluteBounds.centerY() - folderTop;
            break;
        case SIDE_TOP:
            arrowX = absoluteBounds.centerX() - folderLeft;
            arrowY = absoluteBounds.top - folderTop;
            break;
        case SIDE_BOTTOM:
            arrowX = absoluteBounds.centerX() - folderLeft;
            arrowY = absoluteBounds.bottom - folderTop;
            break;
        default:
            // measureFolder always assigns one of the four sides before this runs.
            throw new IllegalStateException();
        }

        // The padding is added back only after the arrow offsets are computed, so those offsets
        // stay relative to the folder.
        folderTop += topPadding;

        // Must come before layout because FolderView.onLayout reads these values.
        folderView.setArrowParams(arrowSide, arrowX, arrowY, contentWidth, contentHeight);
        folderView.layout(folderLeft, folderTop, folderLeft + folderWidth, folderTop + folderHeight);
    }

    /**
     * Compares placing the folder above or below the icon with placing it beside it, and keeps the
     * layout with more cells; ties go to above or below. Example: 480x800 view, 100x120 cells,
     * paddings 10, arrow 20, caps 4x3, icon top 500, bottom 600, left 0, right 100. Above gives 4
     * cols by 3 rows = 12, to the right gives 3x3 = 9, so the folder goes on top. With 5 items the
     * rows become min(3, 4/4 + 1) = 2, giving 400x240 content.
     */
    private void measureFolder(int width, int height) {
        int cellWidth = locator.getCellWidth();
        int cellHeight = locator.getCellHeight();
        Rect absoluteBounds = RectPool.obtain();
        absoluteBounds.set(mBounds);
        absoluteBounds.offset(0, -getPaddingTop());

        // Picks whichever of above or below has more free space; equal space goes to SIDE_BOTTOM.
        int upSide = absoluteBounds.top > height - absoluteBounds.bottom ? SIDE_TOP
                : SIDE_BOTTOM;
        int upDistance = upSide == SIDE_TOP ? absoluteBounds.top : height - absoluteBounds.bottom;
        int colsVert = (width - paddingLeft - paddingRight) / cellWidth;
        colsVert = Math.min(colsVert, maxCols);
        int rowsVert = (upDistance - paddingTop - paddingBottom - arrowSize) / cellHeight;
        rowsVert = Math.min(rowsVert, maxRows);
        int vertSpace = colsVert * rowsVert;
        // Rows needed for itemCount at colsVert columns; zero items still yields one row.
        int pagesVert = (Math.max(0, itemCount - 1) / colsVert) + 1;

        // Picks the wider side beside the icon; equal space goes to SIDE_RIGHT.
        int leftSide = absoluteBounds.left > width - absoluteBounds.right ? SIDE_LEFT
                : SIDE_RIGHT;
        int leftDistance = leftSide == SIDE_LEFT ? absoluteBounds.left
                : width - absoluteBounds.right;
        int colsHoriz = (leftDistance - paddingLeft - paddingRight - arrowSize) / cellWidth;
        colsHoriz = Math.min(colsHoriz, maxCols);
        int rowsHoriz = (height - paddingTop - paddingBottom) / cellHeight;
        rowsHoriz = Math.min(rowsHoriz, maxRows);
        int horizSpace = colsHoriz * rowsHoriz;
        int pagesHoriz = (Math.max(0, itemCount - 1) / Math.max(1, colsHoriz)) + 1;

        arrowSide = vertSpace < horizSpace ? leftSide : upSide;
        int cols = ArrowSide.isVertical(arrowSide) ? colsVert : colsHoriz;
        int rows = ArrowSide.isVertical(arrowSide) ? Math.min(rowsVert, pagesVert) : Math.min(rowsHoriz,
                pagesHoriz);
        // The locator is told the chosen column count, so it matches the content width set next.
        locator.setColumns(cols);
        contentWidth = cols * cellWidth;
        contentHeight = rows * cellHeight;

        RectPool.release(absoluteBounds);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The open-folder drawable is drawn at the icon bounds before the children, so the popup
        // covers it.
        if (mOpenFolderDrawable != null) {
            mOpenFolderDrawable.setBounds(mBounds);
            mOpenFolderDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        folderView = (FolderView) findViewById(R.id.folder_view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout does nothing until setLocator is called, and passes with a zero width or height
        // are skipped, so the state cannot leave LAYOUTING on them.
        if (locator != null) {
            int width = r - l;
            int height = b - t;
            if (width != 0 && height != 0) {
                measureFolder(width, height - getPaddingTop());
                positionFolder(width, height - getPaddingTop());
                // Only the first layout after show() starts the animation; later layouts just
                // reposition the folder.
                if (state == LAYOUTING) {
                    state = VISIBLE;
                    animateShow();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The folder is measured with this view's specs, but its final size comes from
        // positionFolder's layout call.
        folderView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLocator(Locator locator) {
        this.locator = locator;
    }

    public void setOnAnimationFinishedCallback(Runnable runnable) {
        // Only one callback is kept, so a second call during the same animation replaces the
        // first.
        if (animating) {
            onAnimationFinishedCallback = runnable;
        } else {
            runnable.run();
        }
    }

    public void setOpenFolderDrawable(Drawable drawable) {
        mOpenFolderDrawable = drawable;
        // Links the fade animator to the new drawable, and invalidate redraws it at once.
        alphaAnimator.setTarget(mOpenFolderDrawable);
        invalidate();
    }

    public int getOpenFolderWidth() {
        // Requires setOpenFolderDrawable to have been called with a drawable; the same holds for
        // the height.
        return mOpenFolderDrawable.getIntrinsicWidth();
    }

    public int getOpenFolderHeight() {
        return mOpenFolderDrawable.getIntrinsicHeight();
    }

    public View getFolder() {
        return folderView;
    }

    /**
     * Bounds are in this view's coordinates. If called while not hidden, it still updates the
     * bounds and count and relayouts, but no new show animation starts.
     */
    public void show(Rect bounds, int size, boolean animate) {
        mBounds.set(bounds);
        itemCount = size;
        mAnimate = animate;

        switch (state) {
        case HIDDEN:
            state = LAYOUTING;
            // With animate false, animating stays false, so finish callbacks run immediately.
            animating = animate;
            break;
        default:
            Logger.log("FolderLayout", "show() invoked while not hidden");
        }
        requestLayout();
    }

    public void hide(boolean animate) {
        switch (state) {
        // The folder was never shown, so it returns to hidden without any animation and
        // animateShow never runs.
        case LAYOUTING:
            state = HIDDEN;
            animating = false;
            break;
        case VISIBLE:
            state = HIDDEN;
            if (animate) {
                animateHide();
                // Callbacks arriving from now on are deferred until the helpers clear the flag.
                animating = true;
            } else {
                setVisibility(INVISIBLE);
            }
            break;
        default:
            Logger.log("FolderLayout", "hide() invoked while hidden");
        }
    }
}
