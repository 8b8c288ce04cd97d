package com.velnenor.flix.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that adds some kind of pseudo-physical behavior to e.g. a list
 * of that scrolls when you drag or flick it. It also adds a bit of
 * resistance when you reach the top and bottom of the list, and some snapping
 * to make sure that when you stop scrolling the list will automatically align
 * with the list items.
 */
public class ListTouchHelper implements GestureDetector.GestureListener {
    public static final int DIRECTION_VERTICAL = 0;
    public static final int DIRECTION_HORIZONTAL = 1;

    private static final float DPI = 240f;

    public static final float DRAGGING_SPEED = 0.003f;
    public static final float FLING_SPEED = 0.004f;
    public static final float FLING_ACCELERATION = 1f;
    public static final float FLING_FRICTION = 1.5f;
    public static final float START_FLICK_VELOCITY_THRESHOLD = 0.25f;
    public static final float START_FLING_VELOCITY_THRESHOLD = 0.25f;
    public static final float TO_SNAP_VELOCITY_THRESHOLD = 2.5f;
    public static final float STOP_VELOCITY_THRESHOLD = 0.01f;
    public static final float SNAP_STIFFNESS = 150f;
    public static final float SNAP_DAMPING = 1f;
    public static final float RUBBER_BAND_SPEED_MULTIPLIER = 0.3f;
    public static final float RUBBER_BAND_LENGTH = 1f;
    public static final float RUBBER_BAND_FRICTION = 24f;
    public static final float RUBBER_BAND_STIFFNESS = 300f;
    public static final float RUBBER_BAND_DAMPING = 0.6f;
    public static final float THRESHOLD_DISABLED = Float.NEGATIVE_INFINITY;
    public static final float SNAP_DISTANCE_TOLERANCE = 0.002f;

    private static final long DELAY_AT_REST = 500L;

    protected DisplayMetrics mDisplayMetrics;
    protected Scheduler mScheduler;
    protected boolean mPressed;
    protected float mPosition;
    protected float mVelocity;
    protected int mCurrent;
    protected List<Listener> mListeners;

    protected boolean mAutoSnappingEnabled;
    protected float mSnappingInterval;

    protected int mDirection;
    protected float mDpiScaling;
    protected float mDraggingSpeed;
    protected float mFlingSpeed, mFlingFriction, mFlingAcceleration;
    protected float mFlingVelocityThreshold, mFlickVelocityThreshold, mStopVelocityThreshold;
    protected float mSnapDistanceTolerance;
    protected float mToSnapVelocityThreshold;
    protected float mSnapStiffness, mSnapDamping;
    protected float mRubberbandSpeedMultiplier, mRubberbandLength, mRubberbandFriction,
            mRubberbandStiffness, mRubberbandDamping;

    protected boolean mBoundsEnabled;
    protected float mBoundsMin, mBoundsMax;

    protected FlingTask mFlingTask;
    protected SpringDynamics mSnapDynamics;
    protected SnapTask mSnapTask;
    protected long mLastMoveTime;
    protected FrictionDynamics mFlingDynamics;
    protected boolean mDelayedStop;
    protected boolean mThrown;

    /**
     * Constructor
     *
     * @param context
     * @param scheduler the Scheduler that we will use to update our physics.
     */
    public ListTouchHelper(Context context, Scheduler scheduler) {
        if (scheduler == null) {
            throw new IllegalArgumentException("A Scheduler must be provided");
        }
        mDisplayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(mDisplayMetrics);

        mScheduler = scheduler;
        mListeners = new ArrayList<>();
        // Starting at -DELAY_AT_REST makes the first move look like a move from rest, so it starts
        // from zero velocity.
        mLastMoveTime = -DELAY_AT_REST;
        mDelayedStop = true;
        setDirection(DIRECTION_VERTICAL);
        setDefaultParams();
        setAutoSnappingEnabled(false);
        setSnappingInterval(1);
        mFlingDynamics = new FrictionDynamics(FLING_FRICTION);
        mFlingTask = new FlingTask();
        mSnapDynamics = new SpringDynamics();
        mSnapTask = new SnapTask();
    }

    /**
     * Sets the direction in which the list scrolls.
     *
     * @param direction
     *        Can be either DIRECTION_VERTICAL or DIRECTION_HORIZONTAL
     */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * If this is set to true, when the user lets go of the list and current position
     * isn't at an aligned spot (as defined by snapping interval) it will be snapped after any
     * remaining momentum is expired.
     *
     * @param autoSnappingEnabled
     */
    public void setAutoSnappingEnabled(boolean autoSnappingEnabled) {
        mAutoSnappingEnabled = autoSnappingEnabled;
    }

