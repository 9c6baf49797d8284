package the.cool.mobile.music.tag.editor.android.image;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * For downloading an image.
 *
 */
public interface ArtProvider {
    /**
     * Downloads a Bitmap.
     *
     * @param url the key of the bitmap
     * @return a downloaded Bitmap, or null if not found
     */
    Bitmap fetch(String url, Map<String, Object> values);
}
