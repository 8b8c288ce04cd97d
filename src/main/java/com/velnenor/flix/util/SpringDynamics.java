package com.velnenor.flix.util;

/**
 * A damped spring dynamics.
 * <p>
 * Set the stiffness of the spring and the damping ratio of the spring. A ratio of 1 is required
 * of a critically damped spring with no oscillation but with the smallest return time, a ratio of
 * 0.5 would represent a weakly damped spring with an initial overshoot and lots of oscillation, a
 * ratio of 2 represents an overdamped spring, that will approach the target position but with a
 * very large return time.
 * Use setSpring(stiffness, dampingRatio) to configure the spring; the target of the dynamics is
 * the end position of the spring animation.
 */
public class SpringDynamics extends Dynamics {
    /**
     * The default stiffness for a spring
     */
    public static final float DEFAULT_STIFFNESS = 100.0f;
    /**
     * The default damping ratio for a spring
     */
    public static final float DEFAULT_DAMPING = 0.75f;

    /**
     * The spring constant k (The higher k the stiffer the spring, i.e. it will reach the
     * target position faster)
     */
    protected float mStiffness;
    /**
     * The damping coefficient c (the higher c, the stronger the velocity is resisted)
     * The setter controls c with this function c = 2 * ratio * sqrt(k)
     * A ratio of 1 gives a critically damped spring, a ratio above 1 an overdamped spring that
     * approaches the target position slower than a critically damped spring, and a ratio below 1
     * an underdamped spring that overshoots and oscillates before finally reaching the target
     * position.
     */
    protected float mDamping;
    /**
     * The damping ratio, damp = 2 * dampRatio * sqrt(stiffness)
     */
    protected float mDampingRatio;

    /**
     * Creates a spring dynamics with the default stiffness and damping ratio
     * @see #DEFAULT_STIFFNESS
     * @see #DEFAULT_DAMPING
     */
    public SpringDynamics() {
        this(DEFAULT_STIFFNESS, DEFAULT_DAMPING);
    }

    /**
     * Creates a spring dynamics
     * @param stiffness Stiffness of the spring that will affect the movement, higher stiffness will
     * reach the end position quicker
     * @param dampingRatio Damping ratio, 1 gives a critically damped spring, above 1 gives an
     * overdamped spring, below 1 yields an underdamped spring
     */
    public SpringDynamics(float stiffness, float dampingRatio) {
        setSpring(stiffness, dampingRatio);
    }

    /**
     * Set a new stiffness and damping ratio
     * @param stiffness Stiffness of the spring that will affect the movement, higher stiffness will
     * reach the end position quicker
     * @param dampingRatio Damping ratio to maintain spring behaviour when changing stiffness
     */
    public void setSpring(float stiffness, float dampingRatio) {
        mStiffness = stiffness;
        mDampingRatio = dampingRatio;
        // Damping c = 2 * ratio * sqrt(k); defaults k = 100 and ratio 0.75 give c = 15.
        mDamping = 2.0f * dampingRatio * (float)Math.sqrt(stiffness);
    }

    @Override
    public boolean isAtRest() {
        boolean distanceMet = Math.abs(mValue - mTarget) < mDistanceTolerance;
        boolean velocityMet = true;
        // Only underdamped springs must also slow down to count as at rest, since they can pass
        // the target at speed; others need only be within distance.
        if (mDampingRatio < 1) {
            velocityMet = Math.abs(mVelocity) < mVelocityTolerance;
        }
        return velocityMet && distanceMet;
    }

    @Override
    public boolean hasTarget() {
        return true;
    }

    @Override
    protected void onUpdate(int dt) {
        // dt is in milliseconds; the spring terms work in seconds.
        float t = dt/1000.0f;
        // Update acceleration
        float acc = mStiffness * getDistanceToTarget() - mDamping * mVelocity;
        // First integration mid-point
        mValue += mVelocity * t + 0.5f * acc * t * t;
        mVelocity += 0.5f * acc * t;
        // Second integration mid-point
        float acc2 = mStiffness * getDistanceToTarget() - mDamping * mVelocity;
        mVelocity += 0.5f * acc2 * t;
    }
}
