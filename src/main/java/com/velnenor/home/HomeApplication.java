package com.velnenor.home;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.home.AvailabilityReceiver;
import com.sonyericsson.home.PackageReceiver;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.stk.StkManager;

/**
 * The application of Home. It holds the one {@link PackageHandler} and the one
 * {@link StkManager} of the process, and hands the package broadcasts to the package handler.
 */
public class HomeApplication extends Application {

    private PackageHandler mPackageHandler;

    private StkManager mStkManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first, because the STK manager and both receivers take it.
        mPackageHandler = new PackageHandler(this, getPackageManager());
        mStkManager = new StkManager(this, mPackageHandler);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry the package name as a "package:" URI.
        packageFilter.addDataScheme("package");
        // Registered on the application context, so the receiver stays for the life of the
        // process.
        registerReceiver(new PackageReceiver(mPackageHandler), packageFilter);

        // These broadcasts carry no data URI. A filter with the package scheme would not match
        // them, hence a separate filter.
        IntentFilter availabilityFilter = new IntentFilter();
        availabilityFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        availabilityFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(new AvailabilityReceiver(mPackageHandler), availabilityFilter);
    }

    /**
     * @return The package handler that keeps track of the installed applications.
     */
    public PackageHandler getPackageHandler() {
        return mPackageHandler;
    }

    /**
     * @return The manager of the SIM toolkit menu entry.
     */
    public StkManager getStkManager() {
        return mStkManager;
    }
}
