package com.velnenor.flix;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.debug.FpsCounter;
import com.velnenor.flix.test.ProxyViewRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one Scene and bridges Android view callbacks (layout, touch, hover, configuration, draw)
 * into it. Subclasses supply onSceneCreated and onSceneSizeChanged.
 */
abstract public class SceneView extends FrameLayout {

    public static final int INVALIDATE_NEVER = 0;
    public static final int INVALIDATE_ALWAYS = 1;
    public static final int INVALIDATE_IF_RUNNING_TASKS = 2;

    protected static final boolean DEBUG_ENABLED = false;

    protected Scene mScene;
    protected int mDrawCount;
    protected boolean mSceneCreated;
    protected List<SceneListener> mLifeCycleListeners;
    protected FpsCounter mDebugFpsCounter;
    protected boolean mDebugDrawInvalidatedRegion;
    protected boolean mDebugDrawEveryOther;
    protected int mAutoInvalidate;

    /**
     * Interface used to notify listeners when the scene has been created or the size has changed.
     */
    public interface SceneListener {
        /**
         * Called when the scene has been created, i.e., the view has been laid out and the size is known.
         */
        public void onSceneCreated(SceneView view, Scene scene, int width, int height);

        /**
         * Called when the size has changed.
         */
        public void onSceneSizeChanged(SceneView view, Scene scene, int prevWidth, int prevHeight, int width, int height);
    }

