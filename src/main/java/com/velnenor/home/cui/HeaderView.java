package com.velnenor.home.cui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.quadania.launcher.R;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.accessibility.KeyboardFocusManager;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Utils;
import com.velnenor.home.bitmap.IconUtilities;

/**
 * This class displays a header bar including a back and a label button and related icon
 */
public class HeaderView extends Component implements KeyboardFocusManager.FocusEventListener {

    /**
     * Callback interface to get actions from Header view
     */
    public interface CuiHeaderViewEventListener {

        /**
         * Called when the header is clicked.
         */
        void onHeaderClicked();

    }

    /**
     * Listener called when the header view is clicked.
     */
    protected CuiHeaderViewEventListener mHeaderViewEventListener;

    /**
     * Supplied by the caller; this view only displays it.
     */
    private Bitmap mBackIcon;

    /**
     * Bitmap with the current level icon
     */
    protected Bitmap mCurrentLevelIcon;

    /**
     * Label to show
     */
    protected String mLabel;

    private final int mTextSize;

    private final int mDividerSize;

    private final int mDividerColor;

    /**
     * Text view
     */
    protected TextView mTextView;

    /**
     * Button to press for receiving click events
     */
    protected AccessibleButton mButton;

    /**
     * Image view for the current level icon
     */
    protected Image mCurrentLevelView;

    /**
     * Image view for the label bitmap
     */
    protected Image mLabelView;

    /**
     * Image view with the back icon
     */
    protected Image mBackView;

    /**
     * Component containing the current level and back icons
     */
    protected Component mIconsContainer;

    /**
     * Creates an instance of {@link HeaderView}.
     * @param scene The scene
     * @param headerViewEventListener Listener that receives callbacks when the header view is
     *            clicked
     * @param previousLevel Previous level icon
     * @param backIcon The back icon
     * @param label Label to show
     */
    public HeaderView(Scene scene,
            CuiHeaderViewEventListener headerViewEventListener,
            Bitmap previousLevel, Bitmap backIcon, String label) {
        super(scene);

        mHeaderViewEventListener = headerViewEventListener;
        mCurrentLevelIcon = previousLevel;
        mBackIcon = backIcon;
        mLabel = label;

        Context context = mScene.getContext();
        Resources res = context.getResources();
        mTextSize = res.getDimensionPixelSize(R.dimen.cui_grid_header_text_size);

        mDividerSize = res.getDimensionPixelSize(R.dimen.cui_grid_divider_size);
        mDividerColor = res.getColor(R.color.cui_grid_divider_color);

        // Culling lets the scene skip drawing the header when it is off screen.
        setCullingEnabled(true);
    }

    @Override
    public void setSize(float width, float height) {
        // Every call rebuilds and adds new child views and a new divider, so repeated calls add
        // duplicate children.
        super.setSize(width, height);

        // Views must exist before setUpClickArea, which sizes the button from mIconsContainer.
        setUpViews();
        setUpClickArea();
        // Icons and button share the left-center anchor so the click area covers the icons
        // exactly.
        Layouter.place(mIconsContainer, 0, 0.5f, this, 0f, 0.5f);
        Layouter.place(mButton, 0, 0.5f, this, 0f, 0.5f);

        Layouter.place(mBackView, 0, 0.5f, mIconsContainer, 0, 0.5f);
        // The current level icon sits directly right of the back icon.
        Layouter.place(mCurrentLevelView, 0, 0.5f, mBackView, 1f, 0.5f);
        Layouter.place(mLabelView, 0, 0.5f, mIconsContainer, 1f, 0.5f);

        Component divider = new Component(mScene);
        divider.setSize(width, mDividerSize);
        divider.setBackgroundColor(mDividerColor);
        addChild(divider);
        // The divider runs the full width along the bottom edge.
        Layouter.place(divider, 0, 1f, this, 0f, 1f);
    }

    /**
     * Sets up views and properties
     */
    protected void setUpViews() {
        Scene scene = getScene();
        Context context = scene.getContext();

        mTextView = IconUtilities.createTextView(context, mTextSize);

        mIconsContainer = new Component(mScene);
        addChild(mIconsContainer);

        mCurrentLevelView = new Image(scene);
        mIconsContainer.addChild(mCurrentLevelView);
        mCurrentLevelView.setBitmap(mCurrentLevelIcon);

        mLabelView = new Image(scene);
        addChild(mLabelView);
        mTextView.setText(mLabel);
        // The label is rendered to a bitmap no wider than the header; ARGB_4444 keeps its memory
        // small.
        mLabelView.setBitmap(
                Utils.createBitmapFromView(mTextView, (int) getWidth(), -1,
                        1, Bitmap.Config.ARGB_4444));
        // On the first call mButton is still null; setUpClickArea then sets the description
        // itself.
        if (mButton != null) {
            mButton.setDescription(mLabel);
        }

        mBackView = new Image(getScene());
        mIconsContainer.addChild(mBackView);
        mBackView.setBitmap(mBackIcon);
        // The container width is the sum of both icons so the label and click area line up after
        // them.
        mIconsContainer.setSize(mBackView.getWidth() + mCurrentLevelView.getWidth(), getHeight());
    }

    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager keyboardFocusManager, int event,
            Component sceneComponent, int direction) {
        // Focus events are forwarded to the button, which must already exist, so setSize has to
        // run first.
        mButton.onKeyboardFocusEvent(keyboardFocusManager, event, sceneComponent, direction);
    }

    /**
     * Sets up an invisible button with clickable area
     */
    private void setUpClickArea() {
        mButton = new AccessibleButton(getScene(),
                mIconsContainer.getWidth(),
                mIconsContainer.getHeight()) {

            @Override
            public void onClick(float x, float y) {
                // The listener is called without a null check and must therefore be set.
                mHeaderViewEventListener.onHeaderClicked();
            }
        };
        mButton.setDescription(mLabel);
        addChild(mButton);
    }
}
