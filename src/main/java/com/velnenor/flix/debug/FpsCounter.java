/*
 * Measures the frame rate of a View by counting calls to showFps, made once per frame, over fixed
 * intervals given in milliseconds. Per-frame durations feed a minimum and a maximum; once an
 * interval has elapsed the counter is stopped, a report line is built, logged and/or marked for
 * redraw, and the counter is restarted. The nested FrameCounter keeps nanosecond timings and
 * leaves paused time out of them. ScreenOutput draws the text in the top-left corner with a static
 * Paint and dirty rectangle shared by every FpsCounter, so a text size set on one counter applies
 * to all.
 */
package com.velnenor.flix.debug;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

/**
 * Frame counter.
 */
public class FpsCounter {

    private boolean mLogOutput;

    /**
     * NEVER never invalidates, ON_UPDATED_FRAME invalidates the text's dirty region on every
     * showFps call, and ON_UPDATED_FPS only when an interval completes.
     */
    public static final int INVALIDATE_NEVER = 0;
    public static final int INVALIDATE_ON_UPDATED_FRAME = 1;
    public static final int INVALIDATE_ON_UPDATED_FPS = 2;

    private static final String FPS_PREFIX = "FPS: ";
    private boolean mScreenOutput;
    private int mScreenOutputInvalidateStrategy;
    private final View mView;
    private StringBuilder mFpsText = new StringBuilder();
    /**
     * Length of the report up to the frame counts, before its "Total:" part, so screen output can
     * cut there and append a fresh total each frame; it stays 0 until the first interval ends,
     * leaving just "Total: n".
     */
    private int mStringLength;

    private FrameCounter mFrameCounter = new FrameCounter();
    /**
     * Milliseconds: compared against getRunningTime() in ms and scaled by 1,000,000 to nanoseconds
     * for the FPS calculation.
     */
    private final long mInterval;
    /**
     * -1 means no frame time has been measured yet in the current interval.
     */
    private long mMinFrameTime = -1;
    private long mMaxFrameTime = -1;

    public FpsCounter(final View view, final long interval, final boolean logOutput,
            final boolean screenOutput) {
        mView = view;
        mInterval = interval;
        setLogOutput(logOutput);
        setScreenOutput(screenOutput);
        setScreenOutputInvalidateStrategy(INVALIDATE_ON_UPDATED_FPS);
        // Replaces the 26 px default from the ScreenOutput static block, and because the Paint is
        // static it changes the size for all counters.
        setTextSizeDp(view.getContext().getResources(), 10.0F);
    }

    public void setLogOutput(final boolean logOutput) {
        mLogOutput = logOutput;
    }

    public void setScreenOutput(final boolean screenOutput) {
        mScreenOutput = screenOutput;
    }

    public void setScreenOutputInvalidateStrategy(final int strategy) {
        mScreenOutputInvalidateStrategy = strategy;
    }

    /**
     * @see #setTextSizeDp(Resources, float)
     * @see #setTextSizeSp(Resources, float)
     * @see #setTextSizeDimen(Resources, int)
     */
    public void setTextSize(final float size) {
        FrameCounter.ScreenOutput.setTextSize(size);
    }

