package com.velnenor.home.ui.pageview;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.home.data.Item;

/**
 * The base class for a PageItemView. A PageItemView extends Component and acts
 * as a visual item on the home screen (Workspace).
 */
public abstract class PageItemView extends Component {

    /**
     * Animation type: No animation.
     */
    public static final int NO_ANIMATION = 0;

    /**
     * Animation type: Translate to new position
     */
    public static final int TRANSLATE_ANIMATION = 1;

    private PageItemViewListener mPageItemViewListener;
    private Item mItem;
    private TouchableArea mBlockingArea;
    private boolean mAnimateClick;
    private AccessibleButton mButton;

    /**
     * These interpolators are static and shared by every item view.
     */
    private static final Interpolator DECELERATE = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE = new AccelerateInterpolator();
    private static final long CLICK_ANIM_DURATION = 80L;
    /**
     * A press shrinks the view to 90% over 80 ms, and a release grows it back from 90%.
     */
    private static final float CLICK_ANIM_SCALING = 0.9f;

    /**
     * Create a PageItemView.
     *
     * @param scene The scene.
     * @param pageItem The item that this PageItemView is displaying.
     * @param pageItemViewListener The listener that listens to onClick and
     *            onLongPress events.
     */
    public PageItemView(Scene scene, Item pageItem,
            PageItemViewListener pageItemViewListener) {
        super(scene);
        mItem = pageItem;
        mPageItemViewListener = pageItemViewListener;
        mAnimateClick = true;
        setCullingEnabled(true);

        // This area is added before the button and covers the whole view, so touches the button
        // passes on stop here and do not reach components behind the item.
        mBlockingArea = new TouchableArea(scene) {
            @Override
            public boolean onTouch(int type, boolean touching, float x,
                    float y, MotionEvent event) {
                return true; // Eat all touch events
            }

            @Override
            public boolean onHover(int type, boolean hovering, float x, float y,
                    MotionEvent event) {
                return true;
            }
        };
        addChild(mBlockingArea);
        mBlockingArea.setName("PageItemView blocking area");

        // The press and release scaling both start from fixed values rather than the current
        // scale, so a quick tap can jump between animation states.
        mButton = new AccessibleButton(scene) {
            @Override
            public void onPress(float x, float y) {
                if (mAnimateClick) {
                    getScene()
                            .addTask(
                                    new ComponentAnimation(PageItemView.this, CLICK_ANIM_DURATION)
                                            .setScaling(1f, CLICK_ANIM_SCALING)
                                            .setInterpolator(DECELERATE));
                }
            }

            @Override
            public void onRelease(float x, float y) {
                if (mAnimateClick) {
                    getScene()
                            .addTask(
                                    new ComponentAnimation(PageItemView.this, CLICK_ANIM_DURATION)
                                            .setScaling(CLICK_ANIM_SCALING, 1f)
                                            .setInterpolator(ACCELERATE));
                }
            }

            @Override
            public void onClick(float x, float y) {
                PageItemView.this.doClick();
            }

            @Override
            public void onLongPress(float x, float y) {
                // The scale is reset before the listener runs, because release-on-long-press may
                // not leave the view at full size.
                PageItemView.this.setScaling(1f);
                PageItemView.this.doLongPress();
            }
        };
        mButton.setName("PageItemViewButton");
        mButton.setLongPressEnabled(true);
        // With release-on-long-press on, onRelease fires when the long press triggers, which
        // starts the scale-back animation.
        mButton.setReleaseOnLongPress(true);
        // The button does not consume touches by default, so gestures such as page scrolling can
        // still see them.
        mButton.setConsumeTouchEvents(false);
        addChild(mButton);
    }

    /**
     * Enable/disable animating the icon when clicking it.
     *
     * @param animateClick If the click should be animated.
     */
    public void setAnimateClick(boolean animateClick) {
        mAnimateClick = animateClick;
    }

    /**
     * @param consume true to consume all unhandled touch events and only fail
     *            to consume events that are handled.
     */
    public void setConsumeTouchEvents(boolean consume) {
        mButton.setConsumeTouchEvents(consume);
    }

    /**
     * This returns the item the view was built with; nothing in this class replaces it.
     */
    public Item getItem() {
        return mItem;
    }

    /**
     * @return the button component.
     */
    public AccessibleButton getButton() {
        return mButton;
    }

    /**
     * @return the blocking area component,
     */
    public TouchableArea getBlockingArea() {
        return mBlockingArea;
    }

    /**
     * By default every item can be dragged but not resized, and getResizeInfo returns null.
     */
    public boolean isDraggable() {
        return true;
    }

    public boolean isResizable() {
        return false;
    }

