package the.cool.mobile.util;

import java.io.UnsupportedEncodingException;

public class Transcoder {
    /**
     * Encodes buffer with charset old4 and decodes those bytes as new3. An unknown charset name
     * throws.
     */
    public static String convert (final String buffer, final String old4, final String new3) throws UnsupportedEncodingException {
        return new String (buffer.getBytes (old4), new3);
    }
}
