/*
 * Checks SyncClient's local store under Robolectric. An update of one kind replaces every earlier
 * row of that kind, while updateHome adds to them. get reads a tracklist without its tracks, while
 * load brings them in stored order, and clearAll empties content but keeps alerts, activities and
 * events. setUp gives each test a new client whose listener is a proxy returning null from every
 * method.
 */
package com.galbevel.tracemusic.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.core.model.TrackEvent;
import com.galbevel.tracemusic.core.model.Tracklist;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncClientTest {

    private SyncClient client;

    @Before
    public void setUp() {
        client = new SyncClient(RuntimeEnvironment.getApplication());
        // every update reports to the listener
        client.setListener((SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(),
                new Class<?>[]{SyncListener.class}, (proxy, method, args) -> null));
    }

    /**
     * Fills any Tracklist with the id, the title, artist "Artist " plus the id, a fixed
     * last-updated time of 1000 ms, and one Track per given id, titled "Track " plus its id. The
     * tracks keep the order passed, so ids 3, 1, 2 give tracks in that order.
     */
    private static <T extends Tracklist> T list(T item, long id, String title, long... trackIds) {
        item.setId(id);
        item.setTitle(title);
        item.setArtist("Artist " + id);
        item.setLastUpdated(new Date(1000));
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (long trackId : trackIds) {
            Track track = new Track();
            track.setId(trackId);
            track.setTitle("Track " + trackId);
            tracks.add(track);
        }
        item.setTracks(tracks);
        return item;
    }

    /**
     * Reads the row count and closes the cursor, so no test leaves one open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void updatesReplaceTheKindAndHomeUpserts() {
        client.updateAlbums(new ArrayList<Album>(Arrays.asList(list(new Album(), 1, "A1", 10), list(new Album(), 2, "A2"))));
        // The second update holds only album 3, so albums 1 and 2, and album 1's track 10, are
        // expected to be gone.
        client.updateAlbums(new ArrayList<Album>(Arrays.asList(list(new Album(), 3, "A3"))));

        assertNull(client.getAlbum(1));
        assertNull(client.getAlbum(2));
        assertEquals("A3", client.getAlbum(3).getTitle());
        assertEquals(0, count(client.getAlbumTracksCursor(1)));

        client.updateCharts(new ArrayList<Chart>(Arrays.asList(list(new Chart(), 5, "C5"))));
        // Chart 6 arrives through updateHome and is expected to sit beside chart 5 rather than
        // replace it.
        client.updateHome(new ArrayList<Album>(), new ArrayList<Chart>(Arrays.asList(list(new Chart(), 6, "C6"))),
                new ArrayList<Diary>(), new ArrayList<Playlist>());

        // Charts come back in the order 5 then 6, while getCharts(1) is expected to give only one
        // of them.
        ArrayList<Chart> charts = client.getCharts(0);
        assertEquals(2, charts.size());
        assertEquals(5, charts.get(0).getId());
        assertEquals(6, charts.get(1).getId());
        assertEquals(1, client.getCharts(1).size());
    }

    @Test
    public void getLeavesTheTracksOutAndLoadGivesThemInOrder() {
        client.updateChart(list(new Chart(), 1, "Rock Hits", 3, 1, 2));

        // getChart is expected to leave the track list empty even though three tracks were stored.
        assertTrue(client.getChart(1).getTracks().isEmpty());
        Chart loaded = client.loadChart(1);
        assertEquals("Artist 1", loaded.getArtist());
        assertEquals(3, loaded.getTracks().size());
        // loadChart returns the tracks in the stored order 3, 1, 2, not sorted by id.
        assertEquals(3, loaded.getTracks().get(0).getId());
        assertEquals(1, loaded.getTracks().get(1).getId());
        assertEquals(2, loaded.getTracks().get(2).getId());
        // An id never stored gives null.
        assertNull(client.loadChart(9));
    }

    @Test
    public void clearAllEmptiesContentButKeepsTerritoriesActivitiesAndEvents() {
        // One row each of album with its track, news, alert, activity and event, so clearAll can
        // be checked table by table.
        client.insertAlbums(new ArrayList<Album>(Arrays.asList(list(new Album(), 1, "A1", 10))));
        client.updateNews(new ArrayList<News>(Arrays.asList(new News(1, "Old", "", "", new Date(1000)))));
        client.updateAlerts(new ArrayList<Alert>(Arrays.asList(new Alert(227, "South Africa", "ZA"))));
        client.insertActivity(ActivityType.NewsRead, 7, new Date(), 1, "Old", 1);
        client.addEvent(new TrackEvent(0, "TrackSkipped", new Date()));
        assertNotNull(client.getAlbum(1));

        client.clearAll();

        assertNull(client.getAlbum(1));
        assertEquals(0, count(client.getAlbumTracksCursor(1)));
        assertEquals(0, client.getNews(0).size());
        // The alert, the activity for item 7 and the TrackSkipped event are all expected to
        // survive clearAll, while the album, its tracks and the news are gone.
        assertEquals(1, client.getAlerts().size());
        assertEquals(1, count(client.loadActivities(7)));
        assertEquals(1, count(client.queryEvents(0, "TrackSkipped", 60)));
    }
}