    public ResizeInfo getResizeInfo() {
        return null;
    }

    /**
     * Called when page release the views
     */
    public final void release() {
        onRelease();
    }

    /**
     * Called when reusing a view.
     */
    public final void layout(int width, int height) {
        // The current size is rounded before it is compared, so fractional sizes do not trigger a
        // relayout. onLayout runs only when the integer size actually changes.
        if (width != Math.round(getWidth()) || height != Math.round(getHeight())) {
            setSize(width, height);
            onLayout(width, height);
        }
    }

    /**
     * Add a delete badge
     */
    public void addDeleteBadge() {
        // Override this method to add e.g. a red delete badge
    }

    /**
     * Remove the delete badge
     */
    public void removeDeleteBadge() {
    }

    /**
     * Add colored overlay on the item
     */
    public void addColorFilters() {
        // Override this method to add a colored filter
    }

    /**
     * Remove the colored overlay
     */
    public void removeColorFilters() {
        // Override this method to remove the colored filter
    }

    /**
     * Called when the item view is resized so it can resize itself correctly.
     *
     * @param spanX The new horizontal span.
     * @param spanY The new vertical span.
     */
    public void onResizeLayout(int spanX, int spanY) {
    }

    /**
     * Do a click on the container. Can be overridden to prevent clicking.
     */
    protected void doClick() {
        // The listener is used without a null check, so a view that can be clicked needs a
        // non-null listener.
        mPageItemViewListener.onClicked(this);
    }

    /**
     * Do a long press on the container. Can be overridden to prevent clicking.
     */
    protected void doLongPress() {
        mPageItemViewListener.onLongPress(this);
    }

    /**
     * Should be overridden if the inheriting class must take any action when
     * you click on it. (e.g. the PageItemView controller needs to call handleClick on
     * its data item)
     *
     * @param context The context.
     * @return true if the click was handled. Which means doClick() will not be
     *         called.
     */
    public final boolean handleClick(Context context) {
        return doHandleClick(context);
    }

    /**
     * Should be overridden if the inheriting class must take any action when
     * you click on it. (e.g. the PageItemView controller needs to call handleClick on
     * its data item
     * @param context The context.
     * @return true if click was handled and doClick() will not be called, false otherwise
     *
     */
    protected boolean doHandleClick(Context context) {
        return false;
    }

    /**
     * @see #onCreate
     */
    public void onCreate() {
    }

    /**
     * @see #onStart
     */
    public void onStart() {
    }

    /**
     * @see #onResume
     */
    public void onResume() {
    }

    /**
     * @see #onFocus
     *
     */
    public void onFocus() {
    }

    /**
     * @see #onDefocus()
     *
     */
    public void onDefocus() {
    }

    /**
     * @see #onPause()
     *
     */
    public void onPause() {
    }

    /**
     * @see #onStop()
     *
     */
    public void onStop() {
    }

    /**
     * @see #onDestroy()
     *
     */
    public void onDestroy() {
    }

    /**
     * @see #onRemove()
     *
     */
    public void onRemove() {
    }

    /**
     * Called if the bounds of the page item view have been changed.
     *
     * @param width The width of the bounds.
     * @param height The height of the bounds.
     */
    public abstract void onLayout(int width, int height);

    /**
     * @see #release
     */
    public abstract void onRelease();

    /**
     * The blocking area and the button are kept the same size as the view so that they cover all
     * of it.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mBlockingArea.setSize(width, height);
        mButton.setSize(width, height);
    }

    /**
     * Get default padding that should be applied to the PageItemView.
     *
     * @return The default padding.
     */
    public Rect getDefaultPadding() {
        // A new Rect is returned on every call, so callers may modify it.
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Struct for holding information about how to resize an PageItemView.
     */
    public static class ResizeInfo {

        /** No resizing in any direction. */
        public static final int RESIZE_NONE = 0;
        /** Can be resized horizontally. */
        public static final int RESIZE_HORIZONTAL = 1;
        /** Can be resized vertically. */
        public static final int RESIZE_VERTICAL = 2;
        /** Can be resized horizontally and vertically. */
        public static final int RESIZE_BOTH = RESIZE_HORIZONTAL | RESIZE_VERTICAL;

        /**
         * What kind of resizing that is supported: {@link #RESIZE_HORIZONTAL},
         * {@link #RESIZE_VERTICAL} or {@link #RESIZE_BOTH}.
         */
        public int mode;

        /**
         * The minimum number of cells the item must be spanning horizontally.
         */
        public int minSpanX = 1;

        /**
         * The minimum number of cells the item must be spanning vertically.
         */
        public int minSpanY = 1;
    }
}
