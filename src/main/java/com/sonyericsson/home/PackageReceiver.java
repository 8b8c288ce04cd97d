/*
 * Maps platform package broadcasts to package handler calls, using the replacing flag so an app
 * update is reported as a single change instead of a removal plus an add.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.home.model.PackageHandler;

public class PackageReceiver extends BroadcastReceiver {

    private final PackageHandler packageListener;

    /**
     * Construct a new receiver listening to packages from an existing listener.
     * @param packageListener The package handler to use for events
     */
    public PackageReceiver(PackageHandler packageListener) {
        this.packageListener = packageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For a data URI such as package:com.example.app the scheme-specific part is
        // com.example.app, the package name passed to the handler.
        String appId = data.getSchemeSpecificPart();
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing) {
                packageListener.packageAdded(appId);
            } else {
                packageListener.packageChanged(appId);
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            packageListener.packageChanged(appId);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            packageListener.packageRemoved(appId);
        }
    }
}
