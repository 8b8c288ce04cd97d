package com.velnenor.home.cui;

import java.util.List;

/**
 * Observers can be used by {@link CuiGridViewBaseAdapter CuiGridViewBaseAdapters} to provide updates
 * to a {@link CuiGridView}.
 */
public interface CuiGridViewObserver {
        /**
         * This is called whenever the whole content needs to updated.
         */
        void onChanged();

        /**
         * This is called whenever a view item needs to updated.
         * @param position The position to update.
         */
        void onViewChanged(int position);

        /**
         * This is called when the order of items has changed.
         */
        void onOrderChanged();

        /**
         * This is called whenever an item has changed.
         * @param modelItems The changed grid items.
         */
        void onItemsChanged(final List<CuiGridItem> modelItems);
}
