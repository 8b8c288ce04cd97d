package com.velnenor.flix.util;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A task scheduler for animation frameworks and other update loops, supporting:
 * <ul>
 *   <li>Scheduling
 *   <li>Periodical update loop
 *   <li>Delayed and repeating tasks
 *   <li>Pausing
 *   <li>Blocking
 * </ul>
 */
public class Scheduler {

    /**
     * A constant to indicate that the time is not paused.
     */
    private static final long NOT_PAUSED = -1L;

    /**
     * The task lock
     */
    protected final Object mTaskLock = new Object();

    /**
     * The handler
     */
    protected final Handler mHandler = new Handler();

    /**
     * The scheduled regular tasks
     */
    protected final List<Task> mRegularTasks = new ArrayList<Task>();

    /**
     * The scheduled delayed tasks
     */
    protected final HashMap<Task, TaskRunnable> mDelayedTasks =
            new HashMap<Task, TaskRunnable>();

    /**
     * The last updated time
     */
    protected long mLastUpdateTime;

    /**
     * The time when the framework was paused
     */
    protected long mPauseTime = NOT_PAUSED;

    /**
     * Should addition of tasks be locked
     */
    protected boolean mBlocked;

    /**
     * The total time paused
     */
    protected long mTotalPauseDuration;

    /**
     * a list of tasks being updated
     */
    protected final List<Task> mUpdatingTasks = new ArrayList<Task>();

    /**
     * An interface for animation tasks
     */
    public interface Task {
        /**
         * The update method where the animation progress is updated and rendering may optionally be
         * scheduled
         * @param now The current time
         * @return Whether to keep calling the task during next update (true), or not (false)
         */
        boolean onUpdate(long now);
    }

    /**
     * An interface for tasks that are notified when added to or removed from a scheduler
     */
    public interface ExtendedTask extends Task {
        /**
         * Called when the task has been added to a scheduler
         * @param framework The scheduler
         */
        void onAddedTo(Scheduler framework);

        /**
         * Called when the task has been removed from a scheduler
         * @param framework The scheduler
         */
        void onRemovedFrom(Scheduler framework);
    }

    /**
     * Adds a regular task
     * @param task The task
     * @return Whether the task was added (true) to the schedule or not (false)
     */
    public boolean addTask(Task task) {
        boolean taskAdded = false;
        synchronized (mTaskLock) {
            // Duplicates and additions while blocked are refused; onAddedTo is called only for
            // accepted tasks and outside the lock.
            if (!mBlocked && !mRegularTasks.contains(task)) {
                mRegularTasks.add(task);
                taskAdded = true;
            }
        }
        if (taskAdded && task instanceof ExtendedTask) {
            ((ExtendedTask)task).onAddedTo(this);
        }
        return taskAdded;
    }

    /**
     * Adds a repeating delayed task, unless the task is already added
     * @param task The task
     * @param delay The delay in ms
     * @return Whether the task was added (true) or not (false)
     */
    public boolean addDelayedTask(Task task, long delay) {
        return addDelayedTask(task, delay, delay);
    }