    /**
     * Determines the snapping interval. For example, use 1 if you want the list to always
     * be at a position where a full item is aligned with the top of the list, or use 0.5 if you
     * also want the list to be able to be aligned with half an item. You of course need to scale
     * this depending on whether or not different list items have different sizes.
     *
     * @param snappingInterval
     */
    public void setSnappingInterval(float snappingInterval) {
        mSnappingInterval = snappingInterval;
    }

    /**
     * Specifies the dpi scaling which is used to make touch physics behave
     * similar on screens with different dpi.
     * Note that changing this value is not recommended, it should normally be
     * set by {@link #setDefaultParams()} (which is called by default in the
     * constructor).
     *
     * @param dpiScaling
     *            defines the scaling factor applied to drag and fling
     *            movements. 1 means no scaling. A value >1 makes the list
     *            scroll faster, and a value <1 makes it scroll slower. The
     *            trivial dpi-scaling for real dpi "d" is 240/d.
     */
    public void setDpiScaling(float dpiScaling) {
        mDpiScaling = dpiScaling;
    }

    /**
     * Sets default parameters
     */
    public void setDefaultParams() {
        // override dpi scaling to compensate for different dpi.
        float targetDpi = (mDisplayMetrics.ydpi + mDisplayMetrics.xdpi) / 2;
        // Scales physics to a 240 dpi reference. On a 480 dpi screen the scaling is 0.5, so the
        // same finger distance covers the same list distance.
        mDpiScaling = DPI / targetDpi;

        setDraggingSpeed(DRAGGING_SPEED);
        setFlingSpeed(FLING_SPEED);
        setFlingAcceleration(FLING_ACCELERATION);
        setFlingFriction(FLING_FRICTION);
        setSnapStiffness(SNAP_STIFFNESS);
        setSnapDamping(SNAP_DAMPING);
        setRubberbandSpeedMultiplier(RUBBER_BAND_SPEED_MULTIPLIER);
        setRubberbandLength(RUBBER_BAND_LENGTH);
        setRubberbandFriction(RUBBER_BAND_FRICTION);
        setRubberbandStiffness(RUBBER_BAND_STIFFNESS);
        setRubberbandDamping(RUBBER_BAND_DAMPING);
        setFlickVelocityThreshold(START_FLICK_VELOCITY_THRESHOLD);
        setFlingVelocityThreshold(START_FLING_VELOCITY_THRESHOLD);
        setStopVelocityThreshold(STOP_VELOCITY_THRESHOLD);
        setToSnapVelocityThreshold(TO_SNAP_VELOCITY_THRESHOLD);
        setSnapDistanceTolerance(SNAP_DISTANCE_TOLERANCE);
    }

    /**
     * Resets parameters for so that list dragging / scrolling is pixel precise.
     */
    public void setPixelPreciseParams() {
        // Pixel-precise mode expresses thresholds and lengths in pixels relative to the shorter
        // screen side. With 1080 px the rubber band length becomes 1080.
        int minD = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

        // set dpi scaling to 1f so real device dpi is used.
        mDpiScaling = 1f;
        setDraggingSpeed(1f);
        setFlingSpeed(1f);
        setToSnapVelocityThreshold(minD * TO_SNAP_VELOCITY_THRESHOLD);
        setStopVelocityThreshold(minD * STOP_VELOCITY_THRESHOLD);
        setFlingVelocityThreshold(minD * START_FLING_VELOCITY_THRESHOLD);
        setFlickVelocityThreshold(minD * START_FLICK_VELOCITY_THRESHOLD);
        setSnapDistanceTolerance(minD * SNAP_DISTANCE_TOLERANCE);
        setRubberbandLength(minD * RUBBER_BAND_LENGTH);
    }

    /**
     * Useful if you want to scroll slower (mSpeedMultiplier<1) or faster
     * (mSpeedMultiplier>1) than you normally would. Default is to use 1.0, which gives you a
     * good scrolling speed already, keeping 100% the movements you do on screen.
     *
     * @param mSpeedMultiplier
     */
    public void adjustMasterSpeed(float mSpeedMultiplier) {
        // This multiplies the current values, so repeated calls compound. Snap damping and the
        // rubber band friction, damping and multiplier are left unchanged.
        mDraggingSpeed *= mSpeedMultiplier;
        mFlingSpeed *= mSpeedMultiplier;

        mFlickVelocityThreshold *= mSpeedMultiplier;
        mFlingVelocityThreshold *= mSpeedMultiplier;
        mStopVelocityThreshold *= mSpeedMultiplier;

        mToSnapVelocityThreshold *= mSpeedMultiplier;
        mSnapStiffness *= mSpeedMultiplier;
        mSnapDistanceTolerance *= mSpeedMultiplier;
        mRubberbandLength *= mSpeedMultiplier;
        mRubberbandStiffness *= mSpeedMultiplier;
    }

