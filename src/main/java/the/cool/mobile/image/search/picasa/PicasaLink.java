/*
 * Link node of a feed entry, adding href and rel keys.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PicasaLink extends PicasaProperty {

	@JsonProperty("href")
	String href;

	@JsonProperty("rel")
	String rel;

}
