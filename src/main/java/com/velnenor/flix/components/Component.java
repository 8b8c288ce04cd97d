package com.velnenor.flix.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for all {@link Scene} components. All classes that should be able to inserted into
 * the hierarchy of components (added to scene or the children list) must derive from this class.
 *
 */
public class Component {

    /**
     * Anchor point for file display alignment. Horizontal.
     */
    public final static float LEFT = 0.0f;

    /**
     * Anchor point for file display alignment. Horizontal.
     */
    public final static float RIGHT = 1.0f;

    /**
     * Anchor point for file display alignment. Horizontal.
     */
    public final static float CENTER = 0.5f;

    /**
     * Anchor point for file display alignment. Vertical.
     */
    public final static float TOP = 0.0f;

    /**
     * Anchor point for file display alignment. Vertical.
     */
    public final static float BOTTOM = 1.0f;

    /**
     * Clipping mode. Clipping to a specific rectangle in screen coordinates.
     */
    public final static int CLIP_SCREEN_GLOBAL = 3;

    /**
     * Clipping mode. Clipping to a specific rectangle in component-local coordinates.
     */
    public final static int CLIP_COMPONENT_LOCAL = 2;

    /**
     * Clipping mode. Automatic clip component to its own size.
     */
    protected final static int CLIP_AUTO = 1;

    /**
     * Clipping mode. No clipping.
     */
    protected final static int CLIP_NONE = 0;

    /**
     * Edge reference for children measurements and setting.
     */
    public final static int EDGE_INNER = 2;

    /**
     * Edge reference for children measurements and setting.
     */
    public final static int EDGE_OWN = 1;

    /**
     * Edge reference for children measurements and setting.
     */
    public final static int EDGE_OUTER = 0;

    /**
     * Indicate that a point is not set.
     */
    public final static int NO_POSITION = Integer.MIN_VALUE;

    /**
     * Transfer mode that replaces the destination with the source.
     */
    protected static final PorterDuffXfermode SRC_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Default projection.
     */
    public static final int PROJECTION_DEFAULT = 0;

    /**
     * Forces 2D projection. The children of the component are drawn without camera projection.
     */
    public static final int PROJECTION_2D = 2;

    /**
     * Forces 3D projection. A camera is created so the component and its descendants are
     * drawn with 3D projection.
     */
    public static final int PROJECTION_3D = 3;

    /**
     * The default logical no-value.
     */
    public static final int NONE = -1;

    /**
     * Alpha values closer than this to 0.0f or 1.0f are treated as fully transparent or opaque.
     */
    protected static final float ALPHA_PRESICION = 0.0019607844f;

    /**
     * Development mode flag.
     */
    public final static boolean DEVELOPER_MODE = false;
    protected RectF mPadding;
    protected RectF mMargin;
    protected String mName;
    protected int mId = -1;
    protected ComponentListeners mListeners;
    protected ComponentDebug mDebug;
    protected Scene mScene;
    protected Component mParent;
    protected ArrayList<Component> mChildren;
    protected HashMap<String, Object> mProperties;
    protected Paint mPaint;
    protected Paint mBackgroundPaint;
    protected ComponentIterator<Component> mFastIterator;
    protected float mX;
    protected float mY;
    protected float mZ;
    protected float mWidth;
    protected float mHeight;
    protected int mDrawnLeft;
    protected int mDrawnTop;
    protected RectF mClip;
    protected int mClipMode;
    protected float mPivotX;
    protected float mPivotY;
    protected float mScalingX;
    protected float mScalingY;
    protected boolean mScaled;
    protected float mRotationX;
    protected float mRotationY;
    protected float mRotationZ;
    protected boolean mRotated;
    protected boolean mMirrored;
    protected boolean mVisible;
    protected boolean mSetToVisible;
    protected boolean mChildSortingEnabled;
    protected float mOrder;
    protected boolean mPreventLayoutMirroring;
    protected boolean mCullingEnabled;
    protected boolean mCulled;
    protected RectF mCullingArea;
    protected boolean mHighQuality;
    protected boolean mAffectsDrawingState;
    protected boolean mKeepTransformMatrix;
    protected Matrix mTransformMatrix;

    // 3D related
    protected int mProjection;
    protected Camera mCamera3d;

    protected Component[] mSorted;
    protected float mDescendantAlpha;
    protected boolean mTransparent;

