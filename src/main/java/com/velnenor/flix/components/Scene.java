package com.velnenor.flix.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.flix.components.accessibility.Accessibility;
import com.velnenor.flix.components.viewwrapper.ViewWrappersRoot;
import com.velnenor.flix.util.Scheduler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * To display something in a view, the Scene acts as the top node in the tree of components that
 * shall be displayed in the view. Think of the Scene as the "root" component, but with support
 * for more advanced operations that is needed in the rest of the <code>framework</code>
 * classes. To add content to a view, a Scene must be created and initiated with a view.
 * <p>
 * The Scene must know about its view to be able to perform invalidations when needed, and it also
 * needs to be able to add tasks to the UI thread, which can be done since the view has a handler.
 * </p>
 * <ul>
 * <li>Almost all of the framework classes need to access the Scene, which can be obtained via the
 *     getScene method in the Component class.</li>
 * <li>The Scene is, by default, set to support full rendering quality.</li>
 * </ul>
 * <p>
 * The Scene also dispatches touch and hover events to the components in its tree.
 * </p>
 *
 */
public class Scene extends Component {

    /**
     * The scheduler that runs the tasks added through the Scene. Tasks can be added as
     * {@link Scheduler.Task tasks} using methods from the Scene class, which simply forwards the
     * tasks to a common {@link Scheduler scheduler}.
     */
    protected Scheduler mScheduler;

    /**
     * The context used to create this Scene.
     */
    protected Context mContext;

    /**
     * The view linked to this scene.
     */
    protected View mSceneView;

    /**
     * Cached handler for mSceneView.
     */
    protected Handler mHandler;

    /**
     * Class that can be implemented to provide support for receiving touch and hover events
     * dispatched within the scene.
     *
     * @see Scene#dispatchTouchEvent(android.view.MotionEvent)
     * @see Scene#dispatchHoverEvent(android.view.MotionEvent)
     */
    public static interface Touchable {
        boolean onTouchEvent(MotionEvent event);
        boolean onHoverEvent(MotionEvent event);
        static interface BeforeDescendants {
            boolean onTouchEventBeforeDescendants(MotionEvent event);
            boolean onHoverEventBeforeDescendants(MotionEvent event);
        }
        static interface Dispatcher {
            boolean onDispatchTouchEvent(MotionEvent event);
            boolean onDispatchHoverEvent(MotionEvent event);
        }
    }

    /**
     * Determines if touch and hover events dispatched within the scene shall be consumed within
     * the Scene, or if such events shall continue to any views underneath this Scene's view. Set
     * to false by default.
     *
     * @see #dispatchTouchEvent(android.view.MotionEvent)
     * @see #dispatchHoverEvent(android.view.MotionEvent)
     */
    protected boolean mConsumeTouchEvents;

    /**
     * Runnable posted to the handler to run a scene update.
     */
    protected UpdateRunnable mUpdateRunnable;

    /**
     * Used to keep track of if the current update method is already scheduled or not.
     */
    protected boolean mNewUpdateScheduled;

    /**
     * Used to keep track of if a new frame is already scheduled or not.
     */
    protected boolean mNewFrameScheduled;

    /**
     * Used in getRootMatrix.
     */
    protected Matrix mRootMatrix;

    /**
     * Allow or disallow touch events to be dispatched to the components.
     *
     * @see #disableTouch()
     * @see #disableTouch(boolean)
     * @see #dispatchTouchEventTo(android.view.MotionEvent, Component)
     */
    protected boolean mTouchEnabled;

    /**
     * If true, the touchDisabled-state for the Scene will be toggled after a gesture is finished.
     * It will be toggled from disable to enable or vice versa.
     * <p>
     * False unless set to true with {@link #disableTouch(boolean)} or {@link #enableTouch(boolean)}.
     */
    protected boolean mTouchToggleAfterGesture;

    /**
     * True if a gesture has been triggered and no up or cancel events have been sent. Only used
     * in connection with mTouchToggleAfterGesture.
     */
    protected boolean mTouching;