    public SceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passes null so init falls back to newScene(); XML inflation always takes this path.
        init(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SceneView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Create a SceneView with the supplied Scene.
     */
    public SceneView(Context context, Scene scene) {
        super(context);
        init(context, scene);
    }

    private void init(Context context, Scene scene) {
        // newScene() is an overridable method called during construction, so a subclass override
        // runs before the subclass's own fields are initialized.
        mScene = scene != null ? scene : newScene();
        mScene.setContext(context);
        mScene.setView(this);
        mLifeCycleListeners = new ArrayList<SceneView.SceneListener>();

        // FrameLayout skips onDraw by default; without this the Scene would never be drawn or
        // auto-invalidated.
        setWillNotDraw(false);
        // Default redraws only while the Scene reports tasks, so an idle scene stops requesting
        // frames.
        setAutoInvalidation(INVALIDATE_IF_RUNNING_TASKS);
    }

    /**
     * Returns the Scene set with {@link #SceneView(Context, Scene)} or created by {@link #newScene()}.
     */
    public Scene getScene() {
        return mScene;
    }

    /**
     * Returns true if the Scene has been created, i.e., when the view has performed a layout and received a size.
     */
    public boolean isSceneCreated() {
        return mSceneCreated;
    }

    /**
     * Controls automatic invalidation of the Scene after onDraw.
     */
    public void setAutoInvalidation(int invalidate) {
        mAutoInvalidate = invalidate;
    }

    /** DEV: Draw the invalidated region */
    public void setDrawInvalidatedRegion(boolean enabled) {
        mDebugDrawInvalidatedRegion = enabled;
    }

    /** DEV: Set a {@link FpsCounter} for the Scene */
    public void setFpsCounter(FpsCounter fpsCounter) {
        mDebugFpsCounter = fpsCounter;
    }

    /**
     * DEV: Get the number of times onDraw() has been called
     */
    public int getDrawCount() {
        return mDrawCount;
    }

    public void setupAll() {
        setupAccessibility();
        setupViewWrappers();
    }

    public void destroyAll() {
        destroyAccessibility();
        destroyViewWrappers();
    }

    public Accessibility setupAccessibility() {
        Accessibility accessibility = new Accessibility(getContext());
        mScene.setAccessibility(accessibility);
        return accessibility;
    }

    public void destroyAccessibility() {
        mScene.setAccessibility(null);
    }

    public ViewWrappersRoot setupViewWrappers() {
        // Replacing an existing root detaches it first, so calling this twice never leaves two
        // roots attached to the view.
        if (mScene.getViewWrappersRoot() != null) {
            destroyViewWrappers();
        }
        ViewWrappersRoot viewWrappersRoot = new ViewWrappersRoot(getContext());
        viewWrappersRoot.attachTo(this);
        mScene.setViewWrappersRoot(viewWrappersRoot);
        return viewWrappersRoot;
    }

    public void destroyViewWrappers() {
        ViewWrappersRoot viewWrappersRoot = mScene.getViewWrappersRoot();
        if (viewWrappersRoot != null) {
            viewWrappersRoot.detach();
            mScene.setViewWrappersRoot(null);
        }
    }

    /**
     * DEV: Setup the proxy view root with the default renderers for testing
     */
    public void setupProxyViewTesting() {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene));
    }

     /**
     * DEV: Setup the proxy view root with the supplied types of renderers for testing
     */
    public void setupProxyViewTesting(int componentTypes) {
        setupProxyViewTesting(new ProxyViewRoot(getContext(), mScene, componentTypes));
    }

    /**
     * Add the proxy view root for testing to this view hierarchy
     */
    public void setupProxyViewTesting(ProxyViewRoot proxyViewroot) {
        addView(proxyViewroot);
    }

    /**
     * Add a SceneListener
     */
    public void addLifeCycleListener(SceneListener listener) {
        // Listener list operations lock on the list itself; any code that walks it should hold the
        // same lock.
        synchronized (mLifeCycleListeners) {
            mLifeCycleListeners.add(listener);
        }
    }

    /**
     * Remove a SceneListener
     */
    public void removeLifeCycleListener(SceneListener listener) {
        synchronized (mLifeCycleListeners) {
            mLifeCycleListeners.remove(listener);
        }
    }

    /**
     * Clear all SceneListeners
     */
    public void clearLifeCycleListeners() {
        synchronized (mLifeCycleListeners) {
            mLifeCycleListeners.clear();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real change in bounds updates the Scene, so repeated layouts at the same size
        // fire no callbacks.
        if (changed) {
            int width = getWidth();
            int height = getHeight();
            // Read before setSize so the size-changed callbacks get the old dimensions; the Scene
            // size is cast from its own numeric type to int.
            int prevWidth = (int)mScene.getWidth();
            int prevHeight = (int)mScene.getHeight();
            mScene.setSize(width, height);
            // Scene position is the view centre, e.g. 1080x1920 gives (540, 960); the int cast
            // drops the half pixel for odd sizes.
            mScene.setPosition((int) (width * 0.5f), (int) (height * 0.5f));
            if (!mSceneCreated) {
                // Set before the callbacks so that a layout triggered from inside onSceneCreated
                // is reported as a size change, not a second creation.
                mSceneCreated = true;
                // The subclass hook runs before the Scene dispatch, and the listeners after it.
                onSceneCreated(mScene, width, height);
                mScene.dispatchSceneCreated(width, height);
                synchronized (mLifeCycleListeners) {
                    for (SceneListener listener : mLifeCycleListeners) {
                        listener.onSceneCreated(this, mScene, width, height);
                    }
                }
            } else {
                onSceneSizeChanged(mScene, prevWidth, prevHeight, width, height);
                mScene.dispatchSceneSizeChanged(prevWidth, prevHeight, width, height);
                synchronized (mLifeCycleListeners) {
                    for (SceneListener listener : mLifeCycleListeners) {
                        listener.onSceneSizeChanged(this, mScene, prevWidth, prevHeight, width,
                                height);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScene.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        return mScene.dispatchHoverEvent(ev);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        mScene.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Counts every onDraw call, including draws triggered by auto-invalidation.
        mDrawCount++;

        mScene.draw(canvas);

        // Values other than the three INVALIDATE constants act like INVALIDATE_NEVER.
        if (mAutoInvalidate != INVALIDATE_NEVER) {
            if (mAutoInvalidate == INVALIDATE_IF_RUNNING_TASKS) {
                // Requesting another frame only while tasks exist keeps animations running without
                // redrawing an idle scene forever.
                if (mScene.hasTasks()) {
                    mScene.invalidate();
                }
            } else if (mAutoInvalidate == INVALIDATE_ALWAYS) {
                mScene.invalidate();
            }
        }
    }

    /**
     * Override to create a Scene implementation yourself. This method is only called
     * when no Scene was provided with {@link #SceneView(Context, Scene)} and the
     * constructor with the scene can only be called from Java code, not directly from XML
     */
    protected Scene newScene() {
        return new Scene();
    }

    /**
     * Override to add your widgets to the scene. This will be called after the view has been laid out.
     */
    protected abstract void onSceneCreated(Scene scene, int width, int height);

    /**
     * Called when the size of the scene has been changed
     */
    protected abstract void onSceneSizeChanged(Scene scene, int prevWidth, int prevHeight, int newWidth, int newHeight);

}
