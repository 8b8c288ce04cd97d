package com.velnenor.home.cui;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * The view of a single grid item to display a shortcut.
 */
public class AppShortcutGridItemView extends CuiGridItemView {
    /**
     * Constructor.
     *
     * @param scene The scene that the item belongs to.
     * @param gridItemEventListener The listener for item actions like clicks.
     * @param cuiGridItem The grid item that the view belongs to.
     * @param icon The icon of the shortcut to be used.
     * @param label The text label of the shortcut to be used.
     * @param labelBitmap The pre-rasterized label bitmap to be used.
     */
    public AppShortcutGridItemView(Scene scene, CuiGridItemEventListener gridItemEventListener,
            CuiGridItem cuiGridItem, Bitmap icon, String label, Bitmap labelBitmap) {
        super(scene, gridItemEventListener, cuiGridItem, icon, label, labelBitmap);
        // Long press is turned on so shortcut items can react to it as well as to clicks.
        mButton.setLongPressEnabled(true);
    }

    @Override
    public void onRelease() {
        // Nothing to do on release.
    }

    @Override
    protected void onLayout(int width, int height) {
        // The label's top centre is placed at 65% of the item height, and the icon sits centred
        // directly above the label.
        Layouter.place(mLabelView, .5f, 0f, this, .5f, .65f);
        Layouter.place(mIconView, .5f, 1f, mLabelView, .5f, 0f);
    }
}
