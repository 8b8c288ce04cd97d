package com.velnenor.home.model;

/**
 * Observer for {@link com.velnenor.home.model.Model}s to be notified of
 * changes which are not covered by going through the Model class in a
 * non-presentation-invalidating fashion.
 */
public interface ModelObserver {

    /**
     * Called for significant changes to the collection. Reloading the relevant
     * user interface is therefore in order. Should mostly consist of either all
     * resources having been changed, or neither (e.g. loading of model).
     */
    void onModelChanged();

    /**
     * Called when the given unique id is changed. Can be when an update has
     * been made to a Item's resource or when a new Item is added to the
     * Model.
     *
     * @param itemUniqueId the unique id for the Item with changes.
     */
    void onModelItemChanged(long itemUniqueId);

    /**
     * Called when the order of the existing items in the Model is
     * changed, such as when items are added to or removed from the Model.
     */
    void onModelOrderChanged();
}
