/*
 * Exercises ActivityTracker against a local API server with a freshly built manager and a
 * logged-in user for each test. The record calls must write rows to the sync database: counters
 * add up within the same type, item and day, while labelled kinds get a new row each time. Session
 * and playback timers must store their seconds once. Dispatch must post rows in batches of ten and
 * settle each row by its kind. Items the server has dropped must be deleted locally after their
 * activities are uploaded. Rows are read back through PlaybackEventMapper and compared as sorted
 * strings.
 */
package com.galbevel.tracemusic.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.data.PlaybackEventMapper;
import com.galbevel.tracemusic.core.db.SyncClient;
import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.PlaybackEvent;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.util.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import musicapi.MusicApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    /**
     * One day in milliseconds, used to date rows on the day before today.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private MusicApiServer server;
    private TraceMusicManager manager;
    private SyncClient db;
    private ActivityTracker tracker;
    private long userId;
    private final Date today = DateFormatter.today();

    @Before
    public void setUp() throws Exception {
        server = MusicApiServer.start();
        // newManager drops the singletons of the previous test, so the tracker fetched below is
        // bound to this test's manager and server.
        manager = TestSupport.newManager(server.getBaseUrl());
        db = manager.getSyncClient();
        tracker = ActivityTracker.getInstance();
        // Rows are written under this id; rows() reads only this user's rows.
        userId = Calls.login(manager, "ann@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Track track(long id) {
        Track track = new Track();
        track.setId(id);
        return track;
    }

    /** The user's rows, sorted, as "type item setting count", marked when dated before today. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = db.loadActivities(userId);
        while (cursor.moveToNext()) {
            PlaybackEvent row = PlaybackEventMapper.fromCursor(cursor);
            rows.add((row.getDate().before(today) ? "earlier " : "") + row.getType() + " " + row.getItemId() + " "
                    + row.getSetting() + " " + row.getCount());
        }
        cursor.close();
        Collections.sort(rows);
        return rows;
    }

    /**
     * Sorts the expected rows and polls until the database matches. If the wait times out, the
     * AssertionError from await is caught and assertEquals runs again, so the report shows the
     * actual rows. With no arguments, it waits until the user has no rows left.
     */
    private void awaitRows(String... expected) {
        List<String> sorted = new ArrayList<String>(List.of(expected));
        Collections.sort(sorted);
        try {
            TestSupport.await(() -> rows().equals(sorted));
        } catch (AssertionError e) {
            assertEquals(sorted, rows());
        }
    }

    @Test
    public void recordCallsAddToCountersOfTheSameTypeItemAndDayAndInsertLabels() {
        // Yesterday's row stays separate, as "earlier MobiSite 0 null 5", while the two calls
        // today make a new row with count 2.
        db.adjustActivityCount(ActivityType.MobiSite, userId, new Date(today.getTime() - DAY), 5);
        // another user's row of the same kind and day is not added to
        db.adjustActivityCount(ActivityType.MobiSite, userId + 1, today, 7);
        Playlist playlist = new Playlist();
        playlist.setId(41);
        Track first = track(101);
        Track second = track(102);
        playlist.getTracks().add(first);
        playlist.getTracks().add(second);

        // Track plays in a playlist give one Online row per call, so 101 appears twice with count
        // 1. The three plays inside playlist 41 leave its play counter at 2.
        tracker.recordTrackPlayed(first, playlist);
        tracker.recordTrackPlayed(first, playlist);
        tracker.recordTrackPlayed(second, playlist);
        tracker.recordTrackPlayed(second, null);
        tracker.recordTrackSkipped(second);
        tracker.recordTrackSkipped(second);
        tracker.recordTrackSkipped(first);
        // A null track adds no row; the skips give only 102 with count 2 and 101 with count 1.
        tracker.recordTrackSkipped(null);
        tracker.recordPlaylistDownload(playlist);
        tracker.recordPlaylistFavourited(playlist);
        tracker.recordPlaylistViewed(playlist);
        tracker.recordPlaylistShared(playlist, "Twitter");
        tracker.recordNewsRead(new News(71, "Tour", "", "", new Date()));
        // Quality settings are labels: the two "High" calls give two rows of 1 rather than one row
        // of 2.
        tracker.recordStreamQuality("High");
        tracker.recordStreamQuality("High");
        tracker.recordDownloadQuality("Low");
        tracker.recordMobiSite();
        tracker.recordMobiSite();
        tracker.recordFaq();

        awaitRows("TrackPlay 101 Online 1", "TrackPlay 101 Online 1", "TrackPlay 102 Online 1",
                "TrackPlay 102 Online 1", "PlaylistPlay 41 null 2", "TrackSkip 102 null 2", "TrackSkip 101 null 1",
                "PlaylistDownload 41 null 1", "PlaylistFavourited 41 null 1", "PlaylistView 41 null 1",
                "PlaylistShare 41 Twitter 1", "NewsRead 71 Tour 1", "StreamQuality 0 High 1",
                "StreamQuality 0 High 1", "DownloadQuality 0 Low 1", "earlier MobiSite 0 null 5",
                "MobiSite 0 null 2", "FAQ 0 null 1");
        // Nothing is stored under user 0, so calls made without an explicit user go to the
        // logged-in one.
        Cursor others = db.loadActivities(0);
        assertEquals(0, others.getCount());
        others.close();
    }

    @Test
    public void sessionAndPlaybackStoreTheirSecondsOnce() throws Exception {
        // Starts with 100 credits, so the drop at the end equals the streamed seconds.
        manager.setCredits(100);
        tracker.startSession();
        tracker.recordPlaybackStart(track(101));
        // Sleeps past one second, so the stored duration is 1 or 2 whole seconds, as the patterns
        // allow.
        Thread.sleep(1100);
        // ignored while the session is open
        tracker.startSession();
        // The second stopPlayback and the second endSession each add nothing; the wait below
        // expects exactly two rows.
        tracker.stopPlayback();
        tracker.stopPlayback();
        tracker.endSession();
        tracker.endSession();

        TestSupport.await(() -> rows().size() == 2);
        List<String> rows = rows();
        assertTrue(rows.get(0), rows.get(0).matches("PlaybackTime 101 Online [12]"));
        // counted from the first start
        assertTrue(rows.get(1), rows.get(1).matches("Session 0 null [12]"));
        // streamed playback uses up credits
        long played = Long.parseLong(rows.get(0).replace("PlaybackTime 101 Online ", ""));
        assertEquals(100 - played, manager.getCurrentUser().getCredits());
    }

    @Test
    public void dispatchPostsBatchesOfTenAndSettlesEachRowByItsKind() {
        Date yesterday = new Date(today.getTime() - DAY);
        // Before the first batch there are 13 rows: yesterday's TrackPlay counter of 4, today's
        // MobiSite counter of 3, PlaybackTime of 120 seconds, and ten StreamQuality labels, Q0 to
        // Q9.
        db.adjustItemActivityCount(ActivityType.TrackPlay, userId, yesterday, 101, 4);
        db.adjustActivityCount(ActivityType.MobiSite, userId, today, 3);
        db.insertActivity(ActivityType.PlaybackTime, userId, today, 101, "Online", 120);
        for (int i = 0; i < 10; i++) {
            db.insertActivity(ActivityType.StreamQuality, userId, new Date(), 0, "Q" + i, 1);
        }
        manager.setCredits(5000);

        // two more of each row are recorded while its first post is on the way
        Set<Long> grown = new HashSet<Long>();
        // The grown set makes each row grow only on its first post, so the second batch sends
        // exactly what is left.
        Calls calls = new Calls().onCall("onActivityPosted", args -> {
            long row = ((PlaybackEvent) args[0]).getId();
            if (grown.add(row)) {
                db.updateActivityCount(row, 2);
            }
        });
        manager.addUsageListener(calls.as(UsageListener.class));
        // registered before the tracker, so it hears of each post first
        manager.addActivityDispatchListener(calls.as(ActivityDispatchListener.class));
        // The argument is the pause between batches in seconds; a second start while dispatch is
        // running is refused.
        assertTrue(tracker.startDispatch(2));
        assertFalse(tracker.startDispatch(2));

        TestSupport.await(() -> calls.of("onActivityPosted").size() >= 10);
        // the next batch waits 2 seconds; nothing more is posted before
        long quiet = System.currentTimeMillis() + 500;
        TestSupport.await(() -> System.currentTimeMillis() > quiet);
        assertEquals(10, calls.of("onActivityPosted").size());
        // earlier days deleted, labels removed, counters reduced by what was sent
        assertEquals(List.of("MobiSite 0 null 2", "PlaybackTime 101 Online 2", "StreamQuality 0 Q7 1",
                "StreamQuality 0 Q8 1", "StreamQuality 0 Q9 1"), rows());
        Object[] rewards = calls.await("onDispatchBatch");
        assertEquals(120L, rewards[0]);
        assertEquals(3, ((ArrayList<?>) rewards[1]).size());
        // the reply's remaining count is the new balance
        assertEquals(0, manager.getCurrentUser().getCredits());
        assertEquals(1, calls.of("onCreditsLow").size());

        // The second batch sends the remaining five rows, 10 + 5 = 15 posts in all, and then the
        // user has no rows.
        awaitRows();
        assertEquals(15, calls.of("onActivityPosted").size());
        // the server counted the plays under the track, not the local row
        long asked = manager.getTrackPlayCount(101);
        // The play count asked for track 101 is 4, the counter from yesterday's row.
        assertArrayEquals(new Object[]{asked, 4L}, calls.await("onValueLoaded"));
    }

    @Test
    public void itemsTheServerNoLongerHasAreDeletedAndTheirActivitiesUploaded() {
        Album album = new Album();
        album.setId(99);
        db.insertAlbums(new ArrayList<Album>(List.of(album)));
        // Two PlaylistView rows are made, for items 1 and 99; only item 99 is tied to the album
        // that the sync removes.
        db.adjustItemActivityCount(ActivityType.PlaylistView, userId, today, 1, 1);
        db.adjustItemActivityCount(ActivityType.PlaylistView, userId, today, 99, 2);
        Calls calls = new Calls();
        manager.addActivityDispatchListener(calls.as(ActivityDispatchListener.class));

        // Syncing album 99 finds it gone from the server, so the local album is deleted and only
        // its activity row, with count 2, is posted.
        manager.requestAlbumSync(99);
        PlaybackEvent uploaded = (PlaybackEvent) calls.await("onActivityPosted")[0];
        assertNull(db.getAlbum(99));
        assertEquals(99, uploaded.getItemId());
        assertEquals(2, uploaded.getCount());
        assertEquals(1, calls.of("onActivityPosted").size());
    }
}
