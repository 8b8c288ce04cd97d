/*
 * Inflates the launcher preference screen from XML, then passes its root to the hosting activity
 * during onCreate. That activity must implement OnPreferenceAttachedListener, or the cast throws
 * ClassCastException.
 */
package com.quadania.xperia.home.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.quadania.launcher.R;

public class PreferencesFragment extends PreferenceFragment {

    public interface OnPreferenceAttachedListener {
        public abstract void onPreferenceAttached(android.preference.PreferenceScreen root);
    }

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Context ctx = getActivity();
        addPreferencesFromResource(R.xml.prefs_launcher);
        ((OnPreferenceAttachedListener) ctx).onPreferenceAttached(getPreferenceScreen());

        
    }
    
}
