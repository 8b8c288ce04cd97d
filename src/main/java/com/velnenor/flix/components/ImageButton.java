package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image button component that switches between two different image components
 * depending on if the button is pressed or not.
 * <p>
 * Extend this class and override the events <i>press</i>, <i>release</i> and
 * <i>click</i> to automatically get touch support.
 *
 * @see com.velnenor.flix.components.Component.ButtonListener
 */
public class ImageButton extends Component {

    /**
     * Release type indicating that the button should be released when the touch point goes
     * outside the touch slop.
     */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;

    /**
     * Release type indicating that the button should be released when the touch point goes
     * outside the button's bounderies.
     */
    public static final int RELEASE_OUTSIDE_BUTTON = 1;

    /**
     * Release type indicating that the button should not be released when the touch point goes
     * outside its bounderies.
     */
    public static final int RELEASE_NEVER = 2;

    /** Touch area. */
    protected Button mButton;

    /** Image to be displayed when the button is pressed. */
    protected Image mPressedImage;

    /** Image to be displayed when the button is not pressed. */
    protected Image mReleasedImage;

    /**
     * Creates a new image button.
     *
     * @param scene Scene for updating and invalidating.
     */
    public ImageButton(Scene scene) {
        this(scene, (Bitmap) null, (Bitmap) null);
    }

    /**
     * Creates a new image button using one button image for all states.
     *
     * @param scene Scene for updating and invalidating.
     * @param image Default button bitmap.
     */
    public ImageButton(Scene scene, Bitmap image) {
        this(scene, image, image);
    }

    /**
     * Creates a new image button using two button images: default and pressed.
     *
     * @param scene Scene for updating and invalidating.
     * @param releasedImage Default button bitmap.
     * @param pressedImage Bitmap that is shown when the button is pressed.
     */
    public ImageButton(Scene scene, Bitmap releasedImage, Bitmap pressedImage) {
        this(scene, releasedImage, pressedImage, null);
    }

    /**
     * Creates a new image button using one button image resource id for all states.
     *
     * @param scene Scene for updating and invalidating.
     * @param resId Default button image resource id.
     */
    public ImageButton(Scene scene, int resId) {
        this(scene, resId, resId, null, null);
    }

    /**
     * Creates a new image button using one button image resource id for all states.
     *
     * @param scene Scene for updating and invalidating.
     * @param resId Default button image resource id.
     * @param decodeOptions Factory decode options.
     */
    public ImageButton(Scene scene, int resId, BitmapFactory.Options decodeOptions) {
        this(scene, resId, resId, decodeOptions, null);
    }

    /**
     * Creates a new image button using two resource ids for the button images.
     *
     * @param scene Scene for updating and invalidating.
     * @param releasedResId Resource id for the default button slice.
     * @param pressedResId Resource id for the pressed button slice.
     */
    public ImageButton(Scene scene, int releasedResId, int pressedResId) {
        this(scene, releasedResId, pressedResId, null, null);
    }

    /**
     * Creates a new image button using two resource ids for the button images.
     *
     * @param scene Scene for updating and invalidating.
     * @param releasedResId Resource id for the default button slice.
     * @param pressedResId Resource id for the pressed button slice.
     * @param decodeOptions Factory decode options.
     */
    public ImageButton(Scene scene, int releasedResId, int pressedResId,
            BitmapFactory.Options decodeOptions) {
        this(scene, releasedResId, pressedResId, decodeOptions, null);
    }

    /**
     * Interface for creating the button instance used as a touch area.
     */
    protected interface ButtonFactory {

        /**
         * Creates a button instance used as the touch area.
         *
         * @param scene Scene.
         * @param group Parent.
         * @return A new touch area instance.
         */
        public Button createButton(Scene scene, ImageButton group);
    }

    /**
     * Creates a new image button using two button images: default and pressed.
     * Constructor version that supports custom touch area.
     *
     * @param scene Scene for updating and invalidating.
     * @param releasedImage Default button bitmap.
     * @param pressedImage Bitmap that is shown when the button is pressed.
     * @param buttonFactory Factory interface that constructs the touch area.
     */
    protected ImageButton(Scene scene, Bitmap releasedImage, Bitmap pressedImage,
            ButtonFactory buttonFactory) {
        super(scene);

        init(scene, releasedImage, pressedImage, buttonFactory);
    }

