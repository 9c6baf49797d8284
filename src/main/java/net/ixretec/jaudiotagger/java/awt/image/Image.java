/*
 * Image base class whose width and height lookups always return 0 and ignore their argument.
 */
package net.ixretec.jaudiotagger.java.awt.image;

public class Image {

    public int getHeight(Image containingObject)
    {
        return 0;
    }

    public int getWidth(Image containingObject)
    {

        return 0;
    }
}
