/*
 * Checked exception for failed album searches that wraps the underlying cause.
 */
package the.cool.mobile.music.search;

public class SearchException extends Exception {

	public SearchException(Exception e) {
		super(e);
	}
}
