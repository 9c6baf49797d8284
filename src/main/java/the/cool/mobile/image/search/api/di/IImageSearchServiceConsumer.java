/*
 * Runs a search and returns its result without declaring any checked exception.
 */
package the.cool.mobile.image.search.api.di;

import the.cool.mobile.image.search.api.ImageSearchOptions;
import the.cool.mobile.image.search.api.ImageSearchResult;

public interface IImageSearchServiceConsumer {
    ImageSearchResult processSearch (String keywords, ImageSearchOptions options);
}
