/*
 * Contract for running a keyword image search with optional settings.
 */
package the.cool.mobile.image.search.api;

public interface IImageSearchService {
    ImageSearchResult search (String keywords, ImageSearchOptions options) throws ImageSearchServiceException;
}
