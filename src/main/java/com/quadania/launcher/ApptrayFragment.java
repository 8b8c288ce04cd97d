/*
 * Inflates the app tray view, choosing the layout by the mode string from
 * ActivityHelper.getLayoutMode(): "1" selects apptray_fragment, and any other value selects
 * apptray_fragment_classic.
 */
package com.quadania.launcher;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadania.launcher.R;

import util.ActivityHelper;

public class ApptrayFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(ActivityHelper.getLayoutMode().equals("1"))
            return inflater.inflate(R.layout.apptray_fragment, container, false);
        else
            return inflater.inflate(R.layout.apptray_fragment_classic, container, false);
    }
}
