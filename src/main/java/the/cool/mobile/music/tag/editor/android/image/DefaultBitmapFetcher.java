/*
 * Downloads an image over HTTP with a new AndroidHttpClient on each call and decodes the response
 * body into a Bitmap. The body stream is wrapped so that skip requests made while decoding are
 * carried out in full instead of stopping short when the underlying stream skips 0 bytes. A null
 * URL, any other exception, and running out of memory all yield null, with the request aborted in
 * the last two cases. I/O and illegal-state errors are passed on to the caller, and the I/O ones
 * are rethrown unchecked. A finally block first closes the stream, consumes the entity and closes
 * the client.
 */
package the.cool.mobile.music.tag.editor.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import the.cool.mobile.logging.LogHelper;

/**
 * A simple default implementation for interface ArtProvider.
 *
 */
public class DefaultBitmapFetcher
    implements ArtProvider {
    /** An InputStream whose skip() keeps skipping until the count is reached or the stream ends. */
    static class SkippingInputStream
        extends FilterInputStream {
        public SkippingInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long count)
            throws IOException {
            long skipped = 0;
            long doSkip;

            // Example: count 100, the first in.skip gives 60 and the second gives 0, so one byte
            // is read and counted, making 61; the loop goes on until 100, or stops at end of
            // stream and returns the partial total.
            while (skipped < count) {
                doSkip = in.skip(count - skipped);
                if (doSkip == 0) {
                    // A 0 from in.skip does not tell end of stream apart from no progress, so
                    // reading one byte decides which case applies.
                    if (read() < 0) {
                        break;
                    }
                    doSkip = 1;
                }
                skipped += doSkip;
            }
            return skipped;
        }
    }

    public DefaultBitmapFetcher(Context context, int resourceId) {
    }

    @Override
    public Bitmap fetch(String url, Map<String, Object> values) {
        LogHelper.debug("Downloading..." + url);
        // Returning before the client is created means there is nothing to close on this path.
        if (url == null) {
            return null;
        }

        // Get an InputStream for the URL for downloading the image.
        AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance("Android");
        InputStream inputStream = null;
        HttpEntity entity = null;
        try {
            try {
                HttpGet httpGet = null;
                try {
                    httpGet = new HttpGet(url);

                    // This may throw an exception if the URL is invalid or if the remote server is unavailable.
                    HttpResponse response = androidHttpClient.execute(httpGet);

                    entity = response.getEntity();

                    inputStream = entity.getContent();

                    SkippingInputStream skippingInputStream = new SkippingInputStream(inputStream);

                    // The decoded result is held while the finally block below still closes the
                    // stream, consumes the entity and closes the client.
                    return BitmapFactory.decodeStream(skippingInputStream);
                } catch (IOException ex) {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                    LogHelper.warn("I/O error while retrieving bitmap from " + url);
                    throw ex;
                } catch (IllegalStateException ex) {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                    LogHelper.warn("Incorrect URL: " + url);
                    throw ex;
                } catch (Exception ex) {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                    LogHelper.warn("Error while retrieving bitmap from " + url);
                    return null;
                } catch (OutOfMemoryError ex) {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                    LogHelper.error("Error while retrieving bitmap from " + url);
                    return null;
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (entity != null) {
                    // Consume the content of this entity
                    entity.consumeContent();
                }

                // Closing here ends the per-call client on every path, including returns and
                // throws from inside the try.
                androidHttpClient.close();
            }
        } catch (IOException ex) {
            // Rethrown unchecked, as ArtProvider.fetch declares no exceptions.
            throw DefaultBitmapFetcher.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the checked exception is thrown unchanged; the
     * RuntimeException return type only lets callers write "throw", and nothing is ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
