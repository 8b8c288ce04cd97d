package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velnenor.flix.util.Scheduler;

import java.util.Arrays;

/**
 * A component that optimizes performance when a large number of particles are used.
 * An arbitrary number of {@link Particle}s can be added to the system.
 */
public class ParticleSystem extends Component implements Scheduler.Task {
    public static final int UPDATE_ONCE_PER_FRAME = 0;
    protected static final int MAX_TIME_LAG = 500;

    protected Particle[] mParticles;
    protected boolean mArrayDirty;
    protected int mOptimization;

    protected long mTime;
    protected long mInternalTime;
    protected int mUpdateInterval;

    public ParticleSystem(Scene scene) {
        this(scene, 0);
    }

    /**
     * Create a particle system with the given update frequency.
     * @param scene The scene to add the system to.
     * @param updatesPerSecond The updates per second. Set to 0 to update once per frame.
     */
    public ParticleSystem(Scene scene, float updatesPerSecond) {
        super(scene);
        setUpdatesPerSecond(updatesPerSecond);
        // Long.MIN_VALUE always falls outside the lag window, so the first interval draw resets
        // the internal clock to the current time.
        mInternalTime = Long.MIN_VALUE;
    }

    /**
     * Set an optimization level for the particles.
     * @param optimize The optimization level.
     */
    public void setOptimization(int optimize) {
        mOptimization = optimize;
    }

    /**
     * Set the number of updates per second of the particles in the particle system.
     * @param updatesPerSecond The updates per second. Set to 0 to update once per frame.
     */
    public void setUpdatesPerSecond(float updatesPerSecond) {
        // The rate becomes a whole-millisecond interval. For example, 30 per second gives
        // round(33.33) = 33 ms; a rate of zero or less gives 0, which means once per frame.
        mUpdateInterval = Math.round(updatesPerSecond <= 0 ? 0 : (1000f / updatesPerSecond));
    }

    @Override
    public boolean onUpdate(long time) {
        // This only records the time; the particles are advanced during drawing.
        mTime = time;
        return true;
    }

    /**
     * Add a particle to the system.
     * @param particle The particle to add.
     */
    public void addParticle(Particle particle) {
        addChild(particle);
    }

    /**
     * Add particle at a specific index in the particle list.
     * @param index The index to add the particle to.
     * @param particle The particle to add.
     */
    public void addParticleAt(int index, Particle particle) {
        addChildAt(index, particle);
    }

    /**
     * Remove the particle at the specified index in the particle list.
     * @param index The index of the particle to be removed.
     * @return The removed particle or null if no particle at index.
     */
    public Particle removeParticleAt(int index) {
        return removeChildAt(index);
    }

    /**
     * Remove the specified particle from the particle system.
     * @param particle The particle to be removed.
     * @return The removed particle or null if the particle could not be found.
     */
    public Particle removeParticle(Particle particle) {
        return removeChild(particle);
    }

    /**
     * Replace the specified component with a different component. The specified component position
     * and index will be retained.
     * @param remove The component to be removed.
     * @param add The component to be added.
     * @return True if the replacement was performed, false otherwise.
     */
    public boolean replaceParticle(Particle remove, Particle add) {
        return super.replaceChild(remove, add);
    }

    /**
     * Get a particle by index.
     * @param index The index to get the particle from.
     * @return The particle at the index or null if no particle could be found at index.
     */
    public Particle getParticle(int index) {
        return getChild(index);
    }

    @Override
    public void addChild(Component child) {
        if (child instanceof Particle) {
            super.addChild(child);
            // Every membership change flags the cached array for rebuild before the next draw.
            mArrayDirty = true;
        } else {
            throwExceptionForWrongChildType();
        }
    }

    @Override
    public void addChildAt(int index, Component child) {
        if (child instanceof Particle) {
            super.addChildAt(index, child);
            mArrayDirty = true;
        } else {
            throwExceptionForWrongChildType();
        }
    }

    @Override
    public Particle removeChildAt(int index) {
        Particle p = (Particle) super.removeChildAt(index);
        if (p != null) {
            mArrayDirty = true;
        }
        return p;
    }

    @Override
    public Particle removeChild(Component child) {
        // The array is not marked dirty here, so removal depends on the base class routing it
        // through removeChildAt.
        return (Particle) super.removeChild(child);
    }

    @Override
    public Particle getChild(int index) {
        return (Particle) super.getChild(index);
    }

    /**
     * Sorting is not supported by ParticleSystem; enabling it throws an exception.
     */
    @Override
    public void setSortingEnabled(boolean enabled) {
        if (enabled) {
            // Sorting would reorder the children behind the cached array, so it is refused.
            throw new IllegalArgumentException("Automatic sorting of particles not supported.");
        }
        super.setSortingEnabled(enabled);
    }

