package com.velnenor.flix.components;

import java.util.Iterator;

/**
 * Container classes for components of a specific type.
 * <p>
 * Creating a sub type such as
 * {@code public class MyGroupComponent extends Typed.Component<Sprite>} makes for easy iteration
 * of the child components without the need to explicitly iterate and type cast all
 * children manually.
 * <pre class="prettyprint">
 * public boolean onTouchEvent(MotionEvent e) {
 *     Iterator&lt;Component&gt; it = myTypedGroup.iterator();
 *     while (it.hasNext()) {
 *         Component c = it.next(); // No need to cast component
 *         handleTouch(c);
 *     }
 * }
 * ...
 * public class MyTypedGroup extends Typed.Component&lt;Component&gt; { ... }
 * </pre>
 * To additionally make adding children only accept the designated type, pass the type to
 * the constructor taking a {@link Class} argument.
 * A typed container may additionally configure fast iteration, which means the same
 * iterator instance will be used repeatedly, and reset between uses.
 * @see Component#iterator()
 */
public class Typed {
    /** Not instantiable constructor. */
    private Typed() { }

    /**
     * A group component with support for iteration and type constraints.
     * <p>
     * This class is a drop-in replacement for regular groups, but can be further specialized
     * (subclassed) to ensure it contains only objects of a given type, or subtypes thereof. It also
     * has an {@link #iterator()} method, for iterating only through components of the
     * stipulated type, eliminating the need for explicit type casts.
     * @param <T> the component type to restrict group use to. It also restricts the type of
     * elements that may be added to the group if the type is given to the constructor
     * @see Group
     * @see Component
     */
    public static class Group<T extends com.velnenor.flix.components.Component>
            extends com.velnenor.flix.components.Group implements Iterable<T> {
        private ComponentIterator<T> mFastTypedIterator;
        private Class<T> mType;
        private boolean mFastIteration;

        /**
         * Creates a group with unrestricted type iteration.
         * @param scene the scene
         * @see #Group(Scene, Class)
         */
        public Group(Scene scene) {
            super(scene);
        }

        /**
         * Creates a group with the specific type.
         * @param scene the scene
         * @param type the type
         */
        public Group(Scene scene, Class<T> type) {
            super(scene);
            mType = type;
        }

        /**
         * Sets whether fast iteration should be used (default is {@code false}).
         * <p>
         * If fast iteration is set, the same iterator will be used every time
         * {@link #iterator()} is called. If not set, a new iterator is constructed upon each call.
         * @param fastIteration whether to use fast iteration
         */
        public void setFastIteration(boolean fastIteration) {
            mFastIteration = fastIteration;
        }

        @Override
        public void addChild(com.velnenor.flix.components.Component child) {
            // The type check happens before delegation, so a rejected child is never added to the
            // group.
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this group");
            }
            super.addChild(child);
        }

        @Override
        public void addChildAt(int index, com.velnenor.flix.components.Component child) {
            // The same type check applies to indexed insertion, so neither insertion path can
            // bypass the type restriction.
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this group");
            }
            super.addChildAt(index, child);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getChild(int index) {
            // The cast is unchecked. When the group was built without a type, a child of another
            // type fails only where the caller uses it as T.
            return (T) super.getChild(index);
        }

        @Override
        public Iterator<T> iterator() {
            // A fast iterator is shared and reset on each call, so nested or concurrent iterations
            // over the same group interfere with each other. An earlier iterator restarts whenever
            // iterator() is called again.
            if (mFastIteration) {
                if (mFastTypedIterator == null) {
                    // The shared iterator is created on first use, so groups that never iterate
                    // allocate nothing.
                    mFastTypedIterator = new ComponentIterator<T>();
                } else {
                    mFastTypedIterator.reset();
                }
                return mFastTypedIterator;
            }
            return new ComponentIterator<T>();
        }
    }

    /**
     * A component with support for iteration and type constraints.
     * <p>
     * This class is a drop-in replacement for regular components, but can be further
     * specialized (subclassed) to ensure it contains only objects of a
     * given type, or subtypes thereof. It also has an {@link #iterator()}
     * method, for iterating only through components of the stipulated type, eliminating
     * the need for explicit type casts.
     * @param <T> the component type to restrict component use to. It also restricts the type of
     * elements that may be added to the component if the type is given to the constructor
     * @see Group
     * @see Typed.Group
     */
    public static class Component<T extends com.velnenor.flix.components.Component>
            extends com.velnenor.flix.components.Component implements Iterable<T> {
        private ComponentIterator<T> mFastTypedIterator;
        private Class<T> mType;
        private boolean mFastIteration;

        /**
         * Creates a component with unrestricted type iteration.
         * @param scene the scene
         * @see #Component(Scene, Class)
         */
        public Component(Scene scene) {
            super(scene);
        }

        /**
         * Creates a component with the specific type.
         * @param scene the scene
         * @param type the type
         */
        public Component(Scene scene, Class<T> type) {
            super(scene);
            mType = type;
        }

        /**
         * Sets whether fast iteration should be used (default is {@code false}).
         * @param fastIteration whether to use fast iteration
         */
        public void setFastIteration(boolean fastIteration) {
            mFastIteration = fastIteration;
        }

        @Override
        public void addChild(com.velnenor.flix.components.Component child) {
            // The type check runs before delegation, so a child of the wrong type is rejected
            // before it is attached.
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this component");
            }
            super.addChild(child);
        }

        @Override
        public void addChildAt(int index, com.velnenor.flix.components.Component child) {
            if (mType != null && !mType.isInstance(child)) {
                throw new IllegalArgumentException("Only items of type " + mType.getName()
                        + " may be added to this component");
            }
            super.addChildAt(index, child);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T getChild(int index) {
            // The cast is unchecked. Without a type given to the constructor, a mismatched child
            // fails only when the caller uses it as T.
            return (T) super.getChild(index);
        }

        @Override
        public Iterator<T> iterator() {
            // With fast iteration, every call returns and resets the same iterator, so an
            // iteration still in progress restarts if iterator() is called again.
            if (mFastIteration) {
                if (mFastTypedIterator == null) {
                    mFastTypedIterator = new ComponentIterator<T>();
                } else {
                    mFastTypedIterator.reset();
                }
                return mFastTypedIterator;
            }
            return new ComponentIterator<T>();
        }
    }
}
