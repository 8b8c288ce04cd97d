/*
 * Stands in for a text component inside an Android view tree so standard UI tests can find it,
 * read its text and query its position, while it never draws anything. Position, size and
 * visibility are read from the component each time they are asked for rather than stored in the
 * view. The view ID follows the component ID through the change handler shared with ProxyView.
 */
package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.TextView;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentTransform;

/**
 * Test proxy (placeholder) view for Android TextView.
 */
public class ProxyTextView extends TextView implements TestProxy {

    protected Component mComponent;

    protected RectF mBoundingRect;

    public ProxyTextView(Context context, Component component) {
        super(context);
        // Only text components are accepted, because getText and onAddedForComponent cast the
        // component to Component.TextComponent without checking.
        if (!(component instanceof Component.TextComponent)) {
            throw new RuntimeException(
                    "ProxyTextView can only handle Component.TextComponent.");
        }
        mComponent = component;
        mBoundingRect = new RectF();
        setVisibility(INVISIBLE);
        setWillNotCacheDrawing(true);
        setWillNotDraw(true);
        // Registers the handler from ProxyView so that later ID changes on the component are
        // copied to this view's ID.
        mComponent.getListeners().addChangeListener(
                new ProxyView.ProxyViewChangeHandler(this));
    }

    @Override
    public void onAddedForComponent(Component component) {
        // Copies the text into the TextView once, when the proxy is added.
        setText(((Component.TextComponent)component).getText());
    }

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    public CharSequence getText() {
        // Reads the component's current text on each call, so tests see text changes without this
        // view being updated.
        return ((Component.TextComponent)mComponent).getText();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // The arguments are ignored and bounds come from the component. Left and top are
        // truncated, while right and bottom are rounded up, e.g. right 10.2 gives 11 and 10.0
        // stays 10.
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
            // Lays out again first so the reported location follows the component's current
            // bounds.
            layout(0, 0, 0, 0);
            super.getLocationInWindow(location);
        } else {
            // Hidden components report Integer.MIN_VALUE for both coordinates instead of a real
            // location.
            location[0] = Integer.MIN_VALUE;
            location[1] = Integer.MIN_VALUE;
        }
    }

    @Override
    public int getVisibility() {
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

}
