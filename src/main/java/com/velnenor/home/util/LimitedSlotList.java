package com.velnenor.home.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Backed by a static list that offers indexes to the data,
 * a user can not add more elements then what is defined by maxCapacity.
 * The constructor supplied value of maxCapacity is an iron capacity of the list.
 *
 * @param <V> the type of the object contained within the list.
 */
public class LimitedSlotList<V> implements Iterable<V> {

    private final int mMaxSize;
    private ArrayList<V> mList;

    /**
     * Construct a default list.
     * @param maxCapacity is the maximum size of the list. It can not grow over this value.
     */
    public LimitedSlotList(int maxCapacity) {

        mMaxSize = maxCapacity;
        // Every slot is pre-filled with null, so the backing list always has exactly maxCapacity
        // entries and null marks a free slot.
        mList = new ArrayList<V>(maxCapacity);

        for (int i = 0; i < mMaxSize; i++) {
            mList.add(null);
        }

    }

    /**
     * Get an object in a specific index.
     * @param index the index for where the object is stored.
     * @return an instance of the object or null if no object was found.
     */
    public V get(int index) {
        if (index < 0 || index >= mMaxSize) {
            return null;
        }
        return mList.get(index);
    }

    /**
     * Add a new object to the list. It will be added to the first available slot.
     * @param object the object to add.
     * @return true if the object could be added, if there was a free slot to host the object.
     */
    public boolean add(V object) {
        int index = getAvailableIndex();
        if (index == -1) {
            return false;
        }
        // Fills the lowest free index, so removals leave holes that later adds reuse first.
        return set(index, object);
    }

    /**
     * Add a new object to the list. If the index was occupied it will be overwritten.
     * @param index the index which the object should be placed.
     * @param object the object to add.
     * @return true if the object could be added, false if the index was illegal.
     */
    public boolean set(int index, V object) {

        if (index < 0 || index >= mMaxSize) {
            return false;
        }

        mList.set(index, object);
        return true;
    }

    /**
     * Remove the object from the list. If the object does not exist nothing happens.
     * @param object the object to be removed.
     * @return true if the object could removed, false if nothing happened.
     */
    public boolean remove(V object) {
        int index = getIndex(object);
        if (index != -1) {
            // The slot is emptied rather than removed, keeping the indexes of other elements
            // stable.
            mList.set(index, null);
            return true;
        }
        return false;
    }

    /**
     * Remove an object in a specific index.
     * @param index the index for where the object is stored.
     * @return an instance of the removed object or null if no object was found.
     */
    public V remove(int index) {
        if (index < 0 || index >= mMaxSize) {
            return null;
        }
        return mList.set(index, null);
    }

    /**
     * @return true if the object is added to the list, false otherwise.
     */
    public boolean contains(V object) {
        // A null argument matches any free slot, so contains(null) is true whenever the list is
        // not full.
        return mList.contains(object);
    }

    /**
     * @return the maximum capacity of the list, also the current
     * capacity because the capacity is never adjusted.
     */
    public int size() {
        // Always the capacity, not the number of stored objects.
        return mMaxSize;
    }

    @Override
    public Iterator<V> iterator() {
        return new Iterator<V>() {
            private Iterator<V> mIterator;

            {
                // Iterates a snapshot of non-null entries, so changes after creation are not seen
                // and empty slots are skipped.
                mIterator = get().iterator();
            }

            @Override
            public boolean hasNext() {
                return mIterator.hasNext();
            }

            @Override
            public V next() {
                return mIterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private Collection<V> get() {
        ArrayList<V> list = new ArrayList<V>();

        for (int i = 0; i < mMaxSize; i++) {
            V object = get(i);
            if (object != null) {
                list.add(object);
            }
        }
        return list;
    }

    private int getAvailableIndex() {
        int index = -1;

        for (int i = 0; i < mMaxSize; i++) {
            V instance = get(i);
            if (instance == null) {
                index = i;
                break;
            }
        }

        return index;
    }

    private int getIndex(V object) {
        // Only the first matching occurrence is found when the same object is stored more than
        // once.
        return mList.indexOf(object);
    }
}