    /**
     * Constructs a component.
     *
     * @param scene the scene object the component shall be associated to.
     */
    public Component(Scene scene) {
        mScene = scene;
        mPadding = new RectF();
        mMargin = new RectF();
        // Both values equal NO_POSITION until the first draw.
        mDrawnLeft = Integer.MIN_VALUE;
        mDrawnTop = Integer.MIN_VALUE;
        mPaint = new Paint();
        mSetToVisible = mVisible = true;
        mPivotX = CENTER;
        mPivotY = CENTER;
        mScalingX = 1.0f;
        mScalingY = 1.0f;
        mDescendantAlpha = 1.0f;

        // Bitmap filtering on the paint is enabled by default only from API level 11.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mPaint.setFilterBitmap(true);
        }
    }

    /**
     * Returns reference to scene instance that is associated with this component.
     *
     * @return scene that manages this component
     */
    public final Scene getScene() {
        return mScene;
    }

    /**
     * Associates a name to this component.
     *
     * @param name the name to set.
     */
    public void setName(String name) {
        mName = name;

        // Listeners are only called when at least one change listener is registered.
        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyNameChanged(this, name);
        }
    }

    /**
     * Gets the name for this component.
     *
     * @return the name, or null if none is set.
     */
    public final String getName() {
        return mName;
    }

    /**
     * <p>Associates an identifier to this component.</p>
     *
     * <p>Identifiers are NOT to be used for unique identification of components, as the framework
     * assumes that identifiers may be non-unique.</p>
     *
     * @param id the id to set.
     */
    public void setId(int id) {
        mId = id;

        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyIdChanged(this, id);
        }
    }

    /**
     * Gets the associated id for this component.
     *
     * @return the id, or {@link #NONE} if none is set.
     */
    public final int getId() {
        return mId;
    }

    /**
     * <p>Marks the component with a property.</p>
     *
     * <p>Identical to calling {@link #setProperty(String, Object)} with null as value.</p>
     *
     * @param property name of property
     */
    public void setProperty(String property) {
        setProperty(property, null);
    }

    /**
     * <p>Sets an arbitrary property to this component.</p>
     *
     * <p>Any property that is already set will be replaced with the new property.</p>
     *
     * @param property name of property
     * @param value property value
     */
    public void setProperty(String property, Object value) {
        if (mProperties == null) {
            mProperties = new HashMap<String, Object>();
        }
        mProperties.put(property, value);

        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyPropertySet(this, property, value);
        }
    }

    /**
     * Returns a property.
     *
     * @param property name of property
     * @return property value, or <code>null</code> if no value found
     */
    public Object getProperty(String property) {
        return mProperties != null ? mProperties.get(property) : null;
    }

    /**
     * <p>Returns a property.</p>
     *
     * <p>If there is no property connected to <code>property</code>, supplied default value will
     * be returned.</p>
     *
     * @param property name of property
     * @return property value, or default value if <code>null</code> if no value found
     */
    public Object getProperty(String property, Object defaultValue) {
        // A key stored with a null value returns null, not the default.
        return !(mProperties == null || !mProperties.containsKey(property))
        ? mProperties.get(property) : defaultValue;
    }

    /**
     * Returns true if a property is set.
     *
     * @param property name of property
     * @return <code>true</code> if property is set, <code>false</code> otherwise
     */
    public boolean hasProperty(String property) {
        return !(mProperties == null || !mProperties.containsKey(property));
    }

    /**
     * <p>Removes a property.</p>
     *
     * <p> If property were removed, its old value is returned. If no property with specified
     * name were found, method returns <code>null</code>.</p>
     *
     * @param property name of property to remove
     * @return value of property just removed or <code>null</code> if no property with name
     *         given by property was found
     */
    public Object removeProperty(String property) {
        Object value = null;

        // The existence check means a property stored with a null value is still removed and
        // reported to listeners.
        if (mProperties != null && mProperties.containsKey(property)) {
            value = mProperties.remove(property);

            if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
                mListeners.notifyPropertyRemoved(this, property, value);
            }
        }

        return value;
    }

    /**
     * Adds a child component at the first position in the children list.
     * @param child the child to add.
     */
    public void addChildFirst(Component child) {
        addChildAt(0, child);
    }

    /**
     * <p>Adds a child component before another child component.</p>
     *
     * <p>If <code>before.getParent()</code> is not this component, this method will return
     * <code>false</code> without modifying the children list of this component.</p>
     *
     * @param before the component to add the new child before
     * @param child the child to add
     * @return true if <code>before</code> was found and child was added
     */
    public boolean addChildBefore(Component before, Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(before);
            if (index != -1) {
                addChildAt(index, child);
                return true;
            }
        }

        return false;
    }

    /**
     * <p>Adds a child component after another child component.</p>
     *
     * <p>If <code>after.getParent()</code> is not this component, this method will return
     * <code>false</code> without modifying the children list of this component.</p>
     *
     * @param after the component to add the child after
     * @param child the child to add
     * @return true if <code>after</code> was found and child was added
     */
    public boolean addChildAfter(Component after, Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(after);
            if (index != -1) {
                addChildAt(index + 1, child);
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a child component at a certain position in the children list.
     *
     * @param index where to add the component.
     * @param child the child to add.
     */
    public void addChildAt(int index, Component child) {
        // Children must be non-null and not attached elsewhere; a component has at most one
        // parent.
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child.");
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent.");
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        // An index outside 0..size makes ArrayList throw IndexOutOfBoundsException.
        mChildren.add(index, child);
        childAdded(index, child);
    }

    /**
     * Adds a child component at the last position in the children list.
     *
     * @param child the child to add.
     */
    public void addChild(Component child) {
        if (child == null) {
            throw new NullPointerException("Cannot add a null child.");
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent.");
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>();
        }
        mChildren.add(child);
        childAdded(mChildren.size() - 1, child);
    }

    /**
     * Removes the child at a certain position.
     *
     * @param index the index of the child.
     * @return the removed child, or null if this component has no children.
     */
    public Component removeChildAt(int index) {
        Component child;
        if (mChildren != null && (child = mChildren.remove(index)) != null) {
            childRemoved(index, child);
            return child;
        }
        return null;
    }

    /**
     * Removes a child.
     *
     * @param child the child to remove.
     * @return the removed child, or null if the specified child was not found.
     */
    public Component removeChild(Component child) {
        if (mChildren != null) {
            int index = mChildren.indexOf(child);
            if (index != -1) {
                mChildren.remove(index);
                childRemoved(index, child);
                return child;
            }
        }
        return null;
    }

    /**
     * Replaces a child with another.
     *
     * @param replace the child to replace.
     * @param with the child to replace with.
     * @return true if the replace child was found and replaced.
     */
    public boolean replaceChild(Component replace, Component with) {
        if (mChildren != null) {
            int index = mChildren.indexOf(replace);
            if (index != -1) {
                // The new child is put in place without the null and parent checks done by
                // addChildAt.
                mChildren.set(index, with);
                childRemoved(index, replace);
                childAdded(index, with);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all children.
     */
    public void clear() {
        if (mChildren != null) {
            // Children are removed from the end so that the index passed to childRemoved is still
            // the child's original position.
            for (int i = mChildren.size() - 1; i >= 0; --i) {
                Component child = mChildren.remove(i);
                childRemoved(i, child);
            }
        }
    }

    /**
     * Removes all children and their children and their children and ...
     *
     * <p>In other words, all descendants are removed.</p>
     */
    public void clearAllDescendants() {
        if (mChildren != null) {
            for (int i = mChildren.size() - 1; i >= 0; --i) {
                Component child = mChildren.remove(i);

                // The child is detached first and then emptied recursively. Listeners above
                // therefore no longer see the deeper removals, since the child has no parent by
                // then.
                childRemoved(i, child);

                // Clear all children of this child
                child.clearAllDescendants();
            }
        }
    }

    /**
     * Removes the component from its parent.
     *
     * @return true if the parent was not null.
     */
    public boolean removeFromParent() {
        if (mParent != null) {
            mParent.removeChild(this);
            return true;
        }
        return false;
    }

    /**
     * Notifies about an added child.
     *
     * @param pos the index of the added child.
     * @param child the added child.
     */
    protected void childAdded(int pos, Component child) {
        // The parent is set before the visibility update, because updateVisibility reads mParent.
        child.mParent = this;
        child.updateVisibility();
        child.onAddedTo(this);
        componentAdded(child, this);
    }

    /**
     * Notifies about a removed child.
     *
     * @param pos the index of the removed child.
     * @param child the removed child.
     */
    protected void childRemoved(int pos, Component child) {
        // With the parent cleared, visibility falls back to the component's own flag, so a
        // detached component may become visible again.
        child.mParent = null;
        child.updateVisibility();
        child.onRemovedFrom(this);
        componentRemoved(child, this);
    }

    /**
     * <p>Recursive method that notifies that a child (or a descendant) has been added to the
     * component. The notification is passed on from child to parent.</p>
     *
     * @param child    Child (or descendant) that was added
     * @param addedTo  child's parent that child was actually added to
     */
    protected void componentAdded(Component child, Component addedTo) {
        // The notification bubbles up through every ancestor, each of which informs its own
        // hierarchy listeners.
        if (mListeners != null && mListeners.mNbrHierarchyChangeListeners != 0) {
            mListeners.notifyComponentAdded(child, addedTo);
        }

        if (mParent != null) {
            mParent.componentAdded(child, addedTo);
        }
    }

    /**
     * <p>Recursive method that notifies that a child (or a descendant) has been removed from the
     * component. The notification is passed on from child to parent.</p>
     *
     * @param child        Component that was removed
     * @param removedFrom  Child's parent that child has been removed from
     */
    protected void componentRemoved(Component child, Component removedFrom) {
        if (mListeners != null && mListeners.mNbrHierarchyChangeListeners != 0) {
            mListeners.notifyComponentRemoved(child, removedFrom);
        }

        if (mParent != null) {
            mParent.componentRemoved(child, removedFrom);
        }
    }

    /**
     * Gets a child at a certain index.
     *
     * @param index the index of the child.
     * @return a child.
     * @throws IndexOutOfBoundsException if no children exists.
     */
    public Component getChild(int index) {
        if (mChildren == null) {
            throw new IndexOutOfBoundsException("Component has no children.");
        }
        return mChildren.get(index);
    }

    /**
     * Gets the index of a child.
     *
     * @param child the child to get the index of.
     * @return the index of the child, or -1 if no such child exists.
     */
    public int getChildIndex(Component child) {
        return mChildren != null ? mChildren.indexOf(child) : -1;
    }

    /**
     * Finds a child component by name. The direct children are searched first, then their
     * descendants.
     *
     * @param name name of the child component.
     * @return the first child component with the specified name, or null
     *         if no such component exists.
     */
    public Component findByName(String name) {
        // Each level checks its direct children before recursing, but the recursion then goes
        // depth first, one child at a time. A name match in a first child's subtree therefore
        // beats a match in a second child's children.
        if (name != null) {
            int c = mChildren != null ? mChildren.size() : 0;
            Component child;
            for (int i = 0; i < c; i++) {
                child = mChildren.get(i);
                if (name.equals(child.mName)) {
                    return child;
                }
            }

            Component found;
            for (int i = 0; i < c; i++) {
                if ((found = mChildren.get(i).findByName(name)) != null) {
                    return found;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finds a child component by id. The direct children are searched first, then their
     * descendants.
     *
     * @param id of the child to find.
     * @return the first child component with the specified id, or null
     *         if no such component exists.
     */
    public Component findById(int id) {
        // An id of -1 is the unset value and is never searched for.
        if (id != -1) {
            int c = mChildren != null ? mChildren.size() : 0;
            Component child;
            for (int i = 0; i < c; i++) {
                child = mChildren.get(i);
                if (id == child.mId) {
                    return child;
                }
            }

            Component found;
            for (int i = 0; i < c; i++) {
                if ((found = mChildren.get(i).findById(id)) != null) {
                    return found;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the number of children.
     *
     * @return number of children.
     */
    public int getNbrChildren() {
        return mChildren != null ? mChildren.size() : 0;
    }

    /**
     * Gets the parent of this component.
     *
     * @return the parent or null if no parent set.
     */
    public final Component getParent() {
        return mParent;
    }

    /**
     * Checks if this component is ancestor of (parent or higher) a given component.
     *
     * @param component child component to match
     * @return <code>true</code> if given component is child or subchild at any level below this
     *      component, <code>false</code> otherwise
     */
    public boolean isAncestorOf(Component component) {
        return component.isDescendantOf(this);
    }

    /**
     * <p>Check if this component is descendant (child or lower) of a given ancestor (parent or
     * higher) component.</p>
     *
     * @param component parent component to match
     * @return <code>true</code> if given component is parent or parents parents at any level above
     *      this component, <code>false</code> otherwise
     */
    public boolean isDescendantOf(Component component) {
        // The loop starts at the parent, so a component is not considered its own descendant.
        Component parent = mParent;
        while (parent != null) {
            if (parent == component) {
                return true;
            }
            parent = parent.mParent;
        }

        return false;
    }

    /**
     * <p>Gets a list of all children sorted by render order.</p>
     *
     * <p>The returned list is always sorted by {@link #getOrder()}.</p>
     *
     * @return List with all children
     */
    public List<Component> getChildrenSorted() {
        if (mChildren == null) {
            return new ArrayList<Component>();
        }
        // sortChildren fills mSorted; only its first s slots belong to this call, because the
        // buffer may be longer than the children list.
        sortChildren(); // Also setup mSorted;
        Component[] c = mSorted;
        int s = mChildren != null ? mChildren.size() : 0;

        List<Component> list = new ArrayList<Component>(s);
        for (int i = 0; i < s; i++) {
            list.add(c[i]);
        }
        // The sort buffer is emptied once the list is built, so it does not keep children alive
        // after they are removed.
        Arrays.fill(mSorted, null);

        return list;
    }

    /**
     * <p>Checks if this component is added to a {@link Scene}.</p>
     *
     * <p>Will check if any of the ancestors of this component is its {@link Scene}.</p>
     *
     * @return true if this component is attached (directly or recursively) to a {@link Scene},
     * otherwise false.
     */
    public boolean isAddedToScene() {
        Component parent = mParent;
        while (parent != null) {
            // The scene is itself a component at the root of the hierarchy. Being detached
            // anywhere on the chain up to it gives false.
            if (parent == mScene) {
                return true;
            }
            parent = parent.mParent;
        }

        return false;
    }

    /**
     * <p>Sets component position.</p>
     *
     * @param x horizontal position x.
     * @param y vertical position y.
     */
    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    /**
     * <p>Sets component position according to a point on the component.</p>
     *
     * @param x horizontal position x.
     * @param y vertical position y.
     * @param pivotOfX the point on the component of x, {@link #LEFT}, {@link #CENTER}
     *      or {@link #RIGHT}.
     * @param pivotOfY the point on the component of y, {@link #TOP}, {@link #CENTER}
     *      or {@link #BOTTOM}.
     */
    public void setPosition(float x, float y, float pivotOfX, float pivotOfY) {
        // The position is converted so that the chosen point of the component lands on (x, y). For
        // example, with width 100, a center pivot, pivotOfX LEFT and x 10, mX becomes 10 - (0 -
        // 0.5) * 100 = 60.
        mX = x - (pivotOfX - mPivotX) * getWidth();
        mY = y - (pivotOfY - mPivotY) * getHeight();
    }

    /**
     * <p>Sets component position.</p>
     *
     * @param x horizontal position x
     * @param y vertical position y
     * @param z depth position z
     */
    public void setPosition(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    /**
     * Sets the x position of this component.
     *
     * @param x the x position.
     */
    public void setX(float x) {
        mX = x;
    }

    /**
     * Sets the y position of this component.
     *
     * @param y the y position.
     */
    public void setY(float y) {
        mY = y;
    }

    /**
     * Sets the z position of this component.
     *
     * @param z the z position
     */
    public void setZ(float z) {
        mZ = z;
    }

    /**
     * Moves the component position.
     *
     * @param dx delta x
     * @param dy delta y
     */
    public void move(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    /**
     * Moves the component position in z axis.
     *
     * @param dz delta z
     */
    public void moveZ(float dz) {
        mZ += dz;
    }

    /**
     * Move all direct children of this component.
     *
     * @param dx delta x
     * @param dy delta y
     */
    public void moveChildren(float dx, float dy) {
        int c = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < c; i++) {
            mChildren.get(i).move(dx, dy);
        }
    }

    /**
     * Moves the component position in z axis for child components.
     *
     * @param dz delta z
     */
    public void moveChildrenZ(float dz) {
        int c = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < c; i++) {
            mChildren.get(i).moveZ(dz);
        }
    }

    /**
     * Gets the x position of this component.
     *
     * @return the x position.
     */
    public float getX() {
        return mX;
    }

    /**
     * Gets the y position of this component.
     *
     * @return the y position.
     */
    public float getY() {
        return mY;
    }

    /**
     * Gets the z position of this component.
     *
     * @return the z position.
     */
    public float getZ() {
        return mZ;
    }

    /**
     * Gets the x position of a point relative to this component.
     *
     * @param pivotOfX the point, {@link #LEFT}, {@link #CENTER} or {@link #RIGHT}.
     * @return the x position.
     */
    public float getPointX(float pivotOfX) {
        // The offset is measured from the pivot and includes padding. For example, with width 100
        // and a center pivot, RIGHT gives 50 and LEFT gives -50.
        return (pivotOfX - mPivotX) * getWidth();
    }

    /**
     * Gets the y position of a point relative to this component.
     *
     * @param pivotOfY the point, {@link #TOP}, {@link #CENTER} or {@link #BOTTOM}.
     * @return the y position.
     */
    public float getPointY(float pivotOfY) {
        return (pivotOfY - mPivotY) * getHeight();
    }

    /**
     * <p>Gets X position of point on component, relative to the pivot point.</p>
     *
     * <p>Point may be denoted either as inner (relative to component without padding and
     * margins), own (relative to component without padding), or outer (relative to component
     * with padding).</p>
     *
     * @param pivotOfX
     *         {@link #LEFT}, {@link #CENTER} or {@link #RIGHT})
     * @param edge
     *         {@link #EDGE_INNER}, {@link #EDGE_OWN} or {@link #EDGE_OUTER}
     * @see #setInnerMargin(float, float, float, float)
     * @see #setOuterPadding(float, float, float, float)
     * @return the x position.
     */
    public float getPointX(float pivotOfX, int edge) {
        // The result starts from the outer left edge measured from the pivot. EDGE_INNER then
        // skips padding and margin; EDGE_OWN skips padding only.
        float x = -mPivotX * getWidth();

        if (edge == EDGE_INNER) {
            x += mPadding.left + mMargin.left + getWidth(EDGE_INNER) * pivotOfX;
        } else if (edge == EDGE_OWN){
            x += mPadding.left + mWidth * pivotOfX;
        } else {
            return getPointX(pivotOfX);
        }

        return x;
    }

    /**
     * <p>Gets Y position of point on component, relative to the pivot point.</p>
     *
     * <p>Point may be denoted either as inner (relative to component without padding and
     * margins), own (relative to component without padding), or outer (relative to component
     * with padding).</p>
     *
     * @param pivotOfY {@link #TOP}, {@link #CENTER} or {@link #BOTTOM})
     * @param edge {@link #EDGE_INNER}, {@link #EDGE_OWN} or {@link #EDGE_OUTER}
     * @see #setInnerMargin(float, float, float, float)
     * @see #setOuterPadding(float, float, float, float)
     * @return the y position
     */
    public float getPointY(float pivotOfY, int edge) {
        float y = -mPivotY * getHeight();
        if (edge == EDGE_INNER) {
            y += mPadding.top + mMargin.top + getHeight(EDGE_INNER) * pivotOfY;
        } else if (edge == EDGE_OWN){
            y += mPadding.top + mHeight * pivotOfY;
        } else {
            return getPointY(pivotOfY);
        }

        return y;
    }

    /**
     * Gets the absolute x position of a component in the scene.
     *
     * @return the world x position.
     */
    public float getWorldX() {
        Component p = this;
        float x = 0;
        while (p != null) {
            x += p.mX;
            p = p.mParent;
        }
        return x;
    }

    /**
     * Gets the absolute y position of a component in the scene.
     *
     * @return the world y position.
     */
    public float getWorldY() {
        Component p = this;
        float y = 0;
        while (p != null) {
            y += p.mY;
            p = p.mParent;
        }
        return y;
    }

    /**
     * Gets the absolute z position of a component in the scene.
     *
     * @return the world z position.
     */
    public float getWorldZ() {
        Component p = this;
        float z = 0;
        while (p != null) {
            z += p.mZ;
            p = p.mParent;
        }
        return z;
    }

    /**
     * <p>Sets the fixed size of the component, not taking padding into account (use
     * {@link #setOuterPadding(float, float, float, float)} for that).</p>
     *
     * @param width Width in pixels
     * @param height Height in pixels
     */
    public void setSize(float width, float height) {
        mWidth = width;
        mHeight = height;

        if (mListeners != null && (mListeners.mNbrBoundsChangeListeners != 0
                || mListeners.mNbrChangeListeners != 0)) {
            mListeners.notifySizeChanged(this, width, height);
        }
    }

    /**
     * <p>Sets the fixed size of the component, not taking padding into account (use
     * {@link #setOuterPadding(float, float, float, float)} for that).</p>
     *
     * <p>Size values will be converted into pixel values using the dimensions of the associated
     * context.</p>
     *
     * @param width Width in dp
     * @param height Height in dp
     */
    public void setSizeDp(float width, float height) {
        if (mScene == null || mScene.getContext() == null) {
            throw new IllegalStateException("A Scene with a Context must be provided.");
        }
        DisplayMetrics dm = mScene.getContext().getResources().getDisplayMetrics();
        // Converts dp to pixels using the display density. For example, 100 dp at density 2 gives
        // 200 pixels.
        float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, dm);
        float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm);
        setSize(w, h);
    }

    /**
     * <p>Sets the fixed size of the component.</p>
     *
     * <p>Size values are read from the Android dimen resources with the specified resource
     * IDs of the associated context.</p>
     *
     * @param widthResId  Width dimension object from resources
     * @param heightResId Height dimension object from resources
     */
    public void setSizeDimen(int widthResId, int heightResId) {
        if (mScene == null || mScene.getContext() == null) {
            throw new IllegalStateException("A Scene with a Context must be provided.");
        }
        Resources res = mScene.getContext().getResources();
        setSize(res.getDimension(widthResId), res.getDimension(heightResId));
    }

    /**
     * <p>Sets the size of this component to the size of all descendants (children and sub
     * childen).</p>
     *
     * <p>The measured size of the descendants will not take margins nor paddings into
     * account.</p>
     *
     * <p>This method will not set position, so top left corner of calculated bounds may be
     * different than calling {@link #measureBounds()}</p>
     */
    public void setSizeToDescendants() {
        RectF r = measureBounds(false, true);
        setSize(r.width(), r.height());
    }

    /**
     * <p>Sets the size of this component to the size of the parent.</p>
     *
     * <p>Shorthand notation for <code>setSizeToParent(false)</code>.</p>
     */
    public void setSizeToParent() {
        setSizeToParent(false);
    }

    /**
     * <p>Sets the size of this component to the size of the parent.</p>
     *
     * <p>Method may be used with second parameter set to true, to make this component have same
     * size, margin and padding as parent.</p>
     *
     * @param copyMarginsPaddings set to true to copy margins and paddings as well.
     */
    public void setSizeToParent(boolean copyMarginsPaddings) {
        Component p = this.getParent();
        if (p == null) {
            throw new IllegalStateException(
                    "Trying to set size to parent, but component has no parent.");
        } else {
            setSizeTo(p, copyMarginsPaddings);
        }
    }

    /**
     * <p>Sets the size to the size of another component.</p>
     *
     * <p>Shorthand notation for <code>setSizeTo(component, false)</code>.</p>
     *
     * @param component Component to set size to
     */
    public void setSizeTo(Component component) {
        setSizeTo(component, false);
    }

    /**
     * <p>Sets the size to the size of another component.</p>
     *
     * <p>Method may be used with second parameter set to <code>true</code>, to make this
     * component have same size, margins and padding as the given component.</p>
     *
     * @param component Component to get size from
     * @param copyMarginsPaddings set to <code>true</code> to copy
     *        margins and padding as well
     */
    public void setSizeTo(Component component, boolean copyMarginsPaddings) {
        if (component == null) {
            throw new IllegalStateException("Trying to set size to null component.");
        } else {
            setSize(component.getWidth(), component.getHeight());

            if (copyMarginsPaddings) {
                setInnerMargin(component.getInnerMargin());
                setOuterPadding(component.getOuterPadding());
            }
        }
    }

    /**
     * <p>Gets the width of the component including padding.</p>
     *
     * <p>To get the size without padding included use
     * {@link #getWidth(int)} with {@link #EDGE_OWN} as argument instead.</p>
     *
     * @return the width including padding.
     */
    public final float getWidth() {
        // Padding is outside mWidth, so this outer width is the own width plus the left and right
        // padding.
        return mWidth + mPadding.left + mPadding.right;
    }

    /**
     * <p>Gets the height of the component including padding.</p>
     *
     * <p>To get the size without padding included use
     * {@link #getHeight(int)} with {@link #EDGE_OWN} as argument instead.</p>
     *
     * @return the height including padding.
     */
    public final float getHeight() {
        return mHeight + mPadding.top + mPadding.bottom;
    }

    /**
     * <p>Gets the width of the component with or without padding and margins.</p>
     *
     * @param edge
     *        Whether the size includes padding and margins or not, possible values
     *        are {@link #EDGE_INNER}, {@link #EDGE_OWN} and {@link #EDGE_OUTER}.
     * @return The width with or without padding and margins
     */
    public float getWidth(int edge) {
        if (edge == EDGE_OWN) {
            return mWidth;
        } else if (edge == EDGE_INNER) {
            // Margins lie inside the own width. For example, width 100 with margins of 10 gives an
            // inner width of 80.
            return mWidth - mMargin.left - mMargin.right;
        } else {
            return getWidth();
        }
    }

    /**
     * <p>Gets the height of the component with or without padding and margins.</p>
     *
     * @param edge
     *        Whether the size includes padding and margins or not, possible values
     *        are {@link #EDGE_INNER}, {@link #EDGE_OWN} and {@link #EDGE_OUTER}.
     * @return The height with or without padding and margins
     */
    public float getHeight(int edge) {
        if (edge == EDGE_OWN) {
            return mHeight;
        } else if (edge == EDGE_INNER) {
            return mHeight - mMargin.top - mMargin.bottom;
        } else {
            return getHeight();
        }
    }

    /**
     * Gets the transformed width of this component based on its current scaling.
     *
     * @return the total width on the canvas after scaling.
     */
    public final float getTransformedWidth() {
        return getWidth() * mScalingX;
    }

    /**
     * Gets the transformed height of this component based on its current scaling.
     *
     * @return the total height on the canvas after scaling.
     */
    public final float getTransformedHeight() {
        return getHeight() * mScalingY;
    }

    /**
     * Sets the visibility of this component. The visibility may still be false even though this is
     * set to true, if any of its ancestral components are set to false.
     *
     * @param visible the visibility.
     */
    public void setVisible(boolean visible) {
        // Nothing happens when the flag is unchanged, so listeners fire only on real transitions.
        if (visible != mSetToVisible) {
            mSetToVisible = visible;
            updateVisibility();
        }
    }

    /**
     * Gets the set visibility of this component. By default, this is true.
     *
     * @return the visibility.
     */
    public final boolean isSetToVisible() {
        return mSetToVisible;
    }

    /**
     * Checks if this component is actually visible to the user or not. The visibility is false if
     * any of its ancestral components are not visible.
     *
     * @return true if this component is visible.
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Recursively updates the visibility of this and all descendants.
     */
    protected void updateVisibility() {
        // A component is visible only if its own flag is set and its parent is actually visible.
        // With no parent, only its own flag counts.
        boolean visible = (mParent != null ? mSetToVisible && mParent.mVisible : mSetToVisible);
        if (visible != mVisible) {
            visibilityChanged(visible);
        }
    }

    /**
     * Callback for when the visibility has changed.
     *
     * @param visible the new visibility value.
     */
    protected void visibilityChanged(boolean visible) {
        mVisible = visible;

        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyVisibilityChanged(this, visible);
        }

        int c = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < c; i++){
            Component child = mChildren.get(i);
            // The change is passed down to children whose resulting visibility differs; children
            // that are set invisible stay invisible.
            boolean v = visible && child.mSetToVisible;
            if (v != child.mVisible) {
                child.visibilityChanged(v);
            }
        }
    }

    /**
     * Sets the custom drawing order of this component. By default, all components of the same order
     * are where the component was inserted in the list, all compared to other orders.
     *
     * @param order the order of this component.
     */
    public final void setOrder(float order) {
        mOrder = order;

        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyOrderSet(this, order);
        }
    }

    /**
     * Gets the order value of this component.
     *
     * @return the order value.
     */
    public final float getOrder() {
        return mOrder;
    }

    /**
     * <p>Sets whether the children of this component are sorted by their order value
     * (see {@link #setOrder(float)}) when drawn.</p>
     *
     * @param enabled flag indicating if sorting should be enabled for this component
     */
    public void setSortingEnabled(boolean enabled) {
        mChildSortingEnabled = enabled;
    }

    /**
     * <p>Sets whether this component is skipped when drawn outside the culling area, or outside
     * the canvas if no culling area is set.</p>
     *
     * @param enabled flag indicating if culling should be enabled for this component
     */
    public void setCullingEnabled(boolean enabled) {
        mCullingEnabled = enabled;
    }

    /**
     * <p>Sets culling area with inherited with placement in the current coordinate system.</p>
     *
     * <p>This means, a culling area is an absolute placement on the canvas, regardless of how or
     * where this component is placed itself, or its parent components.</p>
     *
     * @param left
     *         the x position of the area's left corner in the current coordinate system
     * @param top
     *         the y position of the area's top corner in the current coordinate system
     * @param right
     *         the x position of the area's right corner in the current coordinate system
     * @param bottom
     *         the y position of the area's bottom corner in the current coordinate system
     */
    public void setCullingArea(float left, float top, float right, float bottom) {
        if (mCullingArea == null) {
            mCullingArea = new RectF();
        }

        mCullingArea.set(left, top, right, bottom);
        mAffectsDrawingState = true;
    }

    /**
     * <p>Sets culling area with inherited with placement in the current coordinate system.</p>
     *
     * <p>This means, a culling area is an absolute placement on the canvas, regardless of how or
     * where this component is placed itself, or its parent components.</p>
     *
     * @param cullingArea rectangular area with placements in current coordinate system
     */
    public void setCullingArea(RectF cullingArea) {
        setCullingArea(cullingArea.left, cullingArea.top,
                cullingArea.right, cullingArea.bottom);
    }

    /**
     * Gets the culling area set for this component.
     *
     * @return culling area of this component, or null if none is set.
     */
    public final RectF getCullingArea() {
        return mCullingArea;
    }

    /**
     * <p>Checks whether this component was culled, and so not drawn, the last time culling
     * was checked.</p>
     *
     * @return <code>true</code> if component has met criteria for culling, <code>false</code>
     *       otherwise
     */
    public final boolean isCulled() {
        return mCulled;
    }

    /**
     * Sets the alpha level of this component.
     *
     * @param alpha the alpha level, between 0.0f and 1.0f, 1.0f is fully visible.
     */
    public void setAlpha(float alpha) {
        // Inputs below 0.5/255 would round to 0 and inputs above 1 - 0.5/255 would round to 255,
        // so they are snapped directly. Only the low end marks the component transparent, which
        // makes drawSelf skip onDraw.
        if (alpha < ALPHA_PRESICION) {
            mPaint.setAlpha(0);
            mTransparent = true;
        } else if (alpha > 1.0f - ALPHA_PRESICION) {
            mPaint.setAlpha(255);
            mTransparent = false;
        } else {
            // Converts to the paint's 0..255 range with rounding. For example, 0.5 gives
            // round(127.5) = 128.
            final int a = Math.round(alpha * 255.0f);
            mPaint.setAlpha(a);
            mTransparent = false;
        }

        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyAlphaChanged(this, alpha);
        }
    }

    /**
     * <p>Sets alpha value for all descendants of this component (alpha value in percentages, where
     * 0.0f is transparent and 1.0f is non-transparent).</p>
     *
     * <p>Note: Method will NOT affect this component.</p>
     *
     * @param alpha the alpha value applied to all descendants
     */
    public void setDescendantAlpha(float alpha) {
        mDescendantAlpha = alpha;
        if (alpha != 1.0f) {
            mAffectsDrawingState = true;
        }
    }

    /**
     * Returns the alpha (opacity/transparency) of the component.
     *
     * @return alpha value (0.0f is transparency, 1.0f opacity)
     */
    public float getAlpha() {
        // The result is quantized to steps of 1/255. For example, after setAlpha(0.5) this returns
        // 128/255, about 0.502.
        return mPaint.getAlpha() * (1.0f / 255.0f);
    }

    /**
     * Sets the background color.
     *
     * @param argb the ARGB color.
     */
    public void setBackgroundColor(int argb) {
        // A color of 0 removes the background paint rather than storing a transparent color.
        if (argb == 0) {
            clearBackgroundColor();
        } else {
            if (mBackgroundPaint == null) {
                mBackgroundPaint = new Paint();
            }
            mBackgroundPaint.setColor(argb);
        }
    }

    /**
     * <p>Quickly sets an opaque background color.</p>
     *
     * <p>Shorthand notation for <code>setBackgroundColor(0xff000000 | rgb)</code>
     *
     * @param rgb New RGB color for background
     */
    public void setBackgroundColorRgb(int rgb) {
        setBackgroundColor(0xff000000 | rgb);
    }

    /**
     * Gets the background color.
     *
     * @return the ARGB color.
     */
    public int getBackgroundColor() {
        return mBackgroundPaint != null ? mBackgroundPaint.getColor() : 0;
    }

    /**
     * Clears the background color of the component.
     */
    public void clearBackgroundColor() {
        mBackgroundPaint = null;
    }

    /**
     * <p>Sets another paint object for component.</p>
     *
     * <p>Used for direct styling of paint object used for images and texts.</p>
     *
     * @param paint paint to use to draw content
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /**
     * <p>Gets the paint.</p>
     *
     * <p>If not set specifically, it's default paint object will be returned.</p>
     *
     * @return The paint currently used to draw this component
     * @see #setPaint(Paint)
     */
    public final Paint getPaint() {
        return mPaint;
    }

    /**
     * <p>Sets a pivot offset for the alignment of the component.</p>
     *
     * <p>This value tells how to align the related component to it's defined position (x, y).</p>
     *
     * @param pivotX value for alignment around x-axes, where <code>0.0f</code> indicates left,
     *      <code>0.5f</code> indicates center and <code>1.0f</code> indicates right
     * @param pivotY value for alignment around y-axes, where <code>0.0f</code> indicates top,
     *      <code>0.5f</code> indicates center and <code>1.0f</code> indicates bottom
     */
    public void setPivotPoint(float pivotX, float pivotY) {
        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    /**
     * Gets the pivot point of the component.
     *
     * @return the x value of the pivot point relative to the component between
     *      {@link #LEFT} and {@link #RIGHT}.
     */
    public final float getPivotPointX() {
        return mPivotX;
    }

    /**
     * Gets the pivot point of the component.
     *
     * @return the y value of the pivot point relative to the component between
     *      {@link #TOP} and {@link #BOTTOM}.
     */
    public final float getPivotPointY() {
        return mPivotY;
    }

    /**
     * <p>Sets the scaling of the component.</p>
     *
     * <p>Scaling on any axis less than 1.0f will make the component smaller and more than 1.0f will
     * increase the size of the component. Negative values inverts the component along that axis.
     * </p>
     *
     * @param scaling factor to scale by
     *
     * @see #setScaling(float, float)
     */
    public void setScaling(float scaling) {
        setScaling(scaling, scaling);
    }

    /**
     * <p>Sets the scaling of the component.</p>
     *
     * <p>Scaling on any axis less than 1.0f will make the component smaller and more than 1.0f will
     * increase the size of the component. Negative values inverts the component along that axis.
     * </p>
     *
     * @param scalingX
     *        value for x scaling (horizontal)
     * @param scalingY
     *        value for y scaling (vertical)
     */
    public void setScaling(float scalingX, float scalingY) {
        mScalingX = scalingX;
        mScalingY = scalingY;
        // The flag lets drawing skip the matrix path when the scaling is exactly 1 on both axes.
        mScaled = (mScalingX != 1.0F || mScalingY != 1.0F);
    }

    /**
     * <p>Sets scaling to match a specific size. Each axis is scaled separately, so the aspect
     * ratio of the component may change.</p>
     *
     * @param width New width for component
     * @param height New height for component
     */
    public void setScalingToSize(float width, float height) {
        // Scaling is computed against the outer size, padding included. For example, an outer
        // width of 50 scaled to 200 gives 4.
        float scaleX = width/getWidth();
        float scaleY = height/getHeight();
        setScaling(scaleX, scaleY);
    }

    /**
     * <p>Sets scaling to match specific size without altering the aspect ratio of the
     * component.</p>
     *
     * <p>The <code>fitToTarget</code> parameter is set to true if the scaled component should fit
     * inside the destination area, selecting the smallest scaling between the two axes. To
     * instead make the scaled component fill the destination area, select the scaling of the
     * largest axis with <code>fitToTarget</code> set to false.</p>
     *
     * @param width New width for component
     * @param height New height for component
     * @param fitToTarget true if component should fit inside the target area,
     *        false if it should cover the area
     */
    public void setScalingToSizeKeepAspect(float width, float height, boolean fitToTarget) {
        float scaleX = width/getWidth();
        float scaleY = height/getHeight();
        float f;

        if (fitToTarget) {
            // Fitting takes the smaller factor so both axes fit; covering takes the larger so both
            // axes are filled.
            f = Math.min(scaleX, scaleY);
        } else {
            f = Math.max(scaleX, scaleY);
        }

        setScaling(f, f);
    }

    /**
     * Gets the scaling factor on the x axis for this component.
     *
     * @return the scaling factor on the x axis.
     */
    public final float getScalingX() {
        return mScalingX;
    }

    /**
     * Gets the scaling factor on the y axis for this component.
     *
     * @return the scaling factor on the y axis.
     */
    public final float getScalingY() {
        return mScalingY;
    }

    /**
     * <p>Sets the rotation of the component.</p>
     *
     * <p>When rotating the component it is rotated clockwise (around z-axis) depending on the pivot
     * point around center, the angle is given in degrees between 0.0f and 360.0f.</p>
     *
     * @param rotationZ the rotation in degrees (z axis).
     * @see #setRotation(float, float, float)
     */
    public void setRotation(float rotationZ) {
        // The single-angle form clears any earlier x and y rotation.
        mRotationX = 0.0f;
        mRotationY = 0.0f;
        mRotationZ = rotationZ;
        mRotated = (mRotationZ != 0.0F);
    }

    /**
     * Sets the rotation of the component, around x, y and z axis.
     *
     * @param rotationX
     *        value x rotation
     * @param rotationY
     *        value y rotation
     * @param rotationZ
     *        value z rotation
     *
     * @see #setRotation(float)
     */
    public void setRotation(float rotationX, float rotationY, float rotationZ) {
        mRotationX = rotationX;
        mRotationY = rotationY;
        mRotationZ = rotationZ;
        mRotated = (mRotationZ != 0.0F || mRotationY != 0.0F || mRotationX != 0.0F);
    }

    /**
     * Gets the x rotation of the component.
     *
     * @return the x rotation in degrees.
     * @see #setRotation(float)
     */
    public final float getRotationX() {
        return mRotationX;
    }

    /**
     * Gets the y rotation of the component.
     *
     * @return the y rotation in degrees.
     * @see #setRotation(float)
     */
    public final float getRotationY() {
        return mRotationY;
    }

    /**
     * Gets the z rotation of the component.
     *
     * @return the z rotation in degrees.
     * @see #setRotation(float)
     */
    public final float getRotationZ() {
        return mRotationZ;
    }

    /**
     * Sets the outer padding of the component, quick setter method for all sides.
     *
     * @param padding the padding in all directions.
     */
    public void setOuterPadding(float padding) {
        setOuterPadding(padding, padding, padding, padding);
    }

    /**
     * <p>Sets padding around the component.</p>
     *
     * <p>Padding will be calculated outside of component but inside parent component scaling.
     * Values are set in screen layout pixel density coordinates.</p>
     *
     * @param padding Paddings set for component
     */
    public void setOuterPadding(Rect padding) {
        mPadding.set(padding);
    }

    /**
     * <p>Sets padding around the component.</p>
     *
     * <p>Padding will be calculated outside of component but inside parent component scaling.
     * Values are set in screen layout pixel density coordinates.</p>
     *
     * @param padding Paddings set for component
     */
     public void setOuterPadding(RectF padding) {
        mPadding.set(padding);
     }

     /**
      * <p>Sets padding around the component.</p>
      *
      * <p>Padding will be calculated outside of component but inside parent component scaling.
      * Values are set in screen layout pixel density coordinates.</p>
      *
      * @param left left padding
      * @param top top padding
      * @param right right padding
      * @param bottom bottom padding
      */
     public void setOuterPadding(float left, float top, float right, float bottom) {
        mPadding.set(left, top, right, bottom);
     }

     /**
      * <p>Gets the padding around the component.</p>
      *
      * <p>By default this will be empty values.</p>
      *
      * @return padding values in screen layout pixel density coordinates
      */
     public final RectF getOuterPadding() {
        return mPadding;
     }

     /**
      * <p>Sets margin around the component, quick setter method for all sides.</p>
      *
      * @param margin to set around all sides of component
      */
     public void setInnerMargin(float margin) {
         setInnerMargin(margin, margin, margin, margin);
     }

     /**
      * <p>Sets margin around the component.</p>
      *
      * <p>Margin will be subtracted by the component size. Values are set in screen layout pixel
      * density coordinates.</p>
      *
      * @param margin
      *        Margins set for component
      */
    public void setInnerMargin(Rect margin) {
        mMargin.set(margin);
    }

    /**
     * <p>Sets margin around the component.</p>
     *
     * <p>Margin will be subtracted by the component size. Values are set in screen layout pixel
     * density coordinates.</p>
     *
     * @param margin
     *        Margins set for component
     */
    public void setInnerMargin(RectF margin) {
        mMargin.set(margin);
    }

    /**
     * <p>Sets margins around the component.</p>
     *
     * <p>Margins will be subtracted by the component size. Values are set in screen layout
     * pixel density coordinates.</p>
     *
     * @param left left margin
     * @param top top a margin
     * @param right right margin
     * @param bottom bottom margin
     */
    public void setInnerMargin(float left, float top, float right, float bottom) {
        mMargin.set(left, top, right, bottom);
    }

    /**
     * <p>Gets the margins around the component.</p>
     *
     * <p>By default this will be empty values.</p>
     *
     * @return margins in screen layout pixel density coordinates
     */
    public final RectF getInnerMargin() {
        return mMargin;
    }

    /**
     * <p>Setup rectangular clipping area for component.</p>
     *
     * <p>The clip area will cause drawn content to be cut to fit in it by using canvas clipping.
     * The clipping mode depends on what value supplied to <code>clipMode</code>
     * parameter:</p>
     * <ul>
     *   <li><em>CLIP_AUTO</em> - Component-local and its own bounds</li>
     *   <li><em>CLIP_NONE</em> - No clipping</li>
     *   <li><em>CLIP_COMPONENT_LOCAL</em> - Component-local clipping to specified rectangle</li>
     *   <li><em>CLIP_SCREEN_GLOBAL</em> - Screen-global clipping to specified rectangle</li>
     * </ul>
     *
     * <p>See {@link #setAutoClipping()} to easily enable component bounds clipping
     * and {@link #setNoClipping()} to disable clipping.</p>
     *
     * @param clipMode Clip mode
     * @param clipArea Area to clip component drawing to, or null to disable clipping
     */
    public void setClip(int clipMode, Rect clipArea) {
        if (clipArea != null) {
            setClip(clipMode, clipArea.left, clipArea.top, clipArea.right, clipArea.bottom);
        } else {
            setNoClipping();
        }
    }

    /**
     * <p>Setup rectangular clipping area for component.</p>
     *
     * <p>The clip area will cause drawn content to be cut to fit in it by using canvas clipping.
     * The clipping mode depends on what value supplied to <code>clipMode</code>
     * parameter:</p>
     * <ul>
     *   <li><em>CLIP_AUTO</em> - Component-local and its own bounds</li>
     *   <li><em>CLIP_NONE</em> - No clipping</li>
     *   <li><em>CLIP_COMPONENT_LOCAL</em> - Component-local clipping to specified rectangle</li>
     *   <li><em>CLIP_SCREEN_GLOBAL</em> - Screen-global clipping to specified rectangle</li>
     * </ul>
     *
     * <p>See {@link #setAutoClipping()} to easily enable component bounds clipping
     * and {@link #setNoClipping()} to disable clipping.</p>
     *
     * @param clipMode Clip mode
     * @param clipArea Area to clip component drawing to, or null to disable clipping
     */
    public void setClip(int clipMode, RectF clipArea) {
        if (clipArea != null) {
            setClip(clipMode, clipArea.left, clipArea.top, clipArea.right, clipArea.bottom);
        } else {
            setNoClipping();
        }
    }

    /**
     * <p>Setup rectangular clipping area for component (used by clipping mode
     * <code>CLIP_COMPONENT_LOCAL</code> and <code>CLIP_SCREEN_GLOBAL</code>.</p>
     *
     * <p>The clip area will cause drawn content to be cut to fit in it by using canvas clipping.
     * </p>
     *
     * @param clipMode       Clip mode (must be either <code>CLIP_COMPONENT_LOCAL</code> or
     *                       <code>CLIP_SCREEN_GLOBAL</code>)
     * @param clipAreaLeft   Clip area left (for clipping mode
     *                       <code>CLIP_COMPONENT_LOCAL</code> relative to component bounds).
     * @param clipAreaTop    Clip area top (for clipping mode
     *                       <code>CLIP_COMPONENT_LOCAL</code> relative to component bounds).
     * @param clipAreaRight  Clip area right
     * @param clipAreaBottom Clip area bottom
     *
     * @see #setClip(int, android.graphics.Rect)
     */
    public void setClip(int clipMode, float clipAreaLeft, float clipAreaTop, float clipAreaRight,
            float clipAreaBottom) {
        mClipMode = clipMode;

        if (mClip == null) {
            mClip = new RectF(
                    clipAreaLeft, clipAreaTop, clipAreaRight, clipAreaBottom);
        } else {
            mClip.set(clipAreaLeft, clipAreaTop, clipAreaRight, clipAreaBottom);
        }
    }

    /**
     * Enables automatic clipping with component bounds.
     */
    public void setAutoClipping() {
        mClipMode = CLIP_AUTO;
    }

    /**
     * Disables clipping.
     */
    public void setNoClipping() {
        mClipMode = CLIP_NONE;
    }

    /**
     * <p>Mirrors the layout of the children.</p>
     *
     * <p>Can be used when UI is loaded while Android locale is in a language with a default
     * layout where the text (or pictures) is read from right to left, instead of left to right,
     * as in English, etc.</p>
     */
    public void mirrorLayout() {
        if (!isPreventingLayoutMirroring()) {
            mMirrored = !mMirrored;

            int c = mChildren != null ? mChildren.size() : 0;

            for (int i = 0; i < c; i++) {
                Component ch = mChildren.get(i);

                if (!ch.isPreventingLayoutMirroring()) {
                    // The child's x is reflected around getPointX(0.5). For example, with a
                    // width of 200 and a left pivot, x 30 becomes 100 + (100 - 30) = 170.
                    float ofsX = ch.mX - getPointX(0.5f);

                    ch.setPosition(getPointX(0.5f) - ofsX, ch.mY);
                    // The pivot and the left/right padding are flipped together, so the child's
                    // content edge mirrors along with its position.
                    ch.setPivotPoint(1.0f - ch.mPivotX, ch.mPivotY);

                    RectF p = ch.mPadding;
                    ch.setOuterPadding(p.right, p.top, p.left, p.bottom);

                    // The child toggles its own mirrored flag and mirrors its own children in
                    // turn.
                    ch.mirrorLayout();
                }
            }
        }
    }

    /**
     * Checks if the layout of the children has been mirrored.
     *
     * @return true if mirrored.
     */
    public boolean isMirrored() {
        return mMirrored;
    }

    /**
     * Sets if the layout mirroring of the component should be disabled.
     *
     * @param disable set true if layout mirroring is to be disabled.
     */
    public void setPreventLayoutMirroring(boolean disable) {
        mPreventLayoutMirroring = disable;
    }

    /**
     * Checks if layout mirroring is disabled for this component.
     *
     * @return true if layout mirroring is disabled.
     */
    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    /**
     * <p>Measures the bounds of this component and its visible descendants, relative to the
     * position of this component.</p>
     *
     * <p>Scaling and rotation are not taken into account.</p>
     *
     * @return the bounds of this component, in pixels.
     * @see #measureBounds(boolean, boolean)
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    /**
     * <p>Measures the bounds of this component and its visible descendants, relative to the
     * position of this component.</p>
     *
     * <p>Scaling and rotation are not taken into account.</p>
     *
     * <p>The <code>dest</code> in the arguments is used for the return value and will be
     * returned after having been changed, as a service to minimize garbage in drawing loops.</p>
     *
     * @param dest the object to store the bounds in, if null a new object
     *      will be created and returned. This may be same object as will be returned.
     * @return the bounds of this component, in pixels.
     * @see #measureBounds(boolean, boolean)
     */
    public RectF measureBounds(RectF dest) {
        // Passing the negated own position cancels it, so the bounds come out relative to this
        // component's position.
        return measureBounds(true, true, dest, -mX, -mY);
    }

    /**
     * <p>Measures the bounds of this component, without rotation and scaling.</p>
     *
     * @param includeSelf
     *        setting this to false will have the bounds calculated ONLY on children, it does not
     *        include position, size and margins/padding of the component
     * @param includeDescendants
     *        setting this to false will have the bounds calculated ONLY on self, it does not
     *        include children
     * @return the bounds of this component
     * @see #measureBounds(RectF)
     */

    public RectF measureBounds(boolean includeSelf, boolean includeDescendants) {
        return measureBounds(includeSelf, includeDescendants, null, -mX, -mY);
    }

    /**
     * <p>Measures the bounds of this component, without rotation and scaling.</p>
     *
     * <p>The <code>dest</code> in the arguments is used for the return value, and will be
     * returned after having been changed, as a service to minimize garbage in drawing loops.</p>
     *
     * @param includeSelf
     *        setting this to false will have the bounds calculated ONLY on children, it does not
     *        include position, size or margins/padding of the calling component
     * @param includeDescendants
     *        setting this to false will have the bounds calculated ONLY on self, it does not
     *        include children
     * @param dest
     *        the object to store the bounds in, if null a new object will be created and returned.
     *        This may be same object as will be returned.
     * @return the bounds of this component
     * @see #measureBounds(RectF)
     */
    public RectF measureBounds(boolean includeSelf, boolean includeDescendants, RectF dest) {
        return measureBounds(includeSelf, includeDescendants, dest, -mX, -mY);
    }

    /**
     * Internal method that measures the bounds recursively through the descendants.
     *
     * @param includeSelf whether the bounds of this component are included
     * @param includeDescendants whether the bounds of the visible descendants are included
     * @param dest the object to store the bounds in, or null to create a new one
     * @param x x offset of the parent
     * @param y y offset of the parent
     * @return the bounds
     */
    protected RectF measureBounds(
            boolean includeSelf, boolean includeDescendants, RectF dest, float x, float y) {
        if (dest == null) {
            dest = new RectF();
        }

        float minX;
        float minY;
        float maxX;
        float maxY;

        // The own rectangle spans point LEFT to RIGHT around the pivot, padding included.
        if (includeSelf) {
            minX = mX + x + getPointX(0.0f);
            minY = mY + y + getPointY(0.0f);
            maxX = mX + x + getPointX(1.0f);
            maxY = mY + y + getPointY(1.0f);
        } else {
            minX = Float.MAX_VALUE;
            minY = Float.MAX_VALUE;
            maxX = -Float.MAX_VALUE;
            maxY = -Float.MAX_VALUE;
        }

        if (includeDescendants) {
            float ox = x + mX;
            float oy = y + mY;
            int c = mChildren != null ? mChildren.size() : 0;
            for (int i = 0; i < c; i++) {
                Component child = mChildren.get(i);

                // This uses the set flag rather than the effective visibility, so the result does
                // not depend on the ancestors.
                if (child.mSetToVisible) {
                    float cminX;
                    float cminY;
                    float cmaxX;
                    float cmaxY;

                    int nbr = child.getNbrChildren();
                    // The child's subtree is measured into dest, which serves as scratch here; it
                    // is overwritten with the final result at the end.
                    if (nbr != 0) {
                        child.measureBounds(true, true, dest, ox, oy);
                        cminX = dest.left;
                        cminY = dest.top;
                        cmaxX = dest.right;
                        cmaxY = dest.bottom;
                    } else {
                        cminX = child.mX + ox + child.getPointX(0.0f);
                        cminY = child.mY + oy + child.getPointY(0.0f);
                        cmaxX = child.mX + ox + child.getPointX(1.0f);
                        cmaxY = child.mY + oy + child.getPointY(1.0f);
                    }

                    if (cminX < minX) {
                        minX = cminX;
                    }
                    if (cminY < minY) {
                        minY = cminY;
                    }
                    if (cmaxX > maxX) {
                        maxX = cmaxX;
                    }
                    if (cmaxY > maxY) {
                        maxY = cmaxY;
                    }
                }
            }
        }

        dest.set(minX, minY, maxX, maxY);
        return dest;
    }

    /**
     * <p>Creates a bitmap image of this component.</p>
     *
     * <p>This feature may be of use in situations where a static image of the scene needs to be
     * generated on the fly for performance reasons.</p>
     *
     * @return a bitmap with transparent background, sized to the transformed size of the
     *      component
     */
    public Bitmap createBitmap() {
        return createBitmap(null, 0);
    }

    /**
     * <p>Creates a bitmap image of this component.</p>
     *
     * <p>This feature may be of use in situations where a static image of the scene needs to be
     * generated on the fly for performance reasons.</p>
     *
     * @param padding number of pixels around the bitmap
     * @return a bitmap with transparent background, sized to the transformed size of the
     *      component plus the padding
     */
    public Bitmap createBitmap(int padding) {
        return createBitmap(null, padding);
    }

    /**
     * <p>Creates a bitmap image of this component.</p>
     *
     * <p>This feature may be of use in situations where a static image of the scene needs to be
     * generated on the fly for performance reasons.</p>
     *
     * @param bitmap the bitmap to draw on, or null to create a new one
     * @return the bitmap with transparent background that the component was drawn on
     * @see #createBitmap()
     * @see #createBitmap(int)
     */
    public Bitmap createBitmap(Bitmap bitmap) {
        return createBitmap(bitmap, 0);
    }

    /**
     * <p>Creates a bitmap image of this component.</p>
     *
     * <p>This feature may be of use in situations where a static image of the scene needs to be
     * generated on the fly for performance reasons.</p>
     *
     * @param bitmap bitmap to draw on, or null to create a new one
     * @param padding number of pixels around the bitmap
     * @return the bitmap with transparent background that the component was drawn on
     */
    public Bitmap createBitmap(Bitmap bitmap, int padding) {
        // An invisible component would draw nothing, so it is forced visible for the capture.
        // mVisible is set directly as well because an invisible ancestor would otherwise keep it
        // false.
        boolean resetVisible = !mVisible;
        boolean resetVisibleFlag = mSetToVisible;

        if (resetVisible) {
            setVisible(true);
            mVisible = true;
        }

        // The size follows the scaled size. abs() keeps a mirrored (negative) scaling from giving
        // a negative bitmap size. For example, width 100.2 with scaling -1 gives ceil(-100.2) =
        // -100, then 100, and with padding 4 the bitmap is 108 pixels wide.
        int w = (int)Math.abs(Math.ceil(getTransformedWidth())) + padding * 2;
        int h = (int)Math.abs(Math.ceil(getTransformedHeight())) + padding * 2;

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            // A reused bitmap is cleared to fully transparent before drawing, and it is not
            // resized to the component.
            bitmap.eraseColor(0);
        }

        Canvas c = new Canvas(bitmap);
        drawAt(c, padding, padding, Component.LEFT, Component.TOP);

        // Restores the caller's visibility flag, then forces mVisible back to false, because it
        // was false before the capture.
        if (resetVisible) {
            setVisible(resetVisibleFlag);
            mVisible = false;
        }

        return bitmap;
    }

    /**
     * <p>Gets the left position, in pixels, where the component was last drawn.</p>
     *
     * @return left position in pixels,
     *         or <code>NO_POSITION</code> if the component has not been drawn.
     */
    public final int getDrawnLeft() {
        return mDrawnLeft;
    }

    /**
     * <p>Gets the top position, in pixels, where the component was last drawn.</p>
     *
     * @return top position in pixels,
     *         or <code>NO_POSITION</code> if the component has not been drawn.
     */
    public final int getDrawnTop() {
        return mDrawnTop;
    }

    /**
     * <p>Draws the component at a different location from what is defined.</p>
     *
     * <p>For position use the location defined by the <code>x</code> and <code>y</code>
     * parameter. Any style that has been set will be applied.</p>
     *
     * @param canvas Canvas to draw component onto
     * @param x x location for drawing the component
     * @param y y location for drawing the component
     */
    public final void drawAt(Canvas canvas, float x, float y) {
        // The position is swapped in temporarily and restored afterwards, so drawing at another
        // place leaves the component's stored position unchanged.
        float bx = mX;
        float by = mY;
        mX = x;
        mY = y;

        // Uses the scene's shared state stack when there is a scene. Without a scene a fresh state
        // is built for each call.
        draw(canvas, 0.0f, 0.0f, mScene != null ? mScene.getDrawingStateStack()
                : new DrawingState());

        mX = bx;
        mY = by;
    }

    /**
     * <p>Draws the component directly at position in canvas with given function parameters.</p>
     *
     * <p>For position use the location defined by the <code>x</code> and <code>y</code> parameter.
     * </p>
     *
     *
     * @param canvas Canvas to draw component onto
     * @param x pixel x position for drawing the component
     * @param y pixel y position for drawing the component
     * @param pivotOfX pivot point for the horizontal position (x axis comparison)
     * @param pivotOfY pivot point for the vertical position (y axis comparison)
     */
    public final void drawAt(Canvas canvas, float x, float y, float pivotOfX, float pivotOfY) {
        // The pivot offset is based on the scaled size, unlike setPosition with pivots, so the
        // given point lines up with what is actually drawn.
        float fx = x - (pivotOfX - mPivotX) * getTransformedWidth();
        float fy = y - (pivotOfY - mPivotY) * getTransformedHeight();
        drawAt(canvas, fx, fy);
    }

    /**
     * <p>Draws the component.</p>
     *
     * <p>The drawing may not look the same every time since it can be modified by animations
     * etc.</p>
     *
     * @param canvas Canvas to draw component onto
     */
    public final void draw(Canvas canvas) {
        draw(canvas, 0.0f, 0.0f, mScene != null ? mScene.getDrawingStateStack()
                : new DrawingState());
    }

    /**
     * <p>Draws the component and its children.</p>
     *
     * @param canvas Canvas to draw component onto
     * @param offsetX
     *        horizontal world position of the parent
     * @param offsetY
     *        vertical world position of the parent
     * @param drawingState drawing state material
     */
    public void draw(Canvas canvas, float offsetX, float offsetY, DrawingState drawingState) {
        if (mSetToVisible) {
            offsetX += mX;
            offsetY += mY;

            float width = mWidth + mPadding.left + mPadding.right;
            float height = mHeight + mPadding.top + mPadding.bottom;

            float paddingX = -mPivotX * width + mPadding.left;
            float paddingY = -mPivotY * height + mPadding.top;

            // The drawn position is truncated to whole pixels. It stays NO_POSITION until the
            // first draw in which the component is set to visible.
            mDrawnLeft = (int)(offsetX + paddingX);
            mDrawnTop = (int)(offsetY + paddingY);

            // Only components that change camera, culling area or descendant alpha push a new
            // state. Others pass the parent's state object through unchanged.
            if (mAffectsDrawingState) {
                drawingState = drawingState.createFrom(this);
            }

            // Culling is tested against the unscaled, unrotated rectangle at the truncated drawn
            // position. A culled component draws neither itself nor its children.
            boolean cull = mCullingEnabled && cull(canvas, mDrawnLeft, mDrawnTop,
                                    width, height, drawingState.mCullingArea);

            if (!cull) {
                Camera camera3d = drawingState.mCamera3d;

                if (camera3d != null) {
                    /*
                     * 3d implementation
                     *
                     * A camera is used to apply transformations to the canvas before drawing
                     * anything. We can then draw things normally and get the 3d effects.
                     *
                     * A matrix needs to be kept for the components pivot point and setScaling.
                     */

                    // This will be used and finally reset, don't change it in between.
                    Matrix temp3dMatrix = drawingState.mTempMatrix3d;

                    // Every camera save is matched by a restore. In 2D projection the restore
                    // happens before the children are drawn; in the other case it happens after,
                    // so children stack their camera transforms on top of this one.
                    camera3d.save();

                    // Begin 3D transformations
                    camera3d.translate(mX, -mY, mZ);
                    if (mRotated) {
                        if (mRotationZ != 0.0f){
                            camera3d.rotateZ(mRotationZ);
                        }
                        if (mRotationY != 0.0f){
                            camera3d.rotateY(-mRotationY);
                        }
                        if (mRotationX != 0.0f){
                            camera3d.rotateX(mRotationX);
                        }
                    }

                    // Get the matrix
                    camera3d.getMatrix(temp3dMatrix);

                    /*
                     * The camera transformations removes the position. All translations and
                     * post-camera operations have to be added again manually.
                     */
                    if (mScaled) {
                        temp3dMatrix.preScale(mScalingX, mScalingY);
                    }
                    // The pivot and padding offset is pre-applied, so it is scaled together with
                    // the content and the pivot stays fixed under scaling.
                    temp3dMatrix.preTranslate(paddingX, paddingY);

                    // Concatenate the camera matrix
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.concat(temp3dMatrix);

                    // Draw
                    drawSelf(canvas, drawingState);
                    // In 2D projection the camera is rolled back before the children are drawn, so
                    // they see only this component's flattened result.
                    if (mProjection == PROJECTION_2D) {
                        // Roll back on third dimension
                        camera3d.restore();

                        if (mChildren != null) {
                            if (mClipMode != CLIP_NONE) {
                                setupClipping(canvas);
                            }

                            // Children are positioned relative to the component's origin, not
                            // relative to the padded content corner.
                            canvas.translate(-paddingX, -paddingY);

                            // Draw children but disable camera projection
                            drawingState.mCamera3d = null;
                            drawChildren(canvas, offsetX, offsetY, drawingState);
                            drawingState.mCamera3d = camera3d;

                            if (mClipMode != CLIP_NONE) {
                                canvas.restore();
                            }
                        }

                        // Restore to initial canvas state
                        canvas.restore();
                    } else {
                        // Restore to initial canvas state
                        canvas.restore();

                        // Children are drawn with the camera transformations of this component
                        if (mChildren != null) {
                            // The canvas is already restored at this point; children pick up this
                            // component's transform only through the still-applied camera.
                            drawChildren(canvas, offsetX, offsetY, drawingState);
                        }

                        // Restore to initial camera state
                        camera3d.restore();
                    }
                } else {
                    /*
                     * Pure 2d drawing. Transformations are applied moving backwards via the pivot
                     * point, rotating around the pivot point and then moving to the actual
                     * position.
                     */
                    if (mScaled || mRotationZ != 0) {
                        // This will be used and finally reset, don't change it in between.
                        Matrix matrix = drawingState.mTempMatrix3d;

                        // The matrix is built as pivot/padding offset, then scale, then rotation,
                        // then position. This makes scaling and rotation happen around the pivot
                        // point.
                        matrix.setTranslate(paddingX, paddingY);

                        if (mScaled) {
                            matrix.postScale(mScalingX, mScalingY);
                        }
                        if (mRotated) {
                            // The rotation is negated so that positive values match the direction
                            // used in the camera path.
                            matrix.postRotate(-mRotationZ);
                        }

                        matrix.postTranslate(mX, mY);

                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        canvas.concat(matrix);

                        if (mClipMode != CLIP_NONE) {
                            setupClipping(canvas);
                        }

                        drawSelf(canvas, drawingState);

                        if (mChildren != null) {
                            canvas.translate(-paddingX, -paddingY);
                            drawChildren(canvas, offsetX, offsetY, drawingState);
                        }

                        if (mClipMode != CLIP_NONE) {
                            canvas.restore();
                        }

                        canvas.restore();
                    } else {
                        /*
                         * Pure translations are done right before drawing.
                         */
                        canvas.translate(mX + paddingX, mY + paddingY);

                        if (mClipMode != CLIP_NONE) {
                            setupClipping(canvas);
                        }

                        if (mHighQuality) {
                            // The draw is scaled up very slightly around drawSelf and then scaled
                            // back. The two factors multiply to very nearly, but not exactly, 1.
                            canvas.scale(1.00001F, 1.00001F);
                            drawSelf(canvas, drawingState);
                            canvas.scale(0.99999F, 0.99999F);
                        } else {
                            drawSelf(canvas, drawingState);
                        }

                        if (mChildren != null) {
                            canvas.translate(-paddingX, -paddingY);
                            drawChildren(canvas, offsetX, offsetY, drawingState);
                            // The padding part was already undone before the children were drawn,
                            // so only the position remains to subtract.
                            canvas.translate(-mX, -mY);
                        } else {
                            // With no children, the whole translation is undone in a single step.
                            canvas.translate(-paddingX - mX, -paddingY - mY);
                        }

                        if (mClipMode != CLIP_NONE) {
                            canvas.restore();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the background and the content of this component, applying the inherited
     * descendant alpha.
     *
     * @param canvas Canvas to draw on
     * @param drawingState the current drawing state
     */
    protected void drawSelf(Canvas canvas, DrawingState drawingState) {
        // The canvas matrix is captured only when the component is drawn under a camera; in plain
        // 2D drawing it keeps its last value.
        if (mKeepTransformMatrix && drawingState.mTransformed3d) {
            if (mTransformMatrix == null) {
                mTransformMatrix = new Matrix();
            }

            canvas.getMatrix(mTransformMatrix);
        }

        if (mBackgroundPaint != null && mBackgroundPaint.getAlpha() != 0){
            // The background covers only the own size. Padding lies outside it because the canvas
            // origin is already at the padded corner.
            canvas.drawRect(0.0f, 0.0f, mWidth, mHeight, mBackgroundPaint);
        }

        // Content is skipped entirely when this component's own alpha already counts as
        // transparent, whatever the inherited alpha is.
        if (!mTransparent) {
            // Inherited descendant alpha is applied by changing this component's own paint alpha
            // for the length of onDraw and then putting it back. Listeners therefore see two alpha
            // changes per draw. For example, own alpha 0.8 with descendant alpha 0.5 draws at 0.4,
            // which is paint alpha 102.
            if (drawingState.mDescendantAlpha < 1.0f - ALPHA_PRESICION) {
                float alpha = getAlpha();
                setAlpha(alpha * drawingState.mDescendantAlpha);

                // The multiplied alpha may fall under the transparency threshold, in which case
                // onDraw is skipped for this draw only.
                if (!mTransparent) {
                    onDraw(canvas);
                }

                // Restores the alpha read through getAlpha, which is the 0..255 paint value
                // converted back, so the float originally passed to setAlpha is not kept exactly.
                setAlpha(alpha);
            } else {
                onDraw(canvas);
            }
        }
    }

    /**
     * Draws the children on provided canvas, sorted by order if sorting is enabled.
     *
     * @param canvas Canvas to draw on
     * @param offsetX horizontal world position of this component
     * @param offsetY vertical world position of this component
     * @param drawingState the current drawing state
     */
    protected void drawChildren(
            Canvas canvas, float offsetX, float offsetY, DrawingState drawingState) {
        if (mChildSortingEnabled) {
            sortChildren();
            // Sorting is only reached with a non-null children list, because sortChildren reads
            // its size.
            int c = mChildren.size();
            Component[] cc = mSorted;

            for (int i = 0; i < c; i++) {
                cc[i].draw(canvas, offsetX, offsetY, drawingState);
            }

            // The shared sort buffer is emptied after use so it holds no references to children
            // between draws.
            Arrays.fill(mSorted, null);
        } else {
            ArrayList<Component> l = mChildren;
            int c = l.size();

            for (int i = 0; i < c; i++) {
                l.get(i).draw(canvas, offsetX, offsetY, drawingState);
            }
        }
    }

    /**
     * <p>Sets up the clipping on the canvas, based on the clip mode, bounds and position.</p>
     *
     * @param c Canvas to setup clipping for
     */
    private void setupClipping(Canvas c) {
        // Save the canvas to make it able to set clip mode
        c.save(Canvas.CLIP_SAVE_FLAG);

        // This adds a clip save that the caller must pop with canvas.restore when the clip mode is
        // not CLIP_NONE.
        if (mClipMode == CLIP_AUTO) {
            // Size and position is relative, simply clip inside
            c.clipRect(0, 0, mWidth, mHeight);
        } else if (mClip != null) {
            if (mClipMode == Component.CLIP_COMPONENT_LOCAL) {
                // Set up clipping inside component-local coordinates
                c.clipRect(mClip.left, mClip.top, mClip.right, mClip.bottom);
            } else {
                // Clipping is global (screen-bound)

                c.clipRect(
                        -mDrawnLeft + mClip.left, -mDrawnTop + mClip.top,
                        -mDrawnLeft + mClip.right, -mDrawnTop + mClip.bottom);
            }
        }
    }

    /**
     * <p>Culling determines whether this component will be drawn or not.</p>
     *
     * <p>The component is culled when its bounds are completely outside the culling area, or
     * outside the canvas if no culling area is set.</p>
     *
     * <p><em><strong>Note that</strong></em> the culling uses the unscaled and unrotated bounds
     * of the component, so a scaled or rotated component may be culled even if it is visibly
     * shown on the screen.</p>
     *
     * @param canvas onto which this component will be drawn
     * @param x x position in pixels
     * @param y y position in pixels
     * @param w width in pixels
     * @param h height in pixels
     * @param cullingArea the area to cull against, or null to cull against the canvas
     *
     * @return true if this component is culled and not to be drawn, false otherwise
     */

    protected boolean cull(
            Canvas canvas, float x, float y, float w, float h, RectF cullingArea) {
        boolean culled = false;

        if (cullingArea != null) {
            // The comparisons are strict, so a component whose edge exactly touches the area's
            // edge is still drawn.
            if (x > cullingArea.right || y > cullingArea.bottom || x + w < cullingArea.left
                    || y + h < cullingArea.top) {
                culled = true;
            }
        } else if (x > canvas.getWidth() || y > canvas.getHeight() || x + w < 0 || y + h < 0) {
            culled = true;
        }

        // The culled flag and its listeners are only updated when the result changes from the
        // previous check.
        if (culled != mCulled) {
            cullingChanged(culled);
        }

        return culled;
    }

    /**
     * Callback for when the culling status has changed.
     *
     * @param culled the new culling value.
     */
    protected void cullingChanged(boolean culled) {
        mCulled = culled;

        if (mListeners != null && mListeners.mNbrChangeListeners != 0) {
            mListeners.notifyCullingChanged(this, culled);
        }

        int c = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < c; i++) {
            Component child = mChildren.get(i);
            // Children take the parent's culled value, because a culled parent never reaches its
            // children's own cull checks.
            if (culled != child.mCulled) {
                child.cullingChanged(culled);
            }
        }
    }

    /**
     * Sorts children according to order.
     */
    protected void sortChildren() {
        int c = mChildren.size();
        Component[] s = mSorted;
        // The sort buffer is reallocated when it is missing, too small, or more than four times
        // larger than needed. For example, a buffer of 13 slots with 3 children is replaced by one
        // of 3 slots, while a buffer of 10 slots with 3 children is kept.
        if (s == null || s.length < c || s.length > c * 4) {
            mSorted = new Component[c];
        }
        mChildren.toArray(mSorted);
        s = mSorted;
        // This is an insertion sort on the order value. The comparison is a strict less-than, so
        // children with equal order keep the order they have in the children list.
        for (int i = 1; i < c; i++) {
            Component prevC = s[i];
            float order = prevC.mOrder;
            float compOrder = s[i - 1].mOrder;

            if(order < compOrder) {
                s[i] = s[i - 1];

                int j = i - 2;
                // Shifts earlier entries one slot right until one is found whose order is not
                // greater than the moved child's order. The child is then dropped into the gap.
                while (j >= 0 && !(order >= s[j].mOrder)) {
                    s[j + 1] = s[j];

                    j--;
                }
                s[j + 1] = prevC;
            }
        }
    }

    /**
     * Callback for when the component is added to another component.
     *
     * @param c the parent component.
     */
    public void onAddedTo(Component c) {
        // Empty, let derived classes implement and add functionality.
    }

    /**
     * Callback for when the component is removed from another component.
     * @param c the parent component.
     */
    public void onRemovedFrom(Component c) {
        // Empty, let derived classes implement and add functionality.
    }

    /**
     * Called when the component draws itself.
     *
     * @param canvas the canvas to use when drawing component.
     */
    public void onDraw(Canvas canvas) {
        // Empty, let derived classes implement and add functionality.
    }

    /**
     * Gets the string representation of this component, showing its name or class,
     * hash code and displaying some of its properties.
     *
     * @return string representation of component
     */
    @Override
    public String toString() {
        int c = mChildren != null ? mChildren.size() : 0;
        return toShortString() + " [" +
                "x=" + mX + ", y=" + mY  // Position
                + ", w=" + mWidth + ", h=" + mHeight  // Size
                + ", visible=" + mVisible
                + ", left=" + mDrawnLeft + ", top=" + mDrawnTop  // Where component is placed
                + ", order=" + mOrder
                + ", children=" + c
                + ", parent=" + (mParent != null ? mParent.toShortString() : null)
                + "id=" + mId
                + "]";
    }

    /**
     * Gets component as a short string with its simple class name, hash code and name.
     *
     * @return short string representation of component
     */
    public String toShortString() {
        String str = getClass().getName();
        // Keeps only the simple class name, cutting everything up to the last dot.
        int lastDot = str.lastIndexOf('.');
        if (lastDot != -1) {
            str = str.substring(lastDot + 1);
        }
        str = str + '@' + Integer.toHexString(hashCode());
        if (mName != null) {
            str = mName + " (" + str + ") ";
        }

        return str;
    }

    /**
     * Sets the camera mode of this component. The camera is used when rotating the
     * component to give a 3D feeling.
     *
     * @param mode the projection mode to use, {@link #PROJECTION_DEFAULT},
     *      {@link #PROJECTION_2D} or {@link #PROJECTION_3D}.
     */
    public void setCameraProjection(int mode) {
        // Switching to 3D always creates a fresh camera; any other mode drops it.
        if (mode != mProjection) {
            mProjection = mode;
            if (mode == PROJECTION_3D) {
                mCamera3d = new Camera();
                setCameraPerspective(12.0F);
                mAffectsDrawingState = true;
            } else {
                mCamera3d = null;
            }
        }
    }

    /**
     * Sets the camera perspective, changing the zoom.
     *
     * @param zoom the camera zoom.
     */
    public void setCameraPerspective(float zoom) {
        // setLocation is only called from API level 12; on older levels the zoom is ignored.
        if (mCamera3d != null && android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            mCamera3d.setLocation(0.0f, 0.0f, zoom);
        }
    }

    /**
     * Camera projection changes the apparent size of components. This method returns the
     * relative scaling of components. The scaling is uniform for both x and y.
     *
     * @param z the z position to get the scaling for.
     * @return the scaling value.
     */
    public float getCameraPerspectiveScaling(float z) {
        float scaling = 1.0F;
        if (mCamera3d != null) {
            Matrix matrix = new Matrix();

            mCamera3d.save();
            mCamera3d.translate(0.0f, 0.0f, z);
            mCamera3d.getMatrix(matrix);
            mCamera3d.restore();

            float[] values = new float[9];
            matrix.getValues(values);
            // The first matrix value is the x scale, which the camera applies uniformly at that
            // depth.
            scaling = values[0];
        }
        return scaling;
    }

    /**
     * <p>Gets the component that contains the camera.</p>
     *
     * @return the nearest component, starting with this one, that has mCamera3d set,
     *      or null if none is found.
     */
    public Component findCameraComponent() {
        Component c = this;
        while (c != null) {
            if (c.mCamera3d != null) {
                return c;
            }
            c = c.mParent;
        }
        return null;
    }

    /**
     * Sets whether this component is rendered with high quality
     * for extra precision at the expense of performance.
     *
     * @param high true for high quality
     *
     * @see #isHighQuality()
     */
    public void setHighQuality(boolean high) {
        mHighQuality = high;
        mPaint.setFilterBitmap(high);
        mPaint.setAntiAlias(high);
    }

    /**
     * If this component is set to high quality, rendering is turned on
     * for extra precision at the expense of performance.
     * By default, no component is high quality.
     *
     * @return the set high quality flag.
     *
     * @see #setHighQuality(boolean)
     */
    public boolean isHighQuality() {
        return mHighQuality;
    }

    /**
     * Gets or creates listeners object, used for attaching listeners to object.
     *
     * @return listeners object
     */
    public ComponentListeners getListeners() {
        if (mListeners == null) {
            mListeners = new ComponentListeners();
        }

        return mListeners;
    }

    /**
     * Gets or creates the debug object of this component.
     *
     * @return an object holding debug information
     */
    public ComponentDebug getDebug() {
        if (mDebug == null) {
            mDebug = new ComponentDebug(this);
        }

        return mDebug;
    }

    /**
     * <p>Sets this component as keeping an updated transformation matrix.</p>
     *
     * <p>The matrix is only updated while the component is drawn with a camera projection.</p>
     *
     * @param keep determines whether the component should keep an updated transform matrix
     */
    public void setKeepUpdatedTransformMatrix(boolean keep) {
        mKeepTransformMatrix = keep;
    }

    /**
     * <p>Gets the updated transformation matrix.</p>
     *
     * <p>The transformation matrix supplies the transformation matrix that has been updated
     * when {@link #setKeepUpdatedTransformMatrix(boolean)} has been called with
     * <code>true</code> as parameter.</p>
     *
     * @return the updated transformation matrix (may be null if not set)
     */
    public Matrix getTransformMatrix() {
        return mTransformMatrix;
    }

    /**
     * <p>Gets a new iterator over the current list of children.</p>
     *
     * @return iterator that selects the current children
     */
    public Iterator<Component> getIterator() {
        return new ComponentIterator<Component>();
    }

    /**
     * <p>Gets an iterator that is fast, since the same iterator instance is reused.</p>
     *
     * <p>If objects in the list will be changed (added/removed) it is NOT safe to use the fast
     * iterator.</p>
     *
     * @return fast iterator
     */
    public Iterator<Component> getFastIterator() {
        // The single reused instance is reset to the start and to the current child count on every
        // call.
        if (mFastIterator == null) {
            mFastIterator = new ComponentIterator<Component>();
        } else {
            mFastIterator.reset();
        }

        return mFastIterator;
    }

    /**
     * Component specialization of {@link Iterator} that returns the children of the component.
     */
    public class ComponentIterator<T> implements Iterator<T>, Iterable<T> {

        private int mIndex;
        /**
         * The size is captured when the iterator is created; reset() captures it again for reuse.
         */
        private int mSize = mChildren != null ? mChildren.size() : 0;

        /**
         * <p>Resets the index.</p>
         */
        public void reset() {
            mIndex = 0;
            mSize = mChildren != null ? mChildren.size() : 0;
        }

        @Override
        public boolean hasNext() {
            return mIndex < mSize;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T next() {
            return (T) mChildren.get(mIndex++);
        }

        /**
         * <p>Use with care, removes component from parent.</p>
         */
        @Override
        public void remove() {
            mIndex--;
            removeChildAt(mIndex);
            mSize--;
        }

        @Override
        public Iterator<T> iterator() {
            return this;
        }
    }

    /**
     * Interface for components that draw text.
     */
    public static interface TextComponent {
        /**
         * <p>Gets current text that is drawn for this component.</p>
         *
         * <p>Notice that the method may return <code>null</code>, meaning that no text was
         * drawn.</p>
         *
         * @return Text currently drawn for this component
         */
        public CharSequence getText();
    }

    /**
     * Interface that can be used if a component stores/renders a bitmap/image.
     */
    public interface BitmapComponent {
        /**
         * Gets the bitmap that this component stores/renders.
         *
         * @return bitmap.
         */
        public Bitmap getBitmap();
    }

    /**
     * The drawing state includes all things that a component can affect,
     * so that children can be drawn and popped back to the parent to continue
     * drawing, the state will be carried over to all descendants.
     */
    protected static class DrawingState {
        // 3D related
        protected Camera mCamera3d;
        protected boolean mTransformed3d;
        protected float mDescendantAlpha = 1.0f;
        protected Matrix mTempMatrix3d;
        protected RectF mCullingArea;

        protected DrawingState mNext;

        public DrawingState() {
            mTempMatrix3d = new Matrix();
        }

        public DrawingState(Matrix matrix) {
            mTempMatrix3d = matrix;
        }

        /**
         * Pre-builds a chain of size + 1 states. All of them share one scratch matrix, which is
         * only safe because each draw finishes using the matrix before its children run.
         */
        public DrawingState(int size) {
            this();
            DrawingState n = this;
            for (int i = 0; i < size; i++) {
                DrawingState d = new DrawingState(mTempMatrix3d);
                n.mNext = d;
                n = d;
            }
        }

        /**
         * Each depth level reuses a single DrawingState node, the next one in the chain. The node
         * is created lazily on first use and overwritten by every sibling that needs a state at
         * that depth.
         */
        public DrawingState createFrom(Component c){
            if (mNext == null) {
                mNext = new DrawingState(mTempMatrix3d);
            }

            // An ancestor's camera takes precedence over this component's own camera.
            mNext.mCamera3d = mCamera3d == null ? c.mCamera3d : mCamera3d;
            // Once any camera is in effect, the transformed flag stays set for all deeper states.
            mNext.mTransformed3d = mTransformed3d || mNext.mCamera3d != null;
            // The nearest culling area wins; an inherited area is used only when this component
            // sets none.
            mNext.mCullingArea = c.mCullingArea != null ? c.mCullingArea : mCullingArea;
            // Descendant alpha multiplies down the hierarchy. For example, 0.5 under 0.5 gives
            // 0.25.
            mNext.mDescendantAlpha = c.mDescendantAlpha * mDescendantAlpha;

            return mNext;
        }

        public void clear(){
            // Clears the camera and the culling area
            mCamera3d = null;
            mCullingArea = null;
        }
    }
}
