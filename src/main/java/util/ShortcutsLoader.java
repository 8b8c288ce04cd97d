/*
 * Gives the loader the activities of one package that answer ACTION_CREATE_SHORTCUT, found by
 * resolving that action through the package manager.
 */
package util;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the icons of the shortcut activities (ACTION_CREATE_SHORTCUT) of a package.
 */
public class ShortcutsLoader extends AppLoader {

    @Override
    protected List<ActivityInfo> getActivities(PackageManager pm, String packageName) {
        // Setting the package limits the match to that app's own activities, so shortcut
        // activities of other apps are left out.
        final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(packageName);
        final ArrayList<ActivityInfo> activities = new ArrayList<ActivityInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            activities.add(info.activityInfo);
        }
        return activities;
    }
}
