/*
 * Deprecated placeholder whose setOutput and write accept their arguments and do nothing.
 */
package org.jaudiotagger.tag;

import net.ixretec.jaudiotagger.java.awt.image.BufferedImage;
import net.ixretec.jaudiotagger.javax.imageio.stream.ImageOutputStream;

@Deprecated
public class ImageWriter {
    @Deprecated
    public void setOutput(ImageOutputStream imageStream){};
    @Deprecated
    public void write(BufferedImage image){}
}
