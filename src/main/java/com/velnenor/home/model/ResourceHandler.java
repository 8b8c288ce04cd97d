package com.velnenor.home.model;

import android.content.Context;
import android.os.Handler;

import com.velnenor.home.data.Item;
import com.velnenor.home.util.ObserverList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class for handling resources and the actual lifecycle of them for resource-based items.
 */
public class ResourceHandler {

    /**
     * Core and maximum pool sizes are equal, so the pool never grows past three threads; extra
     * work waits in the unbounded queue.
     */
    private static final int THREAD_POOL_THREAD_COUNT = 3;
    private static final int THREAD_POOL_MAXIMUM_THREAD_COUNT = THREAD_POOL_THREAD_COUNT;
    /**
     * Idle keep-alive in milliseconds, matching the TimeUnit passed to the executor; with core
     * equal to maximum, it only ends idle threads if core threads are allowed to time out.
     */
    private static final int THREAD_TIMEOUT = 120000; // Two minutes.
    /**
     * Number of equal segments a load request is split into before any remainder is queued as a
     * further task.
     */
    private static final int BATCH_COUNT = 3;

    /**
     * Callback interface used for being notified when resources for one item becomes available.
     */
    public interface OnResourceLoadedCallback {

        /**
         * Called when a resource has been loaded. This should be an indication of that a view or
         * similar that relies on the resource needs to be updated.
         *
         * @param item The item loaded.
         * @param resource the resource of the item.
         */
        void onResourceLoaded(Item item, ResourceItem resource);
    }

    /**
     * Callback interface used for being notified when a batch of resources has become available.
     */
    public interface OnResourceBatchLoadedCallback {

        /**
         * Called when a batch of resources has become availble. This should be an indication of
         * that a view or similar that relies on the resources needs to be updated.
         */
        void onResourceBatchLoaded();
    }

    private final ObserverList<OnResourceLoadedCallback> mResourceLoadedCallbacks =
            new ObserverList<OnResourceLoadedCallback>();

    /**
     * Cache of loaded resources keyed by Item; the size argument is fixed here for the lifetime of
     * the handler.
     */
    private final ResourceCacheImpl mResourceCache = new ResourceCacheImpl(100);

    private final ResourceLoaderFactory mFactory;

    // Loader whose resources are currently being released; Integer.MIN_VALUE when none.
    private int mDirtyLoaderId = Integer.MIN_VALUE;

    /**
     * Guards mDirtyLoaderId and is also held while a loaded or preloaded resource is put into the
     * cache, so nothing enters the cache for a loader whose release is in progress.
     */
    private Object mDirtyLock = new Object();

    /**
     * Each load request maps to the items still waiting for it. The request is removed and its
     * batch callback posted once its list becomes empty.
     */
    private final ConcurrentMap<LoadRequest, List<Item>> mPendingItems =
            new ConcurrentHashMap<LoadRequest, List<Item>>();

    /**
     * Cleared in onDestroy, so loaders called after destruction receive a null context.
     */
    private Context mContext;

    private final ThreadPoolExecutor mExecutor;
    private final ResourcePreloader mPreloader = new ResourceHandlerPreloader();

