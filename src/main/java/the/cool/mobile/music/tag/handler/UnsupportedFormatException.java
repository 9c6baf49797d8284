/*
 * Tag error for files whose format is not handled, here non-mp3 names.
 */
package the.cool.mobile.music.tag.handler;

import the.cool.mobile.music.tag.MusicTagException;

public class UnsupportedFormatException extends MusicTagException {

	public UnsupportedFormatException(String message) {
		super(message);
	}
}
