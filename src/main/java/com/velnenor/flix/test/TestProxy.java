package com.velnenor.flix.test;

import com.velnenor.flix.components.Component;

/**
 * An Android View that stands in for a flix Component in platform or automated UI tests.
 */
public interface TestProxy {

    /**
     * Called when the proxy has been added to the view hierarchy for its component.
     */
    void onAddedForComponent(Component component);

    /**
     * Returns the component this proxy stands in for.
     */
    Component getComponent();
}
