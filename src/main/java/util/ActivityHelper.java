package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadania.advancedwidget.ThemeCfg;

/**
 * Reads the launcher settings of the preferences screen (the default preferences file
 * com.quadania.launcher_preferences, written by PreferencesFragment from prefs_launcher).
 */
public class ActivityHelper {

    /** Name of the file that holds the launcher settings. */
    public static final String PREFERENCES_NAME = "com.quadania.launcher_preferences";

    /** Keys of the settings read here. */
    public static final String KEY_COLOR = "advancedWidgetColor";
    public static final String KEY_LAYOUT_MODE = "layoutMode";
    public static final String KEY_PULSE = "pulse";

    /** Layout mode "1" is the app tray layout, any other value the classic one. */
    public static final String DEFAULT_LAYOUT_MODE = "1";

    /** The application context set by refresh; the calls without a context read through it. */
    public static Context context;

    /**
     * Remembers the application context of ctx, so settings can be read where no context is
     * at hand.
     */
    public static void refresh(Context ctx) {
        // Only the application context is kept, so this static field holds no activity.
        context = ctx.getApplicationContext();
    }

    public static int loadColor(Context ctx) {
        // Without a saved color, ThemeCfg.defaultColor is used.
        return getPreferences(ctx).getInt(KEY_COLOR, ThemeCfg.defaultColor);
    }

    /** Returns the app tray layout mode, or the default one while no context is set. */
    public static String getLayoutMode() {
        // Before refresh is called, the default is returned without reading the file.
        if (context == null) {
            return DEFAULT_LAYOUT_MODE;
        }
        return getPreferences(context).getString(KEY_LAYOUT_MODE, DEFAULT_LAYOUT_MODE);
    }

    public static boolean isPulseEnabled(Context ctx) {
        // Pulse is off until the setting is saved.
        return getPreferences(ctx).getBoolean(KEY_PULSE, false);
    }

    private static SharedPreferences getPreferences(Context ctx) {
        // MODE_PRIVATE keeps the file to this app; the platform hands back the same cached
        // preferences on each call.
        return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
