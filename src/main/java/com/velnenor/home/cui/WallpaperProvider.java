package com.velnenor.home.cui;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.data.ActivityItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class providing helper methods for providing wallpaper items
 * and help to set a wallpaper.
 */
public final class WallpaperProvider {

    /** AsyncTask to set wallpaper in background thread. */
    public static class SetWallpaperTask extends AsyncTask<String, Void, Void> {
        final Context mContext;

        public SetWallpaperTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first path is used; a failure is only logged and nothing reports back.
            String imagePath = params[0];
            WallpaperManager wm = (WallpaperManager)
                    mContext.getSystemService(Context.WALLPAPER_SERVICE);

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(imagePath);
                wm.setStream(fis);
            } catch (IOException e) {
                Log.e(TAG, "IOException " + e.getMessage());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException " + e.getMessage());
                    }
                }
            }
            return null;
        }
    }

    private static final String TAG = "WallpaperProvider";
    private static final String ALBUM_PICKER_PACKAGE = "com.sonyericsson.album";
    private static final String LIVEPICKER_PACKAGE = "com.android.wallpaper.livepicker";
    private static final String XPERIA_WALLPAPER_PICKER_PACKAGE
            = "com.sonyericsson.wallpaperpicker";

    /**
     * Order matters: the thumbnail suffixes below are built by index from this array.
     */
    private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png" };
    private static final String THUMBNAIL_SUFFIX = "_small";
    private static final String[] THUMBNAIL_FILE_SUFFIX = {
        THUMBNAIL_SUFFIX + "." + IMAGE_EXTENSIONS[0],
        THUMBNAIL_SUFFIX + "." + IMAGE_EXTENSIONS[1],
        THUMBNAIL_SUFFIX + "." + IMAGE_EXTENSIONS[2]
    };

    private final Context mContext;

    public WallpaperProvider(Context context) {
        mContext = context;
    }

    /**
     * Load static wallpaper image file paths from the given directory and return
     * list of CuiGridWallpaperItem which are created based on thumbnail file paths.
     */
    private List<CuiGridWallpaperItem> loadStaticWallpapersSync(String wallpapersPath) {
        List<CuiGridWallpaperItem> staticWallpaperItems = new ArrayList<CuiGridWallpaperItem>();
        File mediaDir = new File(wallpapersPath);

        if (!mediaDir.isDirectory()) {
            Log.e(TAG, wallpapersPath + " is not a valid directory!");
        } else {
            String[] fileList = mediaDir.list();
            if (fileList == null) {
                Log.e(TAG, wallpapersPath + " doesn't have any files");
            } else {
                for (String fileName : fileList) {
                    if (isThumbnailFile(fileName)) {
                        String imageName = getImageFileName(fileName);
                        if (imageName == null) {
                            Log.e(TAG, "Failed to get image from " + fileName);
                        } else {
                            // Plain concatenation here needs wallpapersPath to end with a
                            // separator, unlike the absolute paths built below.
                            File imageFile = new File(wallpapersPath + imageName);
                            // A thumbnail without its full-size image is skipped silently.
                            if (imageFile.exists()) {
                                String imagePath = mediaDir.getAbsolutePath() + "/" + imageName;
                                String thumbPath = mediaDir.getAbsolutePath() + "/" + fileName;
                                CuiGridResource cuiGridResource =
                                       new CuiGridLabelAndIconResource(null, null, null, null);
                                CuiGridWallpaperItem cuiWallpaperItem =
                                        new CuiGridWallpaperItem(
                                                CuiGridItem.CuiGridItemType.ITEM_WALLPAPER_LEAF,
                                                cuiGridResource, null, imagePath, thumbPath);
                                staticWallpaperItems.add(cuiWallpaperItem);
                            }
                        }
                    }
                }
            }
        }

        return staticWallpaperItems;
    }

    /**
     * Checks if the file path is a valid thumbnail file path.
     *
     * @param filename The file path to check.
     * @return true if the file is a thumbnail for a wallpaper image.
     */
    private boolean isThumbnailFile(String filename) {
        boolean validFile = false;

        // Locale.US keeps lowercasing stable, so for example the Turkish dotted i does not break
        // the match.
        String fileNameLowerCase = filename.toLowerCase(Locale.US);
        for (String suffix : THUMBNAIL_FILE_SUFFIX) {
            if (fileNameLowerCase.endsWith(suffix)) {
                validFile = true;
                break;
            }
        }
        return validFile;
    }

    /**
     * Get image file name from thumbnail file name.
     *
     * @param thumbnailFileName The thumbnail file name.
     * @return The image filename or null if failed to extract file name.
     */
    private static String getImageFileName(String thumbnailFileName) {
        String imageFileName = null;

        // lastIndexOf on the lowercased name, so "a_SMALL.JPG" maps to "a.JPG"; the original case
        // of the rest is kept.
        int index = thumbnailFileName.toLowerCase(Locale.US).lastIndexOf(THUMBNAIL_SUFFIX);
        if (index != -1) {
            imageFileName = thumbnailFileName.substring(0, index) +
                    thumbnailFileName.substring(index + THUMBNAIL_SUFFIX.length());
        } else {
            Log.e(TAG, "The thumb file doesn't have the suffix :" + THUMBNAIL_SUFFIX);
        }

        return imageFileName;
    }

    /**
     * Returns the list of all Wallpaper Items.
     * @param wallpaperPath Path of the wallpaper.
     * @return List of Wallpaper items.
     */
    public List<CuiGridWallpaperItem> getAllWallpaperItems(String wallpaperPath) {
        List<CuiGridWallpaperItem> allWallpaperItems = new ArrayList<CuiGridWallpaperItem>();

        Map<String, CuiGridWallpaperItem> wallpaperCategoryMap =
                new HashMap<String, CuiGridWallpaperItem>();

        List<CuiGridWallpaperItem> otherWallpaperItems =
                getAllWallpaperPickerItemsExceptXperia(wallpaperCategoryMap);
        List<CuiGridWallpaperItem> prioritizedWallpaperPickers =
                getPrioritizedWallpaperPickers(wallpaperCategoryMap);
        // The priority pickers are removed from the rest so they are not listed twice; this relies
        // on them being the same objects.
        otherWallpaperItems.removeAll(prioritizedWallpaperPickers);
        List<CuiGridWallpaperItem> staticWallpaperItems =
                loadStaticWallpapersSync(wallpaperPath);

        // Order is: the priority pickers, then the other pickers, then the static images.
        allWallpaperItems.addAll(prioritizedWallpaperPickers);
        allWallpaperItems.addAll(otherWallpaperItems);
        allWallpaperItems.addAll(staticWallpaperItems);

        return allWallpaperItems;
    }

    /**
     * Returns the all wallpaper picker items except the xperia wallpaper picker.
     *
     * @param wallpaperCategoryMap the items will be stored in this map with package name as key.
     * @return List of Wallpaper picker items.
     */
    public List<CuiGridWallpaperItem> getAllWallpaperPickerItemsExceptXperia(
            Map<String, CuiGridWallpaperItem> wallpaperCategoryMap) {
        List<CuiGridWallpaperItem> wallpaperItemsPickers =
                new ArrayList<CuiGridWallpaperItem>();
        Resources res = mContext.getResources();
        PackageManager packageManager = mContext.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : list) {
            String label;

            String packageName = resolveInfo.activityInfo.packageName;
            // The match ignores case. All activities of a package share one map key, so the last
            // one wins in the map but every activity is kept in the list.
            if (XPERIA_WALLPAPER_PICKER_PACKAGE.equalsIgnoreCase(packageName)) {
                continue;
            }
            label = resolveInfo.loadLabel(packageManager).toString();

            String name = resolveInfo.activityInfo.name;
            // The same icon is decoded again for every picker.
            Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.cui_menu_more);
            CuiGridResource cuiGridResource =
                    new CuiGridLabelAndIconResource(null, label, icon, null);

            ActivityItem activityItem = new ActivityItem(packageName, name);

            CuiGridWallpaperItem wallpaperItemPicker = new CuiGridWallpaperItem(
                    CuiGridItem.CuiGridItemType.ITEM_WALLPAPERS_MORE_PICKER,
                    cuiGridResource, activityItem, null, null);
            wallpaperItemsPickers.add(wallpaperItemPicker);
            wallpaperCategoryMap.put(packageName, wallpaperItemPicker);
        }
        return wallpaperItemsPickers;
    }

    /**
     * Returns the Prioritized Wallpaper Picker Item list.
     *
     * @param wallpaperCategoryMap map containing wallpaper item with package names as keys.
     * @return List of prioritized wallpaper picker items.
     */
    private List<CuiGridWallpaperItem> getPrioritizedWallpaperPickers(
            Map<String, CuiGridWallpaperItem> wallpaperCategoryMap) {
        List<CuiGridWallpaperItem> prioritizedWallpaperPickers =
                new ArrayList<CuiGridWallpaperItem>();
        // Album comes first and the live picker second; each is added only if it was installed and
        // resolved.
        if (wallpaperCategoryMap.containsKey(ALBUM_PICKER_PACKAGE)) {
            CuiGridWallpaperItem albumPickerItem =
                    wallpaperCategoryMap.get(ALBUM_PICKER_PACKAGE);
            prioritizedWallpaperPickers.add(albumPickerItem);
        }
        if (wallpaperCategoryMap.containsKey(LIVEPICKER_PACKAGE)) {
            CuiGridWallpaperItem livePickerItem = wallpaperCategoryMap.get(LIVEPICKER_PACKAGE);
            prioritizedWallpaperPickers.add(livePickerItem);
        }
        return prioritizedWallpaperPickers;
    }

    /**
     * Starts the Wallpaper Picker.
     *
     * @param cuiGridWallpaperItem Wallpaper Item to set.
     * @param context Context object.
     */
    public static void startWallpaperPicker(CuiGridWallpaperItem cuiGridWallpaperItem,
                                          Context context) {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        try {
            // Items with no activity, such as static wallpapers, do nothing here.
            ActivityItem activityItem = (ActivityItem) cuiGridWallpaperItem.getItem();
            if (activityItem != null) {
                intent.setClassName(activityItem.getPackageName(), activityItem.getName());
                // NEW_TASK is needed when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException " + e.getMessage());
        }
    }

    /**
     * Returns the processed scaled image.
     *
     * @param imagePath Image location.
     * @param width Image width.
     * @param height Image height.
     * @return The processed image bitmap.
     */
    public static Bitmap getWallpaperPreview(String imagePath, int width, int height) {
        Bitmap result = null;
        // Returns null when the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            result = scaleAndCropBitmap(bitmap, width, height);
        }
        return result;
    }

    /**
     * Returns the processed scaled image.
     *
     * @param bitmap from which the image to be processed.
     * @param requiredWidth Image width.
     * @param requiredHeight Image height.
     * @return The processed image bitmap.
     */
    private static Bitmap scaleAndCropBitmap(
            Bitmap bitmap, int requiredWidth, int requiredHeight) {
        Bitmap resultBitmap = null;
        Bitmap scaledBitmap = null;
        int leftOffset = 0;
        int topOffset = 0;
        float ratio = 1.0f;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int newWidth;
        int newHeight;

        // Scales along the side needing the larger ratio, then keeps the other side at least as
        // large so the crop fits. For example 1000x800 into 500x500 gives height ratio 0.625,
        // 625x500, and a crop starting at x=62.
        if (requiredWidth / (float) bitmapWidth > requiredHeight / (float) bitmapHeight) {
            ratio = requiredWidth / (float) bitmapWidth;
            newWidth = requiredWidth;
            // Math.max keeps the crop inside the bitmap when rounding makes the scaled side short.
            newHeight = Math.max(Math.round(bitmapHeight * ratio), requiredHeight);
        } else {
            ratio = requiredHeight / (float) bitmapHeight;
            newHeight = requiredHeight;
            newWidth = Math.max(Math.round(bitmapWidth * ratio), requiredWidth);
        }

        leftOffset = (newWidth - requiredWidth) / 2;
        topOffset = (newHeight - requiredHeight) / 2;

        scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        resultBitmap = Bitmap.createBitmap(
                scaledBitmap, leftOffset, topOffset, requiredWidth, requiredHeight);
        return resultBitmap;
    }
}
