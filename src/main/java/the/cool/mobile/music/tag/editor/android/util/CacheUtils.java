/*
 * Picks a cache directory and names random files inside a chosen directory.
 */
package the.cool.mobile.music.tag.editor.android.util;

import android.content.Context;

import java.io.File;
import java.util.UUID;

import the.cool.mobile.logging.LogHelper;

public class CacheUtils {

	/**
	 * getExternalCacheDir returns null when external storage isn't available, and the app's
	 * internal cache is used then.
	 */
	public static File getCacheDirectory(Context activity) {
		File cacheDir = activity.getExternalCacheDir();
		if (cacheDir == null) {
			LogHelper
					.warn("External cache directory is currently not avaialbe. Internal cache directory will be used instead.");
			cacheDir = activity.getCacheDir();
		}
		return cacheDir;
	}

	/**
	 * Only builds a path with a UUID name and creates nothing on disk; a null baseDir yields a
	 * relative path.
	 */
	public static File newRandomFile(Context activity, File baseDir) {
		File file;
		if (baseDir != null) {
			file = new File(baseDir, UUID.randomUUID().toString());
		} else {
			file = new File(UUID.randomUUID().toString());
		}
		return file;
	}
}
