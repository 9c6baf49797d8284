/*
 * Runs an image search against the Picasa JSON feed and turns the reply into an ImageSearchResult.
 * search builds the query URL from the search text and the optional MaxResults option, downloads
 * it with a new ApacheWebDownloader and binds the JSON into PicasaImageSearchResponse with
 * Jackson. convert then copies each entry's first media content and media title into
 * ImageProperties. Every download, parse or mapping failure reaches the caller as
 * ImageSearchServiceException.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;

import the.cool.mobile.image.search.api.IImageSearchService;
import the.cool.mobile.image.search.api.ImageProperties;
import the.cool.mobile.image.search.api.ImageSearchOptions;
import the.cool.mobile.image.search.api.ImageSearchResult;
import the.cool.mobile.image.search.api.ImageSearchServiceException;
import the.cool.mobile.web.WebException;
import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.apache.ApacheWebDownloader;

/**
 * Image search backed by the Picasa Web Albums JSON feed.
 * 
 * <pre>
 * HTTP GET
 * http://picasaweb.google.com/data/feed/api/all?alt=json&q=Catwoman
 * </pre>
 */
public class PicasaIImageSearchService implements IImageSearchService {

	/**
	 * Keys under which convert stores each image's extra string values.
	 */
	public static enum ImageExtraProperty {
		Url, Type, Title
	}

	/**
	 * search reads this option key and appends its string value as max-results without encoding
	 * it.
	 */
	public static enum SearchOption {
		MaxResults
	}

	private void convert(PicasaImageSearchResponse imageSearchResponse, ImageSearchResult searchResult) {
		// A feed without matches has no entry list at all.
		if (imageSearchResponse.feed.entries == null) {
			return;
		}
		for (PicasaEntry entry : imageSearchResponse.feed.entries) {
			ImageProperties image = new ImageProperties();
			// Only the first media content item of each entry supplies the size, URL and type.
			PicasaMediaContent mediaContent = entry.mediaGroup.contents.get(0);
			image.width = mediaContent.width;
			image.height = mediaContent.height;
			image.putString(ImageExtraProperty.Url, mediaContent.url);
			image.putString(ImageExtraProperty.Type, mediaContent.type);
			image.putString(ImageExtraProperty.Title, entry.mediaGroup.title.value);
			searchResult.addImage(image);
		}
	}

	@Override
	public ImageSearchResult search(String searchString, ImageSearchOptions options) throws ImageSearchServiceException {
		ImageSearchResult searchResult = new ImageSearchResult();
		WebDownloader webDownloader = new ApacheWebDownloader();

		// Both Jackson exceptions are IOException subclasses, so their catches must stay ahead of
		// the IOException catch or the code will not compile. Each catch wraps its cause.
		try {
			StringBuilder searchUrl = new StringBuilder();
			// The setting picasa.base.url points the search at another host.
			searchUrl.append(System.getProperty("picasa.base.url", "http://picasaweb.google.com"));
			searchUrl.append("/data/feed/api/all?alt=json");
			// URLEncoder turns a query such as Cat woman into Cat+woman, and its checked encoding
			// exception is covered by the IOException catch.
			searchUrl.append("&q=").append(URLEncoder.encode(searchString, "UTF-8"));

			if (options != null && options.containsKey(SearchOption.MaxResults)) {
				searchUrl.append("&max-results=").append(options.getString(SearchOption.MaxResults));
			}

			String json = webDownloader.fetchString(searchUrl.toString());
			ObjectMapper mapper = new ObjectMapper();
			PicasaImageSearchResponse imageSearchResponse = mapper.readValue(json, PicasaImageSearchResponse.class);

			convert(imageSearchResponse, searchResult);
		}
		catch (WebException e) {
			throw new ImageSearchServiceException(e);
		}
		catch (JsonMappingException e) {
			throw new ImageSearchServiceException(e);
		}
		catch (JsonParseException e) {
			throw new ImageSearchServiceException(e);
		}
		catch (IOException e) {
			throw new ImageSearchServiceException(e);
		}

		return searchResult;
	}

}
