package com.velnenor.home.customization;

/**
 * One step of the {@link CustomizationProcess}. The process calls, for each customization of a
 * run, {@link #preCustomization()}, then {@link #clearData()}, {@link #applyCustomization()} and
 * {@link #storeData()}, then {@link #postCustomization()}, and once the home screen is shown
 * {@link #finalizeCustomization()}.
 */
public interface Customization {

    /**
     * @return The identifier of this customization, a single bit of the process's done-mask.
     */
    int getCustomizationIdentifier();

    /**
     * @return A name for logging.
     */
    String getName();

    /**
     * @return Whether this customization can upgrade from an older version's data.
     */
    boolean isUpgradable();

    /**
     * Called before any customization of the run clears or applies its data.
     */
    void preCustomization();

    /**
     * Reads the customization.
     *
     * @return true if it was read without errors.
     */
    boolean applyCustomization();

    /**
     * Called after every customization of the run has stored its data.
     */
    void postCustomization();

    /**
     * Called once the customization run is complete and the home screen is shown.
     */
    void finalizeCustomization();

    /**
     * Removes the data this customization replaces.
     */
    void clearData();

    /**
     * Stores what {@link #applyCustomization()} read.
     */
    void storeData();
}
