package net.ixretec.music.android.tag.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import the.cool.mobile.host.Host;
import the.cool.mobile.music.tag.android.SongData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("net.ixretec.music.android.tag.editor", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Robolectric's TabHost keeps the tab specs and draws no tab indicators. */
    private static String tabLabel(TabHost tabHost, String tag) {
        return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel();
    }

    @Test
    public void startsWithSongsAndFilesTabsAndListsTheMediaStoreSongs() throws Exception {
        Host.grantStorage();
        Host.setUpMediaStore(Host.samplesDir());

        MainActivity activity = launch();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals("Songs", tabLabel(tabHost, "song.list"));
        assertEquals("Files", tabLabel(tabHost, "file.list"));
        assertEquals("song.list", tabHost.getCurrentTabTag());

        ListView songs = activity.findViewById(R.id.listViewSonglist);
        assertTrue(Host.idleUntil(() -> songs.getCount() == 2));
        assertEquals("Evening Rain", ((SongData) songs.getItemAtPosition(0)).getMusicTag().getValue("song.title"));
        assertEquals("Morning Light", ((SongData) songs.getItemAtPosition(1)).getMusicTag().getValue("song.title"));
    }
}
