/*
 * Static helpers shared by the editor and menu tests. They build the edit intent the app itself
 * sends, find editor fields by their label, and write and read cover art in an MP3's ID3v2.4 tag
 * with jaudiotagger. They also sample pixels, compare colours with a tolerance, and read the items
 * of the latest alert dialog. shownDialog idles the main looper first, so it returns the dialog
 * that the last click produced.
 */
package net.ixretec.music.android.tag.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import the.cool.mobile.host.Host;
import the.cool.mobile.music.tag.android.SongData;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;

/** What the tests read off the screens, and the intents the app itself sends. */
final class Screens {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Screens() {
    }

    /** The intent that the song and file lists send, made by the app's own launcher. */
    static Intent editIntent(File file) {
        Application app = RuntimeEnvironment.getApplication();
        SongData song = new SongData();
        song.setValue("file.name", file.getAbsolutePath());
        // openTagEditor starts the activity through the application, so the intent is taken back
        // from the application's shadow; only the file name is set, so the editor has to read
        // every tag itself.
        ActivityLauncher.openTagEditor(app, song);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The tag editor's text field of the row with that label. */
    static EditText field(Activity editor, String label) {
        // Each row holds its label at child 0 and its EditText at child 1; the first row whose
        // label equals the text exactly is returned, and a missing label fails the test.
        TableLayout table = editor.findViewById(R.id.fieldTableLayout);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
                return (EditText) row.getChildAt(1);
            }
        }
        throw new AssertionError("No field " + label);
    }

    /** Puts a square cover of one colour into the file's tag, in place of its artwork. */
    static void embedCover(File mp3, int size, int color) throws Exception {
        // Artwork.createArtworkFromFile reads the image from disk, hence the temporary PNG; PNG at
        // quality 100 keeps the single colour exact.
        File cover = File.createTempFile("cover", ".png");
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(cover)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MP3File file = (MP3File) AudioFileIO.read(mp3);
        ID3v24Tag tag = file.getID3v2TagAsv24();
        // Existing artwork is deleted first, so the new picture is the first one, which coverOf
        // reads back.
        tag.deleteArtworkField();
        tag.setField(Artwork.createArtworkFromFile(cover));
        file.setID3v2Tag(tag);
        // commit writes the changed tag back into the MP3 file in place.
        file.commit();
    }

    /** The artwork in the file's tag. */
    static Bitmap coverOf(File mp3) throws Exception {
        byte[] data = ((MP3File) AudioFileIO.read(mp3)).getID3v2TagAsv24().getFirstArtwork().getBinaryData();
        // decodeByteArray returns null when the bytes are not an image, so callers would fail on
        // getWidth.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    static int pixel(ImageView image) {
        // Pixel (1,1) lies just inside the corner; with single-colour covers any inner pixel gives
        // the colour.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
    }

    /** JPEG re-encoding may move each channel a little. */
    static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is not checked; each channel
        // may differ by at most 11, so 0x3c against 0x46 passes and 0x3c against 0x48 fails.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(String.format("%08x is not %08x", actual, expected),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 12);
        }
    }

    static AlertDialog shownDialog() {
        Host.idleUntil(() -> true);
        // The latest dialog is cast to AlertDialog, so this is only called after a click that
        // opens one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item's toString is taken, so the list holds the texts the dialog offers, in the
            // order shown.
            items.add(list.getItemAtPosition(i).toString());
        }
        return items;
    }
}
