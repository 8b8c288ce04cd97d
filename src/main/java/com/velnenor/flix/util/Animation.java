package com.velnenor.flix.util;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Base class for an animation that can be scheduled with the {@link Scheduler}.<br/>
 * Animation has a start delay, a duration and a target range from which an interpolating value is generated with<br/>
 * which the subclass can update its data. Interpolators can be used.<br/>
 * Default range is from 0 to 1.<br/>
 * An animation with an <code>INFINITE</code> duration only finishes when it is stopped.<br/>
 * Animation can be used in an AnimationSet, which acts just like a normal animation but runs multiple animations
 * in parallel.<br/>
 * Animations can be reused by calling <code>reset()</code>.<br/>
 * Delayed finish will fire the 'finish' event one [dt] after the animation actually finished. The final
 * <code>onUpdate()</code> with the end value is always called when an animation finishes.<br/>
 * When <code>delayedFinish</code> is false, the animation will reset itself right after that final update.
 * <p/>
 * Methods to overwrite:
 * <ul>
 * <li><code>onUpdate(float value, float delta);</code><br/>
 * Subclasses should implement this to update the data that is being animated.
 * </li>
 * <li><code>onCreate();</code><br/>
 * Will get called when the animation is created. This is also called upon instantiation.
 * </li>
 * <li><code>onStart();</code><br/>
 * Will be called when the animation starts animating (when <code>start time + start delay</code> have passed).
 * </li>
 * <li><code>onFinish()</code>;<br/>
 * Will be called when an animation has finished.
 * </li>
 * </ul>
 * <p/>
 * The <em>value</em> is a number between <code>start</code> and <code>end</code>,
 * while the <em>delta</em> is the difference between the current <em>value</em> and the previous <em>value</em>.
 */
public abstract class Animation implements Scheduler.ExtendedTask {

    public static final int INFINITE = Integer.MAX_VALUE;

    protected long mTime;
    protected long mStartTime;
    protected long mDelay;
    protected long mDuration;

    protected boolean mStarted;
    protected boolean mStopped;
    protected boolean mFinished;

    protected Interpolator mInterpolator;
    protected ArrayList<Listener> mListeners;

    protected float mStart;
    protected float mEnd;
    protected float mValue;
    protected float mDelta;

    protected boolean mReversed;
    protected boolean mDelayedFinish;

    /**
     * Constructs an animation.
     *
     * @param duration the duration of the animation
     * @param delay    an optional delay
     */
    public Animation(long duration, long delay) {
        mDuration = duration;
        mDelay = delay;
        mStart = 0;
        mEnd = 1;
        mDelayedFinish = true;
        init();
        onCreate();
    }

    /**
     * Initializes the running state of the animation.
     */
    protected void init() {
        mTime = 0;
        mValue = 0;
        mStarted = false;
        mStopped = false;
        mFinished = false;
        mStartTime = -1;
    }

    /**
     * Constructs an animation.<br/>
     * Delay = 0.
     *
     * @param duration the duration of the animation
     */
    public Animation(long duration) {
        this(duration, 0);
    }

    /**
     * Constructs an animation.<br/>
     * Duration = 0. Delay = 0.
     */
    public Animation() {
        this(0, 0);
    }

    /**
     * Resets this animation so it can be reused. init()
     */
    public void reset() {
        init();
    }

    /**
     * Callback when added to a scheduler.
     */
    @Override
    public void onAddedTo(Scheduler scheduler) {
    }

    /**
     * Callback when removed from a scheduler.
     */
    @Override
    public void onRemovedFrom(Scheduler scheduler) {
    }

