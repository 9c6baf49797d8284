/*
 * Encodes a string as UTF-8 bytes; a null text throws NullPointerException.
 */
package the.cool.mobile.android.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtils {
    /**
     * The UTF-8 bytes of the string.
     */
    public static byte[] fromString(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