    /**
     * Useful if you want to scrolling slower or faster by making logical modifications to the
     * physical slider properties (dragging / flinging speed, acceleration, and friction).
     *
     * @param draggingS
     * @param flingingSpeed
     * @param flingAcceleration
     * @param flingFriction
     */
    public void adjustScrolling(float draggingS, float flingingSpeed, float flingAcceleration,
            float flingFriction) {
        setDraggingSpeed(mDraggingSpeed * draggingS);
        setFlingSpeed(mFlingSpeed * flingingSpeed);
        setFlingAcceleration(mFlingAcceleration * flingAcceleration);
        setFlingFriction(mFlingFriction * flingFriction);
    }

    /**
     * Useful if you want the snapping to align items faster or slower.
     *
     * @param snappingSpeed
     * @param snappingDamping
     */
    public void adjustSnapping(float snappingSpeed, float snappingDamping) {
        setSnapStiffness(mSnapStiffness * snappingSpeed);
        setSnapDamping(mSnapDamping * snappingDamping);
    }

    /**
     * Useful if you want to apply logical modifications to the physical rubber band properties.
     *
     * @param inertia
     * @param stiffness
     * @param length
     */
    public void adjustRubberband(float inertia, float stiffness, float length) {
        // Higher inertia divides the speed multiplier but multiplies friction and damping.
        setRubberbandSpeedMultiplier(mRubberbandSpeedMultiplier / inertia);
        setRubberbandLength(mRubberbandLength * length);
        setRubberbandFriction(mRubberbandFriction * inertia);
        setRubberbandStiffness(mRubberbandStiffness * stiffness);
        setRubberbandDamping(mRubberbandDamping * inertia);
    }

    /**
     * Determines how far the list moves for a certain drag movement. Lower values make scrolling
     * slower, higher values make scrolling move faster.
     *
     * @param draggingSpeed
     */
    public void setDraggingSpeed(float draggingSpeed) {
        mDraggingSpeed = draggingSpeed;
    }

    /**
     * @return the dragging speed being used.
     */
    public float getDraggingSpeed() {
        return mDraggingSpeed;
    }

    /**
     * Determines how fast the list moves when you fling it. Remember that flinging is also
     * influenced by the fling acceleration which also scales how fast it scrolls (greater values
     * give you more of this effect).
     *
     * @param flingSpeed
     */
    public void setFlingSpeed(float flingSpeed) {
        mFlingSpeed = flingSpeed;
    }

    /**
     * @return the fling speed being used.
     */
    public float getFlingSpeed() {
        return mFlingSpeed;
    }

    /**
     * Determines how much influence the flinging speed has on the flinging acceleration. If
     * the flinging velocity is greater than 1, increasing the flingAcceleration will make the
     * list scroll faster, otherwise it will make the list scroll slower. Recommended values are
     * between 1 and 2.
     *
     * @param flingAcceleration e.g. use 1 for a linear acceleration,
     *                          recommendations is between 1 and 2 for acceleration
     */
    public void setFlingAcceleration(float flingAcceleration) {
        mFlingAcceleration = flingAcceleration;
    }

    /**
     * @return the fling acceleration being used.
     */
    public float getFlingAcceleration() {
        return mFlingAcceleration;
    }

    /**
     * Determines how quickly the list stops when you fling it. Lower values make the list
     * "glide" for longer, higher values make it stop faster. Recommended values are between
     * 0.0 and 3.0.
     *
     * @param flingFriction
     */
    public void setFlingFriction(float flingFriction) {
        mFlingFriction = flingFriction;
    }

    /**
     * @return the fling friction being used.
     */
    public float getFlingFriction() {
        return mFlingFriction;
    }

    /**
     * Determines at which point the list turns from a flick into a fling. At a flick,
     * the list will travel until the closest upcoming (or keeping on present spot)
     * item and stay there. On a fling, the list will keep moving until the
     * stopVelocityThreshold is passed.
     * <p>
     * Note that if flingVelocityThreshold is given, the flickVelocityThreshold needs to be below
     * or equal to the flingVelocityThreshold to make a difference.  Also note that setting this
     * value to THRESHOLD_DISABLED disables the flicking behavior.
     *
     * @param flickVelocityThreshold
     */
    public void setFlickVelocityThreshold(float flickVelocityThreshold) {
        mFlickVelocityThreshold = flickVelocityThreshold;
    }

    /**
     * @return the flick velocity threshold being used.
     */
    public float getFlickVelocityThreshold() {
        return mFlickVelocityThreshold;
    }

