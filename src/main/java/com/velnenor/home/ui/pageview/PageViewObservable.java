/*
 * Sends adapter changes to PageViewObserver listeners: each notify method wraps one observer
 * callback in a DispatchRunnable and passes it to the notifyObservers inherited from ObserverList.
 */
package com.velnenor.home.ui.pageview;

import com.velnenor.home.util.ObserverList;

/**
 * The observers of a {@link PageViewAdapter}, with one notify method per
 * {@link PageViewObserver} callback.
 */
public class PageViewObservable extends ObserverList<PageViewObserver> {

    public void notifyContentChanged() {
        notifyObservers(new DispatchRunnable<PageViewObserver>() {
            @Override
            public void run(PageViewObserver observer) {
                observer.onContentChanged();
            }
        });
    }

    /**
     * uniqueId is final so the anonymous runnable can capture it; each run call passes that same
     * id on unchanged.
     */
    public void notifyPageItemChanged(final long uniqueId) {
        notifyObservers(new DispatchRunnable<PageViewObserver>() {
            @Override
            public void run(PageViewObserver observer) {
                observer.onPageItemChanged(uniqueId);
            }
        });
    }

    public void notifyPageItemOrderChanged() {
        notifyObservers(new DispatchRunnable<PageViewObserver>() {
            @Override
            public void run(PageViewObserver observer) {
                observer.onPageItemOrderChanged();
            }
        });
    }
}
