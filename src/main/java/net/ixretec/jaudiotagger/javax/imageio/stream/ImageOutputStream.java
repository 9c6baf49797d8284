/*
 * Deprecated, empty class with no fields or methods.
 */
package net.ixretec.jaudiotagger.javax.imageio.stream;

@Deprecated
public class ImageOutputStream {
}
