/*
 * Resolves the widget's theme colour, returning the cached static currentColor unless it still
 * holds the unsetColor marker. In that case it falls back to a stored colour, or to defaultColor
 * when no context is available. The two overloads differ only in where the stored colour comes
 * from: ActivityHelper's shared context, or shared preferences read through the passed context.
 */
package com.quadania.advancedwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import util.ActivityHelper;

public class ThemeCfg {

    public static int getThemeColor() {
        int color = currentColor;
        // Opaque white doubles as the unset marker, so a currentColor of 0xFFFFFFFF always
        // triggers a reload.
        if(color == unsetColor) {
            Log.d("theme", "Color not set yet");
            color = defaultColor;
            if( ActivityHelper.context != null ) {
                color = ActivityHelper.loadColor(ActivityHelper.context);
            } else {
                Log.d("theme", "Context not set");
            }
        }
        Log.d("color", ""+color);
        return color;
    }

    public static int getThemeColor(final Context context) {
        Log.d("theme", "calling getThemeColor(Context)");
        int color = currentColor;
        if(color == unsetColor) {
            Log.d("theme", "Color not set yet");
            color = defaultColor;
            if( context != null ) {
                final SharedPreferences sharedPrefs = context.getSharedPreferences("com.quadania.launcher_preferences", Context.MODE_PRIVATE);
                // The loaded colour is not written back to currentColor, so each call made while
                // unset reads storage again.
                color = sharedPrefs.getInt("advancedWidgetColor", defaultColor);
            } else {
                Log.d("theme", "Context not set");
            }
        }
        return color;
    }

    public static int unsetColor = 0xFFFFFFFF;
    public static int defaultColor = 0xFF33B5E5;
    public static int currentColor = unsetColor;
}
