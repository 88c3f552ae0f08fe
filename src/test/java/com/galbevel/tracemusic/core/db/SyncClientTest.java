package com.galbevel.tracemusic.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galbevel.tracemusic.core.data.PlaybackEventMapper;
import com.galbevel.tracemusic.core.mappers.TrackItemMapper;
import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.PlaybackEvent;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.core.model.TrackEvent;
import com.galbevel.tracemusic.core.model.TrackItem;
import com.galbevel.tracemusic.core.model.Tracklist;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncClientTest {

    private SyncClient client;
    // Each callback as its name followed by its arguments.
    private final List<Object[]> calls = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        client = new SyncClient(RuntimeEnvironment.getApplication());
        client.setListener((SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(),
                new Class<?>[]{SyncListener.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    return null;
                }));
    }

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

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void updatesReplaceTheKindAndHomeUpserts() {
        ArrayList<Album> first = new ArrayList<Album>(Arrays.asList(list(new Album(), 1, "A1", 10), list(new Album(), 2, "A2")));
        client.updateAlbums(first);
        ArrayList<Album> second = new ArrayList<Album>(Arrays.asList(list(new Album(), 3, "A3")));
        client.updateAlbums(second);

        assertNull(client.getAlbum(1));
        assertNull(client.getAlbum(2));
        assertEquals("A3", client.getAlbum(3).getTitle());
        assertEquals(0, count(client.getAlbumTracksCursor(1)));
        assertEquals("onAlbumsUpdated", calls.get(1)[0]);
        assertSame(second, ((Object[]) calls.get(1)[1])[1]);

        client.updateCharts(new ArrayList<Chart>(Arrays.asList(list(new Chart(), 5, "C5"))));
        ArrayList<Chart> homeCharts = new ArrayList<Chart>(Arrays.asList(list(new Chart(), 6, "C6")));
        client.updateHome(new ArrayList<Album>(), homeCharts, new ArrayList<Diary>(), new ArrayList<Playlist>());

        ArrayList<Chart> charts = client.getCharts(0);
        assertEquals(2, charts.size());
        assertEquals(5, charts.get(0).getId());
        assertEquals(6, charts.get(1).getId());
        assertEquals(1, client.getCharts(1).size());
        assertEquals("onHomeUpdated", calls.get(3)[0]);
        assertSame(homeCharts, ((Object[]) calls.get(3)[1])[2]);
    }

    @Test
    public void loadGivesTracksInOrderAndTheChartsCursorFilters() {
        client.updateChart(list(new Chart(), 1, "Rock Hits", 3, 1, 2));
        client.updateChart(list(new Chart(), 2, "Jazz"));

        assertTrue(client.getChart(1).getTracks().isEmpty());
        Chart loaded = client.loadChart(1);
        assertEquals("Artist 1", loaded.getArtist());
        assertEquals(3, loaded.getTracks().size());
        assertEquals(3, loaded.getTracks().get(0).getId());
        assertEquals(1, loaded.getTracks().get(1).getId());
        assertEquals(2, loaded.getTracks().get(2).getId());
        assertNull(client.loadChart(9));
        assertEquals("onChartUpdated", calls.get(0)[0]);

        assertEquals(2, count(client.getChartsCursor(null)));
        assertEquals(2, count(client.getChartsCursor("")));
        Cursor filtered = client.getChartsCursor("rock");
        assertEquals(1, filtered.getCount());
        filtered.moveToFirst();
        TrackItem item = TrackItemMapper.fromCursor(filtered);
        filtered.close();
        assertEquals(1, item.getId());
        assertEquals("Rock Hits", item.getTitle());
    }

    @Test
    public void activityCountsAddUpPerDayAndItemAndVanishAtZero() {
        Date today = new Date(86400000L * 100);
        Date yesterday = new Date(86400000L * 99);
        client.adjustActivityCount(ActivityType.FAQ, 7, today, 2);
        client.adjustActivityCount(ActivityType.FAQ, 7, today, 3);
        client.adjustActivityCount(ActivityType.FAQ, 7, yesterday, 1);
        client.adjustItemActivityCount(ActivityType.TrackSkip, 7, today, 42, 1);
        client.adjustItemActivityCount(ActivityType.TrackSkip, 7, today, 43, 1);
        client.insertActivity(ActivityType.StreamQuality, 7, today, 0, "High", 1);
        client.adjustActivityCount(ActivityType.FAQ, 8, today, 1);

        Cursor cursor = client.loadActivities(7);
        assertEquals(5, cursor.getCount());
        cursor.moveToFirst();
        PlaybackEvent faq = PlaybackEventMapper.fromCursor(cursor);
        cursor.close();
        assertEquals(ActivityType.FAQ, faq.getType());
        assertEquals(5, faq.getCount());
        assertEquals(today, faq.getDate());

        client.updateActivityCount(faq.getId(), -4);
        cursor = client.loadActivities(7);
        cursor.moveToFirst();
        assertEquals(1, PlaybackEventMapper.fromCursor(cursor).getCount());
        cursor.close();

        client.updateActivityCount(faq.getId(), -1);
        assertEquals(4, count(client.loadActivities(7)));
    }

    @Test
    public void eventsOutsideTheWindowAreNotCountedAndOldOnesArePurged() {
        long now = System.currentTimeMillis();
        client.addEvent(new TrackEvent(0, "TrackSkipped", new Date(now - 1000)));
        client.addEvent(new TrackEvent(0, "TrackSkipped", new Date(now - 7200 * 1000)));
        client.addEvent(new TrackEvent(0, "Other", new Date(now - 1000)));
        client.addEvent(new TrackEvent(5, "TrackSkipped", new Date(now - 1000)));

        assertEquals(1, count(client.queryEvents(0, "TrackSkipped", 3600)));
        assertEquals(2, count(client.queryEvents(0, "TrackSkipped", 86400)));

        client.purgeEventsOlderThan(3600);
        Cursor cursor = client.queryEvents(0, "TrackSkipped", 86400);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(now - 1000, TrackCursorMapper.fromCursor(cursor).getDate().getTime());
        cursor.close();
        assertEquals(1, count(client.queryEvents(5, "TrackSkipped", 86400)));
    }

    @Test
    public void clearAllEmptiesContentButKeepsActivitiesAndEvents() {
        client.insertAlbums(new ArrayList<Album>(Arrays.asList(list(new Album(), 1, "A1", 10))));
        client.updateNews(new ArrayList<News>(Arrays.asList(new News(1, "Old", "", "", new Date(1000)),
                new News(2, "New", "", "", new Date(2000)))));
        client.updateAlerts(new ArrayList<Alert>(Arrays.asList(new Alert(227, "South Africa", "ZA"))));
        client.insertActivity(ActivityType.NewsRead, 7, new Date(), 1, "Old", 1);
        client.addEvent(new TrackEvent(0, "TrackSkipped", new Date()));
        assertEquals("New", client.getNews(0).get(0).getTitle());
        assertNotNull(client.getAlbum(1));

        client.clearAll();

        assertNull(client.getAlbum(1));
        assertEquals(0, count(client.getAlbumTracksCursor(1)));
        assertEquals(0, client.getNews(0).size());
        assertEquals(0, client.getAlerts().size());
        assertEquals(1, count(client.loadActivities(7)));
        assertEquals(1, count(client.queryEvents(0, "TrackSkipped", 60)));
    }
}
