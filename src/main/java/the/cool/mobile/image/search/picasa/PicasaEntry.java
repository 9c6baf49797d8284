/*
 * One item of the feed's entry list, as Jackson binds it from JSON. Keys in the ignore list are
 * skipped, and each @JsonProperty key fills its field. With the default ObjectMapper used by the
 * search service, any other key without a matching field makes binding fail. Of these fields,
 * convert reads only mediaGroup.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties({ "id", "published", "updated", "category", "author", "gphoto$id", "gphoto$version", "gphoto$albumid", "gphoto$access", "gphoto$width",
		"gphoto$height", "gphoto$size", "gphoto$client", "gphoto$checksum", "gphoto$timestamp", "gphoto$imageVersion", "gphoto$commentingEnabled",
		"gphoto$commentCount", "gphoto$streamId", "gphoto$tags", "exif$tags", "gphoto$location", "gphoto$snippet", "gphoto$snippettype", "gphoto$truncated" })
public class PicasaEntry {

	@JsonProperty("gphoto$albumctitle")
	PicasaContent albumCTitle;

	@JsonProperty("gphoto$albumdesc")
	List<PicasaContent> albumDescs;

	@JsonProperty("gphoto$albumtitle")
	PicasaContent albumTitle;

	@JsonProperty("content")
	PicasaContent content;

	@JsonProperty("link")
	List<PicasaLink> links;

	@JsonProperty("media$group")
	PicasaMediaGroup mediaGroup;

	@JsonProperty("summary")
	PicasaProperty summary;

	@JsonProperty("title")
	PicasaProperty title;

}
