package com.velnenor.home.model;

import com.velnenor.home.data.Item;

/**
 * This class represents a cache, which may be used by asynchronous classes to store their
 * {@link ResourceItem} objects which can then be retrieved by {@link #getResource(Item)} and
 * released using {@link #releaseResource(boolean, Item)}.
 */
public interface ResourcePreloader {

    /**
     * May be called by a {@link ResourceLoader} to preload a {@link ResourceItem} for an
     * {@link Item} using the current {@link ResourceLoader} asynchronously. This may not be
     * used to preload the current {@link Item} being loaded, but instead potentially related
     * Items.
     *
     * @param preItem the {@link Item} for which the preloaded {@link ResourceItem} should be
     * stored and retrieved using {@link #getResource(Item)}.
     * @param preResource the {@link ResourceItem} that has been preloaded.
     * @param preLoader the {@link ResourceLoader} that has preloaded this {@link ResourceItem}.
     */
    void putResource(Item preItem, ResourceItem preResource, ResourceLoader preLoader);

    /**
     * Returns the {@link ResourceItem} that is {@link ResourceHandler cached} for
     * the given {@link Item} or {@code null} if it has not been put in the
     * {@link ResourceHandler cache} by
     * calling {@link com.velnenor.home.model.ResourceLoader#getResource(android.content.Context,
     * Item, ResourcePreloader)} or {@link #putResource(Item, ResourceItem, ResourceLoader)}.
     *
     * @param item the {@link Item} we want to get the {@link ResourceItem} for.
     * @return the {@link ResourceItem} for the given {@link Item}.
     */
    ResourceItem getResource(Item item);

    /**
     * May be called by a {@link ResourceLoader} to have the {@link ResourceItem} of an
     * {@link Item} removed from the
     * {@link ResourceHandler cache}. This may not be used for the current {@link Item} being
     * loaded, but instead potentially related Items.
     *
     * @param abort if true, the resources will be forced to release, otherwise the
     * {@link ResourceLoader} of the item will be queried if the resource should be released.
     * @param preItem the {@link Item} for which the preloaded {@link ResourceItem} should be
     * released.
     */
    void releaseResource(boolean abort, Item preItem);
}
