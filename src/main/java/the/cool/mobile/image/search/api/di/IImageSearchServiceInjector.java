/*
 * Supplies the consumer that performs image searches.
 */
package the.cool.mobile.image.search.api.di;

public interface IImageSearchServiceInjector {
    IImageSearchServiceConsumer getConsumer ();
}
