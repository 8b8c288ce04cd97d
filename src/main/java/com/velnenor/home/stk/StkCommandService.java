package com.velnenor.home.stk;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.velnenor.home.HomeApplication;

/**
 * Service started by the StkCommandReceiver to handle this expensive work in the background thread
 * to be able to return immediately in the receiver.
 */
public class StkCommandService extends IntentService {

    public StkCommandService() {
        this(StkCommandService.class.getName());
    }

    public StkCommandService(String name) {
        super(name);
        // A pending intent is redelivered if the process dies, so the title is not lost.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Guards against a null intent, which onHandleIntent can receive.
        if (intent != null) {
            StkManager stkManager = ((HomeApplication) getApplication()).getStkManager();

            String title = intent.getStringExtra(StkManager.SET_UP_MENU_TITLE);
            stkManager.storeSetUpMenuTitle(title);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        throw new UnsupportedOperationException();
    }

}
