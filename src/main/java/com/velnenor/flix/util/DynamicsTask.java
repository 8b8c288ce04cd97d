package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * An abstract task using dynamics for property animation.
 */
public abstract class DynamicsTask implements Scheduler.ExtendedTask {

    /**
     * The dynamics
     */
    protected final Dynamics mDynamics;

    /**
     * The listeners
     */
    protected ArrayList<Listener> mListeners;

    /**
     * Whether the task has started
     */
    protected boolean mStarted;

    /**
     * Should task be stopped
     */
    protected boolean mStopped;

    /**
     * Should task be finished (delayed finish)
     */
    protected boolean mFinished;

    /**
     * Whether to use delayed finish
     */
    protected boolean mDelayedFinish;

    /**
     * Creates a dynamics task
     * @param dynamics the dynamics
     */
    public DynamicsTask(Dynamics dynamics) {
        mDynamics = dynamics;
        // Delayed finish is on by default; see setDelayedFinish.
        mDelayedFinish = true;
    }

    /**
     * Resets the task states and the dynamics
     */
    protected void reset() {
        mStarted = false;
        mStopped = false;
        mFinished = false;

        mDynamics.reset();
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        // Nothing to do
    }

    @Override
    public void onRemovedFrom(Scheduler scheduler) {
        // Removal from a scheduler clears the start, stop and finish flags, so a re-added task
        // notifies start again.
        reset();
    }

    @Override
    public boolean onUpdate(long now) {
        // Notify start, if needed
        if (!mStarted) {
            // Set before notifying so a listener that stops or restarts the task does not get a
            // second start notification.
            mStarted = true;

            notifyStart();
        }

        // Finish task if finished during update
        if (mFinished) {
            // With delayed finish, the task survives one more update after coming to rest and ends
            // if the dynamics are still at rest then or a stop was requested; a new target set in
            // between resumes the animation instead.
            if (mStopped || mDynamics.isAtRest()) {
                reset();
                notifyFinish();
                return false;
            } else {
                // The dynamics moved again since the last update, so the pending finish is dropped
                // and updating continues.
                mFinished = false;
            }
        }

        // Finish or abort immediately if abort requested externally
        if (mStopped) {
            mStopped = false;
            // A stop snaps to the target and reports a final update; with delayed finish the task
            // still runs one more update before finishing.
            if (finish()) {
                return false;
            }
            // Keep the stop pending so the delayed finish ends the task even if still moving.
            mStopped = true;
            return true;
        }

        // Update dynamics
        mDynamics.update(now);

        // The dynamics have stopped, either finish the task or animate a last time
        if (mDynamics.isAtRest()) {
            // Coming to rest also reports one final update at the target value, so subclasses
            // always see the end value.
            if (finish()) {
                return false;
            }
        } else {
            onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
        }
        return true;
    }

    /**
     * Called to finish an update
     * @return Whether to stop the task (true) or not (false)
     */
    private boolean finish() {
        // Only snap when the dynamics has a target; otherwise the final update reports the value
        // where it came to rest.
        if (mDynamics.hasTarget()) {
            mDynamics.setValue(mDynamics.getTarget());
        }
        onUpdate(mDynamics, mDynamics.getValue(), mDynamics.getDelta());
        if (mDelayedFinish) {
            mFinished = true;
        } else {
            reset();
            notifyFinish();
            return true;
        }
        return false;
    }

    /**
     * Notifies all listeners that the task has started
     */
    protected void notifyStart() {
        onStart(mDynamics);
        // The count is taken once, so listeners added during notification are not called in this
        // round.
        int nbrListeners = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mListeners.get(i).onStart(this, mDynamics);
        }
    }

    /**
     * Notifies all listeners that the task has finished
     */
    protected void notifyFinish() {
        onFinish(mDynamics);
        int nbrListeners = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbrListeners; i++) {
            mListeners.get(i).onFinish(this, mDynamics);
        }
    }

    /**
     * Gets the dynamics
     * @return the dynamics
     */
    public Dynamics getDynamics() {
        return mDynamics;
    }

    /**
     * Enables or disables delayed finish
     * <p>
     * Enabled: The listeners will be notified on the update following the one where the dynamics
     * came to rest, provided the dynamics are still at rest then.
     * <p>
     * Disabled: The listeners will be notified on the update where the dynamics came to rest.
     * @param delayed Enable (true) or disable (false)
     */
    public void setDelayedFinish(boolean delayed) {
        mDelayedFinish = delayed;
    }

    /**
     * Stops the task (if running)
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Adds a listener
     * @param listener A listener
     */
    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    /**
     * Removes a listener
     * @param listener A listener
     */
    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Clears all listeners
     */
    public void clearListeners() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    /**
     * Called when the task has started
     * An extending class may override this method
     * @param dynamics The dynamics
     */
    public void onStart(Dynamics dynamics) {
    }

    /**
     * Called when the dynamics has updated
     * The class extending this class must implement this method
     * @param dynamics The dynamics
     * @param value The current value
     * @param delta The value delta change since last update
     */
    public abstract void onUpdate(Dynamics dynamics, float value, float delta);

    /**
     * Called when the task has finished
     * An extending class may override this method
     * @param dynamics The dynamics
     */
    public void onFinish(Dynamics dynamics) {
    }

    /**
     * An interface for listening to dynamics events
     */
    public static interface Listener {
        /**
         * Called when the task has started
         * @param task The task
         * @param dynamics The dynamics
         */
        void onStart(DynamicsTask task, Dynamics dynamics);
        /**
         * Called when the task has finished
         * @param task The task
         * @param dynamics The dynamics
         */
        void onFinish(DynamicsTask task, Dynamics dynamics);
    }

    /**
     * An adapter for dynamics listeners
     */
    public static class Adapter implements Listener {
        @Override
        public void onStart(DynamicsTask task, Dynamics dynamics) {
        }

        @Override
        public void onFinish(DynamicsTask task, Dynamics dynamics) {
        }
    }
}
