package com.velnenor.home.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Class providing centralized handling of {@link ResourceLoader} instances. It is a singleton and
 * should be retrieved with {@link #getFactory()}.
 */
public final class ResourceLoaderFactory {

    /**
     * Created lazily under the class lock in getFactory. It is never reset, so loaders registered
     * here outlive any ResourceHandler.
     */
    private static ResourceLoaderFactory sFactory = null;

    private ConcurrentHashMap<Class<?>, ResourceLoader> mLoaders =
            new ConcurrentHashMap<Class<?>, ResourceLoader>();

    /**
     * Private constructor to prevent multiple factories.
     */
    private ResourceLoaderFactory() {
    }

    /**
     * Static method to get the singleton instance of the factory.
     * @return instance of ResourceLoaderFactory.
     */
    public static synchronized ResourceLoaderFactory getFactory() {
        if (sFactory == null) {
            sFactory = new ResourceLoaderFactory();
        }

        return sFactory;
    }

    /**
     * Registers a resource loader to be used for a specific Item class. Replaces existing mapping
     * if one exists.
     *
     * @param item the Item class for which the resource loader should be used.
     * @param resourceLoader The resource loader to use for a specific resource class.
     */
    public void registerLoader(Class<?> item, ResourceLoader resourceLoader) {
        // Keyed by exact class, so lookups by item.getClass() do not match subclasses of the
        // registered class.
        mLoaders.put(item, resourceLoader);
    }

    /**
     * Unregister a resource loader for a specific Item.
     * @param item the Item for which the resource loader should be used.
     */
    public void unregisterLoader(Class<?> item) {
        mLoaders.remove(item);
    }

    /**
     * Gets the resource loader for a specific Item.
     *
     * @param item Item for which to get resource loader.
     * @return resource loader for Item or null if not found.
     */
    public ResourceLoader getResourceLoader(Class<?> item) {
        return mLoaders.get(item);
    }

    /**
     * Gets the resource loader for a specific loader id.
     *
     * @param loaderId loader id for which to get resource loader.
     * @return resource loader for loader id or null if not found.
     */
    public ResourceLoader getResourceLoader(int loaderId) {
        // Linear scan of the registered loaders. If several share an id, whichever the map yields
        // first is returned.
        for (ResourceLoader loader : mLoaders.values()) {
            if (loader.getLoaderId() == loaderId) {
                return loader;
            }
        }

        return null;
    }
}
