/*
 * Creates WebDownloader instances; WebDownloaderRegistry stores factories by name.
 */
package the.cool.mobile.web;

public interface WebDownloaderFactory {

	WebDownloader createDownloader();
}
