/*
 * Exercises TraceMusicManager against a MusicApiServer that each test starts afresh, checking both
 * what the manager tells its listeners and what it stores. setUp starts the server first because
 * the manager is built from its base URL. It then hangs every listener kind on one Calls recorder,
 * so tests read callbacks by method name through of and await, whichever interface a method
 * belongs to. Tests cover list, home and news requests, and failures once the server is gone. They
 * also cover requests held for a missing session and resent after login, seeded data, and track
 * downloads through the cache, including cancellation.
 */
package com.galbevel.tracemusic.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.cache.CacheItem;
import com.galbevel.tracemusic.core.db.SyncClient;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.HeroPlaylist;
import com.galbevel.tracemusic.core.model.LocalChart;
import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.core.model.Tracklist;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import musicapi.MusicApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerContentTest {

    private MusicApiServer server;
    private TraceMusicManager manager;
    /**
     * Shared by all nine listeners registered in setUp; each callback's arguments are read back as
     * an Object[] under its method name.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        server = MusicApiServer.start();
        manager = TestSupport.newManager(server.getBaseUrl());
        manager.addTerritoryListener(calls.as(TerritoryListener.class));
        manager.addModelChangeListener(calls.as(ModelChangeListener.class));
        manager.addNewsListener(calls.as(NewsListener.class));
        manager.addSessionListener(calls.as(SessionListener.class));
        manager.addCompetitionListener(calls.as(CompetitionListener.class));
        manager.addContentListener(calls.as(ContentListener.class));
        manager.addUsageListener(calls.as(UsageListener.class));
        manager.addTrackListener(calls.as(TrackListener.class));
        manager.addEntityListener(calls.as(EntityListener.class));
    }

    @After
    public void tearDown() {
        // failuresAreTold has already stopped the server by this point, so there it is stopped a
        // second time.
        server.stop();
    }

    /**
     * Builds a class-to-size map from every onListLoaded call, where argument 0 is the list's
     * class and argument 1 the list. A later call for the same class overwrites the earlier size,
     * so the map holds one entry per class, e.g. Album.class to 3.
     */
    private Map<Class<?>, Integer> listsLoaded() {
        Map<Class<?>, Integer> sizes = new HashMap<Class<?>, Integer>();
        for (Object[] loaded : calls.of("onListLoaded")) {
            sizes.put((Class<?>) loaded[0], ((ArrayList<?>) loaded[1]).size());
        }
        return sizes;
    }

    @Test
    public void listRequestsAreStoredAndTold() {
        manager.requestAlbumsSync();
        manager.requestChartSync();
        manager.requestLocalChartsSync();
        manager.requestDiariesSync();
        manager.requestPlaylistsSync();
        manager.requestHeroPlaylistsSync();
        manager.requestNewsSync();
        manager.requestAlertsSync();
        manager.requestHomeSync(5, 4);
        manager.requestNewsItemSync(72);

        // Six entries in listsLoaded means one list arrived for each of the six list requests; the
        // four other callbacks are each expected exactly once.
        TestSupport.await(() -> listsLoaded().size() == 6 && calls.of("onHomeContentLoaded").size() == 1
                && calls.of("onNewsLoaded").size() == 1 && calls.of("onAlertsLoaded").size() == 1
                && calls.of("onNewsItemLoaded").size() == 1);
        assertEquals(Map.of(Album.class, 3, Chart.class, 5, LocalChart.class, 2, Diary.class, 2, Playlist.class, 6,
                HeroPlaylist.class, 2), listsLoaded());
        // The home callback's second argument is expected to hold 4 items and its fourth 5.
        Object[] home = calls.of("onHomeContentLoaded").get(0);
        assertEquals(4, ((ArrayList<?>) home[1]).size());
        assertEquals(5, ((ArrayList<?>) home[3]).size());
        assertEquals(3, ((ArrayList<?>) calls.of("onNewsLoaded").get(0)[0]).size());
        assertEquals(4, ((ArrayList<?>) calls.of("onAlertsLoaded").get(0)[0]).size());
        assertEquals(72, ((News) calls.of("onNewsItemLoaded").get(0)[0]).getId());

        // The same content is read back from the local SyncClient, so each request must have been
        // written to the store as well as reported.
        SyncClient db = manager.getSyncClient();
        assertEquals("Harbour Lights", db.getAlbum(1).getTitle());
        // Chart 11 is reached through the manager's stored-collection lookup rather than the
        // client, and must come back with its 3 tracks.
        assertEquals(3, manager.getStoredCollectionByType(11, "Charts").getTracks().size());
        assertNotNull(db.getLocalChart(21));
        assertNotNull(db.getDiary(32));
        assertEquals(6, db.getPlaylists(0).size());
        assertEquals(2, db.getHeroPlaylists(0).size());
        assertEquals(3, db.getNews(0).size());
        assertEquals("GB", db.getAlerts().get(1).getCode());
    }

    @Test
    public void failuresAreTold() {
        // Asks for an id the server rejects, so the failure callback is taken instead of
        // onNewsItemLoaded.
        manager.requestNewsItemSync(99);
        Object[] newsItem = calls.await("onNewsItemFailed");
        // The id comes back boxed as a Long, so the expected value is written 99L; a plain 99
        // would box to Integer and never equal it.
        assertEquals(99L, newsItem[0]);
        // with the server's message
        assertTrue((String) newsItem[1], ((String) newsItem[1]).endsWith(": No such newsitem"));

        // With the server down, every following request fails at the connection rather than with a
        // server message.
        server.stop();
        manager.requestAlbumsSync();
        manager.requestNewsSync();
        manager.requestHomeSync(5, 4);
        manager.requestAlertsSync();
        // Waits on the alerts failure, the last request sent, then checks the three earlier
        // failures directly.
        TestSupport.await(() -> calls.of("onAlertsFailed").size() == 1);
        // For a list, the failure callback names the list's class in its first argument.
        assertEquals(Album.class, calls.of("onListFailed").get(0)[0]);
        assertEquals(1, calls.of("onNewsFailed").size());
        assertEquals(1, calls.of("onHomeContentFailed").size());
    }

    @Test
    public void requestsRefusedForNoSessionAreResentAfterLoginAndTheCompetitionEntered() throws Exception {
        Competition offered = Competition.fromJson(new JSONObject().put("id", 81));
        manager.submitCompetition(offered);
        manager.requestContentSync();
        manager.requestLockedPlaylistSync();
        // Both content requests are refused for lack of a session. The second onAuthError call is
        // expected to carry the single argument 2, and neither request is reported as failed.
        TestSupport.await(() -> calls.of("onAuthError").size() == 2);
        assertArrayEquals(new Object[]{2}, calls.of("onAuthError").get(1));
        assertTrue(calls.of("onContentFailed").isEmpty() && calls.of("onListFailed").isEmpty());
        // the entry needs an account
        assertSame(offered, calls.await("onSubmitFailed")[0]);

        // Registers and logs in a local account; after login, the held content and locked-playlist
        // requests are expected to be sent again and succeed.
        manager.register(LoginType.Local, "ann@example.com", "secret1", "27820000001", null);
        manager.login(LoginType.Local, "ann@example.com", "secret1", "key");
        Competition competition = (Competition) calls.await("onContentLoaded")[0];
        assertEquals(81, competition.getId());
        calls.await("onListLoaded");
        // Only the locked playlists appear, with 3 items, since no other list is requested in this
        // test.
        assertEquals(Map.of(LockedPlaylist.class, 3), listsLoaded());
        assertNotNull(manager.getSyncClient().getLockedPlaylist(63));

        // Submitting the same competition again, now that a session exists, is expected to
        // succeed.
        manager.submitCompetition(competition);
        assertEquals(81, ((Competition) calls.await("onContentSubmitted")[0]).getId());
    }

    @Test
    public void seedTestDataFillsTenOfEachCollection() {
        // Seeded ids run from 0 to 9 for each of the four kinds, each collection holding 10
        // tracks; id 10 is one past the end and gives null.
        manager.seedTestData();
        for (String kind : new String[]{"Albums", "Charts", "Diaries", "Playlists"}) {
            for (long id = 0; id < 10; id++) {
                assertEquals(10, manager.getStoredCollectionByType(id, kind).getTracks().size());
            }
            assertNull(manager.getCollectionByType(10, kind));
        }
        assertEquals(10, manager.getSyncClient().getCharts(0).size());
    }

    /**
     * Wraps a track and its tracklist in a CacheItem keyed by the track's URL. Hashtable refuses
     * null values, so both must be non-null, and the track must have its URL set.
     */
    private static CacheItem item(Track track, Tracklist tracklist) {
        Hashtable<String, Object> values = new Hashtable<String, Object>();
        values.put("Track", track);
        values.put("Tracklist", tracklist);
        return new CacheItem(track.getUrl(), values, false);
    }

    /** The manager's reports of that track's download. */
    private List<Object[]> finished(Track track) {
        // Matches by identity with ==, so only the very Track object passed in counts, not an
        // equal copy. Argument 1 is expected true for a completed download and false for the
        // cancelled one below.
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : calls.of("onTrackDownloadFinished")) {
            if (call[0] == track) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Sums the count column of every PlaylistDownload activity row whose item_id is the given
     * tracklist id, closing the cursor afterwards; one download of playlist 41 gives 1.
     */
    private int playlistDownloads(long tracklistId) {
        int count = 0;
        Cursor rows = manager.getSyncClient().loadActivities(0);
        while (rows.moveToNext()) {
            if (rows.getString(rows.getColumnIndexOrThrow("type")).equals("PlaylistDownload")
                    && rows.getLong(rows.getColumnIndexOrThrow("item_id")) == tracklistId) {
                count += rows.getInt(rows.getColumnIndexOrThrow("count"));
            }
        }
        rows.close();
        return count;
    }

    @Test
    public void downloadedTracksAreReportedRecordedAndRemoved() {
        // The loaded album arrives as the second argument of onEntityLoaded.
        manager.requestAlbumSync(1);
        Album album = (Album) calls.await("onEntityLoaded")[1];
        Track first = album.getTracks().get(0);
        Track second = album.getTracks().get(1);
        CacheItem firstItem = item(first, album);
        // A playlist saved offline with id 41, so the second track's download is expected to be
        // recorded as an activity, unlike the album's.
        Playlist offline = new Playlist();
        offline.setId(41);
        offline.setSavedOffline(true);
        CacheItem secondItem = item(second, offline);

        manager.queueTrackDownload(firstItem);
        // Checked right after queueing, without waiting, so the queue change is expected to be
        // reported at once.
        assertEquals(1, calls.of("onDownloadQueueChanged").size());
        TestSupport.await(() -> !finished(first).isEmpty());
        assertEquals(true, finished(first).get(0)[1]);
        // Takes the last progress report, expected to be for the first track at 100 percent. Its
        // fourth argument should be 256 * 1024 = 262144 bytes, the size of the file written to the
        // cache path.
        Object[] progress = calls.of("onTrackProgress").get(calls.of("onTrackProgress").size() - 1);
        assertSame(first, progress[0]);
        assertEquals(100, progress[1]);
        assertEquals(256 * 1024L, progress[3]);
        assertEquals(256 * 1024L, new File(manager.getCachedTrackPath(firstItem)).length());

        // only a tracklist saved offline records its download
        manager.queueTrackDownload(secondItem);
        TestSupport.await(() -> playlistDownloads(41) > 0);
        // Exactly one download is recorded for playlist 41 and none for album 1.
        assertEquals(1, playlistDownloads(41));
        assertEquals(0, playlistDownloads(1));
        assertEquals(true, finished(second).get(0)[1]);
        assertTrue(manager.isTrackDownloaded(secondItem) && manager.isTrackCached(secondItem));
        assertEquals(2, manager.getCachedTrackCount());

        manager.markCachedTrackUsed(firstItem);
        assertTrue(manager.isTrackDownloaded(firstItem));
        // removeCachedTrack clears the downloaded state but keeps the cache date;
        // deleteCachedTrack then drops the date as well.
        manager.removeCachedTrack(firstItem);
        assertFalse(manager.isTrackDownloaded(firstItem));
        assertNotNull(manager.getCachedTrackDate(firstItem));
        manager.deleteCachedTrack(firstItem);
        assertNull(manager.getCachedTrackDate(firstItem));
        // Two onTrackRemoved calls are expected, the second for the first track, leaving one
        // cached track.
        TestSupport.await(() -> calls.of("onTrackRemoved").size() == 2);
        assertSame(first, calls.of("onTrackRemoved").get(1)[0]);
        assertEquals(1, manager.getCachedTrackCount());

        // The path is taken before clearing, so the file's absence can be checked afterwards.
        File secondFile = new File(manager.getCachedTrackPath(secondItem));
        manager.clearMusicCache();
        assertFalse(manager.hasCachedTracks());
        assertFalse(manager.isTrackDownloaded(secondItem) || secondFile.exists());
    }

    @Test
    public void updateTrackDownloadsCancelsTheRunningDownloadAndDequeuesTheRest() throws Exception {
        Playlist playlist = new Playlist();
        Track stalled = new Track();
        Track waiting = new Track();
        waiting.setUrl(server.getBaseUrl() + "/media/track-102.mp3");
        // Port 0 on loopback picks a free port. The socket accepts connections into its backlog
        // but never reads or replies, so the stalled track's download hangs until the socket
        // closes at the end of the try block.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // a server that never answers keeps the first download running
            stalled.setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/media/track-101.mp3");
            playlist.getTracks().add(stalled);
            playlist.getTracks().add(waiting);
            manager.queueTrackDownload(item(stalled, playlist));
            manager.queueTrackDownload(item(waiting, playlist));
            // Waits until the first track is downloading and the second is queued behind it.
            TestSupport.await(() -> stalled.isDownloading() && waiting.isQueued());

            // Expected to cancel the running download and take the queued track out of the queue,
            // reporting it through onTrackRemoved.
            manager.updateTrackDownloads(playlist);
            assertFalse(stalled.isDownloading());
            assertFalse(waiting.isQueued());
            assertSame(waiting, calls.await("onTrackRemoved")[0]);
        }
        // Once the silent socket closes, the stalled download ends and is reported with false; the
        // dequeued track never finishes, and nothing is left in the cache.
        TestSupport.await(() -> !finished(stalled).isEmpty());
        assertEquals(false, finished(stalled).get(0)[1]);
        assertTrue(finished(waiting).isEmpty());
        assertEquals(0, manager.getCachedTrackCount());
    }
}
