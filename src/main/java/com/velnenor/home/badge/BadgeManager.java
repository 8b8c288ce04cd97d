package com.velnenor.home.badge;

import android.content.Intent;
import android.os.Handler;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.util.ObserverList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This manages all badging related logic.
 */
public class BadgeManager {

    private final ObserverList<OnBadgeChangeListener> mOnBadgeChangeListeners;
    /**
     * Keyed by Item, so ActivityItem equality decides which badge a lookup finds. Safe for
     * lock-free reads in getBadgeMessage while addOrRemove and readFromStorage change it under the
     * instance lock.
     */
    private final ConcurrentMap<Item, String> mBadgeMap;
    private final Storage mStorage;
    /**
     * Cleared by onDestroy, so the next read or update reloads badges from storage.
     */
    private final AtomicBoolean mIsInitialized;

    /**
     * Constructs the BadgeManager.
     *
     * @param storage The Storage which the manager should use.
     */
    public BadgeManager(Storage storage) {
        mStorage = storage;
        mOnBadgeChangeListeners = new ObserverList<OnBadgeChangeListener>();
        mBadgeMap = new ConcurrentHashMap<Item, String>();
        mIsInitialized = new AtomicBoolean(false);
    }

    /**
     * Unregisters all listeners and clears the cached badges.
     */
    public synchronized void onDestroy() {
        mOnBadgeChangeListeners.unregisterAll();
        // Reset before clearing the map so a later call reloads from storage instead of seeing an
        // empty cache as loaded.
        mIsInitialized.set(false);
        mBadgeMap.clear();
    }

    /**
     * Register a listener to get updates on badge state change.
     *
     * @param listener The callback to receive events
     * @param handler A Handler which the listener will be posted on.
     */
    public void addOnBadgeChangeListener(OnBadgeChangeListener listener, Handler handler) {
        mOnBadgeChangeListeners.registerObserver(listener, handler);
    }

    /**
     * Unregister a listener that was previously registered.
     *
     * @param listener The callback that was previously registered.
     */
    public void removeOnBadgeChangeListener(OnBadgeChangeListener listener) {
        mOnBadgeChangeListeners.unregisterObserver(listener);
    }

    /**
     * Retrieves the message on the badge for an {@link Item}.
     *
     * @param item The item to get the badge message from.
     * @return the badge message for the item or null as there is no badge for the item.
     */
    public String getBadgeMessage(Item item) {
        // Lock-free fast path; readFromStorage checks the flag again under the lock, so only one
        // caller loads.
        if (!mIsInitialized.get()) {
            // There is no need for synchronized here since it is handled in readFromStorage
            readFromStorage();
        }
        return mBadgeMap.get(item);
    }

    /**
     * Handles an intent describing a change on a badge.
     *
     * @param intent The intent to be parsed.
     * @return true if there was a change in the badge state, false otherwise.
     */
    public boolean onReceive(Intent intent) {
        boolean notify = false;
        if (intent != null) {
            String packageName = intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME");
            String className = intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME");
            if (packageName != null && className != null) {
                ActivityItem item = new ActivityItem(packageName, className);
                // A missing SHOW_MESSAGE extra counts as true; false removes the badge whatever
                // MESSAGE holds.
                boolean showMessage = intent.getBooleanExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
                        true);
                String message = intent.getStringExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE");
                if (!showMessage) {
                    message = null;
                }
                // A null message means remove; a missing MESSAGE extra with SHOW_MESSAGE true also
                // removes.
                notify = addOrRemove(item, message);
                if (notify) {
                    // Listeners are notified outside the lock and only on a real change, so
                    // repeating the same message sends no event.
                    notifyBadgeChanged(item);
                }
            }
        }
        return notify;
    }

    private synchronized boolean addOrRemove(ActivityItem item, String message) {
        boolean changed = false;
        // Loads storage first, so a stored badge is not later treated as absent and stored again.
        readFromStorage();
        if (message != null) {
            final String oldMessage = mBadgeMap.get(item);
            // Equal text is not a change and causes no storage write or notification.
            if (!message.equals(oldMessage)) {
                mBadgeMap.put(item, message);
                changed = true;
            }
        } else {
            // Removing a missing badge returns false, so storage is not touched.
            changed = mBadgeMap.remove(item) != null;
        }
        if (changed) {
            // Storage is written inside the lock, so the cache and storage change in the same
            // order as the calls.
            writeToStorage(message, item.getPackageName(), item.getName());
        }
        return changed;
    }

    private void writeToStorage(String message, String packageName, String className) {
        if (message != null) {
            mStorage.insertBadge(message, packageName, className);
        } else {
            mStorage.deleteBadge(packageName, className);
        }
    }

    /**
     * Synchronized with addOrRemove, so loading and updates never interleave.
     */
    private synchronized void readFromStorage() {
        if (!mIsInitialized.get()) {
            Map<Item, String> badgeMap = mStorage.getBadges();
            for (Map.Entry<Item, String> entry : badgeMap.entrySet()) {
                // putIfAbsent keeps any entry already cached, so stored values never overwrite it.
                mBadgeMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
            // Set only after the load, so lock-free readers never skip an incomplete load.
            mIsInitialized.set(true);
        }
    }

    private void notifyBadgeChanged(final Item item) {
        ObserverList.DispatchRunnable<OnBadgeChangeListener> runnable =
                new ObserverList.DispatchRunnable<OnBadgeChangeListener>() {

                    @Override
                    public void run(OnBadgeChangeListener listener) {
                        listener.onBadgeChanged(item);
                    }
                };
        mOnBadgeChangeListeners.notifyObservers(runnable);
    }

    /**
     * This interface needs to be implemented to register as an OnBadgeChangeListener through
     * {@link BadgeManager#addOnBadgeChangeListener(OnBadgeChangeListener, Handler)}.
     * Through this interface you will get callbacks when a badge change occurs (through onBadgeChanged()).
     */
    public interface OnBadgeChangeListener {
        /**
         * Called when the state of a badge observable changes.
         *
         * @param item The Item whose badge has changed.
         */
        public void onBadgeChanged(Item item);
    }
}
