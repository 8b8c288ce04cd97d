package util;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads the icons that the icon picker (IconGridInterface) shows for one package: each entry is
 * the name of an icon used by the package's activities, each name is listed once.
 */
public abstract class AppLoader {

    /** Full resource name of each entry, in the order the entries are listed. */
    private final LinkedHashMap<String, String> mResources = new LinkedHashMap<String, String>();
    /**
     * The package of the last load call, set even when that load failed.
     */
    private String mPackageName;

    /** Returns the activities of packageName whose icons are listed. */
    protected abstract List<ActivityInfo> getActivities(PackageManager pm, String packageName)
            throws NameNotFoundException;

    /**
     * Reads the icons of packageName; returns false when the package or its resources can't be
     * read.
     */
    public boolean load(PackageManager pm, String packageName) {
        // Cleared first, so entries of an earlier package never mix with this one.
        mResources.clear();
        mPackageName = packageName;
        try {
            final Resources res = pm.getResourcesForApplication(packageName);
            for (ActivityInfo info : getActivities(pm, packageName)) {
                final int icon = info.getIconResource();
                // 0 means no icon resource, so nothing is listed for this activity.
                if (icon == 0) {
                    continue;
                }
                // The full name ("package:type/entry") lets the picked icon be found again.
                final String entry = res.getResourceEntryName(icon);
                // Activities sharing an icon name give one entry; the first resource found is
                // kept, and the map keeps first-seen order.
                if (!mResources.containsKey(entry)) {
                    mResources.put(entry, res.getResourceName(icon));
                }
            }
        } catch (NameNotFoundException e) {
            // The package or its activity list can't be found.
            return false;
        } catch (Resources.NotFoundException e) {
            // An icon id the package's resources can't resolve ends the load.
            return false;
        }
        return true;
    }

    public ArrayList<String> getEntries() {
        // A copy, so callers can change it without touching the loader.
        return new ArrayList<String>(mResources.keySet());
    }

    /** Returns the full resource name of the icon of entry. */
    public String getResource(String entry) {
        return mResources.get(entry);
    }

    /** Returns the package whose resources resolve the icon at position: the loaded one. */
    public String getPackageName(int position) {
        // position is ignored; every entry comes from the same package.
        return mPackageName;
    }
}
