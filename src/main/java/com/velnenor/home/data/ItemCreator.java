package com.velnenor.home.data;

import android.os.Handler;

import java.util.List;

/**
 * Helper interface for creating items.
 */
public interface ItemCreator {

    /**
     * A listener for retrieving the result after an operation using the
     * {@link ItemCreator}.
     */
    interface ResultListener {
        /**
         * Handle a successful result.
         * @param item The new Item, or null if no new item was added.
         */
        void onResult(Item item);

        /**
         * Notify the listener of a failure.
         * @param errorCode The error code.
         */
        void onFailure(int errorCode);
    }

    /**
     * Create a new item to the home table.
     * @param item The item to create.
     * @param resultListener Handle result after adding the new item to the
     * task queue.
     * @param replyHandler The Handler that was used to create the listener.
     * @return True if it was added to the queue.
     */
    boolean create(Item item, ResultListener resultListener, Handler replyHandler);

    /**
     * Create new items in the home table.
     *
     * @param items The items to create.
     * @param resultListener Handle result after adding the new item to the
     * task queue.
     * @param replyHandler The Handler that was used to create the listener.
     * @return True if it was added to the queue.
     */
    boolean create(List<Item> items, ResultListener resultListener, Handler replyHandler);

    /**
     * Add a copy of an existing item.
     * @param item The item to copy.
     * @param resultListener Handle result after adding the new item to the
     * task queue.
     * @param replyHandler The Handler that was used to create the listener.
     * @return True if it was added to the queue.
     */
    boolean copy(Item item, ResultListener resultListener, Handler replyHandler);

    /**
     * Add an existing item to the home table, nextTo another item.
     * @param nextTo Find a position on the same page as this item.
     * @param item The item to copy, or set the position in this item.
     * @param listener Handle result after adding the new item to the
     * task queue.
     * @param replyHandler The Handler that was used to create the listener.
     * @return True if it was added to the queue.
     */
    boolean add(Item nextTo, Item item, ResultListener listener, Handler replyHandler);

}
