/*
 * Runs image searches against DuckDuckGo's JSON image endpoint. search builds the request URL from
 * the query and any option values, downloads the body, and maps it with Jackson into a
 * DuckDuckGoImageSearchResponse. convert then turns each entry of that response into
 * ImageProperties added to the result. Each call creates its own downloader and mapper, so the
 * service keeps no state between calls. Network, encoding and JSON failures reach the caller as
 * ImageSearchServiceException.
 */
package the.cool.mobile.image.search.duckduckgo;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import the.cool.mobile.image.search.api.IImageSearchService;
import the.cool.mobile.image.search.api.ImageProperties;
import the.cool.mobile.image.search.api.ImageSearchOptions;
import the.cool.mobile.image.search.api.ImageSearchResult;
import the.cool.mobile.image.search.api.ImageSearchServiceException;
import the.cool.mobile.web.apache.ApacheWebDownloader;
import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebException;

public class DuckDuckGoImageSearchService implements IImageSearchService {
    /**
     * The constants map to the URL parameters p, s, t, cb and u, appended in that order.
     */
    public enum SearchOption {
        PageIndex, StartIndex, T, Cb, U
    }

    /**
     * Keys under which convert stores each image's string fields.
     */
    public enum ImageExtraProperty {
        Url,
        Source,
        Title,
        Image,
        Thumbnail
    }

    private void convert (final DuckDuckGoImageSearchResponse response, final ImageSearchResult result) throws ImageSearchServiceException {
        // A null results list fails this test and raises the exception; an empty list gives an
        // empty result.
        if (response.getResults () instanceof List) {
            for (final DuckDuckGoImageMetaData metaData : response.getResults ()) {
                final ImageProperties props = new ImageProperties ();
                props.width = metaData.getWidth ();
                props.height = metaData.getHeight ();
                props.putString (ImageExtraProperty.Url, metaData.getUrl ());
                props.putString (ImageExtraProperty.Source, metaData.getSource ());
                props.putString (ImageExtraProperty.Title, metaData.getTitle ());
                props.putString (ImageExtraProperty.Image, metaData.getImage ());
                props.putString (ImageExtraProperty.Thumbnail, metaData.getThumbnail ());
                result.addImage (props);
            }
        } else {
            throw new ImageSearchServiceException ("Unexpected result. response=" + response);
        }
    }

    @Override
    public ImageSearchResult search (final String query, final ImageSearchOptions options) throws ImageSearchServiceException {
        final ImageSearchResult result = new ImageSearchResult ();
        final WebDownloader web = new ApacheWebDownloader ();
        try {
            final StringBuilder url = new StringBuilder ();
            // The setting duckduckgo.base.url points the search at another host.
            url.append (System.getProperty ("duckduckgo.base.url", "https://duckduckgo.com"));
            url.append ("/i.js?o=json&q=");
            // The query is form-encoded after q=, so spaces and '&' stay in the query.
            url.append (URLEncoder.encode (query, "UTF-8"));
            if (options != null) {
                if (options.containsKey (SearchOption.PageIndex)) {
                    url.append ("&p=");
                    url.append (options.getString (SearchOption.PageIndex));
                }
                if (options.containsKey (SearchOption.StartIndex)) {
                    url.append ("&s=");
                    url.append (options.getString (SearchOption.StartIndex));
                }
                if (options.containsKey (SearchOption.T)) {
                    url.append ("&t=");
                    url.append (options.getString (SearchOption.T));
                }
                if (options.containsKey (SearchOption.Cb)) {
                    url.append ("&cb=");
                    url.append (options.getString (SearchOption.Cb));
                }
                if (options.containsKey (SearchOption.U)) {
                    url.append ("&u=");
                    url.append (options.getString (SearchOption.U));
                }
            }
            final String json = web.fetchString (url.toString ());
            final ObjectMapper mapper = new ObjectMapper ();
            // Ignores JSON fields the response class lacks instead of failing the mapping.
            mapper.configure (DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            convert (mapper.readValue (json, DuckDuckGoImageSearchResponse.class), result);
            return result;
        } catch (final WebException e) {
            throw new ImageSearchServiceException (e);
        } catch (final JsonMappingException e) {
            throw new ImageSearchServiceException (e);
        } catch (final JsonParseException e) {
            throw new ImageSearchServiceException (e);
        } catch (final IOException e) {
            throw new ImageSearchServiceException (e);
        }
    }
}
