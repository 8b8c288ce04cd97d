package com.velnenor.home.presenter.resource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.ResourceLoader;
import com.velnenor.home.model.ResourcePreloader;

/**
 * An implementation of ResourceLoader for loading the label and icon of a shortcut. The icon is
 * the shortcut's own image, else its icon resource, else the icon of the activity its intent
 * starts, else the default application icon.
 */
public class ShortcutResourceLoader implements ResourceLoader {

    private static final String TAG = "ShortcutResourceLoader";

    /**
     * The default shortcut icon bitmap.
     */
    private Bitmap mDefaultBitmap;

    private int mIconWidth;

    private int mIconHeight;

    /**
     * @param context The context.
     */
    public ShortcutResourceLoader(Context context) {
        Resources resources = context.getResources();
        mIconWidth = resources.getDimensionPixelSize(R.dimen.icon_image_width);
        mIconHeight = resources.getDimensionPixelSize(R.dimen.icon_image_height);
        // Built once and shared by every shortcut whose own icon cannot be loaded.
        mDefaultBitmap = IconUtilities.createIconBitmap(context, mIconWidth, mIconHeight,
                resources.getDrawable(R.drawable.ic_launcher_application), 1);
    }

    @Override
    public ResourceItem getResource(Context context, Item item, ResourcePreloader preLoader) {
        ShortcutItem shortcut = (ShortcutItem) item;
        Bitmap icon = getBitmap(context, shortcut);
        // A null from getBitmap falls back to the default icon, so the resource always has a
        // bitmap.
        return new ShortcutResource(shortcut.getLabel(), icon != null ? icon : mDefaultBitmap);
    }

    @Override
    public ResourceItem getDefaultResource(Context context, Item item) {
        return new ShortcutResource(((ShortcutItem) item).getLabel(), mDefaultBitmap);
    }

    /**
     * A shortcut keeps its own data, so its resource can always be released.
     */
    @Override
    public boolean releaseResource(boolean forceRelease, Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        return true;
    }

    @Override
    public boolean deleteResource(Item item, ResourceItem resourceItem,
            ResourcePreloader preLoader) {
        // Like releaseResource, nothing per item is kept by this loader, so there is nothing to
        // undo.
        return true;
    }

    @Override
    public int getLoaderId() {
        return R.id.shortcut_resource_loader;
    }

    /**
     * @return The icon of the shortcut, or null if it has none that can be loaded.
     */
    private Bitmap getBitmap(Context context, ShortcutItem shortcut) {
        if (shortcut.getBitmap() != null) {
            // The stored image is already padded.
            return IconUtilities.createIconBitmap(shortcut.getBitmap(), context, mIconWidth,
                    mIconHeight, 0);
        }
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            if (shortcut.getPackageResourceName() != null
                    && shortcut.getIconResourceName() != null) {
                // This throws NameNotFoundException when the package is not installed. Both
                // lookups share the try, so the activity icon is then not tried and the default
                // icon is used.
                Resources res = pm.getResourcesForApplication(shortcut.getPackageResourceName());
                // With type and package null, the name must be fully qualified
                // (package:type/entry); 0 means no such resource.
                int id = res.getIdentifier(shortcut.getIconResourceName(), null, null);
                if (id != 0) {
                    icon = res.getDrawable(id);
                }
            }
            if (icon == null && shortcut.getIntent() != null) {
                // Throws NameNotFoundException when no activity matches the intent; it is caught
                // below and the result stays null.
                icon = pm.getActivityIcon(shortcut.getIntent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No icon found for shortcut " + shortcut.getLabel());
        }
        return icon != null
                ? IconUtilities.createIconBitmap(context, mIconWidth, mIconHeight, icon, 1) : null;
    }
}
