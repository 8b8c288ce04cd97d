/*
 * Marks one page dot, the home page, with its own selected and deselected icons. Marking swaps the
 * bitmaps of the children at mHomepageIndex in mSelected and mDeselected, and unmarking restores
 * the template bitmaps. The index starts at Integer.MIN_VALUE, so no dot is marked until exists
 * accepts a set index. After the superclass accepts a new page count, the home icon is applied
 * again.
 */
package com.velnenor.home.desktop;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.presenter.view.PageIndicatorView;

public class DesktopPageIndicatorView extends PageIndicatorView {

    private Image mSelectedHomepage;

    private Image mDeselectedHomepage;

    /**
     * A sentinel meaning no home index has been set yet.
     */
    private int mHomepageIndex = Integer.MIN_VALUE;

    private boolean mShowHomepage = false;

    public DesktopPageIndicatorView(Scene scene, int resIdDeselected, int resIdSelected) {
        super(scene, resIdDeselected, resIdSelected);

        mDeselectedHomepage =
                new Image(scene, R.drawable.home_pane_pagination_deselected);
        mSelectedHomepage =
                new Image(scene, R.drawable.home_pane_pagination_selected);
    }

    /**
     * Acts only on a real change, so repeated calls with the same value do nothing.
     */
    public void showHomepageIndicatorIcon(boolean show) {
        if (mShowHomepage != show) {
            mShowHomepage = show;
            if (mShowHomepage) {
                addHomepageIcon();
            } else {
                removeHomepageIcon();
            }
        }
    }

    private void addHomepageIcon() {
        if (exists(mHomepageIndex)){
            Image selectedImage = (Image) mSelected.getChild(mHomepageIndex);
            selectedImage.setBitmap(mSelectedHomepage.getBitmap());

            Image deselectedImage = (Image) mDeselected.getChild(mHomepageIndex);
            deselectedImage.setBitmap(mDeselectedHomepage.getBitmap());
        }
    }

    private void removeHomepageIcon() {
        if (exists(mHomepageIndex)) {
            Image selectedImage = (Image) mSelected.getChild(mHomepageIndex);
            selectedImage.setBitmap(mSelectedTemplate.getBitmap());

            Image deselectedImage = (Image) mDeselected.getChild(mHomepageIndex);
            deselectedImage.setBitmap(mDeselectedTemplate.getBitmap());
        }
    }

    /**
     * While the icon is shown, the old dot is restored before the index moves, so only one dot
     * carries the home icon. While hidden, the index is just stored for later use.
     */
    public void setHomepageIndex(int index) {
        if (mShowHomepage) {
            removeHomepageIcon();
            mHomepageIndex = index;
            addHomepageIcon();
            getScene().invalidateComponent(this);
        } else {
            mHomepageIndex = index;
        }
    }

    @Override
    public boolean setNbrPages(int nbrPages) {
        // The home icon is reapplied only when the superclass reports that the count was accepted.
        if (super.setNbrPages(nbrPages)) {
            if (mShowHomepage) {
                addHomepageIcon();
            }
            return true;
        } else {
            return false;
        }

    }
}
