/*
 * Builds a timed sequence of component animations: the component rises to its peak, wobbles around
 * the Z axis while at the top, then falls back to its start Y. Each step starts where the previous
 * one ends, because a running start time advances by that step's duration. The five steps
 * therefore run back to back over 600 ms.
 */
package com.velnenor.home.ui.pageview;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.AnimationSet;

/**
 * Wrapper class for a set of ComponentAnimations that together creates a jump
 * animation.
 *
 */
public class JumpAnimation extends AnimationSet {
    private static final long JUMP_ANIMATION_Y_POS_DURATION = 200;
    private static final long JUMP_ANIMATION_Z_ROTATE_30_DURATION = 50;
    /**
     * Twice the 30-degree step because it sweeps 60 degrees (-30 to 30), so the angular speed
     * stays 0.6 degrees per ms.
     */
    private static final long JUMP_ANIMATION_Z_ROTATE_60_DURATION = 100;

    /**
     * Sets up a jump animation
     * @param component The component to animate
     */
    public JumpAnimation(Component component) {
        // The default jump height is a quarter of the component's height; for example, a height of
        // 80 gives a jump of 20.
        this(component, component.getHeight() / 4f);
    }

    /**
     * Sets up a jump animation
     * @param component The component to animate
     * @param jumpHeight The height of the jump in Y.
     */
    public JumpAnimation(Component component, float jumpHeight) {
        // Start Y is read once here, so both the rise and the fall are computed from this captured
        // value.
        float startY = component.getY();
        long startTime = 0l;
        Interpolator decelerateInterpolator = new DecelerateInterpolator();
        Interpolator accelerateInterpolator = new AccelerateInterpolator();

        ComponentAnimation animation = new ComponentAnimation(component, JUMP_ANIMATION_Y_POS_DURATION, startTime);
        animation.setInterpolator(decelerateInterpolator);
        animation.setY(startY, startY - jumpHeight);
        addAnimation(animation);
        // Advancing the offset chains the steps: the rise runs from 0 to 200, the rotations start
        // at 200, 250 and 350, and the fall starts at 400.
        startTime += JUMP_ANIMATION_Y_POS_DURATION;

        animation = new ComponentAnimation(component, JUMP_ANIMATION_Z_ROTATE_30_DURATION, startTime);
        animation.setInterpolator(decelerateInterpolator);
        animation.setRotationZ(0f, -30f);
        addAnimation(animation);
        startTime += JUMP_ANIMATION_Z_ROTATE_30_DURATION;

        animation = new ComponentAnimation(component, JUMP_ANIMATION_Z_ROTATE_60_DURATION, startTime);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setRotationZ(-30f, 30f);
        addAnimation(animation);
        startTime += JUMP_ANIMATION_Z_ROTATE_60_DURATION;

        animation = new ComponentAnimation(component, JUMP_ANIMATION_Z_ROTATE_30_DURATION, startTime);
        animation.setInterpolator(decelerateInterpolator);
        animation.setRotationZ(30f, 0f);
        addAnimation(animation);
        startTime += JUMP_ANIMATION_Z_ROTATE_30_DURATION;

        animation = new ComponentAnimation(component, JUMP_ANIMATION_Y_POS_DURATION, startTime);
        // Accelerating on the way down mirrors the decelerating rise.
        animation.setInterpolator(accelerateInterpolator);
        animation.setY(startY - jumpHeight, startY);
        addAnimation(animation);
    }

}
