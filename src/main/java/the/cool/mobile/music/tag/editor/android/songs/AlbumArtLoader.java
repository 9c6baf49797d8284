/*
 * Turns an album id string into a bitmap of that album's art, read from the media store, and falls
 * back to a bundled drawable resource. fetch parses the key and opens the art content URI through
 * the context's ContentResolver, then decodes the stream. When there is no key, the id is below
 * zero, the file is missing or the stream can't be decoded, the default resource given at
 * construction is decoded instead.
 */
package the.cool.mobile.music.tag.editor.android.songs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.image.ArtProvider;
import the.cool.mobile.music.tag.editor.android.util.MediaStoreHelper;

/**
 * Loads the album art bitmap of an album id from the media store.
 */
public class AlbumArtLoader implements ArtProvider {
    /**
     * Supplies the ContentResolver for the art stream and is passed to MediaStoreHelper when
     * decoding the default art.
     */
    private Context context;
    private int defaultArtResId;

    public AlbumArtLoader(Context context, int defaultArtResId) {
        this.context = context;
        this.defaultArtResId = defaultArtResId;
    }

    @Override
    public Bitmap fetch(String key, Map<String, Object> params) {
        Bitmap bm = null;

        if (key != null) {
            LogHelper.debug("album art="+key);
            // A non-numeric key makes Integer.valueOf throw NumberFormatException, which is not
            // caught here and reaches the caller.
            int albumId = Integer.valueOf(key);
            // Only ids of zero or more are looked up; for example, key "-1" goes straight to the
            // default art.
            if (albumId > -1) {
                Uri albumArtUri = ContentUris.withAppendedId(MediaStoreHelper.albumArtUri, albumId);
                ContentResolver res = context.getContentResolver();
                InputStream is = null;
                try {
                    is = res.openInputStream(albumArtUri);
                    bm = BitmapFactory.decodeStream(is);
                } catch (FileNotFoundException e) { // occurs when file is not found.
                } catch (OutOfMemoryError e) { // occurs when the app's memory is restricted.
                    // On OutOfMemoryError the method returns null at once, so the caller gets no
                    // bitmap rather than the default; the finally block still closes the stream.
                    return null;
                } finally {
                    // is stays null when openInputStream threw, so only a stream that was opened
                    // is closed; a failure to close is ignored, since the bitmap is already
                    // decoded.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        // bm is still null here when the key was null, the id was negative, the file was missing,
        // or decodeStream returned null for data it could not decode.
        if (bm == null) {
            bm = MediaStoreHelper.decodeRawBitmap(context, defaultArtResId);
        }

        return bm;
    }
}
