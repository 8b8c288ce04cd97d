/*
 * Lets an Android View act as a scene component. The view sits alone in a ViewWrapperContainer,
 * and that container joins the scene's ViewWrappersRoot when the component is added, so the view
 * has a real parent for focus, measuring and layout but is painted onto the scene canvas in
 * onDraw. Invalidations raised under the container end in invalidateChildInParent, which turns
 * them into full or dirty-rect invalidations of the scene. Size, visibility, alpha, touch and
 * hover are copied from the component to the view. Optionally, reflection moves the view's bounds
 * fields to the drawn offset around each draw and layout.
 */
package com.velnenor.flix.components.viewwrapper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchableArea;
import com.velnenor.flix.util.Utils;

import java.lang.reflect.Field;

public class ViewWrapper extends TouchableArea {

    /**
     * Negative size sentinels. setSize hands them to Utils.measureView and, because they are below
     * zero, takes the component size from the view's measured size instead.
     */
    public static final int PREFERRED = -1;
    public static final int MAXIMUM = -2;

    protected final View mView;
    protected final ViewWrapperContainer mContainer;
    /**
     * Set by setAlpha and cleared in onDraw, so the View's own alpha is only written while
     * drawing.
     */
    protected boolean mAlphaChanged;

    protected int mRequestedWidth;
    protected int mRequestedHeight;

    /**
     * Bounding rect from the last partial invalidate, or the whole scene after a full one. It is
     * unioned with the current rect so that both the old and the new area are repainted.
     */
    protected RectF mPrevDirty;
    protected RectF mDirty;

    protected boolean mCachedDrawingEnabled;

    public ViewWrapper(Scene scene, View view) {
        this(scene, view, PREFERRED, PREFERRED);
    }

    public ViewWrapper(Scene scene, View view, float width, float height) {
        this(scene, view, width, height, null);
    }

    public ViewWrapper(Scene scene, View view, int width, int height) {
        this(scene, view, width, height, null);
    }

    public ViewWrapper(Scene scene, View view, float width, float height, ViewWrapperContainer container) {
        this(scene, view, Math.round(width), Math.round(height), container);
    }

    public ViewWrapper(Scene scene, View view, int width, int height, ViewWrapperContainer container) {
        super(scene);

        // Only the direct parent is checked. A view that already sits in any ViewWrapperContainer
        // is rejected before any state is set.
        if (view.getParent() instanceof ViewWrapperContainer) {
            throw new IllegalArgumentException("Each View may only be associated with one ViewWrapper.");
        }

        mView = view;

        mRequestedWidth = width;
        mRequestedHeight = height;

        if (container != null) {
            mContainer = container;
        } else {
            mContainer = new ViewWrapperContainer(scene.getContext());
        }

        // Back reference the container needs so that invalidateChildInParent can reach this
        // wrapper's invalidate.
        mContainer.setViewWrapper(this);

        mPrevDirty = new RectF();
        mDirty = new RectF();

        setTrackTouchDragging(true);

        setAutoClipping();
    }

    /**
     * Returns the view that's held by this wrapper.
     *
     * @return The View.
     */
    public View getView() {
        return mView;
    }

    /**
     * Returns the requested width of the wrapped view.
     *
     * @return Width in pixels. PREFERRED may be returned if the width is not set explicitly.
     */
    public int getRequestedWidth() {
        return mRequestedWidth;
    }

    /**
     * Returns the requested height of the wrapped view.
     *
     * @return Height in pixels. If set to {@link #PREFERRED}, the preferred height of the view will
     * be used instead.
     */
    public int getRequestedHeight() {
        return mRequestedHeight;
    }

    /**
     * When enabled, the View's bounds will automatically be updated to the position it has on
     * the Scene while it is drawn and laid out.
     *
     * @param autoUpdate Whether to enable it.
     */
    public void setAutoUpdateViewBounds(boolean autoUpdate) {
        // Cleared first so the flag stays false if the reflective field lookup fails. Disabling
        // also writes the view's bounds back to the origin.
        mAutoUpdateViewBounds = false;
        if (autoUpdate) {
            if (createViewBoundsFields()) {
                mAutoUpdateViewBounds = true;
            }
        } else {
            resetViewBounds();
        }
    }