    @Override
    protected void drawChildren(Canvas canvas, float offsetX, float offsetY,
            DrawingState drawingState) {
        long time = mTime;
        // The count is read before the sync and used with the freshly built array.
        int count = mChildren.size();

        if (mArrayDirty) {
            mArrayDirty = false;
            synchronizeParticleArray();
        }
        Particle[] particles = mParticles;
        if (mUpdateInterval == UPDATE_ONCE_PER_FRAME) {
            onUpdateParticles(time, particles, count);
            onDrawParticles(canvas, offsetX, offsetY, particles, count, drawingState);
        } else {
            // If the internal clock lags or leads by more than 500 ms, it snaps to now instead of
            // running a burst of catch-up steps.
            if (mInternalTime < time - MAX_TIME_LAG || mInternalTime > time + MAX_TIME_LAG) {
                // The time has jumped too far, don't try to catch up.
                mInternalTime = time;
            }
            // A fixed step runs once for each elapsed interval. For example, with a 33 ms interval
            // and 100 ms elapsed, about three updates happen before the draw.
            while (mInternalTime <= time) {
                mInternalTime += mUpdateInterval;
                onUpdateParticles(time, particles, count);
            }
            onDrawParticles(canvas, offsetX, offsetY, particles, count, drawingState);
        }
    }

    /**
     * Synchronize the cached array of particles from the inherited children list. The array is used
     * to avoid costly iterator creation for the particle list.
     */
    protected void synchronizeParticleArray() {
        Particle[] array = mParticles;
        int count = mChildren.size();

        if (array == null || count > array.length) {
            // Increase the array if necessary
            array = new Particle[count + count / 3 + 2];
        } else if (count < array.length) {
            // Zero empty array slots
            Arrays.fill(array, count, array.length, null);
        }
        for (int i = 0; i < count; ++i) {
            array[i] = (Particle) mChildren.get(i);
        }

        mParticles = array;
    }

    /**
     * Perform update of particles called at update intervals. This include update of internal state
     * of the particle, such as moving the particle.
     * @param time The current time in ms. This parameter can be used for particles that are shown
     * at a specific time on the scene timeline.
     * @param particles The particle array.
     * @param count The number of particles in the array.
     */
    protected void onUpdateParticles(long time, Particle[] particles, int count) {
        for (int i = 0; i < count; ++i) {
            Particle particle = particles[i];
            // Integration happens once per step in units per step, not per second, so motion speed
            // depends on the update rate.
            particle.mVx += particle.mAx;
            particle.mVy += particle.mAy;
            particle.move(particle.mVx, particle.mVy);
        }
    }

    /**
     * Draw the particles.
     * @param canvas The canvas to draw on.
     * @param offsetX Current x draw offset of the component.
     * @param offsetY Current y draw offset of the component.
     * @param particles The particle array.
     * @param count The number of particles in the array.
     * @param drawingState The current drawing state.
     */
    protected void onDrawParticles(Canvas canvas, float offsetX, float offsetY, Particle[] particles,
            int count, DrawingState drawingState) {
        for (int i = 0; i < count; ++i) {
            Particle particle = particles[i];
            particle.draw(canvas, offsetX, offsetY, drawingState);
        }
    }

    /**
     * This method is not used by the particle system, use
     * {@link #onDrawParticles(Canvas, float, float, Particle[], int, Component.DrawingState)}
     * instead.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    private void throwExceptionForWrongChildType() {
        throw new IllegalArgumentException(
                "May only add Bitmaps to bitmap particle system.");
    }

    /**
     * A version of ParticleSystem that draws each particle bitmap directly with the paint of the
     * system, without using the particles' own drawing.
     */
    public static class Fast2D extends ParticleSystem {

        public Fast2D(Scene scene) {
            super(scene);
        }

        public Fast2D(Scene scene, float updatesPerSecond) {
            super(scene, updatesPerSecond);
        }

        @Override
        protected void onDrawParticles(Canvas canvas, float offsetX, float offsetY,
              Particle[] particles, int count, DrawingState drawingState) {
            Paint paint = mPaint;
            for (int i = 0; i < count; ++i) {
                Particle particle = particles[i];
                // Every particle is drawn with the system's paint, and the particle's own paint
                // and draw override are ignored. A particle with a null bitmap is skipped.
                if (particle.mBitmap != null) {
                    canvas.drawBitmap(particle.mBitmap, particle.mX + offsetX,
                            particle.mY + offsetY, paint);
                }
            }
        }
    }
}
