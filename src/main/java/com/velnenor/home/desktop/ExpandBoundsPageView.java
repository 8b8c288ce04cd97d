/*
 * Shows a page in the desktop overview that offers adding a pane: a nine-patch backplate sized to
 * the given view size, with the add image drawn on it. A touch area laid over the page content
 * turns both clicks and long presses into a page selection, reported with this page's index to a
 * PageViewSelectionListener. The touch area receives touch events only while a non-null selection
 * listener is set. It is detached again on removal from a layer, on release and on destroy.
 * Secondary clicks are ignored.
 */
package com.velnenor.home.desktop;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.home.ui.pageview.PageViewAdapter;
import com.velnenor.home.ui.pageview.PageViewSelectionListener;
import com.velnenor.home.ui.pageview.PageViewTouchArea;
import com.velnenor.home.ui.pageview.PageViewTouchAreaListener;

/**
 * A top level expand-bounds-view {@link PageView} for the Desktop overview.
 */
public class ExpandBoundsPageView extends BackplatePageView implements PageViewTouchAreaListener {

    private static final String EXPAND_BOUNDS_TOUCH_AREA_NAME = "DesktopPageView touch area";
    private static final String EXPAND_BOUNDS_PAGE_VIEW_NAME = "Expand bounds page view";

    private PageViewTouchArea mTouchArea;

    private PageViewSelectionListener mSelectionListener;

    /**
     * Constructor
     *
     * @param scene The Flix scene to use.
     * @param index The index for this item.
     * @param viewWidth The 'expand bounds' view width.
     * @param viewHeight The 'expand bounds' view height.
     */
    public ExpandBoundsPageView(Scene scene, int index, float viewWidth, float viewHeight) {
        super(scene, index, new NinePatchImage(scene, R.drawable.desktop_add_pane));
        // The touch area is added to the content and resized with the page in setSize, so the
        // whole page responds to touch.
        mTouchArea = new PageViewTouchArea(getScene());
        mTouchArea.setName(EXPAND_BOUNDS_TOUCH_AREA_NAME);
        getContent().addChild(mTouchArea);
        NinePatchImage nineImage = getBackplate();
        nineImage.setName(EXPAND_BOUNDS_PAGE_VIEW_NAME);
        nineImage.setContentSize(viewWidth, viewHeight);
        Image image = new Image(getScene(), R.drawable.add_pane);
        nineImage.addChild(image);
    }

    /**
     * Sets a selection listener.
     *
     * @param listener The listener to set.
     */
    public void setPageViewSelectionListener(PageViewSelectionListener listener) {
        mSelectionListener = listener;
        // The touch area only gets this object as its listener when a selection listener exists;
        // passing null leaves any earlier touch listener in place, but the callbacks then find
        // mSelectionListener null and do nothing.
        if (mSelectionListener != null) {
            mTouchArea.setTouchListener(this);
        }
    }

    /**
     * Removes the selection listener.
     */
    public void removePageViewSelectionListener() {
        mSelectionListener = null;
        mTouchArea.setTouchListener(null);
    }

    @Override
    public void onRemovedFrom(Component layer) {
        super.onRemovedFrom(layer);
        removePageViewSelectionListener();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mTouchArea.setSize(width, height);
    }

    /**
     * Both a long press and a click report this page's index to the listener; a long press is
     * always reported as consumed, even when no listener is set.
     */
    @Override
    public boolean onLongPress(float x, float y, float rawX, float rawY) {
        if (mSelectionListener != null) {
            mSelectionListener.onPageViewSelected(getPageIndex());
        }
        return true;
    }

    @Override
    public void onClick(float x, float y, float rawX, float rawY) {
        if (mSelectionListener != null) {
            mSelectionListener.onPageViewSelected(getPageIndex());
        }
    }

    @Override
    public void onSecondaryClick(float x, float y, float rawX, float rawY) {
    }

    @Override
    public void release(PageViewAdapter adapter) {
        super.release(adapter);
        // Detaching before removing the touch area stops any further touch callbacks from reaching
        // this page after release.
        mTouchArea.setTouchListener(null);
        removeChild(mTouchArea);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removePageViewSelectionListener();
    }
}