    /**
     * Determines at which point the list turns from a flick into a fling.  If provided, this
     * flingVelocityThreshold should always be set to a value that is above or equal to
     * the flickVelocityThreshold to make a difference.  Setting this value to
     * THRESHOLD_DISABLED disables the flinging behavior.
     *
     * @param flingVelocityThreshold
     *            the velocity above which the motion is considered flinging.
     *
     * @see #setFlickVelocityThreshold(float)
     */
    public void setFlingVelocityThreshold(float flingVelocityThreshold) {
        mFlingVelocityThreshold = flingVelocityThreshold;
    }

    /**
     * @return the fling velocity threshold being used.
     */
    public float getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    /**
     * Sets velocity threshold that determines at which point the list stops moving. Lower
     * values mean the list will keep moving longer, higher values make it stop faster.
     * Recommended value is 0.01
     *
     * @param stopVelocityThreshold
     */
    public void setStopVelocityThreshold(float stopVelocityThreshold) {
        mStopVelocityThreshold = stopVelocityThreshold;
    }

    /**
     * @return the velocity threshold being used for stopping list scrolling.
     */
    public float getStopVelocityThreshold() {
        return mStopVelocityThreshold;
    }

    /**
     * Determines at which velocity a fling turns into a snap to an aligned item when auto
     * snapping is enabled. Higher values make the list start snapping sooner, lower values
     * make it keep moving longer before snapping.
     *
     * @param toSnapVelocityThreshold
     */
    public void setToSnapVelocityThreshold(float toSnapVelocityThreshold) {
        mToSnapVelocityThreshold = toSnapVelocityThreshold;
    }

    /**
     * @return the velocity threshold for snapping being used.
     */
    public float getToSnapVelocityThreshold() {
        return mToSnapVelocityThreshold;
    }

    /**
     * Determines the strength of the snapping force that makes the list "stick" to the
     * items if you stop moving it not exactly at an item. Lower values are a weaker pull,
     * higher values makes the snapping go faster.
     *
     * @param snapStiffness
     */
    public void setSnapStiffness(float snapStiffness) {
        mSnapStiffness = snapStiffness;
    }

    /**
     * @return the snap stiffness being used.
     */
    public float getSnapStiffness() {
        return mSnapStiffness;
    }

    /**
     * Determines how balanced the snapping is. Values between 0 and 1 (non inclusive) make
     * the snap "bounce" around the actual targeted position, values equal to or greater than 1
     * make the snap more direct to the target position.
     *
     * @param snapDamping
     */
    public void setSnapDamping(float snapDamping) {
        mSnapDamping = snapDamping;
    }

    /**
     * @return the snap damping being used.
     */
    public float getSnapDamping() {
        return mSnapDamping;
    }

    /**
     * Determines the distance used to determin when snap animation has come to a rest.
     *
     * @param snapDistTolerance
     */
    public void setSnapDistanceTolerance(float snapDistTolerance) {
        mSnapDistanceTolerance = snapDistTolerance;
    }

    /**
     * @return the snap distance tolerance being used.
     */
    public float getSnapDistanceTolerance() {
        return mSnapDistanceTolerance;
    }

    /**
     * Determines how much movements out of bounds are scaled down.
     *
     * @param rubberbandSpeedMultiplier
     */
    public void setRubberbandSpeedMultiplier(float rubberbandSpeedMultiplier) {
        mRubberbandSpeedMultiplier = rubberbandSpeedMultiplier;
    }

    /**
     * @return the rubber band speed multiplier being used to scale out of bound movements.
     */
    public float getRubberbandSpeedMultiplier() {
        return mRubberbandSpeedMultiplier;
    }

    /**
     * Determines how far out of bounds the list can be moved.
     *
     * @param rubberbandLength
     */
    public void setRubberbandLength(float rubberbandLength) {
        mRubberbandLength = rubberbandLength;
    }

    /**
     * @return the rubber band length being used.
     */
    public float getRubberbandLength() {
        return mRubberbandLength;
    }

    /**
     * Determines how fast the "elastic band" effect stops from making the list scroll too far
     * out of bounds (before it gets snapped back by the spring).
     *
     * @param rubberbandFriction
     */
    public void setRubberbandFriction(float rubberbandFriction) {
        mRubberbandFriction = rubberbandFriction;
    }

    /**
     * @return the rubber band friction being used.
     */
    public float getRubberbandFriction() {
        return mRubberbandFriction;
    }

    /**
     * Determines the "pull" force that will snap the position back within bounds
     *
     * @param rubberbandStiffness
     */
    public void setRubberbandStiffness(float rubberbandStiffness) {
        mRubberbandStiffness = rubberbandStiffness;
    }

