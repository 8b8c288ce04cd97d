package com.velnenor.home.apptray;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.ui.pageview.PageView;

/**
 * The page view of the AppTray, with a default and an uninstall backplate.
 */
public class AppTrayPageView extends PageView {
    private static final String APPTRAY_BACKPLATE_NAME = "Apptray default backplate";
    private static final String APPTRAY_UNINSTALL_BACKPLATE_NAME = "Apptray uninstall backplate";

    private final Component mUninstallBackplate;
    private final Component mDefaultBackplate;

    private boolean mIsUninstallBackplateEnabled = false;
    private static Bitmap sApptrayBackplateBitmap = null;
    private static Rect sApptrayBackplateRect = new Rect();
    private static Bitmap sApptrayUninstallBackplateBitmap = null;
    private static Rect sApptrayUninstallBackplateRect = new Rect();

    /**
     * Creates a new PageView instance.
     *
     * @param scene The scene that this page shall belong to.
     * @param pageIndex The index of the page.
     * @param backplateWidth The initial page width.
     * @param backplateHeight The initial page height.
     */
    public AppTrayPageView(Scene scene, int pageIndex, float backplateWidth, float backplateHeight) {
        super(scene, pageIndex);
        Resources res = scene.getContext().getResources();

        // The decoded bitmap and its padding rect are static and shared by every page, so the
        // drawable is decoded once per process rather than once per page.
        if (sApptrayBackplateBitmap == null) {
            sApptrayBackplateBitmap = NinePatchImage.decodeNinePatch(res,
                    R.drawable.apptray_pane_bg, sApptrayBackplateRect);
        }
        mDefaultBackplate = new NinePatchImage(scene, sApptrayBackplateBitmap,
                sApptrayBackplateRect);
        mDefaultBackplate.setName(APPTRAY_BACKPLATE_NAME);
        mDefaultBackplate.setSize(backplateWidth, backplateHeight);
        // Added first so the backplate is drawn beneath the page's other content.
        getContent().addChildFirst(mDefaultBackplate);

        if (sApptrayUninstallBackplateBitmap == null) {
            sApptrayUninstallBackplateBitmap = NinePatchImage.decodeNinePatch(res,
                    R.drawable.apptray_pane_uninstall_bg, sApptrayUninstallBackplateRect);
        }
        mUninstallBackplate = new NinePatchImage(scene, sApptrayUninstallBackplateBitmap,
                sApptrayUninstallBackplateRect);
        mUninstallBackplate.setName(APPTRAY_UNINSTALL_BACKPLATE_NAME);
        mUninstallBackplate.setSize(backplateWidth, backplateHeight);
        // The uninstall backplate sits right after the default one, so both stay below the page
        // content, and it starts hidden.
        getContent().addChildAfter(mDefaultBackplate, mUninstallBackplate);
        mUninstallBackplate.setVisible(false);
    }

    /**
     * Switch to another apptray pane background.
     *
     * @param enable True to show the uninstall bg, false to show the default background.
     */
    public void enableUninstallBackplate(boolean enable) {
        // Only a real change flips visibility, so repeated calls with the same value do nothing.
        if (enable != mIsUninstallBackplateEnabled) {
            mDefaultBackplate.setVisible(!enable);
            mUninstallBackplate.setVisible(enable);
            mIsUninstallBackplateEnabled = enable;
        }
    }

    /**
     * Update the backplate size.
     *
     * @param backplateWidth The new page width.
     * @param backplateHeight The new page height.
     */
    public void updateBackplateSize(float backplateWidth, float backplateHeight) {
        // Both plates are resized together so that switching between them never shows a plate of a
        // stale size.
        mDefaultBackplate.setSize(backplateWidth, backplateHeight);
        mUninstallBackplate.setSize(backplateWidth, backplateHeight);
    }
}
