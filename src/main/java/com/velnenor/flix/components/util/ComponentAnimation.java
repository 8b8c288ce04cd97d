/*
 * Drives a Component's position, rotation, scaling and alpha from one timed AnimationSet. Each
 * property setter lazily adds a child Animation to the set, stores its index in a matching field,
 * and then gives that child a start and end range. On every update, the child writes its
 * interpolated value straight into mComponent. The set's own hooks handle component-level effects:
 * requesting a scene update when added to a scheduler, invalidating and rescheduling the scene on
 * each tick, showing the component on start, and hiding or detaching it on finish as configured.
 * Setters return this so calls can be chained.
 */
package com.velnenor.flix.components.util;

import android.view.animation.Interpolator;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.AnimationSet;
import com.velnenor.flix.util.Scheduler;

public class ComponentAnimation extends AnimationSet {

    /**
     * Sentinel passed as start or end to switch a property channel off; negative infinity compares
     * equal to itself, so the != tests in the setters detect it exactly.
     */
    public static final float DISABLED = Float.NEGATIVE_INFINITY;

    /**
     * Index sentinel meaning no child animation has been added for that property yet; each mAnim
     * field otherwise holds the index that addAnimation returned.
     */
    public static final int NOT_INITIALIZED = -1;

    protected int mAnimX = NOT_INITIALIZED;
    protected int mAnimY = NOT_INITIALIZED;
    protected int mAnimZ = NOT_INITIALIZED;
    protected int mAnimRotX = NOT_INITIALIZED;
    protected int mAnimRotY = NOT_INITIALIZED;
    protected int mAnimRotZ = NOT_INITIALIZED;
    protected int mAnimScaleX = NOT_INITIALIZED;
    protected int mAnimScaleY = NOT_INITIALIZED;
    protected int mAnimAlpha = NOT_INITIALIZED;

    /**
     * Target of every child onUpdate; the anonymous children read this field on each tick rather
     * than capturing it, so setComponent also redirects channels already created.
     */
    protected Component mComponent;

    /**
     * Flags read only in onStart, onFinish and the alpha channel's onUpdate; all default to false,
     * so without their setters the animation leaves visibility, parent and descendants alone.
     */
    protected boolean mSetVisibleOnStart;
    protected boolean mSetInvisibleOnEnd;
    protected boolean mRemoveOnEnd;
    protected boolean mSetDescendantAlpha;

    /**
     * Each constructor keeps only the component reference; no channel exists until one of the
     * property setters is called.
     */
    public ComponentAnimation(Component component, long duration) {
        super(duration);
        mComponent = component;
    }

    public ComponentAnimation(Component component, long duration, long initDelay) {
        super(duration, initDelay);
        mComponent = component;
    }

    public ComponentAnimation(Component component) {
        super();
        mComponent = component;
    }

    public ComponentAnimation setPosition(float startX, float startY, float endX, float endY) {
        setX(startX, endX);
        setY(startY, endY);
        return this;
    }

    /**
     * Position in three axes; a DISABLED start or end for one axis affects only that axis'
     * channel.
     */
    public ComponentAnimation setPosition(float startX, float startY, float startZ,
            float endX, float endY, float endZ) {
        setX(startX, endX);
        setY(startY, endY);
        setZ(startZ, endZ);
        return this;
    }