    /**
     * Adds a repeating delayed task
     * @param task The task
     * @param startDelay The start delay in ms
     * @param delay The repetition delay in ms
     * @return Whether the task was added (true) or not (false)
     */
    public boolean addDelayedTask(Task task, long startDelay, long delay) {
        boolean taskAdded = false;
        synchronized (mTaskLock) {
            // The map entry is made later by TaskRunnable.start, so two concurrent calls for one
            // task can both pass this check.
            if (!mBlocked && !mDelayedTasks.containsKey(task)) {
                taskAdded = true;
            }
        }
        if (taskAdded) {
            // Scheduler time sets the task's update times, while uptime sets when the handler runs
            // it.
            new TaskRunnable(task).start(getTime(), startDelay, delay);
            if (task instanceof ExtendedTask) {
                ((ExtendedTask)task).onAddedTo(this);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes a task
     * @param task The task
     * @return Whether the task was found and removed (true) or not (false)
     */
    public boolean removeTask(Task task) {
        TaskRunnable runnable;
        synchronized (mTaskLock) {
            // Delayed tasks are checked first; a task is removed from one of the two sets per
            // call.
            runnable = mDelayedTasks.remove(task);
        }
        if (runnable != null) {
            // Outside the task lock
            runnable.cancel();
            if (task instanceof ExtendedTask) {
                ((ExtendedTask)task).onRemovedFrom(this);
            }
            return true;
        } else {
            boolean removed = false;
            synchronized (mTaskLock) {
                removed = mRegularTasks.remove(task);
            }
            if (removed) {
                if (task instanceof ExtendedTask) {
                    ((ExtendedTask)task).onRemovedFrom(this);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all tasks
     */
    public void removeAllTasks() {
        int nbrTasks;
        synchronized (mTaskLock) {
            nbrTasks = mDelayedTasks.size() + mRegularTasks.size();
        }
        // Tasks are copied first so that removeTask and its callbacks run outside the lock and
        // without changing the collections being iterated.
        List<Task> tasks = new ArrayList<Task>(nbrTasks);
        synchronized (mTaskLock) {
            for (Task task : mDelayedTasks.keySet()) {
                // Obtain a list
                tasks.add(task);
            }
            for (Task task : mRegularTasks) {
                // Obtain a list
                tasks.add(task);
            }
        }
        for (int i = 0, length = tasks.size(); i < length; i++) {
            Task task = tasks.get(i);
            removeTask(task);
        }
    }

    /**
     * Test if a specific task is added
     * @param task The task
     * @return Whether the task was found (true) or not (false)
     */
    public boolean hasTask(Task task) {
        synchronized (mTaskLock) {
            return mDelayedTasks.containsKey(task) || mRegularTasks.contains(task);
        }
    }

    /**
     * Test if any regular tasks have been added
     * @return Whether any regular task exists (true) or not (false)
     */
    public boolean hasRegularTasks() {
        synchronized (mTaskLock) {
            return !mRegularTasks.isEmpty();
        }
    }

    /**
     * Test if any delayed tasks have been added
     * @return Whether any delayed task exists (true) or not (false)
     */
    public boolean hasDelayedTasks() {
        synchronized (mTaskLock) {
            return !mDelayedTasks.isEmpty();
        }
    }

    /**
     * Test if any task (regular and delayed) have been added
     * @return Whether any task exists (true) or not (false)
     */
    public boolean hasTasks() {
        synchronized (mTaskLock) {
            return hasRegularTasks() || hasDelayedTasks();
        }
    }

    /**
     * Blocks the addition of new tasks
     */
    public void block() {
        synchronized (mTaskLock) {
            mBlocked = true;
        }
    }

    /**
     * Unblocks the addition of new tasks
     */
    public void unblock() {
        synchronized (mTaskLock) {
            mBlocked = false;
        }
    }

    /**
     * Updates a task just once (used to get the fastest update time possible)
     */
    public void updateTask(Task task) {
        task.onUpdate(getTime());
    }

    /**
     * Updates a task just once with the provided time
     */
    public void updateTask(Task task, long time) {
        task.onUpdate(time);
    }

    /**
     * Updates the framework. This method should be called periodically from a thread or handler
     * loop. All runnable tasks will be notified at this point in time
     */
    public void update() {
        update(getTime());
    }

    /**
     * Updates the framework. This method should be called periodically from a thread or handler
     * loop. All runnable tasks will be notified at this point in time.
     * @param now The current time
     */
    public void update(long now) {
        mLastUpdateTime = now;
        synchronized (mTaskLock) {
            // Snapshot of the regular tasks so tasks can add or remove tasks during their own
            // update; additions run from the next update.
            mUpdatingTasks.addAll(mRegularTasks);
        }
        int nbrUpdatingTasks = mUpdatingTasks.size();
        for (int i = 0; i < nbrUpdatingTasks; i++) {
            Task task = mUpdatingTasks.get(i);
            if (!task.onUpdate(now)) {
                synchronized (mTaskLock) {
                    // A task that returns false is dropped without onRemovedFrom being called.
                    mRegularTasks.remove(task);
                }
            }
        }
        // Cleared so the next update starts from a fresh snapshot; update is not reentrant since
        // the list is shared.
        mUpdatingTasks.clear();
    }

    /**
     * Runnable for delayed tasks
     */
    private class TaskRunnable implements Runnable {
        private final Task mTask;
        private long mDelay;
        private long mHandlerNext;
        private long mSchedulerNext;
        private boolean mCanceled;

        /**
         * Creates a runnable for the provided task
         * @param task A task
         */
        public TaskRunnable(Task task) {
            mTask = task;
        }

        /**
         * Starts a runnable for the provided task
         * @param schedulerTime The current scheduler time
         * @param startDelay The delay before the first update in ms
         * @param delay The repetition delay in ms
         */
        public void start(long schedulerTime, long startDelay, long delay) {
            long now = SystemClock.uptimeMillis();

            Task task = mTask;
            synchronized (mTaskLock) {
                mDelayedTasks.put(task, this);
            }

            mDelay = delay;
            mHandlerNext = now + startDelay;
            mSchedulerNext = schedulerTime + startDelay;

            // Lock on the scheduled runnable
            synchronized (this) {
                mHandler.postAtTime(this, mHandler, mHandlerNext);
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                if (mCanceled) {
                    return;
                }
            }
            // Each run gets its planned scheduler time, not the actual time, so the repeat
            // interval does not drift with handler lateness.
            if (mTask.onUpdate(mSchedulerNext)) {
                mHandlerNext += mDelay;
                mSchedulerNext += mDelay;
                synchronized (this) {
                    // Checked under the runnable's lock so a cancel between the update and the
                    // repost is not undone.
                    if (!mCanceled) {
                        mHandler.postAtTime(this, mHandler, mHandlerNext);
                    }
                }
            } else {
                synchronized (mTaskLock) {
                    // A task that finishes itself leaves the map without onRemovedFrom being
                    // called.
                    mDelayedTasks.remove(mTask);
                }
            }
        }

        /**
         * Cancels this runnable
         */
        public void cancel() {
            synchronized (this) {
                mHandler.removeCallbacks(this, mHandler);
                mCanceled = true;
            }
        }
    }

    /**
     * Gets the current transition time
     * @return The current transition time in milliseconds
     */
    public long getTime() {
        // While paused, time stays at the pause instant; pause durations are subtracted so time
        // runs on without jumps.
        return mPauseTime == NOT_PAUSED ? getRealTime() - mTotalPauseDuration
                : mPauseTime - mTotalPauseDuration;
    }

    /**
     * Gets the current real time
     * @return The current real time in milliseconds
     */
    public long getRealTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Gets the last update time
     * @return The time passed to the last update, or 0 if no update has occurred
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Sets the current transition time. This allows for playing back a stored animation. This should
     * typically be done before a any transitions are activated to avoid having animations
     * start at a value possibly different from the destination
     * @param time The transition time in milliseconds
     */
    public void setTime(long time) {
        // Adjust the pause time
        long now = getRealTime();
        // Offset so getTime returns the requested time; e.g. real time 5000 and time 2000 give an
        // offset of 3000.
        mTotalPauseDuration = now - time;

        // Set the pause time to the current real time in order to avoid
        // the risk of overlapping the mTotalPauseDuration and mPauseTime,
        // The totalPauseDuration is ensured to be adjusted using the
        // next resumeTime() call
        mPauseTime = now;
    }

    /**
     * Pauses the transition time
     */
    public void pauseTime() {
        if (mPauseTime == NOT_PAUSED) {
            mPauseTime = getRealTime();
        }
    }

    /**
     * Resumes the transition time
     */
    public void resumeTime() {
        if (mPauseTime != NOT_PAUSED) {
            // The paused span is added to the offset, so time continues from where it was paused.
            mTotalPauseDuration += getRealTime() - mPauseTime;
            mPauseTime = NOT_PAUSED;
        }
    }
}
