/*
 * Builds AlbumInfo objects from a Last.fm album.search XML response as SAX events arrive.
 * startElement creates an album on each album tag and arms text capture for the elements of
 * interest. characters accumulates text while capture is armed, and endElement stores that text
 * into the current album or the total count, then resets. The current album, capture flags and
 * text buffer are shared across these callbacks, so one handler serves one parse, and getAlbums is
 * read afterwards.
 */
package the.cool.mobile.music.search.lastfm;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

import the.cool.mobile.music.search.AlbumInfo;

public class LastFmXmlHandler implements ContentHandler {

    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    private int totalResults;
    /**
     * Receives name, artist and artwork fields until its closing album tag adds it to albums.
     */
    private AlbumInfo currentAlbum;

    private String text = "";
    private boolean readingText;
    /**
     * Set only by an image tag whose size attribute is "large", so endElement keeps just that
     * image's URL and ignores the other sizes.
     */
    private boolean readingLargeImage;

    public List<AlbumInfo> getAlbums() {
        return albums;
    }


    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // readingText arms capture of the text that follows. characters() adds each chunk of it
        // until endElement disarms it.
        if (qName.equals("opensearch:totalResults")) {
            readingText = true;
            return;
        }

        // A fresh album is made for each album tag, so fields from the previous album do not leak
        // into the next.
        if (qName.equals("album")) {
            currentAlbum = new AlbumInfo();
            return;
        }

        if (qName.equals("name") || qName.equals("artist")) {
            readingText = true;
            return;
        }

        if (qName.equals("image")) {
            // Every image tag resets readingLargeImage, so a flag left by a large image does not
            // carry over to a later image of another size.
            if (atts.getValue("size").equals("large")) {
                readingText = true;
                readingLargeImage = true;
            } else {
                readingLargeImage = false;
            }

            return;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("opensearch:totalResults")) {
            // Parsed from the text captured inside the element. Text that is not a whole number
            // throws NumberFormatException out of the parse.
            totalResults = Integer.parseInt(text);
        } else if (qName.equals("album")) {
            albums.add(currentAlbum);
        } else if (qName.equals("name")) {
            // Trimmed because whitespace and newlines inside the element arrive as part of its
            // text.
            currentAlbum.setTitle(text.trim());
        } else if (qName.equals("artist")) {
            currentAlbum.setArtist(text.trim());
        } else if (qName.equals("image") && readingLargeImage) {
            currentAlbum.setArtworkUrl(text.trim());
        }

        // Clearing the flag here stops text between elements from being captured, and emptying the
        // text keeps an empty element from taking the previous element's text.
        readingText = false;
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (readingText) {
            // SAX can split one element's text across several calls, so each chunk is appended
            // rather than replacing the text.
            text += new String(ch, start, length);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }

}
