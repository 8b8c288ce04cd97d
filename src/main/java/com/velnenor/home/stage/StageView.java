/*
 * Shows the stage as a single-page PageViewGroup strip with a background image behind its page. On
 * every configuration update the strip is resized from the stage_breadth dimension and the scene
 * size, depending on orientation. The background bitmap is then reloaded and placed. The one page
 * is created once and resized afterwards, and touch scrolling is disabled.
 */
package com.velnenor.home.stage;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.grid.Grid;
import com.velnenor.home.ui.pageview.PageView;
import com.velnenor.home.ui.pageview.PageViewGroup;

public class StageView extends PageViewGroup {

    private static final String COMPONENT_NAME_BACKGROUND = "Background";

    private Image mBackground;
    private PageView mPageView;

    public StageView(Scene scene, Grid grid) {
        super(scene, grid);
        setId(R.id.stage);
        setName("StageView");
        setSortingEnabled(true);

        // Order -1 with sorting enabled lets the background sort before children that have a
        // higher order.
        mBackground = new Image(mScene);
        mBackground.setName(COMPONENT_NAME_BACKGROUND);
        addChild(mBackground);
        mBackground.setOrder(-1.0f);
    }

    @Override
    protected PageView createPage(Scene scene, int index, float pageParentWidth, float pageParentHeight,
            float width, float height) {
        // Only one page is kept: createPage stores it, and updatePage resizes this same page,
        // ignoring its page argument.
        mPageView = new PageView(scene, index);
        mPageView.setSize(width, height);
        return mPageView;
    }

    @Override
    protected PageView updatePage(Scene scene, PageView page, int index, float pageParentWidth,
            float pageParentHeight, float width, float height) {
        mPageView.setSize(width, height);
        return mPageView;
    }

    @Override
    public void onAddedTo(Component parent) {
        // Sizes the strip for the current grid and orientation as soon as it is attached.
        updateConfiguration(mGrid);
    }

    @Override
    public void updateConfiguration(Grid grid) {
        super.updateConfiguration(grid);
        Resources res = getScene().getContext().getResources();

        boolean isLandscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Landscape makes a vertical strip stage_breadth wide and as tall as the scene; portrait
        // makes a horizontal strip as wide as the scene and stage_breadth tall.
        float stageBreadth = res.getDimension(R.dimen.stage_breadth);
        if (isLandscape) {
            float force = mScene.getHeight();
            setSize(stageBreadth, force);
        } else {
            float force = mScene.getWidth();
            setSize(force, stageBreadth);
        }

        // The background bitmap is decoded again on every configuration update.
        updateBackground();

        if (isLandscape) {
            Layouter.place(mBackground, 1f, 0.5f, this, 1f, 0.5f);
        } else {
            Layouter.place(mBackground, 0.5f, 1f, this, 0.5f, 1f);
        }
    }

    private void updateBackground() {
        mBackground.setBitmap(BitmapFactory.decodeResource(getScene().getContext().getResources(),
                R.drawable.home_stage_bg));
    }

    @Override
    protected void updateFromTouch(boolean accelUpdate) {
        // Stage has a single page and does not scroll from touch.
    }

    @Override
    public int getCurrentPage() {
        // The stage never scrolls, so its current page is always the adapter's default page.
        return mAdapter.getDefaultPage();
    }

    public PageView getPageView() {
        return mPageView;
    }
}
