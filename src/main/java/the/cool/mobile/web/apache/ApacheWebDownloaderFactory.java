/*
 * Creates a new ApacheWebDownloader on each call, so downloaders share no properties or listeners.
 */
package the.cool.mobile.web.apache;

import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebDownloaderFactory;

public class ApacheWebDownloaderFactory implements WebDownloaderFactory {

	@Override
	public WebDownloader createDownloader() {
		return new ApacheWebDownloader();
	}

}
