/*
 * Runs a group of child animations in parallel as one Animation that a Scheduler can drive.
 * Settings given to the set are pushed to children already added and, once explicitly set, to
 * children added later. A single inner listener counts child start and finish events. Each tick
 * advances every enabled child with the same time and drops those that report done. The set ends
 * when the finish count reaches the number of enabled children, honoring delayed finish like the
 * base class.
 */
package com.velnenor.flix.util;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * A set of Animations that start at the same time and can have:
 * <ul>
 * <li> Delay</li>
 * <li> Duration</li>
 * <li> Interpolation</li>
 * <li> Reversed</li>
 * </ul>
 * mDuration and mDelay will not be set if we do not explicitly set them in the set
 * They will be defaulted to MIN_VALUE.
 * This is because the newly added animation will need to overwrite its settings.
 */
public class AnimationSet extends Animation {

    /**
     * Sentinel meaning the set holds no duration or delay of its own, so addAnimation leaves the
     * child's value alone.
     */
    public static final long UNCHANGED = Long.MIN_VALUE;

    protected ArrayList<Animation> mAnimations;
    /**
     * Children still being advanced in the current run; rebuilt from the enabled children only
     * when it is empty.
     */
    protected ArrayList<Animation> mRunning;
    /**
     * Records that setReversed was called, since a boolean has no UNCHANGED value to tell an
     * explicit false from the default.
     */
    protected boolean mSetReversed;
    /**
     * Parallel to mAnimations by index, true for disabled entries; null until something is first
     * disabled.
     */
    protected ArrayList<Boolean> mDisabled;

    protected AnimationListener mAnimationListener;

    /**
     * One instance is registered on every child, turning child events into set-level state that
     * onUpdate polls.
     */
    protected class AnimationListener implements Listener {

        boolean mHasFinished;
        int mNbrFinished;
        int mNbrStarted;

        public void reset() {
            mHasFinished = false;
            mNbrFinished = 0;
            mNbrStarted = 0;
        }

        @Override
        public void onStart(Animation animation) {
            ++mNbrStarted;
            // Only the first child to start starts the set, so the set's own listeners get a
            // single start event however many children there are.
            if (mNbrStarted == 1) {
                mStarted = true;
                notifyStart();
            }
        }

        @Override
        public void onFinish(Animation animation) {
            ++mNbrFinished;
            // Compares against the enabled animations only, since disabled ones never run and
            // never finish.
            if (mNbrFinished == enabledCount()) {
                mHasFinished = true;
            }
        }

    }

    public AnimationSet() {
        this(UNCHANGED, UNCHANGED);
    }

    public AnimationSet(long duration) {
        this(duration, UNCHANGED);
    }

    public AnimationSet(long duration, long delay) {
        super(duration, delay);
        mAnimations = new ArrayList<Animation>();
        mRunning = new ArrayList<Animation>();
        mAnimationListener = new AnimationListener();
        mInterpolator = null;
    }

    @Override
    public void reset() {
        // Rewinds every child and the shared counters as well, so a finished set can be scheduled
        // again.
        super.reset();
        int nbr = mAnimations.size();
        for (int i = 0; i < nbr; ++i) {
            mAnimations.get(i).reset();
        }
        mAnimationListener.reset();
    }

    public int addAnimation(Animation animation) {
        mAnimations.add(animation);
        // if we have a duration/delay/interpolation/reversed set for the set evaluate here
        if (mDelay != UNCHANGED) {
            animation.setDelay(mDelay);
        }
        if (mDuration != UNCHANGED) {
            animation.setDuration(mDuration);
        }
        if (mInterpolator != null) {
            animation.setInterpolator(mInterpolator);
        }
        if (mSetReversed) {
            animation.setReversed(mReversed);
        }
        // The shared listener is how the set learns when this child starts and finishes.
        animation.addListener(mAnimationListener);
        if (mDisabled != null) {
            mDisabled.add(false);
        }
        return mAnimations.size() - 1;
    }

    public Animation getAnimation(int i) {
        return mAnimations.get(i);
    }

    /**
     * The disabled list is sized to the animations present at its first use; animations added
     * later get an enabled entry when they are added.
     */
    public void setAnimationEnabled(int i, boolean enabled) {
        if (!enabled) {
            if (mDisabled == null) {
                int nbr = mAnimations.size();
                mDisabled = new ArrayList<Boolean>(nbr);
                for (int j = 0; j < nbr; ++j) {
                    mDisabled.add(false);
                }
            }
            mDisabled.set(i, true);
        } else {
            if (mDisabled != null) {
                mDisabled.set(i, false);
            }
        }
    }

    public void clearAnimations() {
        mAnimations.clear();
        mRunning.clear();
        mDisabled = null;
        mAnimationListener.mNbrFinished = 0;
    }

