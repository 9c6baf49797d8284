package the.cool.mobile.music.tag.editor.android.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

import the.cool.mobile.logging.LogHelper;

/**
 * A Handler for showing images after they were loaded.
 *
 */
public class ImageLoadHandler
    extends Handler {
    /**
     * The reference is weak, so a queued message does not keep the loader reachable.
     */
    private WeakReference<ImageLoader> loaderRef;
    private String url;
    private ImageView imageView;

    /**
     * Initializes an instance with the specified image data.
     *
     * @param loader the ImageLoader
     * @param url the URL that is used to find the target ImageView
     * @param imageView the ImageView where the image will be set
     */
    public ImageLoadHandler(ImageLoader loader, String url, ImageView imageView) {
        // The no-argument Handler binds to the constructing thread's looper, so handleMessage runs
        // there. On a thread without a looper this throws.
        super();

        loaderRef = new WeakReference<ImageLoader>(loader);
        this.url = url;
        this.imageView = imageView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(Message message) {
        ImageLoader loader = loaderRef.get();
        if (loader != null) {
            Map<ImageView, String> imageViews = loader.getImageViews();
            Bitmap placeholder = loader.getPlaceholder();
            if (imageViews != null) {
                String image = imageViews.get(imageView);
                // The result is applied only if the view is still mapped to this URL. A view
                // reassigned to another URL meanwhile ignores this stale download.
                if ((image != null) && image.equals(url)) {
                    if (imageView != null) {
                        // Set a downloaded image or a placeholder if not found.
                        if ((message.obj != null) && (message.obj instanceof Bitmap)) {
                            imageView.setImageBitmap((Bitmap) message.obj);
                        } else {
                            imageView.setImageBitmap(placeholder);
                            LogHelper.debug("fail " + url);
                        }
                    } else {
                        LogHelper.warn("imageView is null.");
                    }
                }
            } else {
                LogHelper.warn("imageViews is null.");
            }
        }

        super.handleMessage(message);
    }
}
