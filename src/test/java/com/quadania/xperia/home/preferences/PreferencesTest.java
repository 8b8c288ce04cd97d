package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadania.launcher.Proxy;
import com.quadania.restarter.Restarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import util.ActivityHelper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Taps the preference with key in the settings list, as the user does. */
    private static void tap(Preferences activity, String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        Object preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsReachTheLauncher() {
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        boolean autoRotate = Proxy.Configuration.getAutoRotate(activity, activity.getResources());

        tap(activity, "autoRotate");
        assertEquals(!autoRotate, Proxy.Configuration.getAutoRotate(activity, activity.getResources()));
        assertTrue(Restarter.isRestartRequested(activity));

        tap(activity, ActivityHelper.KEY_PULSE);
        assertEquals(PulseService.class.getName(), shadowOf(activity).getNextStartedService()
                .getComponent().getClassName());
    }

    @Test
    public void pulseServicePostsItsNotificationOnlyWhenEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(ActivityHelper.PREFERENCES_NAME, 0);
        ServiceController<PulseService> controller = Robolectric.buildService(PulseService.class)
                .create().startCommand(0, 1);
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());

        prefs.edit().putBoolean(ActivityHelper.KEY_PULSE, true).commit();
        controller.startCommand(0, 2);
        Notification note = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(note);
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(Preferences.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
