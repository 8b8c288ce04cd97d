package com.velnenor.flix.debug;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Generates keypresses on a background thread, optionally after a delay. This can be used to
 * test the robustness of event handling.
 */
public final class KeypressGenerator {

    protected static final boolean LOG_KEYPRESSES = false;

    protected static final int KEYCODE_NONE = 0;

    private static final String TAG = KeypressGenerator.class.getSimpleName();

    protected Instrumentation mInstrumentation;
    protected Handler mHandler;

    /**
     * Create this class instance and start its handler thread.
     */
    public KeypressGenerator() {
        mInstrumentation = new Instrumentation();
        HandlerThread handlerThread = new HandlerThread("KeypressGeneratorThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper() blocks until the thread has started and returns null only if the thread is
        // no longer alive.
        if (looper == null) {
            throw new IllegalStateException("Thread looper is null.");
        }
        mHandler = new Handler(looper);
    }

    /**
     * Delays the keypresses queued after this call by the specified amount of time.
     *
     * @param delayMillis delay before the next event is generated
     */
    public void delayNextKeypress(final int delayMillis) {
        // Key code 0 makes the queued task only sleep, so later keypresses are delayed in order.
        generateKeypress(KEYCODE_NONE, delayMillis);
    }

    /**
     * Start key generation
     *
     * @param keyCode any key code supported by KeyEvent
     */
    public void generateKeypress(final int keyCode) {
        generateKeypress(keyCode, 0);
    }

    /**
     * Start key generation
     *
     * @param keyCode any key code supported by KeyEvent
     * @param delayMillis delay before an event is generated
     */
    public void generateKeypress(final int keyCode, final int delayMillis) {
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (delayMillis > 0) {
                            try {
                                // The sleep runs on the handler thread and holds back every task
                                // queued after it.
                                Thread.sleep(delayMillis);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (keyCode != KEYCODE_NONE) {
                            // This blocks until the key events are handled; Instrumentation
                            // forbids calling it from the main thread, which is why a separate
                            // thread is used.
                            mInstrumentation.sendKeyDownUpSync(keyCode);
                        }
                    }
                });
    }

}
