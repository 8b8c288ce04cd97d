package com.velnenor.home.cui;

import com.velnenor.home.data.ActivityItem;

/**
 * A wallpaper cell of the customization UI: either a static image (with its thumbnail) or a
 * wallpaper picker activity.
 */
public class CuiGridWallpaperItem extends CuiGridItem {

    /**
     * Both paths are null for a picker cell. The picker is then the backing object.
     */
    private final String mImagePath;
    private final String mThumbnailPath;

    /**
     * @param type The item type.
     * @param resource The display data.
     * @param picker The picker activity, or null for a static image.
     * @param imagePath The image file, or null for a picker.
     * @param thumbnailPath The thumbnail file, or null for a picker.
     */
    public CuiGridWallpaperItem(CuiGridItemType type, CuiGridResource resource,
            ActivityItem picker, String imagePath, String thumbnailPath) {
        // The picker is the backing object, so getItem returns null for a static image. Wallpaper
        // cells always span 1 by 1.
        super(type, resource, picker, 1, 1);
        mImagePath = imagePath;
        mThumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }
}
