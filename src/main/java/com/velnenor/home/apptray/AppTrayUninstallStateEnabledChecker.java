package com.velnenor.home.apptray;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.PackageHandler;

/**
 * Tells, in uninstall state, which items can be acted on: activities whose application can be
 * uninstalled, and folders, which open to show the applications inside them.
 */
public class AppTrayUninstallStateEnabledChecker implements AppTrayAdapter.AdapterEnabledChecker {

    private final PackageHandler mPackageHandler;

    /**
     * @param packageHandler The package handler that knows which activities can be uninstalled.
     */
    public AppTrayUninstallStateEnabledChecker(PackageHandler packageHandler) {
        mPackageHandler = packageHandler;
    }

    @Override
    public boolean isEnabled(Item item) {
        // Any other type of item is disabled.
        boolean enabled = false;
        if (item instanceof ActivityItem) {
            enabled = mPackageHandler.isActivityUninstallable((ActivityItem) item);
        } else if (item instanceof FolderItem) {
            // Folders are always enabled, whatever they hold, because they open to show their
            // applications.
            enabled = true;
        }
        return enabled;
    }
}
