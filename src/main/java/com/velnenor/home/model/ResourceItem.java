package com.velnenor.home.model;

/**
 * Must be implemented by all class that are to be returned as resource from a resource loader
 * (implementations of {@link com.velnenor.home.model.ResourceLoader}).
 */
public interface ResourceItem {

    /**
     * Gets the label for an item.
     *
     * @return label of an item or null if not existing.
     */
    String getLabel();
}
