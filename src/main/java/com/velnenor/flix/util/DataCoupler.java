package com.velnenor.flix.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Data coupler to couple a count of data items with a number output items.
 * <p>
 * The coupler contains a total of <i>available input data</i>.<br>
 * The coupler contains a total of <i>available output items</i>.<br>
 * The coupler has a <i>top output item</i> pointer into the <i>output items</i>.
 * The coupler has a <i>top input data index</i> pointer into the <i>input data</i>.<br>
 * </p>
 */
public class DataCoupler {

    public static final int UNINITIALIZED = Integer.MIN_VALUE;

    /**
     * NONE is -Integer.MAX_VALUE, one above UNINITIALIZED, so the two markers never compare equal.
     */
    public static final int NONE = -Integer.MAX_VALUE;

    /**
     * A number greater than or equal to the nbr of output items.
     */
    public static final int INFINITE = Integer.MAX_VALUE;

    public static final int DIRECTION_UNKNOWN = 0;

    public static final int DIRECTION_POSITIVE = 1;

    public static final int DIRECTION_NEGATIVE = -1;

    /**
     * Input data indices held by the output items, ordered starting from the top item.
     */
    private final LinkedList<Integer>
            mSortedOutputItems;

    private final List<Listener> mListeners;

    /**
     * Output item count.
     */
    private int mOutputItemCount;

    /**
     * Input data index shown by the top output item.
     */
    private int mTopData;

    /**
     * Index of the output item holding the top input data.
     */
    private int mTopItem;

    /**
     * Minimal input index, inclusive.
     */
    private int mInputMin;

    /**
     * Maximal input index, exclusive.
     */
    private int mInputMax;

    private int mDiff;
    private float mPosition;


    /**
     * Constructs a data coupler with an indefinite output item count.
     */
    public DataCoupler() {
        this(INFINITE);
    }

