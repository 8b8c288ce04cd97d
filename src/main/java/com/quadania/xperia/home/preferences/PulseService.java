/*
 * Keeps the service in the foreground while the pulse setting is on and leaves foreground when it
 * is off, re-checking after ActivityHelper.refresh on every start command.
 */
package com.quadania.xperia.home.preferences;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.quadania.launcher.R;

import util.ActivityHelper;

public class PulseService extends Service {

	/**
	 * Returning null means clients cannot bind; the service is driven only by start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ActivityHelper.refresh(this);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ActivityHelper.refresh(this);
		if (ActivityHelper.isPulseEnabled(this)) {
			Notification note;
			// API 18 and later get a minimum-priority notification that opens Preferences; older
			// versions get a blank Notification.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				note = new Notification(
						R.drawable.homescreen_application_launcher, null, 0);
				note.setLatestEventInfo(
						getApplicationContext(),
						getString(R.string.home_application_name_txt),
						getString(R.string.preferences_text_notification),
						PendingIntent.getActivity(this, 0, new Intent(this,
								Preferences.class), 0));
				note.priority = Notification.PRIORITY_MIN;
			} else {
				note = new Notification();
			}
			// Reusing id 1 makes repeated starts replace one notification.
			startForeground(1, note);
		} else {
			// Passing true also removes the notification.
			stopForeground(true);
		}
		// Sticky lets the system restart the service after killing it.
		return START_STICKY;
	}
}
