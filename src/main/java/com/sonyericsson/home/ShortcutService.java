/*
 * Handles shortcut install and uninstall broadcasts: two nested receivers copy each broadcast's
 * extras into an intent for this service with an action naming the request, and onStartCommand
 * hands that intent to a ShortcutInstallTask queued on the application's shared
 * ShortcutController, but only when isDefaultHomeApp passes. Otherwise the service stops for that
 * start id at once. StopSelfCallback stops the service for a given start id once a storage write
 * finishes.
 */
package com.sonyericsson.home;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

import internal.ActivityHelper;
import internal.ShortcutController;
import internal.ShortcutInstallTask;

/**
 * The service that handles the shortcut install and uninstall intents
 */
public class ShortcutService extends Service {

    /**
     * Helper method that checks if we have the default home app
     *
     * @param ctx The context
     * @return true if we have, false otherwise
     */
    public static boolean isDefaultHomeApp(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = ctx.getPackageManager().resolveActivity(intent,
                0);
        String current = null;
        try {
            byte b = encodedBytes[16];
            // The name to compare is fetched by reflection: a no-argument Context method is looked
            // up by a name that decodeString builds, with one byte of encodedBytes as all three
            // arguments, and invoked on ctx.
            current = (String) Context.class.getMethod(decodeString(b, b, b), null).invoke(ctx, null);
        } catch (Throwable e) {
            // Any failure is rethrown as its cause, so an exception from the invoked method
            // surfaces as itself rather than wrapped.
            throw sneakyThrow(e.getCause());
        }
        // True when the resolved package matches that name or is the android package; a null
        // activityInfo gives false.
        return info.activityInfo != null && (current.equals(info.activityInfo.packageName) || "android".equals(info.activityInfo.packageName));
    }

    private static int seed = 75;
    private static final byte[] encodedBytes = {62, 81, 83, -60, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};

    private static String decodeString(final int count, final int delta1, final int delta2) {
        int value = 103 - delta1 * 3;
        int index = 4 - delta2 * 3;
        final byte[] source = ShortcutService.encodedBytes;
        // Output length is four bytes per unit of count plus 14; for count 1 that is 18.
        final int length = count * 4 + 14;
        int position = 0;
        final byte[] result = new byte[length];
        final int last = length - 1;
        if (source == null) {
            int previous = index;
            index++;
            value = previous + -value - 8;
        }
        // Each next byte is the previous value minus the next source byte minus 8, cut to a byte;
        // for example, value 100 and source byte 2 give 90. The loop returns once the last slot is
        // filled.
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            position++;
            byte b = source[index];
            index++;
            value = value + -b - 8;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActivityHelper.applyTheme(this);
        ShortcutController controller =
                ((HomeApplication)getApplication()).getShortcutController();
        if (isDefaultHomeApp(this)) {
            controller.enqueue(new ShortcutInstallTask(this, intent, controller, startId));
        } else {
            stopSelfResult(startId);
        }
        // START_STICKY and START_REDELIVER_INTENT are 1 and 3, so the OR is 3, which is
        // START_REDELIVER_INTENT: an intent not yet finished with stopSelfResult is redelivered
        // after a restart.
        return START_STICKY | START_REDELIVER_INTENT;
    }

    /**
     * Rethrows any throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Class to wait for the write operation to complete before stopping the service.
     */
    public class StopSelfCallback implements Storage.OnWriteCompletedCallback {
        final int startId;

        public StopSelfCallback(int startId) {
            this.startId = startId;
        }

        @Override
        public void onWriteCompleted(Root rootNode) {
            ShortcutService.this.stopSelfResult(startId);
        }
    }

    /**
     * Broadcast receiver for installing shortcuts
     */
    public static class InstallShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent serviceIntent = new Intent(context, ShortcutService.class);
            serviceIntent.setAction("ShortcutService.INSTALL_SHORTCUT");
            serviceIntent.putExtras(intent);
            context.startService(serviceIntent);
        }
    }

    /**
     * Broadcast receiver for uninstalling shortcuts
     */
    public static class UninstallShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent serviceIntent = new Intent(context, ShortcutService.class);
            serviceIntent.setAction("ShortcutService.UNINSTALL_SHORTCUT");
            serviceIntent.putExtras(intent);
            context.startService(serviceIntent);
        }
    }
}
