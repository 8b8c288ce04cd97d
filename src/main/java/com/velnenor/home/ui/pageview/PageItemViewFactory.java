package com.velnenor.home.ui.pageview;

import android.content.res.Resources;

import com.velnenor.flix.components.Scene;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;

import java.util.Collection;
import java.util.HashMap;

/**
 * Factory for creating PageItemViews.
 *
 */
public final class PageItemViewFactory {

    /**
     * This lazy singleton has no synchronization, so the first call to getFactory should happen on
     * a single thread.
     */
    private static PageItemViewFactory sFactory = null;

    /**
     * Creators are keyed by an item's exact runtime class, and subclasses are not matched to a
     * parent's creator.
     */
    private HashMap<Class<?>, ItemViewCreator> mCreators = new HashMap<Class<?>, ItemViewCreator>();

    /** Callback interface for creating PageItemViews */
    public interface ItemViewCreator {

        /**
         * Create a new view for the item
         * @param item Item that we are going to present.
         * @param resource Generated resource to use.
         * @param scene The scene the view should be added to.
         * @param pageItemViewListener The listener for the pageItemView events.
         * @return The view for the model provided.
         */
        PageItemView createPageItemView(Item item, ResourceItem resource, Scene scene,
                PageItemViewListener pageItemViewListener);

        /**
         * Update an existing view to represent a different model.
         * @param view The view to update.
         * @param item The model to represent in the view.
         * @param resource Generated resource to use.
         */
        void updatePageItemView(PageItemView view, Item item, ResourceItem resource);

        /**
         * Update the configuration of the creator.
         * @param res The resources from which the configuration could be retrieved.
         */
        void updateConfiguration(Resources res);
    }

    private PageItemViewFactory() {
    }

    /**
     * Get an instance of the PageItemViewFactory, if none exists one will be created.
     *
     * @return the PageItemViewFactory
     */
    public static PageItemViewFactory getFactory() {
        if (sFactory == null) {
            sFactory = new PageItemViewFactory();
        }
        return sFactory;
    }

    /**
     * Register an ItemViewCreator.
     *
     * @param itemClass The item class handled by the ItemViewCreator.
     * @param creator The creator to be used with the item class.
     */
    public void registerItemViewCreator(Class<?> itemClass, ItemViewCreator creator) {
        // Registering the same class again replaces the creator that was there before.
        mCreators.put(itemClass, creator);
    }

    /**
     * Unregister an ItemViewCreator.
     *
     * @param itemClass The item class handled by the ItemViewCreator.
     */
    public void unregisterItemViewCreator(Class<?> itemClass) {
        mCreators.remove(itemClass);
    }

    /**
     * Create a PageItemView from an PageItem.
     *
     * @param item the PageItem to be presented.
     * @param resource The visual representation.
     * @param scene the scene to be used when creating the PageItemView.
     * @param pageItemViewListener the listener for the PageItemView events.
     *
     * @return a PageItemView corresponding to the PageItem.
     */
    public PageItemView createPageItemView(Item item, ResourceItem resource, Scene scene,
            PageItemViewListener pageItemViewListener) {
        PageItemView view = null;
        // This returns null when no creator is registered for the item's class, so callers must
        // handle a missing view. A null item throws.
        ItemViewCreator creator = mCreators.get(item.getClass());
        if (creator != null) {
            view = creator.createPageItemView(item, resource, scene, pageItemViewListener);
        }
        return view;
    }

    /**
     * Update an existing PageItemView with a modified PageItem.
     *
     * @param view the PageItemView to be updated.
     * @param item the PageItem to be presented.
     * @param resource The visual representation.
     */
    public void updatePageItemView(PageItemView view, Item item, ResourceItem resource) {
        // When no creator is registered for the class, the view is left unchanged and no error is
        // raised.
        ItemViewCreator creator = mCreators.get(item.getClass());
        if (creator != null) {
            creator.updatePageItemView(view, item, resource);
        }
    }

    /**
     * Update all factories after a configuration change.
     *
     * @param res the new configuration resources.
     */
    public void updateConfiguration(Resources res) {
        // This iterates the live map view, so a creator must not register or unregister creators
        // from inside updateConfiguration.
        Collection<ItemViewCreator> creators = mCreators.values();
        for (ItemViewCreator creator : creators) {
            creator.updateConfiguration(res);
        }
    }
}
