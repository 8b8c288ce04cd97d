package com.velnenor.home.desktop;

import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.ui.pageview.PageView;

/**
 * A page view that shows a NinePatchImage as a background image for pages in the desktop.
 */
public class BackplatePageView extends PageView {

    /**
     * Color hint for pane previews, without alpha.
     */
    private static final int PREVIEW_HINT_COLOR = 0xAAD020;

    /**
     * Color filter applied to the backplate when nudging.
     */
    private static final int PREVIEW_NUDGE_COLOR = 0xF0AAD020;

    /**
     * The backplate used for desktop page backgrounds.
     */
    private NinePatchImage mBackplate;

    /**
     * Tracks whether the nudge filter is applied, so repeated set or reset calls skip rebuilding
     * the paint and invalidating the scene.
     */
    private boolean mHasColorFilter = false;

    /**
     * Creates a new BackplatePageView
     * @param scene The scene.
     * @param pageIndex The pageIndex of this view.
     * @param backplate The NinePatchImage to be used as a backplate.
     */
    public BackplatePageView(Scene scene, int pageIndex, NinePatchImage backplate) {
        super(scene, pageIndex);
        mBackplate = backplate;
        // Added first so the backplate is the bottom-most child and draws behind every other page
        // content component.
        getContent().addChildFirst(mBackplate);
    }

    protected NinePatchImage getBackplate() {
        return mBackplate;
    }

    public void setBackplateAlpha(float alpha) {
        mBackplate.setAlpha(alpha);
        mBackplate.setDescendantAlpha(alpha);
        // Hide the component if alpha is too close to zero.
        if (alpha <= 1 / 512f) {
            mBackplate.setVisible(false);
        } else {
            mBackplate.setVisible(true);
        }
    }

    /**
     * Sets color filter on backplate to indicate that it is possible to nudge
     * this screen.
     */
    public void setNudgeColor() {
        if (!mHasColorFilter) {
            Paint paint = mBackplate.getPaint();
            // LightingColorFilter multiplies each RGB channel by the matching channel of the given
            // color and adds 0, tinting the backplate toward that color.
            paint.setColorFilter(new LightingColorFilter(PREVIEW_NUDGE_COLOR, 0));
            mBackplate.setPaint(paint);
            // The paint change alone does not redraw, so the scene is invalidated to show the new
            // tint.
            mScene.invalidate();
            mHasColorFilter = true;
        }
    }

    /**
     * Resets color filters.
     *
     * @see #setNudgeColor()
     */
    public void resetNudgeColor() {
        if (mHasColorFilter) {
            Paint paint = mBackplate.getPaint();
            paint.setColorFilter(null);
            mBackplate.setPaint(paint);
            mScene.invalidate();
            mHasColorFilter = false;
        }
    }

}