    /**
     * Constructs a data coupler.
     *
     * @param outputItemCount The maximum/capped nbr of output items.
     */
    public DataCoupler(int outputItemCount) {
        mOutputItemCount = outputItemCount;
        mListeners = new ArrayList<Listener>();
        mSortedOutputItems = new LinkedList<Integer>();
        // UNINITIALIZED + 1 equals NONE; it marks that no position has been set yet, so the first
        // moveTo fills every item.
        mTopData = UNINITIALIZED + 1;
        mPosition = UNINITIALIZED + 1;
        reset();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Set the input range for the feeding of the output items.
     * First index, inclusive, and the number of input data.
     */
    public void setInputDataRange(int first, int count) {
        setInputDataRange(first, count, true);
    }

    /**
     * Set the input range for the feeding of the output items.
     *
     * @param first,   first input index, inclusive
     * @param count,   number of input data
     * @param refresh, set to true to update the input range immediately
     */
    public void setInputDataRange(int first, int count, boolean refresh) {
        mInputMin = first;
        mInputMax = first + count;
        if (refresh) {
            refresh();
        }
    }

    public int getInputDataCount() {
        return mInputMax - mInputMin;
    }

    /**
     * Set output item count.
     */
    public void setOutputItemCount(int outputItemCount) {
        mOutputItemCount = outputItemCount;
        reset();
    }

    public int getOutputItemCount() {
        return mOutputItemCount;
    }

    /**
     * Gets which input data that is/should be added as an item to the given output item.
     */
    public int getDataIndex(int itemIndex) {
        // Output items form a ring starting at mTopItem; items before the top belong to the
        // wrapped round, one full item count further in the data.
        boolean wrap = itemIndex < mTopItem;
        int i = mTopData + (wrap ? mOutputItemCount : 0) + itemIndex - mTopItem;
        // make sure to never return an output item that is outside of our data count
        if (i < mInputMin || i >= mInputMax) {
            i = NONE;
        }
        return i;
    }

    /**
     * Gets the item that displays the input data at a given index.
     *
     * @param dataIndex, the input data index
     * @return the output item index
     */
    public int getItemIndex(int dataIndex) {
        // Java's remainder keeps the sign, so negatives are shifted up, e.g. -1 with 5 items gives
        // 4.
        int modulo = dataIndex % mOutputItemCount;
        return modulo < 0 ? modulo + mOutputItemCount : modulo;
    }

    public float getPosition() {
        return mPosition;
    }

    public int getTopItem() {
        return mTopItem;
    }

    public int getTopData() {
        return mTopData;
    }

    public int getCurrentDirection() {
        // A jump of more than twice the item count, or a full refill, is reported as no direction.
        return (mDiff == 0f || mDiff == INFINITE || Math.abs(mDiff) > mOutputItemCount * 2) ? 0
                : mDiff < 0f ? DataCoupler.DIRECTION_NEGATIVE : DataCoupler.DIRECTION_POSITIVE;
    }

    /**
     * Resets this instance.
     */
    public void reset() {
        mSortedOutputItems.clear();
        if (mOutputItemCount == INFINITE) {
            // An indefinite item count holds no items until a count is set.
            return;
        }
        for (int i = 0; i < mOutputItemCount; i++) {
            // Integer.MIN_VALUE equals UNINITIALIZED, so the first data put in each item fires
            // onItemActive.
            mSortedOutputItems.addLast(Integer.MIN_VALUE);
        }
        refresh();
    }

    /**
     * Refresh this data coupler like when the data range has changed.
     */
    public void refresh() {
        // Before the first moveTo nothing is filled; afterwards the top is cleared so the same
        // position refills every item from the new range.
        if (mPosition != UNINITIALIZED + 1) {
            mTopData = UNINITIALIZED + 1;
            moveTo(mPosition);
        }
    }

    public void move(float delta) {
        moveTo(mPosition + delta);
    }

    /**
     * Moves to a given position.
     */
    public void moveTo(float pos) {
        // The top data index is the ceiling of the position, e.g. 2.3 shows data 3 at the top.
        int top = (int) Math.ceil(pos);
        if (top != mTopData) {
            int nbrOfItems = mOutputItemCount;
            mDiff = mTopData == UNINITIALIZED + 1 ? INFINITE : top - mTopData;
            int items = Math.abs(mDiff);
            // A small move backwards (or zero) recycles items from the back to the front, one item
            // per step of the difference.
            if (items < nbrOfItems && !(mDiff > 0)) {
                // remove from back, prepend to front
                for (int i = 0; i < items; ++i) {
                    Integer old = mSortedOutputItems.removeLast();
                    int idx = mTopData - 1 - i;
                    // not in range?
                    if (idx < mInputMin || idx >= mInputMax) {
                        idx = NONE;
                    }
                    mSortedOutputItems.addFirst(idx);

                    // Items that stay empty (NONE to NONE) fire no callbacks.
                    if (old != NONE || idx != NONE) {
                        updateData((mTopItem + nbrOfItems - 1) % nbrOfItems, old, idx);
                    }
                    --mTopItem;
                    if (mTopItem < 0) {
                        mTopItem += nbrOfItems;
                    }
                }
            } else {
                // remove from front, append to back
                if (items >= nbrOfItems) {
                    items = nbrOfItems;
                    int oldTop = mTopItem;
                    mTopData = top - nbrOfItems;
                    mTopItem = top % nbrOfItems;
                    if (mTopItem < 0) {
                        mTopItem += nbrOfItems;
                    }

                    for (int i = oldTop; i < mTopItem; ++i) {
                        mSortedOutputItems.addLast(mSortedOutputItems.removeFirst());
                    }
                    for (int i = oldTop; i > mTopItem; --i) {
                        mSortedOutputItems.addFirst(mSortedOutputItems.removeLast());
                    }
                }

                for (int i = 0; i < items; ++i) {
                    Integer old = mSortedOutputItems.removeFirst();
                    int idx = mTopData + nbrOfItems + i;
                    // not in range?
                    if (idx < mInputMin || idx >= mInputMax) {
                        idx = NONE;
                    }
                    mSortedOutputItems.addLast(idx);

                    if (old != NONE || idx != NONE) {
                        updateData(mTopItem, old, idx);
                    }
                    ++mTopItem;
                    if (mTopItem >= nbrOfItems) {
                        mTopItem -= nbrOfItems;
                    }

                }
            }
            mTopData = top;
        }
        mPosition = pos;
    }

    private void updateData(int i, int fromData, int toData) {
        int nbr = mListeners.size();
        // Becoming inactive wins over becoming active, and onItemDataUpdated fires in either case
        // after it.
        if (toData == NONE) {
            for (int j = 0; j < nbr; ++j) {
                mListeners.get(j).onItemInactive(i);
            }
        } else if (fromData == NONE || fromData == UNINITIALIZED) {
            for (int j = 0; j < nbr; ++j) {
                mListeners.get(j).onItemActive(i);
            }
        }
        for (int j = 0; j < nbr; ++j) {
            mListeners.get(j).onItemDataUpdated(i, fromData, toData);
        }
    }

    public interface Listener {
        void onItemInactive(int i);

        void onItemActive(int i);

        void onItemDataUpdated(int i, int fromData, int toData);
    }

}
