package com.velnenor.flix.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that handles listeners on a {@link Component}.
 */
public class ComponentListeners {

    /**
     * No-op implementation, so subclasses override only the callbacks they need.
     */
    public static class ChangeListenerAdapter implements ChangeListener {
        @Override
        public void onPropertySet(final Component component, final String key, final Object value) {
        }

        @Override
        public void onPropertyRemoved(final Component component, final String key,
                final Object value) {
        }

        @Override
        public void onNameChanged(final Component component, final String name) {
        }

        @Override
        public void onIdChanged(final Component component, final int id) {
        }

        @Override
        public void onOrderChanged(final Component component, final float order) {
        }

        @Override
        public void onAlphaChanged(Component component, float alpha) {
        }

        /**
         * Size changes also go to ChangeListener, separately from BoundsChangeListener.
         */
        @Override
        public void onSizeChanged(Component component, float width, float height) {
        }

        @Override
        public void onVisibilityChanged(final Component component, final boolean visible) {
        }

        @Override
        public void onCullingChanged(final Component component, final boolean culled) {
        }
    }

    /**
     * Listener interface for components. Can be used to listen for changes in
     * any components.
     */
    public interface ChangeListener {
        /** Called when a property is set */
        void onPropertySet(Component component, String key, Object value);

        /** Called when a property is removed */
        void onPropertyRemoved(Component component, String key, Object value);

        /** Called when the name is changed */
        void onNameChanged(Component component, String name);

        /** Called when the id is changed */
        void onIdChanged(Component component, int id);

        /** Called when component order is changed */
        void onOrderChanged(Component component, float order);

        /** Called when transparency is changed */
        void onAlphaChanged(Component component, float alpha);

        /** Called when visibility is changed */
        void onVisibilityChanged(Component component, boolean visible);

        /** Called when culling is changed */
        void onCullingChanged(Component component, boolean culled);

        /** Called when the size is changed */
        void onSizeChanged(Component component, float width, float height);
    }

    /**
     * Listener interface for components. Can be used to listen for changes in
     * the hierarchy of a component.
     */
    public interface HierarchyChangeListener {
        /**
         * Notification that a child has been attached to the component that
         * the listener has been added to.
         *
         * @param component the component that was attached
         * @param to the parent that was attached to
         */
        void onComponentAdded(Component component, Component to);

        /**
         * Notification that a child has been removed from the component that
         * the listener has been added to.
         *
         * @param component the component that was detached
         * @param from the parent component that was detached from
         */
        void onComponentRemoved(Component component, Component from);
    }

    /**
     * Listener interface for components. Can be used to listen for changes in
     * the bounds of a component.
     */
    public interface BoundsChangeListener {
        /** Called when the size is changed */
        void onSizeChanged(Component component, float width, float height);
    }

    /**
     * Listeners tracking changes to the component, each kind with its count.
     */
    protected List<ChangeListener> mChangeListeners;
    /**
     * Each count must stay equal to its list's size. The notify methods loop over a copy of the
     * list.
     */
    protected int mNbrChangeListeners;
    protected List<HierarchyChangeListener> mHierarchyChangeListeners;
    protected int mNbrHierarchyChangeListeners;
    protected List<BoundsChangeListener> mBoundsChangeListeners;
    protected int mNbrBoundsChangeListeners;

    /**
     * Creates a new component listeners class.
     */
    public ComponentListeners() {
        // The lists are always created here, so add and remove need no null checks.
        mChangeListeners = new ArrayList<ChangeListener>();
        mHierarchyChangeListeners = new ArrayList<HierarchyChangeListener>();
        mBoundsChangeListeners = new ArrayList<BoundsChangeListener>();
    }

    /**
     * Adds changes listener.
     * <p>
     * Listener will be notified on their respective change
     * unless removed using {@link #removeChangeListener(ChangeListener)}.
     *
     * @param listener listener to add
     * @see #removeChangeListener(ChangeListener)
     */
    public void addChangeListener(final ChangeListener listener) {
        // Duplicates are allowed; a listener added twice is called twice per change.
        mChangeListeners.add(listener);
        mNbrChangeListeners++;
    }

    /**
     * Removes changes listener.
     * <p>
     * Listener will not be informed of further changes unless added again.
     *
     * @param listener listener to remove
     * @see #addChangeListener(ChangeListener)
     */
    public void removeChangeListener(final ChangeListener listener) {
        // The count drops only if the listener was found. List.remove drops one occurrence per
        // call.
        if (mChangeListeners.remove(listener)) {
            mNbrChangeListeners--;
        }
    }

