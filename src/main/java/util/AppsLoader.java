/*
 * Gives AppLoader every activity declared by a package, so load lists the icons of all of them.
 */
package util;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the icons of all activities of a package.
 */
public class AppsLoader extends AppLoader {

    @Override
    protected List<ActivityInfo> getActivities(PackageManager pm, String packageName)
            throws NameNotFoundException {
        // An unknown package makes getPackageInfo throw NameNotFoundException, which load catches
        // and turns into false.
        final PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        // activities is null when the package declares none; an empty list lets load finish with
        // no entries.
        if (info.activities == null) {
            return new ArrayList<ActivityInfo>();
        }
        return Arrays.asList(info.activities);
    }
}
