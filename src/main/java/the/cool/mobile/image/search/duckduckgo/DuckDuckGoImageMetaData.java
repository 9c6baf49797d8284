/*
 * Holds one image hit's pixel size, addresses and title as a mutable bean. Each property has a
 * getter and a setter with a matching name, which is what a bean mapper uses to fill the object by
 * JSON key and what the search code uses to read it back.
 */
package the.cool.mobile.image.search.duckduckgo;

/**
 * Target for Jackson mapping of one hit in the JSON reply's results.
 */
public class DuckDuckGoImageMetaData {
    /**
     * width and height stay 0 when the reply has no value for them.
     */
    private int width;

    private int height;

    /**
     * The String properties stay null when their key is absent.
     */
    private String url;

    private String source;

    private String title;

    private String image;

    private String thumbnail;

    public int getWidth () {
        return this.width;
    }

    public int getHeight () {
        return this.height;
    }

    public String getUrl () {
        return this.url;
    }

    public String getSource () {
        return this.source;
    }

    public String getTitle () {
        return this.title;
    }

    public String getImage () {
        return this.image;
    }

    public String getThumbnail () {
        return this.thumbnail;
    }

    public void setWidth (final int rhs) {
        this.width = rhs;
    }

    public void setHeight (final int rhs) {
        this.height = rhs;
    }

    public void setUrl (final String rhs) {
        this.url = rhs;
    }

    public void setSource (final String rhs) {
        this.source = rhs;
    }

    public void setTitle (final String rhs) {
        this.title = rhs;
    }

    public void setImage (final String rhs) {
        this.image = rhs;
    }

    public void setThumbnail (final String rhs) {
        this.thumbnail = rhs;
    }
}
