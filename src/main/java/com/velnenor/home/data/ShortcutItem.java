package com.velnenor.home.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenor.home.bitmap.BitmapUtils;

/**
 * An item that represents a shortcut.
 */
public class ShortcutItem extends Item {

    /**
     * A null label becomes this empty title, so getLabel never returns null.
     */
    public static final String UNKNOWN_TITLE = "";
    private Intent mIntent;
    private String mLabel;
    private String mPackagename;

    private Bitmap mImage;
    private String mPackageResourceName;
    private String mIconResourceName;

    /**
     * Constructs a shortcut item.
     *
     * @param packageName the package name for the item.
     * @param label the label for the shortcut.
     * @param intent the intent for the shortcut.
     */
    public ShortcutItem(String packageName, String label, Intent intent) {
        init(packageName, label, intent);
    }

    /**
     * Copy ctor making a full copy of the argument item except the unique id.
     * @param other The item to copy from.
     */
    public ShortcutItem(ShortcutItem other) {
        super(other);
        init(other.mPackagename, other.mLabel, other.mIntent);
        mIconResourceName = other.mIconResourceName;
        mPackageResourceName = other.mPackageResourceName;
        if (other.mImage != null) {
            // The bitmap is copied, so recycling or editing one item's image does not affect the
            // other; the copy is immutable (isMutable false).
            mImage = other.mImage.copy(other.mImage.getConfig(), false);
        }
    }

    /**
     * Set all shortcut data in one go.
     * @param imageData The image data to use
     * @param packageResourceName The packagename for the image resource.
     * @param iconResourceName The resource name for the image.
     */
    public void setShortcutData(byte[] imageData,
            String packageResourceName, String iconResourceName) {
        // The bytes are decoded right away; if BitmapFactory cannot decode them, the image becomes
        // null, just as when no data is given.
        mImage = imageData != null ? BitmapFactory.decodeByteArray(imageData, 0, imageData.length) : null;
        mPackageResourceName = packageResourceName;
        mIconResourceName = iconResourceName;
    }

    /**
     * Set all shortcut data in one go and specifies the image resource.
     * @param image The image to use for the shortcut.
     * @param packageResourceName The packagename for the image resource.
     * @param iconResourceName The resource name for the image.
     */
    public void setShortcutData(Bitmap image, String packageResourceName, String iconResourceName) {
        mImage = image;
        mPackageResourceName = packageResourceName;
        mIconResourceName = iconResourceName;
    }

    /**
     * Set all shortcut data in one go and use the resource as an image.
     * @param packageResourceName The packagename for the image resource.
     * @param iconResourceName The resource name for the image.
     */
    public void setShortcutData(String packageResourceName, String iconResourceName) {
        setShortcutData((Bitmap)null, packageResourceName, iconResourceName);
    }

    /**
     * Returns the raw image data bytes for the icon. Can be null if this shortcut isn't
     * using a custom image.
     */
    public byte[] getImageData() {
        // A new byte array is produced from the bitmap on every call, so the result may not match
        // the bytes passed to setShortcutData.
        return mImage != null ? BitmapUtils.convertBitmapToByteArray(mImage) : null;
    }

    /**
     * @return The custom image or null if not set.
     */
    public Bitmap getBitmap() {
        return mImage;
    }

    /**
     * @return The resource name that are used for the custom icon or null if not set.
     */
    public String getPackageResourceName() {
        return mPackageResourceName;
    }

    /**
     * @return The custom icon resource name to use or null if not set.
     */
    public String getIconResourceName() {
        return mIconResourceName;
    }

    /**
     * Returns the intent label for this item.
     *
     * @return the label.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * @return Whether the the intent has the Intent.CATEGORY_LAUNCHER category.
     */
    public boolean isLauncherCategory() {
        return mIntent != null ? mIntent.hasCategory(Intent.CATEGORY_LAUNCHER) : false;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public String getPackageName() {
        return mPackagename;
    }

    /**
     * The intent is compared with filterHashCode and filterEquals, which cover action, data, type,
     * class, package and categories but not extras, so shortcuts differing only in extras are
     * equal. Package name and image are not compared.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mIntent == null) ? 0 : mIntent.filterHashCode());
        result = prime * result + ((mLabel != null) ? mLabel.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ShortcutItem other = (ShortcutItem) obj;
        if (mIntent == null) {
            if (other.mIntent != null) {
                return false;
            }
        } else if (!mIntent.filterEquals(other.mIntent)) {
            return false;
        }
        if (mLabel == null) {
            if (other.mLabel != null) {
                return false;
            }
        } else if (!mLabel.equals(other.mLabel)) {
            return false;
        }
        return true;
    }

    private String getPackageName(String packageName, Intent intent) {
        String tempPackageName = packageName;
        if (intent != null) {
            String intentPackageName = intent.getPackage();
            if (intentPackageName != null) {
                // A package set on the intent always overrides the packageName argument, since it
                // is the package the intent will actually resolve in.
                tempPackageName = intentPackageName;
            }
        }
        return tempPackageName;
    }

    private void init(String packageName, String label, Intent intent) {
        mPackagename = getPackageName(packageName, intent);
        mLabel = label == null ? UNKNOWN_TITLE : label;
        // The intent is copied so later changes to the caller's intent do not change the stored
        // shortcut.
        mIntent = intent != null ? new Intent(intent) : null;
    }
}