    /**
     * @return the rubber band stiffness being used.
     */
    public float getRubberbandStiffness() {
        return mRubberbandStiffness;
    }

    /**
     * Determines balance of the band stretching inside the bounds - values are between 0 and 1
     * (non included), values >= 1 jerk back immediately to the bounds (i.e. no band).
     *
     * @param rubberbandDamping
     */
    public void setRubberbandDamping(float rubberbandDamping) {
        mRubberbandDamping = rubberbandDamping;
    }

    /**
     * @return the rubber band damping being used.
     */
    public float getRubberbandDamping() {
        return mRubberbandDamping;
    }

    /**
     * If set to true, listeners are notified of the stop on the update following the one
     * where the list comes to rest, instead of directly.
     *
     * @param enabled
     */
    public void setDelayedStop(boolean enabled) {
        mDelayedStop = enabled;
    }

    /**
     * Disable the list bounds so the current position is not limited to any max / min values
     */
    public void setBoundsDisabled() {
        mBoundsEnabled = false;
        // Listener callbacks run while holding the list's lock, the same lock used by add, remove
        // and clear. A listener that adds or removes listeners from its own thread still runs,
        // because Java locks are reentrant, but it changes the size the loop captured.
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onBoundsChanged(false, 0f, 0f);
            }
        }
    }

    /**
     * Sets the current position bounds within which the current position is limited to
     *
     * @param min Minimal position
     * @param max Maximal position
     */
    public void setBounds(float min, float max) {
        mBoundsEnabled = true;
        mBoundsMin = min;
        mBoundsMax = max;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onBoundsChanged(true, min, max);
            }
        }
    }

    /**
     * @return the min bound.
     */
    public float getBoundsMin() {
        return mBoundsMin;
    }

    /**
     * @return the max bound.
     */
    public float getBoundsMax() {
        return mBoundsMax;
    }

    /**
     * @return the current item index
     */
    public int getCurrent() {
        return mCurrent;
    }

    /**
     * @return the current position
     */
    public float getPosition() {
        return mPosition;
    }

    /**
     * @return the current velocity
     */
    public float getVelocity() {
        return mVelocity;
    }

    /**
     * Stops any ongoing flinging or snapping, and sets the velocity to zero
     */
    public void halt() {
        mScheduler.removeTask(mFlingTask);
        mScheduler.removeTask(mSnapTask);
        mVelocity = 0f;
    }

    /**
     * Signal that a move operation is about to begin.
     */
    public void startMove() {
        notifyMoveStarted();
    }

    /**
     * Signal that a move operation has ended. Calling this in the absence of
     * an ongoing move is safe.
     */
    public void endMove() {
        notifyStopped();
    }

    /**
     * Moves the scroll to a given position. Velocity is reset to zero.
     *
     * @param position position to move to
     */
    public void moveTo(float position) {
        // Resetting the move time makes the inner move a rest-state move. Velocity is cleared
        // again afterwards, and mCurrent is recomputed from the requested position, not the
        // possibly rubber-banded one.
        mLastMoveTime = -DELAY_AT_REST;
        move(position - mPosition, true);
        mVelocity = 0f;
        mCurrent = getClosestSnap(position, mSnappingInterval);
    }

    /**
     * Move by a certain amount
     *
     * @param amount amount to move by
     */
    public void move(float amount) {
        move(amount, false);
    }

    protected void move(float amount, boolean clearVelocity) {
        float newPosition = mPosition + amount;
        // Rubber-banding only damps movement heading further out: below min while moving down,
        // above max while moving up. A move back toward the bounds is applied at full size, so the
        // list never resists returning.
        if (mBoundsEnabled) {
            if (newPosition < mBoundsMin && amount < 0) {
                // Already outside: the whole step is scaled by the rubber band multiplier.
                // Crossing the bound in this step: only the part past the bound is scaled. Example
                // with min 0, position 0.2, amount -0.5 and multiplier 0.3: the raw target -0.3
                // becomes 0 + (-0.3 * 0.3) = -0.09.
                if (mPosition < mBoundsMin) {
                    newPosition = mPosition + mRubberbandSpeedMultiplier * amount;
                } else {
                    newPosition = mBoundsMin
                            + (newPosition - mBoundsMin) * mRubberbandSpeedMultiplier;
                }
                // Hard stop at rubber band length past the bound. With the defaults (min 0, length
                // 1) the position never goes below -1.
                if (newPosition < mBoundsMin - mRubberbandLength) {
                    newPosition = mBoundsMin - mRubberbandLength;
                }
            } else if (newPosition > mBoundsMax && amount > 0) {
                if (mPosition > mBoundsMax) {
                    newPosition = mPosition + mRubberbandSpeedMultiplier * amount;
                } else {
                    newPosition = mBoundsMax
                            + (newPosition - mBoundsMax) * mRubberbandSpeedMultiplier;
                }
                if (newPosition > mBoundsMax + mRubberbandLength) {
                    newPosition = mBoundsMax + mRubberbandLength;
                }
            }
        }

        // moveTo and snap settling pass clearVelocity. They also reset mLastMoveTime to
        // -DELAY_AT_REST so the next ordinary move treats the list as having been at rest.
        if (clearVelocity) {
            mVelocity = 0f;
            mLastMoveTime = -DELAY_AT_REST;
        } else {
            long now = mScheduler.getTime();
            long diff = now - mLastMoveTime;
            // After a pause of DELAY_AT_REST (500 ms) or longer, the earlier timestamp is stale.
            // The velocity is zeroed instead of being averaged over the gap.
            if (diff >= DELAY_AT_REST) {
                mVelocity = 0f;
                mLastMoveTime = now;
            } else if (diff >= 10) {
                // The velocity is measured on the bounded newPosition, not the raw amount. While
                // rubber-banding, the reported velocity is therefore the damped one.
                mVelocity = (newPosition - mPosition) / ((now - mLastMoveTime) / 1000f);
                mLastMoveTime = now;
            }
        }
        // The position is committed before listeners run, so onMove and any getPosition call
        // inside it see the same value.
        mPosition = newPosition;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onMove(mPosition, mVelocity);
            }
        }
    }

    public boolean isSnapped() {
        // Rounding uses mSnappingInterval as a divisor. An interval of zero gives NaN or infinity,
        // so isSnapped then returns false.
        float snappingRemainder = roundToNearest(mPosition, mSnappingInterval);
        float trueDistance = Math.abs(snappingRemainder - mPosition);
        return trueDistance <= mSnapDistanceTolerance;
    }

    public void snapToClosest() {
        snap(mPosition, roundToNearest(mPosition, mSnappingInterval), 0f, mScheduler.getTime());
    }

    public void snapTo(float position) {
        snap(mPosition, position, 0f, mScheduler.getTime());
    }

    /**
     * The velocity argument is not passed on: the spring always starts from zero velocity here.
     */
    protected void snapTo(float position, float velocity) {
        snap(mPosition, position, 0, mScheduler.getTime());
    }

    /**
     * When the start is out of bounds and the target is on or beyond that same bound, the target
     * becomes the bound and the stiffer rubber band spring is used. Any other combination uses the
     * normal snap spring.
     */
    protected void snap(float from, float to, float velocity, long time) {
        if (!mBoundsEnabled) {
            snap(from, to, velocity, time, false);
        } else {
            if (from < mBoundsMin && to <= mBoundsMin) {
                snap(from, mBoundsMin, velocity, time, true);
            } else if (from > mBoundsMax && to >= mBoundsMax) {
                snap(from, mBoundsMax, velocity, time, true);
            } else {
                snap(from, to, velocity, time, false);
            }

        }
    }

    protected void snap(float from, float to, float velocity, long time, boolean outOfBounds) {
        if (mPressed) {
        }

        if (mBoundsEnabled) {
            // The target is always clamped into bounds, even on the in-bounds path. A snap can
            // therefore never settle outside [mBoundsMin, mBoundsMax].
            to = clamp(to, mBoundsMin, mBoundsMax);
        }
        // mCurrent is set as soon as the snap starts, from the final target rather than the
        // present position.
        mCurrent = getClosestSnap(to, mSnappingInterval);

        if (outOfBounds) {
            mSnapDynamics.setSpring(mRubberbandStiffness, mRubberbandDamping);
        } else {
            mSnapDynamics.setSpring(mSnapStiffness, mSnapDamping);
        }
        // setValue, setVelocity and the rest thresholds are all set before setTarget and startNow,
        // so the spring starts from a consistent state.
        mSnapDynamics.setValue(from);
        mSnapDynamics.setVelocity(velocity);
        mSnapDynamics.setAtRestDistance(mSnapDistanceTolerance);
        mSnapDynamics.setAtRestVelocity(mStopVelocityThreshold);
        mSnapDynamics.setTarget(to);
        mSnapDynamics.startNow(time);
        // init clears mStopped left over from a previous delayed stop. Without it, a reused
        // SnapTask would report a stop on its first update.
        mSnapTask.init();
        mScheduler.addTask(mSnapTask);

        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onSnap(from, to);
            }
        }
        // The task runs once straight away with the scheduler's last update time, so the first
        // frame already moves toward the target instead of waiting for the next tick.
        mScheduler.updateTask(mSnapTask, mScheduler.getLastUpdateTime());
    }

    protected static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        else if (value > max) {
            return max;
        }

        return value;
    }

    @Override
    public void onPress(float x, float y, MotionEvent event) {
        // A press cancels any fling or snap and zeroes velocity, so the list stops under the
        // finger.
        mPressed = true;
        mThrown = false;
        mScheduler.removeTask(mFlingTask);
        mScheduler.removeTask(mSnapTask);
        mVelocity = 0f;
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onPress(mPosition);
            }
        }
    }

    @Override
    public void onDrag(float x, float y, float dx, float dy, MotionEvent event) {
        float offset = (mDirection == DIRECTION_VERTICAL ? dy : dx) * mDraggingSpeed
                * mDpiScaling;
        move(-offset);
    }

    @Override
    public void onSecondaryClick(float x, float y, MotionEvent event) {
    }

    @Override
    public void onDraggingStarted() {
        notifyMoveStarted();
    }

    @Override
    public void onReleased() {
        mPressed = false;
        // Release without a throw: out of bounds always springs back. Inside the bounds it snaps
        // only when auto snapping is on and the position is off the grid. Otherwise the stop is
        // reported at once.
        if (!mThrown) {
            boolean outOfBounds = mBoundsEnabled
                    && (mPosition < mBoundsMin || mPosition > mBoundsMax);
            if (outOfBounds) {
                snapToClosest();
            } else if (mAutoSnappingEnabled && !isSnapped()) {
                snapToClosest();
            } else {
                notifyStopped();
            }
        }
    }

    @Override
    public void onFling(float x, float y, float dx, float dy, MotionEvent event) {
        // A negative threshold, such as THRESHOLD_DISABLED, turns off that branch. Fling is tested
        // before flick, so flick only applies to speeds between the two thresholds.
        float velocity = mDirection == DIRECTION_VERTICAL ? dy : dx;

        mFlingDynamics.setValue(0);
        float sign = velocity < 0 ? -1 : 1;
        // The sign is taken off before the power, so Math.pow never sees a negative base with a
        // fractional exponent. The sign is then flipped to match the drag direction. Example: dy
        // 200, speed 0.004, scaling 1 and acceleration 1 give 0.8, which becomes -0.8.
        velocity = -sign * (float)Math.pow(velocity * sign * mFlingSpeed * mDpiScaling,
                mFlingAcceleration);
        float absVelocity = Math.abs(velocity);

        if (mFlingVelocityThreshold >= 0f && absVelocity > mFlingVelocityThreshold) {
            // mThrown tells onReleased that a fling or flick has already taken over, so release
            // must not snap or stop a second time.
            mThrown = true;
            mFlingTask.init(velocity);
            mScheduler.addTask(mFlingTask);
            synchronized (mListeners) {
                int nbrListeners = mListeners.size();
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onFling(mPosition, velocity);
                }
                mScheduler.updateTask(mFlingTask, mScheduler.getLastUpdateTime());
            }

        } else if (mFlickVelocityThreshold >= 0f && absVelocity > mFlickVelocityThreshold)  {
            mThrown = true;
            // A flick targets the grid line just below for negative velocity, or the next line up
            // for positive. With interval 1 and position 2.3, that means 2 or 3.
            float snapTo = roundDownToNearest(mPosition, mSnappingInterval)
                    + (velocity < 0 ? 0 : mSnappingInterval);
            snapTo(snapTo, velocity);
            synchronized (mListeners) {
                int nbrListeners = mListeners.size();
                for (int i = 0; i < nbrListeners; i++) {
                    mListeners.get(i).onFlick(mPosition, snapTo);
                }
                mScheduler.updateTask(mSnapTask, mScheduler.getLastUpdateTime());
            }
        }
    }

    @Override
    public void onClick(float x, float y, MotionEvent event) {
    }

    @Override
    public boolean onLongPress(float x, float y, MotionEvent event) {
        return false;
    }

    public void addListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    protected void notifyMoveStarted() {
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onMoveStarted(mPosition, mVelocity);
            }
        }
    }

    protected void notifyStopped() {
        synchronized (mListeners) {
            int nbrListeners = mListeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                mListeners.get(i).onStop(mPosition);
            }
        }
    }

    /**
     * All three rounding helpers divide by the interval, so a zero interval yields NaN or infinity
     * instead of a grid position.
     */
    static float roundToNearest(float val, float interval) {
        return Math.round(val / interval) * interval;
    }

    static float roundDownToNearest(float val, float interval) {
        return (float) Math.floor(val / interval) * interval;
    }

    static int getClosestSnap(float val, float interval) {
        return Math.round(val / interval);
    }

    /**
     * Integrates the fling frame by frame from mFlingDynamics. Returning false from onUpdate ends
     * the task in the scheduler.
     */
    protected class FlingTask implements Scheduler.Task {
        protected static final int UP = 0;
        protected static final int DOWN = 1;

        protected int mFlingDirection;
        protected boolean mStopped;

        /**
         * UP and DOWN are 0 and 1 and double as a multiplier when the final snap target is chosen.
         */
        public void init(float velocity) {
            mStopped = false;
            mFlingDirection = velocity < 0 ? UP : DOWN;
            mFlingDynamics.setVelocity(velocity);
            mFlingDynamics.reset();
        }

        @Override
        public boolean onUpdate(long timeMillis) {
            // A delayed stop sets mStopped on one frame and notifies on the next. Listeners
            // therefore get onStop one update after the list came to rest.
            if (mStopped) {
                notifyStopped();
                return false;
            }

            boolean outOfBounds = mBoundsEnabled
                    && (mPosition < mBoundsMin || mPosition > mBoundsMax);

            // Out of bounds the stronger rubber band friction is used, so an overshoot dies out
            // quickly before it springs back.
            if (outOfBounds) {
                mFlingDynamics.setFriction(mRubberbandFriction);
            } else {
                mFlingDynamics.setFriction(mFlingFriction);
            }

            mFlingDynamics.update(timeMillis);
            move(mFlingDynamics.getDelta());

            float pos = mPosition;
            float velocity = mFlingDynamics.getVelocity();
            float absVelocity = Math.abs(velocity);
            // Out of bounds the hand-over to the spring happens at twice the snap threshold,
            // ending the overshoot sooner.
            if (outOfBounds && absVelocity < 2f * mToSnapVelocityThreshold) {
                snapToClosest();
                return false;
            } else if (mAutoSnappingEnabled) {
                if (absVelocity < mToSnapVelocityThreshold) {
                    // The position is projected 50 ms ahead before rounding down, and then one
                    // interval is added when moving down. The snap therefore lands on the grid
                    // line in the direction of travel. Example: position 4.7, velocity 2, interval
                    // 1 gives 4.8, rounds down to 4, plus 1 = 5.
                    float nextPosition = pos + velocity * 0.05f;
                    snap(pos, roundDownToNearest(nextPosition, mSnappingInterval)
                            + mFlingDirection * mSnappingInterval, velocity, timeMillis);
                    return false;
                }
            } else if (absVelocity < mStopVelocityThreshold) {
                mVelocity = 0f;
                if (mDelayedStop) {
                    mStopped = true;
                } else {
                    notifyStopped();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Drives the list along mSnapDynamics until the spring is at rest, then places it exactly on
     * the target.
     */
    protected class SnapTask implements Scheduler.Task {
        protected boolean mStopped;

        public void init() {
            mStopped = false;
        }

        @Override
        public boolean onUpdate(long timeMillis) {
            if (mStopped) {
                notifyStopped();
                return false;
            }

            mSnapDynamics.update(timeMillis);
            if (mSnapDynamics.isAtRest()) {
                // moveTo gets rid of any leftover spring error so the final position equals the
                // target exactly.
                moveTo(mSnapDynamics.getTarget());
                mVelocity = 0f;
                if (!mDelayedStop) {
                    notifyStopped();
                    return false;
                }
                mStopped = true;
                return true;
            } else {
                // Moving by the difference, not setting the value, keeps rubber band limits,
                // velocity tracking and onMove notification in one code path.
                move(mSnapDynamics.getValue() - mPosition);
            }
            return true;
        }
    }

    public static interface Listener {
        public void onPress(float pos);
        public void onMoveStarted(float pos, float vel);
        public void onMove(float pos, float vel);
        public void onFlick(float from, float to);
        public void onFling(float pos, float vel);
        public void onSnap(float from, float to);
        public void onStop(float finalPos);
        public void onBoundsChanged(boolean enabled, float min, float max);
    }

    /**
     * Empty implementations so subclasses override only the callbacks they need.
     */
    public static abstract class Adapter implements Listener {
        @Override
        public void onPress(float pos) {}

        @Override
        public void onMoveStarted(float pos, float vel) {}

        @Override
        public void onMove(float pos, float vel) {}

        @Override
        public void onFlick(float from, float to) {}

        @Override
        public void onFling(float pos, float vel) {}

        @Override
        public void onSnap(float from, float to) {}

        @Override
        public void onStop(float finalPos) {}

        @Override
        public void onBoundsChanged(boolean enabled, float min, float max){}
    }
}
