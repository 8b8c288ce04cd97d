/*
 * Resolves the accent color of the currently active runtime skin. It returns defaultColor only
 * when no skin package is reported or the query throws RemoteException.
 */
package com.velnenor.home.runtimeskinning;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.util.Log;

import com.velnenor.runtimeskinning.RuntimeSkinning;

public class ThemeUtils {
    private static final String TAG = ThemeUtils.class.getSimpleName();

    public static int getThemeColor(Context context, int defaultColor) {

        RuntimeSkinning runtimeSkinning = new RuntimeSkinning();
        PackageInfo themePack = null;
        try {
            themePack = runtimeSkinning.getCurrentSkin(context);
        } catch (RemoteException e) {
            Log.e(TAG, "Error getting active runtime skin package", e);
        }

        int accentColor = defaultColor;
        if (themePack != null) {
            Skin themeSkin = new Skin(themePack);
            // Once a skin exists, its result is used as is: a skin with no accent color yields -1,
            // not defaultColor.
            accentColor = themeSkin.getAccentColor(context);
        }
        return accentColor;
    }

}
