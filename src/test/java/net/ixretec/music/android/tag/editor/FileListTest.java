/*
 * Tests the file browser list of MainActivity over a prepared external storage root. The root
 * holds two folders, two copies of a sample MP3 with differently cased names, and a text file. All
 * of these are created before the activity starts, so its first listing includes them. names
 * builds every row fresh and reads its file name, shows waits until the names equal the expected
 * list in that exact order, and tap clicks the row that shows a given name.
 */
package net.ixretec.music.android.tag.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.cool.mobile.host.Host;
import the.cool.mobile.music.tag.android.ParcelableSong;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    private File root;
    private MainActivity activity;
    private ListView files;
    private TextView folder;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        new File(root, "Rock").mkdirs();
        new File(root, "Jazz").mkdirs();
        // The same sample is copied twice; notes.txt must not be listed.
        FileUtils.copyFile(new File(Host.samplesDir(), "Quiet Duo - Evening Rain.mp3"), new File(root, "b.mp3"));
        FileUtils.copyFile(new File(Host.samplesDir(), "Quiet Duo - Evening Rain.mp3"), new File(root, "A.MP3"));
        FileUtils.writeStringToFile(new File(root, "notes.txt"), "not a song", "UTF-8");
        Host.grantStorage();
        activity = Host.startMain().get();
        files = activity.findViewById(android.R.id.list);
        folder = activity.findViewById(R.id.textViewCurrFolder);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getCount(); i++) {
            names.add(text(files.getAdapter().getView(i, null, files), R.id.textViewFileName));
        }
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean shows(String... expected) {
        return Host.idleUntil(() -> names().equals(List.of(expected)));
    }

    private void tap(String name) {
        // indexOf gives -1 for a name that is not shown, so tap needs the name to be on screen
        // already.
        int position = names().indexOf(name);
        files.performItemClick(files.getAdapter().getView(position, null, files), position, position);
    }

    @Test
    public void storageRootListsFoldersThenMp3FilesWithTheirDetails() {
        // ".." comes first, then the folders and then the files, each group in name order. A.MP3
        // being listed shows that the extension check ignores case.
        assertTrue(shows("..", "Jazz", "Rock", "A.MP3", "b.mp3"));
        assertEquals(root.getAbsolutePath(), folder.getText().toString());

        View jazz = files.getAdapter().getView(1, null, files);
        assertEquals("<DIR>", text(jazz, R.id.textViewSize));
        // A folder shows "<DIR>" as its size and an empty extension. A file shows its length in
        // bytes.
        assertEquals("", text(jazz, R.id.textViewExtension));
        View song = files.getAdapter().getView(4, null, files);
        assertEquals("mp3", text(song, R.id.textViewExtension));
        assertEquals(String.valueOf(new File(root, "b.mp3").length()), text(song, R.id.textViewSize));
        // The icons are told apart by the colour of their pixel at (1, 1).
        int folderColor = ((BitmapDrawable) ((ImageView) jazz.findViewById(R.id.imageViewFileType)).getDrawable()).getBitmap().getPixel(1, 1);
        int fileColor = ((BitmapDrawable) ((ImageView) song.findViewById(R.id.imageViewFileType)).getDrawable()).getBitmap().getPixel(1, 1);
        assertEquals(0xffe6a01e, folderColor);
        assertEquals(0xff286ec8, fileColor);
    }

    @Test
    public void foldersOpenAndTheUpRefreshAndHomeButtonsNavigate() {
        assertTrue(shows("..", "Jazz", "Rock", "A.MP3", "b.mp3"));
        tap("Jazz");
        assertTrue(shows(".."));
        assertEquals(new File(root, "Jazz").getAbsolutePath(), folder.getText().toString());

        activity.findViewById(R.id.imageButtonUpFolder).performClick();
        assertTrue(shows("..", "Jazz", "Rock", "A.MP3", "b.mp3"));
        assertEquals(root.getAbsolutePath(), folder.getText().toString());

        new File(root, "Pop").mkdirs();
        activity.findViewById(R.id.imageButtonRefresh).performClick();
        assertTrue(shows("..", "Jazz", "Pop", "Rock", "A.MP3", "b.mp3"));

        tap("..");
        // ".." at the storage root moves to the root's parent folder.
        assertTrue(Host.idleUntil(() -> folder.getText().toString().equals(root.getParent())));
        activity.findViewById(R.id.imageButtonHome).performClick();
        // Home returns to the storage root, which now also lists Pop.
        assertTrue(shows("..", "Jazz", "Pop", "Rock", "A.MP3", "b.mp3"));
    }

    @Test
    public void upAtTheFileSystemRootStaysThere() {
        assertTrue(shows("..", "Jazz", "Rock", "A.MP3", "b.mp3"));
        // Refresh lists the path shown in the folder label, so setting the label to "/" moves the
        // list to the file system root.
        folder.setText("/");
        activity.findViewById(R.id.imageButtonRefresh).performClick();
        Host.idleUntil(() -> names().contains("tmp"));
        activity.findViewById(R.id.imageButtonUpFolder).performClick();
        Host.idleUntil(() -> true);
        // Up at "/" leaves both the label and the listing unchanged.
        assertEquals("/", folder.getText().toString());
        assertTrue(names().contains("tmp"));
    }

    @Test
    public void tappingAnMp3FileOpensTheEditorAndOtherRowsDoNot() {
        assertTrue(shows("..", "Jazz", "Rock", "A.MP3", "b.mp3"));
        tap("b.mp3");
        // Tapping an MP3 row starts TagEditorActivity with a ParcelableSong under "song", whose
        // "file.name" value is the file's absolute path.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TagEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(root, "b.mp3").getAbsolutePath(),
                ((ParcelableSong) editor.getParcelableExtra("song")).getSong().getValue("file.name"));

        tap("Rock");
        assertTrue(shows(".."));
        // Tapping a folder only opens that folder and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