    /**
     * Pattern shared by every single-property setter: an enabled call with no channel yet creates
     * one, and later enabled calls only change its range. For example, setX(0, 100) adds a channel
     * with range 0 to 100, and a following setX(DISABLED, 50) switches that channel off;
     * setX(DISABLED, 50) with no channel yet does nothing at all.
     */
    public ComponentAnimation setX(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            // The index guard keeps repeated calls from stacking a second X channel onto the set.
            if (mAnimX == NOT_INITIALIZED) {
                mAnimX = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setX(value);
                    }
                });
            }
            // Reached on both first and later enabled calls, so the range holds the latest
            // arguments.
            getX().setRange(start, end);
        } else if (mAnimX != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimX, false);
        }
        return this;
    }

    public ComponentAnimation setY(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimY == NOT_INITIALIZED) {
                mAnimY = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setY(value);
                    }
                });
            }
            getY().setRange(start, end);
        } else if (mAnimY != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimY, false);
        }
        return this;
    }

    public ComponentAnimation setZ(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimZ == NOT_INITIALIZED) {
                mAnimZ = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setZ(value);
                    }
                });
            }
            getZ().setRange(start, end);
        } else if (mAnimZ != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimZ, false);
        }
        return this;
    }

    /**
     * Uniform scaling: the same start and end go to both axes, each driven by its own channel.
     */
    public ComponentAnimation setScaling(float start, float end) {
        setScalingX(start, end);
        setScalingY(start, end);
        return this;
    }

    public ComponentAnimation setScaling(float startX, float startY, float endX, float endY) {
        setScalingX(startX, endX);
        setScalingY(startY, endY);
        return this;
    }

    public ComponentAnimation setScalingX(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimScaleX == NOT_INITIALIZED) {
                mAnimScaleX = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        // Rewrites only the X factor and passes through the current Y, so a Y
                        // channel updated in the same tick keeps its value.
                        mComponent.setScaling(value, mComponent.getScalingY());
                    }
                });
            }
            getScalingX().setRange(start, end);
        } else if (mAnimScaleX != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimScaleX, false);
        }
        return this;
    }

    public ComponentAnimation setScalingY(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimScaleY == NOT_INITIALIZED) {
                mAnimScaleY = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setScaling(mComponent.getScalingX(), value);
                    }
                });
            }
            getScalingY().setRange(start, end);
        } else if (mAnimScaleY != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimScaleY, false);
        }
        return this;
    }

    /**
     * Angles per axis; a DISABLED start or end disables only the matching axis' channel.
     */
    public ComponentAnimation setRotation(float startX, float startY, float startZ,
            float endX, float endY, float endZ) {
        setRotationX(startX, endX);
        setRotationY(startY, endY);
        setRotationZ(startZ, endZ);
        return this;
    }

    public ComponentAnimation setRotationX(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimRotX == NOT_INITIALIZED) {
                mAnimRotX = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        // Same pass-through as scaling: the other two angles are read back from
                        // the component so the three rotation channels can run together or alone.
                        mComponent.setRotation(value, mComponent.getRotationY(),
                                mComponent.getRotationZ());
                    }
                });
            }
            getRotationX().setRange(start, end);
        } else if (mAnimRotX != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimRotX, false);
        }
        return this;
    }

    public ComponentAnimation setRotationY(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimRotY == NOT_INITIALIZED) {
                mAnimRotY = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setRotation(mComponent.getRotationX(), value,
                                mComponent.getRotationZ());
                    }
                });
            }
            getRotationY().setRange(start, end);
        } else if (mAnimRotY != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimRotY, false);
        }
        return this;
    }

    public ComponentAnimation setRotationZ(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimRotZ == NOT_INITIALIZED) {
                mAnimRotZ = addAnimation(new Animation() {

                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setRotation(mComponent.getRotationX(), mComponent.getRotationY(),
                                value);
                    }
                });
            }
            getRotationZ().setRange(start, end);
        } else if (mAnimRotZ != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimRotZ, false);
        }
        return this;
    }

    public ComponentAnimation setAlpha(float start, float end) {
        boolean enable = start != DISABLED && end != DISABLED;
        if (enable) {
            if (mAnimAlpha == NOT_INITIALIZED) {
                mAnimAlpha = addAnimation(new Animation() {
                    @Override
                    public void onUpdate(float value, float deltaUpdate) {
                        mComponent.setAlpha(value);
                        // The flag is checked on every tick, so changing setDescendantAlpha while
                        // running takes effect on the next update.
                        if (mSetDescendantAlpha) {
                            mComponent.setDescendantAlpha(value);
                        }
                    }
                });
            }
            getAlpha().setRange(start, end);
        } else if (mAnimAlpha != NOT_INITIALIZED) {
            setAnimationEnabled(mAnimAlpha, false);
        }
        return this;
    }

    public void setComponent(Component component) {
        mComponent = component;
    }

    public Component getComponent() {
        return mComponent;
    }

    /**
     * Before setX has ever enabled the channel, this passes NOT_INITIALIZED to getAnimation.
     */
    public Animation getX() {
        return getAnimation(mAnimX);
    }

    public Animation getY() {
        return getAnimation(mAnimY);
    }

    public Animation getZ() {
        return getAnimation(mAnimZ);
    }

    public Animation getScalingX() {
        return getAnimation(mAnimScaleX);
    }

    public Animation getScalingY() {
        return getAnimation(mAnimScaleY);
    }

    public Animation getRotationX() {
        return getAnimation(mAnimRotX);
    }

    public Animation getRotationY() {
        return getAnimation(mAnimRotY);
    }

    public Animation getRotationZ() {
        return getAnimation(mAnimRotZ);
    }

    public Animation getAlpha() {
        return getAnimation(mAnimAlpha);
    }

    public void setDescendantAlpha(boolean set) {
        mSetDescendantAlpha = set;
    }

    /**
     * Checked only in onStart; false leaves the component's current visibility as it is.
     */
    public ComponentAnimation setVisibleOnStart(boolean visible) {
        mSetVisibleOnStart = visible;
        return this;
    }

    public ComponentAnimation setInvisibleOnEnd(boolean invisible) {
        mSetInvisibleOnEnd = invisible;
        return this;
    }

    public ComponentAnimation setRemoveOnEnd(boolean remove) {
        mRemoveOnEnd = remove;
        return this;
    }

    /**
     * Narrowed return type lets these calls sit in a chain with the property setters; the cast
     * succeeds only when the superclass method returns this object.
     */
    @Override
    public ComponentAnimation setDuration(long duration) {
        return (ComponentAnimation) super.setDuration(duration);
    }

    @Override
    public ComponentAnimation setDelay(long initDelay) {
        return (ComponentAnimation) super.setDelay(initDelay);
    }

    @Override
    public ComponentAnimation setInterpolator(Interpolator interpolator) {
        return (ComponentAnimation) super.setInterpolator(interpolator);
    }

    @Override
    public void onAddedTo(Scheduler scheduler) {
        // Requests a first scene update so ticking starts; the result of getScene() is
        // dereferenced, so the component must already belong to a scene here.
        mComponent.getScene().scheduleUpdate();
    }

    @Override
    public void onStart() {
        if (mSetVisibleOnStart) {
            mComponent.setVisible(true);
        }
    }

    @Override
    public void onFinish() {
        // Visibility is cleared before detaching, so when both flags are set the removed component
        // is also left invisible.
        if (mSetInvisibleOnEnd) {
            mComponent.setVisible(false);
        }
        if (mRemoveOnEnd) {
            mComponent.removeFromParent();
        }
    }

    @Override
    public void onUpdate(float value, float deltaUpdate) {
        // Each tick redraws through onInvalidate and then asks for another update, which keeps
        // frames coming while the set runs.
        Scene scene = mComponent.getScene();
        onInvalidate(scene);
        scene.scheduleUpdate();
    }

    /**
     * Overridable; onUpdate calls it with the component's scene before scheduling the next update,
     * and by default it invalidates that whole scene.
     */
    public void onInvalidate(Scene scene) {
        scene.invalidate();
    }
}
