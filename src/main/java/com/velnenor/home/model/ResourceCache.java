package com.velnenor.home.model;

import com.velnenor.home.data.Item;

import java.util.List;

/**
 * A cache handler that manages the binding between the visible widgets in the content and their
 * resources. The content manages {@link com.velnenor.home.data.Item}s, which in turn contain a
 * certain identifier that does determine what resources that needs to be provided. Each
 * {@link com.velnenor.home.data.Item} is cached and is used to provide the resource.
 */
public interface ResourceCache {

    /**
     * Adds the specific resource item to the cache. If the resource already exists for the
     * specified {@link Item} nothing happens.
     * @param item
     *            source of the resource.
     * @param resourceCacheItem
     *            The actual resource to cache.
     */
    void addResource(Item item, ResourceCacheItem resourceCacheItem);

    /**
     * Removes the resource that belongs to the specified {@link Item}.
     * @param item
     *            the {@link Item} the resource provided from.
     * @return The cached item, or <code>null</code> if nothing was cached.
     */
    ResourceCacheItem removeResource(Item item);

    /**
     * Removes the resources that belongs to the specified items.
     * @param items
     *            the list of {@link Item}s that are mapped to the resources that should be removed
     *            from the cache.
     * @return A {@link List} with the cached items that were removed from the cache, if any.
     */
    List<ResourceCacheItem> removeResources(List<Item> items);

    /**
     * Removes all the resources from the cache.
     */
    void clear();

    /**
     * Updates the specified resource for the specified {@link Item}. Nothing will occur if the
     * {@link Item} is not mapped to a resource in the cache.
     * @param item
     *            The {@link Item} used as key.
     * @param resource
     *            The new resource for that {@link Item}.
     */
    void updateResource(Item item, ResourceCacheItem resource);

    /**
     * Returns the resource that the specified item is mapped to, or <code>null</code> if there
     * is no resource in the cache mapped to the specified key.
     * @param item
     *            The {@link Item} that is used to locate the resource,
     * @return The cached resource that the specified item is linked to, or <code>null</code>.
     */
    ResourceCacheItem getResource(Item item);

    /**
     * Iterates through the resource cache.
     *
     * @param action
     *            The action that is executed for each source item in the cache.
     * @see IteratorAction#executeAction(Item)
     */
    void iterate(IteratorAction action);

    /**
     * Action to perform on a source item.
     */
    interface IteratorAction {

        /**
         * Executes a certain task on the specified key.
         *
         * @param sourceItem
         *            The source item used as key for the pairs.
         */
        void executeAction(Item sourceItem);
    }
}
