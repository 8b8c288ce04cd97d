package com.velnenor.flix.components.viewwrapper;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Group of {@link ViewWrapper}'s. This class provides the possibility to focus and unfocus
 * {@link View}'s held by the {@link ViewWrapper}'s added to it.
 * </p>
 * <p>
 * In {@link #setFocusEventListener(FocusEventListener)} it is possible to attach a
 * {@link FocusEventListener} to listen to when {@link View}'s gets focus, loses focus or moves
 * focus within the set of {@link ViewWrapper}'s managed by this class.
 * </p>
 */
public class ViewWrappersRoot {

    private static final String TAG = ViewWrappersRoot.class.getSimpleName();

    /** The {@link View} was defocused. */
    public static final int EVENT_DEFOCUSED = 0;
    /** The {@link View} was just focused. */
    public static final int EVENT_FOCUSED = 1;
    /** Focus was transferred to a different child of the same {@link ViewWrapper}. */
    public static final int EVENT_MOVED_FOCUS = 2;
    /** {@link ViewWrappersRoot#clearFocus()} was called. */
    public static final int EVENT_LOST_FOCUS = 3;

    protected FocusEventListener mFocusEventListener;
    /**
     * Maps each wrapped View to its wrapper. findComponent matches the top-level containers found
     * by RootView.findWrappedView.
     */
    protected HashMap<View, ViewWrapper> mViewWrapperMap = new HashMap<View, ViewWrapper>();

    protected RootView mRootView;

    /**
     * Creates a {@link ViewWrappersRoot} from the given {@link Context}. To add the instance to the view hierarchy,
     * call {@link #attachTo(ViewGroup)}.
     *
     * @param context The context to create the instance in.
     */
    public ViewWrappersRoot(Context context) {
        mRootView = new RootView(context);
        // Focus leaving the window entirely is reported as EVENT_LOST_FOCUS.
        mRootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (newFocus == null) {
                    clearFocus();
                }
            }
        });
    }

    /**
     * Gets the {@link RootView} of this {@link ViewWrappersRoot}.
     *
     * @return RootView.
     */
    public RootView getRootView() {
        return mRootView;
    }

    /**
     * Attaches the {@link RootView} to the given {@link ViewGroup}.
     *
     * @param view Where to add the {@link RootView} instance for this {@link ViewWrappersRoot} instance.
     */
    public void attachTo(ViewGroup view) {
        view.addView(mRootView);
    }

    /**
     * Detaches the {@link RootView} from the parent set in {@link #attachTo(ViewGroup)}
     */
    public void detach() {
        if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    /**
     * Adds the container of a {@link ViewWrapper} to the {@link RootView}.
     *
     * @param component The {@link ViewWrapper} to add.
     * @return True if the container was added, false if it already had a parent.
     */
    public boolean addComponent(ViewWrapper component) {
        boolean result = true;

        View view = component.getView();
        // Registered before the container check, so the View is tracked even when false is
        // returned.
        mViewWrapperMap.put(view, component);

        // Reflection is used so focus searches inside an app widget can rise to RootView. Failure
        // is logged only, and the add still goes ahead.
        if (view instanceof AppWidgetHostView) {
            try {
                Method m = View.class.getDeclaredMethod("setIsRootNamespace", Boolean.TYPE);
                m.invoke(view, false);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "Unable to listen to app widget focus events");
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Unable to listen to app widget focus events");
            } catch (InvocationTargetException e) {
                Log.w(TAG, "Unable to listen to app widget focus events");
            }
        }

        ViewGroup container = component.getContainer();
        // A container that already has a parent is not moved. The method returns false.
        if (container.getParent() == null) {
            mRootView.addView(container);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Removes a previously added {@link ViewWrapper} from this {@link ViewWrappersRoot}'s
     * {@link ViewGroup} instance.
     *
     * @param component The {@link ViewWrapper} to remove.
     */
    public void removeComponent(ViewWrapper component) {
        View view = component.getView();
        ViewGroup container = component.getContainer();
        // The View is taken out of its container here as well, and onRemovedFrom does the same
        // afterwards.
        container.removeView(view);
        mRootView.removeView(container);
        mViewWrapperMap.remove(view);
    }

    /**
     * Requests focus on the {@link View} of a {@link ViewWrapper} with {@link View#FOCUS_DOWN}.
     *
     * See {@link #focus(ViewWrapper, int)} for documentation.
     */
    public boolean focus(ViewWrapper component) {
        return mRootView.setFocus(component.getView());
    }

    /**
     * Requests focus on the {@link View} of a {@link ViewWrapper} with the given {@code direction}.
     *
     * @param component The component to find the focus from.
     * @param direction The focus direction. Must be one of
     * {@link View#FOCUS_FORWARD}, {@link View#FOCUS_BACKWARD}, {@link View#FOCUS_UP}, {@link View#FOCUS_DOWN},
     * {@link View#FOCUS_LEFT}, {@link View#FOCUS_RIGHT}.
     * @return True if focus could be assigned on a {@link View} in the given {@link ViewWrapper}.
     */
    public boolean focus(ViewWrapper component, int direction) {
        return mRootView.setFocus(component.getView(), direction);
    }

    /**
     * Clears focus from the currently focused {@link View} and blocks focus on the {@link RootView},
     * notifying {@link #EVENT_DEFOCUSED} with the given direction.
     *
     * @param direction The {@link View#FOCUS_DOWN}, {@link View#FOCUS_UP}, etc. direction.
     */
    public void defocus(int direction) {
        mRootView.setFocus(null, direction);
    }

    /**
     * Clears focus from this {@link ViewWrappersRoot}'s {@link ViewGroup}.
     */
    public void clearFocus() {
        mRootView.focusLost();
    }

    /**
     * Prevents the next focus search that leaves the focused {@link ViewWrapper} from blocking
     * focus on the {@link RootView}.
     */
    public void returnFocus() {
        mRootView.returnFocus();
    }

    /**
     * See {@link FocusEventListener} for more info. Pass {@code null} to remove the current listener.
     *
     * @param focusEventListener The listener to set.
     */
    public void setFocusEventListener(FocusEventListener focusEventListener) {
        mFocusEventListener = focusEventListener;
    }

    protected ViewWrapper findComponent(View view) {
        // Climbs from any focused descendant to the top-level View directly under RootView, then
        // looks up its wrapper. Views outside RootView give null.
        View wrappedView = mRootView.findWrappedView(view);
        for (ViewWrapper component : mViewWrapperMap.values()) {
            if (component.getContainer() == wrappedView) {
                return component;
            }
        }
        return null;
    }

    protected void notifyViewWrapperFocusEvent(int event, View view, int focusDirection) {
        // Null views are dropped, so no wrapper or listener is told about them.
        if (view != null) {
            ViewWrapper component = findComponent(view);

            if (component != null) {
                component.onViewWrapperFocusEvent(event, component, view, focusDirection);
            }

            if (mFocusEventListener != null) {
                // The listener is called even when no wrapper matches, with component null.
                mFocusEventListener.onViewWrapperFocusEvent(this, event, component, view, focusDirection);
            }
        }
    }

    /**
     * The {@link RootView} is the actual root {@link ViewGroup} used by the {@link ViewWrappersRoot} instance.
     */
    public class RootView extends ViewGroup {

        protected View mFocusedBaseView;
        protected boolean mReturnFocus;

        /**
         * @param context The context to create the {@link RootView} in.
         */
        public RootView(Context context) {
            super(context);
            init();
        }

        protected void init() {
            setWillNotDraw(true);
            setWillNotCacheDrawing(true);
            // Descendants start out unable to take focus. Only setFocus opens them up.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }

        protected boolean setFocus(View view) {
            return setFocus(view, View.FOCUS_DOWN);
        }

        protected boolean setFocus(View view, int direction) {
            boolean result = true;

            if (view != null) {
                // Focusability is opened before requestFocus, which would fail while descendants
                // are blocked.
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                result = view.requestFocus(direction);

                if (result) {
                    // The event names the View that really took focus, which may be a deeper child
                    // than the one requested.
                    View focusedBaseView = findFocus();
                    mFocusedBaseView = findWrappedView(focusedBaseView);
                    notifyViewWrapperFocusEvent(EVENT_FOCUSED, focusedBaseView, direction);
                }
            } else {
                // With a null view the current focus is read before it is cleared, so the defocus
                // event can name it.
                View previousFocusedBaseView = findFocus();
                clearAndBlockFocus();
                notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, previousFocusedBaseView, direction);
            }

            return result;
        }

        /**
         * Reports the stored top-level View, not the focused child, because focus is already gone
         * by then.
         */
        protected void focusLost() {
            View previousFocusedBaseView = mFocusedBaseView;
            clearAndBlockFocus();
            notifyViewWrapperFocusEvent(EVENT_LOST_FOCUS, previousFocusedBaseView, View.FOCUS_DOWN);
        }

        protected void returnFocus() {
            mReturnFocus = true;
        }

        private void clearAndBlockFocus() {
            blockFocus();
            super.clearFocus();
        }

        private void blockFocus() {
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            mFocusedBaseView = null;
        }

        protected View findWrappedView(View view) {
            if (view != null) {
                ViewParent parent = view.getParent();
                // Walks up to the direct child of RootView. It returns null if the chain breaks
                // before reaching this RootView, and returns null for a null input.
                while (parent != this) {
                    if (parent != null && parent instanceof View) {
                        view = (View) parent;
                        parent = parent.getParent();
                    } else {
                        return null;
                    }
                }
            }

            return view;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // RootView takes no input itself. Touch and hover reach Views only through
            // ViewWrapper.
            return false;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return false;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
        }

        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public View focusSearch(int direction) {
            View newFocused = super.focusSearch(direction);
            return handleFocusSearch(null, newFocused, direction);
        }

        @Override
        public View focusSearch(View focused, int direction) {
            View newFocused = super.focusSearch(focused, direction);
            View result = handleFocusSearch(focused, newFocused, direction);
            return result;
        }

        /**
         * Keeps focus inside the current wrapper. A move into another wrapper, or to nothing,
         * returns null and sends EVENT_DEFOCUSED instead.
         */
        protected View handleFocusSearch(View focused, View newFocused, int direction) {
            View result = null;

            if (focused == newFocused) {
                result = null;
            } else if (newFocused == null) {
                View focusedBaseView = focused;
                notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, focusedBaseView, direction);

                // Descendants are blocked only if focus really left. A returnFocus call skips the
                // block once, and the flag is then cleared.
                if (!mReturnFocus && findFocus() == null) {
                    blockFocus();
                }

                mReturnFocus = false;
            } else {
                View newFocusedBaseView = findWrappedView(newFocused);

                // Nothing was tracked yet, for example after the block was skipped, so the first
                // wrapper found takes focus.
                if (mFocusedBaseView == null) {
                    mFocusedBaseView = newFocusedBaseView;
                    result = newFocused;
                    notifyViewWrapperFocusEvent(EVENT_FOCUSED, newFocused, direction);
                } else if (newFocusedBaseView != mFocusedBaseView) {
                    View previousFocusedBaseView = focused;
                    notifyViewWrapperFocusEvent(EVENT_DEFOCUSED, previousFocusedBaseView, direction);

                    if (!mReturnFocus && findFocus() == null) {
                        blockFocus();
                    }

                    mReturnFocus = false;
                } else {
                    result = newFocused;
                    notifyViewWrapperFocusEvent(EVENT_MOVED_FOCUS, newFocused, direction);
                }
            }

            return result;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only Views that asked for layout are measured again. The super call measures no
            // children, since wrappers size them.
            for (Map.Entry<View, ViewWrapper> entry : mViewWrapperMap.entrySet()) {
                View view = entry.getKey();
                if (view.isLayoutRequested()) {
                    entry.getValue().handleOnMeasure();
                }
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (Map.Entry<View, ViewWrapper> entry : mViewWrapperMap.entrySet()) {
                View view = entry.getKey();
                // Only Views that asked for layout are laid out again. The others keep their
                // bounds.
                if (view.isLayoutRequested()) {
                    entry.getValue().handleOnLayout();
                }
            }
        }

    }

    /**
     * <p>
     * Notified when the {@link View} held by a {@link ViewWrapper} has gained focus, lost focus or if focus
     * was transferred from a child to another child within the same {@link ViewWrapper}.
     * </p>
     */
    public interface FocusEventListener {

        /**
         * Called every time a {@link View} in {@link ViewWrappersRoot} gets or loses focus.
         *
         * @param root The {@link ViewWrappersRoot} the event occurred in.
         * @param event Exactly one of {@link ViewWrappersRoot#EVENT_DEFOCUSED}, {@link ViewWrappersRoot#EVENT_FOCUSED},
         * {@link ViewWrappersRoot#EVENT_MOVED_FOCUS} or {@link ViewWrappersRoot#EVENT_LOST_FOCUS}.
         * @param component The {@link ViewWrapper} that holds the {@link View} which focus status has changed.
         * @param view The currently focused or unfocused {@link View}. If the event equals
         * {@link ViewWrappersRoot#EVENT_DEFOCUSED} or {@link ViewWrappersRoot#EVENT_LOST_FOCUS}, the {@link View} is
         * the one losing focus.
         * @param focusDirection the focus direction (up, down, etc.). If the event equals
         * {@link ViewWrappersRoot#EVENT_LOST_FOCUS}, the focus direction is {@link View#FOCUS_DOWN}.
         */
        void onViewWrapperFocusEvent(ViewWrappersRoot root, int event, ViewWrapper component, View view, int focusDirection);

    }
}
