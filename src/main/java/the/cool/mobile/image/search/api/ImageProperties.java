/*
 * Image metadata: public width and height plus enum-keyed string extras.
 */
package the.cool.mobile.image.search.api;

public class ImageProperties extends GenericProperties {
    public int height;
    public int width;

    public String toString () {
        final StringBuilder buffer = new StringBuilder ();
        for (final Enum key : this.keySet ()) {
            buffer.append (String.format ("%s=[%s],", key, this.getString (key)));
        }
        // Drops the trailing comma, e.g. width 640, height 480 and Url=x give
        // ImageProperties{width=[640],height=[480],Url=[x]}.
        if (buffer.length () > 0) {
            buffer.deleteCharAt (buffer.length () - 1);
        }
        return String.format ("%s{width=[%s],height=[%s],%s}", this.getClass ().getSimpleName (), this.width, this.height, buffer.toString ());
    }
}
