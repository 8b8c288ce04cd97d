package com.velnenor.home.presenter.view;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * The page dots of a paged view: one dot per page in a row, the dot of the current page drawn
 * with the selected image and the others with the deselected one.
 */
public class PageIndicatorView extends Component {

    /**
     * One selected image per page; only the one of the current page is visible.
     */
    protected final Component mSelected;

    /**
     * One deselected image per page; all but the one of the current page are visible.
     */
    protected final Component mDeselected;

    /**
     * Holds the bitmap the selected images are made from.
     */
    protected final Image mSelectedTemplate;

    /**
     * Holds the bitmap the deselected images are made from.
     */
    protected final Image mDeselectedTemplate;

    private int mNbrPages;

    private float mPosition;

    /**
     * @param scene The scene which will contain the view.
     * @param resIdDeselected The resource id of the image for deselected pages.
     * @param resIdSelected The resource id of the image for the selected page.
     */
    public PageIndicatorView(Scene scene, int resIdDeselected, int resIdSelected) {
        super(scene);
        mDeselectedTemplate = new Image(scene, resIdDeselected);
        mSelectedTemplate = new Image(scene, resIdSelected);
        mDeselected = new Component(scene);
        mDeselected.setName("PageIndicatorDeselected");
        mSelected = new Component(scene);
        mSelected.setName("PageIndicatorSelected");
    }

    /**
     * Sets the number of pages and builds one dot per page. Removes any other children.
     *
     * @param nbrPages The number of pages.
     * @return true if the number changed and the dots were rebuilt.
     */
    public boolean setNbrPages(int nbrPages) {
        // An unchanged count returns early, so calling this again does not rebuild the dots.
        if (nbrPages == mNbrPages) {
            return false;
        }
        mNbrPages = nbrPages;
        // This removes every child of the view, including any added from outside, before the two
        // layers are added again.
        clear();
        mSelected.clear();
        mDeselected.clear();
        // Dots are spaced by the width of the deselected image. For example, with a 16 px image
        // the dot of page 3 sits at x = 48.
        final float spacing = mDeselectedTemplate.getWidth();
        for (int i = 0; i < nbrPages; i++) {
            Image deselected = new Image(getScene(), mDeselectedTemplate.getBitmap());
            deselected.setPosition(i * spacing, 0f);
            mDeselected.addChild(deselected);
            Image selected = new Image(getScene(), mSelectedTemplate.getBitmap());
            selected.setPosition(i * spacing, 0f);
            mSelected.addChild(selected);
        }
        addChild(mDeselected);
        addChild(mSelected);
        // The view's bounds are set to enclose all the dots.
        Layouter.envelopDescendants(this);
        // The last position is applied again, so the new dots mark the current page.
        setIndicatorPosition(mPosition);
        return true;
    }

    /**
     * @return true if there is a dot for the page index.
     */
    public boolean exists(int index) {
        // Always false when there are no pages.
        return index >= 0 && index < mNbrPages;
    }

    /**
     * Marks the page closest to the position as selected.
     *
     * @param position The scroll position relative to the first page, 0 for the first page.
     */
    public void setIndicatorPosition(float position) {
        mPosition = position;
        // Rounds to the nearest page: 1.4 marks page 1 and 1.5 marks page 2. An out-of-range
        // result such as -1 marks no page and shows every deselected dot.
        final int current = Math.round(position);
        for (int i = 0; i < mNbrPages; i++) {
            mSelected.getChild(i).setVisible(i == current);
            mDeselected.getChild(i).setVisible(i != current);
        }
        getScene().invalidateComponent(this);
    }
}
