package com.velnenor.flix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Helper class for easier worker thread integration.
 * It's basically a wrapper that allows tasks to be executed sequentially
 * on a worker thread.
 *
 * The worker supports ordered and priority queued tasks, and runs all on
 * the same thread. Optionally the tasks can be run on main/UI thread for
 * easy UI synchronization.
 *
 * Tasks are posted into the worker queue using post() or postOnMainThread().
 * If the posted task is already in the queue, then it will not be added
 * second time. If the posting task is currently executing on the worker
 * thread, it will be added again in order to allow a task to reschedule
 * itself.
 *
 * Submitted tasks can be cancelled by calling cancel(). Note that
 * a task that is currently executing will not be stopped just by calling
 * cancel. There is however an option for each task specifying that
 * executing tasks can be interrupted on cancel. Before enabling this
 * option however, make sure that your task handles InterruptedException
 * and responds to a interrupted event.
 *
 * To allow the worker thread to be used for all UI background tasks without
 * causing strain on the underlying system, there's a worker thread pool.
 * To use pooled workers, use the Worker.obtain(priority) method to
 * retrieve one. When retrieving a thread from the pool, the default behavior
 * is to remove it from the pool. To retrieve the same worker from the pool,
 * use the 'share' flag in obtain(), with this flag set, every call to
 * 'obtain(priority, true)' will return the same worker unless the pool
 * is full or the 'clear pool' methods are used.
 * To return a worker thread to the pool, use the release(Worker) method.
 */
public final class Worker {

    private static final String TAG = Worker.class.getSimpleName();

    /** Queue priority ordering tasks by high, normal and low. */
    public static final int QUEUE_PRIORITY_HIGH = 10;

    /** Queue priority ordering tasks by high, normal and low. */
    public static final int QUEUE_PRIORITY_NORMAL = 0;

    /** Queue priority ordering tasks by high, normal and low. */
    public static final int QUEUE_PRIORITY_LOW = -10;

    public static final boolean DEBUG_ENABLED = false;

    protected static final boolean ERROR_LOG = true;

    protected static final String THREAD_PREFIX = "Worker [";

    protected static final String THREAD_POSTFIX = "]";

    protected static final int MAX_POOL_SIZE = 64;

    protected static final ArrayList<Worker> sPool = new ArrayList<Worker>();

    protected static ArrayList<Task> sDebugRunningTasks = new ArrayList<Worker.Task>();

    protected final PriorityQueue<Task> mTaskQueue;

    protected final Handler mMainThreadHandler;

    protected final Handler mBackgroundThreadHandler;

    protected final HandlerThread mBackgroundThread;

    protected final Runnable mBackgroundThreadRunnable = new Runnable() {
        @Override
        public void run() {
            // The interrupt caused by cancelling a previous task could still be pending. It is
            // cleared here so that it does not leak into this task.
            Thread.interrupted(); // Clear the interrupted flag so that
            // we don't stay in interrupted state

            if (!mExecutingTask.isCanceled()) {
                mExecutingTask.onExecute();
            }

            // onFinish always runs on the thread that created the worker, which is
            // mMainThreadHandler's thread. That is also the thread where the next task gets
            // dispatched.
            synchronized (mMainThreadHandler) {
                mMainThreadHandler.post(mMainThreadRunnable);
            }
        }
    };

