package com.velnenor.flix.debug;

import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

/**
 * The watchdog can detect overly long drawing updates in the drawing (UI) thread, and can
 * optionally log the stack trace in the hanging thread.
 * While the hang lasts, the watchdog can keep logging the stack trace at an interval, and it
 * logs the duration of the hang once the update flow has recovered.
 */
public class DrawingWatchdog implements Runnable {

    private static final String TAG = DrawingWatchdog.class.getName();

    private final Object mHangLock = new Object();
    private final long mAllowedHangDuration;
    private final long mStackTraceInterval;
    private String mMethodTraceFilesPrefix;
    private int mStackTraceLength;
    private int mMethodTraceIndex;
    private Thread mThread;
    private long mUpdateTime;
    private boolean mFirstUpdate;
    private boolean mHanged;
    private long mHangDuration;

    /**
     * Creates the watchdog
     *
     * @param allowedHangDuration the duration (in milliseconds) which the watchdog regards
     * as a hang
     */
    public DrawingWatchdog(final long allowedHangDuration) {
        this(allowedHangDuration, 0L);
    }

    /**
     * Creates the watchdog that logs stack-traces on hangs
     *
     * @param allowedHangDuration the duration (in milliseconds) which the watchdog regards
     * as a hang
     * @param stackTraceInterval  duration between stack traces
     *                            (in milliseconds), less than or equal to 0 for no repetition
     *                            (default)
     */
    public DrawingWatchdog(final long allowedHangDuration, final long stackTraceInterval) {
        this(allowedHangDuration, stackTraceInterval, null);
    }

    /**
     * Creates the watchdog that writes Android method trace files on hangs
     *
     * @param allowedHangDuration    the duration (in milliseconds) which the watchdog regards
     * as a hang
     * @param methodTraceFilesPrefix the prefix of Android method trace files written on hangs
     * (Method trace files will be written to '/sdcard/' with name '<code><i>
     * prefix</i>1.trace</code>', '<code><i>prefix</i>2.trace</code>' etc.)
     */
    public DrawingWatchdog(final long allowedHangDuration,
            final String methodTraceFilesPrefix) {
        this(allowedHangDuration, 0L, methodTraceFilesPrefix);
    }

    /**
     * @param allowedHangDuration    the duration (in milliseconds) which the watchdog regards
     * as a hang
     * @param stackTraceInterval     duration between stack traces
     *                               (in milliseconds), less than or equal to 0 for no
     *                               repetition (default)
     * @param methodTraceFilesPrefix the prefix of Android method trace files written on hangs
     *                               (Method trace files will be written to '/sdcard/'
     *                               with name '<code><i>prefix</i>1.trace</code>',
     *                               '<code><i>prefix</i>2.trace</code>' etc.). Use null
     *                               for no writing of Android method trace files.
     */
    public DrawingWatchdog(final long allowedHangDuration, final long stackTraceInterval,
            final String methodTraceFilesPrefix) {
        mAllowedHangDuration = allowedHangDuration;
        mStackTraceInterval = stackTraceInterval;
        mStackTraceLength = Integer.MAX_VALUE;
        mMethodTraceFilesPrefix = methodTraceFilesPrefix;
    }

    /**
     * Set the desired size of stack traces (in rows)
     *
     * @param stackTraceLength the length in rows
     */
    public void setStackTraceLength(final int stackTraceLength) {
        mStackTraceLength = stackTraceLength;
    }

