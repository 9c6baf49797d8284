/*
 * Checked exception raised when album art can't be written or registered.
 */
package the.cool.mobile.music.tag.editor.android.util;

public class AlbumArtException extends Exception {

	public AlbumArtException(String message) {
		super(message);
	}

	public AlbumArtException(Throwable thr) {
		super(thr);
	}
}
