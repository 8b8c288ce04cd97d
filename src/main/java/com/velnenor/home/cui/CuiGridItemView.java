package com.velnenor.home.cui;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;

/**
 * The base view of a customization UI grid cell: an icon, a label and a button covering the
 * cell that reports clicks and long presses to a {@link CuiGridItemEventListener}. Subclasses
 * place the icon and label in {@link #onLayout(int, int)}.
 */
public abstract class CuiGridItemView extends Component {

    /**
     * Listener of the clicks and long presses on grid items.
     */
    public interface CuiGridItemEventListener {

        /**
         * The item was clicked.
         *
         * @param view The clicked item view.
         */
        void onClick(CuiGridItemView view);

        /**
         * The item was long pressed. Only views that enable long press report it.
         *
         * @param view The pressed item view.
         */
        void onLongPress(CuiGridItemView view);
    }

    /**
     * The button covering the cell; long press is off until a subclass enables it.
     */
    protected final AccessibleButton mButton;

    protected final Image mIconView;

    protected final Image mLabelView;

    private final CuiGridItem mCuiGridItem;

    private final CuiGridItemEventListener mEventListener;

    /**
     * @param scene The scene.
     * @param listener The listener of clicks and long presses, may be null.
     * @param cuiGridItem The grid item shown.
     * @param icon The icon, may be null until loaded.
     * @param label The label text.
     * @param labelBitmap The rendered label, may be null until loaded.
     */
    public CuiGridItemView(Scene scene, CuiGridItemEventListener listener,
            CuiGridItem cuiGridItem, Bitmap icon, String label, Bitmap labelBitmap) {
        super(scene);
        mEventListener = listener;
        mCuiGridItem = cuiGridItem;

        mIconView = new Image(scene, icon);
        addChild(mIconView);
        mLabelView = new Image(scene, labelBitmap);
        addChild(mLabelView);

        // The button reports to mEventListener through the outer view, so the listener always
        // receives the CuiGridItemView, never the button.
        mButton = new AccessibleButton(scene) {
            @Override
            public void onClick(float x, float y) {
                // A null listener makes clicks and long presses do nothing.
                if (mEventListener != null) {
                    mEventListener.onClick(CuiGridItemView.this);
                }
            }

            @Override
            public void onLongPress(float x, float y) {
                if (mEventListener != null) {
                    mEventListener.onLongPress(CuiGridItemView.this);
                }
            }
        };
        // The accessibility description starts as the label text and follows it in setLabel.
        mButton.setDescription(label);
        // A long press ends the gesture, so no click follows it.
        mButton.setReleaseOnLongPress(true);
        addChild(mButton);
    }

    /**
     * @return The grid item shown by this view.
     */
    public CuiGridItem getCuiGridItem() {
        return mCuiGridItem;
    }

    /**
     * Sizes the view and its button to the cell and lets the subclass place its content.
     *
     * @param width The cell width.
     * @param height The cell height.
     */
    public final void layout(int width, int height) {
        // layout is final, so the button always covers the whole cell, whatever a subclass places
        // in onLayout.
        setSize(width, height);
        mButton.setSize(width, height);
        onLayout(width, height);
    }

    /**
     * Called when the grid releases the view.
     */
    public final void release() {
        // release is final, so every release goes through onRelease.
        onRelease();
    }

    /**
     * Sets the icon, for instance once it is loaded, and places the content again.
     *
     * @param icon The icon.
     */
    public void setIcon(Bitmap icon) {
        // Setting a null icon is passed on as it is. A view that was never laid out is not placed
        // again until layout runs.
        mIconView.setBitmap(icon);
        relayout();
    }

    /**
     * Sets the label, for instance once it is rendered, and places the content again.
     *
     * @param labelBitmap The rendered label.
     * @param label The label text.
     */
    public void setLabel(Bitmap labelBitmap, String label) {
        mLabelView.setBitmap(labelBitmap);
        // The description follows the new label, so accessibility reads the current text.
        mButton.setDescription(label);
        relayout();
    }

    private void relayout() {
        // Bitmaps change the image sizes, so a view that was laid out places its content again.
        if (getWidth() > 0 && getHeight() > 0) {
            // The size was set from ints in layout, so rounding gives back the same values. For
            // example, 120.0 by 96.0 becomes 120 by 96.
            onLayout(Math.round(getWidth()), Math.round(getHeight()));
        }
    }

    /**
     * Places the icon and label in a cell of the given size.
     *
     * @param width The cell width.
     * @param height The cell height.
     */
    protected abstract void onLayout(int width, int height);

    /**
     * Frees what the subclass holds when the grid releases the view.
     */
    public abstract void onRelease();
}
