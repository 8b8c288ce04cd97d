package com.sonyericsson.storage;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * This class provides static methods for string operations such as encoding/decoding data
 */
public class StringUtil {

    /**
     * Gets a charset instance for UTF-8. Capable of encoding/decoding non-ASCII characters
     */
    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * Encode a supplied string to a base64 string
     * @param rawData Raw string to be encoded
     * @return base64 encoded string
     */
    public static String encodeBase64(String rawData) {
        // Base64.DEFAULT inserts line breaks in long output and ends it with a newline. For
        // example, "hi" becomes "aGk=\n".
        return Base64.encodeToString(rawData.getBytes(charset), Base64.DEFAULT);
    }

    /**
     * Decode a base64 string to its raw form
     * @param base64Data base64 string to decode
     * @return The original raw string
     */
    public static String decodeBase64(String base64Data) {
        // The decoded bytes are read as UTF-8, the same charset encodeBase64 uses, so round trips
        // keep non-ASCII text intact.
        return new String(Base64.decode(base64Data, Base64.DEFAULT), charset);
    }
}
