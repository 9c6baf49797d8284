/*
 * Exposes the AbstractApacheDownloader helpers through the WebDownloader contract, one call each;
 * openStream declares no WebException, but the helper it calls can still throw one unchecked.
 */
package the.cool.mobile.web.apache;

import java.io.InputStream;

import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebException;

public class ApacheWebDownloader extends AbstractApacheDownloader implements WebDownloader {

	@Override
	public InputStream openStream(String url) {
		return super.openUrlStream(url);
	}

	@Override
	public void saveToFile(String url, String fileName) throws WebException {
		super.writeToFile(url, fileName);
	}

	@Override
	public String fetchString(String url) throws WebException {
		return super.readText(url);
	}
}
