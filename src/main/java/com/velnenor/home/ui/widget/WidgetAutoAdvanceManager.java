package com.velnenor.home.ui.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Advanceable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A delegate class that handles the auto-advance logic.
 * All widgets are given a chance to advance at ADVANCE_DELAY intervals. In steps of
 * ADVANCE_STAGGER_DELAY to avoid all widgets advancing at the same time.
 */
public class WidgetAutoAdvanceManager {

    /**
     * Time interval between each round of advancing all widgets. This delay is only in effect if
     * {@link #mIsEnabled} is true AND {@link #mIsRunning} is true.
     */
    private static final long ADVANCE_DELAY = 20000; // 20 seconds

    /**
     * Stagger time between each advanced widget to avoid them all advancing at the same time.
     */
    private static final long ADVANCE_STAGGER_DELAY = 250;

    private static final int ADVANCE_MSG = 1;

    private final Map<View, AppWidgetProviderInfo> mWidgetsToAdvance =
            new HashMap<View, AppWidgetProviderInfo>();

    private boolean mIsRunning = false;
    private boolean mIsEnabled = false;
    private long mAdvanceDelayLeft = -1;
    private long mTimeAdvanceMsgSent;

    private final AutoAdvanceHandler mAutoAdvanceHandler;

    public WidgetAutoAdvanceManager() {
        mAutoAdvanceHandler = new AutoAdvanceHandler(this);
    }

    /**
     * Notify the WidgetAutoAdvanceManager that the auto-advance setting has toggled.
     * @param isEnable Flag indicating if auto-advance is enabled or disabled.
     *
     * @see #updateRunning()
     */
    public void enable(boolean isEnable) {
        mIsEnabled = isEnable;
        updateRunning();
    }

    /**
     * Unregisters all widgets and resets state.
     *
     * @see #removeAllWidgets()
     */
    public void onDestroy() {
        removeAllWidgets();
        mIsEnabled = false;
    }

    /**
     * @param hostView The {@link View} that is wrapping the actual widget view.
     * @param appWidgetInfo The widget info part of the hostView.
     */
    public void addWidgetIfNeeded(View hostView, AppWidgetProviderInfo appWidgetInfo) {
        if (hostView != null && appWidgetInfo != null
                && appWidgetInfo.autoAdvanceViewId != -1) {
            View advanceView = hostView.findViewById(appWidgetInfo.autoAdvanceViewId);
            if (advanceView instanceof Advanceable) {
                // Registered only when the provider names an auto-advance view and that view
                // implements Advanceable; the same host view added again replaces its entry.
                mWidgetsToAdvance.put(hostView, appWidgetInfo);
                ((Advanceable) advanceView).fyiWillBeAdvancedByHostKThx();
                updateRunning();
            }
        }
    }

    /**
     * @param hostView The {@link View} that is wrapping the actual widget view.
     */
    public void removeWidget(View hostView) {
        if (mWidgetsToAdvance.containsKey(hostView)) {
            mWidgetsToAdvance.remove(hostView);
            updateRunning();
        }
    }

    public void removeAllWidgets() {
        mWidgetsToAdvance.clear();
        // Drops both the next round and any staggered advance runnables still queued.
        mAutoAdvanceHandler.removeCallbacksAndMessages(null);
        mIsRunning = false;
        mAdvanceDelayLeft = -1;
        mTimeAdvanceMsgSent = 0;
    }

    /**
     * Updates running state, i.e. if we should be auto-advancing or not.
     */
    private void updateRunning() {
        // Advancing runs only while enabled and at least one widget is registered; state changes
        // act only on a transition.
        boolean isRunning = mIsEnabled && !mWidgetsToAdvance.isEmpty();
        if (isRunning != mIsRunning) {
            mIsRunning = isRunning;
            if (isRunning) {
                long delay = ADVANCE_DELAY;
                // -1 means no saved remainder; a saved one is used once and cleared.
                if (mAdvanceDelayLeft != -1) {
                    delay = mAdvanceDelayLeft;
                    mAdvanceDelayLeft = -1;
                }
                sendAdvanceMessage(delay);
            } else {
                if (!mWidgetsToAdvance.isEmpty()) {
                    // Keep the unused part of the current interval so re-enabling resumes the
                    // cycle instead of restarting it; clamped at 0 so an overdue round fires at
                    // once.
                    mAdvanceDelayLeft = Math.max(0, ADVANCE_DELAY
                            - (System.currentTimeMillis() - mTimeAdvanceMsgSent));
                }
                mAutoAdvanceHandler.removeMessages(ADVANCE_MSG); // Remove pending messages
                mAutoAdvanceHandler.removeMessages(0);
            }
        }
    }

    private void sendAdvanceMessage(long delay) {
        mAutoAdvanceHandler.removeMessages(ADVANCE_MSG); // Remove pending messages
        Message msg = mAutoAdvanceHandler.obtainMessage(ADVANCE_MSG);
        mAutoAdvanceHandler.sendMessageDelayed(msg, delay);
        // Remembered so a pause can compute how much of the interval was left.
        mTimeAdvanceMsgSent = System.currentTimeMillis();
    }

    private static class AutoAdvanceHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the manager alive.
         */
        private final WeakReference<WidgetAutoAdvanceManager> mManager;

        public AutoAdvanceHandler(WidgetAutoAdvanceManager manager) {
            mManager = new WeakReference<WidgetAutoAdvanceManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            WidgetAutoAdvanceManager manager = mManager.get();
            switch (msg.what) {
                case ADVANCE_MSG:
                    int delayFactor = 0;
                    for (final View hostView : manager.mWidgetsToAdvance.keySet()) {
                        int advanceViewId = manager.mWidgetsToAdvance.get(hostView).autoAdvanceViewId;
                        // Looked up again each round because the host view's children may have
                        // changed since registration.
                        final View advanceView = hostView.findViewById(advanceViewId);

                        // Each widget advances 250 ms after the previous one, e.g. the fourth one
                        // 750 ms into the round.
                        long delay = ADVANCE_STAGGER_DELAY * delayFactor;
                        if (advanceView instanceof Advanceable) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((Advanceable) advanceView).advance();
                                }
                            }, delay);
                        }
                        delayFactor++;
                    }

                    // Schedules the next round, so the cycle repeats every 20 seconds while
                    // running.
                    manager.sendAdvanceMessage(ADVANCE_DELAY);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
