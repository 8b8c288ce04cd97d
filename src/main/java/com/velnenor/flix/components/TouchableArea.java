package com.velnenor.flix.components;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A component that receives touch and hover events within its area, with added
 * support for various touch events, padding, touch tracking outside the area, handling of touch
 * slop, and optional detection of long presses.
 * <p>
 * Incoming {@link android.view.MotionEvent MotionEvent} actions
 * {@link android.view.MotionEvent#ACTION_DOWN ACTION_DOWN},
 * {@link android.view.MotionEvent#ACTION_MOVE ACTION_MOVE},
 * {@link android.view.MotionEvent#ACTION_UP ACTION_UP}, and
 * {@link android.view.MotionEvent#ACTION_CANCEL ACTION_CANCEL} are translated into separate
 * events, extending the basic ones with new variants.
 * <p>
 * The custom events are:
 * <br> {@link #TOUCH_PRESS}, {@link #TOUCH_RELEASE}, {@link #TOUCH_DRAG},
 * <br> {@link #TOUCH_DRAG_WITHIN_TOUCH_SLOP}, {@link #TOUCH_LONG_PRESS},
 * <br> {@link #TOUCH_ENTER}, {@link #TOUCH_EXIT}, {@link #CANCEL}.
 * <br> {@link #HOVER_ENTER}, {@link #HOVER_DRAG}, {@link #HOVER_EXIT}.
 * <p>
 * By default, a gesture is only handled if it is pressed within the area. Once handled, it is
 * tracked until release or cancellation.
 * <p>
 * If configured to track touches from the outside using
 * {@link #setTrackTouchFromOutside(boolean)}, gestures pressed outside the area will be tracked
 * as well.
 * <p>
 * Some end-user applications potentially treat an action as cancelled when it has moved too far
 * (outside the touch slop region). For example, if a user presses but slides a finger too much,
 * it may not be considered a sufficient click later on release.
 * <p>
 * To consider touches that map outside the area's edges as touches on the area itself, use
 * {@link #setTouchPadding(float, float, float, float)}.
 * <p>
 * Optionally, dragging fingers within and outside the area can be tracked as well, using
 * {@link #setTrackTouchDragging(boolean)}. When enabled, {@link #TOUCH_ENTER} and
 * {@link #TOUCH_EXIT} events will be reported.
 * <p>
 * Long presses may also be tracked and reported if enabled using
 * {@link #setLongPressEnabled(boolean)}.
 */
public abstract class TouchableArea extends Component implements Scene.Touchable {

    /** Default value for touch slop. */
    public static final int DEFAULT_TOUCH_SLOP = -1;

    /** Default value for long press delay. */
    public static final int DEFAULT_LONG_PRESS_DELAY = -1;

    /** Touch event constants, signalling different touch conditions. */
    /** Touch release, equivalent of {@link android.view.MotionEvent#ACTION_UP}*/
    public static final int TOUCH_RELEASE = 0;
    /** Touch press, equivalent of {@link android.view.MotionEvent#ACTION_DOWN}. */
    public static final int TOUCH_PRESS = 1;
    /** Touch drag outside touch slop, equivalent of {@link android.view.MotionEvent#ACTION_MOVE}. */
    public static final int TOUCH_DRAG = 2;
    /** Touch drag inside touch slop, equivalent of {@link android.view.MotionEvent#ACTION_MOVE}. */
    public static final int TOUCH_DRAG_WITHIN_TOUCH_SLOP = 3;

    /** Long touch press. */
    public static final int TOUCH_LONG_PRESS = 4;

    /** Touch exit, dragging outside touch area. See {@link #setTrackTouchDragging(boolean)}. */
    public static final int TOUCH_EXIT = 5;
    /** Touch enter, entering from outside using touch drag. See
     * {@link #setTrackTouchDragging(boolean)}. */
    public static final int TOUCH_ENTER = 6;

    /**
     * Cancellation, equivalent of {@link android.view.MotionEvent#ACTION_CANCEL}.
     * @see TouchableArea
     */
    public static final int CANCEL = 15; /* must be larger than all TOUCH_ values above. */

    // Hover events

    /** Hovering exit, mouse move leaving the area. */
    public static final int HOVER_EXIT = CANCEL + 1;
    /** Hovering enter, mouse move entering the area. */
    public static final int HOVER_ENTER = CANCEL + 2;
    /** Hovering move inside the area. */
    public static final int HOVER_DRAG = CANCEL + 3;

    /** Whether interaction is enabled. */
    protected boolean mEnabled;
    /** Whether event handling is in progress (i.e. a valid start has been issued and no end). */
    protected boolean mHandlingEvents;
    /** Whether gestures pressed outside the area are tracked as well. */
    protected boolean mTrackTouchFromOutside;
    /** Whether events will be reported also when dragging inside and outside the area. */
    protected boolean mTrackDragging;
    /** Whether currently touching the area. */
    protected boolean mTouchingInside;
    /** Whether currently hovering the area. */
    protected boolean mHoveringInside;
    /** Whether currently within touch slop. */
    protected boolean mWithinTouchSlop;
    /** Whether long press support is enabled. */
    protected boolean mLongPressEnabled;
    /** Whether currently long pressing. */
    protected boolean mLongPressing;
    /** Padding for making touch area bigger or smaller than the actual visible area. */
    protected float mPadLeft, mPadTop, mPadRight, mPadBottom;

    /** Latest calculated local touch coordinates. */
    protected float[] mLocalLatest;
    /** Temporary float array, used for transforming latest touch coordinates. */
    protected float[] mTempFloats;

    /** The x coordinate where press started. */
    protected float mPressedX;
    /** The y coordinate where press started. */
    protected float mPressedY;

    /** Latest screen x registered from any MotionEvent. */
    protected float mLastX;
    /** Latest screen y registered from any MotionEvent. */
    protected float mLastY;

    /** The square of touch slop. */
    protected int mTouchSlopSq;

    /** The time to wait before a press is reported as a long press, in milliseconds. */
    protected long mLongPressDelay;
    /** The runnable waiting for long press to become active. */
    protected LongPressRunnable mLongPressRunnable;

    /**
     * Creates a touchable area with zero size.
     * @param scene the scene
     */
    public TouchableArea(Scene scene) {
        super(scene);
        init(scene);
    }

    /**
     * Creates a touchable area with specified size.
     * @param scene the scene
     * @param width the width
     * @param height the height
     */
    public TouchableArea(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init(scene);
    }

    private void init(Scene scene) {
        mLocalLatest = new float[2];

        setEnabled(true);
        setTouchSlop(DEFAULT_TOUCH_SLOP);
        setLongPressDelay(DEFAULT_LONG_PRESS_DELAY);

        setKeepUpdatedTransformMatrix(true);
    }

    /**
     * Set whether interaction is enabled.
     * @param enabled whether interaction is enabled
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Add touch padding around the area. Useful if a touch area should extend
     * slightly outside a button to increase clickable area.
     * @param padding the padding to add around all edges of this area
     */
    public void setTouchPadding(float padding) {
        setTouchPadding(padding, padding, padding, padding);
    }

    /**
     * Add touch padding around the area. Useful if a touch area should extend
     * slightly outside a button to increase clickable area.
     * @param left the horizontal padding to add on the left hand side
     * @param top the vertical padding to add on the top
     * @param right the horizontal padding to add on the right hand side
     * @param bottom the vertical padding to add below
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
    }

    /**
     * Set touch slop, as defined in {@link android.view.ViewConfiguration#getScaledTouchSlop()},
     * in pixels.
     * <p>
     * When a user presses down, but then move the finger slightly, the movements are still reported
     * within the touch slop distance until the user moves further, at which point it will be
     * reported as outside touch slop.
     * Some clickable areas may not want to consider a touch as a click if the user
     * has dragged his/her finger outside the touch slop region before releasing it.
     * @param touchSlop the touch slop, in pixels
     */
    public void setTouchSlop(int touchSlop) {
        if (touchSlop == DEFAULT_TOUCH_SLOP) {
            touchSlop = ViewConfiguration.get(getScene().getContext()).getScaledTouchSlop();
        }
        // A negative slop, other than the default marker already replaced above, yields a squared
        // slop of 0, so any movement at all leaves the slop region. Squaring lets the move check
        // compare squared distances without a square root, e.g. a slop of 8 px gives 64.
        mTouchSlopSq = (touchSlop < 0) ? 0 : (touchSlop * touchSlop);
    }

    /**
     * Whether long press support is enabled.
     * @param longPressEnabled whether a long press gesture will be tracked
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        if (longPressEnabled != mLongPressEnabled) {
            if (!longPressEnabled) {
                cancelLongPress();
            }
            mLongPressEnabled = longPressEnabled;
            mLongPressRunnable = longPressEnabled ? new LongPressRunnable() : null;
        }
    }

    /**
     * Set the time to wait for a long press to register.
     * @param delayMillis the time delay, in milliseconds
     */
    public void setLongPressDelay(long delayMillis) {
        if (delayMillis == DEFAULT_LONG_PRESS_DELAY) {
            mLongPressDelay = ViewConfiguration.getLongPressTimeout();
        } else {
            mLongPressDelay = delayMillis;
        }
    }

    /**
     * Sets whether a touch gesture pressed outside this area will still be tracked and reported.
     * @param trackFromNonTouchsetup whether to track a gesture pressed outside of this component
     */
    public void setTrackTouchFromOutside(boolean trackFromNonTouchsetup) {
        mTrackTouchFromOutside = trackFromNonTouchsetup;
    }

    /**
     * Configure whether dragging the pointer within and outside will be tracked.
     * @param trackDragging whether dragging will be tracked
     */
    public void setTrackTouchDragging(boolean trackDragging) {
        mTrackDragging = trackDragging;
    }

    /**
     * True if touch is on area, at press, or when within the area while dragging
     * using {@link android.view.MotionEvent#ACTION_MOVE MotionEvent#ACTION_MOVE}.
     * @return is touching inside the area
     */
    public boolean isTouched() {
        return mTouchingInside;
    }

    /**
     * Whether hovering is currently inside the area.
     * @return true if currently hovering inside the area
     */
    public boolean isHovered() {
        return mHoveringInside;
    }

    /**
     * Whether the pointer is currently within widget touch slop.
     * This means the later touch events will be reported as being inside touch slop.
     * @return true if inside touch slop
     */
    public boolean isWithinTouchSlop() {
        return mWithinTouchSlop;
    }

    /**
     * Get the distance that the pointer has moved horizontally from press start, in
     * screen pixels. Can be used during a drag to calculate how much a clickable area may be
     * dragged, for example. This value is signed, increasing distance results in a positive value.
     * @return the pointer travel since press start
     */
    public float getDraggedScreenDistanceX() {
        return mLastX - mPressedX;
    }

    /**
     * Get the distance that the pointer has moved vertically from press start, in
     * screen pixels. Can be used during a drag to calculate how much a clickable area may be
     * dragged, for example. This value is signed, increasing distance results in a positive value.
     * @return the pointer travel since press start
     */
    public float getDraggedScreenDistanceY() {
        return mLastY - mPressedY;
    }

    /**
     * Abort any ongoing touch gesture without reporting any event. Pending long presses are
     * cancelled and further events of the gesture are ignored.
     */
    public void abortTouchGesture() {
        cancelLongPress();
        mHandlingEvents = false;
        mTouchingInside = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mEnabled) {
            return false;
        }
        final int action = e.getAction();
        // Only ACTION_DOWN can begin a gesture. Any other action reaching an area that is not
        // handling a gesture is ignored, including the remainder of a gesture that was pressed
        // outside, aborted, or already released.
        if (!mHandlingEvents && (action != MotionEvent.ACTION_DOWN)) {
            return false;
        }
        float x = e.getX();
        float y = e.getY();
        // The last position is stored before the switch so the dragged-distance getters reflect
        // every accepted event, including the final release or cancel.
        mLastX = x;
        mLastY = y;
        boolean retValue = false;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // When tracking from outside, the local point is projected even if the press misses
            // the area, so mLocalLatest always holds meaningful coordinates for the TOUCH_PRESS
            // that follows.
            if (mTrackTouchFromOutside) {
                mTouchingInside = transformToLocalCoordinates(x, y, true, mLocalLatest);
                mHandlingEvents = true;
            } else {
                mTouchingInside = transformToLocalCoordinates(x, y, false, mLocalLatest);
                // Without outside tracking, a press that misses the area starts no gesture and
                // reports nothing.
                mHandlingEvents = mTouchingInside;
            }
            if (mHandlingEvents) {
                mPressedX = x;
                mPressedY = y;
                mWithinTouchSlop = true;
                if (mLongPressEnabled) {
                    // mLongPressing marks the runnable as posted. cancelLongPress only removes
                    // callbacks while this is set, so it must be raised before posting.
                    mLongPressing = true;
                    getScene().getHandler().postDelayed(mLongPressRunnable, mLongPressDelay);
                }
                retValue = notifyTouch(TOUCH_PRESS, mTouchingInside, e);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Once the slop is exceeded it is never re-entered during the gesture. Moving back
            // near the press point keeps reporting TOUCH_DRAG.
            if (mWithinTouchSlop) {
                float dx = x - mPressedX;
                float dy = y - mPressedY;
                float distanceSq = dx * dx + dy * dy;
                // Exceeding the slop also cancels a pending long press, so a long press fires only
                // if the finger stays within the slop for the full delay.
                if (distanceSq > mTouchSlopSq) {
                    cancelLongPress();
                    mWithinTouchSlop = false;
                }
            }
            boolean handled = false;
            if (mTrackDragging) {
                // Projection is forced here, so mLocalLatest is updated even when the pointer is
                // outside. Without drag tracking, mLocalLatest keeps the press-time coordinates
                // and mTouchingInside keeps its press-time value for the rest of the gesture.
                boolean inside = transformToLocalCoordinates(x, y, true, mLocalLatest);
                if (!mTouchingInside) {
                    if (inside) {
                        mTouchingInside = true;
                        retValue = notifyTouch(TOUCH_ENTER, mTouchingInside, e);
                        handled = true;
                    }
                } else if (!inside) {
                    mTouchingInside = false;
                    // TOUCH_EXIT passes true for touching, the state just before leaving, while
                    // mTouchingInside is already cleared for any query made from the callback.
                    retValue = notifyTouch(TOUCH_EXIT, true, e);
                    handled = true;
                }
            }
            // A move that triggers an enter or exit is reported only as that event, not also as a
            // drag.
            if (!handled) {
                int event = mWithinTouchSlop ? TOUCH_DRAG_WITHIN_TOUCH_SLOP : TOUCH_DRAG;
                retValue = notifyTouch(event, mTouchingInside, e);
            }
            break;
        case MotionEvent.ACTION_UP:
            cancelLongPress();
            // The callback receives the pre-release touching state, while isTouched already reads
            // false during the callback.
            boolean wasTouchingInside = mTouchingInside;
            mTouchingInside = false;
            retValue = notifyTouch(TOUCH_RELEASE, wasTouchingInside, e);
            // Handling is cleared after notifying, so the release callback still runs while the
            // gesture counts as in progress.
            mHandlingEvents = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelLongPress();
            wasTouchingInside = mTouchingInside;
            mTouchingInside = false;
            retValue = notifyTouch(CANCEL, wasTouchingInside, e);
            mHandlingEvents = false;
            break;
        default:
            break;
        }

        return retValue;
    }

    @Override
    public boolean onHoverEvent(MotionEvent e) {
        final int action = e.getAction();
        float x = e.getX();
        float y = e.getY();
        // Hover always projects the point, so local coordinates are available for enter, drag and
        // exit alike, regardless of the enabled flag.
        boolean inside = transformToLocalCoordinates(x, y, true, mLocalLatest);
        boolean retValue = false;
        boolean done = false;
        if (!mHoveringInside) {
            if (inside && (action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_HOVER_MOVE)) {
                mHoveringInside = true;
                retValue = notifyHover(HOVER_ENTER, mHoveringInside, e);
                done = true;
            }
        } else { // currently hovering inside
            // While inside, any hover action, including HOVER_EXIT reported at an inside position,
            // is delivered as HOVER_DRAG.
            if (inside) {
                retValue = notifyHover(HOVER_DRAG, mHoveringInside, e);
                done = true;
            } else if (action == MotionEvent.ACTION_HOVER_EXIT
                    || (!inside && action == MotionEvent.ACTION_HOVER_MOVE)) {
                mHoveringInside = false;
                retValue = notifyHover(HOVER_EXIT, true, e);
                done = true;
            }
        }
        // A hover move that produced no enter or exit is reported as a drag, including moves
        // outside the area, where hovering is false.
        if (!done && action == MotionEvent.ACTION_HOVER_MOVE) {
            retValue = notifyHover(HOVER_DRAG, mHoveringInside, e);
        }
        return retValue;
    }

    /**
     * Passes a touch event, along with the latest local coordinates, on to
     * {@link #onTouch(int, boolean, float, float, MotionEvent)}.
     * @param event the touch event
     * @param touching whether currently touching this component
     * @param e the original {@link android.view.MotionEvent}, will be {@code null} if this method
     * was invoked while processing a pending long press event
     * @return {@code true} if event is consumed
     */
    protected boolean notifyTouch(int event, boolean touching, MotionEvent e) {
        // The coordinates come from whichever transform call last wrote mLocalLatest. A long press
        // therefore reports the latest stored position, not a fresh one.
        return onTouch(event, touching, mLocalLatest[0], mLocalLatest[1], e);
    }

    /**
     * Hover events analogy to {@link #notifyTouch(int, boolean, MotionEvent)}.
     * @param event the hover event
     * @param hovering whether currently hovering this component
     * @param e the original {@link android.view.MotionEvent}
     * @return {@code true} if event is consumed
     */
    protected boolean notifyHover(int event, boolean hovering, MotionEvent e) {
        return onHover(event, hovering, mLocalLatest[0], mLocalLatest[1], e);
    }

    /**
     * Determines whether a point is contained inside the area, expanded by any padding
     * amount. This method will work regardless of the component's transform settings.
     * @param x the global x coordinate
     * @param y the global y coordinate
     * @return true if the point is inside the area
     */
    public boolean contains(float x, float y) {
        return transformToLocalCoordinates(x, y, false, null);
    }

    /**
     * Determine whether the point is inside the component, and calculate its local coordinates,
     * optionally also if outside.
     * <p>
     * The transform is ignored if the transformation matrix is not set.
     * @param x the global x coordinate
     * @param y the global y coordinate
     * @param projectPointIfOutside whether to calculate the local point also if outside
     * @param outValues the float array to contain the result values
     * (if return value is true) or projected point (if outside), or {@code null}
     * @return true if the point is inside the area
     */
    public boolean transformToLocalCoordinates(float x, float y, boolean projectPointIfOutside,
            float[] outValues) {
        boolean inside;
        float left, top, right, bottom;
        if (mTransformMatrix != null) {
            inside = projectPointOnArea(x, y, projectPointIfOutside, outValues);
        } else if (mScaled) {
            // Padding is in local units, so it is scaled together with the size. For example, with
            // a scale of 2 and a left padding of 5, the area extends 10 screen pixels left of the
            // drawn edge.
            left = mDrawnLeft - mPadLeft * mScalingX;
            top = mDrawnTop - mPadTop * mScalingY;
            right = mDrawnLeft + (mWidth + mPadRight) * mScalingX;
            bottom = mDrawnTop + (mHeight + mPadBottom) * mScalingY;
            inside = x >= left && y >= top && x <= right && y <= bottom;
            // A point outside the area leaves outValues untouched unless projection is requested.
            if (outValues != null && (projectPointIfOutside || inside)) {
                outValues[0] = (x - left) / mScalingX;
                outValues[1] = (y - top) / mScalingY;
            }
        } else {
            left = mDrawnLeft - mPadLeft;
            top = mDrawnTop - mPadTop;
            right = mDrawnLeft + mWidth + mPadRight;
            bottom = mDrawnTop + mHeight + mPadBottom;
            inside = x >= left && y >= top && x <= right && y <= bottom;
            if (outValues != null && (projectPointIfOutside || inside)) {
                outValues[0] = x - left;
                outValues[1] = y - top;
            }
        }
        return inside;
    }

    /**
     * Projects a point on the transformed, padded area and stores its local coordinates.
     * @return true if the point is inside the area
     */
    protected boolean projectPointOnArea(float x, float y,
            boolean projectPointIfOutside, float[] store) {
        float left = -mPadLeft;
        float top = -mPadTop;
        float right = mWidth + mPadRight;
        float bottom = mHeight + mPadBottom;
        // The buffer is allocated lazily and reused because this runs on every touch and hover
        // event.
        if (mTempFloats == null) {
            mTempFloats = new float[8];
        }
        ComponentTransform.transformRectangle(left, top, right, bottom, mTransformMatrix,
                mTempFloats);

        boolean inside = false;
        // The cheap bounding-rectangle test rejects points early when no projected point is
        // required.
        if (!projectPointIfOutside || store == null) {
            inside = ComponentTransform.intersectPointWithBoundingRect(x, y, mTempFloats, 0, 8);

            if (!inside) {
                return false;
            }
        }
        // The corners in mTempFloats are overwritten by the normalized result, so they must not be
        // read after this call.
        inside = ComponentTransform.projectPointOnRectangle(x, y,
                mTempFloats[0], mTempFloats[1], mTempFloats[2], mTempFloats[3],
                mTempFloats[4], mTempFloats[5], mTempFloats);
        if (store != null && (projectPointIfOutside || inside)) {
            // The normalized result spans the padded rectangle, so it is scaled by the padded
            // width and height, giving coordinates measured from the padded top-left corner, as in
            // the untransformed branches.
            store[0] = mTempFloats[0] * (right - left);
            store[1] = mTempFloats[1] * (bottom - top);
        }
        return inside;
    }

    /**
     * Cancel any pending long presses. The pending long press cannot at this point be
     * distinguished from a cancellation of a currently ongoing long press.
     */
    protected void cancelLongPress() {
        if (mLongPressing) {
            mLongPressing = false;
            // The runnable instance is shared, so removing it removes exactly the pending post for
            // this area.
            getScene().getHandler().removeCallbacks(mLongPressRunnable);
        }
    }

    /**
     * Called when a touch event is reported for this area.
     * <p>
     * Pending long presses will report {@code null} as the {@link android.view.MotionEvent}
     * parameter.
     * @param event the event type, one of the touch event constants such as {@link #TOUCH_PRESS},
     *              {@link #TOUCH_ENTER}, {@link #TOUCH_EXIT} or {@link #CANCEL}
     * @param touching whether currently touching this component
     * @param x the local x coordinate
     * @param y the local y coordinate
     * @param e the original {@link android.view.MotionEvent}, will be {@code null} if this method
     * was invoked while processing a pending long press event
     * @return {@code true} if event is consumed
     * @see #notifyTouch(int, boolean, MotionEvent)
     */
    public abstract boolean onTouch(int event, boolean touching, float x, float y, MotionEvent e);

    /**
     * Analog of {@link #onTouch(int, boolean, float, float, MotionEvent)}, but called when
     * hover events occur for the component.
     * @param event the event type, one of {@link #HOVER_ENTER}, {@link #HOVER_DRAG} and
     *              {@link #HOVER_EXIT}
     * @param hovering whether currently hovering the component
     * @param x the local x coordinate
     * @param y the local y coordinate
     * @param e the original {@link android.view.MotionEvent}
     * @return {@code true} if event is consumed
     * @see #onTouch(int, boolean, float, float, MotionEvent)
     */
    public abstract boolean onHover(int event, boolean hovering, float x, float y, MotionEvent e);

    /**
     * A long press runnable, able to generate long press touch events.
     */
    protected class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // This runs on the scene handler with no MotionEvent, so subclasses must accept a null
            // event. Nothing resets mLongPressing here, so a later cancelLongPress still performs
            // a harmless removal.
            notifyTouch(TOUCH_LONG_PRESS, mTouchingInside, null);
        }
    }

    /**
     * Debug output helper function for translating events to strings.
     * @param event the event to translate to string
     * @return a string describing the event
     */
    public static String eventToString(int event) {
        String eventString;
        // CANCEL has no case here and maps to the unknown string.
        switch (event) {
        case TOUCH_PRESS:
            eventString = "TOUCH_PRESS";
            break;
        case TOUCH_RELEASE:
            eventString = "TOUCH_RELEASE";
            break;
        case TOUCH_DRAG:
            eventString = "TOUCH_DRAG";
            break;
        case TOUCH_DRAG_WITHIN_TOUCH_SLOP:
            eventString = "TOUCH_DRAG_WITHIN_TOUCH_SLOP";
            break;
        case TOUCH_LONG_PRESS:
            eventString = "TOUCH_LONG_PRESS";
            break;
        case TOUCH_ENTER:
            eventString = "TOUCH_ENTER";
            break;
        case TOUCH_EXIT:
            eventString = "TOUCH_EXIT";
            break;
        case HOVER_EXIT:
            eventString = "HOVER_EXIT";
            break;
        case HOVER_ENTER:
            eventString = "HOVER_ENTER";
            break;
        case HOVER_DRAG:
            eventString = "HOVER_DRAG";
            break;
        default:
            eventString = "UNKNOWN_TOUCH_EVENT";
            break;
        }
        return eventString;
    }
}