    /**
     * Output value for the view's location on screen, used by getRootMatrix.
     */
    protected int[] mViewLocation;

    /**
     * Used for rendering the scene with high or normal quality.
     */
    protected PaintFlagsDrawFilter mHighQualityPaintFlags;
    protected PaintFlagsDrawFilter mNormalQualityPaintFlags;

    /**
     * The root for platform specific functionality relating to components.
     */
    protected ViewWrappersRoot mViewWrappersRoot;

    /**
     * The DrawingState being updated and used for each thread drawing this component.
     */
    protected ThreadLocal<DrawingState> mDrawingStateStack;

    /**
     * Set when the draw filter of the canvas has to be updated on the next draw.
     */
    protected boolean mQualityChanged;

    /**
     * Debug value for the last touch release time. Defaults to Long.MIN_VALUE.
     */
    protected long mDebugTouchReleaseTime;

    /**
     * Debug value for the last touch x coordinate.
     */
    protected float mDebugLastTouchX;

    /**
     * Debug value for the last touch y coordinate.
     *
     * @see Scene#mDebugLastTouchX
     */
    protected float mDebugLastTouchY;

    protected Paint mDebugPaint;

    /**
     * Holds tasks that should not be added before the draw method has been completed.
     */
    protected Deque<Scheduler.Task> mTasksAfterDraw;

    /**
     * Set when the Scene needs to obtain the location of the Scene in the view hierarchy.
     */
    protected boolean mViewLocationDirty;

    /**
     * Temp bounding rectangle.
     */
    protected RectF mTempBoundingRect;

    /**
     * The accessibility manager.
     */
    protected Accessibility mAccessibility;

