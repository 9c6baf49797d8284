/*
 * Base JSON node type, whose "$t" key binds to value.
 */
package the.cool.mobile.image.search.picasa;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PicasaProperty {

	@JsonProperty("type")
	String type;

	@JsonProperty("$t")
	String value;

}
