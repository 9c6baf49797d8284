/*
 * Deprecated image I/O entry points that have no effect: read always returns null, and both write
 * overloads return without touching the stream, so callers must handle a null image.
 */
package net.ixretec.jaudiotagger.javax.imageio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import net.ixretec.jaudiotagger.java.awt.image.BufferedImage;

@Deprecated
public class ImageIO {

    @Deprecated
    public static BufferedImage read(ByteArrayInputStream inputStream) {

        return null;
    }

    @Deprecated
    public static void write(BufferedImage bufferedImage, String format, DataOutputStream dataOutputStream){

    }

    @Deprecated
    public static void write(BufferedImage bufferedImage, String format, ByteArrayOutputStream byteArrayOutputStream) {

    }
}
