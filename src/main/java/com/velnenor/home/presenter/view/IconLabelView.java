package com.velnenor.home.presenter.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.view.Gravity;
import android.widget.TextView;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.KeyboardFocusManager;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Utils;
import com.velnenor.home.bitmap.IconUtilities;
import com.velnenor.home.data.Item;
import com.velnenor.home.ui.pageview.PageItemView;
import com.velnenor.home.ui.pageview.PageItemViewListener;

/**
 * A PageItemView that displays a custom label and icon pair in a page view.
 */
public class IconLabelView extends PageItemView implements KeyboardFocusManager.FocusEventListener {

    /**
     * Offset of the delete badge's anchor point, in proportion to the badge's size.
     */
    protected static final float DELETE_BADGE_MARGIN = 0.25f;

    /**
     * Amount of label area in portrait.
     */
    protected static final float TEXT_MARGIN_PORT = 0.4f;

    /**
     * Amount of label area in landscape.
     */
    protected static final float TEXT_MARGIN_LAND = 0.31f;

    /**
     * With a zero add value this filter scales each colour channel by 0x7D out of 255, so the item
     * draws at about half brightness.
     */
    protected final static int COLOR_FILTER_MUL_DEFAULT = 0x807D7D7D;

    protected final static int COLOR_FILTER_ADD_DEFAULT = 0x00000000;

    protected Image mLabelView;

    protected DeleteBadgeView mDeleteBadgeView;

    protected Image mIconView;

    protected TextView mTextView;

    protected Bitmap mIcon;

    protected String mLabel;

    private int mNumberOfLines;

    private boolean mIncludedLabel;

    private boolean mCenterVertically;

    protected String mUninstallModeAccessibilityText;

    protected boolean mHasColorFilters = false;

    /**
     * Instantiates a new IconLabelView.
     * @param scene The flix scene
     * @param item The item to get icon and text from
     * @param icon The icon
     * @param listener The listener for this view's events
     */
    public IconLabelView(Scene scene, Item item, Bitmap icon, PageItemViewListener listener) {
        super(scene, item, listener);
        mIcon = icon;
        mIncludedLabel = false;
        mNumberOfLines = 1;
        init(scene);
    }

    /**
     * Instantiates a new IconLabelView, with label.
     * @param scene The flix scene
     * @param item The item to get icon and text from
     * @param icon The icon
     * @param label The label
     * @param numberOfLines The number of lines allowed for the label
     * @param listener The listener for this view's events
     */
    public IconLabelView(Scene scene, Item item, Bitmap icon, String label, int numberOfLines,
            PageItemViewListener listener) {
        super(scene, item, listener);
        mIcon = icon;
        mLabel = label;
        mNumberOfLines = numberOfLines;
        mIncludedLabel = true;
        setName(label);
        init(scene);
    }

