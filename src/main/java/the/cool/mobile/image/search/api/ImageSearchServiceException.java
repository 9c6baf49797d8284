/*
 * Checked error from an image search, wrapping either an underlying exception or a message.
 */
package the.cool.mobile.image.search.api;

public class ImageSearchServiceException extends Exception {
    public ImageSearchServiceException (final Exception e) {
        super (e);
    }

    public ImageSearchServiceException (final String message) {
        super (message);
    }
}