    /**
     * Constructor that sets the default values for some fields.
     */
    public Scene() {
        super(null);
        // The Scene is its own scene, so getScene works on the root and the walks down from it.
        mScene = this;
        mScheduler = new Scheduler();
        mUpdateRunnable = new UpdateRunnable();
        mRootMatrix = new Matrix();
        mTouchEnabled = true;
        mViewLocation = new int[2];
        mTempBoundingRect = new RectF();
        // High quality forces anti-aliasing and bitmap filtering on for all paints drawn through
        // the canvas. The normal filter below clears the same two flags.
        mHighQualityPaintFlags = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mNormalQualityPaintFlags = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
        mDebugTouchReleaseTime = Long.MIN_VALUE;
        // High quality is enabled by default only on SDK 11 and above. On older levels the canvas
        // keeps its own filter until setHighQuality is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setHighQuality(true);
        }
        // Each drawing thread gets its own DrawingState, created on first access by initialValue.
        mDrawingStateStack = new DrawingStateStack();
    }

    /**
     * Sets the context used to create this Scene.
     *
     * @param context Context to use.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Gets the context used to create this Scene.
     *
     * @return Current context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Sets the view to use with this scene and updates the handler used according to the view.
     *
     * @param view The view to use.
     */
    public void setView(View view) {
        mSceneView = view;
        if (view != null) {
            // The handler is taken once, when the view is set. A view that is not attached yet may
            // return null here, and getHandler then falls back to a new Handler.
            mHandler = view.getHandler();
        } else {
            mHandler = null;
        }
    }

    /**
     * Gets the scene view used to draw the scene.
     *
     * @return The current scene view.
     */
    public View getView() {
        return mSceneView;
    }

    /**
     * Gets the handler of the view provided to this scene, or a new handler if there is none.
     *
     * @return The handler.
     */
    public Handler getHandler() {
        // With no view handler this creates a Handler on the calling thread's looper, which is
        // then cached. A later setView replaces it.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * Set a new scheduler for the Scene.
     *
     * @param scheduler The new scheduler.
     */
    public void setScheduler(Scheduler scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Get the scheduler used in this Scene.
     *
     * @return The active scheduler.
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

    /**
     * Posts an update of the Scene's scheduler to the handler, if none is scheduled.
     */
    public void scheduleUpdate() {
        // The flag folds repeated requests into one posted runnable until it runs or draw consumes
        // it.
        if (!mNewUpdateScheduled) {
            mNewUpdateScheduled = true;
            getHandler().post(mUpdateRunnable);
        }
    }

    /**
     * Sets the wrapper object root for platform specific functionality.
     *
     * @param viewWrappersRoot This components ViewWrappersRoot.
     */
    public void setViewWrappersRoot(ViewWrappersRoot viewWrappersRoot) {
        mViewWrappersRoot = viewWrappersRoot;
    }

    /**
     * Gets this components ViewWrappersRoot object containing platform specific objects
     * related to this component.
     *
     * @return This components ViewWrapperRoot, platform specific objects.
     */
    public ViewWrappersRoot getViewWrappersRoot() {
        return mViewWrappersRoot;
    }

    /**
     * Sets the accessibility manager.
     *
     * @param accessibility The new accessibility manager instance.
     */
    public void setAccessibility(Accessibility accessibility) {
        mAccessibility = accessibility;
    }

    /**
     * Gets the accessibility manager.
     *
     * @return The accessibility manager.
     */
    public Accessibility getAccessibility() {
        return mAccessibility;
    }

    /**
     * Short cut for mSceneView.invalidate().
     */
    public void invalidate() {
        mNewFrameScheduled = true;
        // Requires setView with a non-null view first. Every invalidate overload marks a frame as
        // pending until the next draw clears it.
        mSceneView.invalidate();
    }

    /**
     * Short cut for mSceneView.invalidate(rect), with rect as integers.
     */
    public void invalidate(Rect rect) {
        mNewFrameScheduled = true;
        mSceneView.invalidate(rect);
    }

    /**
     * Short cut for mSceneView.invalidate(rect), with rect as floats.
     */
    public void invalidate(RectF rect) {
        mNewFrameScheduled = true;
        // Left and top are truncated while right and bottom are nudged up, so the dirty rect
        // covers partially touched pixels. For example, 10.2..20.1 becomes 10..21. An exact 20.0
        // stays 20. Truncation of negative values rounds toward zero.
        mSceneView.invalidate((int) rect.left, (int) rect.top, (int) (rect.right + 0.9999999),
                (int) (rect.bottom + 0.9999999));
    }

    /**
     * Short cut for mSceneView.invalidate(l, t, r, b), with the parameters as integers.
     */
    public void invalidate(int l, int t, int r, int b) {
        mNewFrameScheduled = true;
        mSceneView.invalidate(l, t, r, b);
    }

    /**
     * Short cut for mSceneView.invalidate(l, t, r, b), with the parameters as floats.
     */
    public void invalidate(float l, float t, float r, float b) {
        mNewFrameScheduled = true;
        mSceneView.invalidate((int)l, (int)t, (int) (r + 0.9999999), (int) (b + 0.9999999));
    }

    /**
     * Invalidates the area covered by a component.
     *
     * @param component Component to invalidate.
     */
    public void invalidateComponent(Component component) {
        mNewFrameScheduled = true;
        // mTempBoundingRect is shared, so access is locked to keep calls on concurrent threads
        // from overwriting each other's rect.
        synchronized (mTempBoundingRect) {
            ComponentTransform.calculateBoundingRect(component, mTempBoundingRect);
            mSceneView.invalidate((int) mTempBoundingRect.left, (int) mTempBoundingRect.top,
                    (int) (mTempBoundingRect.right + 0.9999999),
                    (int) (mTempBoundingRect.bottom + 0.9999999));
        }
    }

    /**
     * Invalidates a component and fills in its calculated bounding rectangle,
     * in context of its' scene.
     *
     * @param component Component to invalidate.
     * @param outRect Rectangle object to fill up with bounding rectangle.
     */
    public void invalidateComponent(Component component, RectF outRect) {
        // Unlike the overload above, the caller's outRect is used here, so no lock is taken. The
        // rect is left holding the bounding box afterwards.
        mNewFrameScheduled = true;
        ComponentTransform.calculateBoundingRect(component, outRect);
        mSceneView.invalidate((int) outRect.left, (int) outRect.top, (int) (outRect.right + 0.9999999),
                (int) (outRect.bottom + 0.9999999));
    }

    /**
     * Checks if a frame has been scheduled for invalidation but not yet displayed.
     *
     * @return True if a frame has been scheduled for invalidation and not yet displayed.
     */
    public boolean isNewFrameScheduled() {
        return mNewFrameScheduled;
    }

    /**
     * Add a task, which will be added to the Scheduler when the draw method has been completed.
     *
     * @param task Task to add.
     */
    public void addTaskAfterDraw(Scheduler.Task task) {
        if (mTasksAfterDraw == null) {
            mTasksAfterDraw = new ArrayDeque<Scheduler.Task>();
        }
        // Tasks are queued in FIFO order and handed to the scheduler after the next draw.
        mTasksAfterDraw.add(task);
    }

    /**
     * Calls mScheduler.addTask(task) and schedules an update if the task was added.
     *
     * @param task Task to add.
     * @return True if the task was added.
     * @see Scheduler#addTask(com.velnenor.flix.util.Scheduler.Task)
     */
    public boolean addTask(Scheduler.Task task) {
        boolean wasAdded = mScheduler.addTask(task);
        if (wasAdded) {
            // An update is posted only when the scheduler accepted the task. A rejected task does
            // not wake the loop.
            scheduleUpdate();
        }
        return wasAdded;
    }

    /**
     * Calls mScheduler.addDelayedTask(task, delay).
     *
     * @param task Task to add.
     * @param delay Delay in milliseconds, before the task shall be executed.
     * @return The result of the Scheduler call.
     * @see Scheduler#addDelayedTask(com.velnenor.flix.util.Scheduler.Task, long)
     */
    public boolean addDelayedTask(Scheduler.Task task, long delay) {
        // Unlike addTask, no update is scheduled here, so the delayed task runs only when
        // something else drives an update or draw.
        return mScheduler.addDelayedTask(task, delay);
    }

    /**
     * Calls mScheduler.addDelayedTask(task, firstDelay, delay).
     *
     * @param task Task to add.
     * @param firstDelay Delay in milliseconds, before the task shall be first executed.
     * @param delay Delay in milliseconds, between each execution.
     * @see Scheduler#addDelayedTask(com.velnenor.flix.util.Scheduler.Task, long, long)
     */
    public boolean addDelayedTask(Scheduler.Task task, long firstDelay, long delay) {
        // As with the other delayed overload, no update is scheduled here.
        return mScheduler.addDelayedTask(task, firstDelay, delay);
    }

    /**
     * Calls mScheduler.removeTask(task).
     *
     * @param task Task to remove.
     * @return True if the task was found and removed.
     * @see Scheduler#removeTask(com.velnenor.flix.util.Scheduler.Task)
     */
    public boolean removeTask(Scheduler.Task task) {
        return mScheduler.removeTask(task);
    }

    /**
     * Calls mScheduler.hasTask(task).
     *
     * @param task Task to check.
     * @return True if the task is contained by the Scheduler.
     * @see Scheduler#hasTask(com.velnenor.flix.util.Scheduler.Task)
     */
    public boolean hasTask(Scheduler.Task task) {
        return mScheduler.hasTask(task);
    }

    /**
     * Check if the Scene has any tasks active.
     *
     * @return True if the Scheduler has any tasks.
     * @see Scheduler#hasTasks()
     */
    public boolean hasTasks() {
        return mScheduler.hasTasks();
    }

    /**
     * Get the root matrix, which is a translation to the position of the view on the screen.
     * The location is refreshed when it has been marked dirty by a draw.
     *
     * @return The root matrix for the current Scene.
     */
    public Matrix getRootMatrix() {
        if (mViewLocationDirty) {
            // Requires a view to be set whenever a draw has marked the location dirty.
            getView().getLocationOnScreen(mViewLocation);
            // The root matrix holds the view's screen offset only. For example, a view at (0, 72)
            // on screen gives a translate of (0, 72).
            mRootMatrix.setTranslate(mViewLocation[0], mViewLocation[1]);
            mViewLocationDirty = false;
        }
        return mRootMatrix;
    }

    /**
     * Get the average size of the Scene, calculated with the following expression:
     * sqrt(mWidth * mHeight).
     *
     * @return The average size of the Scene.
     */
    public float getAverageSize() {
        // Geometric mean of width and height. For example, 480 by 800 gives sqrt(384000), about
        // 619.7.
        return (float) Math.sqrt(mWidth * mHeight);
    }

    /**
     * Decides if touch and hover events dispatched to the scene shall be consumed within the Scene
     * or if they shall be allowed to continue to other components in the view hierarchy.
     * <p>
     * Note that this method does not prevent touch or hover events to be dispatched for the
     * Scene and its components.
     *
     * @param consume Set to true if touch- and hover-events dispatched within the scene shall
     * be consumed.
     * @see #dispatchTouchEvent(android.view.MotionEvent)
     * @see #dispatchHoverEvent(android.view.MotionEvent)
     */
    public void setConsumeTouchEvents(boolean consume) {
        mConsumeTouchEvents = consume;
    }

    /**
     * Check if the scene is consuming touch and hover events.
     *
     * @return True if touch and hover events are consumed.
     */
    public boolean isConsumingTouchEvents() {
        return mConsumeTouchEvents;
    }

    @Override
    public void setHighQuality(boolean highQuality) {
        super.setHighQuality(highQuality);
        // Defers the canvas filter change to the next draw, because no canvas is available here.
        mQualityChanged = true;
    }

    /**
     * Disables touch events at once for the Scene and all its components, and cancels any
     * ongoing gesture.
     * <p>
     * To re-enable touch events, use enableTouch-method. You can enable touch at once, or
     * to allow the current gesture to finish before enabling touch, use the overloaded enableTouch
     * method with the boolean set to true.
     *
     * @see #enableTouch()
     * @see #enableTouch(boolean)
     * @see #cancelTouch()
     */
    public void disableTouch() {
        disableTouch(false);
    }

    /**
     * Disables touch at once. If you want to allow the current gesture (if any) to finish
     * before touch is disabled, call this method with allowCurrentGesture set to true.
     *
     * @param allowCurrentGesture True if a currently active gesture shall be able to finish.
     * If false, any ongoing gesture is cancelled.
     */
    public void disableTouch(boolean allowCurrentGesture) {
        mTouchEnabled = false;
        // The toggle is only armed while a gesture is in progress. With no finger down the disable
        // takes effect at once, even when allowCurrentGesture is true.
        mTouchToggleAfterGesture = allowCurrentGesture && mTouching;
        // Touch is already disabled at this point, yet the cancel still reaches components,
        // because cancelTouch goes through dispatchTouchEventTo and never through the enabled
        // check in dispatchTouchEvent.
        if (!allowCurrentGesture) {
            cancelTouch();
        }
    }

    /**
     * Enable touch at once.
     */
    public void enableTouch() {
        enableTouch(false);
    }


    /**
     * Enables touch events for the Scene and its components, at once or, if currently in a gesture,
     * when the current gesture has finished.
     *
     * @param afterCurrentGesture True if the enabling shall be postponed until the current gesture
     * has finished. False if touch events should be enabled immediately.
     */
    public void enableTouch(boolean afterCurrentGesture) {
        mTouchEnabled = true;
        // Same rule as in disableTouch: with no gesture in progress, enabling is immediate
        // whatever afterCurrentGesture says.
        mTouchToggleAfterGesture = afterCurrentGesture && mTouching;
    }

    /**
     * Cancel any ongoing touch event gestures in the Scene and send appropriate events to
     * its components.
     */
    public void cancelTouch() {
        cancelTouch(this);
    }

    /**
     * Cancel ongoing touch event gestures in the Scene and send appropriate events to its
     * components. Can be called even if touch has been disabled.
     *
     * @param from Which component to send events from, generally this.
     */
    public void cancelTouch(Component from) {
        long now = SystemClock.uptimeMillis();
        // A synthetic cancel at (0, 0) with no meta state. Down time and event time are both now,
        // so it reads as a zero-length gesture.
        MotionEvent cancelMe = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        getScene().dispatchTouchEventTo(cancelMe, from);
        // The event is obtained from the MotionEvent pool, so it is recycled once dispatch
        // returns. Components must not keep a reference to it.
        cancelMe.recycle();
    }

    /**
     * If allowed, dispatch touch events to the Scene's components, starting with the topmost
     * child. While touch is disabled, the event is not dispatched.
     *
     * @param event The touch event to dispatch.
     * @return True if the event was consumed or the Scene consumes touch events, false otherwise.
     * @see #disableTouch()
     * @see #cancelTouch()
     * @see #setConsumeTouchEvents(boolean)
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean res = false;
        int action = event.getAction();

        if (checkTouchDisabled(action)) {
            // A filtered event is still reported as consumed when the Scene consumes touch events,
            // so it does not fall through to views underneath.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouching = false;
            }
            res = mConsumeTouchEvents;
        } else {
            // mTouching drives mTouchToggleAfterGesture. Move counts as touching too, so a gesture
            // whose down was filtered out while disabled is still seen as ongoing once touch is
            // enabled.
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
                mTouching = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouching = false;
            }

            // The Scene's consume flag is checked only after dispatch, so components always see
            // the event first.
            res = dispatchTouchEventTo(event, this) || mConsumeTouchEvents;
        }
        return res;
    }

    /**
     * Resolves the effective touch state from two flags: touch is disabled when mTouchEnabled and
     * mTouchToggleAfterGesture are equal, enabled when they differ. An up or cancel event clears
     * the toggle flag, so the next gesture sees mTouchEnabled as the real state, but that final up
     * or cancel is still judged by the old state.
     */
    private boolean checkTouchDisabled(int action) {
        /**
        * When (touchEnabled = false
        *   AND toggleAfterGesture = false;)
        *
        *  OR (touchEnabled = true
        *   AND toggleAfterGesture = true)
        *
        * TOUCH IS DISABLED
        *
        * (if toggleAfterGesture is false, touchEnabled represents the actual state, otherwise the
        * opposite (bitwise negation))
        */
        boolean touchDisabled;
        if (mTouchEnabled) {
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
                touchDisabled = true;
            } else {
                touchDisabled = false;
            }
        } else {
            if (mTouchToggleAfterGesture) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mTouchToggleAfterGesture = false;
                }
                touchDisabled = false;
            } else {
                touchDisabled = true;
            }
        }
        return touchDisabled;
    }

    /**
     * Handles the process of which the children and this Scene and its children shall be checked
     * for the touch event.
     *
     * @param event The touch event to dispatch.
     * @param to    Which component to dispatch the event to, generally this.
     * @return true if handled, false otherwise.
     */
    @SuppressWarnings("unchecked")
    public boolean dispatchTouchEventTo(MotionEvent event, Component to) {
        boolean res = false;

        /**
         * If touch handled is true, children's touch should not receive this event
         */
        if (to instanceof Touchable.BeforeDescendants
                && ((Touchable.BeforeDescendants) to).onTouchEventBeforeDescendants(event)) {
            res = true;
        } else {
            // A Dispatcher takes over routing to its own children. The default child walk is
            // skipped completely, whatever the Dispatcher returns.
            if (to instanceof Touchable.Dispatcher == false) {
                // Children are walked from the highest index down, so the last-added
                // (topmost-drawn) child gets the event first. The first child that handles it
                // stops the walk.
                for (int i = to.getNbrChildren() - 1; i >= 0; i--) {
                    Component child = to.getChild(i);
                    // Hidden or culled children are skipped, and so is their whole subtree.
                    if (child.mSetToVisible && !child.mCulled) {
                        if (dispatchTouchEventTo(event, child)) {
                            res = true;
                            break;
                        }
                    }
                }
            } else if (((Touchable.Dispatcher) to).onDispatchTouchEvent(event)) {
                res = true;
            }
            // The component's own handler runs only when no child or dispatcher consumed the
            // event, which gives bubble-up order: deepest first, then the parents.
            if (!res && to instanceof Touchable) {
                res = ((Touchable) to).onTouchEvent(event);
            }
        }

        return res;
    }

    /**
     * Dispatches hover events to the Scene's components in a similar fashion as touch events.
     * <p>
     * Dispatching of hover events is not affected by disabled touch events.
     *
     * @param event The hover event to dispatch.
     * @return True if the event was consumed, false otherwise.
     * @see #setConsumeTouchEvents(boolean)
     */
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover does not go through checkTouchDisabled and does not change mTouching, so disabling
        // touch never blocks hover.
        return dispatchHoverEventTo(event, this) || mConsumeTouchEvents;
    }

    /**
     * Handles the process of which the children and this Scene and its children shall be checked
     * for the hover event.
     *
     * @param event The hover event to dispatch.
     * @param to    Which component to dispatch the event to, generally this.
     * @return true if handled, false otherwise.
     */
    @SuppressWarnings("unchecked")
    public boolean dispatchHoverEventTo(MotionEvent event, Component to) {
        boolean res = false;

        /**
         * If touch handled is true, children's touch should not receive this event
         */
        if (to instanceof Touchable.BeforeDescendants
                && ((Touchable.BeforeDescendants) to).onHoverEventBeforeDescendants(event)) {
            res = true;
        } else {
            // Same routing rules as dispatchTouchEventTo: Dispatcher overrides the child walk,
            // topmost child first, own handler last.
            if (to instanceof Touchable.Dispatcher == false) {
                for (int i = to.getNbrChildren() - 1; i >= 0; i--) {
                    Component child = to.getChild(i);
                    if (child.mSetToVisible && !child.mCulled) {
                        if (dispatchHoverEventTo(event, child)) {
                            res = true;
                            break;
                        }
                    }
                }
            } else if (((Touchable.Dispatcher) to).onDispatchHoverEvent(event)) {
                res = true;
            }
            if (!res && to instanceof Touchable) {
                res = ((Touchable) to).onHoverEvent(event);
            }
        }

        return res;
    }

    /**
     * Dispatches that the scene view has been successfully created.
     *
     * @param width  The width of the scene.
     * @param height The height of the scene.
     */
    public void dispatchSceneCreated(int width, int height) {
        dispatchSceneCreated(width, height, this);
    }

    @SuppressWarnings("unchecked")
    protected void dispatchSceneCreated(int width, int height, Component to) {
        // Pre-order walk: a parent is notified before its children, and children in index order,
        // the reverse of the touch dispatch order.
        if (to instanceof LifeCycleListener) {
            ((LifeCycleListener) to).onSceneCreated(width, height);
        }
        int nbrChildren = to.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchSceneCreated(width, height, to.getChild(i));
        }
    }

    /**
     * Dispatches that the size of the Scene has changed.
     *
     * @param prevWidth  The previous width of the Scene.
     * @param prevHeight The previous height of the Scene.
     * @param width      The new width of the Scene.
     * @param height     The new height of the Scene.
     */
    public void dispatchSceneSizeChanged(int prevWidth, int prevHeight, int width, int height) {
        dispatchSceneSizeChanged(prevWidth, prevHeight, width, height, this);
        // Flagging a quality change makes the next draw reapply the draw filter after a resize.
        mQualityChanged = true;
    }

    @SuppressWarnings("unchecked")
    protected void dispatchSceneSizeChanged(int prevWidth, int prevHeight, int width, int height,
            Component to) {
        if (to instanceof LifeCycleListener) {
            ((LifeCycleListener) to).onSceneSizeChanged(prevWidth, prevHeight, width, height);
        }
        int nbrChildren = to.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchSceneSizeChanged(prevWidth, prevHeight, width, height, to.getChild(i));
        }
    }

    /**
     * Dispatches that the configuration on the system has been changed.
     *
     * @param newConfig The new system configuration.
     */
    public void dispatchConfigurationChanged(Configuration newConfig) {
        dispatchConfigurationChanged(newConfig, this);
    }

    @SuppressWarnings("unchecked")
    protected void dispatchConfigurationChanged(Configuration newConfig, Component to) {
        if (to instanceof LifeCycleListener) {
            ((LifeCycleListener) to).onConfigurationChanged(newConfig);
        }
        int nbrChildren = to.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            dispatchConfigurationChanged(newConfig, to.getChild(i));
        }
    }

    /**
     * Get DrawingState for thread currently drawing.
     *
     * @see DrawingState
     */
    protected DrawingState getDrawingStateStack() {
        return mDrawingStateStack.get();
    }

    protected void update() {
        mScheduler.update();
    }

    @Override
    public void draw(Canvas canvas, float x, float y,
                     DrawingState drawingState) {
        // Cleared at the start of draw, so an invalidate issued during this draw marks the next
        // frame as scheduled again.
        mNewFrameScheduled = false;
        // Marks the screen location stale on every frame, so getRootMatrix re-queries
        // getLocationOnScreen at most once per frame, lazily.
        mViewLocationDirty = true;
        // A pending posted update is run synchronously here and its runnable removed. Tasks are
        // then updated before drawing and never run twice for the same request. mHandler must be
        // non-null whenever an update is pending; an update posted through a handler created in
        // getHandler will have set it.
        if (mNewUpdateScheduled) {
            // run the pending update now instead of through the posted runnable
            mNewUpdateScheduled = false;
            mHandler.removeCallbacks(mUpdateRunnable);
            update();
        }

        // The draw filter is set only when quality or size changed, not on every frame. This
        // relies on the same canvas keeping its filter between frames.
        if (mQualityChanged) {
            mQualityChanged = false;
            if (mHighQuality) {
                canvas.setDrawFilter(mHighQualityPaintFlags);
            } else {
                canvas.setDrawFilter(mNormalQualityPaintFlags);
            }
        }

        super.draw(canvas, x, y, drawingState);

        // Regular tasks keep the update loop alive by posting one more update after each frame.
        if (mScheduler.hasRegularTasks()) {
            scheduleUpdate();
        }

        // Deferred tasks are moved in only after super.draw returns, so they are not updated
        // during the frame in which they were queued. addTask is used directly here, without
        // scheduleUpdate, so they start on the next update triggered by some other means.
        if (mTasksAfterDraw != null) {
            while (!mTasksAfterDraw.isEmpty()) {
                mScheduler.addTask(mTasksAfterDraw.pollFirst());
            }
        }
    }

    /**
     * Runnable for updating (all) the scene tasks.
     *
     * @see Scheduler#update()
     */
    protected class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            // Cleared before update so a task that calls scheduleUpdate during update can post a
            // new run. Otherwise that post would be skipped.
            mNewUpdateScheduled = false; // cleared before updating so tasks can schedule a new update
            update();
            // reschedule while there are regular tasks
            if (mScheduler.hasRegularTasks()) {
                scheduleUpdate();
            }
        }
    }

    protected static class DrawingStateStack extends ThreadLocal<DrawingState> {
        @Override
        protected DrawingState initialValue() {
            return new DrawingState();
        }
    }

    public static interface LifeCycleListener {
        void onSceneCreated(int width, int height);

        void onSceneSizeChanged(int prevWidth, int prevHeight, int width, int height);

        void onConfigurationChanged(Configuration newConfig);
    }
}
