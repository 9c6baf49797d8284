/*
 * Checked exception for tag read and write failures, built from a message or a cause.
 */
package the.cool.mobile.music.tag;

public class MusicTagException extends Exception {
    public MusicTagException(String message) {
        super(message);
    }

    public MusicTagException(Throwable throwable) {
        super(throwable);
    }
}
