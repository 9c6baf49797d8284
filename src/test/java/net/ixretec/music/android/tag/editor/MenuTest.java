/*
 * Robolectric tests of the main screen's options menu. Each test starts MainActivity with storage
 * granted, picks an item through choose, and checks the intent, toast, dialog or settings screen
 * that follows. The settings test builds TagEditorPreferenceActivity from the intent the menu sent
 * and changes the artwork size. It then opens TagEditorActivity on a copied sample with a large
 * cover, to show that the stored size governs both decoding and saving.
 */
package net.ixretec.music.android.tag.editor;

import static net.ixretec.music.android.tag.editor.Screens.coverOf;
import static net.ixretec.music.android.tag.editor.Screens.editIntent;
import static net.ixretec.music.android.tag.editor.Screens.embedCover;
import static net.ixretec.music.android.tag.editor.Screens.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import the.cool.mobile.host.Host;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Started fresh by setUp before each test; every menu click targets it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.grantStorage();
        main = Host.startMain().get();
    }

    private void choose(int menuItem) {
        // clickMenuItem runs the activity's menu handler for that id; the idle afterwards lets
        // posted dialogs and toasts appear before the checks.
        shadowOf(main).clickMenuItem(menuItem);
        Host.idleUntil(() -> true);
    }

    @Test
    public void privacyPolicyOpensItsPageAndRescanIsNotAvailable() {
        choose(R.id.menu_privacy_policy);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://sites.example/privacy-policy", page.getDataString());

        // Rescan is still offered in the menu but only answers with a toast.
        choose(R.id.menu_rescan_media);
        assertEquals("This feature is currently not available. Please be patient it will be back soon.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndChangelogAndItsButtonsWork() {
        choose(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows the version name, and its change log starts with that same
        // version.
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.textViewAppVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.textViewChangeLog)).getText().toString().startsWith("v1.0\n- Edit"));

        about.findViewById(R.id.buttonFollowOnTwitter).performClick();
        assertEquals("http://twitter.com/example_app", shadowOf(main).getNextStartedActivity().getDataString());
        // checkActivities(true) makes Robolectric refuse intents that no activity can handle, so
        // the rate button's store link fails and the app shows the activity-not-found text as a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.buttonRate).performClick();
        assertEquals("Activity not found: market://details?id=net.ixretec.music.android.tag.editor",
                ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.buttonOK).performClick();
        // Idling lets the dismissal started by OK finish before isShowing is read.
        Host.idleUntil(() -> true);
        assertFalse(about.isShowing());
    }

    @Test
    public void theArtworkSizeSettingIsStoredAndUsedByTheEditor() throws Exception {
        choose(R.id.menu_settings);
        // Settings are started for a result, so the intent comes from
        // getNextStartedActivityForResult and the settings screen is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        TagEditorPreferenceActivity settings = Robolectric.buildActivity(TagEditorPreferenceActivity.class, intent).setup().get();
        Host.idleUntil(() -> true);
        // The preferences live in a PreferenceFragment in the content frame; the size list keeps
        // its value as "width,height" and shows it in the summary as "width x height".
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference sizes = (ListPreference) fragment.findPreference("listPrefArtworkSizes");
        assertEquals("300 x 300", sizes.getSummary());

        // What the list does when the user picks an entry.
        assertTrue(sizes.getOnPreferenceChangeListener().onPreferenceChange(sizes, "800,800"));
        // The listener is called first, as the list would call it, and then the value is set;
        // together they update the summary and the app's preferences file, where the width is
        // stored as the int artwork.width.
        sizes.setValue("800,800");
        assertEquals("800 x 800", sizes.getSummary());
        assertEquals(800, settings.getSharedPreferences("tcm.music.tag.editor", Context.MODE_PRIVATE).getInt("artwork.width", 0));

        File song = new File(Host.samplesDir(), "Quiet Duo - Evening Rain.mp3");
        // The editing is done on a copy in the cache folder so that the shared sample stays
        // unchanged; the copy's cover is replaced by a square 1000 pixels wide.
        File copy = new File(settings.getCacheDir(), "song.mp3");
        org.apache.commons.io.FileUtils.copyFile(song, copy);
        embedCover(copy, 1000, Color.GREEN);
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, editIntent(copy)).setup().get();
        ImageView artwork = editor.findViewById(R.id.imageViewArtwork);
        assertTrue(Host.idleUntil(() -> field(editor, "Title").getText().length() > 0));
        // Decoded within 800 by 800 it keeps its size; within the default 300 by 300 it would be halved.
        assertEquals(1000, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth());
        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        assertTrue(Host.idleUntil(() -> editor.isFinishing()));
        // With the default size a save shrinks such a cover, so the unchanged 1000-pixel width
        // shows that the stored setting also reached the save.
        assertEquals(1000, coverOf(copy).getWidth());
    }
}