    protected final Runnable mMainThreadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mExecutingTask.isCanceled()) {
                mExecutingTask.onFinish();
            }

            // mExecutingTask is cleared only after onFinish, so no new task can start until the
            // finish step of the current task has run.
            mExecutingTask = null;
            executeNextTask();
        }
    };

    protected final String mWorkerName;

    protected Task mExecutingTask;

    protected int mSequenceIndex;

    protected boolean mClosing;

    protected boolean mClosed;

    protected int mThreadPriority;

    //--------------------------------------------------------------------------
    // Thread Pool
    //--------------------------------------------------------------------------

    /**
     * Pooled worker initializer.
     * This method will first look in the pool for a matching worker.
     * If none is found, a new worker will be created and returned (and optionally
     * added to the pool depending on the "forPooling" parameter).
     *
     * @param priority The thread priority.
     * @param forPooling Set to true if this worker will be used by multiple
     * clients or classes, from now on until 'clearPool()' is manually called,
     * set this parameter to true in order to avoid re-allocation.
     *
     * @return A pooled Worker with the given priority.
     */
    public static Worker obtain(int priority, boolean forPooling) {
        synchronized (sPool) {
            ArrayList<Worker> pool = sPool;

            // Find a worker with matching priority
            for (int i = pool.size() - 1; i >= 0; i--) {
                Worker worker = pool.get(i);
                if (worker.getThreadPriority() == priority) {
                    // With forPooling the worker stays in the pool and is shared by all callers.
                    // Without it, the worker is removed and owned by the caller until it is
                    // released.
                    return forPooling ? worker : pool.remove(i);
                }
            }

            Worker worker = new Worker(priority);
            if (forPooling) {
                // If the pool is full, release calls closeWhenEmpty on the new worker, but it is
                // still returned to the caller.
                release(worker);
            }
            return worker;
        }
    }

    /**
     * Fetches a worker thread with given thread priority.
     *
     * @param priority The thread priority.
     *
     * @return A pooled Worker with the given priority.
     */
    public static Worker obtain(int priority) {
        return obtain(priority, false);
    }

    /**
     * Releases a pooled worker back into the worker pool.
     * If 'w' is closing or already in the pool, it will not be added.
     * If the pool is full (MAX_POOL_SIZE) the worker will be closed when empty.
     *
     * @param w The worker to release.
     */
    public static void release(Worker w) {
        synchronized (sPool) {
            ArrayList<Worker> pool = sPool;
            if (w != null) {
                if (pool.size() < MAX_POOL_SIZE) {
                    if (!w.mClosing && !pool.contains(w)) {
                        pool.add(w);
                    }
                } else {
                    Log.w(TAG, "Worker thread pool is full.");
                    w.closeWhenEmpty();
                }
            }
        }
    }

    /** Clears the worker thread pool, closing all worker threads. */
    public static void clearPool() {
        clearPool(true);
    }

    /**
     * Clears the worker thread pool, closing all worker threads.
     *
     * @param closeImmediately Set to true to close the worker thread even
     * if tasks are still in queue, or 'closeWhenEmpty' if there are still
     * items in the queue.
     */
    public static void clearPool(boolean closeImmediately) {
        synchronized (sPool) {
            ArrayList<Worker> pool = sPool;
            for (int i = pool.size() - 1; i >= 0; i--) {
                if (closeImmediately) {
                    pool.remove(i).close();
                } else {
                    pool.remove(i).closeWhenEmpty();
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------

    /** Constructs a worker thread with Process.THREAD_PRIORITY_DEFAULT priority. */
    public Worker() {
        this(Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Constructs a worker thread with given thread priority.
     *
     * @param threadPriority The thread priority.
     */
    public Worker(int threadPriority) {
        mThreadPriority = threadPriority;
        // Handler() binds to the calling thread's Looper, so a Worker must be constructed on a
        // thread that has a Looper. onFinish and main-thread tasks run on that thread.
        mMainThreadHandler = new Handler();
        mWorkerName = THREAD_PREFIX + threadPriority + THREAD_POSTFIX;
        // A higher mQueuePriority comes first. When priorities are equal, the lower sequence
        // number comes first, which gives FIFO order.
        mTaskQueue = new PriorityQueue<Task>(11, new Comparator<Task>() {
            @Override
            public int compare(Task obj0, Task obj1) {
                if (obj0.mQueuePriority != obj1.mQueuePriority) {
                    return obj1.mQueuePriority - obj0.mQueuePriority;
                } else {
                    return obj0.mSequence - obj1.mSequence;
                }
            }
        });

        mBackgroundThread = new HandlerThread(mWorkerName, threadPriority);
        mBackgroundThread.start();
        Looper looper = mBackgroundThread.getLooper();
        // getLooper blocks until the started thread has a Looper, and returns null only if the
        // thread is not alive.
        if (looper != null) {
            mBackgroundThreadHandler = new Handler(looper);
        } else {
            throw new IllegalStateException("Thread looper is null.");
        }

        executeNextTask();
    }

    @Override
    protected void finalize() {
        try {
            // As a last resort, the background thread is stopped when the worker is garbage
            // collected, so its Looper thread does not outlive the worker.
            close();
        } finally {
            try {
                super.finalize();
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * This method should only be called after all references to this
     * worker will be removed, from then on you should not attempt
     * to use the thread, it will never be scheduled again.
     * As the name indicates, this method immediately shuts down the
     * thread. If you just want to clean up the thread after it
     * finishes the tasks in its queue, use closeWhenEmpty().
     */
    public void close() {
        synchronized (sPool) {
            sPool.remove(this);
            synchronized (mTaskQueue) {
                if (!mClosed) {
                    // close leaves queued and executing tasks as they are. quit only stops the
                    // Looper, so posted runnables that have not run yet are dropped.
                    mClosing = true;
                    quit();
                }
            }
        }
    }

    /**
     * Exits the thread after executing all pending tasks.
     */
    public void closeWhenEmpty() {
        synchronized (sPool) {
            sPool.remove(this);
            synchronized (mTaskQueue) {
                mClosing = true;
                // If a task is still queued or executing, executeNextTask quits the worker later,
                // after it sees mClosing and an empty queue.
                if (mExecutingTask == null && mTaskQueue.isEmpty()) {
                    quit();
                }
            }
        }
    }

    /**
     * Posts a new Task for execution on this worker.
     *
     * @param task A task instance.
     */
    public void post(Task task) {
        post(task, 0, false);
    }

    /**
     * Posts a new task for execution on this worker.
     * If all worker tasks have the same priority, then they'll be executed
     * in the order they were posted.
     *
     * @param task The task to post.
     * @param priority The priority. Tasks with higher priority will be
     * executed before tasks with lower priority, but tasks with equal
     * priority will be executed in the order they were posted.
     */
    public void post(Task task, int priority) {
        post(task, priority, false);
    }

    /**
     * Posts a new task for execution on this worker.
     *
     * @param task The task to post.
     * @param interruptOnCancel Set to true if the execution of this task may
     * be interrupted when cancelling it.
     */
    public void post(Task task, boolean interruptOnCancel) {
        post(task, 0, interruptOnCancel);
    }

    /**
     * Posts a new task for execution on this worker.
     * If all worker tasks have the same priority, then they'll be executed
     * in the order they were posted.
     *
     * @param task The task to post.
     * @param priority The priority. Tasks with higher priority will be
     * executed before tasks with lower priority, but tasks with equal
     * priority will be executed in the order they were posted.
     * @param interruptOnCancel Set to true if the execution of this task may
     * be interrupted when cancelling it.
     */
    public void post(Task task, int priority, boolean interruptOnCancel) {
        if (task != null) {
            // Reset flags
            task.mCanceled = false;
            task.mOnMainThread = false;
            task.mInterruptOnCancel = interruptOnCancel;
            task.mQueuePriority = priority;
            task.mSequence = mSequenceIndex++;

            synchronized (mTaskQueue) {
                // A task that is already queued is not added twice. A task that is currently
                // executing has already been removed from the queue, so it can re-post itself.
                if (!mTaskQueue.contains(task)) {
                    mTaskQueue.add(task);
                }
            }

            executeNextTask();
        } else {
            throw new IllegalArgumentException("Cannot post null task.");
        }
    }

    /**
     * Posts a new Task for execution on the main thread.
     *
     * @param task A task instance.
     */
    public void postOnMainThread(Task task) {
        postOnMainThread(task, 0, false);
    }

    /**
     * Posts a new task for execution on the main thread.
     * If all worker tasks have the same priority, then they'll be executed
     * in the order they were posted.
     *
     * @param task The task to post.
     * @param priority The priority. Tasks with higher priority will be
     * executed before tasks with lower priority, but tasks with equal
     * priority will be executed in the order they were posted.
     */
    public void postOnMainThread(Task task, int priority) {
        postOnMainThread(task, priority, false);
    }

    /**
     * Posts a new task for execution on the main thread.
     *
     * @param task The Task to execute.
     * @param interruptOnCancel Set to true if the execution of this task may
     * be interrupted when cancelling it. Before enabling this flag however,
     * make sure that the task is ready to receive an InterruptedException.
     */
    public void postOnMainThread(Task task, boolean interruptOnCancel) {
        postOnMainThread(task, 0, interruptOnCancel);
    }

    /**
     * Posts a new task for execution on the main thread.
     *
     * @param task The Task to execute.
     * @param priority Task execution priority.
     * @param interruptOnCancel Set to true if the execution of this task may
     * be interrupted when cancelling it. Before enabling this flag however,
     * make sure that the task is ready to receive an InterruptedException.
     */
    public void postOnMainThread(Task task, int priority, boolean interruptOnCancel) {
        if (task != null) {
            // Reset flags
            task.mCanceled = false;
            // mOnMainThread is cleared again by post(), so a task runs on the thread chosen by
            // its most recent post.
            task.mOnMainThread = true;
            task.mInterruptOnCancel = interruptOnCancel;
            task.mQueuePriority = priority;
            task.mSequence = mSequenceIndex++;

            synchronized (mTaskQueue) {
                if (!mTaskQueue.contains(task)) {
                    mTaskQueue.add(task);
                }
            }

            executeNextTask();
        } else {
            throw new IllegalArgumentException("Cannot post null task.");
        }
    }

    /**
     * Cancels a previously posted task.
     *
     * @param task The task to cancel.
     */
    public void cancel(Task task) {
        if (task != null) {
            task.mCanceled = true;

            synchronized (mTaskQueue) {
                // The thread is interrupted only while the task is executing and only if it opted
                // in; a queued task is just flagged and skipped later.
                if (task == mExecutingTask && task.mInterruptOnCancel) {
                    mBackgroundThread.interrupt();
                }
            }
        } else {
            throw new IllegalArgumentException("Cannot cancel null task.");
        }
    }

    /**
     * Cancels posted tasks by their id.
     *
     * @param tag The id used by the Task, checked for using obj.equals(), or
     * if the Task is currently executing, it must be the one being executed.
     */
    public void cancel(Object tag) {
        synchronized (mTaskQueue) {
            // The executing task is matched by reference, while queued tasks are matched with
            // equals(). A null tag only matches the executing task's null id.
            if (mExecutingTask != null && tag == mExecutingTask.mId) {
                cancel(mExecutingTask);
            }
            for (Task task : mTaskQueue) {
                if (tag != null && tag.equals(task.mId)) {
                    cancel(task);
                }
            }
        }
    }

    /** Cancels all tasks in the worker queue. */
    public void cancelAll() {
        synchronized (mTaskQueue) {
            if (mExecutingTask != null) {
                cancel(mExecutingTask);
            }

            for (Task task : mTaskQueue) {
                cancel(task);
            }
        }
    }

    /** Sets the thread priority to given priority. */
    public void setThreadPriority(int priority) {
        mThreadPriority = priority;
        synchronized (mTaskQueue) {
            Process.setThreadPriority(mBackgroundThread.getThreadId(), priority);
        }
    }

    /** Returns the thread priority. */
    public int getThreadPriority() {
        return mThreadPriority;
    }

    /** Returns the worker thread name. */
    public String getName() {
        return mWorkerName;
    }

    /** @return Returns the number of tasks currently in the queue. */
    public int getQueueSize() {
        synchronized (mTaskQueue) {
            return mTaskQueue.size();
        }
    }

    /** @return Returns true if the queue is empty. */
    public boolean isQueueEmpty() {
        synchronized (mTaskQueue) {
            return mTaskQueue.isEmpty();
        }
    }


    /** Run this after adding a new Task to the queue. */
    protected void executeNextTask() {
        synchronized (mTaskQueue) {
            if (mExecutingTask == null && !mClosed && !mTaskQueue.isEmpty()) {
                Task task;

                do {
                    // Cancelled tasks are drained from the head of the queue. If every task was
                    // cancelled, the loop stops on the last one, and that one is dropped by the
                    // check below.
                    task = mTaskQueue.remove();
                } while (task.isCanceled() && !mTaskQueue.isEmpty());

                if (!task.isCanceled()) {
                    // onSetup runs on whichever thread called executeNextTask, under the queue
                    // lock, before the task is handed to its thread.
                    task.onSetup();
                    mExecutingTask = task;

                    if (task.mOnMainThread) {
                        synchronized (mMainThreadHandler) {
                            // For a main-thread task, the same runnable that normally runs on the
                            // background thread is posted to the main handler, so onExecute runs
                            // on the main thread.
                            mMainThreadHandler.post(mBackgroundThreadRunnable);
                        }
                    } else {
                        mBackgroundThreadHandler.post(mBackgroundThreadRunnable);
                    }
                }
            }

            // mClosing is set only by the close methods. Once it is set, the worker quits as soon
            // as the queue is empty and no task is still executing.
            if (mClosing && mExecutingTask == null && mTaskQueue.isEmpty()) {
                quit();
            }
        }
    }

    /** Closes the worker. */
    protected void quit() {
        synchronized (mTaskQueue) {
            // If the thread is not yet closed, we close it and leave the rest to the java gc
            if (!mClosed) {
                // mClosed makes quit idempotent and stops executeNextTask from dispatching any
                // more tasks.
                mClosed = true;
                Looper looper = mBackgroundThread.getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }
    }

    /** Debug hook for printing task origins; does nothing. */
    public static void debugPrintTaskOrigins() {
    }

    //-------------------------------------------------------------------------
    // Task class
    //-------------------------------------------------------------------------

    /**
     * Tasks are Runnables that can be queued onto worker threads.
     * There are several differences between normal runnables and worker Tasks:
     * - Tasks can be cancelled using the cancel() method in the Worker.
     * - Tasks can specify on which thread they want to execute: worker or main.
     * - Tasks can specify if they want the Worker thread to be interrupted when
     * executing and the task is cancelled.
     */
    public abstract static class Task {
        final String mName;

        Object mId;

        boolean mCanceled;

        int mQueuePriority;

        int mSequence;

        protected Throwable mDebugThrowable;

        boolean mOnMainThread;

        boolean mInterruptOnCancel;

        public Task() {
            this(null);
        }

        public Task(String name) {
            mName = name;
            // The name doubles as the default id, so named tasks can be cancelled through
            // cancel(Object) by passing their name.
            mId = name;
        }

        /**
         * Sets an identifier for this task, allowing it to be cancelled by id.
         *
         * @param id Object to identify this task.
         */
        public void setId(Object id) {
            mId = id;
        }

        /** @return Returns the identifier for this task. */
        public Object getId() {
            return mId;
        }

        /**
         * @return True if this task is cancelled (i.e. cannot be an active task).
         */
        public boolean isCanceled() {
            return mCanceled;
        }

        /**
         * This method is called by the Worker when it is ready to execute
         * the task, it's called only if the task is not cancelled.
         */
        public void onSetup() {
        }

        /**
         * Tasks should do all their heavy operations in the onExecute method.
         * It is skipped if the task has been cancelled.
         */
        public abstract void onExecute();

        /**
         * Called on the thread that created the worker after executing the
         * task, unless the task has been cancelled.
         */
        public void onFinish() {
        }

        /**
         * @return A debug string for this task.
         */
        @Override
        public String toString() {
            return mName != null ? mName + " (" + super.toString() + ")" : super.toString();
        }
    }
}