    /**
     * Creates a new image button using two resource ids for the button images.
     * Constructor version that supports custom button.
     *
     * @param scene Scene for updating and invalidating.
     * @param releasedResId Resource id for the default button slice.
     * @param pressedResId Resource id for the pressed button slice.
     * @param decodeOptions Factory decode options.
     * @param buttonFactory Factory interface that constructs the touch area.
     */
    protected ImageButton(Scene scene, int releasedResId, int pressedResId,
            BitmapFactory.Options decodeOptions, ButtonFactory buttonFactory) {
        super(scene);

        final Resources res = scene.getContext().getResources();
        // decodeResource is overridable and runs during construction, so an override sees its own
        // subclass fields still unset.
        init(scene, decodeResource(res, releasedResId, decodeOptions),
                decodeResource(res, pressedResId, decodeOptions), buttonFactory);
    }

    private void init(Scene scene, Bitmap releasedImage, Bitmap pressedImage, ButtonFactory buttonFactory) {
        // The touch area is created and added first, because setBitmaps, through setSizeTo and
        // then setSize, calls mButton.setSize. A null mButton would throw there.
        if (buttonFactory != null) {
            mButton = buttonFactory.createButton(scene, this);
        } else {
            mButton = new CallbackButton(scene, this);
        }
        // Child order is button, released image, pressed image.
        addChild(mButton);

        mReleasedImage = new Image(scene);
        mPressedImage = new Image(scene);
        addChild(mReleasedImage);
        addChild(mPressedImage);
        setBitmaps(releasedImage, pressedImage);

        // The transform matrix is kept updated for this button.
        setKeepUpdatedTransformMatrix(true);
    }

    /**
     * Sets a bitmap for all button states.
     *
     * @param image Button image.
     */
    public void setBitmap(Bitmap image) {
        setBitmaps(image, image);
    }

    /**
     * Sets individual bitmaps for each button state.
     * <p>
     * Note that the component size is always set to the released image size.
     *
     * @param releasedImage Default button state image.
     * @param pressedImage Pressed button state image.
     */
    public void setBitmaps(Bitmap releasedImage, Bitmap pressedImage) {
        mReleasedImage.setBitmap(releasedImage);
        mPressedImage.setBitmap(pressedImage);
        // Size follows the released image only, so a larger pressed image can overflow the touch
        // area.
        setSizeTo(mReleasedImage, true);
        updateImage();
    }

    @Override
    public void setSize(float width, float height) {
        // The touch area is resized with the button so that hit testing matches the visible size.
        super.setSize(width, height);
        mButton.setSize(width, height);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mReleasedImage.setAlpha(alpha);
        mPressedImage.setAlpha(alpha);
    }

    /**
     * Gets the image component that represents the pressed state.
     *
     * @return Pressed image part.
     */
    public Image getPressedImage() {
        return mPressedImage;
    }

    /**
     * Gets the image component that represents the default state.
     *
     * @return Default image part.
     */
    public Image getReleasedImage() {
        return mReleasedImage;
    }

    /**
     * Gets the actual button component used for this button by default.
     * <p>
     * A CallbackButton is used by default that forwards events to the ImageButton. Another
     * implementation can be forced by calling either of the protected base constructors:
     * {@link #ImageButton(Scene, Bitmap, Bitmap, ButtonFactory)} or
     * {@link #ImageButton(Scene, int, int, BitmapFactory.Options, ButtonFactory)}
     *
     * @return Touch area button component.
     */
    public TouchableArea getButton() {
        return mButton;
    }

    /**
     * Updates the state of the images based on whether or not the button is pressed.
     */
    protected void updateImage() {
        // State is read from the inner button. Callbacks call this method, so isPressed must
        // already reflect the new state when onPress or onRelease runs.
        final boolean pressed = isPressed();
        // Exactly one of the two images is visible at a time.
        mPressedImage.setVisible(pressed);
        mReleasedImage.setVisible(!pressed);
        mScene.invalidateComponent(this);
    }

    @Override
    public void setHighQuality(boolean quality) {
        super.setHighQuality(quality);

        mPressedImage.setHighQuality(quality);
        mReleasedImage.setHighQuality(quality);
    }

