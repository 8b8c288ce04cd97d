package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;

/**
 * View root holding test proxy (placeholder) views for the components of a scene, selected by
 * component type (text components, components with ID, components without ID).
 * This can be used to perform simple UI tests using the standard Android test framework.
 * <p>
 * Each proxy view gets the ID of its component, so it can be found with
 * <code>View.findViewById(id)</code>.
 */
public class ProxyViewRoot extends FrameLayout {

    public static final int COMPONENTS_ALL = -1;

    /**
     * The flags are separate bits so they can be ORed; COMPONENTS_ALL (-1) sets every bit.
     */
    public static final int COMPONENTS_WITHOUT_ID = (1 << 0); // has no ID

    public static final int COMPONENTS_WITH_ID = (1 << 4); // has an ID

    public static final int COMPONENTS_WITH_TEXT = (1 << 8);

    protected final int mComponentTypes;

    public ProxyViewRoot(Context context, Scene scene) {
        // By default, components without an ID get no proxy view unless they are text components.
        this(context, scene, COMPONENTS_WITH_ID | COMPONENTS_WITH_TEXT);
    }

    public ProxyViewRoot(Context context, Scene scene, int componentTypeMask) {
        super(context);
        mComponentTypes = componentTypeMask;
        // Need to support change in scene graph hierarchy
        scene.getListeners().addHierarchyChangeListener(new ComponentListeners.HierarchyChangeListener() {
            @Override
            public void onComponentAdded(Component component, Component parent) {
                // Added subtrees get proxies for every descendant, not only the root component.
                addProxyViewsForTree(component);
            }

            @Override
            public void onComponentRemoved(Component component, Component parent) {
                removeProxyViewsForTree(component);
            }
        });
        // Add proxies for all components in (initial) tree
        addProxyViewsForTree(scene);
        // The initial tree is walked once at construction; later changes come through the listener
        // above.
        setWillNotCacheDrawing(true);
        setWillNotDraw(true); // No need to draw the 'null' view root itself
    }

    protected View findProxyView(Component component) {
        View ret = null;
        int nbrChildren = getChildCount();
        for (int i = 0; i < nbrChildren; i++) {
            View child = getChildAt(i);
            if (child instanceof TestProxy) {
                Component c = ((TestProxy)child).getComponent();
                // Matches by identity. Only the first match is removed, so a component with two
                // proxies would keep one.
                if (c == component) {
                    ret = child;
                    break;
                }
            }
        }
        return ret;
    }

    protected View addProxyView(Component component) {
        View ret = onCreateProxyView(getContext(), component);
        if (ret != null) {
            // The view ID is set before onAddedForComponent and addView; components without an ID
            // pass -1.
            ret.setId(component.getId()); // Associate the component and proxy view (for finding the proxy view)
            ((TestProxy)ret).onAddedForComponent(component);
            // Components whose type is filtered out return null and are simply skipped.
            addView(ret);
        }
        return ret;
    }

    protected View removeProxyView(Component component) {
        View ret = findProxyView(component);
        if (ret != null) {
            removeView(ret);
        }
        return ret;
    }

    protected void addProxyViewsForTree(Component component) {
        // Runs on every component even when no proxy is made, so children of skipped components
        // are still visited.
        addProxyView(component);
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            addProxyViewsForTree(component.getChild(i));
        }
    }

    protected void removeProxyViewsForTree(Component component) {
        removeProxyView(component);
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            removeProxyViewsForTree(component.getChild(i));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Skip dispatching drawing to child views.
    }

    @Override
    public void draw(Canvas canvas) {
        // Don't draw. We can skip cached bitmap creation etc.
    }

    protected View onCreateProxyView(Context context, Component forComponent) {
        View view = null;
        // Text components are checked first, so a text component with an ID is governed only by
        // COMPONENTS_WITH_TEXT.
        if (forComponent instanceof Component.TextComponent) {
            // Include/ignore text component
            if ((mComponentTypes & COMPONENTS_WITH_TEXT) != 0) {
                view = new ProxyTextView(context, forComponent);
            }
        } else if (forComponent.getId() != -1) { // -1 means the component has no ID
            // Include/ignore components with ID
            if ((mComponentTypes & COMPONENTS_WITH_ID) != 0) {
                view = new ProxyView(context, forComponent);
            }
        } else {
            // Include/ignore components w/o ID
            if ((mComponentTypes & COMPONENTS_WITHOUT_ID) != 0) {
                view = new ProxyView(context, forComponent);
            }
        }
        return view;
    }

}
