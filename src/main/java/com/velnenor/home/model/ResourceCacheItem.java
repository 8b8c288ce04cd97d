package com.velnenor.home.model;

/**
 * A resource that manages the binding between an item and its resource.
 */
public class ResourceCacheItem {

    /** Reference to the actual resource item. */
    private ResourceItem mResource;

    /** Holds the loader Id, if there is one. */
    private final int mLoaderId;

    /**
     * Creates a new instance.
     *
     * @param resource The resource that will be cached.
     * @param loaderId loader id, if there is one. If not set a negative value should be set.
     */
    public ResourceCacheItem(ResourceItem resource, int loaderId) {
        mResource = resource;
        mLoaderId = loaderId;
    }

    /**
     * Updates the cache with the new resource.
     * @param newResource
     *            The new cached resource.
     */
    public synchronized void update(ResourceItem newResource) {
        mResource = newResource;
    }

    /**
     * @return The resource that is cached for this instance.
     */
    public synchronized ResourceItem getResource() {
        return mResource;
    }

    /**
     * @return Gets the loader id. If the resource is not set to be loaded on by a loader, the
     *         loader id should not be set and a negative number should be returned instead.
     */
    public int getLoaderId() {
        return mLoaderId;
    }
}
