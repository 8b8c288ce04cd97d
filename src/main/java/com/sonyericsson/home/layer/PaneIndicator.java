package com.sonyericsson.home.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quadania.launcher.R;

import common.CountRunnable;
import common.HideRunnable;
import common.IndicatorHelper;
import common.MathUtils;
import common.PaneIndicatorPositionAnimator;
import common.PositionAnimator;
import common.ScrollRunnable;
import common.StageAnimator;

public class PaneIndicator extends View {

    /**
     * Runnable for delayed hiding.
     */
    private Runnable hideRunnable;

    /**
     * Listener used to report back to the owner when the indicator has currently shown itself for a
     * longer while, and should be hidden again.
     */
    private InactiveTimeoutListener onInactiveTimeoutListener;

    /**
     * Animation used for fading in when showing.
     */
    private Animation fadeInAnimation;

    /**
     * Animation used for fading out when hiding.
     */
    private Animation fadeOutAnimation;

    /**
     * Count animator.
     */
    public StageAnimator countAnimator;

    /**
     * Scroll animator.
     */
    public StageAnimator scrollAnimator;

    /**
     * Position animator.
     */
    protected PositionAnimator positionAnimator;

    /**
     * Runnable animating the scroll position.
     */
    private Runnable scrollRunnable;

    /**
     * Count runnable.
     */
    private Runnable countRunnable;

    protected final float indicationInterspace;

    protected Bitmap deselectedBitmap;

    /**
     * Number of indicators that fit in the view, -1 until the size is known.
     */
    protected float visibleCount = -1;
    protected final Paint paint = new Paint();

    protected float position = -1;
    protected float pageCount = -1;
    private float scrollPosition = -1;

    protected boolean doMirror;

    private Bitmap startCapBitmap;
    private Bitmap endCapBitmap;

    /**
     * This is the relative scaling, where 1.0 is the same as the size in the images.
     * And 2.0 would mean twice the size.
     */
    protected float scale = 1f;

    /**
     * Class that helps with setting the indicator on the page.
     */
    public IndicatorHelper helper;

    protected Bitmap selectedBitmap;

