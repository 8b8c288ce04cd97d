package com.velnenor.home.customization;

/**
 * String helpers for the customization parsers.
 */
public class StringUtil {

    /**
     * Parses a decimal integer.
     *
     * @param value The text to parse, may be null.
     * @param defaultValue The value returned when the text is null or not a number.
     * @return The parsed value or defaultValue.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is allowed, so " 3 " gives 3. Values like "3.5", "" or
            // anything beyond int range give defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
