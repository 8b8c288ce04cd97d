package com.velnenor.runtimeskinning;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.RemoteException;

/**
 * Stand-in for the client of a device's system theme ("runtime skinning") service, which stock
 * Android does not have. It keeps the current skin in the app's own preferences instead of the
 * service, and takes a package for a skin when it holds a theme accent color or wallpaper. As on
 * the device, each method may throw {@link RemoteException}; the stand-in never does.
 */
public class RuntimeSkinning {

    private static final String PREFERENCES = "runtime_skinning";

    private static final String KEY_CURRENT_SKIN = "current_skin";

    /**
     * @param context A context.
     * @param packageInfo The package to check.
     * @return true if the package is a skin.
     */
    public boolean isSkin(Context context, PackageInfo packageInfo) throws RemoteException {
        try {
            Resources res = context.getPackageManager()
                    .getResourcesForApplication(packageInfo.packageName);
            return res.getIdentifier("semc_theme_accent_color", "color", packageInfo.packageName) != 0
                    || res.getIdentifier("semc_theme_wallpaper", "drawable",
                            packageInfo.packageName) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param context A context.
     * @return The package of the current skin, or null when no skin is set or it is not installed.
     */
    public PackageInfo getCurrentSkin(Context context) throws RemoteException {
        String packageName = getPreferences(context).getString(KEY_CURRENT_SKIN, null);
        if (packageName != null) {
            try {
                return context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @param context A context.
     * @param skin The package of the new skin, or null for no skin.
     */
    public void setCurrentSkin(Context context, PackageInfo skin) throws RemoteException {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (skin != null) {
            editor.putString(KEY_CURRENT_SKIN, skin.packageName);
        } else {
            editor.remove(KEY_CURRENT_SKIN);
        }
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
