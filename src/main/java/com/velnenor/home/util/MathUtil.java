package com.velnenor.home.util;

/**
 * Small math helpers. The clamps check min first, like {@link com.velnenor.flix.util.Utils#clamp}.
 */
public class MathUtil {

    /**
     * @return value limited to the range [min, max].
     */
    public static int clamp(int value, int min, int max) {
        // When min > max, min wins because it is checked first: clamp(5, 10, 0) is 10.
        return value < min ? min : value > max ? max : value;
    }

    /**
     * @return value limited to the range [min, max].
     */
    public static float clamp(float value, float min, float max) {
        // NaN fails both comparisons and is returned as is.
        return value < min ? min : value > max ? max : value;
    }
}
