/*
 * Turns external-storage availability broadcasts into calls on a package handler: when apps on
 * external storage come back, each listed package is reported as added one by one, and when they
 * go away the whole list is reported as unavailable in a single call.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.home.model.PackageHandler;

/**
 * gets the EXTERNAL_APPLICATIONS_AVAILABLE intent
 */
public class AvailabilityReceiver extends BroadcastReceiver {

    private PackageHandler packageListener;

    /**
     * Constructor
     *
     * @param packageListener
     */
    public AvailabilityReceiver(PackageHandler packageListener) {
        this.packageListener = packageListener;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
            final String[] components = intent.getExtras().getStringArray(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (components != null) {
                // An app coming back is loaded as an added package, which also takes it out of
                // the unavailable set.
                for (String packageName : components) {
                    packageListener.packageAdded(packageName);
                }
            }
        }

        // Checked as a separate if rather than an else branch; an intent carries one action, so at
        // most one of the two blocks runs, and any other action does nothing.
        if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {
            final String[] components = intent.getExtras().getStringArray(
                    Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (components != null) {
                packageListener.packagesUnavailable(components);
            }
        }
    }
}
