package com.velnenor.home.presenter.resource;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.quadania.launcher.R;
import com.velnenor.home.HomeApplication;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.ResourceLoader;
import com.velnenor.home.model.ResourcePreloader;

/**
 * An implementation of ResourceLoader for loading information about an activity.
 */
public class ActivityResourceLoader implements ResourceLoader {

    /**
     * Singleton instance of the package handler keeping track of installed packages.
     */
    private PackageHandler mPackageHandler;

    /**
     * Singleton instance of the badge manager keeping track of the badge states.
     */
    private BadgeManager mBadgeManager;

    /**
     * The default activity icon bitmap.
     */
    private Bitmap mDefaultBitmap = null;

    /**
     * The width of the icon bitmap.
     */
    private int mIconWidth;

    /**
     * The height of the icon bitmap.
     */
    private int mIconHeight;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param packageHandler The singleton instance of package handler.
     * @param badgeManager The singleton instance of badge manager.
     */
    public ActivityResourceLoader(Context context, PackageHandler packageHandler,
            BadgeManager badgeManager) {
        Resources resources = context.getResources();
        mPackageHandler = packageHandler;
        mBadgeManager = badgeManager;
        mIconWidth = resources.getDimensionPixelSize(R.dimen.icon_image_width);
        mIconHeight = resources.getDimensionPixelSize(R.dimen.icon_image_height);

        // Create default icon.
        Drawable defaultDrawable = resources.getDrawable(R.drawable.home_application_loading);
        // Rendered once at construction and shared by every default resource, so callers must not
        // draw into it.
        mDefaultBitmap = IconUtilities.createIconBitmap(context, mIconWidth, mIconHeight,
                defaultDrawable, 1);
    }

    @Override
    public ResourceItem getResource(Context context, Item item, ResourcePreloader preLoader) {
        // Label and bitmap may each be null when the package handler has no ActivityInfo for the
        // item; the resource is still built with those nulls.
        String label = getLabel(context, item);
        Bitmap icon = getBitmap(context, item);
        String badgeLabel = getBadge(item);
        ActivityResource resource = new ActivityResource(label, icon, badgeLabel);
        return resource;
    }

    @Override
    public ResourceItem getDefaultResource(Context context, Item item) {
        // The empty label and shared loading bitmap mark this as a placeholder until the real
        // resource is loaded.
        ActivityResource resource = new ActivityResource("", mDefaultBitmap, null);
        return resource;
    }

    @Override
    public boolean releaseResource(boolean forceRelease, Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        ActivityItem activityItem = (ActivityItem) item;
        // A non-forced release only frees the resource once the activity is no longer installed,
        // so cached icons survive for apps that are still present.
        return forceRelease || !mPackageHandler.isActivityInstalled(activityItem);
    }

    @Override
    public boolean deleteResource(Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        // Deleting uses the same rule as a non-forced release, so an installed activity's resource
        // is kept even on delete.
        return releaseResource(false, item, resourceItem, preLoader);
    }

    @Override
    public int getLoaderId() {
        return R.id.activity_resource_loader;
    }

    /**
     * Private method to load bitmap. If loading failed, it will return null.
     *
     * @param context The context.
     * @param item The activity item.
     * @return Bitmap The bitmap.
     */
    private Bitmap getBitmap(Context context, Item item) {
        // Throws ClassCastException if the item is not an ActivityItem; this loader must only be
        // registered for that type.
        ActivityItem activityItem = (ActivityItem) item;
        ActivityInfo activityInfo = mPackageHandler.getActivityInfo(activityItem);
        Bitmap iconBitmap = null;
        if (activityInfo != null) {
            Drawable icon = activityInfo.loadIcon(context.getPackageManager());
            iconBitmap = IconUtilities.createIconBitmap(context, mIconWidth, mIconHeight, icon,
                    1);
        }
        return iconBitmap;
    }

    /**
     * Private method to load Label. If loading failed, it will return null.
     *
     * @param context The context.
     * @param item The activity item.
     * @return String The label.
     */
    private String getLabel(Context context, Item item) {
        ActivityItem activityItem = (ActivityItem) item;
        String label;
        //Stk item must be handled in a special manner
        if ("com.android.stk".equalsIgnoreCase(activityItem.getPackageName())) {
            // For the SIM toolkit package the menu title takes priority; an empty or null title
            // falls through to the normal activity label.
            label = ((HomeApplication)(context.getApplicationContext()))
                    .getStkManager().getSetUpMenuTitle();
            if (label != null && label.length() > 0) {
                return label;
            }
        }

        ActivityInfo info = mPackageHandler.getActivityInfo(activityItem);
        if (info != null) {
            // Returns null, not an empty string, when the activity info cannot be found.
            label = info.loadLabel(context.getPackageManager()).toString();
        } else {
            label = null;
        }
        return label;
    }

    /**
     * Gets the badge label.
     *
     * @param activityItem The activity item that will be checked for a badge label.
     * @return the badge label or null if no label exists.
     */
    private String getBadge(Item activityItem) {
        return mBadgeManager.getBadgeMessage(activityItem);
    }

}
