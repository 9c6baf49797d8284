/*
 * Robolectric tests of the main screen, driven through the host helpers that grant storage, fill
 * the media store from the sample folder and start MainActivity. The tests check the tab host, the
 * pager, the song list, the permission panel and the error toasts. Lists load in the background,
 * so every count check waits through Host.idleUntil and asserts its boolean result.
 * setUpMediaStore runs before startMain so that the first load finds the sample rows. Leaving out
 * grantStorage is what makes the activity ask for the permission.
 */
package net.ixretec.music.android.tag.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import the.cool.mobile.host.Host;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Robolectric's TabHost keeps the tab specs and draws no tab indicators. */
    private static String tabLabel(TabHost tabHost, String tag) {
        // getSpecByTag returns the spec that was added with that tag, so reading its label checks
        // the text the activity gave each tab.
        return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel();
    }

    private static String title(ListView list, int position) {
        // The song list's items are SongData, and the title sits in its MusicTag under the key
        // "song.title"; any other item type ends the test with a ClassCastException.
        return ((SongData) list.getItemAtPosition(position)).getMusicTag().getValue("song.title");
    }

    @Test
    public void startsWithSongsAndFilesTabsAndListsTheMediaStoreSongs() throws Exception {
        Host.grantStorage();
        Host.setUpMediaStore(Host.samplesDir());

        MainActivity activity = Host.startMain().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals("Songs", tabLabel(tabHost, "song.list"));
        assertEquals("Files", tabLabel(tabHost, "file.list"));
        assertEquals("song.list", tabHost.getCurrentTabTag());

        ListView songs = activity.findViewById(R.id.listViewSonglist);
        // The sample folder yields two media store rows, so the count is two; the order checked
        // below is the order the list shows them in.
        assertTrue(Host.idleUntil(() -> songs.getCount() == 2));
        assertEquals("Evening Rain", title(songs, 0));
        assertEquals("Morning Light", title(songs, 1));
    }

    @Test
    public void tabsAndPagerStayInStep() {
        Host.grantStorage();
        MainActivity activity = Host.startMain().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        ViewPager pager = activity.findViewById(R.id.pager);

        // Both directions are checked: page 1 selects the "file.list" tab, and tab 0 takes the
        // pager back to page 0.
        pager.setCurrentItem(1);
        assertEquals("file.list", tabHost.getCurrentTabTag());
        tabHost.setCurrentTab(0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void permissionPanelShowsWhileDeniedAndListsLoadOnceGranted() throws Exception {
        Host.setUpMediaStore(Host.samplesDir());
        MainActivity activity = Host.startMain().get();
        // Storage is not granted here, so starting the activity leaves a permission request
        // behind; its first entry must be write external storage, and the same array is replayed
        // below as the user's answer.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        View panel = activity.findViewById(R.id.layout_permission);

        // Robolectric shows no permission prompt, so the result is delivered by hand with request
        // code 1; a denial keeps the panel visible with its button to the settings page.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.button_open_app_details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The settings intent names the app's own package in a "package:" URI, which selects this
        // app's details page.
        assertEquals("package:net.ixretec.music.android.tag.editor", details.getDataString());

        // Granting afterwards hides the panel and starts both loads; the file list must hold more
        // than one entry and the song list exactly two.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, panel.getVisibility());
        ListView songs = activity.findViewById(R.id.listViewSonglist);
        ListView files = activity.findViewById(android.R.id.list);
        assertTrue(Host.idleUntil(() -> songs.getCount() == 2 && files.getCount() > 1));
    }

    @Test
    public void tappingASongOpensTheTagEditorOnItsFile() throws Exception {
        Host.grantStorage();
        File first = Host.setUpMediaStore(Host.samplesDir()).get(0);
        MainActivity activity = Host.startMain().get();
        ListView songs = activity.findViewById(R.id.listViewSonglist);
        assertTrue(Host.idleUntil(() -> songs.getCount() == 2));

        songs.performItemClick(songs.getChildAt(0), 0, 0);
        // The started intent is read from the application's shadow, not from the activity's.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TagEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The song travels as a ParcelableSong under the extra "song"; its title must match row 0,
        // and its file name must end with that row's sample file.
        SongData song = ((ParcelableSong) editor.getParcelableExtra("song")).getSong();
        assertEquals(title(songs, 0), song.getMusicTag().getValue("song.title"));
        assertTrue(song.getValue("file.name").endsWith("Evening Rain.mp3"));
    }

    @Test
    public void errorsShowAsToastsOnlyWhileTheScreenIsOpen() {
        Host.grantStorage();
        ActivityController<MainActivity> controller = Host.startMain();

        // An error logged through LogHelper while the activity is alive shows as a toast once
        // queued work has run; the always-true condition is used only to let that work run.
        LogHelper.error("Disk is full.");
        Host.idleUntil(() -> true);
        assertEquals("Disk is full.", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // The toast record is cleared after the activity is destroyed, so a null latest toast
        // proves the second error showed none.
        ShadowToast.reset();
        LogHelper.error("Too late.");
        Host.idleUntil(() -> true);
        assertNull(ShadowToast.getLatestToast());
    }
}
