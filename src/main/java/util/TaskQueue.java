package util;

import android.util.SparseArray;

import com.velnenor.flix.util.Worker;

import java.util.ArrayList;

/**
 * Numbered queues, each running its tasks one at a time, in order, on a {@link Worker} thread.
 * A task's {@link Task#onCompleted()} runs on the thread that made the queue. A task queued while
 * a task that counts as the same one still waits takes that task's place.
 */
public final class TaskQueue {
    /**
     * Guarded by the class lock in getInstance. Queues are never removed, so a number always gives
     * the same queue.
     */
    private static final SparseArray<TaskQueue> sQueues = new SparseArray<TaskQueue>();

    private final Worker mWorker = new Worker();

    /** Tasks queued and not yet started. */
    private final ArrayList<Task> mWaiting = new ArrayList<Task>();

    private TaskQueue() {
    }

    /**
     * Gets the queue of a number, making it on first use (on a thread with a looper).
     *
     * @param id The number of the queue.
     * @return The queue.
     */
    public static synchronized TaskQueue getInstance(int id) {
        TaskQueue queue = sQueues.get(id);
        if (queue == null) {
            queue = new TaskQueue();
            sQueues.put(id, queue);
        }
        return queue;
    }

    /**
     * Queues a task. Waiting tasks that count as the same are dropped and never run.
     *
     * @param task The task.
     */
    public void enqueue(Task task) {
        // The worker calls start at any time, so dropping duplicates and adding must happen under
        // one lock.
        synchronized (mWaiting) {
            // Going backwards keeps the remaining indices valid while items are removed.
            for (int i = mWaiting.size() - 1; i >= 0; i--) {
                if (mWaiting.get(i).isSameTask(task)) {
                    mWaiting.remove(i);
                }
            }
            // Set before posting, since onExecute reads it on the worker thread.
            task.mQueue = this;
            mWaiting.add(task);
        }
        // A dropped task stays posted; when it comes up, start no longer finds it and it does
        // nothing.
        mWorker.post(task);
    }

    /**
     * Cancels a task: a waiting task does not run, a running one is not completed.
     *
     * @param task The task.
     */
    public void cancel(Task task) {
        synchronized (mWaiting) {
            mWaiting.remove(task);
        }
        // Taking it off the list first means a task the worker is just starting finds itself gone.
        mWorker.cancel(task);
    }

    /**
     * Takes a task off the waiting list as it starts.
     *
     * @return False if the task was dropped or cancelled while it waited.
     */
    private boolean start(Task task) {
        synchronized (mWaiting) {
            // Only a task still on the list is removed, and that makes it the one that runs.
            return mWaiting.remove(task);
        }
    }

    /**
     * A named piece of work for a {@link TaskQueue}.
     */
    public abstract static class Task extends Worker.Task {
        private TaskQueue mQueue;
        private boolean mStarted;

        /**
         * @param name The name of the task.
         */
        public Task(String name) {
            super(name);
        }

        /**
         * Does the work, on the queue's worker thread.
         */
        public abstract void execute();

        /**
         * Called after {@link #execute()}, on the thread that made the queue.
         */
        public abstract void onCompleted();

        /**
         * @param task A task queued after this one.
         * @return True if the given task does this task's work, so this one need not run.
         */
        public boolean isSameTask(Task task) {
            // By default no task replaces another.
            return false;
        }

        @Override
        public final void onExecute() {
            // Whether the task was still waiting decides both whether it runs and whether it
            // completes.
            mStarted = mQueue.start(this);
            if (mStarted) {
                execute();
            }
        }

        @Override
        public final void onFinish() {
            // A task that never started gets no onCompleted.
            if (mStarted) {
                onCompleted();
            }
        }
    }
}
