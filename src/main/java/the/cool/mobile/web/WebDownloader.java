/*
 * Contract for fetching a URL into a file, into a string, or as an open stream.
 */
package the.cool.mobile.web;

import java.io.InputStream;

public interface WebDownloader {

	void saveToFile(String url, String path) throws WebException;
	String fetchString(String url) throws WebException;
	InputStream openStream(String url) throws WebException;
}
