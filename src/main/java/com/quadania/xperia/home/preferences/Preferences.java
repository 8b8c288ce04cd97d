package com.quadania.xperia.home.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.quadania.restarter.Restarter;

import util.ActivityHelper;

/**
 * Launcher settings screen. Hosts PreferencesFragment (prefs_launcher) and applies what changes:
 * the pulse setting restarts PulseService, which posts or removes its notification; the other
 * settings are read when the launcher starts, so leaving the screen offers a restart.
 */
public class Preferences extends Activity implements
        PreferencesFragment.OnPreferenceAttachedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.refresh(this);
        // On recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a second settings screen over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment()).commit();
        }
    }

    @Override
    public void onPreferenceAttached(PreferenceScreen root) {
        // The listener watches the same preferences the screen writes to, and only from the moment
        // the fragment has attached its screen.
        mPreferences = root.getSharedPreferences();
        mPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The pulse setting takes effect at once. Any other key only marks that the launcher needs
        // a restart.
        if (ActivityHelper.KEY_PULSE.equals(key)) {
            startService(new Intent(this, PulseService.class));
        } else {
            Restarter.RequestRestart(this);
        }
    }

    @Override
    public void onBackPressed() {
        // A pending restart turns leaving the screen into a restart of the launcher.
        if (Restarter.isRestartRequested(this)) {
            Restarter.Restart(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Still null if the fragment never attached its screen.
        if (mPreferences != null) {
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }
}
