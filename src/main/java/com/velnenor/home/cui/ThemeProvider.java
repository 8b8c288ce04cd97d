package com.velnenor.home.cui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.velnenor.home.runtimeskinning.Skin;
import com.velnenor.runtimeskinning.RuntimeSkinning;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ThemeProvider providers method to get ,set and apply the Themes.
 */
public final class ThemeProvider {

    /** Abstracts callbacks when wallpaper is changed. */
    public interface WallpaperChangeListener {
        void onWallpaperChanged();
    }

    /**AsyncTask to set wallpaper in background thread. */
    public static class SetWallpaperTask extends AsyncTask<Skin, Void, Void> {
        final Context mContext;
        final WallpaperChangeListener mOnWallpaperChangedListener;

        public SetWallpaperTask(Context context, WallpaperChangeListener listener) {
            mContext = context;
            mOnWallpaperChangedListener = listener;
        }

        @Override
        protected Void doInBackground(Skin ... skin) {
            // Only the first argument is used; any further skins are ignored.
            Skin skinObject = skin[0];
            if (skinObject != null) {
                setWallpaper(skinObject, mContext);
            }
            return null;
        }

        /**
         * Runs on the UI thread and calls the listener even when the skin was null or setting
         * failed, so the listener must not assume the wallpaper changed.
         */
        @Override
        protected void onPostExecute(Void result) {
            mOnWallpaperChangedListener.onWallpaperChanged();
        }
    }

    private static final String TAG = "ThemeProvider";
    private final RuntimeSkinning mRuntimeSkinning = new RuntimeSkinning();
    private final Context mContext;

    public ThemeProvider(Context context) {
        mContext = context;
    }

