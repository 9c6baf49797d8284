/*
 * Runs MainActivity once inside Robolectric's Android environment and reports what the main screen
 * shows, as text on standard output and as a PNG file. main hands the class to JUnit, whose runner
 * builds that environment around the single test. The test grants storage, loads the sample songs,
 * starts the activity and waits until the song list has one row per loaded file. It then prints
 * the title, the tabs, each song row and the ad area, and draws the whole window into a bitmap.
 * The texts helper turns any view tree into one line for those prints.
 */
package net.ixretec.music.android.tag.editor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import the.cool.mobile.host.Host;

/**
 * Starts the app the way Android does, with Robolectric as its host: grants the storage
 * permission, fills the media store stand-in from the folder of the samples.dir property, starts
 * MainActivity from its launcher intent, prints what the screen shows and saves it as
 * target/main-screen.png. It is an example to run, not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore runs the class through its @RunWith runner, so the Android environment exists
        // only inside start and not in main itself.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status is 0 only when the test ran without failure, so a script can tell a
        // crash from a good run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.grantStorage();
        int songs = Host.setUpMediaStore(Host.samplesDir()).size();

        MainActivity activity = Host.startMain().get();
        ListView songList = activity.findViewById(R.id.listViewSonglist);
        // The list is ready when its count equals the number of files setUpMediaStore returned.
        // The result of idleUntil is not checked, so the run goes on even if the count never
        // matches.
        Host.idleUntil(() -> songList.getCount() == songs);
        // The wall-clock pause gives work on other threads time to finish. The idleUntil call with
        // a condition that always holds then lets the main looper run whatever that work posted.
        Thread.sleep(500);
        Host.idleUntil(() -> true);

        System.out.println("== " + activity.getTitle() + " ==");
        // Robolectric's TabHost keeps the tab specs but draws no tab indicators.
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        for (String tag : new String[] {"song.list", "file.list"}) {
            // The TabHost's shadow finds each spec by its tag, and the spec's shadow returns the
            // label the spec was created with. The current tab is found by comparing tags.
            System.out.println("Tab: " + shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel()
                    + (tag.equals(tabHost.getCurrentTabTag()) ? " (selected)" : ""));
        }
        for (int i = 0; i < songList.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows below the visible
            // area are printed as well.
            View row = songList.getAdapter().getView(i, null, songList);
            System.out.println("Song: " + texts(row));
        }
        System.out.println("Ad: " + texts(activity.findViewById(R.id.linearLayoutAd)));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. The qualifiers set a 360 by 640 dp
        // screen, which is 720 by 1280 pixels at xhdpi's scale of 2. A zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative "target" path resolves against the working directory. If that folder does
        // not exist, FileOutputStream throws and the run fails.
        File png = new File("target", "main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /** The texts of the view and its children, joined with " | ". */
    private static String texts(View view) {
        // Buttons and EditTexts are TextViews too, so their text ends the recursion here.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Empty texts are skipped so that no separators are doubled. For example, a layout
                // holding "A", an empty TextView and "B" gives "A | B". A view that is neither a
                // TextView nor a ViewGroup gives "".
                if (!text.isEmpty()) {
                    joined.append(joined.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return joined.toString();
    }
}
