/*
 * Builds the application's product and upgrade customization lists once, in the constructor, and
 * returns the same list objects on every call. Product customizations take the package handler,
 * folder manager and storage; upgrade customizations take only the context and storage. Each list
 * gets its own ApplicationCustomization instance, so settings parsed for one list are not held by
 * the other.
 */
package com.velnenor.home;

import android.content.Context;

import com.velnenor.home.apptray.AppTrayProductCustomization;
import com.velnenor.home.apptray.AppTrayUpgradeCustomization;
import com.velnenor.home.badge.BadgeUpgradeCustomization;
import com.velnenor.home.customization.Customization;
import com.velnenor.home.customization.CustomizationFactory;
import com.velnenor.home.desktop.DesktopProductCustomization;
import com.velnenor.home.desktop.DesktopUpgradeCustomization;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.folder.FolderUpgradeCustomization;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.stage.StageProductCustomization;
import com.velnenor.home.stage.StageUpgradeCustomization;
import com.velnenor.home.statistics.StatisticsUpgradeCustomization;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the product and upgrade customizations of the application.
 */
public class ApplicationCustomizationFactory implements CustomizationFactory {

    /**
     * Filled only in the constructor; the order follows the add calls below.
     */
    private List<Customization> mProductCustomization;
    private List<Customization> mUpgradeCustomization;

    /**
     * @param context A context
     * @param packageHandler The package handler
     * @param folderManager The folder manager
     * @param storage The storage
     */
    public ApplicationCustomizationFactory(Context context,
                                           PackageHandler packageHandler,
                                           FolderManager folderManager,
                                           Storage storage) {
        // ArrayList keeps insertion order, so callers iterating the lists see customizations in
        // exactly the sequence added here.
        mProductCustomization = new ArrayList<Customization>();
        mUpgradeCustomization = new ArrayList<Customization>();

        // Load product customizations:
        mProductCustomization.add(
                new DesktopProductCustomization(context, packageHandler, folderManager, storage));
        mProductCustomization.add(
                new AppTrayProductCustomization(context, packageHandler, folderManager, storage));
        mProductCustomization.add(
                new StageProductCustomization(context, packageHandler, folderManager, storage));

        // Load application customization
        mProductCustomization.add(
                new ApplicationCustomization(context));

        // Load upgrade customizations:
        mUpgradeCustomization.add(new ApplicationCustomization(context));
        // After the application entry the upgrade list runs statistics, badge, folder, stage, app
        // tray, then desktop, the reverse of the product list's desktop, app tray, stage order.
        mUpgradeCustomization.add(new StatisticsUpgradeCustomization(context, storage));
        mUpgradeCustomization.add(new BadgeUpgradeCustomization(context, storage));
        mUpgradeCustomization.add(new FolderUpgradeCustomization(context, storage));
        mUpgradeCustomization.add(new StageUpgradeCustomization(context, storage));
        mUpgradeCustomization.add(new AppTrayUpgradeCustomization(context, storage));
        mUpgradeCustomization.add(new DesktopUpgradeCustomization(context, storage));
    }

    @Override
    public List<Customization> getProductCustomizations() {
        // Returns the internal list itself, so changes a caller makes to it change what later
        // callers receive.
        return mProductCustomization;
    }

    @Override
    public List<Customization> getUpgradeCustomizations() {
        // Same sharing as above, for the upgrade list.
        return mUpgradeCustomization;
    }

}