    /**
     * Returns a list of installed skins.
     *
     * @return List of installed skins.
     */
    public List<Skin> getSkins() {
        // Packages that fail the skin check with RemoteException are logged and skipped, so the
        // list can be partial or empty, but is never null.
        List<Skin> themeItems = new ArrayList<>();
        List<PackageInfo> list =
                mContext.getPackageManager().getInstalledPackages(0);

        for (PackageInfo pkg : list) {
            try {
                if (mRuntimeSkinning.isSkin(mContext, pkg)) {
                    themeItems.add(new Skin(pkg));
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Error determining if " + pkg + " is a runtime skin", e);
            }
        }
        return themeItems;
    }

    public List<CuiGridThemeItem> getThemeItems() {
        List<CuiGridThemeItem> cuiGridThemeItems = new ArrayList<>();
        List<Skin> themes = getSkins();

        for (Skin theme : themes) {
            String label = theme.getName(mContext);
            String packagename = theme.getPackageInfo().packageName;

            CuiGridLabelAndIconResource cuiGridResource =
                    new CuiGridLabelAndIconResource(null, label, null, null);
            // The item gets a null icon and a color of 0; these are expected to be filled in
            // later.
            CuiGridThemeItem cuiGridThemeItem =
                    new CuiGridThemeItem(CuiGridItem.CuiGridItemType.ITEM_THEME_LEAF,
                            cuiGridResource, null, theme, packagename, 0);
            cuiGridThemeItems.add(cuiGridThemeItem);
        }
        return cuiGridThemeItems;
    }

    /**
     * Returns a scaled Preview Image for the selected Skin.
     *
     * @param context Context object.
     * @param selectedSkin Selected Skin.
     * @param width Image width.
     * @param height Image height.
     * @return Theme preview image.
     */
    public Bitmap getThemePreview(Context context, Skin selectedSkin, int width, int height) {
        Bitmap themePreviewImage = null;
        // Returns null when the skin has no preview drawable.
        Drawable drawable = selectedSkin.getPreview(context);
        if (drawable != null) {
            themePreviewImage = drawableToBitmap(drawable, width, height);
        }
        return themePreviewImage;
    }

    /**
     * Returns a drawable scaled to fit the given size.
     *
     * @param drawable Drawable to convert.
     * @param width Image width.
     * @param height height.
     *
     * @return Bitmap. Drawable converted to Bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        int bWidth = drawable.getIntrinsicWidth();
        int bHeight = drawable.getIntrinsicHeight();

        // An intrinsic size of -1 means the drawable has no natural size, so it is stretched to
        // the full box instead.
        if (-1 != bWidth && -1 != bHeight) {

            float xscale = (float)width / (float)bWidth;
            float yscale = (float)height / (float)bHeight;
            // Taking the smaller scale keeps the aspect ratio and fits inside the box, for example
            // 400x200 into 100x100 gives 0.25 and 100x50.
            float scale = Math.min(xscale, yscale);
            bWidth  = Math.round(bWidth * scale);
            bHeight = Math.round(bHeight * scale);

        } else {
            bWidth  = width;
            bHeight = height;
        }

        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_8888);
        if (drawable.getOpacity() == PixelFormat.OPAQUE) {
            // Marking an opaque bitmap as alpha-free lets it be drawn faster; the pixels are
            // unchanged.
            bitmap.setHasAlpha(false);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints at its old bounds.
        drawable.setBounds(0, 0, bWidth, bHeight);
        drawable.setFilterBitmap(true);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the Current Skin.
     *
     * @param context Context object.
     * @return Current Skin.
     */
    public Skin getCurrentSkin(Context context) {
        PackageInfo skinPackage = null;
        try {
            skinPackage = mRuntimeSkinning.getCurrentSkin(context);
        } catch (RemoteException e) {
            Log.e(TAG, "Error getting active runtime skin package", e);
        }
        // Returns null both when no skin is active and when the query failed.
        return (skinPackage == null ? null : new Skin(skinPackage));
    }

    /**
     * Returns the color of the themes.
     *
     * @param context Context object.
     * @param themeSkin Selected Skin.
     * @return color.
     */
    public static int getThemeColor(Context context, Skin themeSkin) {
        return themeSkin.getAccentColor(context);
    }

    /**
     * Apply the selected skin.
     *
     * @param selectedTheme Selected Skin.
     * @return true if change themechange was successful.
     */
    public boolean applySkin(Skin selectedTheme) {
        boolean retVal = true;
        try {
            // A null skin is passed on as null to setCurrentSkin.
            PackageInfo skin = selectedTheme == null
                    ? null : selectedTheme.getPackageInfo();
            mRuntimeSkinning.setCurrentSkin(mContext, skin);
        } catch (Exception exception) {
            retVal = false;
            Log.e(TAG, "Apply skin failed : " + exception.getMessage());
        }
        return retVal;
    }

    /**
     * Sets the wallpaper of the selected Skin.
     *
     * @param selectedSkin The selected theme.
     * @param context Context object.
     */
    public static void setWallpaper(Skin selectedSkin, Context context) {

        if (selectedSkin != null) {
            try {
                String packageName = selectedSkin.getPackageInfo().packageName;
                Context skinContext = context.createPackageContext(packageName, 0);
                WallpaperManager wm = WallpaperManager.getInstance(skinContext);
                // If the skin has no such drawable, getIdentifier returns 0 and the wallpaper call
                // then fails; that failure is logged rather than thrown.
                wm.setResource(skinContext.getResources().getIdentifier(
                        "semc_theme_wallpaper", "drawable", packageName));
            } catch (IOException e) {
                Log.e(TAG, "Set wallpaper failed: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Set wallpaper failed: " + e.getMessage());
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Set wallpaper failed: " + e.getMessage());
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Set wallpaper failed: " + e.getMessage());
            }
        }
    }

    /**
     * Returns RuntimeSkinning Instance.
     * @return RuntimeSkinning.
     */
    public RuntimeSkinning getRuntimeSkinning() {
        return mRuntimeSkinning;
    }
 }
