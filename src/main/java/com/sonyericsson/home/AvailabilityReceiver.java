package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import internal.PackageMonitor;

/**
 * gets the EXTERNAL_APPLICATIONS_AVAILABLE intent
 */
public class AvailabilityReceiver extends BroadcastReceiver {

    private PackageMonitor packageListener;

    /**
     * Constructor
     *
     * @param packageListener
     */
    public AvailabilityReceiver(PackageMonitor packageListener) {
        this.packageListener = packageListener;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        // Both action checks run independently; an intent matches at most one, so only one
        // callback fires.
        if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
            // A missing package list is skipped rather than forwarded as an empty change.
            final String[] components = intent.getExtras().getStringArray(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (components != null) {
                packageListener.packagesAvailable(components);
            }
        }

        // Same handling as the available case, but it reports the packages as gone.
        if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
            final String[] components = intent.getExtras().getStringArray(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (components != null) {
                packageListener.packagesUnavailable(components);
            }
        }
    }
}
