/*
 * Takes the menu title delivered by StkCommandReceiver and passes it, with a callback holding this
 * service and its start id, to the application's settings store. The service cannot be bound; it
 * runs only through start requests.
 */
package com.sonyericsson.home.stk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.home.HomeApplication;

import common.ActivityHelper;
import common.SetUpMenuCallback;

/**
 * Handles menu setup commands from SIM card.
 */
public class StkCommandService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            ActivityHelper.initialize(this);
            ((HomeApplication) getApplication()).getSettingsStore()
                    .setUpMenu(intent.getStringExtra("set_up_menu_title"),
                    new SetUpMenuCallback(this, startId));
        }
        // If the process is killed before the start request is stopped, the system restarts the
        // service and redelivers the same intent.
        return Service.START_REDELIVER_INTENT;
    }

}
