/*
 * Checked exception for download failures, built from a message or a wrapped cause.
 */
package the.cool.mobile.web;

public class WebException extends Exception {

	public WebException(Exception e) {
		super(e);
	}
	
	public WebException(String message) {
		super(message);
	}
}
