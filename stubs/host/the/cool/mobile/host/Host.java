// The host's part that Android would play for the app, shared by the start example and the tests:
// the storage permission, the media store stand-in with a row for each MP3 file of a folder, and
// running the main looper while the app's background work finishes.
package the.cool.mobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.ixretec.music.android.tag.editor.MainActivity;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {

    /** The library reports each file it reads on java.util.logging; the app silences it too. */
    private static final java.util.logging.Logger TAGGER_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(java.util.logging.Level.OFF);
    }

    /** The folder of sample MP3 files: the samples.dir property, else the project's samples/. */
    public static File samplesDir() {
        return new File(System.getProperty("samples.dir", "samples"));
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Registers the media store stand-in, copies the MP3 files of the folder into the storage's
     * Music folder and adds a row for each copy. Returns the copies.
     */
    public static List<File> setUpMediaStore(File folder) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        List<File> copies = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
        if (files == null) {
            throw new IOException("No such folder: " + folder.getAbsolutePath());
        }
        for (File file : files) {
            File copy = new File(music, file.getName());
            FileUtils.copyFile(file, copy);
            addAudio(copy);
            copies.add(copy);
        }
        return copies;
    }

    /**
     * Adds the audio row of an MP3 file with the title, artist, album and length of its tag, as the
     * media scanner would; its embedded artwork, if any, becomes the album art of its album.
     */
    public static Uri addAudio(File mp3) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AudioFile audio = AudioFileIO.read(mp3);
        Tag tag = audio.getTag();
        ContentValues values = new ContentValues();
        values.put("_data", mp3.getAbsolutePath());
        values.put("title", tag.getFirst(FieldKey.TITLE));
        values.put("artist", tag.getFirst(FieldKey.ARTIST));
        values.put("album", tag.getFirst(FieldKey.ALBUM));
        // The tag gives the length in whole seconds, so the duration is always a multiple of 1000
        // ms, whereas the media scanner stores exact milliseconds.
        values.put("duration", audio.getAudioHeader().getTrackLength() * 1000L);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        long albumId = ContentUris.parseId(uri);
        values.clear();
        // Each row becomes its own album, with album_id equal to its _id, whereas Android's media
        // store gives every track of one album the same album_id.
        values.put("album_id", albumId);
        resolver.update(uri, values, null, null);
        Artwork artwork = tag.getFirstArtwork();
        if (artwork != null) {
            File art = File.createTempFile("albumart", ".img");
            try (OutputStream out = new FileOutputStream(art)) {
                out.write(artwork.getBinaryData());
            }
            values.put("_data", art.getAbsolutePath());
            resolver.insert(Uri.parse("content://media/external/audio/albumart"), values);
        }
        return uri;
    }

    /** Starts MainActivity from its launcher intent, as Android does. */
    public static ActivityController<MainActivity> startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.ixretec.music.android.tag.editor", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Runs the main looper until the condition holds or ten seconds have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
