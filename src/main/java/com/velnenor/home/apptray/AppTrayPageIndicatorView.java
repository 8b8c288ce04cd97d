package com.velnenor.home.apptray;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Scheduler;
import com.velnenor.home.presenter.view.PageIndicatorView;

/**
 * Extended version of PageIndicatorView that show the Drawer icon and can change title.
 */
public class AppTrayPageIndicatorView extends PageIndicatorView {

    /**
     * The duration of the animation used to transition between page indicators and title.
     */
    private static final int ANIMATION_DURATION_MILLIS = 500;

    /**
     * The delay before the page indicators start to animate in after a new title has been set.
     */
    private static final int INDICATOR_ANIMATION_DELAY_MILLIS = 1200;

    /**
     * The delay before the title item starts to animate out after it was added.
     */
    private static final int TITLE_ANIMATION_DELAY_MILLIS = 700;

    /**
     * Defines the maximum rotation of the title and page indicators. The page indicators will
     * start at ROTATION_X degrees and rotate to 0 degrees, while the title will start at 0 degrees
     * and rotate towards ROTATION_X degrees as its alpha decreases to 0.
     */
    private static final int ROTATION_X = 120;

    private Animation mPageIndicatorAnimation;

    private ComponentAnimation mTitleAnimation;

    private float mTitleTextSize;

    private Image mDrawerIcon;

    /**
     * @param scene The scene which will contain the PageIndicatorView.
     * @param resIdDeselected The resource id to the icon to be used for deselected pages.
     * @param resIdSelected The resource id to the icon to be used for the selected page.
     */
    public AppTrayPageIndicatorView(final Scene scene, final int resIdDeselected,
            final int resIdSelected) {
        super(scene, resIdDeselected, resIdSelected);

        mTitleTextSize = scene.getContext().getResources()
                .getDimension(R.dimen.apptray_pagination_text_size);

        mDrawerIcon = new Image(getScene(), R.drawable.home_pagination_drawer);
    }

    /**
     * Set the number of pages to display in this page indicator view. NOTE: This also attaches a
     * "drawer image" to the currently last page indicator.
     * @param nbrPages The total number of pages.
     */
    @Override
    public boolean setNbrPages(final int nbrPages) {
        // The drawer icon is only attached again when the superclass reports that the count
        // changed, and the bounds are then refitted to include it.
        if (super.setNbrPages(nbrPages)) {
            addChild(mDrawerIcon);
            Layouter.place(mDrawerIcon, 1f, 0.5f, this, 0f, 0.5f);
            Layouter.envelopDescendants(this);
            return true;
        }
        return false;
    }

    /**
     * Shows the given title, then tilts and fades it out while the page indicators rotate and
     * fade back into place.
     * @param title The title to display.
     */
    public void setTitle(final String title) {
        // Cancel any animations in progress.
        if (mTitleAnimation != null) {
            // onFinish is called by hand because removing the task does not run it, and without
            // the call the earlier title image would stay attached.
            getScene().getScheduler().removeTask(mTitleAnimation);
            mTitleAnimation.onFinish();
        }

        if (mPageIndicatorAnimation != null) {
            // The old indicator animation is dropped without its callbacks; the visibility set
            // below resets the indicator state.
            getScene().getScheduler().removeTask(mPageIndicatorAnimation);
        }

        // Create title item.
        Label label = new Label(getScene(), title);
        label.setTextSize(mTitleTextSize);
        label.setTextColor(0xFFFFFFFF);
        label.setTextShadow(2f, 1f, 1f, 0xFF000000);
        // The label is drawn to a bitmap so that it can be rotated and faded as a single image.
        final Image labelImage = new Image(getScene(), label.createBitmap());
        addChild(labelImage);
        Layouter.place(labelImage, .5f, .5f, this, .5f, .5f);

        mTitleAnimation = new ComponentAnimation(labelImage,
                ANIMATION_DURATION_MILLIS, TITLE_ANIMATION_DELAY_MILLIS) {
            @Override
            public void onStart() {
                // The indicators are hidden again when the title starts to fade, in case an
                // earlier indicator animation showed them.
                setPageIndicatorVisibility(false);
            }

            @Override
            public void onFinish() {
                AppTrayPageIndicatorView.this.removeChild(labelImage);
            }
        };
        mTitleAnimation.setInterpolator(new AccelerateInterpolator());
        mTitleAnimation.setRotationX(0f, ROTATION_X);
        mTitleAnimation.setAlpha(1f, 0f);
        mTitleAnimation.getAlpha().setInterpolator(new AccelerateInterpolator(2f));

        // Create page indicator animation.
        mPageIndicatorAnimation = new Animation(
                ANIMATION_DURATION_MILLIS, INDICATOR_ANIMATION_DELAY_MILLIS) {
            @Override
            public void onStart() {
                setPageIndicatorVisibility(true);
            }

            @Override
            public void onUpdate(final float value, final float delta) {
                // The value goes from ROTATION_X down to 0, so progress goes from 1 to 0 and alpha
                // rises from 0 to 1. For example, a value of 60 gives an alpha of 0.5.
                final float progress = value / ROTATION_X;

                setPageIndicatorRotation(value, 0f, 0f);
                // This sets alpha on all descendants, including a title image that is still
                // attached; by then the title animation has finished, given the timing above.
                AppTrayPageIndicatorView.this.setDescendantAlpha(1f - progress);

                AppTrayPageIndicatorView.this.getScene()
                        .invalidateComponent(AppTrayPageIndicatorView.this);
            }
        };

        mPageIndicatorAnimation.setInterpolator(new DecelerateInterpolator());
        mPageIndicatorAnimation.setRange(ROTATION_X, 0);

        // The indicators are hidden right away so they do not show under the title during the
        // title's start delay.
        setPageIndicatorVisibility(false);

        final Scheduler scheduler = getScene().getScheduler();
        scheduler.addTask(mTitleAnimation);
        scheduler.addTask(mPageIndicatorAnimation);
        getScene().invalidate();
    }

    private void setPageIndicatorVisibility(boolean visibility) {
        mDrawerIcon.setVisible(visibility);
        mDeselected.setVisible(visibility);
        mSelected.setVisible(visibility);
    }

    private void setPageIndicatorRotation(float rotationX, float rotationY, float rotationZ) {
        mDrawerIcon.setRotation(rotationX, rotationY, rotationZ);
        mDeselected.setRotation(rotationX, rotationY, rotationZ);
        mSelected.setRotation(rotationX, rotationY, rotationZ);
    }

}
