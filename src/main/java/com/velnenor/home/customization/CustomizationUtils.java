package com.velnenor.home.customization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;

import java.net.URISyntaxException;

/**
 * This class contains methods that can be used to help create shortcuts.
 */
public class CustomizationUtils {

    /** The path of the default icons. */
    public static final String IMAGE_PATH = "/etc/customization/content/com/sonyericsson/home/";

    /**
     * Gets the fully qualified name. The method returns a qualified name for the given name and
     * packageName. If the name starts with a .(dot), then the returned string will be
     * packageName + name. Otherwise name will be returned untouched.
     *
     * @param name The name.
     * @param packageName The package name.
     * @return The fully qualified name.
     */
    public static String getQualifiedName(String name, String packageName) {
        // A null name or a name without a leading dot is returned unchanged. For example, ".Main"
        // with "a.b" gives "a.b.Main".
        if (packageName != null && name != null && name.startsWith(".")) {
            return packageName + name;
        }
        return name;
    }

    /**
     * Return the name to use for the given category. The list and names arrays must have
     * corresponding indexes. If the category was not found, the first name will be returned.
     *
     * @param categories List of categories to be found.
     * @param names Names corresponding indexes to the category list.
     * @param category Category to find.
     * @return the name corresponding to the category.
     */
    public static String getFolderName(String[] categories, String[] names, String category) {
        int i = getCategoryIndex(categories, category);
        // An unknown or null category gives index 0, so names must have at least one entry and be
        // no shorter than categories.
        return names[i];
    }

    /**
     * Loads a bitmap from the image path and pads it.
     *
     * @param icon File name relative to {@link #IMAGE_PATH}.
     * @return A padded bitmap, or null if it couldn't be loaded.
     */
    public static Bitmap createShortcutImage(String icon) {
        Bitmap folderIcon = null;

        if (icon != null) {
            Bitmap rawIcon = BitmapFactory.decodeFile(IMAGE_PATH + icon);
            if (rawIcon != null) {
                // The raw file is padded; a missing or undecodable file leaves the result null.
                folderIcon = IconUtilities.createPaddedBitmap(rawIcon, 1);
            }
        }

        return folderIcon;
    }

    /**
     * Creates and returns a ShortcutItem.
     * @param shortcut The name of the shortcut view or folder view.
     * @param label The label which should be shown on the ShortcutItem.
     * @param intent The intent associated with the ShortcutItem.
     */
    public static ShortcutItem createShortcutItem(String shortcut, String label, String intent) {
        // The page and position fields are set to 0, -1, -1 and -1, and no icon resource or file
        // is given, so the shortcut uses the empty icon package name.
        return createShortcutItem(shortcut, label, intent, "", 0, -1, -1, -1, null, null);
    }

    /**
     * Creates a ShortcutItem.
     * @param shortcut The name of the shortcut view or folder view.
     * @param label The label which should be shown on the ShortcutItem.
     * @param intent The intent associated with the ShortcutItem.
     * @param iconPackageName The package to fetch icons from, also used as package name in case
     * there is not one in the intent.
     * @param page The page number where the ShortcutItem should be located.
     * @param id The position of the ShortcutItem.
     * @param x The column on the page where the ShortcutItem should be placed.
     * @param y The row on the page where the ShortcutItem should be placed.
     * @param iconResources The icon resource to use for this shortcut.
     * @param iconFilename An icon file relative to {@link #IMAGE_PATH}. If set, it is used
     * instead of the icon resource.
     */
    public static ShortcutItem createShortcutItem(String shortcut, String label, String intent,
            String iconPackageName, int page, int id, int x, int y, String iconResources,
            String iconFilename) {
        ShortcutItem shortcutItem = null;

        try {
            // A malformed intent URI is only printed, and the method returns null instead of a
            // ShortcutItem.
            Intent icon = Intent.parseUri(intent, 0);

            //if there is a package stored in the intent, use that
            String packageName = icon.getPackage();

            //if not, grab the parameter
            if (packageName == null) {
                packageName = iconPackageName;
            }

            shortcutItem = new ShortcutItem(packageName, label, icon);
            // Every shortcut takes a single 1x1 cell.
            ItemLocation loc = new ItemLocation(page, id, x, y, 1, 1);
            shortcutItem.setLocation(loc);
            shortcutItem.setPageViewName(shortcut);

            if (iconFilename != null) {
                Bitmap defaultIcon = null;
                defaultIcon = createShortcutImage(iconFilename);
                shortcutItem.setShortcutData(defaultIcon, null, null);
            } else {
                // Without an icon file, the icon resource is looked up in iconPackageName even
                // when the intent names a different package.
                shortcutItem.setShortcutData(iconPackageName, iconResources);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return shortcutItem;
    }

    private static int getCategoryIndex(String[] list, String category) {
        if (category != null) {
            for (int i = 0; i < list.length; ++i) {
                // The match ignores case; a null entry in list would throw here.
                if (list[i].equalsIgnoreCase(category)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
