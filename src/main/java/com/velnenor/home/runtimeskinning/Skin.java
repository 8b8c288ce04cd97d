/*
 * Wraps an installed skin package's PackageInfo and reads values from that package's own resources
 * through the PackageManager. The accent color resource id is looked up once, lazily, on the first
 * getAccentColor call, and is then reused by later calls. The display name and preview icon come
 * from the package's application label and icon. Equality and hash code depend only on the package
 * name.
 */
package com.velnenor.home.runtimeskinning;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

/**
 * Represents a skin/theme.
 */
public class Skin {

    private static final String TAG = "Skin";

    private final PackageInfo mPackageInfo;

    /**
     * Set before the lookup runs, so a lookup that fails or finds nothing is never retried for
     * this instance.
     */
    private boolean mInitialized = false;

    /**
     * Stays null when no accent color name resolves or the package's resources could not be
     * loaded.
     */
    private Integer mAccentColorId;

    /**
     * Creates a new instance with the specified package info.
     *
     * @param packageInfo The package info, must be non-null.
     */
    public Skin(PackageInfo packageInfo) {
        // Fails at construction, because every other method dereferences mPackageInfo.
        if (packageInfo == null) {
            throw new NullPointerException();
        }
        mPackageInfo = packageInfo;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public synchronized int getAccentColor(final Context context) {
        init(context);
        // Returned unchanged when no id was found or loading the color throws.
        int result = -1;
        if (mAccentColorId != null) {
            try {
                result = getResources(context).getColor(mAccentColorId);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Error loading resources", e);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "Error loading accent color", e);
            }
        }
        return result;
    }

    public String getName(final Context context) {
        String result = null;
        if (mPackageInfo.applicationInfo != null) {
            CharSequence displayName = mPackageInfo.applicationInfo.loadLabel(
                    context.getPackageManager());
            if (displayName != null) {
                result = String.valueOf(displayName);
            }
        }
        return result;
    }

    public Drawable getPreview(final Context context) {
        Drawable result = null;
        // An icon value of 0 means the package declares no icon, so loading is skipped and null is
        // returned.
        if (mPackageInfo.applicationInfo != null && mPackageInfo.applicationInfo.icon != 0) {
            try {
                result = mPackageInfo.applicationInfo.loadIcon(context.getPackageManager());
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "Error loading preview", e);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        String packageName = getPackageInfo().packageName;
        // A null package name hashes to 0, which matches equals, since TextUtils.equals treats two
        // nulls as equal.
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = this == o;
        if (!result && o instanceof Skin) {
            result = TextUtils.equals(getPackageInfo().packageName,
                    ((Skin) o).getPackageInfo().packageName);
        }
        return result;
    }

    private synchronized void init(final Context context) {
        if (!mInitialized) {
            mInitialized = true;
            try {
                final Resources resources = getResources(context);
                // Names are tried in order, and the first one with a nonzero id wins. For example,
                // if the first name is absent from the package, the second name's id is used.
                for (final String resourceName : Constants.ACCENT_COLOR_NAMES) {
                    mAccentColorId = getId(resources, resourceName, Constants.TYPE_COLOR);
                    if (mAccentColorId != null) {
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // mAccentColorId stays null here, so every later getAccentColor call returns -1
                // without another attempt.
                Log.w(TAG, "Unable to load resource(s) for " + getPackageInfo(), e);
            }
        }
    }

    private Resources getResources(Context context)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getResourcesForApplication(
                getPackageInfo().packageName);
    }

    private Integer getId(Resources resources, String name, String type) {
        final int resourceId = resources.getIdentifier(name, type, getPackageInfo().packageName);
        // getIdentifier returns 0 for a missing resource, and that is mapped to null.
        return resourceId == 0 ? null : resourceId;
    }

}
