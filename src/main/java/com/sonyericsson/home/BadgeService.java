package com.sonyericsson.home;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.velnenor.home.storage.StorageManager;

import java.util.concurrent.Executor;

/**
 * Service that updates badges. This service is connection one {@link BadgeReceiver}.
 */
public class BadgeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The executor is the application-wide singleton, so badge updates share one queue with
        // other background work.
        Executor executor = AsyncTask.SERIAL_EXECUTOR;
        // The start id goes to the task, so the service can be stopped for this request once the
        // task completes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StorageManager.getBadgeManager(BadgeService.this).onReceive(intent);
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY | START_REDELIVER_INTENT;
    }

    /**
     * {@link BroadcastReceiver} that dispatches incoming intents to the {@link BadgeService}.
     */
    public static class BadgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies only the extras into an explicit service intent; the original action and data
            // are not carried over.
            Intent serviceIntent = new Intent(context, BadgeService.class);
            serviceIntent.putExtras(intent);
            context.startService(serviceIntent);
        }
    }

}
