/*
 * Broadcasts each CuiGridViewObserver callback by wrapping the call in a DispatchRunnable and
 * handing it to ObserverList's notifyObservers. There is one method per callback, each forwarding
 * its arguments unchanged.
 */
package com.velnenor.home.cui;

import com.velnenor.home.util.ObserverList;

import java.util.List;

/**
 * The observers of a {@link CuiGridViewBaseAdapter}, with one notify method per
 * {@link CuiGridViewObserver} callback.
 */
public class CuiGridViewObservable extends ObserverList<CuiGridViewObserver> {

    public void notifyChanged() {
        notifyObservers(new DispatchRunnable<CuiGridViewObserver>() {
            @Override
            public void run(CuiGridViewObserver observer) {
                observer.onChanged();
            }
        });
    }

    /**
     * The position is final so the anonymous runnable can capture it. Every observer receives the
     * same index.
     */
    public void viewChanged(final int position) {
        notifyObservers(new DispatchRunnable<CuiGridViewObserver>() {
            @Override
            public void run(CuiGridViewObserver observer) {
                observer.onViewChanged(position);
            }
        });
    }

    public void notifyOrderChanged() {
        notifyObservers(new DispatchRunnable<CuiGridViewObserver>() {
            @Override
            public void run(CuiGridViewObserver observer) {
                observer.onOrderChanged();
            }
        });
    }

    /**
     * The same list object is passed to each observer, not a copy.
     */
    public void notifyItemsChanged(final List<CuiGridItem> modelItems) {
        notifyObservers(new DispatchRunnable<CuiGridViewObserver>() {
            @Override
            public void run(CuiGridViewObserver observer) {
                observer.onItemsChanged(modelItems);
            }
        });
    }
}