    /**
     * Set the text size of the FPS screen output
     *
     * @see #setTextSizeSp(Resources, float)
     * @see #setTextSizeDimen(Resources, int)
     * @see #setTextSize(float)
     */
    public void setTextSizeDp(final Resources resources, final float sizeInDp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // dp are scaled by the screen density, e.g. 10 dp at density 2.0 gives 20 px.
        float pxSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                sizeInDp,
                displayMetrics);
        setTextSize(pxSize);
    }

    /**
     * Set the text size of the FPS screen output
     *
     * @see #setTextSizeDp(Resources, float)
     * @see #setTextSizeDimen(Resources, int)
     * @see #setTextSize(float)
     */
    public void setTextSizeSp(final Resources resources, final float sizeInSp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // sp use the scaled density, so the size also follows the user's font scale.
        float pxSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sizeInSp,
                displayMetrics);
        setTextSize(pxSize);
    }

    /**
     * Set the text size of the FPS screen output
     *
     * @see #setTextSizeDp(Resources, float)
     * @see #setTextSizeSp(Resources, float)
     * @see #setTextSize(float)
     */
    public void setTextSizeDimen(final Resources resources, final int dimenId) {
        // getDimension already returns pixels, so no unit conversion is needed.
        setTextSize(resources.getDimension(dimenId));
    }

    /** Set the ARGB text color of the FPS screen output */
    public void setTextColor(final int color) {
        FrameCounter.ScreenOutput.setTextColor(color);
    }

    public void pause() {
        mFrameCounter.pause();
    }

    public void resume() {
        mFrameCounter.resume();
    }

    /**
     * Add to the counted frames, and calculate and log the FPS.
     * Must call this method at least once each frame.
     */
    public void showFps(final Canvas canvas) {
        // While paused no frames are counted and no interval can complete, but screen output below
        // is still drawn.
        if (!mFrameCounter.isPaused()) {
            mFrameCounter.count();
            long frameTime = mFrameCounter.getFrameTime();
            // -1 comes back for the first frame of an interval, which only records the start time.
            if (frameTime != -1L) {
                if (mMinFrameTime == -1L || frameTime < mMinFrameTime) {
                    mMinFrameTime = frameTime;
                }
                if (mMaxFrameTime == -1L || frameTime > mMaxFrameTime) {
                    mMaxFrameTime = frameTime;
                }
            }
            if (mFrameCounter.getRunningTime() >= mInterval) {
                mFrameCounter.stop();
                mFpsText.setLength(0);
                mFpsText.append(FPS_PREFIX);
                // FPS is taken over the nominal interval rather than the measured time: with a
                // 1000 ms interval and 57 counted frame gaps, 57 × 1e9 / 1e9 gives 57.0.
                mFpsText.append(format(mFrameCounter.getFramesPerSecond(mInterval * 1000000L)));
                mFpsText.append("  (min: ").append(mMinFrameTime).append("ms");
                mFpsText.append("  max: ").append(mMaxFrameTime).append("ms)");
                mFpsText.append("  Frames: ").append(mFrameCounter.getFrameCount());
                // Frames expected at 60 fps for the interval, e.g. 1000 / 16.66666 rounds to 60.0.
                mFpsText.append(" / ").append(format(mInterval / 16.66666F));
                mStringLength = mFpsText.length();
                mFpsText.append("  Total: ").append(mFrameCounter.getTotalFrameCount());
                if (mLogOutput) {
                    FrameCounter.LogOutput.draw(mFpsText);
                }
                if (mScreenOutput) {
                    if (mScreenOutputInvalidateStrategy == INVALIDATE_ON_UPDATED_FPS) {
                        mView.invalidate(FrameCounter.ScreenOutput.getDirtyRegion());
                    }
                }
                mMinFrameTime = -1L;
                mMaxFrameTime = -1L;
                // start() calls reset(), so the next count() records a new start time; the total
                // frame count is kept across intervals.
                mFrameCounter.start();
            }
        }
        if (mScreenOutput) {
            // Cuts off the total appended on the previous call before adding the current one.
            mFpsText.setLength(mStringLength);
            if (mStringLength != 0) {
                mFpsText.append("  ");
            }
            mFpsText.append("Total: ").append(mFrameCounter.getTotalFrameCount());
            FrameCounter.ScreenOutput.draw(canvas, mFpsText);
            if (mScreenOutputInvalidateStrategy == INVALIDATE_ON_UPDATED_FRAME) {
                mView.invalidate(FrameCounter.ScreenOutput.getDirtyRegion());
            }
        }
    }

    private float format(final float value) {
        // Rounds to two decimals, e.g. 57.126 becomes 5713 / 100 = 57.13.
        return Math.round(value * 100.0F) / 100.0F;
    }

    static class FrameCounter {

        private static final long NANO_RESOLUTION = 1000000000L;
        private static final long MILLI_RESOLUTION = 1000L;
        /**
         * TIMER_RESOLUTION / MILLI_RESOLUTION is 1,000,000, the number of nanoseconds per
         * millisecond used for the ms conversions.
         */
        private static final long TIMER_RESOLUTION = NANO_RESOLUTION;

        /**
         * Set by the first count() after a reset, not by start(), so running time is measured from
         * the first frame.
         */
        private long mStartTime;
        private long mEndTime;
        private long mLastFrameTime;
        private long mFrameDuration;
        /**
         * Length of the latest pause; it is subtracted from the next frame duration and then
         * cleared.
         */
        private long mFramePauseDuration;
        private int mFrameCount;
        private int mTotalFrameCount;
        /**
         * Nanoseconds spent paused since the last reset, subtracted from the clock when computing
         * running time.
         */
        private long mPauseDuration;

        private long mPauseTime;
        private boolean mRunning;
        private boolean mPaused;

        public FrameCounter() {
            start();
        }

        public void start() {
            if (!mRunning) {
                mRunning = true;
                mEndTime = 0L;
                reset();
            }
        }

        /**
         * Resumes first so a pause still open is added to mPauseDuration before the end time is
         * frozen.
         */
        public void stop() {
            if (mRunning) {
                resume();
                mEndTime = getCurrentTime() - mPauseDuration;
                mRunning = false;
            }
        }

        public void pause() {
            if (!mPaused && mRunning) {
                mPaused = true;
                mPauseTime = getCurrentTime();
            }
        }

        public void resume() {
            if (mPaused) {
                mPaused = false;
                mFramePauseDuration = getCurrentTime() - mPauseTime;
                mPauseDuration += mFramePauseDuration;
            }
        }

        private void reset() {
            mPaused = false;
            mLastFrameTime = -1L;
            mFrameCount = 0;
            mPauseDuration = 0L;
            mFramePauseDuration = 0L;
        }

        /**
         * The first call after a reset only records the start time, so N calls give N - 1 counted
         * frames, while the total count rises on every call.
         */
        public void count() {
            if (mRunning) {
                final long time = getCurrentTime();
                if (mLastFrameTime == -1L) {
                    mStartTime = time;
                    mFrameDuration = -1L;
                } else {
                    mFrameCount++;
                    // E.g. counts at 0 ms and 20 ms with a 5 ms pause between them give a 15 ms
                    // frame.
                    mFrameDuration = time - mLastFrameTime - mFramePauseDuration;
                    mFramePauseDuration = 0L;
                }
                mLastFrameTime = time;
                mTotalFrameCount++;
            }
        }

        private long getCurrentTime() {
            return System.nanoTime();
        }

        public boolean isRunning() {
            return mRunning;
        }

        public boolean isPaused() {
            return mPaused;
        }

        public int getFrameCount() {
            return mFrameCount;
        }

        /**
         * Integer division truncates, e.g. 16,700,000 ns gives 16 ms; a duration that is not
         * positive yields -1.
         */
        public long getFrameTime() {
            return mFrameDuration > 0L ? mFrameDuration / (TIMER_RESOLUTION / MILLI_RESOLUTION)
                    : -1L;
        }

        public int getTotalFrameCount() {
            return mTotalFrameCount;
        }

        public long getRunningTime() {
            // mEndTime of 0 means still running, so the live clock minus paused time is used, e.g.
            // 1.2 s after the start with 0.2 s paused gives 1000 ms.
            final long time = mEndTime == 0L ? getCurrentTime() - mPauseDuration : mEndTime;
            return (time - mStartTime) / (TIMER_RESOLUTION / MILLI_RESOLUTION);
        }

        public float getFramesPerSecond() {
            final long time = mEndTime == 0L ? getCurrentTime() - mPauseDuration : mEndTime;
            return (float) (mFrameCount * (double) TIMER_RESOLUTION / (time - mStartTime));
        }

        /**
         * Divides by the supplied duration in nanoseconds instead of the measured running time.
         */
        public float getFramesPerSecond(final long duration) {
            return (float) (mFrameCount * (double) TIMER_RESOLUTION / duration);
        }


        public static class LogOutput {

            public static void draw(final CharSequence fpsText) {
                Log.i("FPS", fpsText.toString());
            }

        }


        public static class ScreenOutput {

            /**
             * The text baseline is placed DRAW_Y plus the text height below the top.
             */
            private static final int DRAW_X = 0, DRAW_Y = 10;
            private static Paint sTextPaint = new Paint();
            private static Rect sDirtyRegion;

            /**
             * @see FpsCounter#setTextSizeDp(Resources, float)
             * @see FpsCounter#setTextSizeSp(Resources, float)
             * @see FpsCounter#setTextSizeDimen(Resources, int)
             */
            public static void setTextSize(final float size) {
                sTextPaint.setTextSize(size);
            }

            /** Set the ARGB text color of the FPS screen output */
            public static void setTextColor(final int color) {
                sTextPaint.setColor(color);
            }

            static {
                // Runs before any setter, so the setters override these defaults.
                sTextPaint.setTextSize(26.0F);
                sTextPaint.setAntiAlias(true);
                sDirtyRegion = new Rect();
            }


            public static Rect getDirtyRegion() {
                return sDirtyRegion;
            }

            /**
             * Draws a black copy offset by one pixel right and down and then a light green copy on
             * top, so any color set through setTextColor is overwritten here.
             */
            public static void draw(final Canvas canvas, final CharSequence fpsText) {
                sTextPaint.setColor(0xFF000000);
                final float textWidth = sTextPaint.measureText(fpsText, 0, fpsText.length());
                // Ascent is negative, so e.g. ascent -24 and descent 6 give a height of 30 and a
                // baseline at y 40.
                final float textHeight = sTextPaint.descent() - sTextPaint.ascent();
                canvas.drawText(fpsText, 0, fpsText.length(),
                        DRAW_X + 1.0F,
                        DRAW_Y + textHeight + 1.0F,
                        sTextPaint);
                sTextPaint.setColor(0xFF7FFF7F);
                canvas.drawText(fpsText, 0, fpsText.length(),
                        DRAW_X,
                        DRAW_Y + textHeight,
                        sTextPaint);
                // Two extra pixels cover the shadow offset, e.g. a text width of 200.7 gives right
                // edge 202 and bottom 10 + 30 + 2 = 42 for a height of 30.
                sDirtyRegion.set(
                        DRAW_X,
                        DRAW_Y,
                        DRAW_X + (int) textWidth + 2,
                        DRAW_Y + (int) textHeight + 2);
            }

        }

    }

}
