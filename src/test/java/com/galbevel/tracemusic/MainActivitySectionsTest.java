/*
 * Tests the screens reached from the side menu after a local login. Each menu row opens its
 * section or the mobile site, and the settings radio buttons change the manager's stream and
 * download quality. The news and charts lists first show stored rows and then synced ones; they
 * also filter and open rows. The details screens show stored tracks and delete an album the server
 * does not know. list() finds the ListView inside the content container, and clickRow waits for a
 * row to be laid out before clicking it.
 */
package com.galbevel.tracemusic;

import static com.galbevel.tracemusic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.fragments.HomeFragment;
import com.galbevel.tracemusic.fragments.MyTraceChartDetailsFragment;
import com.galbevel.tracemusic.fragments.MyTraceChartsListFragment;
import com.galbevel.tracemusic.fragments.NewsFragment;
import com.galbevel.tracemusic.fragments.PlaylistsListFragment;
import com.galbevel.tracemusic.fragments.SettingsFragment;
import com.galbevel.tracemusic.fragments.VaultListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The menu's sections, the news and charts lists and the details screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySectionsTest {

    @Rule
    public final ScreenDriver d = new ScreenDriver();

    @Before
    public void logIn() {
        d.logIn(LoginType.Local, "sections@example.com", "secret1");
    }

    private ListView list() {
        return (ListView) d.view(R.id.content_container).findViewById(android.R.id.list);
    }

    /**
     * Clicks the list row (the header is row 0) once the list shows it.
     */
    private void clickRow(int position) {
        // getChildAt returns null for a row that is not yet laid out, so the wait holds until the
        // child count passes the position. The adapter's id for that position is passed with the
        // click.
        await(() -> list().getChildCount() > position);
        list().performItemClick(list().getChildAt(position), position, list().getItemIdAtPosition(position));
    }

    @Test
    public void theMenuOpensEachSection() {
        d.start();
        // The assertions below fix the menu positions: 1 playlists, 2 charts, 3 news, 4 vault, 0
        // home, 5 mobile site, 6 settings.
        d.menu(1);
        await(() -> d.content() instanceof PlaylistsListFragment && d.shows("Morning Commute"));
        d.menu(2);
        await(() -> d.content() instanceof MyTraceChartsListFragment);
        d.menu(3);
        await(() -> d.content() instanceof NewsFragment);
        d.menu(4);
        await(() -> d.content() instanceof VaultListFragment && d.shows("Vault: Live Sessions"));
        d.menu(0);
        await(() -> d.content() instanceof HomeFragment);

        d.menu(5);
        // Row 5 starts a VIEW intent for the mobile site URL instead of a fragment, and records a
        // MobiSite row.
        Intent site = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(d.activity.getString(R.string.mobisite_url), site.getDataString());
        await(() -> d.activities().contains("MobiSite 0"));

        d.menu(6);
        await(() -> d.content() instanceof SettingsFragment);
        // Stream quality starts at low. Clicking a radio button updates the manager before the
        // click returns.
        assertEquals(R.id.stream_low, ((RadioGroup) d.view(R.id.stream_quality)).getCheckedRadioButtonId());
        d.click(R.id.stream_high);
        d.click(R.id.download_medium);
        assertEquals("High", d.manager().getStreamQualityNow());
        assertEquals("Medium", d.manager().getDownloadQualityNow());
        await(() -> d.activities().contains("StreamQuality 0 High") && d.activities().contains("DownloadQuality 0 Medium"));
    }

    @Test
    public void newsListShowsTheStoredNewsAndARowShowsItsItem() {
        d.start();
        await(() -> d.manager().getSyncClient().getNews(0).size() == 3);
        // Replaces the three synced items with a single old item, so the list's first state can be
        // told apart from the later sync.
        d.manager().getSyncClient().updateNews(new ArrayList<>(List.of(new News(70, "Old news", "", "", new Date()))));
        d.menu(3);
        // opened before any reply can run: the header and the stored item
        d.activity.getFragmentManager().executePendingTransactions();
        assertEquals(2, list().getCount());
        // the screen's sync replaces it
        await(() -> d.shows("Vault opens") && d.shows("New local charts") && d.shows("Mira Vance announces tour")
                && !d.shows("Old news"));
        // The /news count is taken before the menu refresh, so exactly one more request shows that
        // the refresh sent one.
        int sent = d.requests("/news");
        shadowOf(d.activity).clickMenuItem(R.id.menu_refresh);
        await(() -> d.requests("/news") == sent + 1);

        // Row 2 is the second news item after the header. Its item is fetched once through
        // /newsitem and its dialog is titled with that item.
        clickRow(2);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New local charts", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, d.requests("/newsitem?id=72"));
        await(() -> d.activities().contains("NewsRead 72 New local charts"));

        // leaving the list closes its cursor
        Cursor shown = ((CursorAdapter) ((NewsFragment) d.content()).getListAdapter()).getCursor();
        d.menu(0);
        await(() -> d.content() instanceof HomeFragment);
        assertTrue(shown.isClosed());
    }

    @Test
    public void chartsListFiltersByTheTypedTextAndARowOpensTheChart() {
        d.start();
        await(() -> d.manager().getSyncClient().getCharts(0).size() == 4);
        d.menu(2);
        await(() -> d.shows("Top 40") && d.shows("Dance") && d.requests("/localcharts") == 1);

        // The search view is the action view of the activity's options menu item, reached through
        // the activity shadow.
        SearchView search = (SearchView) shadowOf(d.activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // false sets the text without submitting it; the filtering follows the text change alone.
        search.setQuery("Dan", false);
        await(() -> !d.shows("Top 40"));
        assertTrue(d.shows("Dance"));

        // After filtering, row 1 (the first row after the header) is the Dance chart, which opens
        // with id 12.
        clickRow(1);
        await(() -> d.content() instanceof MyTraceChartDetailsFragment);
        assertEquals(12, d.content().getArguments().getLong("id"));
    }

    @Test
    public void detailsShowTheTracksAndAnItemTheServerDoesNotKnowIsDeleted() {
        d.manager().seedTestData();
        d.start();
        // a seeded album: the server answers 1722
        d.activity.onAlbumPressed(d.manager().getSyncClient().getAlbum(5), false);
        // opened before the reply can run: the header and the ten stored tracks
        d.activity.getFragmentManager().executePendingTransactions();
        assertEquals("Album  5", ((TextView) d.view(R.id.header_title)).getText().toString());
        assertEquals(11, list().getCount());
        // After the server's reply, the album is removed from the store and only the header row
        // stays.
        await(() -> d.manager().getSyncClient().getAlbum(5) == null && list().getCount() == 1);
        assertEquals(1, d.requests("/album?id=5"));

        // a chart not stored yet: the refresh brings it
        d.activity.onDetailsSelected(Chart.class, 15);
        await(() -> d.shows("Indie") && d.shows("Aurora Line") && d.shows("Lantern Row"));
        assertEquals(1, d.requests("/chart?id=15"));
    }
}
