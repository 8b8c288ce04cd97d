/*
 * Application object that starts crash reporting, registers the storage node factories and records
 * whether the device is a tablet, then hands out lazily built, per-process single instances of the
 * launcher's managers. Creation chains: the data provider and shortcut controller both fetch the
 * package monitor, the item manager fetches the settings store, and first creation of the package
 * monitor registers the package and availability receivers against it. Because receivers are
 * registered only on that first request, teardown unregisters each one only if it exists. The
 * getters take no locks.
 */
package com.sonyericsson.home;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;

import com.quadania.preferences.popupmenu.IntentEx;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.home.layer.desktop.DesktopRect;
import com.sonyericsson.home.statistics.ActivityStats;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.externalfactories.ArrayListFactory;
import com.sonyericsson.storage.externalfactories.EntryObject;
import com.sonyericsson.storage.externalfactories.HashMapFactory;
import com.sonyericsson.storage.externalfactories.HashSetFactory;
import com.sonyericsson.storage.externalfactories.KeyObject;
import com.sonyericsson.storage.externalfactories.LinkedListFactory;
import com.sonyericsson.storage.externalfactories.PagedListFactory;
import com.sonyericsson.storage.externalfactories.RectFactory;
import com.sonyericsson.storage.externalfactories.StringFactory;
import com.sonyericsson.storage.externalfactories.UUIDFactory;
import com.sonyericsson.storage.externalfactories.ValueObject;
import com.sonyericsson.util.PagedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.UUID;

import internal.AcraReportConfig;
import internal.ActivityObserver;
import internal.AppStateListener;
import internal.BackgroundExecutor;
import internal.DataProvider;
import internal.IntentFactory;
import internal.ItemManager;
import internal.PackageMonitor;
import internal.SettingsStore;
import internal.ShortcutController;

import org.acra.ACRA;
import org.acra.sender.HttpSender;

/**
 * Crash report settings: reports are sent as JSON in an HTTP PUT.
 */
@AcraReportConfig(
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        formUri = "https://crashreports.example/acra-xlauncher2/_design/acra-storage/_update/report",
        formKey = "",
        user = "reporter",
        password = "REPORT_PASSWORD_PLACEHOLDER"
)
public class HomeApplication extends Application {

    /**
     * Static so isTablet() can be called without an instance; it stays false until onCreate has
     * run updateScreenSize.
     */
    private static boolean isTablet;
    private PackageMonitor packageMonitor;
    private DataProvider dataProvider;
    private ItemManager itemManager;
    private SettingsStore settingsStore;
    private ShortcutController shortcutController;
    private AppStateListener appStateListener;
    private ActivityObserver activityObserver;
    private AvailabilityReceiver availabilityReceiver;
    private PackageReceiver packageReceiver;
    private BackgroundExecutor executor;
    /**
     * Milliseconds of uptime spent in onCreate, measured from before super.onCreate to after the
     * screen size check.
     */
    @SuppressWarnings("unused")
    private long startupDuration;

    /**
     * Registers all node factories.
     */
    private void registerNodeFactories() {
        // Maps each class the NodeManager may store to the factory for it; the widget factory
        // takes the application context, which is available by the time onCreate calls this.
        NodeManager.register(Rect.class, new RectFactory());
        NodeManager.register(ActivityInfo.class, new ActivityInfo.ActivityInfoFactory());
        NodeManager.register(IntentEx.class, new IntentEx.IntentNodeFactory());
        NodeManager.register(ShortcutInfo.class, new ShortcutInfo.ShortcutInfoFactory());
        NodeManager.register(InfoGroup.class, new InfoGroup.InfoGroupFactory());
        NodeManager.register(WidgetInfo.class, new WidgetInfo.WidgetInfoFactory(getApplicationContext()));
        NodeManager.register(AdvWidgetInfo.class, new AdvWidgetInfo.AdvancedWidgetInfoFactory());
        NodeManager.register(DesktopRect.class, new DesktopRect.DesktopRectNodeFactory());
        NodeManager.register(DesktopItem.class, new DesktopItem.DesktopItemNodeFactory());
        NodeManager.register(ArrayList.class, new ArrayListFactory());
        NodeManager.register(LinkedList.class, new LinkedListFactory());
        NodeManager.register(PagedList.class, new PagedListFactory());
        NodeManager.register(KeyObject.class, new KeyObject.KeyObjectFactory());
        NodeManager.register(ValueObject.class, new ValueObject.ValueObjectFactory());
        NodeManager.register(EntryObject.class, new EntryObject.EntryObjectFactory());
        NodeManager.register(HashMap.class, new HashMapFactory());
        NodeManager.register(HashSet.class, new HashSetFactory());
        NodeManager.register(String.class, new StringFactory());
        NodeManager.register(Intent.class, new IntentFactory());
        NodeManager.register(ActivityStats.class, new ActivityStats.ActivityStatsNodeFactory());
        NodeManager.register(UUID.class, new UUIDFactory());
    }

