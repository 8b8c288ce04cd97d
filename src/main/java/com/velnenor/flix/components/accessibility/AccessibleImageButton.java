package com.velnenor.flix.components.accessibility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ImageButton;
import com.velnenor.flix.components.Scene;

/**
 * AccessibleImageButton is an {@link ImageButton} with added features to support Accessibility.
 * <p>
 * Accessibility features include:
 * <ul>
 * <li>Descriptions read aloud on touch, focus and click.
 * <li>Keyboard focus highlighting (enabled via the {@link KeyboardFocusManager}).
 * <li>Ability to activate (click) without the need to touch the screen (enabled via the {@link KeyboardFocusManager}).
 * </ul>
 *
 */
public class AccessibleImageButton extends ImageButton implements KeyboardFocusManager.FocusEventListener {

    /**
     * Create a new AccessibleImageButton.
     * @param scene the scene
     */
    public AccessibleImageButton(Scene scene) {
        // Each constructor passes an AccessibleButtonFactory so the inner button is an
        // AccessibleButton; the casts of mButton below rely on that.
        super(scene, null, null, new AccessibleButtonFactory());
    }

    /**
     * Create a new AccessibleImageButton.
     * @param scene the scene
     * @param image the image to use for the button
     */
    public AccessibleImageButton(Scene scene, Bitmap image) {
        super(scene, image, image, new AccessibleButtonFactory());
    }

    /**
     * Create a new AccessibleImageButton.
     * @param scene the scene
     * @param releaseImage the release image to use for the button
     * @param pressedImage the press image to use for the button
     */
    public AccessibleImageButton(Scene scene, Bitmap releaseImage, Bitmap pressedImage) {
        super(scene, releaseImage, pressedImage, new AccessibleButtonFactory());
    }

    /**
     * Create a new AccessibleImageButton with a drawable as image.
     *
     * @param scene the scene
     * @param drawableId the id of the drawable to use as image
     * @param options the options to apply when decoding the image or null
     */
    public AccessibleImageButton(Scene scene, int drawableId, BitmapFactory.Options options) {
        super(scene, drawableId, drawableId, options, new AccessibleButtonFactory());
    }

    /**
     * Create a new AccessibleImageButton with a drawable as image.
     *
     * @param scene the scene
     * @param releaseDrawableId the id of the drawable to use as the image in the release state
     * @param clickDrawableId the id of the drawable to use as the image in the clicked state
     * @param options the options to apply when decoding the image or null
     */
    public AccessibleImageButton(Scene scene, int releaseDrawableId, int clickDrawableId,
            BitmapFactory.Options options) {
        super(scene, releaseDrawableId, clickDrawableId, options, new AccessibleButtonFactory());
    }

    /**
     * Set the description.
     * This will be the string to be read aloud when touched or focused.
     * You should describe the component in a short phrase.
     *
     * @param description the description
     */
    public void setDescription(String description) {
        ((AccessibleButton)mButton).setDescription(description);
    }

    /**
     * Get the description.
     * This will be the string to be read aloud when touched or focused.
     * @return the description
     */
    public String getDescription() {
        // The description is stored on the inner button, not on this component.
        return ((AccessibleButton)mButton).getDescription();
    }

    /**
     * Focus event listener for keyboard based focus handling.
     *
     * @param manager the keyboard focus manager
     * @param eventType the type of focus event
     * @param component the component related to the event
     * @param direction the direction of focus change
     */
    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager manager, int eventType, Component component, int direction) {
        ((AccessibleButton)mButton).onKeyboardFocusEvent(manager, eventType, component, direction);
    }

    /**
     * Button used by AccessibleImageButton
     *
     */
    protected static class AccessibleCallbackButton extends AccessibleButton {

        /**
         * Reference to the original button.
         * When mButton has event, they re dispatched to mSource instead
         */
        private ImageButton mSource;

        /**
         * Create a new AccessibleCallbackButton.
         *
         * @param scene the scene
         * @param source the parent of this button, which will get all event
         */
        public AccessibleCallbackButton(Scene scene, ImageButton source) {
            // The inner button keeps its own description and accessibility events; only the
            // callbacks below are forwarded.
            super(scene);
            mSource = source;
        }

        @Override
        public void onPress(float x, float y) {
            // Press, release, click and hover callbacks are forwarded to the outer ImageButton so
            // its listeners see them.
            mSource.onPress(x, y);
        }

        @Override
        public void onRelease(float x, float y) {
            mSource.onRelease(x, y);
        }

        @Override
        public void onClick(float x, float y) {
            mSource.onClick(x, y);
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

    /**
     * ButtonFactory build for AccessibleImageButton
     *
     */
    protected static class AccessibleButtonFactory  implements ButtonFactory {
        @Override
        public Button createButton(Scene scene, ImageButton source) {
            // Each call builds a new inner button bound to the given source.
            return new AccessibleCallbackButton(scene, source);
        }
    }
}
