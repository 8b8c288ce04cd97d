package com.velnenor.flix.util;

/**
 * Different to {@link Animation} this class will never stop animating.
 * <p/>
 * A dynamics object is <em>at rest</em> when both its velocity and its distance to the target are within
 * the set tolerances. Updates are advanced using an internal time-step.
 * <p/>
 * Methods to overwrite:
 * <ul>
 * <li><code>onUpdate(int dt);</code><br/>
 * Subclasses should implement this to update the data that is being sampled.
 * </li>
 * <li><code>hasTarget();</code><br/>
 * Checks if a target is set.
 * </li>
 * </ul>
 */
public abstract class Dynamics {

    /**
     * Tolerance used to determine if dynamics object is at rest (distance from target).
     */
    private static final float EPSILON = 0.001f;

    /**
     * Max time span allowed when updating. Everything above will be interpreted as no movement has occured.
     */
    private static final int MAX_TIMESTEP = 500; // 0.5 s

    /**
     * Time step used to update the object while updating.
     */
    private static final int TIMESTEP = 10;

    protected float mTarget;
    protected float mValue;
    protected float mDelta;
    protected float mVelocity;

    protected float mPrevValue;


    protected long mLastTime;

    protected float mVelocityTolerance;
    protected float mDistanceTolerance;

    /**
     * Creates a dynamics object
     */
    protected Dynamics() {
        mVelocityTolerance = 10 * EPSILON;
        mDistanceTolerance = EPSILON;
        reset();
    }

    public void reset() {
        // Starting a full max step in the past keeps the first update from simulating a long time
        // span unless startNow was called.
        mLastTime = -MAX_TIMESTEP;
        mPrevValue = mValue;
    }

    /**
     * Notifies the dynamics of the starting point for when the next update takes place.
     *
     * @param time current time
     */
    public void startNow(long time) {
        mLastTime = time;
        mPrevValue = mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getValue() {
        return mValue;
    }

    public float getDelta() {
        return mDelta;
    }

    public void setVelocity(float velocity) {
        mVelocity = velocity;
    }

    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Sets the tolerance for determine if animation is done.
     */
    public void setAtRestTolerance(float tolerance) {
        mDistanceTolerance = tolerance;
        mVelocityTolerance = 10 * tolerance;
    }

    /**
     * Sets the tolerance for determine if animation is done, using a velocity value.
     */
    public void setAtRestVelocity(float tolerance) {
        mVelocityTolerance = tolerance;
    }

    /**
     * Sets the tolerance for determine if animation is done, using a distance value.
     */
    public void setAtRestDistance(float tolerance) {
        mDistanceTolerance = tolerance;
    }

    public boolean isAtRest() {
        boolean velocity = Math.abs(mVelocity) < mVelocityTolerance;
        boolean distance = Math.abs(mValue - mTarget) < mDistanceTolerance;
        return velocity && distance;
    }

    public void setToRest() {
        if (hasTarget()) {
            mValue = mTarget;
        }
        mVelocity = 0;
    }

    /**
     * Sets the target value.
     */
    public void setTarget(float value) {
        mTarget = value;
    }

    public float getTarget() {
        return mTarget;
    }

    /**
     * Internally updates the dynamics, advancing it with a set time-step.
     *
     * @param time current time
     */
    public void update(long time) {
        long dt = time - mLastTime;
        // A gap over 500 ms, such as after a pause, is treated as no elapsed time instead of
        // simulating it.
        if (dt > MAX_TIMESTEP) {
            dt = 0;
        }

        // The gap is split into fixed 10 ms steps with a shorter last step, e.g. 25 ms runs 10, 10
        // and 5.
        while (dt > 0) {
            int timeStep = Math.min((int) dt, TIMESTEP);
            onUpdate(timeStep);
            dt -= TIMESTEP;
        }

        // Delta covers the whole update, not a single step.
        mDelta = mValue - mPrevValue;
        mPrevValue = mValue;

        mLastTime = time;
    }

    /**
     * Time-step update.
     *
     * @param timeStep current time passed in ms (max TIMESTEP)
     */
    protected abstract void onUpdate(int timeStep);

    /**
     * Returns true if the dynamics has a target value set.
     *
     * @return true if this dynamics has a target set.
     */
    public abstract boolean hasTarget();

    /**
     * Returns the distance to the target value.
     */
    protected float getDistanceToTarget() {
        return mTarget - mValue;
    }
}