    /**
     * The label views are created only in the constructor that takes a label, and only then is
     * mIncludedLabel true.
     */
    private void init(Scene scene) {
        Context context = scene.getContext();
        mIconView = new Image(scene);
        mIconView.setName("Icon view");
        mIconView.setBitmap(mIcon);
        addChild(mIconView);
        if (mIncludedLabel) {
            mTextView = IconUtilities.createTextView(context, context.getResources()
                    .getDimensionPixelSize(R.dimen.icon_label_text_size), mNumberOfLines);
            mLabelView = new Image(scene);
            mLabelView.setName("Label view");
            addChild(mLabelView);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLayout(int width, int height) {
        setIcon(mIcon);
        if (mIncludedLabel) {
            setLabel(mLabel, mNumberOfLines);
        }
        placeLabelAndIcon();
        if (hasDeleteBadge()) {
            // The badge's anchor sits a quarter of its size in from its top-right corner and is
            // pinned to the top-right corner of the icon.
            Layouter.place(mDeleteBadgeView, 1f - DELETE_BADGE_MARGIN, DELETE_BADGE_MARGIN,
                    mIconView, 1.0f, 0.0f, 2);
        }
    }

    /**
     * Sets the icon to display in the view.
     * @param icon The new icon
     */
    public void setIcon(Bitmap icon) {
        // A null icon replaces a non-null one, and a different non-null icon replaces the current
        // one; the same bitmap is never set again.
        if ((icon == null && mIcon != null) || (icon != null && icon != mIcon)) {
            mIcon = icon;
            mIconView.setBitmap(mIcon);
            placeLabelAndIcon();
            mScene.invalidateComponent(mIconView);
        }
    }

    /**
     * Gets the image showing the icon.
     * @return The Image
     */
    public Image getImage() {
        return mIconView;
    }

    /**
     * Sets the label to be displayed in the view.
     * @param label The new label
     * @param numberOfLines The number of lines allowed for the label
     */
    public void setLabel(String label, int numberOfLines) {
        if (mIncludedLabel) {
            boolean changed = false;
            // When the line count changes, the label is rendered again even if the text stays the
            // same.
            if (numberOfLines != mTextView.getMaxLines()) {
                if (numberOfLines > 1) {
                    mTextView.setSingleLine(false);
                    mTextView.setMaxLines(numberOfLines);
                    mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    mTextView.setSingleLine(true);
                    mTextView.setGravity(Gravity.LEFT);
                }
                changed = true;
            }
            // A null label leaves the current label unchanged.
            if (label != null && (!label.equals(mTextView.getText()) || changed)) {
                mLabel = label;
                mTextView.setText(mLabel);
                // An empty label hides the label image and does not render a bitmap.
                if (!label.equals("")) {
                    // The label is rendered to a bitmap at 95% of the view width, so the layout
                    // must already have a width when this runs.
                    mLabelView.setBitmap(Utils.createBitmapFromView(mTextView,
                            (int) (getWidth() * 0.95f), -1, 1,
                            Bitmap.Config.ARGB_4444));
                    mLabelView.setVisible(true);
                } else {
                    mLabelView.setBitmap(null);
                    mLabelView.setVisible(false);
                }
                getButton().setDescription(mLabel);
                placeLabelAndIcon();
                mScene.invalidateComponent(mLabelView);
            }
        }
    }

    /**
     * Gets the label for this view
     * @return The label, if it exists
     */
    public String getLabel() {
        return mLabel;
    }

    /** {@inheritDoc} */
    @Override
    public void addDeleteBadge() {
        if (!hasDeleteBadge()) {
            Scene scene = getScene();
            mDeleteBadgeView = new DeleteBadgeView(scene);
            addChild(mDeleteBadgeView);
            Layouter.place(mDeleteBadgeView, 1f - DELETE_BADGE_MARGIN, DELETE_BADGE_MARGIN,
                    mIconView, 1.0f, 0.0f, 2);
            // The accessibility text is built from the label once and cached, so a label changed
            // later is not reflected in it.
            if (mUninstallModeAccessibilityText == null) {
                mUninstallModeAccessibilityText = String.format(scene.getContext().getString(
                        R.string.home_accessibility_uninstallable_item_tapped), mLabel);
            }
            getButton().setDescription(mUninstallModeAccessibilityText);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeDeleteBadge() {
        if (hasDeleteBadge()) {
            removeChild(mDeleteBadgeView);
            getButton().setDescription(mLabel);
            mDeleteBadgeView = null;
        }
    }

    private boolean hasDeleteBadge() {
        return mDeleteBadgeView != null;
    }

    /** {@inheritDoc} */
    @Override
    public void addColorFilters() {
        if (!mHasColorFilters) {
            mIconView.getPaint().setColorFilter(
                    new LightingColorFilter(COLOR_FILTER_MUL_DEFAULT, COLOR_FILTER_ADD_DEFAULT));
            // mLabelView is only created when a label is included, so calling this on a view
            // without a label throws.
            mLabelView.getPaint().setColorFilter(
                    new LightingColorFilter(COLOR_FILTER_MUL_DEFAULT, COLOR_FILTER_ADD_DEFAULT));
            mHasColorFilters = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeColorFilters() {
        if (mHasColorFilters) {
            mIconView.getPaint().setColorFilter(null);
            mLabelView.getPaint().setColorFilter(null);
            mHasColorFilters = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onRelease() {
    }

    /** {@inheritDoc} */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /** {@inheritDoc} */
    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager source, int eventId, Component target,
            int data) {
        getButton().onKeyboardFocusEvent(source, eventId, target, data);
    }

    /**
     * Sets whether the icon is centered vertically in the item view.
     * @param center True if the icon is centered
     */
    public void setCenterVertically(boolean center) {
        mCenterVertically = center;
    }

    private void placeLabelAndIcon() {
        if (mIncludedLabel) {
            if (mCenterVertically) {
                // The offset moves the label centre down by half the icon height, for example a
                // 100-high view with a 40-high icon gives 0.5 + 40/200 = 0.7, which keeps the icon
                // and label centred as a pair.
                float labelOffset = 0.5f + mIconView.getHeight() / (2f * getHeight());
                Layouter.place(mLabelView, 0.5f, 0.5f, this, 0.5f, labelOffset);
                Layouter.place(mIconView, 0.5f, 1.0f, mLabelView, 0.5f, 0.0f);
            } else {
                float textMargin = TEXT_MARGIN_PORT;
                if (getScene().getContext().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    textMargin = TEXT_MARGIN_LAND;
                }
                // The top of the label sits at 1 - textMargin of the height, for example 60% down
                // in portrait, and the icon sits directly above it.
                Layouter.place(mLabelView, 0.5f, 0.0f, this, 0.5f, 1.0f - textMargin);
                Layouter.place(mIconView, 0.5f, 1.0f, mLabelView, 0.5f, 0.0f);
            }
        } else {
            Layouter.place(mIconView, 0.5f, 0.5f, this, 0.5f, 0.5f);
        }
    }
}
