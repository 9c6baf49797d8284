/*
 * Deprecated image type that holds no pixel data: the constructor ignores its arguments, and both
 * dimensions always read 0.
 */
package net.ixretec.jaudiotagger.java.awt.image;

@Deprecated
public class BufferedImage extends Image {

    public static final String TYPE_INT_RGB = "rgb";

    public BufferedImage(int width, int height, String format) {
    }

    @Deprecated
    public int getHeight() {

        return 0;
    }

    @Deprecated
    public int getWidth() {

        return 0;
    }
}
