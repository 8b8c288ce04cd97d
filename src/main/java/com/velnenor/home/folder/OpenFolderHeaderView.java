/*
 * Draws the open folder's header: a background that switches to a pressed look, the folder name,
 * and an optional delete button on the end side. The name is not drawn as a live view; a TextView
 * is measured and rendered into a bitmap, which an Image child shows, so every size, text or color
 * change has to render that bitmap again. layout sizes the children and places them, taking the
 * delete button's width from the label area, and mirrors the result for right-to-left locales.
 * Touches on the label and delete buttons go to the single OpenFolderHeaderListener, when one is
 * set.
 */
package com.velnenor.home.folder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.quadania.launcher.Proxy;
import com.quadania.launcher.R;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Utils;
import com.velnenor.home.bitmap.IconUtilities;

/**
 * View component for the header of the open folder.
 */
public class OpenFolderHeaderView extends Component {

    /**
     * The listener handling click events on the header.
     */
    public interface OpenFolderHeaderListener {

        /**
         * The label button has been clicked.
         */
        void onLabelClicked();

        /**
         * The delete button has been clicked.
         */
        void onDeleteClicked();
    }

    /**
     * Opaque grey background of the delete button at rest, and the darker grey shown while it is
     * pressed.
     */
    private static final int DELETE_BUTTON_COLOR = 0xff666666;
    private static final int DELETE_BUTTON_SELECTED_BG_COLOR = 0xff555555;
    /**
     * Padding around the delete label text, in dp; multiplied by the display density when the
     * bitmap is built, so density 2 gives 8 pixels.
     */
    private static final float DELETE_LABEL_PADDING_DP = 4f;

    private OpenFolderHeaderListener mClickListener;

    private Image mLabelImage;
    /**
     * Off-screen view used only to measure the name and render it into mLabelImage; it is never
     * added as a child.
     */
    private TextView mLabelTextView;
    private Button mLabelButton;
    private String mLabel;

    private ImageButton mDeleteButton;

    private NinePatchImage mPressedBackground;
    private NinePatchImage mBackground;

    /**
     * Display density, used to turn dp values into pixels.
     */
    private float mDensity;

    /**
     * Read once from the configuration at construction; a later change in layout direction is not
     * picked up here.
     */
    private boolean mIsRtlLanguage = false;

