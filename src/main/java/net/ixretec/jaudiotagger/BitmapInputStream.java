/*
 * A ByteArrayInputStream over the given bytes that adds no behaviour of its own.
 */
package net.ixretec.jaudiotagger;

import java.io.ByteArrayInputStream;

public class BitmapInputStream extends ByteArrayInputStream {

    public BitmapInputStream(byte[] bytes) {

        super(bytes);
    }
}
