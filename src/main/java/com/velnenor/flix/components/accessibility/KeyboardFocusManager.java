package com.velnenor.flix.components.accessibility;

import android.graphics.Color;
import android.view.View;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * KeyboardFocusManager allows for keyboard navigation and click simulation.
 * Listeners can then be used to highlight components. Alternatively a generic
 * highlight function can be set.
 * <p>
 * Navigation is done by moving the focus in a direction, and then selecting and activating the focused component.
 * When keyboard is used click can be simulated by activating with keyboard.
 * Keyboard focus and navigation will through the Accessibility (see {@link Accessibility}),
 * send events which triggers the respective component to do a click.
 * Note that the accessibility need to be set in the scene for this to work,
 * by calling {@link SceneView#setupAccessibility()}
 * <p>
 * Components may get multiple FocusEvents.
 * These will only be described with the eventType and component parameters.
 * If more information is needed the KeyboardFocusManager need to be queried.
 * If you are building one piece of UI which need several components, you may want to use one KeyboardFocusManager
 * for each sub-part of your UI.
 * <p>
 * <b>Component handling:</b><br>
 * There are three strategies for handling focus event of a component:
 * <ul>
 * <li> Add your component to the {@link KeyboardFocusManager#add(Component)} method.
 * If your component already implements the {@link FocusEventListener} interface it will
 * itself be set as focus event handler. If that is not the case (or if you want a different
 * event handler) you may provide the listener as the second parameter of the
 * {@link KeyboardFocusManager#add(Component, com.velnenor.flix.components.accessibility.KeyboardFocusManager.FocusEventListener)} method.
 * <li> Add all the children via {@link KeyboardFocusManager#addFocusables(Component)}, or
 * {@link KeyboardFocusManager#addFocusables(Component, com.velnenor.flix.components.accessibility.KeyboardFocusManager.FocusEventListener))}.
 * If a component is not focusable it shall be marked with the {@link #PROPERTY_NOT_FOCUSABLE} property,
 * or it may be ignored, whereas a component which is already FocusEventListener will be added unless it
 * is marked as {@link #PROPERTY_NOT_FOCUSABLE}.
 * Children can also be added automatically when they are added to a component, see
 * {@link #enableAutoAddFocusables(Component)}. If you need to override the FocusEventListener you can do it either per manager or
 * per individual component with {@link KeyboardFocusManager#setDefaultFocusEventHandler(FocusEventListener)}
 * or {@link KeyboardFocusManager#setFocusHandler(Component, FocusEventListener)} respectively.
 * <li> Set a default focus listener. When the focus receiving component does not
 * implement the {@link FocusEventListener} interface, and you have not set it with
 * {@link KeyboardFocusManager#add(Component, FocusEventListener)}, the focus listener will
 * be called with the component as parameter.
 * </ul>
 *
 * @see FocusEventListener
 * @see KeyboardFocusManager#add(Component)
 * @see KeyboardFocusManager#add(Component, com.velnenor.flix.components.accessibility.KeyboardFocusManager.FocusEventListener)
 */
public class KeyboardFocusManager {

    /** No direction. */
    public static final int NONE  = 0;
    /** Direction up. */
    public static final int UP    = View.FOCUS_UP;
    /** Direction down. */
    public static final int DOWN  = View.FOCUS_DOWN;
    /** Direction left. */
    public static final int LEFT  = View.FOCUS_LEFT;
    /** Direction right. */
    public static final int RIGHT = View.FOCUS_RIGHT;

    /**
     * Component focused event type.
     * Calls {@link FocusEventListener#onKeyboardFocusEvent(KeyboardFocusManager, int, Component, int)}
     * of FocusEventListener when new focus is set.
     */
    public static final int EVENT_COMPONENT_FOCUSED = 1;

    /**
     * Component de-focused event type.
     * Calls {@link FocusEventListener#onKeyboardFocusEvent(KeyboardFocusManager, int, Component, int)}
     * of FocusEventListener when focused component is de-focused.
     */
    public static final int EVENT_COMPONENT_DEFOCUSED = 0;

    /**
     * Component selected event type.
     * Calls {@link FocusEventListener#onKeyboardFocusEvent(KeyboardFocusManager, int, Component, int)}
     * of FocusEventListener when a focused component is selected.
     */
    public static final int EVENT_COMPONENT_SELECTED = 2;

    /**
     * Component activated event type.
     * Calls {@link FocusEventListener#onKeyboardFocusEvent(KeyboardFocusManager, int, Component, int)}
     * of FocusEventListener when a component is activated.
     * A component becomes activated when the key for activation is pressed.
     */
    public static final int EVENT_COMPONENT_ACTIVATED = 3;

    /**
     * Property which marks a component as focusable.
     * Unless a component already implements {@link FocusEventListener} it shall
     * be marked as Focusable to be added to KeyboardFocusManager when added through
     * {@link #addFocusables(Component)} or
     * {@link #addFocusables(Component, com.velnenor.flix.components.accessibility.KeyboardFocusManager.FocusEventListener)}.
     *
     * @see Component#setProperty(String, Object)
     * @see Component#getProperty(String)
     * @see Component#hasProperty(String)
     */
    public static final String PROPERTY_FOCUSABLE = "KeyboardFocusManager.Focusable";

    /**
     * Property which marks a component as not focusable.
     * A component implementing {@link FocusEventListener} which is marked as NotFocusable
     * is skipped by {@link #addFocusables(Component)},
     * {@link #addFocusables(Component, com.velnenor.flix.components.accessibility.KeyboardFocusManager.FocusEventListener)}
     * and {@link #removeFocusables(Component)}.
     *
     * @see Component#setProperty(String, Object)
     * @see Component#getProperty(String)
     * @see Component#hasProperty(String)
     */
    public static final String PROPERTY_NOT_FOCUSABLE = "KeyboardFocusManager.NotFocusable";

    /**
     * Full cone width in degrees; findClosest halves it, so 120 allows 60 degrees off the search
     * axis.
     */
    protected static final float DEFAULT_ALLOWED_ANGLE = 120.0f;
    /**
     * Tolerance in world units within which two candidates count as equally near and the planar
     * tie-break decides.
     */
    protected static final float EPSILON = 1.0f;
    /**
     * Marker stored in place of the component itself when a component is its own listener;
     * notifyEventListeners swaps it back to the component.
     */
    protected static final FocusEventListener COMPONENT_IS_LISTENER = new DummyFocusEventListener();

    /**
     * Used for automatically adding components to this KeyboardFocusManager through
     * {@link #addFocusables(Component)} when they are added to the parent component.
     *
     * @see #enableAutoAddFocusables(Component)
     * @see #disableAutoAddFocusables(Component)
     */
    protected ComponentListeners.HierarchyChangeListener mAutoAddChangeListener;

    /**
     * Full search cone angle in degrees, halved and clamped below 90 in findClosest.
     */
    protected float mAllowedAngle;

    /**
     * Map of all focusable components and their focus properties.
     * Only focusable components are stored in the Map.
     * When a component is deleted their {@link FocusProperties}
     * are also removed.
     */
    protected WeakHashMap<Component, FocusProperties> mFocusables = new WeakHashMap<Component, FocusProperties>();

    /**
     * Weak references so the manager does not keep removed components alive; each getter returns
     * null once collected.
     */
    protected WeakReference<Component> mFocused;
    protected WeakReference<Component> mFirst;
    protected WeakReference<Component> mSelected;
    protected FocusEventListener mDefaultFocusEventHandler;

    /**
     * Each holds +1 or -1 from setAlignment and signs the tie-break score; both stay 0 until
     * setAlignment is called, so ties then never replace the first candidate.
     */
    protected int mHorizAlign;
    protected int mVertAlign;

    /**
     * Create new KeyboardFocusManager.
     */
    public KeyboardFocusManager() {
        setAllowedAngle(DEFAULT_ALLOWED_ANGLE);
        setDefaultFocusEventHandler(new FocusEventListener() {
            @Override
            public void onKeyboardFocusEvent(KeyboardFocusManager manager, int eventType, Component component, int direction) {
                // The default handler paints backgrounds via handleEventDefault.
                handleEventDefault(eventType, component, direction);
            }
        });
    }

    /**
     * Set the FocusEventListener to be called when a component get focused.
     * If a component which gets focused has not a FocusEventListener yet,
     * this default will be called with the component as parameter
     *
     * @param focusHandler FocusEventListener
     */
    public void setDefaultFocusEventHandler(FocusEventListener focusHandler) {
        mDefaultFocusEventHandler = focusHandler;
    }

    /**
     * Set the focus handler for the given component.
     * The component must have already been added to the Manager with a call to
     * {@link #add(Component)}, {@link #add(Component, FocusEventListener)} or {@link #addFocusables(Component)}.
     *
     * @param component the component to handle focus for, which must belongs to the KeyboardFocusManager.
     * @param focusEventListener the FocusEventListener to set as event handler for the component.
     */
    public void setFocusHandler(Component component, FocusEventListener focusEventListener) {
        FocusProperties focusProperties = mFocusables.get(component);
        if (focusProperties == null) {
            // Only registered components can take a handler; otherwise the call fails instead of
            // being silently ignored.
            throw new IllegalArgumentException("Component " + component.toShortString() + " not added to manager.");
        }

        focusProperties.mFocusEventListener = focusEventListener;
    }

    /**
     * Add a focusable component to the manager.
     * If the component implements {@link FocusEventListener}, it
     * will be set as FocusEventListener for itself.
     * @param component focusable component
     */
    public void add(Component component) {
        FocusEventListener focusHandler = null;

        if (component instanceof FocusEventListener) {
            focusHandler = (FocusEventListener) component;
        }
        add(component, focusHandler);
    }

    /**
     * Add a focusable component to the manager.
     * If the provided {@link FocusEventListener} is the same that the added component,
     * a marker listener is stored instead of the component itself.
     *
     * @param component component to bet set as focusable
     * @param focusEventListener FocusEventListener for the component when focused (can be null)
     */
    public void add(Component component, FocusEventListener focusEventListener) {
        // Use a dummy listener instead of a component reference for components which are their own listener.
        if (focusEventListener == component) {
            // Storing the marker avoids keeping a strong reference to the key in its own value,
            // which would stop the WeakHashMap entry from ever being cleared.
            focusEventListener = COMPONENT_IS_LISTENER;
        }

        // Re-adding replaces the existing properties, dropping any setNext links.
        mFocusables.put(component, new FocusProperties(focusEventListener));
    }

    /**
     * Add the focusable children of a component.
     * Convenience method to add components to the manager in one step.
     * The children will be automatically added using the FocusEventListener set on the children itself.
     *
     * @param component component to add children from
     */
    public void addFocusables(Component component) {
        addFocusables(component, null);
    }

    /**
     * Add the focusable children of a component.
     * Convenience method to add components to the manager in one step.
     * The children will be added with the provided FocusEventListener.
     *
     * @param component component to add children from
     * @param focusEventListener FocusEventListener for the component when focused (can be null)
     */
    public void addFocusables(Component component, FocusEventListener focusEventListener) {
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.getChild(i);
            // A listener is added unless marked not focusable; any other child needs the focusable
            // property. Only direct children are scanned.
            if (((child instanceof FocusEventListener) && !child.hasProperty(PROPERTY_NOT_FOCUSABLE))
                    || child.hasProperty(PROPERTY_FOCUSABLE)) {
                if (focusEventListener != null) {
                    add(child, focusEventListener);
                } else {
                    add(child);
                }
            }
        }
    }

    /**
     * Remove the focusable children of a component from the manager.
     * @param component component to remove children from
     */
    public void removeFocusables(Component component) {
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component c = component.getChild(i);
            // Uses the same test as addFocusables so removal mirrors what was added.
            if (((c instanceof FocusEventListener) && !c.hasProperty(PROPERTY_NOT_FOCUSABLE))
                    || c.hasProperty(PROPERTY_FOCUSABLE)) {
                remove(c);
            }
        }
    }

    /**
     * Allow the KeyboardFocusManager to automatically add focusables of components
     * added to the given component, using {@link KeyboardFocusManager#addFocusables(Component)}.
     * This method can be used instead of explicitly calling {@link #addFocusables(Component)}
     * for every component you will add to this KeyboardFocusManager.
     *
     * @param component component to add children from
     */
    public void enableAutoAddFocusables(Component component) {
        if (mAutoAddChangeListener == null) {
            // One listener is shared by all components, so disable can remove it by identity.
            mAutoAddChangeListener = new ComponentListeners.HierarchyChangeListener() {
                @Override
                public void onComponentRemoved(Component child, Component parent) {
                    removeFocusables(child);
                }

                @Override
                public void onComponentAdded(Component child, Component parent) {
                    // Children of the added child are registered, not the added child itself.
                    addFocusables(child);
                }
            };
        }

        ComponentListeners listeners = component.getListeners();
        listeners.addHierarchyChangeListener(mAutoAddChangeListener);
    }

    /**
     * Disable the automatic adding of focusables for given component.
     *
     * @param component component to disable auto focusable components for. Must be component for which the auto adding has been enabled.
     */
    public void disableAutoAddFocusables(Component component) {
        if (mAutoAddChangeListener != null) {
            ComponentListeners listeners = component.getListeners();
            listeners.removeHierarchyChangeListener(mAutoAddChangeListener);
        }
    }

    /**
     * Remove a focusable component from the manager.
     * @param component focusable component
     */
    public void remove(Component component) {
        mFocusables.remove(component);
    }

    /**
     * Clear all components and event listeners.
     */
    public void clear() {
        // Focus, first and selected references are kept; only registrations are dropped.
        mFocusables.clear();
    }

    /**
     * Set the allowed angle for focus change by direction key.
     * @param angle The angle in degrees to use for the focus search max angle.
     */
    public void setAllowedAngle(float angle) {
        mAllowedAngle = angle;
    }

    /**
     * Set the first component to receive focus.
     * @param component component to be focused as first
     */
    public void setFirst(Component component) {
        mFirst = new WeakReference<Component>(component);
    }

    /**
     * Set a dedicated leaping component for a given direction.
     * @param current component
     * @param direction direction when leaping to other component
     * @param next component
     */
    public void setNext(Component current, int direction, Component next) {
        FocusProperties focusProperties = mFocusables.get(current);

        // Links on unregistered components are silently ignored; directions other than the four
        // are ignored too.
        if (focusProperties != null) {
            switch (direction) {
            case LEFT:
                focusProperties.mFocusLeft = new WeakReference<Component>(next);
                break;
            case RIGHT:
                focusProperties.mFocusRight = new WeakReference<Component>(next);
                break;
            case UP:
                focusProperties.mFocusUp = new WeakReference<Component>(next);
                break;
            case DOWN:
                focusProperties.mFocusDown = new WeakReference<Component>(next);
                break;
            }
        }
    }

    /**
     * Set which visual alignment the searching for next component will focus to.
     * @param horAlign LEFT to prefer components to the left, any other value to prefer the right
     * @param vertAlign UP to prefer components above, any other value to prefer below
     */
    public void setAlignment(int horAlign, int vertAlign) {
        // LEFT maps to +1 and anything else to -1; e.g. setAlignment(LEFT, DOWN) gives 1 and -1.
        mHorizAlign = horAlign == LEFT ? 1 : -1;
        mVertAlign = vertAlign == UP ? 1 : -1;
    }

    /**
     * Put the focus to the first focusable component.
     * See {@link #setFirst(Component)} for how to set the first component to receive focus.
     * If none set the component closest to the origin will get focus.
     * @return true if the component changed focus
     */
    public boolean focusFirst() {
        boolean hasChangedFocus = false;

        Component first = getFirst();
        if (first != null) {
            // NONE tells listeners the focus change did not come from key navigation.
            hasChangedFocus = focus(first, NONE);
        }
        return hasChangedFocus;
    }

    /**
     * Put focus to the closest focusable component in the given direction.
     * @param direction the direction (either UP, DOWN, LEFT or RIGHT)
     * @return true if the component changed focus
     */
    public boolean focusNext(int direction) {
        boolean hasChangedFocus = false;
        Component next = getNext(direction);
        if (next != null) {
            hasChangedFocus = focus(next, direction);
        }
        return hasChangedFocus;
    }

    /**
     * Put the focus to the given component.
     * @param component the component to be focused
     * @param direction the direction of focus change (used by the component)
     * @return true if the component changed focus
     */
    public boolean focus(Component component, int direction) {
        boolean hasChangedFocus = false;
        Component focus = getFocused();
        // Refocusing the same component is a no-op and keeps the current selection.
        if (component != focus) {
            if (focus != null) {
                // call listeners to unfocus current component before changing focus.
                notifyEventListeners(EVENT_COMPONENT_DEFOCUSED, focus, direction);
            }

            // Null is stored too, so clearFocus leaves getFocused returning null.
            mFocused = new WeakReference<Component>(component);
            hasChangedFocus = true;

            if (component != null) {
                // call listeners to focus the current component.
                notifyEventListeners(EVENT_COMPONENT_FOCUSED, component, direction);
            }

            // Any focus change drops the selection, so activate needs a fresh select.
            mSelected = null;
        }
        return hasChangedFocus;
    }

    /**
     * Clear focus from the currently focused component.
     */
    public void clearFocus() {
        focus(null, NONE);
    }

    /**
     * Get the focused component.
     * @return the focused component
     */
    public Component getFocused() {
        Component focus = null;
        if (mFocused != null) {
            focus = mFocused.get();
        }
        return focus;
    }

    /**
     * Get the first focusable component.
     * This is the component set with {@link #setFirst(Component)}, or if none is set,
     * the component closest to the origin.
     * @return the first Component in the manager
     */
    public Component getFirst() {
        Component first = null;
        if (mFirst != null) {
            first = mFirst.get();
        }
        if (first == null) {
            // With no explicit first, this picks the visible component nearest the origin by
            // squared distance.
            first = findClosest(0, 0);
        }
        return first;
    }

    /**
     * Get the closest component from the currently focused,
     * in the given direction.
     *
     * @param direction the direction (either UP, DOWN, LEFT or RIGHT)
     * @return closest component in the given direction or null if none found
     */
    public Component getNext(int direction) {
        return getNext(direction, getFocused());
    }

    /**
     * Get the closest component in the given direction.
     *
     * @param direction the direction (either UP, DOWN, LEFT or RIGHT)
     * @param from the starting component
     * @return closest component in the given direction or null if none found
     */
    public Component getNext(int direction, Component from) {
        Component next = null;
        if (from != null) {
            FocusProperties focusProperties = mFocusables.get(from);
            if (focusProperties != null) {
                switch (direction) {
                case LEFT:
                    next = focusProperties.mFocusLeft != null ? focusProperties.mFocusLeft.get() : null;
                    break;
                case RIGHT:
                    next = focusProperties.mFocusRight != null ? focusProperties.mFocusRight.get() : null;
                    break;
                case UP:
                    next = focusProperties.mFocusUp != null ? focusProperties.mFocusUp.get() : null;
                    break;
                case DOWN:
                    next = focusProperties.mFocusDown != null ? focusProperties.mFocusDown.get() : null;
                    break;
                }
            }
            if (next == null) {
                // Explicit setNext links win; the geometric search only runs when none is set or
                // its target was collected.
                next = findClosest(direction, mAllowedAngle, from.getWorldX(), from.getWorldY(), from);
            }
        } else {
            // With nothing focused the search starts at the origin and excludes no component.
            next = findClosest(direction, mAllowedAngle, 0, 0, null);
        }

        return next;
    }

    /**
     * Get the closest component in the given direction.
     * @param direction the direction (either UP, DOWN, LEFT or RIGHT)
     * @param fromX x coordinate of search position
     * @param fromY y coordinate of search position
     * @return closest component in the given direction or null if none found
     */
    public Component findNext(int direction, float fromX, float fromY) {
        return findClosest(direction, mAllowedAngle, fromX, fromY, null);
    }

    /**
     * Get the closest component to given location.
     * @param fromX x coordinate of search position
     * @param fromY y coordinate of search position
     * @return closest component in the given direction or null if none found
     */
    public Component findClosest(float fromX, float fromY) {
        return findClosest(NONE, 0, fromX, fromY, null);
    }

    /**
     * Select the currently focused component.
     */
    public void select() {
        Component focusableComponent = getFocused();
        if (focusableComponent != null) {
            mSelected = new WeakReference<Component>(focusableComponent);
            notifyEventListeners(EVENT_COMPONENT_SELECTED, focusableComponent, NONE);
        }
    }

    /**
     * Get the currently selected component.
     * @return the selected component or null if none selected
     */
    public Component getSelected() {
        Component selected = null;
        if (mSelected != null) {
            selected = mSelected.get();
        }
        return selected;
    }

    /**
     * Activate the currently selected component.
     */
    public void activate() {
        Component active = getSelected();
        if (active != null) {
            // Selection is cleared before notifying, so a second activate does nothing until
            // select is called again.
            mSelected = null;
            notifyEventListeners(EVENT_COMPONENT_ACTIVATED, active, NONE);
        }
    }

    /**
     * Find the closest component to the given the given position.
     * @param direction the direction (NONE, UP, DOWN, LEFT or RIGHT)
     * @param searchAngle the search angle in degrees
     * @param fromX x coordinate of search position
     * @param fromY y coordinate of search position
     * @param from component to exclude (null for include all)
     */
    protected Component findClosest(int direction, float searchAngle, float fromX, float fromY, Component from) {
        // A candidate must lie at least half a unit along the direction from the start, so
        // components level with it are not picked.
        float minRejected = 0.5f;
        float angle = searchAngle * 0.5f;
        // Clamped below 90 because tan(90) is unbounded; e.g. the default 120 gives half-angle 60
        // and tan of about 1.73.
        if (angle >= 90) {
            angle = 89.99999f;
        } else if (angle < 0) {
            angle = 0;
        }
        float tanAngle = (float) Math.tan(Math.toRadians(angle));
        if (from == null) {
            minRejected = 0.0f; // No step needed if no starting component.
        }

        Component closest = null;
        float bestDiff = Float.MAX_VALUE; // "Normal" dist mode is just a simple < comparison, planar mode is used only if very close in normal mode.
        double bestShortDiff = 0; // Only used in planar mode.
        float dx;
        float dy;
        float distX;
        float distY;
        float linearDist;
        boolean isBetter;
        for (Map.Entry<Component, FocusProperties> e : mFocusables.entrySet()) {
            Component c = e.getKey();
            // Weakly held keys may already be null; the start and hidden components are skipped.
            if (c == null || c == from || !c.isVisible()) {
                continue;
            }
            dx = c.getWorldX() - fromX;
            dy = c.getWorldY() - fromY;
            distX = Math.abs(dx);
            distY = Math.abs(dy);
            // NONE ignores direction and cone and simply takes the smallest squared distance.
            if (direction == NONE) {
                float dist = distX * distX + distY * distY;
                if (dist < bestDiff) {
                    bestDiff = dist;
                    closest = c;
                }
                continue;
            }

            // Manhattan distance; e.g. dx 3 and dy -4 give 7.
            linearDist = distX + distY;
            // If linearDist is much less, it's better, don't go planar dist.
            isBetter = linearDist < bestDiff - EPSILON;
            if (!isBetter && linearDist < bestDiff + EPSILON) {
                // Not much better or worse, check planar dist which is more expensive,
                // but considers stuff such as if moving mainly REALLY right then really down is a shorter move
                // Planar dist is zero if perpendicular in one direction, < 0 if better, otherwise worse.
                double shortDiff = mHorizAlign * dx + mVertAlign * dy * 65536f;
                isBetter = shortDiff < bestShortDiff;
            }
            if (isBetter) {
                // Candidates on the wrong side of the start, or within minRejected of it, are
                // skipped.
                if (LEFT == direction && dx > -minRejected || RIGHT == direction && dx < minRejected) {
                    continue;
                }
                if (UP == direction && dy > -minRejected || DOWN == direction && dy < minRejected) {
                    continue;
                }
                if (direction == LEFT || direction == RIGHT) {
                    // Inside the cone when distX times tan(half-angle) exceeds distY; e.g. at 60
                    // degrees dx 10 accepts dy up to about 17.
                    distX *= tanAngle;
                    if (distX > distY) {
                        bestDiff = linearDist;
                        bestShortDiff = mHorizAlign * dx + mVertAlign * dy * 65536f;
                        closest = c;
                    }
                } else if (direction == UP || direction == DOWN) {
                    distY *= tanAngle;
                    if (distY > distX) {
                        bestDiff = linearDist;
                        bestShortDiff = mHorizAlign * dx + mVertAlign * dy * 65536f;
                        closest = c;
                    }
                }
            }
        }

        return closest;
    }

    /**
     * Handle the focus event.
     * Will delegate to default handler if one is set, otherwise will
     * call {@link #handleEventDefault(int, Component, int)}.
     * @param eventType the type of event
     * @param component the component associated with the event
     * @param direction the direction if applicable for the current event type
     *        (eg. the direction of a component focus event)
     */
    public void handleEvent(int eventType, Component component, int direction) {
        if (mDefaultFocusEventHandler != null) {
            mDefaultFocusEventHandler.onKeyboardFocusEvent(this, eventType, component, direction);
        } else {
            handleEventDefault(eventType, component, direction);
        }
    }

    /**
     * Default handler for focus events.
     * Can be used by concrete implementations to handle generic events.
     * @param eventType the type of event
     * @param component the component associated with the event
     * @param direction the direction if applicable for the current event type
     *        (eg. the direction of a component focus event)
     */
    public void handleEventDefault(int eventType, Component component, int direction) {
        switch (eventType) {
        case EVENT_COMPONENT_DEFOCUSED:
            // Defocus clears the highlight; focus and activation share one tint and selection uses
            // another.
            component.setBackgroundColor(Color.TRANSPARENT);
            break;
        case EVENT_COMPONENT_FOCUSED:
        case EVENT_COMPONENT_ACTIVATED:
            component.setBackgroundColor(0x7F003FFF);
            break;
        case EVENT_COMPONENT_SELECTED:
            component.setBackgroundColor(0xAF00AFFF);
            break;
        default:
            break;
        }
    }

    /**
     * Notify the FocusEventListener of the component of the given event.
     * It uses the FocusEventListener set for the component in the
     * KeyboardFocusManager, or the component itself if it was added as its own listener.
     * If no listener is set, {@link #handleEvent(int, Component, int)} is called.
     *
     * @param eventType the event for the Listener
     * @param component the component fetched for the Listener
     * @param direction the direction of focus change (UP, DOWN, LEFT or RIGHT)
     */
    protected void notifyEventListeners(int eventType, Component component, int direction) {
        FocusProperties focusProperties = mFocusables.get(component);
        FocusEventListener eventHandler = null;

        if (focusProperties != null) {
            eventHandler = focusProperties.mFocusEventListener;
        }
        // The marker is resolved back to the component, which must implement FocusEventListener.
        if (eventHandler == COMPONENT_IS_LISTENER) {
            eventHandler = (FocusEventListener) component;
        }
        if (eventHandler != null) {
            eventHandler.onKeyboardFocusEvent(this, eventType, component, direction);
        } else {
            // With no per-component listener the manager's default handler runs.
            handleEvent(eventType, component, direction);
        }
    }

    /**
     * Listener for components having their focus managed by KeyboardFocusManager.
     *
     */
    public interface FocusEventListener {
        /**
         * onKeyboardFocusEvent is called when an important event occurs.
         * @param manager the KeyboardFocusManager the component belong to
         * @param eventType the type of event from KeyboardFocusManager, see EVENT_COMPONENT_*
         * @param component the component for which the event happened
         * @param direction the direction of navigation from which this event was trigged.
         *                  For focus event when direction is {@link KeyboardFocusManager#NONE},
         *                  the focus has been changed from an other source than key navigation.
         *                  Can also be use for other event type when to retrieve cause of event.
         *                  Direction can be {@link KeyboardFocusManager#NONE},{@link KeyboardFocusManager#UP},
         *                  {@link KeyboardFocusManager#DOWN}, {@link KeyboardFocusManager#LEFT}, {@link KeyboardFocusManager#RIGHT}
         */
        public void onKeyboardFocusEvent(KeyboardFocusManager manager, int eventType, Component component, int direction);
    }

    /**
     * Marker listener stored in FocusProperties when a component
     * is its own focus event listener.
     */
    static class DummyFocusEventListener implements FocusEventListener {

        @Override
        public void onKeyboardFocusEvent(KeyboardFocusManager manager, int eventType, Component component, int direction) {
            // Does nothing.
        }
    }

    /**
     * Holds all focus properties for a component.
     * The properties are:
     * <ul>
     *  <li><b>mFocusEventListener:</b> listener to notify the component when keyboard focus has changed ({@link FocusEventListener}).
     *  <li><b>mFocusRight:</b> focusable component to focus when pressing right ({@link WeakReference}).
     *  <li><b>mFocusLeft:</b> focusable component to focus when pressing left ({@link WeakReference}).
     *  <li><b>mFocusUp:</b> focusable component to focus when pressing up ({@link WeakReference}).
     *  <li><b>mFocusDown:</b> focusable component to focus when pressing down ({@link WeakReference}).
     * </ul>
     *
     */
    static class FocusProperties {
        FocusEventListener mFocusEventListener;
        WeakReference<Component> mFocusRight;
        WeakReference<Component> mFocusLeft;
        WeakReference<Component> mFocusUp;
        WeakReference<Component> mFocusDown;

        public FocusProperties(FocusEventListener focusEventListener) {
            mFocusEventListener = focusEventListener;
        }
    }
}