    /**
     * Unregister the receivers, if they are registered.
     */
    private void unregisterReceivers() {
        // The fields stay null until getPackageListener first builds the package monitor, so these
        // checks skip receivers that were never registered; unregistering one that was never
        // registered would throw.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        if (availabilityReceiver != null) {
            unregisterReceiver(availabilityReceiver);
        }
    }

    /**
     * Registers the package receiver with it's intents.
     *
     * @param packageMonitor The package monitor which manages events
     */
    private void registerPackageReceiver(PackageMonitor packageMonitor) {
        // Kept in a field so unregisterReceivers can remove it later.
        packageReceiver = new PackageReceiver(packageMonitor);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, and a filter with actions but no data
        // scheme would not match them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }

    private static void updateScreenSize(Resources res) {
        // smallestScreenWidthDp is the shorter screen side in dp, so it does not change on
        // rotation; for example 600 gives false and 800 gives true.
        isTablet = res.getConfiguration().smallestScreenWidthDp
                >= 800;
    }

    /**
     * Registers the availability receiver with it's intents. The availability receiver is used to
     * receive information when external applications are available or unavailable.
     * @param packages PackageMonitor instance
     */
    private void registerAvailabilityReceiver(PackageMonitor packages) {
        // No data scheme is added here because these availability broadcasts carry their package
        // names in extras, not in a data URI.
        availabilityReceiver = new AvailabilityReceiver(packages);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(availabilityReceiver, filter);
    }

    /**
     *
     * @return - true if tablet
     */
    public static boolean isTablet() {
        return isTablet;
    }

    @Override
    public void onCreate() {
        // uptimeMillis is used for the duration because it is not affected by changes to the wall
        // clock.
        long startTime = SystemClock.uptimeMillis();
        super.onCreate();

        // An IllegalStateException from ACRA.init is caught and dropped, so onCreate still goes on
        // to register the factories and check the screen size.
        try {
            ACRA.init(this);
        } catch (IllegalStateException e) {
        }

        registerNodeFactories();
        updateScreenSize(getResources());
        startupDuration = SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void onTerminate() {
        // Receivers are removed before super.onTerminate, and only those that getPackageListener
        // registered.
        unregisterReceivers();
        super.onTerminate();
    }

    /**
     *
     * @return the singleton data provider
     */
    public DataProvider getDataProvider() {
        // The first call builds the provider with the package monitor, which registers the package
        // receivers as a side effect if no monitor exists yet.
        if (dataProvider == null) {
            dataProvider = new DataProvider(getApplicationContext(), getPackageListener());
        }
        return dataProvider;
    }

    /**
     * @return the singleton package listener
     */
    public PackageMonitor getPackageListener() {
        // Both receivers are registered only inside this branch, so they are registered once per
        // monitor and every later call returns the same monitor without registering again.
        if (packageMonitor == null) {
            packageMonitor = new PackageMonitor(getApplicationContext());
            registerPackageReceiver(packageMonitor);
            registerAvailabilityReceiver(packageMonitor);
        }
        return packageMonitor;
    }

    /**
     * Creates an item manager
     *
     * @return the singleton item manager
     */
    public ItemManager getItemManager() {
        if (itemManager == null) {
            // getSettingsStore is called first, so asking for the item manager also creates the
            // settings store if needed, and both share it.
            itemManager = new ItemManager(getApplicationContext(), getSettingsStore());
        }
        return itemManager;
    }

    /**
     * Creates the settings store
     *
     * @return the singleton settings store
     */
    public SettingsStore getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new SettingsStore(getApplicationContext());
        }
        return settingsStore;
    }

    /**
     * Creates the shortcuts controller.
     *
     * @return the singleton shortcuts controller
     */
    public ShortcutController getShortcutController() {
        if (shortcutController == null) {
            // Pulls in the package monitor and data provider, creating them and registering the
            // package receivers if this is the first use of any of them.
            shortcutController = new ShortcutController(getApplicationContext(),
                    getPackageListener(), getDataProvider());
        }
        return shortcutController;
    }

    /**
     * @return the singleton executor
     */

    public BackgroundExecutor getExecutor() {
        if (executor == null) {
            executor = new BackgroundExecutor(getApplicationContext());
        }
        return executor;
    }


    /**
     * Sets the given app state lister. It's only allowed to have one app state
     * listener at a time.
     *
     * @param appStateListener The listener to set
     */
    public void setAppStateListener(AppStateListener appStateListener) {
        // A second call replaces the stored listener; passing null clears it.
        this.appStateListener = appStateListener;
    }

    /**
     * Sets the given activity observer. It's only allowed to have one
     * observer at a time.
     *
     * @param observer The observer to set
     */
    public void setActivityObserver(ActivityObserver observer) {
        activityObserver = observer;
    }
}