    /**
     * Start the hang detection
     */
    public void start() {
        // Restarting interrupts the old thread before a new one replaces it, so only one watchdog
        // thread runs per instance.
        synchronized (this) {
            if (mThread != null) {
                stop();
            }
            // No hang can be reported until update() has been called once after start, so a slow
            // first frame is not counted.
            mFirstUpdate = true;
            mThread = new Thread(this);
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    /**
     * Stop the hang detection
     */
    public void stop() {
        synchronized (this) {
            if (mThread != null) {
                mThread.interrupt();
            }
        }
    }

    /**
     * Updates the timer to tell it that the data flow did not hang. Call this each time the drawing
     * has completed.
     */
    public void update() {
        // Waking the watchdog under the lock keeps it from missing a recovery between its mHanged
        // check and wait().
        synchronized (mHangLock) {
            if (mHanged) {
                mHanged = false;
                // Measured against the last update time, before that time is refreshed below, so
                // this is the full hang length.
                mHangDuration = SystemClock.uptimeMillis() - mUpdateTime;
                mHangLock.notifyAll();
            }
        }
        // Written outside the lock; the watchdog thread reads it without synchronization and may
        // see a stale value.
        mUpdateTime = SystemClock.uptimeMillis();
        mFirstUpdate = false;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        main:
        try {
            if (Thread.interrupted()) {
                break main;
            }
            synchronized (this) {
                // Only the thread made by start() may run this, since stop() interrupts that
                // thread alone.
                if (Thread.currentThread() != mThread) {
                    throw new IllegalStateException("run() must not be called explicitly.");
                }
            }
            while (!Thread.interrupted()) {
                if (!mFirstUpdate
                        && SystemClock.uptimeMillis() > mUpdateTime + mAllowedHangDuration) {
                    Log.w(TAG, "Detected hang above allowed duration of " + mAllowedHangDuration
                        + " ms:");
                    logStackTrace("main", mStackTraceLength);
                    if (mMethodTraceFilesPrefix != null) {
                        Debug.startMethodTracing(mMethodTraceFilesPrefix + ++mMethodTraceIndex);
                    }
                    // With no interval the watchdog blocks until update() clears the hang, logging
                    // one trace only.
                    if (mStackTraceInterval <= 0L) {
                        synchronized (mHangLock) {
                            mHanged = true;
                            while (mHanged) {
                                mHangLock.wait();
                            }
                        }
                    } else {
                        boolean hanged;
                        synchronized (mHangLock) {
                            mHanged = true;
                            hanged = true;
                        }
                        while (hanged) {
                            // Each pass waits one interval and logs another trace while the hang
                            // lasts, e.g. 500 ms gives a trace every 500 ms.
                            long waitLeft = mStackTraceInterval;
                            synchronized (mHangLock) {
                                if (mHanged) {
                                    mHangLock.wait(waitLeft);
                                }
                                hanged = mHanged;
                            }
                            if (hanged) {
                                long hangDuration = SystemClock.uptimeMillis() - mUpdateTime;
                                Log.v(TAG, "Stack trace after hang of " + hangDuration + " ms:");
                                logStackTrace("main", mStackTraceLength);
                            }
                        }
                    }
                    if (mMethodTraceFilesPrefix != null) {
                        Debug.stopMethodTracing();
                        final String message =
                            "Wrote method trace file /sdcard/" +
                            mMethodTraceFilesPrefix +
                            mMethodTraceIndex + ".trace";
                        Log.w(TAG, message);
                    }
                    long hangDuration;
                    synchronized (mHangLock) {
                        hangDuration = mHangDuration;
                    }
                    Log.w(TAG, "Detected hang was " + hangDuration + " ms");
                }
                // Polling at the allowed duration means a hang is noticed between 1 and 2 times
                // that duration after the last update.
                Thread.sleep(mAllowedHangDuration);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Logs only the first thread whose name matches; if none matches nothing is logged.
     */
    private static void logStackTrace(final String threadName, final int stackTraceLength) {
        Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> traceEntry : traceMap.entrySet()) {
            Thread thread = traceEntry.getKey();
            if (!threadName.equals(thread.getName())) {
                continue;
            }
            Log.v(TAG, "Thread " + thread.getName());
            StackTraceElement[] stackTrace = traceMap.get(thread);
            // The constructor defaults the length to Integer.MAX_VALUE, so the whole trace is
            // logged unless a shorter length is set.
            int nbrRows = Math.min(stackTraceLength, stackTrace.length);
            for (int j = 0; j < nbrRows; j++) {
                Log.v(TAG, "\tat " + stackTrace[j]);
            }
            break;
        }
    }
}
