package com.velnenor.flix.util;

/**
 * A dynamics that slows a moving value down by friction. It has no target; the value comes to
 * rest where the friction has used up its velocity.
 */
public class FrictionDynamics extends Dynamics {

    /**
     * The friction coefficient: the share of the velocity that is lost per second.
     */
    protected float mFriction;

    /**
     * Creates a friction dynamics
     * @param friction Friction coefficient, higher friction stops the movement sooner
     */
    public FrictionDynamics(float friction) {
        mFriction = friction;
    }

    public void setFriction(float friction) {
        mFriction = friction;
    }

    @Override
    public boolean isAtRest() {
        // Rest depends on the velocity alone; the value may stop anywhere.
        return Math.abs(mVelocity) < mVelocityTolerance;
    }

    @Override
    public boolean hasTarget() {
        return false;
    }

    @Override
    protected void onUpdate(int dt) {
        // dt is in milliseconds; the friction works in seconds.
        float t = dt / 1000.0f;
        // The value moves with the velocity from before this step's friction.
        mValue += mVelocity * t;
        // Friction 4 and dt 16 ms take 0.064 of the velocity, so 1000 becomes 936. The min caps
        // the share at 1, so a long frame stops at zero and never reverses.
        mVelocity -= mVelocity * Math.min(1f, mFriction * t);
    }
}
