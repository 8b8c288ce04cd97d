/*
 * Gives PageView adapters one private PageViewObservable: subclasses call the notify methods to
 * forward changes to it, and observers are added and removed on the same observable through
 * registerObserver and unregisterObserver.
 */
package com.velnenor.home.presenter;

import com.velnenor.home.model.ModelObserver;
import com.velnenor.home.ui.pageview.PageViewAdapter;
import com.velnenor.home.ui.pageview.PageViewObservable;
import com.velnenor.home.ui.pageview.PageViewObserver;

/**
 * Base adapter class for adapters shown in the PageView.
 */

public abstract class PageViewBaseAdapter implements PageViewAdapter, ModelObserver {

    /**
     * Helper to dispatch notifications to the PageView.
     */
    private final PageViewObservable mObservable = new PageViewObservable();

    public void notifyContentChanged() {
        mObservable.notifyContentChanged();
    }

    public void notifyPageItemChanged(long uniqueId) {
        mObservable.notifyPageItemChanged(uniqueId);
    }

    public void notifyPageItemOrderChanged() {
        mObservable.notifyPageItemOrderChanged();
    }

    /**
     * Registration goes to the same observable that the notify methods use, so a registered
     * observer is reached by later notifications.
     */
    @Override
    public void registerObserver(PageViewObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(PageViewObserver observer) {
        mObservable.unregisterObserver(observer);
    }

}
