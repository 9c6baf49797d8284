/*
 * Robolectric tests of the song list tab. setUp grants storage and fills the media store with the
 * two samples, addRow inserts extra rows straight into the media store, and start opens
 * MainActivity and waits for an expected count. The tests check what each row shows, the text
 * filter and its clear icon, and reloads started by broadcasts. A reload must keep the filter, add
 * no duplicate rows and keep the first visible row. reloadOn detects the end of a reload by its
 * toast together with the fragment's savedPosition returning to -1.
 */
package net.ixretec.music.android.tag.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import the.cool.mobile.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    /**
     * Both are set by start, so every test calls start before touching them.
     */
    private MainActivity activity;
    private ListView songs;

    @Before
    public void setUp() throws Exception {
        Host.grantStorage();
        Host.setUpMediaStore(Host.samplesDir());
    }

    private void start(int expectedSongs) {
        activity = Host.startMain().get();
        songs = activity.findViewById(R.id.listViewSonglist);
        assertTrue(Host.idleUntil(() -> songs.getCount() == expectedSongs));
    }

    /** Sends the broadcast and waits until the reload that it starts has finished. */
    private void reloadOn(Intent broadcast) {
        // The song list fragment is found among the support fragments by its type; its
        // savedPosition field tells when a reload is over.
        SongListFragment fragment = (SongListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(SongListFragment.class::isInstance).findFirst().get();
        // The toast record is cleared first, so a non-null latest toast can only come from this
        // reload.
        ShadowToast.reset();
        activity.sendBroadcast(broadcast);
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null && fragment.savedPosition == -1));
        // A further 100 ms of main looper time lets the list lay out its rows after the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void addRow(String title, String artist, Long duration) {
        ContentValues values = new ContentValues();
        // The rows point at paths under /music, and the list reads their title, artist and
        // duration from the media store.
        values.put("_data", "/music/" + title + ".mp3");
        values.put("title", title);
        values.put("artist", artist);
        // A null duration is stored as null, and the row shows it as "-:--".
        values.put("duration", duration);
        values.put("album_id", 99);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int pixel(View row) {
        // The row's artwork view must hold a BitmapDrawable by the time this is called, or the
        // cast fails.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageview_artwork)).getDrawable()).getBitmap();
        return bitmap.getPixel(1, 1);
    }

    @Test
    public void eachRowShowsTitleArtistDurationAndAlbumArt() {
        addRow("Zero Length", "Nobody", null);
        // Three rows: the two samples, and third the row without a duration.
        start(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View evening = songs.getChildAt(0);
        View morning = songs.getChildAt(1);
        assertEquals("Evening Rain", text(evening, R.id.textview_title));
        assertEquals("Quiet Duo", text(evening, R.id.textview_artist));
        // Durations show as minutes and two-digit seconds; the sample lasts about one second,
        // giving "0:01".
        assertEquals("0:01", text(evening, R.id.textViewDuration));
        assertEquals("-:--", text(songs.getChildAt(2), R.id.textViewDuration));

        // The sample of The Sample Band has a red cover; the other has none and gets the grey default.
        assertTrue(Host.idleUntil(() -> pixel(morning) == 0xffc8283c));
        assertEquals(0xff787882, pixel(evening));
    }

    @Test
    public void filterNarrowsByTitleOrArtistAndTheClearButtonBringsAllBack() {
        start(2);
        EditText filter = activity.findViewById(R.id.editTextFilter);

        // The filter matches title or artist regardless of case: "DUO" finds Evening Rain by its
        // artist, and "morning" finds Morning Light by its title.
        filter.setText("DUO");
        assertTrue(Host.idleUntil(() -> songs.getCount() == 1));
        assertEquals("Evening Rain", text(songs.getAdapter().getView(0, null, songs), R.id.textview_title));
        filter.setText("morning");
        assertTrue(Host.idleUntil(() -> songs.getCount() == 1));
        assertEquals("Morning Light", text(songs.getAdapter().getView(0, null, songs), R.id.textview_title));

        // Index 2 of the compound drawables is the right-hand one, the clear icon that shows while
        // there is text.
        assertNotNull(filter.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the right edge lands on the clear icon; it empties the
        // text and removes the icon, and the full list returns.
        filter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, filter.getWidth() - 2, 5, 0));
        assertEquals("", filter.getText().toString());
        assertNull(filter.getCompoundDrawables()[2]);
        assertTrue(Host.idleUntil(() -> songs.getCount() == 2));
    }

    @Test
    public void reloadsObeyTheFilterAndAddNoDuplicates() {
        start(2);
        EditText filter = activity.findViewById(R.id.editTextFilter);
        filter.setText("light");
        assertTrue(Host.idleUntil(() -> songs.getCount() == 1));

        // Of the two new rows only Light Years matches "light", so the reload leaves 2 rows, not
        // 3; with the filter cleared there are 4, and a second reload must not count any row
        // twice.
        addRow("Light Years", "Star", 61000L);
        addRow("Dark Years", "Star", 61000L);
        reloadOn(new Intent("com.thecoolmobile.music.tag.editor.TAG_INFO_CHANGED"));
        assertEquals(2, songs.getCount());

        filter.setText("");
        assertTrue(Host.idleUntil(() -> songs.getCount() == 4));
        reloadOn(new Intent("com.thecoolmobile.music.tag.editor.TAG_INFO_CHANGED"));
        assertEquals(4, songs.getCount());

        // A filter cleared with no query at all lets every reloaded song in too.
        boolean[] cleared = {false};
        ((Filterable) songs.getAdapter()).getFilter().filter(null, count -> cleared[0] = true);
        assertTrue(Host.idleUntil(() -> cleared[0]));
        reloadOn(new Intent("com.thecoolmobile.music.tag.editor.TAG_INFO_CHANGED"));
        assertEquals(4, songs.getCount());
    }

    @Test
    public void mediaScanReloadKeepsTheFirstVisibleRow() {
        // Thirty extra rows make 32 songs, enough to scroll so that row 12 is the first visible
        // one.
        for (int i = 10; i < 40; i++) {
            addRow("Track " + i, "Band", 1000L * i);
        }
        start(32);
        songs.setSelection(12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(12, songs.getFirstVisiblePosition());

        // A media scanner finished broadcast also starts a reload, and row 12 must still be first
        // afterwards.
        reloadOn(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        assertEquals(32, songs.getCount());
        assertEquals(12, songs.getFirstVisiblePosition());
    }
}
