package com.velnenor.home.model;

import com.velnenor.home.data.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An implementation of {@link ResourceCache} that uses a {@link ConcurrentHashMap} as storage.
 * That allows fast access where any blocking calls won't occur.
 */
public class ResourceCacheImpl implements ResourceCache {

    /** Storage of the source items and their corresponding resources. */
    private ConcurrentHashMap<Item, ResourceCacheItem> mResources;

    /**
     * Creates a new instance with an initial capacity.
     *
     * @param initialCapacity
     *            The initial capacity. Needs to be a non-negative number.
     */
    ResourceCacheImpl(int initialCapacity) {
        mResources = new ConcurrentHashMap<Item, ResourceCacheItem>(initialCapacity);
    }

    @Override
    public void addResource(Item sourceItem, ResourceCacheItem newItem) {
        // Adding does not replace: an existing resource for the item is kept and the new one is
        // dropped.
        mResources.putIfAbsent(sourceItem, newItem);
    }

    @Override
    public ResourceCacheItem removeResource(Item sourceItem) {
        return mResources.remove(sourceItem);
    }

    @Override
    public List<ResourceCacheItem> removeResources(List<Item> sourceItems) {
        List<ResourceCacheItem> cachedItems = new ArrayList<ResourceCacheItem>(sourceItems.size());
        // Items with no cached resource are skipped, so the returned list can be shorter than the
        // input.
        for (Item item : sourceItems) {
            ResourceCacheItem cachedItem = mResources.remove(item);
            if (cachedItem != null) {
                cachedItems.add(cachedItem);
            }
        }
        return cachedItems;
    }

    @Override
    public void clear() {
        mResources.clear();
    }

    @Override
    public void updateResource(Item item, ResourceCacheItem cacheItem) {
        // Checking and then putting are two separate steps, so a concurrent remove between them
        // can bring the entry back.
        if (containsResource(item)) {
            mResources.put(item, cacheItem);
        }
    }

    /**
     * @return <code>true</code> if the specified {@link Item} is used as a key in the cache.
     */
    public boolean containsResource(Item item) {
        return mResources.containsKey(item);
    }

    @Override
    public ResourceCacheItem getResource(Item item) {
        return mResources.get(item);
    }

    @Override
    public void iterate(IteratorAction action) {
        // The key enumeration is weakly consistent, so concurrent changes do not throw but may or
        // may not be seen during the walk.
        Enumeration<Item> packages = mResources.keys();
        while (packages.hasMoreElements()) {
            Item item = packages.nextElement();
            action.executeAction(item);
        }
    }
}
