package com.velnenor.flix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Collection of utility methods.
 */
public class Utils {

    public static final int PREFERRED = -1;
    public static final int MAXIMUM   = -2;

    private static final ViewGroup.LayoutParams LAYOUT_PARAMS_WRAP_CONTENT =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                       ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Creates a bitmap from a view by drawing it onto a canvas.
     * The bitmap will be as large as the measured size of the view.
     *
     * Note that this method can take a lot of time, depending on the complexity
     * of the view.
     *
     * @param view The view to draw.
     * @param padding Amount of padding applied around the view.
     * @param config Bitmap configuration to use.
     * @return Bitmap containing the view.
     */
    public static Bitmap createBitmapFromView(View view, int padding, Bitmap.Config config) {
        // Passing 0 for width and height falls into the else branches of measureView, which
        // measure with the view's layout params; in practice this means the view's preferred size.
        return createBitmapFromView(view, 0, 0, padding, config);
    }

    /**
     * Creates a bitmap from a view by drawing it onto a canvas.
     *
     * Note that this method can take a lot of time, depending on the complexity
     * of the view.
     *
     * @param view The view to draw.
     * @param width Preferred width of the view, or PREFERRED to use the view's
     *              preferred width, or MAXIMUM to use the view's maximum width.
     * @param height Preferred height of the view, or PREFERRED to use the view's
     *               preferred height, or MAXIMUM to use the view's maximum height.
     * @param padding Amount of padding applied around the view.
     * @param config Bitmap configuration to use.
     * @return Bitmap containing the view.
     */
    public static Bitmap createBitmapFromView(View view,
            int width, int height, int padding, Bitmap.Config config) {
        measureView(view, width, height);
        // Rounds the measured size up to an even number of pixels, so a measured width of 101
        // gives a 102 pixel wide layout and bitmap. The view is laid out at this rounded size, not
        // at its exact measured size.
        width = roundUpToNearest(view.getMeasuredWidth(), 2);
        height = roundUpToNearest(view.getMeasuredHeight(), 2);

        // The padding is added on both sides, so width 100 with padding 4 gives a 108 pixel wide
        // bitmap.
        Bitmap bmp = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, config);
        Canvas canvas = new Canvas(bmp);
        // Translating before drawing places the view inside the padded area, while the view itself
        // is still laid out starting at (0, 0).
        canvas.translate(padding, padding);
        // The view must be laid out after it is measured and before it is drawn; if this step is
        // skipped, the view draws with whatever bounds it had before.
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bmp;
    }

    /**
     * Creates a bitmap from a drawable by drawing it onto a canvas.
     *
     * @param drawable Drawable to create bitmap from.
     * @param width Wanted width or PREFERRED to use intrinsic dimension.
     * @param height Wanted height or PREFERRED to use intrinsic dimension.
     * @param padding Amount of padding applied around the drawable.
     * @param config Bitmap configuration to use.
     * @return Bitmap containing the drawable.
     */
    public static Bitmap createBitmapFromDrawable(Drawable drawable,
            int width, int height, int padding, Bitmap.Config config) {

        // Only PREFERRED is handled here. MAXIMUM or any other non-positive value is passed
        // straight through as the bitmap size.
        if (width == PREFERRED) {
            width = drawable.getIntrinsicWidth();
        }

        if (height == PREFERRED) {
            height = drawable.getIntrinsicHeight();
        }

        // For a drawable with no intrinsic size, getIntrinsicWidth/Height return -1; if no padding
        // makes up for it, the bitmap gets a non-positive size.
        Bitmap bmp = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, config);
        Canvas canvas = new Canvas(bmp);
        // The bounds start at (padding, padding), so the drawable sits centered inside the padded
        // bitmap and the canvas needs no translate.
        drawable.setBounds(padding, padding, width + padding, height + padding);
        drawable.draw(canvas);

        return bmp;
    }

    /**
     * Pads the source bitmap by an even amount on all sides, creating a new
     * larger bitmap.
     *
     * @param src Source image.
     * @param padding The amount of padding to add on each side.
     * @param destConfig The destination configuration.
     * @return A new bitmap with the padding added.
     */
    public static Bitmap createPaddedBitmap(Bitmap src, int padding, Bitmap.Config destConfig) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth() + padding * 2, src.getHeight() + padding * 2, destConfig);
        Canvas c = new Canvas(dest);
        c.drawBitmap(src, padding, padding, null);
        return dest;
    }

    /**
     * Creates an alpha mask from an RGB bitmap. Only the opacity component
     * will be copied to the result.
     *
     * @param src Source bitmap in any configuration and with any content.
     * @return New ALPHA_8 bitmap containing the drawn source.
     */
    public static Bitmap createAlphaMaskFromRgb(Bitmap src) {
        // Drawing into an ALPHA_8 bitmap keeps only the alpha of each source pixel; the colour
        // channels are dropped.
        Bitmap alphaMask = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ALPHA_8);
        Canvas cvs = new Canvas(alphaMask);
        cvs.drawBitmap(src, 0.f, 0.f, null);
        return alphaMask;
    }

    /**
     * Creates an alpha mask from the opacity component of a bitmap. All RGB
     * values will be ignored.
     *
     * @param src Source bitmap.
     * @return New bitmap with only the alpha values of the original.
     */
    public static Bitmap createAlphaMaskFromOpacity(Bitmap src) {
        return src.extractAlpha();
    }

    /**
     * Measures a view using the view's preferred dimensions.
     *
     * @param view View to measure.
     */
    public static void measureView(View view) {
        measureView(view, PREFERRED, PREFERRED);
    }

    /**
     * Measures a view using given maximum width and height.
     *
     * @param view View to measure.
     */
    public static void measureView(View view, int maxWidth, int maxHeight) {
        measureView(view, maxWidth, maxHeight, false);
    }

    /**
     * Measures a view using given maximum width and height.
     *
     * @param view View to measure.
     * @param maxWidth Maximum allowed width (in pixels), PREFERRED to use the
     *        view's preferred width, or MAXIMUM to use the view's maximum width.
     * @param maxHeight Maximum allowed height (in pixels), PREFERRED to use the
     *        view's preferred height, or MAXIMUM to use the view's maximum height.
     * @param exact Set to true to force the view to be exactly the size given by
     *        maxWidth and maxHeight.
     */
    public static void measureView(View view, int maxWidth, int maxHeight, boolean exact) {
        // Use layout params if defined, using default wrap_content parameters if needed
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views that have not been attached to a parent have no layout params. They get a shared
        // WRAP_CONTENT instance so that params.width/height below are always defined. The same
        // instance is set on every such view, so it must not be changed in place.
        if (params == null) {
            params = LAYOUT_PARAMS_WRAP_CONTENT;
            view.setLayoutParams(params);
        }

        int measuredWidth, measuredHeight;

        // Any positive value is treated as a size limit in pixels. Only -2 (MAXIMUM) selects
        // UNSPECIFIED. Any other value, PREFERRED or 0 included, falls through to the layout
        // params.
        if (maxWidth > 0) {
            if (exact) {
                measuredWidth = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
            } else {
                measuredWidth = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
            }
        } else if (maxWidth == MAXIMUM) {
            measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        } else {
            // params.width may be WRAP_CONTENT or MATCH_PARENT, both negative constants; the view
            // then takes its preferred width (packed as EXACTLY, a negative size would give a
            // huge exact width on current platforms).
            measuredWidth = params.width >= 0
                    ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        if (maxHeight > 0) {
            if (exact) {
                measuredHeight = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY);
            } else {
                measuredHeight = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
        } else if (maxHeight == MAXIMUM) {
            measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        } else {
            measuredHeight = params.height >= 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        view.measure(measuredWidth, measuredHeight);
    }

    /**
     * Calculates the scaling factor needed to scale a source area to a
     * destination area.
     * Pass in 'true' for fit to create a scale factor that fits the entire
     * source rectangle inside the destination rectangle, or 'false' for fill
     * to create a scale factor that will cause the source to fill (and likely
     * overflow) the entire destination rectangle.
     *
     * @param srcWidth The width of the source.
     * @param srcHeight The height of the source.
     * @param dstWidth The width of the destination.
     * @param dstHeight The height of the destination.
     * @param fit Use true to use fit, or false to use fill.
     * @return The scaling factor needed to scale the source area to the
     * destination area.
     */
    public static float calculateScalingToFit(float srcWidth, float srcHeight,
            float dstWidth, float dstHeight, boolean fit) {
        // A zero source width or height gives an infinite scale through float division; no
        // exception is thrown.
        float scaleX = dstWidth / srcWidth;
        float scaleY = dstHeight / srcHeight;
        return fit ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
    }

    /**
     * Calculates the sub-sampling size needed to scale a source area to a
     * destination area.
     * Pass in 'true' for fit to create a scale factor that fits the entire
     * source rectangle inside the destination rectangle, or 'false' for fill
     * to create a scale factor that will cause the source to fill (and likely
     * overflow) the entire destination rectangle.
     *
     * @param srcWidth The width of the source.
     * @param srcHeight The height of the source.
     * @param dstWidth The width of the destination.
     * @param dstHeight The height of the destination.
     * @param fit Use true to use fit, or false to use fill.
     * @return The sub-sampling size that will be needed to scale to the wanted size.
     */
    public static int calculateSampleSizeToFit(int srcWidth, int srcHeight,
            int dstWidth, int dstHeight, boolean fit) {
        float scaling = calculateScalingToFit(srcWidth, srcHeight, dstWidth, dstHeight, fit);
        // Inverts the scale and truncates. A scale of 0.3 gives 1/0.3 = 3.33, so the sample size
        // is 3. Any scale of 1 or more gives 1, so the image is never upsampled.
        return scaling < 1.f ? (int)(1.f / scaling) : 1;
    }

    /**
     * Linear interpolation between 'a' and 'b' at given distance.
     */
    public static float linear(float a, float b, float d) {
        return a + (b - a) * d;
    }

    /**
     * Smooth interpolation between 0 to 1 using a cubic curve.
     */
    public static float smooth(float d) {
        // Smoothstep: 0 maps to 0, 1 maps to 1, and 0.5 maps to 0.5, with a slope of zero at both
        // ends. Inputs outside [0, 1] are not clamped.
        return 3.f * d * d - 2.f * d * d * d;
    }

    /**
     * Smooth in interpolation.
     */
    public static float smoothIn(float d, float s) {
        d = 3.f * d * d - 2.f * d * d * d;
        // The exponent s shapes the curve further. With s > 1 the start is slower, and at d = 0.5
        // with s = 2 the result is 0.25.
        return (float)Math.pow(d, s);
    }

    /**
     * Smooth out interpolation.
     */
    public static float smoothOut(float d, float s) {
        // Mirrors smoothIn. The input is flipped, eased, raised to s and flipped back, so the
        // curve ends slowly instead of starting slowly.
        d = 1.f - d;
        d = 3.f * d * d - 2.f * d * d * d;
        return 1.f - (float)Math.pow(d, s);
    }

    /**
     * Clamps a value to the range 'min' to 'max'.
     *
     * @param v Value to clamp.
     * @param min Minimum allowed value.
     * @param max Maximum allowed value.
     * @return Value clamped to range (min, max).
     */
    public static float clamp(float v, float min, float max) {
        return v < min ? min : v > max ? max : v;
    }

    /**
     * Repeats a value within a range. The range is often [0..1] for
     * normalized ranges, and [0..255] for byte values ranges.
     *
     * The range can also be non-zero based, eg. [100..150] for
     * arbitrary values.
     *
     * If a value is below 'min', it will be counted from 'max' down.
     * If a value is above 'max', it will be counted from 'min' up.
     *
     * For example, given a range of (0, 1):
     * repeat( -0.25f) = 0.75f
     * repeat( 0     ) = 0.00f
     * repeat( 0.25f ) = 0.25f
     * repeat( 1     ) = 1.00f
     * repeat( 1.25f ) = 0.25f
     *
     * Given a range of (8, 16):
     * repeat(  0) = 16
     * repeat(  8) =  8
     * repeat( 12) = 12
     * repeat( 16) = 16
     * repeat( 20) = 12
     *
     * @param v Value to repeat.
     * @param min Lowest value in range.
     * @param max Highest value in range.
     * @return Repeated value.
     */
    public static float repeat(float v, float min, float max) {
        if (v < min) {
            // Java's float % keeps the sign of the dividend. For v = 0 in the range (8, 16): 16 +
            // (0 - 16) % (8 - 16) = 16 + (-16 % -8) = 16 + 0 = 16.
            v = max + (v - max) % (min - max);
        } else if (v > max) {
            // For v = 20 in the range (8, 16): 8 + (12 % 8) = 12. Exact multiples wrap to min, so
            // v = 24 gives 8, not 16.
            v = min + (v - min) % (max - min);
        }
        return v;
    }

    /**
     * Verifies that the two values are less than 0.0001 units from each other.
     *
     * @param a The left hand value.
     * @param b The right hand value.
     * @return Returns true if 'a' is very similar to, or equal to 'b'.
     */
    public static boolean equals(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }


    /**
     * Rounds the given value to the nearest multiple of 'multiple'.
     * Example, given value=5.5 and multiple=2, the closest multiple of 2 is 6,
     * so the result will be 6.
     *
     * @param value Value to round.
     * @param multiple Rounds value to the nearest multiple of this number.
     * @return The nearest multiple of 'multiple' to 'value'.
     */
    public static int roundToNearest(float value, int multiple) {
        return Math.round(value / multiple) * multiple;
    }

    /**
     * Rounds the given value to the nearest multiple of 'multiple'.
     * Example, given value=5.5 and multiple=2, the closest multiple of 2 is 6,
     * so the result will be 6.
     *
     * @param value Value to round.
     * @param multiple Rounds value to the nearest multiple of this number.
     * @return The nearest multiple of 'multiple' to 'value'.
     */
    public static float roundToNearest(float value, float multiple) {
        return Math.round(value / multiple) * multiple;
    }

    /**
     * Rounds the given value away from zero to the next multiple of 'multiple'.
     *
     * @param value Value to round.
     * @param multiple Value to round to a multiple of.
     * @return Next multiple of 'multiple' above 'value', or 'value' if it's a multiple of 'multiple'.
     */
    public static int roundUpToNearest(float value, int multiple) {
        // Rounds away from zero. For example, 5.1 with multiple 2 gives 6, and -5.1 with multiple
        // 2 gives -6. A multiple of 0 divides by zero, and the result depends on float-to-int
        // conversion.
        return (value >= 0) ? (int)Math.ceil(value/(float)multiple)*multiple : ((int)Math.floor(value/(float)multiple)*multiple);
    }

    /**
     * Rounds the given value up to the nearest multiple of 'multiple'. Example, given
     * value=5.1 and multiple=2, the next closest multiple returned is 6.
     *
     * @param value Value to round.
     * @param multiple Value to round to a multiple of.
     * @return Next multiple of 'multiple' above 'value', or 'value' if it's a multiple of 'multiple'.
     */
    public static float roundUpToNearest(float value, float multiple) {
        return (value >= 0) ? ((float) Math.ceil(value / multiple) * multiple)
                : ((float)Math.floor(value / multiple) * multiple);
    }

    /**
     * Rounds the given value down to the nearest multiple of 'multiple'. Example, given
     * value=5.1 and multiple=2, the next closest multiple returned is 4.
     *
     * @param value Value to round.
     * @param multiple Value to round to a multiple of.
     * @return Next multiple of 'multiple' below 'value', or 'value' if it's a multiple of 'multiple'.
     */
    public static int roundDownToNearest(float value, int multiple) {
        // Rounds toward zero. For example, 5.1 with multiple 2 gives 4, and -5.1 with multiple 2
        // gives -4.
        return (value >= 0) ? ((int)Math.floor(value / (float) multiple) * multiple) : ((int)Math.ceil(value / (float)multiple) * multiple);
    }

    /**
     * Rounds the given value down to the nearest multiple of 'multiple'. Example, given
     * value=5.1 and multiple=2, the next closest multiple returned is 4.
     *
     * @param value Value to round.
     * @param multiple Value to round to a multiple of.
     * @return Next multiple of 'multiple' below 'value', or 'value' if it's a multiple of 'multiple'.
     */
    public static float roundDownToNearest(float value, float multiple) {
        return (value >= 0) ? ((float)Math.floor(value / multiple) * multiple)
                : ((float)Math.ceil(value / multiple) * multiple);
    }

    /**
     * @param value The value to check.
     * @return Returns true if value is a power of two.
     */
    public static boolean isPowerOf2(int value) {
        // Clearing the lowest set bit leaves zero only when a single bit was set. Zero also passes
        // this test, since (-1 & 0) == 0.
        return ((value - 1) & value) == 0;
    }

    /**
     * @param value Find closest power of two equal to or below this value.
     * @return The closest power of two equal to or below this value.
     */
    public static int roundDownToPowerOf2(int value) {
        // The shifts copy the highest set bit into every lower bit. For example, 100 (binary
        // 1100100) becomes 127, and (127 >> 1) + 1 = 64. An input of 0 returns 1.
        value |= (value >> 1);
        value |= (value >> 2);
        value |= (value >> 4);
        value |= (value >> 8);
        value |= (value >> 16);
        return (value >> 1) + 1;
    }

    /**
     * @param value Find closest power of two equal to or above this value.
     * @return The closest power of two equal to or above this value.
     */
    public static int roundUpToPowerOf2(int value) {
        // Subtracting 1 first makes exact powers return themselves: 64 becomes 63, fills to 63,
        // and returns 64. An input of 100 fills to 127 and returns 128. Values above 2^30 overflow
        // to a negative number.
        value--;

        value |= (value >> 1);
        value |= (value >> 2);
        value |= (value >> 4);
        value |= (value >> 8);
        value |= (value >> 16);

        return value + 1;
    }
}
