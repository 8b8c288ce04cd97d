/*
 * Draws a trashcan as a body drawable with a lid drawable above it, rotating the lid by a spring
 * position and overlaying a dragged view's transfer animation. setTrashcanDrawables must be called
 * before the view is first sized, because onSizeChanged reads both drawables without a null check.
 * open() and close() retarget the lid spring and post lidRunnable, and startDrag() resets the drag
 * spring and posts dragRunnable. onDraw reads the lid spring's position on each frame and reports
 * lid state changes to the TrashcanListener. Once startDrag has set the dragging flag, close()
 * only marks a pending close and posts a delayed runnable.
 */
package com.sonyericsson.home.layer.trashcan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.home.HomeApplication;

import common.StageAnimator;
import common.DelayedCloseRunnable;
import common.LidAnimationRunnable;
import common.DragAnimationRunnable;
import common.FrameScheduler;
import common.TransferAnimation;

/**
 * Represents a trashcan.
 */
public class TrashcanView extends View {
    /**
     * Scratch rectangle reused by startDrag to read and adjust the animation's rectangle.
     */
    private Rect hitRect = new Rect();
    /**
     * Copy of the adjusted hit rectangle, handed to the drag animation on every onDraw.
     */
    private Rect dropBounds = new Rect();
    private Rect lidCenterRect = new Rect();

    private StageAnimator lidSpring;
    private TransferAnimation dragAnimation;
    private StageAnimator dragSpring;
    private View draggedView;

    private TrashcanListener listener;

    private Runnable dragRunnable;
    private Runnable lidRunnable;

    public FrameScheduler frameScheduler;

    private Drawable bodyDrawable;
    private Drawable lidDrawable;

    /**
     * Set by startDrag; while true, close() defers instead of closing at once.
     */
    private boolean dragging;
    private boolean pendingClose;
    /**
     * Whether the last drawn frame had a negative lid position, so listener calls fire only on a
     * change.
     */
    private boolean lidOpen;

    public interface TrashcanListener {
        void onActivated();
        void onLidClosing();
        void onLidOpened();
    }

    /**
     * Constructor
     *
     * @param context The view's context.
     * @param attrs The view XML attributes.
     */
    public TrashcanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both springs start with position and target 0, so nothing moves until open(), close() or
        // startDrag() retargets them.
        lidSpring = new StageAnimator();
        lidSpring.setSpring(100.0f, 0.6f);
        lidSpring.setPosition(0);
        lidSpring.setTarget(0);

        lidRunnable = new LidAnimationRunnable(this);

        dragSpring = new StageAnimator();
        dragSpring.setSpring(75.0f, 0.9f);
        dragSpring.setPosition(0);
        dragSpring.setTarget(0);

        dragRunnable = new DragAnimationRunnable(this);

