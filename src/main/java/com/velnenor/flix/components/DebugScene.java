package com.velnenor.flix.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Scene with special debugging flags.
 * A scene should not be of this type in a release mode!
 */
public class DebugScene extends Scene {

    /** Set to true to perform some kind of performance count. */
    protected static final boolean DEBUG_BENCHMARK = false;

    /** Set to true to redraw the last touched spot. */
    protected static final boolean DEBUG_DRAW_TOUCHES = false;

    /** Only used if {@link #DEBUG_BENCHMARK} is true. */
    protected Benchmarks mDebugBenchmarks;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both debug flags are false constants, so these overrides only pass calls through to the
        // super class.
        final boolean wasHandled = super.dispatchTouchEvent(event);
        return wasHandled;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void update() {
        super.update();
    }

    @Override
    public void draw(Canvas canvas, float parentLeft, float parentTop, Component.DrawingState drawingState) {
        super.draw(canvas, parentLeft, parentTop, drawingState);
    }

    /**
     * Draws a fading circle at the last touch for 500 ms after release. Alpha starts at 0x7F while
     * touching, then runs from 0x2F down to 0 over the window. invalidate() keeps frames coming
     * until the fade ends.
     */
    private void debugDrawTouch(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (mTouching) {
            mDebugTouchReleaseTime = now;
        }
        long diffMs = now - mDebugTouchReleaseTime;
        // A negative diff, with the clock behind the stored time, is ignored rather than drawn.
        if (diffMs < 500 && diffMs >= 0) {
            if (mDebugPaint == null) {
                mDebugPaint = new Paint();
                mDebugPaint.setColor(0xFF00FFFF);
            }

            if (diffMs == 0) {
                mDebugPaint.setAlpha(0x7F);
            } else {
                mDebugPaint.setAlpha((int)(0x2F - 0x2F * diffMs / 500));
            }
            // 20 dp radius converted to pixels and rounded up by half a pixel.
            float radius = 20 * getContext().getResources().getDisplayMetrics().density + 0.5f;
            canvas.drawCircle(mDebugLastTouchX, mDebugLastTouchY, radius, mDebugPaint);
            invalidate();
        }
    }

    private void debugPrintBenchmark() {
    }

    /** Internal struct containing a measurement. */
    private static class Benchmark {
        /** Harvested duration in ms. */
        public long mDuration;

        /** Thread harvested duration in ms. */
        public long mThreadDuration;
    }

    /** Internal struct containing all measurements. */
    private static class Benchmarks {
        /** Scene.draw() measurements. */
        public Benchmark mDraw = new Benchmark();

        /** Scene.update() measurements. */
        public Benchmark mUpdate = new Benchmark();

        /** Input measurements. */
        public Benchmark mInput = new Benchmark();
    }
}
