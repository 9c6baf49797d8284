package the.cool.mobile.util;

import java.io.UnsupportedEncodingException;

public class Transcoder {
    /**
     * Encodes buffer with charset fromCharset and decodes those bytes as toCharset. An unknown charset name
     * throws.
     */
    public static String convert (final String buffer, final String fromCharset, final String toCharset) throws UnsupportedEncodingException {
        return new String (buffer.getBytes (fromCharset), toCharset);
    }
}
