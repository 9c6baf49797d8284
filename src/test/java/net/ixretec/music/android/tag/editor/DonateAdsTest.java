/*
 * Tests the donation screen, the ad banners and the analytics hits with Robolectric. Purchases are
 * faked through BillingHelper.setPurchased and undone in tearDown, so a bought "a_coffee" does not
 * carry over into other tests. banners counts the AdView children of each screen's ad container.
 * analytics collects log lines tagged GoogleAnalytics, and sent checks whether one of them holds
 * every given field. openDonate reaches the donation screen through the main menu and builds it
 * from the intent that was recorded.
 */
package net.ixretec.music.android.tag.editor;

import static net.ixretec.music.android.tag.editor.Screens.editIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import the.cool.mobile.android.billing.BillingHelper;
import the.cool.mobile.host.Host;
import the.cool.mobile.host.SearchServer;
import the.cool.mobile.music.tag.editor.android.donate.DonateActivity;

@RunWith(RobolectricTestRunner.class)
public class DonateAdsTest {

    @Before
    public void setUp() {
        Host.grantStorage();
    }

    @After
    public void tearDown() {
        // This runs after every test, including a failed one, so the purchase flag is always
        // cleared.
        BillingHelper.setPurchased("a_coffee", false);
    }

    private static int banners(Activity activity) {
        LinearLayout container = activity.findViewById(R.id.linearLayoutAd);
        int banners = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only direct children are counted, so an AdView nested deeper in the container is not
            // seen.
            banners += container.getChildAt(i) instanceof AdView ? 1 : 0;
        }
        return banners;
    }

    private static List<String> analytics() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private static boolean sent(String... fields) {
        // All fields must occur in the same hit, matched as substrings. For example, a hit holding
        // both "ea=appstart" and "ec=SongListFragment" satisfies that pair. With no fields, any
        // logged hit matches; with no hits, the result is false.
        return analytics().stream().anyMatch(hit -> {
            for (String field : fields) {
                if (!hit.contains(field)) {
                    return false;
                }
            }
            return true;
        });
    }

    private DonateActivity openDonate() {
        ActivityController<MainActivity> main = Host.startMain();
        shadowOf(main.get()).clickMenuItem(R.id.menu_donate);
        // This returns null if the menu item started nothing, and the DonateActivity build then
        // has no intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        Host.idleUntil(() -> true);
        return donate;
    }

    private static View row(ListView items, int position) {
        return items.getAdapter().getView(position, null, items);
    }

    private static String title(ListView items, int position) {
        return ((RadioButton) row(items, position).findViewById(R.id.radioButtonTitle)).getText().toString();
    }

    @Test
    public void donateListsTheItemsWithPricesAndAPurchaseIsAnsweredUnpaid() {
        DonateActivity donate = openDonate();
        ListView items = donate.findViewById(R.id.listViewDonationItems);
        // The list shows three items, the last one is selected by default and the message text
        // stays hidden.
        assertEquals(3, items.getCount());
        assertEquals("A snack", title(items, 0));
        assertEquals("$0.99", ((TextView) row(items, 0).findViewById(R.id.textViewPrice)).getText().toString());
        assertEquals("A dinner", title(items, 2));
        assertTrue(((RadioButton) row(items, 2).findViewById(R.id.radioButtonTitle)).isChecked());
        assertEquals(View.GONE, donate.findViewById(R.id.textViewMessage).getVisibility());

        // Tapping row 1 must move the single selection from row 2 to row 1.
        items.performItemClick(row(items, 1), 1, 1);
        assertTrue(((RadioButton) row(items, 1).findViewById(R.id.radioButtonTitle)).isChecked());
        assertFalse(((RadioButton) row(items, 2).findViewById(R.id.radioButtonTitle)).isChecked());

        donate.findViewById(R.id.button_donate).performClick();
        Host.idleUntil(() -> true);
        // With no billing service, the purchase only shows a toast and the screen stays open.
        assertEquals("No billing service is available.", ShadowToast.getTextOfLatestToast());
        assertFalse(donate.isFinishing());
        donate.findViewById(R.id.button_cancel).performClick();
        assertTrue(donate.isFinishing());
    }

    @Test
    public void aBoughtItemShowsAsDonatedAndTakesTheAdsAway() throws Exception {
        BillingHelper.setPurchased("a_coffee", true);
        ListView items = openDonate().findViewById(R.id.listViewDonationItems);
        // Only the bought item's title gets the "(donated)" suffix.
        assertEquals("A coffee (donated)", title(items, 1));
        assertEquals("A snack", title(items, 0));

        // Once an item has been bought, both the main screen and the editor show no banner.
        assertEquals(0, banners(Host.startMain().get()));
        File song = Host.setUpMediaStore(Host.samplesDir()).get(0);
        Activity editor = Robolectric.buildActivity(TagEditorActivity.class, editIntent(song)).setup().get();
        Host.idleUntil(() -> true);
        assertEquals(0, banners(editor));
    }

    @Test
    public void eachScreenShowsOneBannerThatStaysAfterPauseAndResume() throws Exception {
        ActivityController<MainActivity> main = Host.startMain();
        Host.idleUntil(() -> true);
        assertEquals(1, banners(main.get()));
        // Pausing and resuming must not add a second banner.
        main.pause().resume();
        Host.idleUntil(() -> true);
        assertEquals(1, banners(main.get()));

        File song = Host.setUpMediaStore(Host.samplesDir()).get(0);
        ActivityController<TagEditorActivity> editor = Robolectric.buildActivity(TagEditorActivity.class, editIntent(song)).setup();
        Host.idleUntil(() -> true);
        editor.pause().resume();
        Host.idleUntil(() -> true);
        assertEquals(1, banners(editor.get()));

        // The search screen is opened here without a keyword or an engine.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchAlbumActivity.class);
        ActivityController<SearchAlbumActivity> searcher = Robolectric.buildActivity(SearchAlbumActivity.class, search).setup();
        Host.idleUntil(() -> true);
        searcher.pause().resume();
        Host.idleUntil(() -> true);
        assertEquals(1, banners(searcher.get()));
    }

    @Test
    public void eachScreenReportsItsViewsAndEventsToTheTracker() throws Exception {
        Host.startMain();
        Host.idleUntil(() -> true);
        assertTrue(sent("t=screenview", "cd=MainActivity"));
        assertTrue(sent("ea=appstart", "ec=SongListFragment"));
        assertTrue(sent("ea=appstart", "ec=FileListFragment"));

        // try-with-resources closes the server once the search has run, and the hits stay in the
        // log afterwards.
        try (SearchServer server = new SearchServer().pointServicesHere()) {
            Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchAlbumActivity.class)
                    .putExtra("keyword", "quiet duo").putExtra("search.engine", "duckduckgo.image.search");
            Robolectric.buildActivity(SearchAlbumActivity.class, search).setup();
            Host.idleUntil(() -> true);
        }
        // The search keyword is sent as the event label.
        assertTrue(sent("ec=search", "ea=searchAlbum", "el=quiet duo"));

        File song = Host.setUpMediaStore(Host.samplesDir()).get(0);
        TagEditorActivity editor = Robolectric.buildActivity(TagEditorActivity.class, editIntent(song)).setup().get();
        assertTrue(Host.idleUntil(() -> Screens.field(editor, "Title").getText().length() > 0));
        assertTrue(sent("cd=TagEditorActivity"));
        // Deleting the song makes the save fail, which must send the FailedToSaveToFile event. The
        // check waits because the save runs in the background.
        assertTrue(song.delete());
        editor.findViewById(R.id.buttonSaveAndClose).performClick();
        assertTrue(Host.idleUntil(() -> sent("ec=editor", "ea=FailedToSaveToFile")));
    }
}
