/*
 * Places an invisible, non-drawing Android view in a view tree for a scene component, so the
 * standard test framework can find it by ID and ask for its bounds, location and visibility.
 * Geometry and visibility are taken from the component on every query rather than cached.
 * ProxyViewChangeHandler, also used by ProxyTextView, keeps the view ID equal to the component ID
 * whenever the component reports an ID change.
 */
package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.ComponentTransform;

/**
 * View-to-component mapping used for platform tests or automated UI tests.
 * <p>
 * The View ID follows the ID of the associated Component.
 */
public class ProxyView extends View implements TestProxy {

    protected Component mComponent;

    protected RectF mBoundingRect;

    public ProxyView(Context context, Component component) {
        super(context);
        mComponent = component;
        mBoundingRect = new RectF();
        setVisibility(INVISIBLE);
        setWillNotCacheDrawing(true);
        setWillNotDraw(true);
        // Without this listener the view would keep the ID it had when the proxy was created.
        mComponent.getListeners().addChangeListener(new ProxyViewChangeHandler(this));
    }

    @Override
    public void onAddedForComponent(Component component) {
        // Nothing to do.
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Ignores the given coordinates and uses the component's bounding rect. Adding 0.9999999
        // before the int cast rounds right and bottom up so the view covers fractional edges, e.g.
        // bottom 20.5 becomes 21.
        ComponentTransform.calculateBoundingRect(mComponent, mBoundingRect);
        int left = (int)mBoundingRect.left;
        int top = (int)mBoundingRect.top;
        int right = (int)(mBoundingRect.right + 0.9999999);
        int bottom = (int)(mBoundingRect.bottom + 0.9999999);
        super.layout(left, top, right, bottom);
    }

    @Override
    public void getLocationInWindow(int[] location) {
        if (mComponent.isVisible()) {
            // Layout runs first so super reports the position of the component's current bounding
            // rect.
            layout(0, 0, 0, 0);
            super.getLocationInWindow(location);
        } else {
            // A component that is not visible yields Integer.MIN_VALUE for both entries of
            // location.
            location[0] = Integer.MIN_VALUE;
            location[1] = Integer.MIN_VALUE;
        }
    }

    @Override
    public int getVisibility() {
        // Visibility follows the component, not the value set in the constructor.
        return mComponent.isVisible() ? VISIBLE : INVISIBLE;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Skip dispatching drawing to child views.
    }

    @Override
    public void draw(Canvas canvas) {
        // Don't draw. We can skip cached bitmap creation etc.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skip drawing the view itself.
    }

    /**
     * Listens for ID changes on a component and applies the new ID to the given view, which may be
     * any View.
     */
    public static class ProxyViewChangeHandler extends ComponentListeners.ChangeListenerAdapter {
        private final View mProxyView;

        public ProxyViewChangeHandler(View proxyView) {
            mProxyView = proxyView;
        }

        @Override
        public void onIdChanged(Component component, int id) {
            mProxyView.setId(id);
        }
    }

}
