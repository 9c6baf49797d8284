/*
 * Accepts a string only when java.net.URI parses it as absolute and finds a host in it. Null or
 * unparsable input gives false.
 */
package the.cool.mobile.web;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Tells a well-formed absolute URL from anything else. The scheme is not checked here.
 */
public class UrlChecker {

	public static boolean isValidUrl(String url) {
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			// For example, "mailto:a@b" is absolute but has no host, so it gives false.
			return uri.isAbsolute() && uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
