/*
 * Tests artwork choice and album search across TagEditorActivity and SearchAlbumActivity with
 * Robolectric. Before each test a local SearchServer is started and services are pointed at it;
 * after each test it is closed. setUp also grants storage, loads the samples and keeps the file
 * whose name contains "Morning" as the song the editor opens. The helpers open the editor and wait
 * for its tags, tap the artwork button and return the intent the chosen dialog item starts, and
 * open the search screen and wait for a given row count. Results are passed from the search screen
 * back to the editor by hand with receiveResult.
 */
package net.ixretec.music.android.tag.editor;

import static net.ixretec.music.android.tag.editor.Screens.assertColor;
import static net.ixretec.music.android.tag.editor.Screens.coverOf;
import static net.ixretec.music.android.tag.editor.Screens.editIntent;
import static net.ixretec.music.android.tag.editor.Screens.field;
import static net.ixretec.music.android.tag.editor.Screens.items;
import static net.ixretec.music.android.tag.editor.Screens.pixel;
import static net.ixretec.music.android.tag.editor.Screens.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import the.cool.mobile.host.Host;
import the.cool.mobile.host.SearchServer;
import the.cool.mobile.music.search.AlbumInfo;

@RunWith(RobolectricTestRunner.class)
public class ArtworkSearchTest {

    /**
     * Colours of the sample pictures, compared as ARGB ints against single pixels read from views
     * and from saved covers.
     */
    private static final int RED = 0xffc8283c;
    private static final int ORANGE = 0xfff08c14;
    private static final int GREEN = 0xff28a046;

