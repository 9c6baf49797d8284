package the.cool.mobile.music.tag.editor.android.image;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import the.cool.mobile.logging.LogHelper;

/**
 * A class that downloads and caches images from given URLs and sets the downloaded images to the specified image views.
 *
 */
public enum ImageLoader {
    /**
     * This is a singleton. setFetcher must be called before any download.
     */
    INSTANCE;

    private ArtProvider fetcher;
    // A Map connects an ImageView to its URL.
    private Map<ImageView, String> imageViews =
        Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Values are soft references and may be cleared under memory pressure. getCachedBitmap then
     * returns null, and the image is fetched again. Pool threads write it while the UI thread
     * reads it, so it is synchronized.
     */
    private final Map<String, SoftReference<Bitmap>> cache =
        Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    // An image that is displayed before the target image is completely loaded.
    private Bitmap placeholder;
    // An executer service for managing some threads for downloading images smoothly.
    private final ExecutorService executor =
        Executors.newFixedThreadPool(5);

    /**
     * Only successful fetches are cached, so a failed URL is retried on its next display. If no
     * fetcher is set, the NullPointerException is caught below and null is returned.
     */
    private Bitmap fetchBitmap(String url, int width, int height) {
        String message;
        try {
            Bitmap bitmap = fetcher.fetch(url, null);
            if (bitmap != null) {
                cache.put(url, new SoftReference<Bitmap>(bitmap));
                return bitmap;
            } else {
                return null;
            }
        } catch (Exception e) {
            // The fetcher may also throw undeclared checked exceptions.
            message = String.format("Error in loading bitmap: %s", e.getMessage());
        }

        LogHelper.warn(message);
        return null;
    }

    public Bitmap getCachedBitmap(String url) {
        if (cache.containsKey(url)) {
            if (cache.get(url) != null) {
                return cache.get(url).get();
            } else {
                LogHelper.warn("Cache is null: url=" + url);
            }
        }
        return null;
    }

    public Map<ImageView, String> getImageViews() {
        return imageViews;
    }

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Downloads an image asynchronously.
     *
     * @param url the URL for the image
     * @param imageView the target image view
     */
    public void downloadImage(final String url, ImageView imageView, final int width, final int height) {
        // The handler is built on the calling thread, so replies are handled on that thread's
        // looper.
        final ImageLoadHandler handler = new ImageLoadHandler(this, url, imageView);
        // At most five fetches run at once, and further requests wait in the executor's queue.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetchBitmap(url, width, height);
                Message message = Message.obtain();
                message.obj = bitmap;
                LogHelper.debug("Item downloaded: " + url);
                handler.sendMessage(message);
            }
        });
    }

    public void setFetcher(ArtProvider fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Shows the target image. If the cache data is available it is used. Otherwise, downloads it.
     *
     * @param url the URL for the image
     * @param imageView the target image view where the image will be set
     */
    public void displayImage(String url, ImageView imageView, int width, int height) {
        // The view is registered before the cache check, so a download still pending for its
        // earlier URL is discarded when it arrives.
        imageViews.put(imageView, url);
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            LogHelper.debug("Item loaded from cache: " + url);
            imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder stays until the handler delivers the result.
            imageView.setImageBitmap(placeholder);
            downloadImage(url, imageView, width, height);
        }
    }

    public Bitmap getPlaceholder() {
        return placeholder;
    }
}