    private int enabledCount() {
        int count = mAnimations.size();
        if (mDisabled != null) {
            int nbr = mDisabled.size();
            for (int i = 0; i < nbr; ++i) {
                if (mDisabled.get(i)) {
                    --count;
                }
            }
        }
        return count;
    }

    /**
     * Smallest child delay; for example, children delayed 100 and 0 give 0. The set's own stored
     * delay is not consulted.
     */
    public long getActualDelay() {
        long delay = Long.MAX_VALUE;
        int nbr = mAnimations.size();
        for (int i = 0; i < nbr; ++i) {
            Animation a = mAnimations.get(i);
            if (a.getDelay() < delay) {
                delay = a.getDelay();
            }
        }
        return delay;
    }


    /**
     * Span from the earliest child start to the latest child end: delay 0 with duration 300 plus
     * delay 200 with duration 300 give first 0, last 500, so 500.
     */
    public long getActualDuration() {
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        int nbr = mAnimations.size();
        for (int i = 0; i < nbr; ++i) {
            Animation a = mAnimations.get(i);
            long delay = a.getDelay();
            if (delay < first) {
                first = a.getDelay();
            }
            if (a.getDuration() + delay > last) {
                last = a.getDuration() + delay;
            }
        }
        return last - first;
    }


    @Override
    public AnimationSet setDelay(long delay) {
        int nbr = mAnimations.size();
        for (int i = 0; i < nbr; ++i) {
            mAnimations.get(i).setDelay(delay);
        }
        return (AnimationSet) super.setDelay(delay);
    }

    @Override
    public long getDelay() {
        // Returns the set's stored value, which stays UNCHANGED if never set; getActualDelay
        // derives one from the children.
        return super.getDelay();
    }

    @Override
    public AnimationSet setDuration(long duration) {
        int nbr = mAnimations.size();
        for (int i = 0; i < nbr; ++i) {
            mAnimations.get(i).setDuration(duration);
        }
        return (AnimationSet) super.setDuration(duration);
    }

    @Override
    public long getDuration() {
        return super.getDuration();
    }

    @Override
    public AnimationSet setInterpolator(Interpolator i) {
        int nbr = mAnimations.size();
        for (int j = 0; j < nbr; ++j) {
            mAnimations.get(j).setInterpolator(i);
        }
        return (AnimationSet) super.setInterpolator(i);
    }

    @Override
    public Animation setReversed(boolean reverse) {
        mSetReversed = true;
        int nbr = mAnimations.size();
        for (int i = 0; i < nbr; ++i) {
            mAnimations.get(i).setReversed(reverse);
        }
        return super.setReversed(reverse);
    }

    /**
     * Called with zeros once per tick after the first child has started, so a subclass can run
     * per-frame work; the set has no value of its own to animate.
     */
    @Override
    public void onUpdate(float value, float delta) {
    }

    @Override
    public void addListener(Listener listener) {
        super.addListener(listener);
    }

    /**
     * The time passed in reaches each child unchanged, and children time themselves; the set's own
     * duration and delay play no part in timing.
     */
    @Override
    public final boolean onUpdate(long dt) {
        // Reached on the tick after the last child finished when delayed finish is on, so the
        // finish event fires one tick late.
        if (mFinished) {
            reset();
            notifyFinish();
            return false;
        }
        if (mRunning.isEmpty()) {

            // Filling only when empty means enable or disable changes take effect on the next run,
            // not the current one.
            if (mDisabled == null) {
                mRunning.addAll(mAnimations);
            } else {
                int nbr = mAnimations.size();
                for (int i = 0; i < nbr; ++i) {
                    if (!mDisabled.get(i)) {
                        mRunning.add(mAnimations.get(i));
                    }
                }
            }

        }

        int nbr = mRunning.size();
        // The index advances only when the child stays; after a removal the next child has shifted
        // into slot i.
        for (int i = 0; i < nbr; ) {
            Animation animation = mRunning.get(i);
            if (animation.onUpdate(dt)) {
                ++i;
            } else {
                mRunning.remove(i);
                --nbr;
            }
        }

        if (mStarted) {
            onUpdate(0, 0);
        }

        if (mAnimationListener.mHasFinished) {
            mAnimationListener.mHasFinished = false;
            mAnimationListener.mNbrStarted = 0;
            mAnimationListener.mNbrFinished = 0;
            if (!mDelayedFinish) {
                reset();
                notifyFinish();
                return false;
            }
            // the next onUpdate we just reset
            mFinished = true;
        }

        return true;
    }

    @Override
    public void stop() {
        // Only children in the running list are stopped; each then takes its final update and
        // finishes through the normal path.
        super.stop();
        int l = mRunning.size();
        for (int i = 0; i < l; ++i) {
            mRunning.get(i).stop();
        }
    }

}
