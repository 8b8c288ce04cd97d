package com.velnenor.home.customization;

import java.util.List;

/**
 * Supplies the customizations that a {@link CustomizationProcess} runs.
 */
public interface CustomizationFactory {

    /**
     * @return The customizations of a first run.
     */
    List<Customization> getProductCustomizations();

    /**
     * @return The customizations that take over an older version's data.
     */
    List<Customization> getUpgradeCustomizations();
}
