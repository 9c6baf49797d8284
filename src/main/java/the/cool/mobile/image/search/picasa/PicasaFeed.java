/*
 * Top-level feed object holding the entry list and paging values. The ignore list keeps the
 * default mapper from failing on the listed feed keys.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties({ "xmlns", "xmlns$openSearch", "xmlns$gphoto", "xmlns$exif", "xmlns$media", "id", "updated", "title", "link", "generator",
		"openSearch$totalResults" })
public class PicasaFeed {

	@JsonProperty("entry")
	List<PicasaEntry> entries;

	@JsonProperty("openSearch$itemsPerPage")
	PicasaProperty itemPerPage;

	@JsonProperty("openSearch$startIndex")
	PicasaProperty startIndex;

}