        frameScheduler = FrameScheduler.create(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without both drawables the default measuring is used, so the view can be measured before
        // setTrashcanDrawables runs.
        if (lidDrawable == null || bodyDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int lidWidth = lidDrawable.getIntrinsicWidth();
            int lidHeight = lidDrawable.getIntrinsicHeight();
            int bodyHeight = bodyDrawable.getIntrinsicHeight();
            int width = 0, height = 0;
            // Phone landscape is narrower and taller. With lid 40x10 and body height 60: landscape
            // gives width 60 + 8.65 = 68 and height 80 + 60 - 10 = 130; otherwise width 80 + 17.3
            // = 97 and height 60 + 40 = 100.
            if (Configuration.ORIENTATION_LANDSCAPE == getContext().getResources()
                    .getConfiguration().orientation && !HomeApplication.isTablet()) {
                width = (int) (lidWidth * 1.5f + lidHeight * 0.865f);
                height = lidWidth * 2 + bodyHeight - lidHeight;
            } else {
                width = (int) (lidWidth * 2f + lidHeight * 1.73f);
                height = bodyHeight + lidWidth;
            }
            setMeasuredDimension(getPaddingLeft() + width + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(final int w, final int h,
            final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int lidWidth = lidDrawable.getIntrinsicWidth();
        int lidHeight = lidDrawable.getIntrinsicHeight();

        int bodyWidth = bodyDrawable.getIntrinsicWidth();
        int bodyHeight = bodyDrawable.getIntrinsicHeight();

        Rect bounds = new Rect(0, 0, lidWidth, lidHeight);
        // The lid and body share one left edge and the body sits directly under the lid. With lid
        // 40x10 and no padding, left is 20 + 8.65 = 28 and top is 30, so the lid spans 30 to 40
        // and the body starts at 40.
        int left = (int) (lidWidth * 0.5f + lidHeight * 0.865f) + getPaddingLeft();
        int top = lidWidth - lidHeight + getPaddingTop();
        bounds.offset(left, top);
        lidDrawable.setBounds(bounds);

        bounds = new Rect(0, 0, bodyWidth, bodyHeight);
        top += lidHeight;
        bounds.offset(left, top);
        bodyDrawable.setBounds(bounds);

        int centerWidth = bodyWidth / 2;
        // A zero-size rectangle at the body's horizontal centre on its top edge.
        lidCenterRect.set(left + centerWidth, top, left + centerWidth, top);
    }

    /**
     * Sets the listener.
     *
     * @param listener The listener.
     */
    public void setListener(final TrashcanListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the trashcan drawables.
     *
     * @param body the body drawable
     * @param lid the lid drawable
     */
    public void setTrashcanDrawables(final Drawable body, final Drawable lid) {
        bodyDrawable = body;
        lidDrawable = lid;
        // The measured size depends on the drawables' intrinsic sizes, so a new layout pass is
        // needed.
        requestLayout();
    }

    /**
     * Opens the trash can lid.
     */
    public void open() {
        // The spring's current motion is captured with the current time before position and target
        // move to 1.
        lidSpring.setState(lidSpring.getPosition(), lidSpring.getVelocity(),
                SystemClock.uptimeMillis());
        lidSpring.setPosition(1.0f);
        lidSpring.setTarget(1.0f);
        // Removing first keeps only one lidRunnable queued when open and close are called in quick
        // succession.
        removeCallbacks(lidRunnable);
        post(lidRunnable);
        // Opening overrides any close deferred by close() during a drag.
        pendingClose = false;
    }

    /**
     * Closes the trashcan lid. With delay, if its currently dragging.
     * @param delay the delay before closing
     */
    public void close(final int delay) {
        if (!dragging) {
            lidSpring.setState(lidSpring.getPosition(), lidSpring.getVelocity(),
                    SystemClock.uptimeMillis());
            lidSpring.setPosition(0.0f);
            lidSpring.setTarget(0.0f);
            removeCallbacks(lidRunnable);
            post(lidRunnable);
        } else {
            pendingClose = true;
            // A new DelayedCloseRunnable is posted on each deferred call; none are removed by
            // cancelPending.
            postDelayed(new DelayedCloseRunnable(this), delay);
        }
    }

    /**
     * Cancels running callbacks.
     */
    public void cancelPending() {
        removeCallbacks(lidRunnable);
        removeCallbacks(dragRunnable);
    }

    /**
     * Informs the trashcan that a view is being dragged.
     *
     * @param view The view that is being dragged.
     * @param animation The drag animation.
     */
    public void startDrag(final View view, final TransferAnimation animation) {
        dragging = true;
        draggedView = view;
        dragAnimation = animation;

        dragSpring.setPosition(1);
        dragSpring.setTarget(1);
        dragSpring.setState(0, 0, SystemClock.uptimeMillis());

        animation.getRect(hitRect);
        // If the animation's rectangle reaches below the body's top edge it is lifted to rest on
        // it: body top 40 and hit bottom 55 give diff -15, moving the bottom to 40. Rectangles
        // already above are left as they are.
        int diff = bodyDrawable.getBounds().top - hitRect.bottom;
        if (diff < 0) {
            hitRect.offset(0, diff);
        }
        dropBounds.set(hitRect);

        removeCallbacks(dragRunnable);
        post(dragRunnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        bodyDrawable.draw(canvas);

        float position = lidSpring.getPosition();
        // A negative position is drawn by its magnitude and marks the lid as open; a non-negative
        // position after an open frame marks it closed. Both transitions call onLidClosing.
        if (position < 0) {
            position = -position;
            if (!lidOpen) {
                if (listener != null) {
                    listener.onLidClosing();
                }
            }
            lidOpen = true;
        } else if (lidOpen) {
            if (listener != null) {
                listener.onLidClosing();
            }
            lidOpen = false;
        }

        // The lid is rotated around its lower left corner.
        canvas.save();
        // The pivot lies 3 pixels inside the lid's lower-left corner; position 1 turns the lid 120
        // degrees counter-clockwise.
        canvas.rotate(-position * 120f, lidDrawable.getBounds().left + 3,
                lidDrawable.getBounds().bottom - 3);
        lidDrawable.draw(canvas);
        canvas.restore();

        // The drag overlay is drawn last so it appears above the lid and body.
        if (dragAnimation != null && draggedView != null) {
            dragAnimation.draw(draggedView, canvas, dropBounds, SystemClock.uptimeMillis());
        }
    }
}