    /**
     * Create a new PaneIndicator.
     * @param context The context to associate the view with.
     * @param attrs The View xml attributes used.
     */
    public PaneIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        indicationInterspace = context.getResources().getDimensionPixelSize(
                R.dimen.pane_indicator_indication_interspace);
        paint.setAntiAlias(true);
        countAnimator = new StageAnimator();
        countAnimator.configure(100.0f, 0.9f);
        countRunnable = new CountRunnable(this);
        positionAnimator = new PaneIndicatorPositionAnimator(this);
        scrollAnimator = new StageAnimator();
        scrollAnimator.configure(100.0f, 0.9f);
        scrollRunnable = new ScrollRunnable(this);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.indicator_fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.indicator_fadeout);
        hideRunnable = new HideRunnable(this);
        helper = IndicatorHelper.create(this);
    }

    public static InactiveTimeoutListener getOnInactiveTimeoutListener(PaneIndicator owner) {
        return owner.onInactiveTimeoutListener;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        drawIndicators(canvas, 255);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 0.1 is used to be able to make sure this is always an integer
        // otherwise rounding errors might occur
        // i.e. (int) 2.9999999 is 2 but (int) (2.0000001-1) should evaluate to 1.0
        visibleCount = (int) ((((float) w) - 0.1f) / (indicationInterspace * scale) - 2);
        // Forced so that scroll and cap state are worked out again for the new visible count.
        setPosition(position, pageCount, true);
    }

    /**
     * Set the appearance of the indicator. This currently includes scaling and drawables for the
     * indicator part and the caps of indicator.
     *
     * @param scaleFactor Scaling factor. Setting this to 2f means the indicator shall be painted
     *            in twice the linear size (e.g. two times the original width)
     * @param startCap Drawable for the start (or end) cap of the indicator
     * @param endCap Drawable for the end cap of the indicator
     */
    public void setAppearance(final float scaleFactor,
                              final Bitmap startCap,
                              final Bitmap endCap) {
        scale = scaleFactor;
        startCapBitmap = startCap;
        endCapBitmap = endCap;

        requestLayout();
    }

    /**
     * Sets whether the indicators are drawn in mirrored order.
     * @param mirrorMode Whether to mirror or not.
     */
    public void setDoMirror(final boolean mirrorMode) {
        doMirror = mirrorMode;
    }

    public void setOnInactiveTimeoutListener(final InactiveTimeoutListener listener) {
        onInactiveTimeoutListener = listener;
    }

    public void setPosition(final float newPosition, final float newPageCount, final boolean force) {
        if (position != -1) {
            // A step below 1/255 of a page is ignored unless forced or the page count changed,
            // which keeps redraws down during slow scrolls.
            if (force || (Math.abs(position - newPosition) >= 0.003921569f)
                    || newPageCount != pageCount) {
                // A jump of more than half a page snaps the animator without animating, so the
                // highlight does not slide across several dots.
                if (Math.abs(position - newPosition) > 0.5f) {
                    positionAnimator.setValue(newPosition);
                    positionAnimator.setTarget(newPosition);
                    positionAnimator.animate(newPosition, 0, SystemClock.uptimeMillis());
                } else if (position != newPosition) {
                    positionAnimator.animate(newPosition, 0, SystemClock.uptimeMillis());
                }
            } else {
                return;
            }
        } else {
            positionAnimator.setValue(newPosition);
            positionAnimator.setTarget(newPosition);
            positionAnimator.animate(newPosition, 0, SystemClock.uptimeMillis());
        }
        position = newPosition;
        if (pageCount != newPageCount) {
            countAnimator.setValue(newPageCount);
            countAnimator.setTarget(newPageCount);
            removeCallbacks(countRunnable);
            // The count animates only when a previous count and a size are known; the first count
            // is applied at once.
            if (pageCount != -1 && visibleCount != -1) {
                post(countRunnable);
            } else {
                countAnimator.animate(newPageCount, 0, SystemClock.uptimeMillis());
            }
            pageCount = newPageCount;
        }
        if (visibleCount > 0) {
            // Scrolls only if the pages overflow and the position left the visible window, or the
            // window now runs past the last page; 0.1 absorbs float error.
            if ((pageCount > visibleCount)
                    && (position > (scrollPosition + visibleCount - 1 + 0.1f)
                            || (position + 0.1f < scrollPosition)
                            || (scrollPosition + visibleCount > pageCount))) {
                // The first scroll jumps to place instead of animating from -1.
                final boolean force2 = (scrollPosition == -1);
                if (force2) {
                    scrollPosition = 0;
                }
                if (position + 0.1f < scrollPosition) {
                    // Moving left puts the current page at the window's start; moving right puts
                    // it at the end. Example: 10 pages, 5 visible, position 7.2 gives ceil 8 - 5 +
                    // 1 = 4.
                    scrollPosition = MathUtils.clamp((float) Math.floor(position), 0, pageCount
                            - visibleCount);
                } else {
                    scrollPosition = MathUtils.clamp((float) (Math.ceil(position) - visibleCount
                            + 1.0f), 0, pageCount - visibleCount);
                }
                scrollAnimator.setValue(scrollPosition);
                scrollAnimator.setTarget(scrollPosition);
                removeCallbacks(scrollRunnable);
                if (force2) {
                    scrollAnimator.animate(scrollPosition, 0, SystemClock.uptimeMillis());
                } else {
                    post(scrollRunnable);
                }
            }

            // When all pages fit again the window is animated back to the start.
            if ((pageCount <= visibleCount) && (scrollPosition != 0)) {
                scrollAnimator.setValue(0);
                scrollAnimator.setTarget(0);
                removeCallbacks(scrollRunnable);
                post(scrollRunnable);
                scrollPosition = 0;
            }

            show();
        }
    }

    /**
     * Set the current position and page count without forcing it.
     * @param newPosition
     *        New position.
     * @param newPageCount
     *        New page count.
     */
    public void setPosition(final float newPosition, final int newPageCount) {
        setPosition(newPosition, newPageCount, false);
    }

    public void setPosition(final float newPosition, final int newPageCount, final boolean force) {
        this.setPosition(newPosition, (float) newPageCount, force);
    }

    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            this.clearAnimation();
            this.startAnimation(fadeInAnimation);
            this.setVisibility(View.VISIBLE);
        }
        removeCallbacks(hideRunnable);
        // Each show restarts the one-second countdown to hiding.
        postDelayed(hideRunnable, 1000L);
        invalidate();
    }

    public void cancelPending() {
        removeCallbacks(countRunnable);
        removeCallbacks(scrollRunnable);
        removeCallbacks(hideRunnable);
    }

    public void loadBitmaps() {
        if (deselectedBitmap == null) {
            deselectedBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                    R.drawable.home_pagination_deselected);
        }
        if (selectedBitmap == null) {
            selectedBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                    R.drawable.home_pagination_selected);
        }
    }

    protected void drawIndicators(final Canvas canvas, final int alpha) {
        final float pageInterspace = (indicationInterspace * scale);
        final float count = countAnimator.getValue();
        final float framePageCount = Math.min(count, visibleCount);
        // Centres the dots. Example: 5 visible dots at 10px spacing shift the start by -20px so
        // dot 2 lands on the view centre.
        final float translationX = -scale * indicationInterspace * ((framePageCount - 1) / 2f);
        final float scroll = scrollAnimator.getValue();
        final float pos = positionAnimator.getValue();
        final int firstPage = Math.round(scroll);
        // At most visibleCount dots are drawn, starting from the rounded scroll offset.
        final int secondPage = (int) Math.min(Math.round(count), firstPage + visibleCount);
        loadBitmaps();
        canvas.save();
        canvas.translate(this.getWidth() / 2f + translationX, this.getHeight() / 2f);
        final int hw = deselectedBitmap.getWidth() / 2;
        final int hh = deselectedBitmap.getHeight() / 2;
        for (int i = firstPage; i < secondPage; ++i) {
            float a = 0;
            final float d = Math.abs(((float) i) - pos);
            // Dots within one page of the animated position blend toward selected, so a position
            // of 2.3 gives dot 2 a weight of 0.7 and dot 3 a weight of 0.3.
            if (d < 1) {
                a = 1.0f - d;
            }

            final float x;
            if (!doMirror) {
                x = pageInterspace * ((float) i - scroll);
            } else {
                // Mirrored mode lays the same dots out from the right-hand end.
                x = pageInterspace * ((secondPage - firstPage - i + scroll) - 1);
            }
            if (a == 0) {
                drawPage(canvas, i, deselectedBitmap, x, hw, hh, 0xFF);
            } else {
                drawPageTransition(canvas,
                        i,
                        deselectedBitmap,
                        selectedBitmap,
                        x,
                        hw,
                        hh,
                        a);
            }
        }

        if (!doMirror) {
            if (scroll > 0.1f && startCapBitmap != null) {
                // The start cap fades in over the first page of scroll, reaching full alpha at a
                // scroll of 1.
                final int topBitAlpha =
                        (int) MathUtils.clamp((scroll) * 255, 0, 255);

                paint.setAlpha(topBitAlpha);
                canvas.drawBitmap(startCapBitmap, -pageInterspace
                        - startCapBitmap.getWidth() / 2f, 0 - startCapBitmap.getHeight() / 2f,
                        paint);
            }
            // The end cap shows while pages remain past the window, fading out over the last page.
            if ((visibleCount + scroll + 0.1f) < count && endCapBitmap != null) {
                final float x = (pageInterspace * visibleCount);
                final int bottomBitAlpha =
                        (int) MathUtils
                                .clamp(((count - (visibleCount + scroll)) * 255), 0, 255);

                paint.setAlpha(bottomBitAlpha);
                canvas.drawBitmap(endCapBitmap, x - endCapBitmap.getWidth() / 2f, 0
                        - endCapBitmap.getHeight()
                        / 2, paint);
            }
        } else {
            if ((visibleCount + scroll + 0.1f) < count && startCapBitmap != null) {
                final int topBitAlpha = (int) MathUtils
                        .clamp(((count - (visibleCount + scroll)) * 255), 0, 255);

                paint.setAlpha(topBitAlpha);
                canvas.drawBitmap(startCapBitmap, -pageInterspace
                        - startCapBitmap.getWidth() / 2f, 0 - startCapBitmap.getHeight() / 2,
                        paint);
            }
            if (scroll > 0.1f && endCapBitmap != null) {
                final float x = (pageInterspace * visibleCount);

                final int bottomBitAlpha =
                        (int) MathUtils.clamp((scroll * 255), 0, 255);

                paint.setAlpha(bottomBitAlpha);
                canvas.drawBitmap(endCapBitmap, x - endCapBitmap.getWidth() / 2f, 0
                        - endCapBitmap.getHeight()
                        / 2, paint);
            }
        }
        canvas.restore();
    }

    public void drawPage(final Canvas canvas,
                         final int i,
                         final Bitmap b,
                         final float x,
                         final int hw,
                         final int hh,
                         final int a) {
        paint.setAlpha(a);
        canvas.drawBitmap(b, x - hw, -hh, paint);
    }

    public void drawPageTransition(final Canvas canvas, final int i, final Bitmap b1,
            final Bitmap b2, final float x,
            final int hw, final int hh, final float a1) {
        paint.setAlpha((int) ((1 - a1) * 255));
        canvas.drawBitmap(b1, x - hw, -hh, paint);
        paint.setAlpha((int) (255 * a1));
        canvas.drawBitmap(b2, x - b2.getWidth() / 2f, -hh * 2 / 2f, paint);

    }

    public void hide(final boolean animate) {
        if (this.getVisibility() != View.INVISIBLE) {
            if (animate) {
                this.clearAnimation();
                // Visibility is set even without animating, so an unanimated hide is immediate.
                this.startAnimation(fadeOutAnimation);
            }
            this.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listener that can be used to implement the behavior when the indicator has had it's
     * timeout since last show/setPosition and has hidden again.
     */
    public interface InactiveTimeoutListener {

        /**
         * Called when a inactive indicator has timed out and needs to hide itself again.
         */
        void onInactiveTimeout();
    }
}
