/*
 * Callback that receives the expected total size and the bytes downloaded so far.
 */
package the.cool.mobile.web;

public interface ProgressListener {

	void onProgress(long totalSize, long downloadedSize);
}
