/*
 * One media item; convert copies width, height, url and type from the first one.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PicasaMediaContent {

	@JsonProperty("height")
	int height;

	@JsonProperty("medium")
	String medium;

	@JsonProperty("type")
	String type;

	@JsonProperty("url")
	String url;

	@JsonProperty("width")
	int width;

}
