/*
 * A relative layout that shrinks and fades while pressed and springs back on release. Two
 * animators are built once in the constructors and are driven from dispatchSetPressed. Each
 * direction first ends the other animator, so the two never run against the same properties at
 * once.
 */
package com.sonyericsson.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout {
    protected ObjectAnimator pressAnimator;
    protected ObjectAnimator releaseAnimator;

    public ZoomableRelativeLayout(Context context) {
        super(context);
        initAnimators();
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimators();
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimators();
    }

    private void initAnimators() {
        if (this.pressAnimator == null) {
            // Each holder gives only an end value, so the animation runs from the current scale
            // and alpha to 0.9 scale and 0.7 alpha over 100 ms.
            this.pressAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    this, PropertyValuesHolder.ofFloat("scaleX", 0.9f), PropertyValuesHolder
                    .ofFloat("scaleY", 0.9f), PropertyValuesHolder.ofFloat("alpha", 0.7f))
                    .setDuration(100);
            // Returns scale and alpha to 1.0 from wherever the press animation left them.
            this.releaseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    this, PropertyValuesHolder.ofFloat("scaleX", 1.0f), PropertyValuesHolder
                    .ofFloat("scaleY", 1.0f), PropertyValuesHolder.ofFloat("alpha", 1.0f))
                    .setDuration(100);
        }
    }

    protected void dispatchSetPressed(boolean pressed) {
        if (pressed) {
            animateToPressed();
        } else {
            animateToNormal();
        }
        // The animation starts before pressed state reaches the children.
        super.dispatchSetPressed(pressed);
    }

    protected void animateToNormal() {
        if (this.pressAnimator.isRunning()) {
            // end() jumps the press animation to its final values, so release starts from a
            // settled state.
            this.pressAnimator.end();
        }
        // The isStarted check keeps a repeated release from restarting an animation that is
        // already running.
        if (!this.releaseAnimator.isStarted()) {
            this.releaseAnimator.start();
        }
    }

    protected void animateToPressed() {
        if (this.releaseAnimator.isRunning()) {
            this.releaseAnimator.end();
        }
        if (!this.pressAnimator.isStarted()) {
            this.pressAnimator.start();
        }
    }
}
