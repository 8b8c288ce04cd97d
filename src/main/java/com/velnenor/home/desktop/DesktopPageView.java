package com.velnenor.home.desktop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.quadania.launcher.R;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

public class DesktopPageView extends BackplatePageView {

    private static final String DESKTOP_PAGE_VIEW_BACKPLATE =
            "Desktop page view backplate";

    /**
     * Bitmap used for the desktop background.
     */
    private static Bitmap sDesktopPageBitmap = null;

    /**
     * Rect filled in when decoding the nine-patch bitmap.
     */
    private static Rect sDesktopPageRect = new Rect();

    protected SelectHomePageView mSelectHomePageView;

    protected DeletePageView mDeletePageView;

    /**
     * Constructor.
     *
     * @param scene The Scene.
     * @param pageIndex The page index.
     * @param backplateWidth The backplate width.
     * @param backplateHeight The backplate height.
     */
    public DesktopPageView(Scene scene, int pageIndex, float backplateWidth,
            float backplateHeight) {
        super(scene, pageIndex, createNinePatchImage(scene, R.drawable.desktop_pane));
        setName("Desktop page view");

        NinePatchImage backplate = getBackplate();
        backplate.setContentSize(backplateWidth, backplateHeight);
        backplate.setName(DESKTOP_PAGE_VIEW_BACKPLATE);
        // Centers the backplate in the page. The select-home button is pinned to its top-left
        // corner and the delete button to its top-right corner.
        Layouter.place(backplate, 0.5f, 0.5f, this, 0.5f, 0.5f, 2);

        mSelectHomePageView = new SelectHomePageView(scene, false);
        mSelectHomePageView.setVisible(false);
        getContent().addChild(mSelectHomePageView);
        Layouter.place(mSelectHomePageView, 0.0f, 0.0f, backplate, 0.0f, 0.0f);

        mDeletePageView = new DeletePageView(scene);
        mDeletePageView.setVisible(false);
        getContent().addChild(mDeletePageView);
        Layouter.place(mDeletePageView, 1.0f, 0.0f, backplate, 1.0f, 0.0f);
    }

    /**
     * Updates the backplate size and the button positions.
     *
     * @param backplateWidth The width of the backplate.
     * @param backplateHeight The height of the backplate.
     */
    public void updateBackplateSize(float backplateWidth, float backplateHeight) {
        NinePatchImage backplate = getBackplate();
        backplate.setContentSize(backplateWidth, backplateHeight);
        // Note: The layouting must not be lost after the backplate's size is updated.
        Layouter.place(mSelectHomePageView, 0.0f, 0.0f, backplate, 0.0f, 0.0f);
        Layouter.place(mDeletePageView, 1.0f, 0.0f, backplate, 1.0f, 0.0f);
    }

    /**
     * Sets the visibility of the set-home-page and delete-page buttons.
     *
     * @param visible True to make them visible, else false.
     */
    public void setButtonsVisibility(boolean visible) {
        mSelectHomePageView.setVisible(visible);
        mDeletePageView.setVisible(visible);
    }

    /**
     * The buttons take the backplate alpha so that they fade together with it.
     */
    @Override
    public void setBackplateAlpha(float value) {
        super.setBackplateAlpha(value);
        mSelectHomePageView.setAlpha(value);
        mDeletePageView.setAlpha(value);
    }

    private static NinePatchImage createNinePatchImage(Scene scene, int resId) {
        if (sDesktopPageBitmap == null) {
            Resources res = scene.getContext().getResources();
            sDesktopPageBitmap = NinePatchImage.decodeNinePatch(res, resId, sDesktopPageRect);
        }
        return new NinePatchImage(scene, sDesktopPageBitmap, sDesktopPageRect);
    }

}