    /**
     * Decodes a resource as a bitmap.
     * @param res Resources to get the data from.
     * @param resId Resource id that is the data to decode.
     * @param decodeOptions Additional optional decoder options to control the decoder.
     */
    protected Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options decodeOptions) {
        return BitmapFactory.decodeResource(res, resId, decodeOptions);
    }

    /**
     * Updates the state of the images.
     * <p>
     * This callback is called automatically when the button is pressed.
     *
     * @see #onRelease(float, float)
     * @see #onClick(float, float)
     */
    public void onPress(float normalizedX, float normalizedY) {
        updateImage();
    }

    /**
     * Updates the state of the images.
     * <p>
     * This callback is called automatically when the button is released.
     *
     * @see #onPress(float, float)
     * @see #onClick(float, float)
     */
    public void onRelease(float normalizedX, float normalizedY) {
        updateImage();
    }

    /**
     * Override this method if you wish to implement the behavior you want the button to perform when
     * it is clicked on.
     *
     * @param normalizedX Normalized touch event x.
     * @param normalizedY Normalized touch event y.
     * @see #onPress(float, float)
     * @see #onRelease(float, float)
     */
    public void onClick(float normalizedX, float normalizedY) {
    }

    /**
     * Override this method if you wish to implement the behavior you want the button to perform
     * when a finger, stylus or mouse pointer is moved over the view.
     */
    public void onHoverEnter() {
    }

    /**
     * Override this method if you wish to implement the behavior you want the button to perform
     * when a finger, stylus or mouse pointer is moved away from the view.
     */
    public void onHoverExit() {
    }

    /**
     * Sets if the button should be enabled, i.e. respond to touch events.
     *
     * @see Button#setEnabled(boolean)
     */
    public void setEnabled(boolean enable) {
        mButton.setEnabled(enable);
    }

    /**
     * @see Button#setReleaseOnClick(boolean)
     */
    public void setSkipReleaseOnClick(boolean skipRelease) {
        // The parameter is named skipRelease, so it is inverted before it goes into
        // setReleaseOnClick.
        mButton.setReleaseOnClick(!skipRelease);
    }

    /**
     * @see Button#setTouchSlop(int)
     */
    public void setTouchSlop(int touchSlop) {
        mButton.setTouchSlop(touchSlop);
    }

    /**
     * @see Button#setTouchPadding(float)
     */
    public void setTouchPadding(float padding) {
        mButton.setTouchPadding(padding);
    }

    /**
     * @see Button#setTouchPadding(float, float, float, float)
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        mButton.setTouchPadding(left, top, right, bottom);
    }

    /**
     * @see Button#press(float, float)
     */
    public void press(float normalizedX, float normalizedY) {
        mButton.press(normalizedX, normalizedY);
    }

    /**
     * @see Button#release(float, float)
     */
    public void release(float normalizedX, float normalizedY) {
        mButton.release(normalizedX, normalizedY);
    }

    /**
     * @see Button#click(float, float)
     */
    public void click(float normalizedX, float normalizedY) {
        mButton.click(normalizedX, normalizedY);
    }

    /**
     * @see Button#hoverEnter()
     */
    public void hoverEnter() {
        mButton.hoverEnter();
    }

    /**
     * @see Button#hoverExit()
     */
    public void hoverExit() {
        mButton.hoverExit();
    }

    /**
     * @see Button#isPressed()
     */
    public boolean isPressed() {
        return mButton.isPressed();
    }

    /**
     * @see Button#contains(float, float)
     */
    public boolean contains(float relX, float relY) {
        return mButton.contains(relX, relY);
    }

    /**
     * Sets the button listener that is notified of touch events.
     *
     * @see Button#setListener(ButtonListener)
     */
    public void setListener(ButtonListener listener) {
        mButton.setListener(listener);
    }

    /**
     * A button that passes any event to an ImageButton instead of using delegate methods.
     */
    protected static class CallbackButton extends Button {
        /**
         * Holds a back reference to the owning ImageButton. Events go to its overridable callbacks
         * rather than to a listener.
         */
        private ImageButton mSource;

        public CallbackButton(Scene scene, ImageButton source) {
            super(scene);

            mSource = source;
        }

        @Override
        public void onPress(float normalizedX, float normalizedY) {
            mSource.onPress(normalizedX, normalizedY);
        }

        @Override
        public void onRelease(float normalizedX, float normalizedY) {
            mSource.onRelease(normalizedX, normalizedY);
        }

        @Override
        public void onClick(float normalizedX, float normalizedY) {
            mSource.onClick(normalizedX, normalizedY);
        }

        @Override
        public void onHoverEnter() {
            mSource.onHoverEnter();
        }

        @Override
        public void onHoverExit() {
            mSource.onHoverExit();
        }
    }
}
