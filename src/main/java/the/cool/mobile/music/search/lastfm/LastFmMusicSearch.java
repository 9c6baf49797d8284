/*
 * Searches Last.fm for albums by keyword. searchAlbums URL-encodes the keyword and builds an
 * album.search request URL from the base host, API key, limit and page. It then streams the
 * response through WebDownloader into a SAX reader driven by LastFmXmlHandler, which collects the
 * AlbumInfo list that is returned. getCoverUrl rewrites Last.fm artwork URLs to a larger size
 * segment. Parser, I/O, download and encoding failures are all rethrown as SearchException.
 */
package the.cool.mobile.music.search.lastfm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.search.AlbumInfo;
import the.cool.mobile.music.search.AlbumSearcher;
import the.cool.mobile.music.search.SearchException;
import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebException;

public class LastFmMusicSearch implements AlbumSearcher {

    private WebDownloader webDownloader;

    /**
     * Nothing here changes these values, so every request sends limit=30 and page=0.
     */
    private int limit = 30;
    private int page = 0;

    private String apiKey;

    /**
     * webDownloader is checked at once. apiKey is not checked and goes into the URL as given, so a
     * null key appears as the text "null".
     */
    public LastFmMusicSearch(WebDownloader webDownloader, String apiKey) {
        if (webDownloader == null) {
            throw new IllegalArgumentException("webDownloader is null");
        }

        this.webDownloader = webDownloader;
        this.apiKey = apiKey;
    }

    @Override
    public String getCoverUrl(AlbumInfo album) {
        // Only artwork under the Last.fm image server path is rewritten: its "/126/" segment
        // becomes "/300x300/", so .../serve/126/a.png turns into .../serve/300x300/a.png. Any
        // other URL is returned unchanged.
        if (album.getArtworkUrl().startsWith("http://userserve-ak.last.fm/serve/")) {
            return album.getArtworkUrl().replace("/126/", "/300x300/");
        } else {
            return album.getArtworkUrl();
        }
    }

    @Override
    public List<AlbumInfo> searchAlbums(String keyword) throws SearchException {
        LogHelper.debug("search keyword=" + keyword);

        String encodedQuery;
        try {
            // UTF-8 form encoding turns spaces into "+" and escapes reserved characters, so "abbey
            // road" becomes "abbey+road".
            encodedQuery = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new SearchException(e);
        }

        // The setting lastfm.base.url points the search at another host.
        String url = String.format("%s/2.0/?method=album.search&api_key=%s&limit=%s&page=%s&album=%s",
                System.getProperty("lastfm.base.url", "http://ws.audioscrobbler.com"), apiKey, limit, page, encodedQuery);

        LastFmXmlHandler handler = new LastFmXmlHandler();

        SAXParserFactory factory = SAXParserFactory.newInstance();

        SAXParser saxParser;

        try {
            saxParser = factory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            try {
                // External entities are switched off before parsing so the downloaded XML does not
                // pull in outside resources. A parser that rejects these features still parses
                // with its defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support turning off external entities
            }
            reader.setContentHandler(handler);

            // The stream is closed after the parse, also when the parse fails.
            try (InputStream stream = webDownloader.openStream(url)) {
                reader.parse(new InputSource(stream));
            }
        } catch (ParserConfigurationException e) {
            throw new SearchException(e);
        } catch (SAXException e) {
            throw new SearchException(e);
        } catch (IOException e) {
            throw new SearchException(e);
        } catch (WebException e) {
            throw new SearchException(e);
        }

        // The handler's own list is returned, and it is empty when the response holds no album
        // elements.
        return handler.getAlbums();
    }

}
