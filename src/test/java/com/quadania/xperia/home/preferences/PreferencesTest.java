/*
 * Drives the launcher's settings screen through its visible list, as a user would, and checks that
 * each change lands where the launcher reads it: the auto-rotate setting with a restart request,
 * the tracking flag, and the start of PulseService. A second test follows the pulse setting from
 * the other end: the home activity starts the service, which shows a foreground notification
 * leading back to the settings and drops it once the setting is off.
 */
package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadania.launcher.Proxy;
import com.quadania.restarter.Restarter;
import com.velnenor.gahelper.GaHelper;
import com.velnenor.home.HomeActivity;
import com.velnenor.home.HomeUser;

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
        // The settings fragment is looked up by the content container it fills.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        Object preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the preference object, and the click goes through
            // the list as a real tap does, so the preference's own click handling runs.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // Lets work posted by the click run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsReachTheLauncher() {
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        // The value is read before the tap, so the check holds whatever the default is.
        boolean autoRotate = Proxy.Configuration.getAutoRotate(activity, activity.getResources());

        tap(activity, "autoRotate");
        assertEquals(!autoRotate, Proxy.Configuration.getAutoRotate(activity, activity.getResources()));
        assertTrue(Restarter.isRestartRequested(activity));

        // Tracking is on until the user turns it off here.
        tap(activity, GaHelper.KEY_GA_ENABLED);
        // With a default of true, a key that was never written also fails the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(GaHelper.KEY_GA_ENABLED, true));

        tap(activity, ActivityHelper.KEY_PULSE);
        assertEquals(PulseService.class.getName(), shadowOf(activity).getNextStartedService()
                .getComponent().getClassName());
    }

    @Test
    public void homeStartsPulseServiceWhichPostsItsNotificationOnlyWhileEnabled() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(ActivityHelper.PREFERENCES_NAME, 0);
        // commit() writes at once, so the home activity started next reads the pulse setting as
        // on.
        prefs.edit().putBoolean(ActivityHelper.KEY_PULSE, true).commit();
        HomeActivity home = new HomeUser().activity;
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(PulseService.class.getName(), started.getComponent().getClassName());
        ServiceController<PulseService> controller =
                Robolectric.buildService(PulseService.class, started).create().startCommand(0, 1);
        Notification note = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(note);
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(Preferences.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        prefs.edit().putBoolean(ActivityHelper.KEY_PULSE, false).commit();
        // A second start command, id 2, after the setting is turned off.
        controller.startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