    /**
     * Creates a new instance of OpenFolderHeaderView with a background image
     * and a text view.
     * 
     * @param scene the scene in which this component will reside.
     */
    public OpenFolderHeaderView(Scene scene) {
        super(scene);

        mBackground = new NinePatchImage(scene, R.drawable.home_folder_popup_header);
        addChild(mBackground);

        mPressedBackground = new NinePatchImage(scene, R.drawable.home_folder_popup_header_pressed);
        // Both backgrounds always exist; setPressed only switches which one is visible.
        mPressedBackground.setVisible(false);
        addChild(mPressedBackground);

        Resources resources = scene.getContext().getResources();
        mLabelTextView = IconUtilities.createTextView(scene.getContext(),
                resources.getDimension(R.dimen.open_folder_text_size));
        // Lets the text view follow the locale's direction, so right-to-left names align the right
        // way.
        Proxy.Configuration.setLayoutDirection(mLabelTextView, View.LAYOUT_DIRECTION_LOCALE);
        mLabelImage = new Image(scene);
        addChild(mLabelImage);

        mLabelButton = new Button(scene);
        mLabelButton.setListener(new LabelButtonListener());
        addChild(mLabelButton);

        setInnerMargin(resources.getDimensionPixelSize(R.dimen.open_folder_header_margin));

        mDensity = resources.getDisplayMetrics().density;

        mIsRtlLanguage = Proxy.Configuration.getLayoutDirection(scene.getContext()
                .getResources().getConfiguration()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Set the label of this header.
     * 
     * @param labelText The label.
     */
    public void setLabel(String labelText) {
        // Null or unchanged text is ignored, so repeated calls with the same name do no work.
        if (labelText != null && !labelText.equals(mLabel)) {
            mLabel = labelText;
            mLabelTextView.setText(mLabel);
            RectF margin = getInnerMargin();
            // Measured at the width left after horizontal margins, with -1 as the height argument,
            // so the text sets its own height.
            Utils.measureView(mLabelTextView, (int) (getWidth() - margin.left
                    - margin.right), -1);
            // Width is kept and height becomes text height plus vertical margins; the overridden
            // setSize then runs layout, which renders the new text.
            setSize(getWidth(), mLabelTextView.getMeasuredHeight() + margin.top + margin.bottom);
        }
    }

    public void setTextColor(int color) {
        mLabelTextView.setTextColor(color);
        // Renders again at the image's current size only after a first layout has made a bitmap;
        // before that the new color is just kept on the text view until layout runs.
        if (mLabelImage.getBitmap() != null) {
            Bitmap bitmap = Utils.createBitmapFromView(mLabelTextView, (int)mLabelImage.getWidth(),
                    (int) mLabelImage.getHeight(), 1, Bitmap.Config.ARGB_4444);
            mLabelImage.setBitmap(bitmap);
            mScene.invalidateComponent(mLabelImage);
        }
    }

    /**
     * Shows or hides the delete button.
     * @param show true to show the delete button, false to remove it.
     */
    public void setShowDeleteButton(boolean show) {
        if (show) {
            // The button is built only once; later calls with true reuse it.
            if (mDeleteButton == null) {
                mDeleteButton = new ImageButton(mScene);
                mDeleteButton.setListener(new DeleteButtonListener());
                TextView deleteLabel = IconUtilities.createTextView(mScene.getContext(), mScene
                        .getContext().getResources()
                        .getDimension(R.dimen.open_folder_delete_text_size));
                deleteLabel.setText(R.string.gui_delete_txt);
                Proxy.Configuration.setLayoutDirection(deleteLabel, View.LAYOUT_DIRECTION_LOCALE);
                // The delete label is also a bitmap, with padding scaled from dp to pixels.
                Bitmap labelBitmap = Utils.createBitmapFromView(deleteLabel, -1, -1,
                        (int) (DELETE_LABEL_PADDING_DP * mDensity), Bitmap.Config.ARGB_4444);
                mDeleteButton.setBitmap(labelBitmap);
                mDeleteButton.setBackgroundColor(DELETE_BUTTON_COLOR);
                addChild(mDeleteButton);
            }
        } else {
            if (mDeleteButton != null) {
                removeChild(mDeleteButton);
                // Dropped entirely, so showing it again builds a new button and a new label
                // bitmap.
                mDeleteButton = null;
            }
        }
        // Layout runs again in both cases, since the delete button's width changes how much space
        // the label gets.
        layout(getWidth(), getHeight());
        mScene.invalidateComponent(this);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Every resize runs layout, so the label bitmap is rendered again at the new size.
        layout(width, height);
        mScene.invalidateComponent(this);
    }

    /**
     * The label button and label image get the width left after the delete button, if it is shown.
     * Example: width 300, left and right margins 10 each, delete button 60 gives a label button of
     * 240 and a label bitmap of 300-10-10-60 = 220 pixels.
     */
    private void layout(float width, float height) {
        int deleteButtonWidth = 0;
        if (mDeleteButton != null) {
            deleteButtonWidth = (int) mDeleteButton.getWidth();
        }
        mBackground.setSize(width, height);
        mPressedBackground.setSize(width, height);
        mLabelButton.setSize(width - deleteButtonWidth, height);
        RectF margin = getInnerMargin();
        int labelWidth = (int) (width - margin.left - margin.right - deleteButtonWidth);
        int labelHeight = (int) (height - margin.top - margin.bottom);
        // Caps the text view at the label width so long names stay inside the bitmap.
        mLabelTextView.setMaxWidth(labelWidth);
        Bitmap labelBitmap = Utils.createBitmapFromView(mLabelTextView, labelWidth, labelHeight, 1,
                Bitmap.Config.ARGB_4444);
        mLabelImage.setBitmap(labelBitmap);
        Layouter.place(mLabelImage, 0f, 0.5f, this, 0f, 0.5f, 2);

        if (mDeleteButton != null) {
            Layouter.place(mDeleteButton, 1f, 0.5f, this, 1f, 0.5f, 2);
        }
        // Placement above is worked out left to right; mirrorLayout is applied afterwards for
        // right-to-left locales.
        if (mIsRtlLanguage) {
            mirrorLayout();
        }
    }

    /**
     * Set the listener that handles click events on this view.
     * 
     * @param listener the listener.
     */
    public void setOnClickListener(OpenFolderHeaderListener listener) {
        mClickListener = listener;
    }

    /**
     * Only mBackground is invalidated, though both backgrounds change visibility.
     */
    public void setPressed(boolean pressed) {
        if (pressed) {
            mBackground.setVisible(false);
            mPressedBackground.setVisible(true);
        } else {
            mBackground.setVisible(true);
            mPressedBackground.setVisible(false);
        }
        mScene.invalidateComponent(mBackground);
    }

    /**
     * Darkens the delete button while it is held and brings back its resting color on release; a
     * click is forwarded to the header listener.
     */
    private class DeleteButtonListener implements ButtonListener {

        @Override
        public void onPress(Button button, float x, float y) {
            mDeleteButton.setBackgroundColor(DELETE_BUTTON_SELECTED_BG_COLOR);
            mScene.invalidateComponent(mDeleteButton);
        }

        @Override
        public void onRelease(Button button, float x, float y) {
            mDeleteButton.setBackgroundColor(DELETE_BUTTON_COLOR);
            mScene.invalidateComponent(mDeleteButton);
        }

        @Override
        public void onClick(Button button, float x, float y) {
            if (mClickListener != null) {
                mClickListener.onDeleteClicked();
            }
        }

        @Override
        public void onLongPress(Button button, float x, float y) {
        }

        @Override
        public void onHoverEnter(Button button) {
        }

        @Override
        public void onHoverExit(Button button) {
        }
    }

    /**
     * Handles click events on the label button.
     */
    private class LabelButtonListener implements ButtonListener {

        @Override
        public void onPress(Button button, float x, float y) {
            setPressed(true);
        }

        @Override
        public void onRelease(Button button, float x, float y) {
            setPressed(false);
        }

        @Override
        public void onClick(Button button, float x, float y) {
            if (mClickListener != null) {
                mClickListener.onLabelClicked();
            }
        }

        /**
         * A long press reports the same label click as a normal click.
         */
        @Override
        public void onLongPress(Button button, float x, float y) {
            if (mClickListener != null) {
                mClickListener.onLabelClicked();
            }
        }

        @Override
        public void onHoverEnter(Button button) {
        }

        @Override
        public void onHoverExit(Button button) {
        }
    }
}