    private SearchServer server;
    /**
     * morning stays null if no file name contains "Morning"; if several do, the last one wins.
     */
    private File morning;
    private TagEditorActivity editor;
    private ActivityController<SearchAlbumActivity> searchScreen;
    private SearchAlbumActivity search;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        server = new SearchServer().pointServicesHere();
        Host.grantStorage();
        for (File file : Host.setUpMediaStore(Host.samplesDir())) {
            if (file.getName().contains("Morning")) {
                morning = file;
            }
        }
    }

    @After
    public void tearDown() {
        // tearDown always closes the server, even in anUnreachableServerShowsTheNetworkError,
        // which has already closed it.
        server.close();
    }

    private void openEditor() {
        editor = Robolectric.buildActivity(TagEditorActivity.class, editIntent(morning)).setup().get();
        // A non-empty Title field is the sign used throughout that the song's tags have loaded, so
        // the editor's buttons can be used from here on.
        assertTrue(Host.idleUntil(() -> field(editor, "Title").getText().length() > 0));
    }

    /** Taps the artwork button and picks a source in the dialog; returns what the editor starts. */
    private Intent chooseArtworkSource(int which) {
        editor.findViewById(R.id.buttonFixArtwork).performClick();
        AlertDialog dialog = shownDialog();
        // Checking the items fixes the indices callers pass as which: 0 is the image search engine
        // and 1 is the gallery.
        assertEquals(List.of("Image search engine (beta)", "My gallery"), items(dialog));
        shadowOf(dialog).clickOnItem(which);
        // getNextStartedActivityForResult removes the recorded start, so each call returns a new
        // intent. If nothing was started it returns null, and reading .intent then throws.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private void openSearch(Intent intent, int expectedRows) {
        searchScreen = Robolectric.buildActivity(SearchAlbumActivity.class, intent).setup();
        search = searchScreen.get();
        results = search.getListView();
        // With expectedRows set to 0, the condition can hold before any search has run.
        assertTrue(Host.idleUntil(() -> results.getCount() == expectedRows));
    }

    private static Intent searchIntent(String keyword, String engine) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchAlbumActivity.class)
                .putExtra("keyword", keyword).putExtra("search.engine", engine);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row view on every call.
        return results.getAdapter().getView(position, null, results);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean contentEquals(File one, File other) {
        try {
            // The same file never counts as its own copy. A read error fails the test as an
            // AssertionError.
            return !one.equals(other) && FileUtils.contentEquals(one, other);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private AlbumInfo album(int position) {
        return (AlbumInfo) results.getItemAtPosition(position);
    }

    @Test
    public void artworkFromTheImageSearchEngineIsDownloadedShownAndSaved() throws Exception {
        openEditor();
        Intent intent = chooseArtworkSource(0);
        // The search keyword comes from the song's artist tag, and the engine key selects the
        // image search.
        assertEquals("The Sample Band", intent.getStringExtra("keyword"));
        assertEquals("duckduckgo.image.search", intent.getStringExtra("search.engine"));

        openSearch(intent, 2);
        View sunrise = row(1);
        assertEquals("Sunrise Sessions", text(sunrise, R.id.textview_title));
        assertEquals("300x200", text(sunrise, R.id.textview_size));
        ImageView thumbnail = sunrise.findViewById(R.id.imageview_artwork);
        assertTrue(Host.idleUntil(() -> pixel(thumbnail) == ORANGE));

        // Picking a row finishes the search screen with result code 11. The test then hands the
        // same request intent, that code and the result intent to the editor.
        results.performItemClick(sunrise, 1, 1);
        assertTrue(search.isFinishing());
        assertEquals(11, shadowOf(search).getResultCode());
        shadowOf(editor).receiveResult(intent, 11, shadowOf(search).getResultIntent());
        // The album field takes the title of the chosen hit.
        assertEquals("Sunrise Sessions", field(editor, "Album").getText().toString());
        ImageView artwork = editor.findViewById(R.id.imageViewArtwork);
        assertTrue(Host.idleUntil(() -> pixel(artwork) == ORANGE));

        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        assertTrue(Host.idleUntil(() -> editor.isFinishing()));
        // The cover read back from the saved file must hold the chosen image, checked by its pixel
        // at (5, 5).
        assertColor(ORANGE, coverOf(morning).getPixel(5, 5));
    }

    @Test
    public void artworkFromTheGalleryIsCopiedIntoTheTempFolderAndShown() throws Exception {
        // Builds a gallery entry: the resource is copied into the cache dir and a MediaStore row
        // whose _data points at that file is inserted, so the returned content URI resolves to it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/search/green.png"), picture);
        ContentValues row = new ContentValues();
        row.put("_data", picture.getAbsolutePath());
        Uri image = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        openEditor();
        ImageView artwork = editor.findViewById(R.id.imageViewArtwork);
        // The artwork starts out RED, so turning GREEN later shows that the picked picture
        // replaced it.
        assertColor(RED, pixel(artwork));
        Intent pick = chooseArtworkSource(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // There is no wait here, so the picture must already be shown when receiveResult returns.
        assertEquals(GREEN, pixel(artwork));
        File tempFolders = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // The copy's name and subfolder are not known, so every file under the external cache dir
        // is searched and matched by content.
        assertTrue(FileUtils.listFiles(tempFolders, null, true).stream().anyMatch(copy -> contentEquals(copy, picture)));
    }

    @Test
    public void errorsToastOnTheOpenScreenAfterTheScreenAboveItCloses() {
        // Each step in Android's order: the screen above starts after the one below pauses and
        // closes after the one below has resumed.
        ActivityController<MainActivity> main = Host.startMain().pause();
        ActivityController<TagEditorActivity> editorScreen =
                Robolectric.buildActivity(TagEditorActivity.class, editIntent(morning)).setup();
        editor = editorScreen.get();
        main.stop();
        assertTrue(Host.idleUntil(() -> field(editor, "Title").getText().length() > 0));

        Intent intent = chooseArtworkSource(0);
        editorScreen.pause();
        openSearch(intent, 2);
        editorScreen.stop();
        results.performItemClick(row(0), 0, 0);
        searchScreen.pause();
        shadowOf(editor).receiveResult(intent, 11, shadowOf(search).getResultIntent());
        editorScreen.restart().resume();
        searchScreen.stop().destroy();
        // The gallery source answers RESULT_OK with a null intent, and the editor must report this
        // with the "Data is null." toast.
        shadowOf(editor).receiveResult(chooseArtworkSource(1), Activity.RESULT_OK, null);
        Host.idleUntil(() -> true);
        assertEquals("Data is null.", ShadowToast.getTextOfLatestToast());

        editor.finish();
        editorScreen.pause();
        main.restart().resume();
        editorScreen.stop().destroy();
        // Resetting first means the next toast can only come from the rescan menu item.
        ShadowToast.reset();
        shadowOf(main.get()).clickMenuItem(R.id.menu_rescan_media);
        Host.idleUntil(() -> true);
        assertEquals("This feature is currently not available. Please be patient it will be back soon.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchScreenSearchesByButtonAndKeyboardAndGoesBack() {
        // With an empty keyword the screen lists nothing, and pressing search with the field still
        // empty keeps the list empty.
        openSearch(searchIntent("", "duckduckgo.image.search"), 0);
        EditText keyword = search.findViewById(R.id.edittext_keyword);
        search.findViewById(R.id.button_search).performClick();
        Host.idleUntil(() -> true);
        assertEquals(0, results.getCount());

        keyword.setText("quiet duo");
        search.findViewById(R.id.button_search).performClick();
        assertTrue(Host.idleUntil(() -> results.getCount() == 1));
        assertEquals("Evening Rain", album(0).getTitle());

        keyword.setText("seoul band");
        // The keyboard's search action must start the same search as the button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The count is already 1 from the previous search, so the title check is what shows that
        // the new search has finished.
        assertTrue(Host.idleUntil(() -> results.getCount() == 1 && album(0).getTitle().equals("Greeting")));

        search.findViewById(R.id.button_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void lastFmEngineListsAlbumsWithTheirLargeImages() {
        openSearch(searchIntent("sample band", "lastfm.album.search"), 2);
        assertEquals("Morning Light", album(0).getTitle());
        assertEquals("The Sample Band", album(0).getArtist());
        // The artwork URL is the server's base URL plus the path, so the large image is also
        // served locally.
        assertEquals(server.getBaseUrl() + "/covers/red.png", album(0).getArtworkUrl());
        assertEquals("The Sample Band", text(row(1), R.id.textview_artist));

        // The parser hands over text split where an entity such as &amp; stands.
        openSearch(searchIntent("night & day", "lastfm.album.search"), 1);
        assertEquals("Night & Day", album(0).getTitle());
        assertEquals("Salt & Pepper", album(0).getArtist());
    }

    @Test
    public void anUnknownEngineIsReported() {
        // The activity is built directly because openSearch would wait for a row count, and there
        // is none for an unknown engine.
        search = Robolectric.buildActivity(SearchAlbumActivity.class, searchIntent("", "bing")).setup().get();
        Host.idleUntil(() -> true);
        assertEquals("No search engine found. searchEngine=bing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArtworkThatIsNotOnTheWebIsNotAvailable() {
        openSearch(searchIntent("lost tapes", "lastfm.album.search"), 1);
        // A hit whose artwork cannot be fetched shows a toast and keeps the search screen open.
        results.performItemClick(row(0), 0, 0);
        assertEquals("Album art is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() {
        // The server is closed before the screen opens, so every request fails. The toast is
        // awaited because the search runs in the background.
        server.close();
        openSearch(searchIntent("quiet duo", "duckduckgo.image.search"), 0);
        assertTrue(Host.idleUntil(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
