package com.velnenor.home.presenter.view;

import android.graphics.Bitmap;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.KeyboardFocusManager;
import com.velnenor.home.data.Item;
import com.velnenor.home.ui.pageview.PageItemViewListener;

/**
 * A more specialized IconLabelView for folders.
 */
public class FolderItemView extends IconLabelView implements KeyboardFocusManager.FocusEventListener {

    private Bitmap mBitmap;

    /**
     * Instantiates a new FolderItemView.
     * @param scene The flix scene
     * @param item The item to get icon and text from
     * @param label The folder label
     * @param icon The folder icon
     * @param numberOfLines The number of lines for the label
     * @param listener The listener for this view's events
     */
    public FolderItemView(Scene scene, Item item, String label, Bitmap icon,
            int numberOfLines, PageItemViewListener listener) {
        super(scene, item, icon, label, numberOfLines, listener);
        // The icon is kept here so that onLayout can apply it again, since the fields of the
        // superclass are nulled in onRelease.
        mBitmap = icon;
    }

    /**
     * Instantiates a new FolderItemView, without label.
     * @param scene The flix scene
     * @param item The item to get icon and text from
     * @param icon The folder icon
     * @param listener The listener for this view's events
     */
    public FolderItemView(Scene scene, Item item, Bitmap icon, PageItemViewListener listener) {
        super(scene, item, icon, listener);
        mBitmap = icon;
    }

    /** {@inheritDoc} */
    @Override
    public void onLayout(int width, int height) {
        // The stored icon is applied again before the superclass lays out, so the icon and label
        // are placed around it.
        setIcon(mBitmap);
        super.onLayout(width, height);
    }

    /** {@inheritDoc} */
    @Override
    public void setIcon(Bitmap icon) {
        // Kept for onLayout, so an updated icon is not replaced by the one given at creation.
        mBitmap = icon;
        super.setIcon(icon);
    }

    /** {@inheritDoc} */
    @Override
    public void onRelease() {
        // This fully replaces the behaviour of the superclass and clears the label and icon
        // fields.
        mBitmap = null;
        mLabel = null;
        mIcon = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager source, int eventId, Component target,
            int data) {
        getButton().onKeyboardFocusEvent(source, eventId, target, data);
    }

    /**
     * Folders never show a delete badge.
     */
    @Override
    public void addDeleteBadge() {
    }
}
