package com.velnenor.home.util;

/**
 * Interface for objects that require cleanup when they are removed from use.
 */
public interface Recyclable {

    /**
     * Performs cleanup specific to the implementation of this interface.
     */
    void recycle();

}
