/*
 * Media block of a feed entry, bound by Jackson with media$keywords skipped. convert reads element
 * zero of contents and the value of title, and leaves the other fields unread.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties({ "media$keywords" })
public class PicasaMediaGroup {

	@JsonProperty("media$content")
	List<PicasaMediaContent> contents;

	@JsonProperty("media$credit")
	List<PicasaProperty> credit;

	@JsonProperty("media$description")
	PicasaContent description;

	@JsonProperty("media$thumbnail")
	List<PicasaMediaContent> thumbnails;

	@JsonProperty("media$title")
	PicasaContent title;

}
