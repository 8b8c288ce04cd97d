/*
 * Receives shortcut install and uninstall broadcasts through two receivers. Each receiver copies
 * the broadcast's extras into an intent for this IntentService, tagged with an internal action. On
 * its worker thread the service passes each intent to the shared ShortcutManager, but only when
 * this app or the "android" package resolves the home intent.
 */
package com.velnenor.home.shortcut;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.velnenor.home.storage.StorageManager;

/**
 * The ShortcutService handles getting the pending shortcut requests and handles them.
 */
public class ShortcutService extends IntentService {

    public static final String ACTION_INSTALL_SHORTCUT = "ShortcutService.INSTALL_SHORTCUT";

    public static final String ACTION_UNINSTALL_SHORTCUT = "ShortcutService.UNINSTALL_SHORTCUT";

    /**
     * Read by ShortcutManager, which treats a missing value as true.
     */
    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

    public static class InstallShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            Intent intent = new Intent(context, ShortcutService.class);
            intent.setAction(ACTION_INSTALL_SHORTCUT);
            // Carries the shortcut intent, name and icon extras across, while the original
            // broadcast action is replaced.
            intent.putExtras(data);
            context.startService(intent);
        }
    }

    public static class UninstallShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            Intent intent = new Intent(context, ShortcutService.class);
            intent.setAction(ACTION_UNINSTALL_SHORTCUT);
            intent.putExtras(data);
            context.startService(intent);
        }
    }

    public ShortcutService() {
        this(ShortcutService.class.getName());
    }

    public ShortcutService(String name) {
        super(name);
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // redelivers the intent.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent data) {
        // Requests are dropped silently while another launcher is the default home.
        if (isDefaultHomeScreen(this)) {
            ShortcutManager manager =
                    StorageManager.getShortcutManager(getApplication());
            manager.onReceive(data);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException();
    }

    private static boolean isDefaultHomeScreen(final Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        String pkgNameThisApp = context.getPackageName();
        // The "android" package resolves when no default home is set and the system chooser would
        // handle the intent.
        return (resolveInfo.activityInfo != null &&
                (pkgNameThisApp.equals(resolveInfo.activityInfo.packageName) ||
                        "android".equals(resolveInfo.activityInfo.packageName)));
    }

}
