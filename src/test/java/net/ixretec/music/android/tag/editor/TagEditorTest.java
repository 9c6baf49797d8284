/*
 * Robolectric tests of the tag editor screen. setUp fills the media store from the samples and
 * tells the two files apart by name, and each test opens TagEditorActivity with open or openLoaded
 * and works it through its buttons. They cover loading, refusing an unsupported file, being
 * started from a file or a media store URI, and saving the tag, artwork, media store row and
 * broadcasts. They also cover keeping unreadable artwork, parcelling songs, saves that are refused
 * or fail, revert, the candidate lists for one field or all fields, play, and cancelling a load.
 */
package net.ixretec.music.android.tag.editor;

import static net.ixretec.music.android.tag.editor.Screens.assertColor;
import static net.ixretec.music.android.tag.editor.Screens.coverOf;
import static net.ixretec.music.android.tag.editor.Screens.embedCover;
import static net.ixretec.music.android.tag.editor.Screens.editIntent;
import static net.ixretec.music.android.tag.editor.Screens.items;
import static net.ixretec.music.android.tag.editor.Screens.shownDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TableRow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import the.cool.mobile.host.Host;
import the.cool.mobile.host.MediaStoreProvider;
import the.cool.mobile.music.tag.MusicTag;
import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    private Application app;
    private File evening;
    private File morning;
    /**
     * Kept so that a test can pause, stop and destroy the current editor before it opens another.
     */
    private ActivityController<TagEditorActivity> controller;
    private TagEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.grantStorage();
        for (File file : Host.setUpMediaStore(Host.samplesDir())) {
            if (file.getName().contains("Evening")) {
                evening = file;
            } else {
                morning = file;
            }
        }
    }

    private TagEditorActivity open(Intent intent) {
        // setup runs create, start and resume, so the tag load has begun when this returns; open
        // does not wait for it to finish.
        controller = Robolectric.buildActivity(TagEditorActivity.class, intent).setup();
        editor = controller.get();
        return editor;
    }

    private TagEditorActivity openLoaded(Intent intent) {
        open(intent);
        // A non-empty title marks the end of the load, since every sample used this way has a
        // title.
        assertTrue(Host.idleUntil(() -> field("Title").getText().length() > 0));
        return editor;
    }

    private EditText field(String label) {
        return Screens.field(editor, label);
    }

    private int artworkPixel() {
        return Screens.pixel(editor.findViewById(R.id.imageViewArtwork));
    }

    private void assertMediaStoreCursorsClosed() {
        // The media store here is the host's MediaStoreProvider, whose cursors list is checked so
        // that every cursor the editor's queries opened is closed.
        MediaStoreProvider store = (MediaStoreProvider) app.getContentResolver()
                .acquireContentProviderClient("media").getLocalContentProvider();
        assertTrue(store.cursors.stream().allMatch(Cursor::isClosed));
    }

    private static ID3v24Tag tagOf(File file) throws Exception {
        // Tags are read through the same ID3v2.4 view that the helpers write.
        return ((MP3File) AudioFileIO.read(file)).getID3v2TagAsv24();
    }

    @Test
    public void loadsTheFileNameTagsAndEmbeddedArtwork() {
        openLoaded(editIntent(morning));
        assertEquals(morning.getAbsolutePath(), ((EditText) editor.findViewById(R.id.editTextFileName)).getText().toString());
        assertEquals("Morning Light", field("Title").getText().toString());
        assertEquals("The Sample Band", field("Artist").getText().toString());
        assertEquals("First Album", field("Album").getText().toString());
        assertColor(0xffc8283c, artworkPixel());

        // The first editor is ended before the second one opens, so the checks read the second;
        // its sample has no cover and shows the grey default.
        controller.pause().stop().destroy();
        openLoaded(editIntent(evening));
        assertEquals("Second Album", field("Album").getText().toString());
        assertColor(0xff787882, artworkPixel());
    }

    @Test
    public void aFileThatIsNotMp3IsRefusedAndTheEditorCloses() throws Exception {
        // The content is still MP3, so only the .wav name makes it unsupported; the editor shows a
        // toast and finishes on its own.
        File wav = new File(evening.getParentFile(), "voice.wav");
        FileUtils.copyFile(evening, wav);
        open(editIntent(wav));
        assertTrue(Host.idleUntil(() -> editor.isFinishing()));
        assertEquals("Unsupported file type.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherAppOpensAFileOrAMediaStoreUriInAFreshProcess() {
        // Clearing MusicApplication.cacheDir mimics a process whose application state was never
        // set up, as when another app starts the editor directly.
        MusicApplication.cacheDir = null;
        openLoaded(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(morning), "audio/mpeg")
                .setClass(app, TagEditorActivity.class));
        assertEquals("Morning Light", field("Title").getText().toString());
        controller.pause().stop().destroy();

        // A content URI for media row 1 is resolved through the media store to its file, which
        // here is the Evening Rain sample.
        Uri row = Uri.parse("content://media/external/audio/media/1");
        openLoaded(new Intent(Intent.ACTION_VIEW).setDataAndType(row, "audio/*").setClass(app, TagEditorActivity.class));
        assertEquals("Evening Rain", field("Title").getText().toString());
        assertMediaStoreCursorsClosed();
        controller.pause().stop().destroy();

        // Android ends an activity that finishes in onCreate without starting or resuming it.
        controller = Robolectric.buildActivity(TagEditorActivity.class, new Intent(Intent.ACTION_VIEW)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        Host.idleUntil(() -> true);
        assertEquals("There is nothing to edit.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheTagShrunkArtworkMediaStoreRowAndBroadcasts() throws Exception {
        // A 1000-pixel blue cover is embedded first, giving the save a cover to shrink to the
        // default artwork size.
        embedCover(morning, 1000, Color.BLUE);
        openLoaded(editIntent(morning));
        field("Title").setText("Noon Light");
        field("Artist").setText("The Edited Band");
        field("Album").setText("Edited Album");
        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        assertTrue(Host.idleUntil(() -> editor.isFinishing()));

        ID3v24Tag saved = tagOf(morning);
        assertEquals("Noon Light", saved.getFirst(FieldKey.TITLE));
        assertEquals("The Edited Band", saved.getFirst(FieldKey.ARTIST));
        assertEquals("Edited Album", saved.getFirst(FieldKey.ALBUM));
        // The saved cover is narrower than 1000 pixels and still blue at (10,10), within the
        // tolerance of assertColor.
        Bitmap shrunk = coverOf(morning);
        assertTrue(shrunk.getWidth() < 1000);
        assertColor(Color.BLUE, shrunk.getPixel(10, 10));

        // The file's media store row, found by its _data path, must carry the new title, artist
        // and album, and its album_id must lead to an album art row whose column 1 names a
        // decodable image file.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "artist", "album", "album_id"}, "_data = ?", new String[] {morning.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Noon Light", cursor.getString(0));
            assertEquals("The Edited Band", cursor.getString(1));
            assertEquals("Edited Album", cursor.getString(2));
            try (Cursor albumArt = app.getContentResolver().query(
                    Uri.parse("content://media/external/audio/albumart/" + cursor.getLong(3)), null, null, null, null)) {
                assertTrue(albumArt.moveToFirst());
                assertNotNull(BitmapFactory.decodeFile(albumArt.getString(1)));
            }
        }
        // Both a scan request for the file and the app's tag info changed broadcast must have been
        // sent; the song list reloads on the latter.
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        assertTrue(actions.contains("com.thecoolmobile.music.tag.editor.TAG_INFO_CHANGED"));
        assertMediaStoreCursorsClosed();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does, so a damaged one gives no bitmap
    public void saveKeepsArtworkThatCouldNotBeRead() throws Exception {
        // Bytes that are not an image, labelled image/jpeg, are written straight into the tag as
        // artwork.
        byte[] damaged = "not an image".getBytes();
        MP3File file = (MP3File) AudioFileIO.read(evening);
        ID3v24Tag tag = file.getID3v2TagAsv24();
        Artwork artwork = new Artwork();
        artwork.setBinaryData(damaged);
        artwork.setMimeType("image/jpeg");
        tag.setField(artwork);
        file.setID3v2Tag(tag);
        file.commit();

        openLoaded(editIntent(evening));
        field("Title").setText("Evening Snow");
        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        assertTrue(Host.idleUntil(() -> editor.isFinishing()));
        assertEquals("Evening Snow", tagOf(evening).getFirst(FieldKey.TITLE));
        // The save must leave those bytes as they were, without dropping or replacing them.
        assertArrayEquals(damaged, tagOf(evening).getFirstArtwork().getBinaryData());
    }

    @Test
    public void songsWithAndWithoutATagCrossAParcelUnchanged() {
        SongData bare = new SongData();
        bare.setValue("file.name", morning.getAbsolutePath());
        SongData tagged = new SongData();
        tagged.setValue("file.name", evening.getAbsolutePath());
        MusicTag tag = new MusicTag();
        tag.setValue("song.title", "Evening Rain");
        tagged.setMusicTag(tag);

        Parcel parcel = Parcel.obtain();
        // Both songs share one parcel, so the untagged one must not disturb the reading of the
        // next; the data position is reset to 0 before reading back, and equality of SongData
        // decides the result.
        parcel.writeTypedList(List.of(new ParcelableSong(bare), new ParcelableSong(tagged)));
        parcel.setDataPosition(0);
        List<ParcelableSong> read = parcel.createTypedArrayList(ParcelableSong.CREATOR);
        parcel.recycle();
        assertEquals(bare, read.get(0).getSong());
        assertEquals(tagged, read.get(1).getSong());
    }

    @Test
    public void saveStaysOpenWhenTheAlbumIsEmptyOrTheWriteFails() throws Exception {
        openLoaded(editIntent(morning));
        // An empty album is refused before any write: a toast appears, the editor stays open and
        // the file keeps its album.
        field("Album").setText("");
        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        Host.idleUntil(() -> true);
        assertEquals("The album title is empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("First Album", tagOf(morning).getFirst(FieldKey.ALBUM));

        field("Album").setText("Gone");
        // Deleting the file makes the next save fail; a toast appears and the editor again stays
        // open.
        assertTrue(morning.delete());
        ShadowToast.reset();
        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void revertReloadsTheFieldsFromTheFile() {
        openLoaded(editIntent(evening));
        field("Title").setText("Unsaved");
        editor.findViewById(R.id.buttonRevert).performClick();
        assertTrue(Host.idleUntil(() -> field("Title").getText().toString().equals("Evening Rain")));
    }

    @Test
    public void fixOffersTranscodedCandidatesThenFileNameKeywords() throws Exception {
        // The copy's name adds "#2", so the file name splits into more keywords; its title loads
        // as the string checked below.
        File korean = new File(evening.getParentFile(), "Seoul Band - Greeting#2.mp3");
        FileUtils.copyFile(new File("src/test/resources/Seoul Band - Greeting.mp3"), korean);
        openLoaded(editIntent(korean));
        EditText title = field("Title");
        assertEquals("¾È³ç", title.getText().toString());

        ((TableRow) title.getParent()).getChildAt(2).performClick();
        AlertDialog dialog = shownDialog();
        List<String> items = items(dialog);
        assertEquals(9, items.size());
        assertEquals("안녕", items.get(0));
        assertEquals(List.of("Seoul Band", "Greeting", "2", "Seoul Band - Greeting#2"), items.subList(5, 9));
        shadowOf(dialog).clickOnItem(0);
        assertEquals("안녕", title.getText().toString());
        assertEquals("Seoul Band", field("Artist").getText().toString());

        // buttonFixAll offers a list of the same kind and puts the chosen item into every field:
        // item 6, "Greeting", lands in title, artist and album.
        editor.findViewById(R.id.buttonFixAll).performClick();
        dialog = shownDialog();
        shadowOf(dialog).clickOnItem(6);
        assertEquals("Greeting", title.getText().toString());
        assertEquals("Greeting", field("Artist").getText().toString());
        assertEquals("Greeting", field("Album").getText().toString());
    }

    @Test
    public void fixWhileAFileWithAFourLetterExtensionLoadsOffersTheWholeName() throws Exception {
        File flac = new File(evening.getParentFile(), "Quiet Duo - Rain.flac");
        FileUtils.copyFile(evening, flac);
        // The user taps Fix all before the load has reported that the file is not supported.
        open(editIntent(flac));
        // Before the load ends, the name is split only at " - ", and the whole name keeps its
        // four-letter extension, so the keywords end with "Rain.flac" and the full name.
        editor.findViewById(R.id.buttonFixAll).performClick();
        assertEquals(List.of("Quiet Duo", "Rain.flac", "Quiet Duo - Rain.flac"), items(shownDialog()).subList(5, 8));
    }

    @Test
    public void playSendsTheFileAsAudio() {
        openLoaded(editIntent(evening));
        // Play hands the file to another app as a file URI with the type audio/mp3.
        editor.findViewById(R.id.buttonPlay).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(evening), play.getData());
        assertEquals("audio/mp3", play.getType());
    }

    @Test
    public void cancelOnTheLoadingDialogClosesAndClosingRemovesTheTempFolder() {
        File cache = app.getExternalCacheDir();
        // Entries in the external cache folder are counted: opening the editor adds one temporary
        // folder, and closing it removes that folder again.
        int before = cache.list().length;
        // The load waits in the background while the user cancels it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        open(editIntent(evening));
        assertEquals(before + 1, cache.list().length);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> editor.isFinishing()));
        assertEquals("The job is canceled.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // Only after destroy is the temporary folder gone, bringing the count back to where it
        // started.
        assertEquals(before, cache.list().length);
    }
}
