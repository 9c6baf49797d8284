/*
 * Root JSON object of the reply; search binds it, and convert reads feed.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PicasaImageSearchResponse {

	public String encoding;

	@JsonProperty("feed")
	public PicasaFeed feed;

	public String version;

}
