/*
 * Collects the images returned for one search and whether more are available; the list starts
 * empty and the flag false.
 */
package the.cool.mobile.image.search.api;

import java.util.ArrayList;
import java.util.List;

public class ImageSearchResult {
    private List<ImageProperties> images;
    private boolean hasMoreImages;

    {
        this.images = new ArrayList ();
        this.hasMoreImages = false;
    }

    public void addImage (final ImageProperties image) {
        this.images.add (image);
    }

    public List<ImageProperties> getImages () {
        return this.images;
    }

    public boolean hasMoreImages () {
        return this.hasMoreImages;
    }

    public void setHasMoreImages (final boolean moreResults) {
        this.hasMoreImages = moreResults;
    }

    /**
     * Stores the list by reference, and getImages returns it the same way, so changes made through
     * either show up in size and later addImage calls.
     */
    public void setImages (final List<ImageProperties> images) {
        this.images = images;
    }

    public int size () {
        return this.images.size ();
    }
}
