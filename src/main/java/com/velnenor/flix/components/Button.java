/*
 * Turns the touch and hover events delivered by TouchableArea into button callbacks: press,
 * release, click, long press and hover enter or exit. Each of these callbacks first runs its empty
 * protected hook, which a subclass can override, and then the optional ButtonListener. Release can
 * follow a click, a long press, or a drag that leaves the touch slop or the button. onTouch and
 * onHover hold the source MotionEvent only while dispatching, so getSourceEvent returns it only
 * from inside a callback.
 */
package com.velnenor.flix.components;

import android.view.MotionEvent;

public class Button extends TouchableArea {

    /**
     * Modes for setReleaseOnDrag: release once a drag leaves the touch slop, once it leaves the
     * button while beyond the slop, or never because of dragging.
     */
    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;
    public static final int RELEASE_OUTSIDE_BUTTON = 1;
    public static final int RELEASE_NEVER = 2;

    protected ButtonListener mListener;
    protected boolean mReleaseOnClick;
    protected boolean mReleaseOnLongPress;
    protected int mReleaseOnDrag;
    protected boolean mConsumeEvents;
    /**
     * Set by press and cleared by release, so it stays true from a press until the matching
     * release.
     */
    protected boolean mPressed;
    protected MotionEvent mSourceEvent;

    public Button(Scene scene) {
        super(scene);
        init(scene);
    }

    public Button(Scene scene, float width, float height) {
        super(scene);
        setSize(width, height);
        init(scene);
    }

    private void init(Scene scene) {
        // TouchableArea replaces the default marker with the system's scaled touch slop.
        setTouchSlop(DEFAULT_TOUCH_SLOP);
        // Defaults: release after a click, release as soon as a drag leaves the touch slop, and
        // consume touches that land inside.
        setReleaseOnClick(true);
        setReleaseOnDrag(RELEASE_OUTSIDE_TOUCH_SLOP);
        setConsumeTouchEvents(true);
    }

    public void setReleaseOnClick(boolean releaseOnClick) {
        mReleaseOnClick = releaseOnClick;
    }

    public void setReleaseOnLongPress(boolean releaseOnLongPress) {
        mReleaseOnLongPress = releaseOnLongPress;
    }

    public void setReleaseOnDrag(int when) {
        mReleaseOnDrag = when;
        // Drag tracking is switched on only for RELEASE_OUTSIDE_BUTTON, the one mode whose event
        // (TOUCH_EXIT) needs it.
        setTrackTouchDragging(when == RELEASE_OUTSIDE_BUTTON);
    }

    public void setConsumeTouchEvents(boolean consume) {
        mConsumeEvents = consume;
    }

    public MotionEvent getSourceEvent() {
        return mSourceEvent; // only valid while firing events
    }

    public void setListener(ButtonListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(int event, boolean inside, float x, float y, MotionEvent sourceEvent) {
        mSourceEvent = sourceEvent;
        switch (event) {
        case TOUCH_RELEASE: // click
            // Positions come from mLocalLatest, not from the x and y arguments; click runs before
            // release, so a listener sees onClick and then onRelease.
            click(mLocalLatest[0], mLocalLatest[1]);
            if (mReleaseOnClick) {
                release(mLocalLatest[0], mLocalLatest[1]);
            }
            break;

        case TOUCH_PRESS: // press
            // A press outside the button is ignored, so no press callback fires and mPressed stays
            // false.
            if (inside) {
                press(mLocalLatest[0], mLocalLatest[1]);
            }
            break;

        case TOUCH_DRAG: // left the touch slop
            if (mReleaseOnDrag == RELEASE_OUTSIDE_TOUCH_SLOP) {
                // The release is reported before abortTouchGesture is called.
                release(mLocalLatest[0], mLocalLatest[1]);
                abortTouchGesture();
            }
            break;

        case TOUCH_LONG_PRESS: // long press
            longPress(mLocalLatest[0], mLocalLatest[1]);
            if (mReleaseOnLongPress) {
                release(mLocalLatest[0], mLocalLatest[1]);
                abortTouchGesture();
            }
            break;

        case TOUCH_EXIT: // dragged outside the button
            if (mReleaseOnDrag == RELEASE_OUTSIDE_BUTTON) {
                // In RELEASE_OUTSIDE_BUTTON mode, sliding just past the edge while still within
                // the touch slop keeps the button pressed.
                if (!isWithinTouchSlop()) {
                    release(mLocalLatest[0], mLocalLatest[1]);
                    abortTouchGesture();
                }
            }
            break;

        case CANCEL: // aborted
            // A cancel releases without a click, whatever mReleaseOnClick is.
            release(mLocalLatest[0], mLocalLatest[1]);
            break;
        }

        mSourceEvent = null;
        // With setConsumeTouchEvents(false) this returns false even for touches inside the button.
        return inside && mConsumeEvents;
    }

    @Override
    public boolean onHover(int event, boolean inside, float x, float y, MotionEvent sourceEvent) {
        mSourceEvent = sourceEvent;

        switch (event) {
        case HOVER_EXIT: // hover exit
            hoverExit();
            break;
        case HOVER_ENTER: // hover enter
            hoverEnter();
            break;
        }

        mSourceEvent = null;
        // Unlike onTouch, the consume setting is ignored here; hover inside the button is always
        // reported as handled.
        return inside;
    }

    public void press(float localX, float localY) {
        mPressed = true;
        onPress(localX, localY);
        if (mListener != null) {
            mListener.onPress(this, localX, localY);
        }
    }

    public void release(float localX, float localY) {
        mPressed = false;
        onRelease(localX, localY);
        if (mListener != null) {
            mListener.onRelease(this, localX, localY);
        }
    }

    public void click(float localX, float localY) {
        onClick(localX, localY);
        if (mListener != null) {
            mListener.onClick(this, localX, localY);
        }
    }

    public void longPress(float localX, float localY) {
        onLongPress(localX, localY);
        if (mListener != null) {
            mListener.onLongPress(this, localX, localY);
        }
    }

    public void hoverEnter() {
        onHoverEnter();
        if (mListener != null) {
            mListener.onHoverEnter(this);
        }
    }

    public void hoverExit() {
        onHoverExit();
        if (mListener != null) {
            mListener.onHoverExit(this);
        }
    }

    public boolean isPressed() {
        return mPressed;
    }

    /**
     * Empty hooks for subclasses; each runs before the listener method of the same name.
     */
    public void onPress(float localX, float localY) { }
    public void onRelease(float localX, float localY) { }
    public void onClick(float localX, float localY) { }
    public void onLongPress(float localX, float localY) { }
    public void onHoverEnter() { }
    public void onHoverExit() { }

}