    /**
     * Constructor for ResourceHandler class.
     * @param context The context to use.
     * @param factory The ResourceLoaderFactory holding all ResourceLoaders for the
     * ResourceHandler to be able to retrieve resources etc.
     */
    public ResourceHandler(Context context, ResourceLoaderFactory factory) {
        mContext = context;
        mFactory = factory;

        mExecutor = new ThreadPoolExecutor(THREAD_POOL_THREAD_COUNT,
                THREAD_POOL_MAXIMUM_THREAD_COUNT, THREAD_TIMEOUT, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Should be called to make sure the ResourceHandler performs needed cleanup tasks. This will
     * stop ongoing work.
     */
    public void onDestroy() {
        // Cache and observers are cleared before the executor is interrupted; workers that are
        // already running may still call into the handler afterwards.
        mResourceCache.clear();
        mResourceLoadedCallbacks.unregisterAll();
        // Interrupts the running loaders and drops queued ones; ResourceItemsLoader checks the
        // interrupt flag before each item.
        mExecutor.shutdownNow();
        mContext = null;
        // Clean up pending items that may have references to handler.
        Set<LoadRequest> loadRequests = mPendingItems.keySet();
        // Drops batch callbacks already posted to each request's handler, so no batch notification
        // arrives after destroy. The pending map is cleared after that.
        for (LoadRequest loadRequest : loadRequests) {
            if (loadRequest.mHandler != null) {
                loadRequest.mHandler.removeCallbacksAndMessages(null);
            }
        }
        mPendingItems.clear();
    }

    /**
     * Get the resource for an Item. If no resource exists the resource loaders getDefaultResource
     * method will be called and a resource load will be scheduled.
     *
     * @param item The Item for which to get the resource for.
     * @return The items resource or default resource retrieved through the resource loader.
     */
    public ResourceItem getResource(Item item) {
        ResourceItem result = null;

        if (item != null) {
            // A cache hit may still hold a null resource, which falls through to the default
            // resource below.
            ResourceCacheItem resourceCacheItem = mResourceCache.getResource(item);
            if (resourceCacheItem != null) {
                result = resourceCacheItem.getResource();
            }

            // TODO: Prevent potentially returning null here. Might need to block load if no
            // resource is available, and a default resource is not available.
            if (result == null) {
                // May be null if no loader is registered for the item's class. Without a loader,
                // the load scheduled below only removes the pending entry again.
                result = getDefaultResource(item);
                // Only schedule a load if the item is not already pending.
                if (!hasItemPendingResourceLoad(item)) {
                    loadResources(item);
                }
            }
        }

        return result;
    }

    /**
     * Releases all resources cached for a specific package name.
     *
     * @param packageName package name for the package that is no longer valid.
     */
    public void releaseResources(final String packageName) {
        final List<Item> itemsToRemove = new ArrayList<Item>();
        mResourceCache.iterate(new ResourceCache.IteratorAction() {
            @Override
            public void executeAction(Item item) {
                // packageName must not be null. Items with a null package name are never matched.
                if (packageName.equals(item.getPackageName())) {
                    itemsToRemove.add(item);
                }
            }
        });

        if (!itemsToRemove.isEmpty()) {
            stopLoadingIfNeeded(itemsToRemove);
            for (Item item : itemsToRemove) {
                // Forced release: the loader is asked with the abort flag set. The item leaves the
                // cache only if the loader returns true.
                releaseResource(item, true);
            }
        }
    }

    /**
     * Releases the resource cached for the sent in Item. Internally calls
     * {@link ResourceLoader#releaseResource(boolean, Item, ResourceItem ,
     * ResourcePreloader)}.
     *
     * @param item The Item for which to release resource.
     */
    public void releaseResource(Item item) {
        releaseResource(item, false);
    }

    /**
     * Releases all resources cached that has a specified loaderId.
     * @param loaderId Id of the loader, the resources of which should be released.
     */
    public void releaseAllResourcesForLoader(final int loaderId) {
        // Marks the loader as dirty first, so loads that finish during the release are not put
        // back into the cache for this loader.
        synchronized (mDirtyLock) {
            mDirtyLoaderId = loaderId;
        }

        final List<Item> itemsToRemove = new ArrayList<Item>();
        mResourceCache.iterate(new ResourceCache.IteratorAction() {
            @Override
            public void executeAction(Item item) {
                // The cache is read from inside its own iteration; this relies on
                // ResourceCacheImpl allowing that.
                ResourceCacheItem resourceCache = mResourceCache.getResource(item);
                if (resourceCache != null && resourceCache.getLoaderId() == loaderId) {
                    itemsToRemove.add(item);
                }
            }
        });

        if (!itemsToRemove.isEmpty()) {
            // Pending entries are removed before the resources are released, so running loads for
            // these items fail the removePendingItem check in doLoad and do not re-cache them.
            stopLoadingIfNeeded(itemsToRemove);
            for (Item item : itemsToRemove) {
                // Not forced, unlike releaseResources: the loader decides whether each resource
                // actually leaves the cache.
                releaseResource(item);
            }
        }

        // Only a single dirty loader id is tracked; overlapping calls for different loaders would
        // reset each other's marker.
        synchronized (mDirtyLock) {
            mDirtyLoaderId = Integer.MIN_VALUE;
        }
    }

    /**
     * Adds a callback to be notified when a resource has been loaded for an Item.
     *
     * @param callback the callback to be notified.
     * @param handler The handler to be used when delivering message to the callback.
     * @see #removeOnResourceLoadedCallback(OnResourceLoadedCallback)
     */
    public void addOnResourceLoadedCallback(OnResourceLoadedCallback callback, Handler handler) {
        mResourceLoadedCallbacks.registerObserver(callback, handler);
    }

    /**
     * Removes a previously registered callback through
     * {@link #addOnResourceLoadedCallback(OnResourceLoadedCallback, Handler)}.
     *
     * @param callback the callback to remove.
     */
    public void removeOnResourceLoadedCallback(OnResourceLoadedCallback callback) {
        mResourceLoadedCallbacks.unregisterObserver(callback);
    }

    /**
     * Check if there are any pending resource load jobs.
     *
     * @return true if there are resources to be loaded, otherwise false.
     */
    public boolean hasPendingResourceLoad() {
        return !mPendingItems.isEmpty();
    }

    /**
     * Check if a specific Item already has its resource loaded.
     *
     * @param item the Item for which to check resource load status for.
     * @return true if the resource is loaded, otherwise false.
     */
    public boolean hasResource(Item item) {
        return mResourceCache.containsResource(item);
    }

    /**
     * Check if a collection of Items already has their resource loaded.
     *
     * @param items the Items for which to check resource load statuses for.
     * @return true if all resources are loaded, otherwise false.
     */
    public boolean hasResources(Collection<Item> items) {
        boolean hasResources = true;
        // An empty collection returns true.
        for (Item item : items) {
            if (!mResourceCache.containsResource(item)) {
                hasResources = false;
                break;
            }
        }
        return hasResources;
    }

    /**
     * Request resources to be loaded for a single Item.
     *
     * @param item The Item for which to load resources.
     */
    public void loadResources(Item item) {
        List<Item> items = new ArrayList<Item>(1);
        items.add(item);
        startLoading(items);
    }

    /**
     * Request resources to be loaded for a collection of Items.
     *
     * @param items The Item collection for which to load resources.
     */
    public void loadResources(Collection<Item> items) {
        startLoading(items);
    }

    /**
     * Request resources to be loaded for a collection of Items. The registered callback will be
     * notified when all resources has been loaded.
     *
     * @param items The Item collection for which to load resources.
     * @param callback Callback to be notified when loading is complete.
     * @param handler The handler that should be used when notifying the callback
     * {@see OnResourceBatchLoadedCallback}.
     */
    public void loadResources(Collection<Item> items, OnResourceBatchLoadedCallback callback,
            Handler handler) {
        startLoading(items, callback, handler);
    }

    /**
     * Updates resources for an Item. It will force release of the current resources and request
     * the resources to be loaded again.
     *  @param item The Item to update resources for.
     */
    public void updateResources(Item item) {
        // Forced release drops the old resource first; otherwise the cache hit would make
        // addPendingItems skip the reload.
        releaseResource(item, true);
        loadResources(item);
    }

    private void releaseResource(Item item, boolean forceReleaseFromCache) {
        ResourceCacheItem resourceCache = mResourceCache.getResource(item);
        if (resourceCache != null) {
            // The loader is looked up by the id stored in the cache, not by item class, so the one
            // that produced the resource releases it.
            ResourceLoader loader = mFactory.getResourceLoader(resourceCache.getLoaderId());
            if (loader != null && loader.releaseResource(forceReleaseFromCache, item,
                    resourceCache.getResource(), mPreloader)) {
                mResourceCache.removeResource(item);
            }
        }
    }

    /**
     * Deletes a resource for an item. It will call on the loader
     * {@link ResourceLoader#deleteResource(Item, ResourceItem, ResourcePreloader)}. If no loader is
     * available for the item it will be ignored.
     *
     * @param item the item for which we want to delete the resource
     */
    public void deleteResource(Item item) {
        ResourceCacheItem resourceCache = mResourceCache.getResource(item);
        if (resourceCache != null) {
            ResourceLoader loader = mFactory.getResourceLoader(resourceCache.getLoaderId());
            if (loader != null && loader.deleteResource(item, resourceCache.getResource(),
                    mPreloader)) {
                mResourceCache.removeResource(item);
            }
        } else {
            // Nothing is cached, so the loader is found by item class and receives a null
            // resource; its return value is ignored because there is nothing to remove.
            ResourceLoader loader = mFactory.getResourceLoader(item.getClass());
            if (loader != null) {
                loader.deleteResource(item, null, mPreloader);
            }
        }
    }

    /**
     * Call on loader to get a default resource when Item resource not available.
     *
     * @param item the Item to retrieve default resource for.
     * @return The default resource for the Item, or null if not available.
     */
    private ResourceItem getDefaultResource(Item item) {
        ResourceLoader loader = mFactory.getResourceLoader(item.getClass());
        ResourceItem result = null;
        if (loader != null) {
            result = loader.getDefaultResource(mContext, item);
        }
        return result;
    }

    private void startLoading(Collection<Item> items) {
        startLoading(items, null, null);
    }

    private void startLoading(Collection<Item> items, OnResourceBatchLoadedCallback callback,
            Handler handler) {
        List<Item> validItems = addPendingItems(items, callback, handler);

        // Example: 10 items gives segments of 3, so three tasks take 3 items each and the
        // remaining 1 item becomes a fourth task. With fewer than 3 items, a single task takes all
        // of them.
        int segmentSize = validItems.size() / BATCH_COUNT;
        int offset = 0;
        if (segmentSize > 0) {
            for (int i = 0; i < BATCH_COUNT; i++) {
                // subList views are safe to pass here because ResourceItemsLoader copies them in
                // its constructor.
                List<Item> segmentItems = validItems.subList(offset, offset + segmentSize);
                offset += segmentSize;
                startLoading(new ResourceItemsLoader(segmentItems));
            }
        }
        if (offset < validItems.size()) {
            List<Item> segmentItems = validItems.subList(offset, validItems.size());
            startLoading(new ResourceItemsLoader(segmentItems));
        }
    }

    private void startLoading(ResourceItemsLoader resourceItemsLoader) {
        try {
            mExecutor.execute(resourceItemsLoader);
        } catch (Exception e) {
            removePendingItems(resourceItemsLoader.mItems);
        }
    }

    private void stopLoadingIfNeeded(List<Item> toRemove) {
        removePendingItems(toRemove);
    }

    /**
     * Synchronized with the other pending-map methods, so the filter against current pending items
     * and the insertion happen as one step.
     */
    private synchronized List<Item> addPendingItems(Collection<Item> candidateItems,
            OnResourceBatchLoadedCallback callback, Handler handler) {
        List<Item> validItems = new ArrayList<Item>();
        for (Item item : candidateItems) {
            if (!mResourceCache.containsResource(item)) {
                validItems.add(item);
            }
        }

        //Check if there are any new items to load
        if (!validItems.isEmpty()) {
            //Remove items that are already being loaded
            validItems.removeAll(getPendingItems());
            if (!validItems.isEmpty()) {
                // The list is copied, because validItems is returned and split into subList views
                // while the stored list is mutated by removals.
                mPendingItems.put(new LoadRequest(callback, handler),
                        new ArrayList<Item>(validItems));
            } else if (callback != null && handler != null) {
                //Add callback despite no items to load to be able to track it
                mPendingItems.put(new LoadRequest(callback, handler),
                        new ArrayList<Item>(validItems));
            }
        } else if (callback != null && handler != null) {
            //Everything is already loaded, ask to update immediately
            notifyResourceBatchLoaded(new LoadRequest(callback, handler));
        }
        return validItems;
    }

    private synchronized void removePendingItems(List<Item> itemsToRemove) {
        for (Item item : itemsToRemove) {
            removePendingItem(item);
        }
    }

    /**
     * Returns true only if the item was still pending. doLoad uses this to detect that the load
     * was cancelled while it ran.
     */
    private synchronized boolean removePendingItem(Item itemToRemove) {

        Set<LoadRequest> loadRequestsToRemove = new HashSet<LoadRequest>();
        Set<Map.Entry<LoadRequest, List<Item>>> entrySet = mPendingItems.entrySet();
        boolean result = false;
        //Remove from items pending list
        for (Map.Entry<LoadRequest, List<Item>> entry : entrySet) {
            List<Item> pendingItemList = entry.getValue();
            result |= pendingItemList.remove(itemToRemove);
            // A request whose list was already empty is also notified and dropped here, even if
            // this item was not in it.
            if (pendingItemList.isEmpty()) {
                loadRequestsToRemove.add(entry.getKey());
            }
        }

        // Notify and drop load requests that have no pending items left
        for (LoadRequest loadRequest : loadRequestsToRemove) {
            notifyResourceBatchLoaded(loadRequest);
            mPendingItems.remove(loadRequest);
        }

        return result;
    }

    private synchronized List<Item> getPendingItems() {
        List<Item> result = new ArrayList<Item>();
        Collection<List<Item>> pendingItemLists = mPendingItems.values();
        for (List<Item> list : pendingItemLists) {
            result.addAll(list);
        }

        return result;
    }

    private synchronized boolean hasItemPendingResourceLoad(Item item) {
        boolean result = false;
        Collection<List<Item>> pendingItemLists = mPendingItems.values();
        for (List<Item> pendingItemList : pendingItemLists) {
            if (pendingItemList.contains(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void notifyResourceBatchLoaded(LoadRequest loadRequest) {
        final OnResourceBatchLoadedCallback callback = loadRequest.mCallback;
        final Handler handler = loadRequest.mHandler;

        if (callback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResourceBatchLoaded();
                }
            });

        }
    }

    private static class LoadRequest {
        private final OnResourceBatchLoadedCallback mCallback;
        private final Handler mHandler;

        public LoadRequest(OnResourceBatchLoadedCallback callback, Handler handler) {
            mCallback = callback;
            mHandler = handler;
        }
    }

    private class ResourceItemsLoader implements Runnable {
        private final List<Item> mItems = new ArrayList<Item>();

        public ResourceItemsLoader(List<Item> items) {
            mItems.addAll(items);
        }

        @Override
        public void run() {
            for (Item item : mItems) {
                // Items after an interrupt are un-pended instead of loaded, so their batch
                // callbacks still complete.
                if (!Thread.currentThread().isInterrupted()) {
                    doLoad(item);
                } else {
                    removePendingItem(item);
                }
            }
        }

        /**
         * Loads the given item.
         *
         * @param item the item to load.
         */
        private void doLoad(final Item item) {
            ResourceLoader loader = mFactory.getResourceLoader(item.getClass());
            if (loader != null) {
                // Runs on a pool thread and may be slow. mContext can already be null if onDestroy
                // ran meanwhile.
                final ResourceItem resource = loader.getResource(mContext, item, mPreloader);
                final boolean resourceLoaded;
                // Must run before the cache update: false means the item was un-pended by a
                // release or shutdown, and the result is then discarded.
                resourceLoaded = removePendingItem(item);
                synchronized (mDirtyLock) {
                    final int loaderId = loader.getLoaderId();
                    if (resourceLoaded) {
                        // Checked under mDirtyLock, so a release that starts after this check
                        // waits until the resource has been cached, then finds and releases it.
                        if (resource != null && mDirtyLoaderId != loaderId) {
                            updateResourceCache(item, resource, loaderId);
                            notifyResourceLoaded(item, resource);
                        }
                    }
                }
            } else {
                removePendingItem(item);
            }
        }

        private void notifyResourceLoaded(final Item item, final ResourceItem resource) {
            mResourceLoadedCallbacks.notifyObservers(
                    new ObserverList.DispatchRunnable<OnResourceLoadedCallback>() {
                @Override
                public void run(OnResourceLoadedCallback listener) {
                    listener.onResourceLoaded(item, resource);
                }
            });
        }

        private void updateResourceCache(Item item, ResourceItem resource, int loaderId) {
            ResourceCacheItem resourceCacheItem = mResourceCache.getResource(item);
            if (resourceCacheItem == null) {
                resourceCacheItem = new ResourceCacheItem(resource, loaderId);
                mResourceCache.addResource(item, resourceCacheItem);
            } else {
                // Keeps the existing cache entry and its loader id, and replaces only the
                // resource.
                resourceCacheItem.update(resource);
            }
        }
    }

    private class ResourceHandlerPreloader implements ResourcePreloader {
        /**
         * May be called by a {@link ResourceLoader} to preload a {@link ResourceItem} for an
         * {@link Item}. This may not be used to preload the current {@link Item} being loaded,
         * but instead potentially related Items. The resource is not stored in the cache if the
         * resources of the {@code ResourceLoader} are currently being released.
         *
         * @param preItem the {@link Item} for which the preloaded {@link ResourceItem} should be
         * stored and retrieved using {@link #getResource(Item)}.
         * @param preResource the {@link ResourceItem} that has been preloaded.
         * @param preLoader the {@link ResourceLoader} that has preloaded this
         * {@link ResourceItem}.
         */
        @Override
        public void putResource(Item preItem, ResourceItem preResource, ResourceLoader preLoader) {
            // This read is outside mDirtyLock, so a concurrent put for the same item can race and
            // one of the two additions wins.
            ResourceCacheItem resourceCacheItem = mResourceCache.getResource(preItem);
            // Check if item already exists in cache.
            if (resourceCacheItem == null) {
                // If not, check if loader is being deleted.
                synchronized (mDirtyLock) {
                    if (preLoader != null) {
                        final int loaderId = preLoader.getLoaderId();
                        if (preResource != null && mDirtyLoaderId != loaderId) {
                            resourceCacheItem = new ResourceCacheItem(preResource, loaderId);
                            mResourceCache.addResource(preItem, resourceCacheItem);
                        }
                    }
                }
            } else {
                // Otherwise, update existing object.
                synchronized (resourceCacheItem) {
                    resourceCacheItem.update(preResource);
                }
            }
        }

        /**
         * Returns the {@link ResourceItem} that is cached for the given {@link Item}
         * or {@code null} if it has not been put in the cache by calling
         * {@link com.velnenor.home.model.ResourceLoader#getResource(Context, Item, ResourcePreloader)}
         * or {@link #putResource(Item, ResourceItem, ResourceLoader)}.
         *
         * @param item the {@link Item} we want to get the {@link ResourceItem} for.
         * @return the {@link ResourceItem} for the given {@link Item}.
         */
        @Override
        public ResourceItem getResource(Item item) {
            ResourceItem result = null;
            ResourceCacheItem resourceCacheItem = mResourceCache.getResource(item);
            if (resourceCacheItem != null) {
                synchronized (resourceCacheItem) {
                    result = resourceCacheItem.getResource();
                }
            }
            return result;
        }

        /**
         * May be called by a {@link ResourceLoader} to have the {@link ResourceItem} of an
         * {@link Item} removed from the cache. This may not be used for the current
         * {@link Item} being loaded, but instead potentially related Items.
         *
         * @param forceRelease if true, the resources will be forced to release, otherwise the
         * {@link ResourceLoader} of the item will be queried if the resource should be released.
         * @param preItem the {@link Item} for which the preloaded {@link ResourceItem} should be
         * released.
         */
        @Override
        public void releaseResource(boolean forceRelease, Item preItem) {
            ResourceCacheItem resourceCacheItem = mResourceCache.getResource(preItem);
            if (resourceCacheItem != null) {
                boolean removeFromCache = false;
                synchronized (resourceCacheItem) {
                    ResourceLoader loader = mFactory
                            .getResourceLoader(resourceCacheItem.getLoaderId());
                    // With forceRelease the entry is dropped even if no loader is registered for
                    // its id; the loader is not asked in that case.
                    if (forceRelease || (loader != null && loader.releaseResource(forceRelease,
                            preItem, resourceCacheItem.getResource(), this))) {
                        removeFromCache = true;
                    }
                }
                if (removeFromCache) {
                    mResourceCache.removeResource(preItem);
                }
            }
        }
    }
}
