package com.velnenor.home.model;

/**
 * Listener for changes of installed packages, registered through
 * {@link PackageHandler#addOnPackageChangeListener}.
 */
public interface OnPackageChangeListener {

    /**
     * Called when a package has been installed or has become available.
     *
     * @param packageName The name of the package.
     */
    void onPackageAdded(String packageName);

    /**
     * Called when a package has been changed, for example updated or enabled.
     *
     * @param packageName The name of the package.
     */
    void onPackageChanged(String packageName);

    /**
     * Called when a package has been removed or has become unavailable.
     *
     * @param packageName The name of the package.
     */
    void onPackageRemoved(String packageName);
}