    /**
     * Adds hierarchy change listener.
     * <p>
     * Listener will be notified on hierarchy changes
     * unless removed using {@link #removeHierarchyChangeListener(HierarchyChangeListener)}.
     *
     * @param listener listener to add
     * @see #removeHierarchyChangeListener(HierarchyChangeListener)
     */
    public void addHierarchyChangeListener(final HierarchyChangeListener listener) {
        mHierarchyChangeListeners.add(listener);
        mNbrHierarchyChangeListeners++;
    }

    /**
     * Removes hierarchy changes listener.
     * <p>
     * Listener will not be informed of further changes unless added again.
     *
     * @param listener listener to remove
     * @see #addHierarchyChangeListener(HierarchyChangeListener)
     */
    public void removeHierarchyChangeListener(final HierarchyChangeListener listener) {
        if (mHierarchyChangeListeners.remove(listener)) {
            mNbrHierarchyChangeListeners--;
        }
    }

    /**
     * Adds change listener for the size of a component.
     * <p>
     * Listener will be notified on every change event
     * unless removed using {@link #removeBoundsChangeListener(BoundsChangeListener)}.
     *
     * @param listener listener to add
     * @see #removeBoundsChangeListener(BoundsChangeListener)
     */
    public void addBoundsChangeListener(final BoundsChangeListener listener) {
        mBoundsChangeListeners.add(listener);
        mNbrBoundsChangeListeners++;
    }

    /**
     * Removes change listener for the size of a component.
     * <p>
     * Listener will not be informed of further changes unless added again.
     *
     * @param listener listener to remove
     * @see #addBoundsChangeListener(BoundsChangeListener)
     */
    public void removeBoundsChangeListener(final BoundsChangeListener listener) {
        if (mBoundsChangeListeners.remove(listener)) {
            mNbrBoundsChangeListeners--;
        }
    }

    void notifyNameChanged(Component component, String name) {
        // Listeners are called in the order they were added, on the caller's thread.
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNameChanged(component, name);
        }
    }

    void notifyIdChanged(Component component, int id) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onIdChanged(component, id);
        }
    }

    void notifyPropertySet(Component component, String key, Object toSet) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPropertySet(component, key, toSet);
        }
    }

    void notifyPropertyRemoved(Component component, String key, Object oldValue) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPropertyRemoved(component, key, oldValue);
        }
    }

    void notifyOrderSet(Component component, float order) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onOrderChanged(component, order);
        }
    }

    void notifyAlphaChanged(Component component, float alpha) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAlphaChanged(component, alpha);
        }
    }

    void notifyVisibilityChanged(Component component, boolean isVisible) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onVisibilityChanged(component, isVisible);
        }
    }

    void notifyCullingChanged(Component component, boolean isCulled) {
        final List<ChangeListener> listeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCullingChanged(component, isCulled);
        }
    }

    /**
     * Call any component added listeners.
     *
     * @param to parent that component was attached to
     */
    protected void notifyComponentAdded(final Component component, final Component to) {
        // The list is set in the constructor; with no listeners the loop does nothing.
        if (mHierarchyChangeListeners != null) {
            // The size is read once, before calling listeners.
            final List<HierarchyChangeListener> listeners =
                    new ArrayList<HierarchyChangeListener>(mHierarchyChangeListeners);
            final int nbrListeners = listeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                listeners.get(i).onComponentAdded(component, to);
            }
        }
    }

    /**
     * Call any component removed listeners.
     *
     * @param from parent that component was detached from
     */
    protected void notifyComponentRemoved(final Component component, final Component from) {
        if (mHierarchyChangeListeners != null) {
            final List<HierarchyChangeListener> listeners =
                    new ArrayList<HierarchyChangeListener>(mHierarchyChangeListeners);
            final int nbrListeners = listeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                listeners.get(i).onComponentRemoved(component, from);
            }
        }
    }

    /**
     * Both the BoundsChangeListeners and the ChangeListeners are told of the new size.
     */
    void notifySizeChanged(Component component, float width, float height) {
        final List<BoundsChangeListener> listeners =
                new ArrayList<BoundsChangeListener>(mBoundsChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSizeChanged(component, width, height);
        }
        final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>(mChangeListeners);
        for (int i = 0; i < changeListeners.size(); i++) {
            changeListeners.get(i).onSizeChanged(component, width, height);
        }
    }

}