    public void setCachedDrawingEnabled(boolean enabled) {
        if (enabled && !mCachedDrawingEnabled) {
            // A hardware layer lets the view's rendering be cached. The layer type is only changed
            // when the enabled state actually flips.
            mView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (!enabled && mCachedDrawingEnabled) {
            mView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        mCachedDrawingEnabled = enabled;
    }

    protected void handleOnMeasure() {
        // Re-measures with EXACTLY specs at the view's current measured size, so a view that
        // requested layout keeps its size and is not re-measured against the requested size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(mView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
        mView.measure(widthSpec, heightSpec);
    }

    protected void handleOnLayout() {
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();
        mContainer.layout(0, 0, width, height);

        // The bounds are reset to the origin so layout sees unshifted bounds, then the drawn
        // offset is applied again afterwards.
        if (mAutoUpdateViewBounds) {
            resetViewBounds();
            mView.layout(0, 0, width, height);
            updateViewBounds();
        } else {
            mView.layout(0, 0, width, height);
        }
    }

    protected void invalidate(boolean full) {
        if (full) {
            mScene.invalidate();

            // With the previous rect now covering the whole scene, the next partial invalidate
            // unions with it and repaints the whole scene once more.
            mPrevDirty.set(0, 0, mScene.getWidth(), mScene.getHeight());
        } else {
            ComponentTransform.calculateBoundingRect(this, mDirty);

            if (!mDirty.equals(mPrevDirty)) {
                // The current rect is copied before union, because union changes mDirty in place.
                // Example: previous (0,0,100,50), now (20,0,120,50); the invalidated rect is
                // (0,0,120,50) and mPrevDirty becomes (20,0,120,50).
                float x1 = mDirty.left;
                float y1 = mDirty.top;
                float x2 = mDirty.right;
                float y2 = mDirty.bottom;

                mDirty.union(mPrevDirty);

                mPrevDirty.set(x1, y1, x2, y2);
            }

            mScene.invalidate(mDirty);
        }
    }

    @Override
    public void onAddedTo(Component parent) {
        // The view goes into its container before the container joins the root, and setSize runs
        // last so the view is measured while attached.
        mContainer.addView(mView);

        ViewWrappersRoot root = getScene().getViewWrappersRoot();
        if (root != null) {
            root.addComponent(this);
        }

        setSize(mRequestedWidth, mRequestedHeight);
    }

    @Override
    public void onRemovedFrom(Component parent) {
        // removeComponent also takes the view out of its container. Without a root, the removeView
        // call below is what detaches it.
        ViewWrappersRoot root = getScene().getViewWrappersRoot();
        if (root != null) {
            root.removeComponent(this);
        }

        mContainer.removeView(mView);
    }

    @Override
    public void setSize(float width, float height) {
        // Example: setSize(PREFERRED, 200) stores -1 and 200, so the component gets the view's
        // measured width and a height of 200.
        mRequestedWidth = Math.round(width);
        mRequestedHeight = Math.round(height);

        Utils.measureView(mView, mRequestedWidth, mRequestedHeight, true);
        int measuredWidth = mView.getMeasuredWidth();
        int measuredHeight = mView.getMeasuredHeight();

        // The container and the view are always laid out at the origin; where the view appears on
        // the scene comes from the component, not from view layout.
        mContainer.layout(0, 0, measuredWidth, measuredHeight);
        mView.layout(0, 0, measuredWidth, measuredHeight);

        super.setSize(width < 0 ? mView.getMeasuredWidth() : width,
                height < 0 ? mView.getMeasuredHeight() : height);
    }

    @Override
    protected void visibilityChanged(boolean visible) {
        super.visibilityChanged(visible);
        updateViewVisibility();
    }

    @Override
    protected void cullingChanged(boolean culled) {
        super.cullingChanged(culled);
        updateViewVisibility();
    }

    protected void updateViewVisibility() {
        // INVISIBLE rather than GONE, so a hidden or culled view keeps its measured size and
        // layout.
        mView.setVisibility(mVisible && !mCulled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The new alpha is applied to the wrapped View on the next draw.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mAlphaChanged = true;
    }

    /**
     * Forwards the touch event to the view, in local coordinates.
     */
    @Override
    public boolean onTouch(int action, boolean isInside, float x, float y, MotionEvent event) {
        // A copy is moved to local coordinates so the caller's event is left unchanged. The copy
        // is recycled after dispatch.
        MotionEvent nEvent = MotionEvent.obtain(event);
        nEvent.setLocation(x, y);
        boolean result = mView.dispatchTouchEvent(nEvent);
        nEvent.recycle();
        return result;
    }

    @Override
    public boolean onHover(int action, boolean isInside, float x, float y, MotionEvent event) {
        boolean result = false;

        // Hover events outside the area are not forwarded and return false.
        if (isInside) {
            MotionEvent nEvent = MotionEvent.obtain(event);
            nEvent.setLocation(x, y);

            // Map the component hover events to the matching MotionEvent actions
            switch (action) {
                case HOVER_EXIT:
                    nEvent.setAction(MotionEvent.ACTION_HOVER_EXIT);
                    break;

                case HOVER_ENTER:
                    nEvent.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    break;

                case HOVER_DRAG:
                    nEvent.setAction(MotionEvent.ACTION_HOVER_MOVE);
                    break;
            }

            // Actions other than the three mapped ones keep the source event's action.
            result = mView.dispatchGenericMotionEvent(nEvent);
            nEvent.recycle();
        }

        return result;
    }

    /**
     * Empty by default. ViewWrappersRoot calls it when the view held by this wrapper gains, loses
     * or moves focus, before any FocusEventListener is told.
     */
    public void onViewWrapperFocusEvent(int event, ViewWrapper viewComponent, View view, int focusDirection) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mAlphaChanged) {
            mAlphaChanged = false;
            mView.setAlpha(getAlpha());
        }

        if (mAutoUpdateViewBounds) {
            resetViewBounds();
            // Same order as in handleOnLayout: reset the bounds to the origin, draw, then shift
            // them to the drawn offset.
            mContainer.drawChild(canvas, mView);
            updateViewBounds();
        } else {
            mContainer.drawChild(canvas, mView);
        }
    }

    protected ViewGroup getContainer() {
        return mContainer;
    }

    /*
     * Autoupdate View bounds
     */

    protected boolean mAutoUpdateViewBounds;

    /**
     * Cached once for all wrappers. sFieldBottom is assigned last, so a non-null sFieldBottom
     * means all four fields were found.
     */
    private static Field sFieldLeft;
    private static Field sFieldTop;
    private static Field sFieldRight;
    private static Field sFieldBottom;

    /**
     * Returns false if View declares no field with one of these names. In that case sFieldBottom
     * stays null and the lookup is tried again on the next call.
     */
    private boolean createViewBoundsFields() {
        // Let's not bother doing this every time
        if (sFieldBottom == null) {
            try {
                sFieldLeft = View.class.getDeclaredField("mLeft");
                sFieldLeft.setAccessible(true);

                sFieldTop = View.class.getDeclaredField("mTop");
                sFieldTop.setAccessible(true);

                sFieldRight = View.class.getDeclaredField("mRight");
                sFieldRight.setAccessible(true);

                sFieldBottom = View.class.getDeclaredField("mBottom");
                sFieldBottom.setAccessible(true);
            } catch (NoSuchFieldException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps the current size while moving the bounds to the origin, because getWidth and getHeight
     * are read before the right and bottom fields are written. Any reflection failure turns
     * auto-update off.
     */
    private void resetViewBounds() {
        if (sFieldBottom != null) {
            try {
                sFieldLeft.setInt(mView, 0);
                sFieldTop.setInt(mView, 0);
                sFieldRight.setInt(mView, mView.getWidth());
                sFieldBottom.setInt(mView, mView.getHeight());
            } catch (IllegalArgumentException e) {
                mAutoUpdateViewBounds = false;
            } catch (IllegalAccessException e) {
                mAutoUpdateViewBounds = false;
            }
        }
    }

    /**
     * Example: drawn at (30,40) with a 100x20 view gives bounds (30,40,130,60). Called only while
     * mAutoUpdateViewBounds is true, which requires the fields to have been found.
     */
    private void updateViewBounds() {
        try {
            sFieldLeft.setInt(mView, mDrawnLeft);
            sFieldTop.setInt(mView, mDrawnTop);
            sFieldRight.setInt(mView, mDrawnLeft + mView.getWidth());
            sFieldBottom.setInt(mView, mDrawnTop + mView.getHeight());
        } catch (IllegalArgumentException e) {
            mAutoUpdateViewBounds = false;
        } catch (IllegalAccessException e) {
            mAutoUpdateViewBounds = false;
        }
    }

    /*
     * Child ViewGroup class
     */

    public static class ViewWrapperContainer extends ViewGroup {

        private ViewWrapper mViewWrapper;
        /**
         * Set by any invalidate of the container itself, and used and cleared by the next
         * invalidateChildInParent. That call then invalidates the whole scene instead of a dirty
         * rect.
         */
        private boolean mFullInvalidate;

        public ViewWrapperContainer(Context context) {
            super(context);

            // The container never draws itself; the wrapper draws the child through drawChild in
            // onDraw.
            setWillNotDraw(true);
            setWillNotCacheDrawing(true);
        }

        protected void setViewWrapper(ViewWrapper viewWrapper) {
            mViewWrapper = viewWrapper;
        }

        @Override
        public void invalidate() {
            super.invalidate();
            mFullInvalidate = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            mFullInvalidate = true;
        }

        @Override
        public void invalidate(Rect dirty) {
            super.invalidate(dirty);
            mFullInvalidate = true;
        }

        /**
         * Left empty because the wrapper lays out the child directly in setSize and
         * handleOnLayout.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        protected void drawChild(Canvas canvas, View view) {
            // Gives the wrapper access to ViewGroup's protected drawChild, using the container's
            // current drawing time.
            drawChild(canvas, view, getDrawingTime());
        }

        @Override
        public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
            // Returning null ends the walk up the parents, so the invalidation becomes a scene
            // invalidation instead of reaching the real view tree.
            mViewWrapper.invalidate(mFullInvalidate);

            mFullInvalidate = false;

            return null;
        }
    }

}
