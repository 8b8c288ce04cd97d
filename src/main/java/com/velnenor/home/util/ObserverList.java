package com.velnenor.home.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A list of observers that can be notified with the notifyObservers() method. The observers will be
 * called in the order they are registered. If a handler is attached to an observer during
 * registration, changes in that element are posted asynchronously.
 *
 * @param <Type> the observer type.
 */
public class ObserverList<Type> {

    private List<ObserverData> mObserverList = new ArrayList<ObserverData>();
    /**
     * Fair lock, so waiting writers are not starved by readers.
     */
    private final ReadWriteLock mObserverListLock = new ReentrantReadWriteLock(true);

    private class ObserverData {
        public Type observerRef;
        public Handler handler;

        public ObserverData(Type observer, Handler handler) {
            this.observerRef = observer;
            this.handler = handler;
        }
    }

    /**
     * Action to perform on each observer during notification.
     *
     * @param <Type> The observer type.
     */
    public abstract static class DispatchRunnable<Type> {
        /**
         * @param observer The observer to perform the action on.
         */
        public abstract void run(Type observer);
    }

    /**
     * Get the synchronized registration state for the observer.
     *
     * @param observer The observer to check.
     * @return True if the observer is registered.
     * @throws IllegalArgumentException if the observer is null.
     */
    public boolean isRegistered(Type observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null");
        }
        mObserverListLock.readLock().lock();
        try {
            for (ObserverData observerData : mObserverList) {
                // Identity comparison: an observer equal to but not the same object as a
                // registered one is not matched.
                if (observerData.observerRef == observer) {
                    return true;
                }
            }
        } finally {
            mObserverListLock.readLock().unlock();
        }
        return false;
    }

    /**
     * Adds an observer to the list of observers to be notified, provided it isn't already
     * registered. If you want to register an observer that has a handler
     * {@link #registerObserver(Object, Handler)}.
     *
     * @param observer The observer to add.
     * @throws IllegalArgumentException if the observer is null or already registered.
     */
    public void registerObserver(Type observer) {
        registerObserver(observer, null);
    }

    /**
     * Adds an observer to the list of observers to be notified, provided it isn't already
     * registered. It will use the Handler to send asynchronous notifications. If no Handler is
     * supplied this observer will be notified synchronously.
     *
     * @param observer The observer to register.
     * @param callbackHandler The handler to use for notifying the observer or null.
     * @throws IllegalArgumentException if the observer is null or already registered.
     */
    public void registerObserver(Type observer, Handler callbackHandler) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null");
        }

        mObserverListLock.writeLock().lock();
        try {
            for (ObserverData observerElement : mObserverList) {
                Type observerRef = observerElement.observerRef;
                if (observerRef == observer) {
                    // Duplicate registration is rejected so each observer is notified once per
                    // call.
                    throw new IllegalArgumentException("The observer is already registered");
                }
            }
            ObserverData observerData = new ObserverData(observer, callbackHandler);
            mObserverList.add(observerData);
        } finally {
            mObserverListLock.writeLock().unlock();
        }
    }

    /**
     * Removes an observer from the list of observers to be notified, provided it is registered.
     *
     * @param observer The observer to unregister.
     */
    public void unregisterObserver(Type observer) {
        mObserverListLock.writeLock().lock();
        try {
            for (Iterator<ObserverData> iter = mObserverList.iterator(); iter.hasNext();) {
                ObserverData observerData = iter.next();
                Type observerItem = observerData.observerRef;
                // Stops after the first match; unregistering an unknown or null observer does
                // nothing.
                if (observerItem == observer) {
                    iter.remove();
                    break;
                }
            }
        } finally {
            mObserverListLock.writeLock().unlock();
        }
    }


    /**
     * Unregister all currently registered observers.
     */
    public void unregisterAll() {
        mObserverListLock.writeLock().lock();
        try {
            mObserverList.clear();
        } finally {
            mObserverListLock.writeLock().unlock();
        }
    }

    /**
     * Notifies all registered observers. Observers registered with a handler are notified by
     * posting to that handler, the others are notified directly.
     *
     * @param runnable The runnable that performs the actual action for the observers.
     */
    public void notifyObservers(final DispatchRunnable<Type> runnable) {
        // The write lock blocks registration changes during dispatch; a synchronous observer that
        // registers or unregisters from its callback runs on the same thread, and the reentrant
        // lock lets it through; dispatch iterates over a copy, so the change applies from the
        // next call.
        mObserverListLock.writeLock().lock();
        try {
            for (Iterator<ObserverData> iter =
                    new ArrayList<ObserverData>(mObserverList).iterator(); iter.hasNext();) {
                ObserverData observerData = iter.next();
                Type observerItem = observerData.observerRef;
                if (observerItem != null) {
                    Handler observerHandler = observerData.handler;
                    // Without a handler the observer is called on the notifying thread while the
                    // lock is held; with one, the call runs later on the handler's thread, after
                    // the lock is released.
                    if (observerHandler == null) {
                        runnable.run(observerItem);
                    } else {
                        observerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The posted call still runs even if the observer was unregistered
                                // after posting.
                                runnable.run(observerItem);
                            }
                        });
                    }
                }
            }
        } finally {
            mObserverListLock.writeLock().unlock();
        }
    }

    /**
     * Get the registration state.
     *
     * @return True if there are no registered observers.
     */
    public boolean isEmpty() {
        mObserverListLock.readLock().lock();
        try {
            return mObserverList.isEmpty();
        } finally {
            mObserverListLock.readLock().unlock();
        }
    }
}
