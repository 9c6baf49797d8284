/*
 * Checks the app's two image search services and its web downloader against SearchServer, a local
 * HTTP server that answers from a small album catalogue. Robolectric runs the tests so that
 * Android pieces such as the application's cache folder are available. Each test gets a fresh
 * server, which sets the system properties duckduckgo.base.url, lastfm.base.url and
 * picasa.base.url to its own base URL and clears them again after the test. The expected titles,
 * sizes and URLs follow from that catalogue and from the covers under /search/, which both the
 * server and the cover helper read.
 */
package net.ixretec.music.android.tag.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.cool.mobile.host.SearchServer;
import the.cool.mobile.image.search.api.ImageProperties;
import the.cool.mobile.image.search.api.ImageSearchOptions;
import the.cool.mobile.image.search.duckduckgo.DuckDuckGoImageSearchService;
import the.cool.mobile.image.search.picasa.PicasaIImageSearchService;
import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebDownloaderRegistry;
import the.cool.mobile.web.WebException;
import the.cool.mobile.web.apache.ApacheWebDownloader;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    private SearchServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any search or download in the test, because it sets the base-URL
        // properties the test relies on to reach this server.
        server = new SearchServer().pointServicesHere();
    }

    @After
    public void tearDown() {
        // Clears the base-URL properties and stops the server, so no later test is left with the
        // URL of a server that is gone.
        server.close();
    }

    private static byte[] cover(String name) throws Exception {
        // Reads a cover from the same /search/ resources that the server's /covers/ handler
        // serves, so a byte comparison shows whether the download arrived unchanged. A missing
        // resource gives a null stream and a NullPointerException here.
        try (InputStream in = WebServicesTest.class.getResourceAsStream("/search/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void duckDuckGoSearchReturnsTheMatchesAndTakesItsOptions() throws Exception {
        // With null options the test expects both catalogue matches. Width and height are the ones
        // the server read from the cover's PNG header, 400 by 400 for red.png.
        List<ImageProperties> images = new DuckDuckGoImageSearchService().search("the sample band", null).getImages();
        assertEquals(2, images.size());
        ImageProperties first = images.get(0);
        assertEquals(400, first.width);
        assertEquals(400, first.height);
        assertEquals("Morning Light", first.getString(DuckDuckGoImageSearchService.ImageExtraProperty.Title));
        assertEquals(server.getBaseUrl() + "/covers/red.png", first.getString(DuckDuckGoImageSearchService.ImageExtraProperty.Image));

        ImageSearchOptions options = new ImageSearchOptions();
        // A start index of 1 skips the first of the two matches and leaves only the second,
        // Sunrise Sessions.
        options.putInt(DuckDuckGoImageSearchService.SearchOption.StartIndex, 1);
        images = new DuckDuckGoImageSearchService().search("the sample band", options).getImages();
        assertEquals(1, images.size());
        assertEquals("Sunrise Sessions", images.get(0).getString(DuckDuckGoImageSearchService.ImageExtraProperty.Title));
    }

    @Test
    public void picasaSearchReturnsTheMatchesAndTakesItsOptions() throws Exception {
        // The second entry is checked here: its cover is 300 by 200, and every entry the server
        // builds carries the type image/png.
        List<ImageProperties> images = new PicasaIImageSearchService().search("sample band", null).getImages();
        assertEquals(2, images.size());
        assertEquals(300, images.get(1).width);
        assertEquals(200, images.get(1).height);
        assertEquals("Sunrise Sessions", images.get(1).getString(PicasaIImageSearchService.ImageExtraProperty.Title));
        assertEquals("image/png", images.get(1).getString(PicasaIImageSearchService.ImageExtraProperty.Type));

        ImageSearchOptions options = new ImageSearchOptions();
        // A maximum of one result cuts the server's list after the first match, so the query
        // "sample" yields only the red cover.
        options.putInt(PicasaIImageSearchService.SearchOption.MaxResults, 1);
        images = new PicasaIImageSearchService().search("sample", options).getImages();
        assertEquals(1, images.size());
        assertEquals(server.getBaseUrl() + "/covers/red.png", images.get(0).getString(PicasaIImageSearchService.ImageExtraProperty.Url));
        // For a query with no match, the server sends a feed without an entry list, and the test
        // expects an empty list rather than an error.
        assertEquals(0, new PicasaIImageSearchService().search("nobody", null).getImages().size());
    }

    @Test
    public void theRegisteredDownloaderFetchesSavesAndStreams() throws Exception {
        Properties properties = new Properties();
        // Registration reads its settings from this classpath resource, and the assertion below
        // expects the Apache downloader to come out of it.
        properties.load(getClass().getResourceAsStream("/webdownloader.properties"));
        WebDownloaderRegistry.getInstance().registerFromProperties(properties);
        WebDownloader downloader = WebDownloaderRegistry.getInstance().getDownloader();
        assertTrue(downloader instanceof ApacheWebDownloader);

        // The server's Last.fm handler answers any path under /2.0/ with album matches, so this
        // checks plain text fetching through that XML.
        String xml = downloader.fetchString(server.getBaseUrl() + "/2.0/?method=album.search&album=quiet+duo");
        assertTrue(xml.contains("<name>Evening Rain</name>"));
        // The Robolectric application's cache folder gives the test a writable place for the saved
        // file.
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        downloader.saveToFile(server.getBaseUrl() + "/covers/blue.png", saved.getAbsolutePath());
        assertArrayEquals(cover("blue.png"), FileUtils.readFileToByteArray(saved));
        // Try-with-resources closes the stream even when the assertion fails.
        try (InputStream in = downloader.openStream(server.getBaseUrl() + "/covers/green.png")) {
            assertArrayEquals(cover("green.png"), in.readAllBytes());
        }
    }

    @Test
    public void anInvalidUrlOrAnErrorStatusGivesAWebException() {
        // The downloader is built directly rather than taken from the registry, so this test does
        // not depend on the properties another test registered.
        WebDownloader downloader = new ApacheWebDownloader();
        try {
            // Neither this string nor the path below has a scheme or a host, and both must end in
            // a WebException.
            downloader.fetchString("not a url");
            fail();
        } catch (WebException expected) {
        }
        try {
            downloader.openStream("/covers/red.png");
            fail();
        } catch (WebException expected) {
        }
        // missing.png is not among the server's resources, so its cover handler answers 404 with
        // an empty body. Saving and streaming must both turn that status into a WebException.
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        try {
            downloader.saveToFile(server.getBaseUrl() + "/covers/missing.png", saved.getAbsolutePath());
            fail();
        } catch (WebException expected) {
        }
        try {
            downloader.openStream(server.getBaseUrl() + "/covers/missing.png");
            fail();
        } catch (WebException expected) {
        }
    }
}
