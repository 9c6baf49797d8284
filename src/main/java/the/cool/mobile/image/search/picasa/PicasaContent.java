/*
 * Property node that also binds the "src" key of its JSON object.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PicasaContent extends PicasaProperty {

	@JsonProperty("src")
	String src;
}
