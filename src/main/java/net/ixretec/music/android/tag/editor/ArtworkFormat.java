package net.ixretec.music.android.tag.editor;

import android.graphics.Bitmap;

/**
 * Compression format used for artwork images.
 */
public class ArtworkFormat {
	/**
	 * Shared format for artwork bitmaps. JPEG keeps no alpha channel.
	 */
	public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

}