    /**
     * Internal method to update the animation.
     */
    public boolean onUpdate(long dt) {
        // The first frame that reaches onUpdate only records the start time; the animation waits
        // here until the start time plus delay has passed, returning true so the scheduler keeps
        // it.
        if (!mStarted) {
            if (!start(dt)) {
                return true;
            }
            mValue = mReversed ? mEnd : mStart;
        }

        // A delayed finish set this flag on the previous frame, so this frame only resets and
        // fires the finish event, one dt after the final value was applied.
        if (mFinished) {
            reset();
            notifyFinish();
            return false;
        }

        mTime = dt;

        // From here dt is the time elapsed since the actual start (start time plus delay), not the
        // scheduler's absolute time.
        dt -= mStartTime;
        // An INFINITE duration never ends by time, only by stop(); a finite animation ends on the
        // first frame at or past its duration, with no overshooting value passed on.
        if (dt >= mDuration && mDuration != INFINITE || mStopped) {
            if (finish()) {
                return false;
            }
            return true;
        }

        // Reversal flips the time fraction before interpolation, so a reversed animation runs the
        // interpolator curve backwards, e.g. dt 250 of 1000 gives t 0.75.
        float t;
        if (mReversed) {
            t = 1f - (float) dt / (float) mDuration;
        } else {
            t = (float) dt / (float) mDuration;
        }
        if (mInterpolator != null) {
            t = mInterpolator.getInterpolation(t);
        }
        // Example: range 10 to 30 with t 0.25 gives 15, and delta is 15 minus the previous value.
        float next = mStart + (mEnd - mStart) * t;
        mDelta = next - mValue;
        mValue = next;
        onUpdate(next, mDelta);

        // stop() called from inside the onUpdate callback is handled in the same frame rather than
        // waiting for the next one.
        if (mStopped) {
            if (finish()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns true once the delay has elapsed; on that call mStartTime is moved forward by the
     * delay so later elapsed time counts from the real start.
     */
    private boolean start(long dt) {
        if (mStartTime == -1) {
            mStartTime = dt;
        }
        if (dt >= mStartTime + mDelay) {
            mStartTime += mDelay;
            mStarted = true;
            notifyStart();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the animation has already reset and fired its finish event; with a
     * delayed finish it returns false and the next frame completes it.
     */
    private boolean finish() {
        float next;
        // The end fraction is 1, or 0 when reversed, passed through the interpolator, so the last
        // value matches the curve's end rather than always mEnd.
        next = mReversed ? 0 : 1;
        if (mInterpolator != null) {
            next = mInterpolator.getInterpolation(next);
        }
        float value = mStart + (mEnd - mStart) * next;

        onUpdate(value, value - mValue);
        if (mDelayedFinish) {
            // the next onUpdate we just reset
            mFinished = true;
            return false;
        }

        reset();
        notifyFinish();
        return true;
    }

    /* Notify listeners for start/finish */
    protected void notifyStart() {
        // Listeners are read by index with the size taken once, so a listener removed during the
        // loop can cause an index error or a skipped listener.
        onStart();
        int nbr = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbr; ++i) {
            mListeners.get(i).onStart(this);
        }
    }

    protected void notifyFinish() {
        onFinish();
        int nbr = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbr; ++i) {
            mListeners.get(i).onFinish(this);
        }
    }

    /**
     * Sets the range of the animation. Should be called before starting the animation.
     *
     * @param start start value of the range
     * @param end   end value of the range
     */
    public Animation setRange(float start, float end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    public Animation setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    public long getDelay() {
        return mDelay;
    }

    public Animation setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    public Animation setReversed(boolean reverse) {
        mReversed = reverse;
        return this;
    }

    public boolean isReversed() {
        return mReversed;
    }

    /**
     * Sets whether the animation should delay the finish event
     * by [dt] to take one final step with target value.
     * <p/>
     * Should be called before starting the animation.
     *
     * @param delayed if true the animation will delay the finish event
     */
    public void setDelayedFinish(boolean delayed) {
        mDelayedFinish = delayed;
    }

    /**
     * Overrides the start time recorded on the first update; the delay is still added on top of
     * it.
     */
    public void startNow(long currentTime) {
        mStartTime = currentTime;
    }

    public void stop() {
        mStopped = true;
    }

    public long getTime() {
        return mTime;
    }

    public float getValue() {
        return mValue;
    }

    public float getDelta() {
        return mDelta;
    }

    public boolean isRunning() {
        // Stays true after a delayed finish until the following reset, and false before the delay
        // has passed.
        return mStarted && !mStopped;
    }

    public Animation setInterpolator(Interpolator i) {
        mInterpolator = i;
        return this;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onUpdate(float value, float delta);

    /**
     * Simple helper to lerp between two values.
     *
     * @param v1 lower value
     * @param v2 upper value
     * @param t  interpolant 0 &lt;= t &lt;= 1
     */
    public static float interpolate(float v1, float v2, float t) {
        return v1 + (v2 - v1) * t;
    }

    /**
     * Simple helper to lerp between two values.
     *
     * @param v1 lower value
     * @param v2 upper value
     * @param t  interpolant 0 &lt;= t &lt;= 1
     */
    public static float interpolate(float v1, float v2, float t, Interpolator inter) {
        return inter != null ? v1 + (v2 - v1) * inter.getInterpolation(t) : v1 + (v2 - v1) * t;
    }

    /**
     * Listener for notifications when an animation starts or finishes.
     */
    public interface Listener {
        void onStart(Animation animation);

        void onFinish(Animation animation);
    }

    public static class Adapter implements Listener {
        @Override
        public void onStart(Animation animation) {
        }

        @Override
        public void onFinish(Animation animation) {
        }
    }

}
