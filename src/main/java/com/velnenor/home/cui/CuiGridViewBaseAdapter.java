package com.velnenor.home.cui;

import java.util.List;

/**
 * An base adapter with default implementations.
 * An {@link CuiGridView} can be bound to subclasses of this type to provide
 * content for the {@link CuiGridView}.
 */
public abstract class CuiGridViewBaseAdapter {

    /**
     * Shared by all observers of this adapter. onDestroy clears every one of them, not just a
     * single view.
     */
    private final CuiGridViewObservable mObservable = new CuiGridViewObservable();

    /**
     * This can notify any observer that contents has changed.
     * Observers are mainly used for the {@link CuiGridView}
     */
    public void notifyContentChanged() {
        mObservable.notifyChanged();
    }

    /**
     * This notifies any observer that a view at one changed index has changed.
     *
     * @param index The index of the model that should be updated.
     */
    public void notifyViewChanged(int index) {
        mObservable.viewChanged(index);
    }

    /**
     * This can notify any observer that the order of content has changed.
     * Observers should respond by updating all of it's views.
     * Observers are used for {@link CuiGridView}.
     */
    public void notifyOrderChanged() {
        mObservable.notifyOrderChanged();
    }

    /**
     * This notifies any observer that the Grid Items associated with this
     * adapter have been changed (name, image, etc).
     * @param modelItems The changed grid items.
     */
    public void notifyItemsChanged(final List<CuiGridItem> modelItems) {
        mObservable.notifyItemsChanged(modelItems);
    }

    /**
     * Register an observer.
     *
     * @param observer The observer.
     */
    public void registerObserver(CuiGridViewObserver observer) {
        mObservable.registerObserver(observer);
    }

    /**
     * Unregister an observer.
     *
     * @param observer The observer.
     */
    public void unregisterObserver(CuiGridViewObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Returns the number of items in the adapter.
     * @return The number of items currently in the adapter.
     */
    public abstract int getCount();

    /**
     * Retrieves the CUI View for an item in the grid. The number of items
     * is given by {@link #getCount()}.
     * @param position The position of this item.
     * @return The item to display for the CUI grid.
     */
    public abstract CuiGridItemView getItemView(int position);

    /**
     * Updates the CUI View for an item in a grid if needed.
     * @param itemView The CUI View for a model.
     * @param position The position for the model.
     */
    public abstract void updateItemView(CuiGridItemView itemView, int position);

    /**
     * Retrieves the {@link CuiGridItem.CuiGridItemType} for an item.
     * @param position The corresponding menu item index for the item.
     * @return The corresponding custom UI grid item type.
     */
    public abstract CuiGridItem.CuiGridItemType getGridItemType(int position);


    /**
     * Unregisters every observer. After this call, notifications reach no grid view until one
     * registers again.
     */
    public void onDestroy() {
        mObservable.unregisterAll();
    }

    /**
     * A model-level change is treated as a full content change, so attached grids rebuild all item
     * views.
     */
    public void onModelChanged() {
        notifyContentChanged();
    }

    /**
     * Updates the item at an index.
     * @param index The index to update.
     */
    public void onModelItemChanged(int index) {
        // Only the view at this index is refreshed. The index must match the grid's item order.
        notifyViewChanged(index);
    }

}
