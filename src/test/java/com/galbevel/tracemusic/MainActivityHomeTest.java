/*
 * Tests the home screen after a local login, which the shared screen driver makes before each
 * test. The tests check that home requests its content, shows each part and the competition panel,
 * and that its cell presses open screens or record activity rows. They also check that a missing
 * territory is chosen first by a picker and then by location fixes. The helpers find hero cells in
 * the view flipper by title, switch connectivity through the ConnectivityManager shadow and a
 * broadcast, and count "Played" events for an item. CompetitionRecorder is registered as a content
 * listener before the activity starts, so it sees the first competition load.
 */
package com.galbevel.tracemusic;

import static com.galbevel.tracemusic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevel.tracemusic.controls.HeroPlaylistCell;
import com.galbevel.tracemusic.core.ContentListener;
import com.galbevel.tracemusic.core.LocationManagerTest;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.fragments.HomeFragment;
import com.galbevel.tracemusic.fragments.MyTraceChartDetailsFragment;
import com.galbevel.tracemusic.fragments.VaultListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: its content, the presses on its cells and the choice of territory.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHomeTest {

    @Rule
    public final ScreenDriver d = new ScreenDriver();

    @Before
    public void logIn() {
        d.logIn(LoginType.Local, "home@example.com", "secret1");
    }

    private ViewGroup flipper() {
        return (ViewGroup) d.view(R.id.viewFlipper);
    }

    /**
     * Returns the first hero playlist cell in the flipper whose title matches exactly, or null
     * while none has been added. Other flipper children, such as the competition panel, are
     * skipped by the instanceof check.
     */
    private View hero(String title) {
        for (int i = 0; i < flipper().getChildCount(); i++) {
            if (flipper().getChildAt(i) instanceof HeroPlaylistCell && title(flipper().getChildAt(i)).equals(title)) {
                return flipper().getChildAt(i);
            }
        }
        return null;
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.cell_title)).getText().toString();
    }

    /**
     * Records what the manager reports of the competition, and whether home showed its panel right
     * after home took the competition in (it is told after this listener).
     */
    private class CompetitionRecorder implements ContentListener {
        /**
         * Counts competition loads. Only the first load schedules the visibility check.
         */
        int loaded;
        /**
         * Stays at -1 until the posted check runs, so a check that never ran cannot pass for a
         * real visibility constant.
         */
        int panelOnArrival = -1;
        final List<Competition> submitted = new ArrayList<>();

        @Override
        public void onContentLoaded(Competition competition) {
            if (loaded++ == 0) {
                // postAtFrontOfQueue makes the read the next main-looper message. It runs after
                // this callback and home's own listener have returned, and before any later
                // message, such as an image load, can change the panel.
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(
                        () -> panelOnArrival = d.view(R.id.competitionLayout).getVisibility());
            }
        }

        @Override
        public void onContentSubmitted(Competition competition) {
            submitted.add(competition);
        }

        @Override
        public void onContentFailed(String error) {
        }

        @Override
        public void onSubmitFailed(Competition competition, String error) {
        }
    }

    /**
     * Always sets a connected Wi-Fi network as active, then broadcasts a connectivity change whose
     * no-connectivity extra is the opposite of the argument. Only the broadcast extra tells the
     * two calls apart.
     */
    private static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    @Test
    public void homeRequestsItsContentAndShowsEachPartAsItArrives() {
        // hero playlists stored by an earlier run, so the panel is not the flipper's first child,
        // which ViewAnimator.addView makes visible at once
        d.manager().requestHeroPlaylistsSync();
        // Home is built only once the sync client holds the two hero playlists.
        await(() -> d.manager().getSyncClient().getHeroPlaylists(0).size() == 2);
        CompetitionRecorder competition = new CompetitionRecorder();
        // Added before the activity starts, so the recorder is in the listener list ahead of home
        // and sees the first load.
        d.manager().addContentListener(competition);
        d.start();

        // The expected count of two /heroplaylists requests includes the sync request made above.
        await(() -> d.shows("Morning Commute") && d.shows("Top 40") && d.shows("Vault opens") && hero("Fresh Finds") != null
                && d.view(R.id.competitionLayout).getVisibility() == View.VISIBLE && d.requests("/heroplaylists") == 2);
        assertEquals(View.GONE, d.view(R.id.chart_cell1).findViewById(R.id.cell_progress).getVisibility());
        // the panel waited for its background image
        assertEquals(View.GONE, competition.panelOnArrival);
        assertTrue(d.shows("Win tickets to the Harbour Lights tour"));
        // Starting home requests each of these paths once.
        for (String path : new String[] {"/content", "/home", "/news"}) {
            assertEquals(path, 1, d.requests(path));
        }

        // Pressing the button submits the loaded competition. The recorder then sees it with the
        // id the server gave.
        d.click(R.id.competitionButton);
        await(() -> competition.submitted.size() == 1);
        assertEquals(81, competition.submitted.get(0).getId());

        // The load count is taken before the network drops, so only a load that follows the
        // reconnect ends the wait. The second /content request shows that the reconnect fetched
        // the content again.
        int loaded = competition.loaded;
        network(false);
        network(true);
        await(() -> competition.loaded > loaded);
        assertEquals(2, d.requests("/content"));
    }

    /**
     * Counts the item's "Played" events through the sync client. try-with-resources closes the
     * cursor once it has been counted.
     */
    private int played(long id) {
        try (Cursor events = d.manager().getSyncClient().queryEvents(id, "Played", 3600)) {
            return events.getCount();
        }
    }

    @Test
    public void cellPressesOpenOrRecordTheirItem() {
        // Stores one vault playlist before start, so the first vault slot has a title to show.
        d.manager().requestLockedPlaylistSync();
        await(() -> d.manager().getSyncClient().getVaultTracks(1).size() == 1);
        d.start();
        await(() -> d.shows("Morning Commute") && d.shows("Top 40") && d.shows("Vault opens") && hero("Fresh Finds") != null);
        assertEquals("Vault: Live Sessions", ((TextView) d.view(R.id.vault_slot1)).getText().toString());

        // a long press plays, a tap records a view
        d.view(R.id.playlist_cell1).performLongClick();
        // No wait is needed: the long press records its event before the click returns. The tap on
        // the hero cell below records a PlaylistView row but no Played event.
        assertEquals(1, played(41));
        hero("Fresh Finds").performClick();
        await(() -> d.activities().contains("PlaylistView 51"));
        assertEquals(0, played(51));

        d.click(R.id.news_cell1);
        // The latest dialog is read straight after the click, so the news dialog must already be
        // shown when the click returns.
        ShadowAlertDialog news = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Vault opens", news.getTitle().toString());
        assertEquals("Listen to unlock playlists from the vault.", news.getMessage().toString());
        await(() -> d.activities().contains("NewsRead 73 Vault opens"));

        d.click(R.id.chart_cell1);
        await(() -> d.content() instanceof MyTraceChartDetailsFragment && d.shows("Frost Signal"));
        assertEquals(11, d.content().getArguments().getLong("id"));
        // the platform's back: Robolectric's shadow of it only finishes the activity
        Shadow.directlyOn(d.activity, Activity.class, "onBackPressed");
        await(() -> d.content() instanceof HomeFragment);

        d.click(R.id.vault_slot1);
        await(() -> d.content() instanceof VaultListFragment);
    }

    @Test
    @Config(shadows = LocationManagerTest.AtlanticGeocoder.class)
    public void withNoTerritoryThePickerAsksAndTheLocationSelectsTheTerritoryOfItsCountry() {
        // An empty territory id in the default preferences makes home ask for one through the
        // PickTerritory dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("TerritoryId", "").commit();
        android.location.LocationManager platform = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so that the simulated fixes below reach the app.
        shadowOf(platform).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        // Seeds the local charts and album 5 that the checks below expect.
        d.manager().seedTestData();
        d.start();

        await(() -> d.activity.getFragmentManager().findFragmentByTag("PickTerritory") != null);
        DialogFragment picker = (DialogFragment) d.activity.getFragmentManager().findFragmentByTag("PickTerritory");
        // Picking the first item sets the territory at once, without waiting for a reply.
        shadowOf((AlertDialog) picker.getDialog()).clickOnItem(0);
        assertEquals("227", d.manager().getTerritoryIdNow());
        // home shows the local data at once
        int[] cells = {R.id.chart_cell1, R.id.chart_cell2, R.id.chart_cell3, R.id.chart_cell4};
        // Titles use %2d, so single-digit numbers get a padding space: i = 0 gives "Chart  0".
        for (int i = 0; i < cells.length; i++) {
            View cell = d.view(cells[i]);
            assertEquals(String.format("Chart %2d", i), title(cell));
            assertEquals(View.VISIBLE, cell.findViewById(R.id.cell_content).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.cell_progress).getVisibility());
        }
        assertNotNull(d.manager().getSyncClient().getAlbum(5));

        // The fix time is 1000 ms. The later fix adds 60 * 60 * 1000 = 3,600,000 ms to it.
        shadowOf(platform).simulateLocation(LocationManagerTest.fix(51.5, -0.12, 1000));
        // The geocoder shadow installed by @Config maps this fix to a country, and that country's
        // territory replaces the picked one.
        await(() -> "826".equals(d.manager().getTerritoryIdNow()));
        // a changed territory clears the local data, and home shows the new content
        assertNull(d.manager().getSyncClient().getAlbum(5));
        await(() -> d.shows("Top 40"));

        // the territories stay to choose from: a fix an hour later in New York selects the US
        shadowOf(platform).simulateLocation(LocationManagerTest.fix(40.7, -74.0, 1000 + 60 * 60 * 1000));
        await(() -> "840".equals(d.manager().getTerritoryIdNow()));
    }
}
