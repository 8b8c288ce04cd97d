package com.velnenor.flix.components.accessibility;

import android.view.accessibility.AccessibilityEvent;

import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * AccessibleButton is a {@link Button} with added features to support Accessibility.
 * <p>
 * Accessibility features include:
 * <ul>
 * <li>Descriptions read aloud on touch, focus and click.
 * <li>Keyboard focus highlighting (enabled via the {@link KeyboardFocusManager}).
 * <li>Ability to activate (click) without the need to touch the screen (enabled via the {@link KeyboardFocusManager}).
 * </ul>
 *
 */
public class AccessibleButton extends Button implements KeyboardFocusManager.FocusEventListener {

    /**
     * String to be read aloud when touched or focused.
     * Should describe the component in a short phrase.
     */
    protected String mDescription;

    /**
     * Create a new AccessibleButton.
     * @param scene the scene
     */
    public AccessibleButton(Scene scene) {
        super(scene);
    }

    /**
     * Create a new AccessibleButton with width and height.
     * @param scene the scene
     * @param width the width of the button in points
     * @param height the height of the button in points
     */
    public AccessibleButton(Scene scene, float width, float height) {
        super(scene, width, height);
    }

    /**
     * Set the description.
     * This will be the string to be read aloud when touched or focused.
     * You should describe the component in a short phrase.
     *
     * @param description the description
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Set the description.
     * This will be the string to be read aloud when touched or focused.
     * You should describe the component in a short phrase.
     *
     * @param resId the resource whose string will be used as description
     */
    public void setDescription(int resId) {
        String description = (String)getScene().getContext().getResources().getText(resId);
        setDescription(description);
    }

    /**
     * Get the description.
     * This will be the string to be read aloud when touched or focused.
     * @return the description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Focus event listener for keyboard based focus handling.
     *
     * @param manager the keyboard focus manager
     * @param eventType the type of focus event
     * @param component the component related to the event
     * @param direction the direction of focus change (UP, DOWN, LEFT or RIGHT)
     */
    @Override
    public void onKeyboardFocusEvent(KeyboardFocusManager manager, int eventType, Component component, int direction) {
        // The manager's handler runs first so the default highlight is applied before the spoken
        // event or click.
        manager.handleEvent(eventType, component, direction);
        switch (eventType) {
        case KeyboardFocusManager.EVENT_COMPONENT_FOCUSED:
            // Only focus events are spoken here; defocus and select pass through to the manager
            // only.
            getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED, mDescription);
            break;
        case KeyboardFocusManager.EVENT_COMPONENT_ACTIVATED:
            // As there s no touch point use default value for point
            super.click(0, 0);
            break;
        }
    }

    /**
     * Click event.
     * Will send accessibility event.
     *
     * @param x location of touch
     * @param y location of touch
     */
    @Override
    public void click(float x, float y) {
        // The clicked event is sent before the click runs, so it is announced even if the click
        // handler changes state.
        getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        super.click(x, y);
    }

    @Override
    public void hoverEnter() {
        // Hovering is announced as a selection with the description, before the parent hover
        // handling.
        getAccessibility().sendEvent(AccessibilityEvent.TYPE_VIEW_SELECTED, mDescription);
        super.hoverEnter();
    }

    /**
     * Get the {@link Accessibility} in the scene.
     * @return the Accessibility instance used in the scene
     */
    protected Accessibility getAccessibility() {
        // Every accessibility call goes through here, so a scene without accessibility fails fast
        // with a clear message instead of a null dereference.
        Accessibility result = getScene().getAccessibility();
        if (result == null) {
            throw new IllegalStateException("Accessibility not set. Use SceneView.setupAccessibility()");
        }
        return result;
    }

}
