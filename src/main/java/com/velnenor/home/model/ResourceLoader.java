package com.velnenor.home.model;

import android.content.Context;

import com.velnenor.home.data.Item;

/**
 * The interface for all resource loaders. Resource loaders are working closely with
 * {@link com.velnenor.home.model.ResourceHandler} and handle all resource related work for
 * a certain {@link com.velnenor.home.data.Item}.
 */
public interface ResourceLoader {

    /**
     * All classes implementing {@link com.velnenor.home.model.ResourceLoader} should provide a
     * constant defining an ID for the loader. It must remain the same for the lifetime of the
     * {@link com.velnenor.home.model.ResourceHandler} in use!
     *
     * @return The loader ID for this loader.
     */
    int getLoaderId();

    /**
     * Returns a placeholder resource for a given item, for use while the wanted resource is
     * loading or not available.
     *
     * @param context The Context to use.
     * @param item Item for which to retrieve default resource.
     * @return a default resource for use even when the wanted resource is loading or not available
     * for some other reason.
     */
    ResourceItem getDefaultResource(Context context, Item item);

    /**
     * Returns the actual resource, loading it if not available.
     *
     * @param context Context to use.
     * @param item the Item of which the concrete resource is needed.
     * @param resourcePreloader the {@link ResourcePreloader} to use to preload related resources.
     * The {@link ResourceHandler} will be notified about loaded/unloaded resources through
     * {@link ResourcePreloader#putResource(Item, ResourceItem, ResourceLoader)} and
     * {@link ResourcePreloader#releaseResource(boolean, Item)}.
     * @return the actual resource, or default resource.
     */
    ResourceItem getResource(Context context, Item item, ResourcePreloader resourcePreloader);

    /**
     * This method will be called by the {@link com.velnenor.home.model.ResourceHandler} when the
     * resource handler determines a resource may be released. The {@link ResourceLoader} may also
     * release resources on its terms by calling
     * {@link ResourcePreloader#releaseResource(boolean, Item)} in the
     * {@link ResourcePreloader} parameter.
     *
     * @param abort an indication that the resource has to be released.
     * @param item the Item for which resource should be released.
     * @param resource the resource that should be released.
     * @param resourcePreloader the {@link ResourcePreloader} to use to preload related resources.
     * The {@link ResourceHandler} will be notified about loaded/unloaded resources through
     * {@link ResourcePreloader#putResource(Item, ResourceItem, ResourceLoader)} and
     * {@link ResourcePreloader#releaseResource(boolean, Item)}.
     * @return true if the resource was released, otherwise false.
     */
    boolean releaseResource(boolean abort, Item item, ResourceItem resource,
                            ResourcePreloader resourcePreloader);

    /**
     * This method will be called if the item is suppose to be deleted. The ResourceHandler will
     * remove the item from its cache if it returns true. The user of the {@link ResourceLoader}
     * should make sure to call {@link com.velnenor.home.model.ResourceHandler#deleteResource(Item)}
     * to trigger the deletion.
     *
     * @param item the Item for which we want to delete the resource.
     * @param resource the resource that should be deleted.
     * @param resourcePreloader the {@link ResourcePreloader} to use to preload related resources.
     * The {@link ResourceHandler} will be notified about loaded/unloaded resources through
     * {@link ResourcePreloader#putResource(Item, ResourceItem, ResourceLoader)} and
     * {@link ResourcePreloader#releaseResource(boolean, Item)}.
     * @return whether or not the item should be deleted or not.
     */
    boolean deleteResource(Item item, ResourceItem resource, ResourcePreloader resourcePreloader);
}
