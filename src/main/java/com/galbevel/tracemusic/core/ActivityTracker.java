/*
 * Records listening and browsing activity as local database rows and uploads them in rounds.
 * Record methods write a row at once, or, for sessions and playback, keep a start time under
 * dateLock and write a duration row when the matching end or stop call comes. Writes go through
 * background tasks that reach the sync client held by TraceMusicManager. After startDispatch, the
 * single scheduler thread runs this object: each round loads at most ten rows for the logged-in
 * user and submits them. The posted and failed callbacks count down pendingCount, and the next
 * round is scheduled once that count reaches zero.
 */
package com.galbevel.tracemusic.core;

import android.database.Cursor;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.core.data.PlaybackEventMapper;
import com.galbevel.tracemusic.core.db.SyncClient;
import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.PlaybackEvent;
import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.core.model.TrackItem;
import com.galbevel.tracemusic.util.BackgroundTask;
import com.galbevel.tracemusic.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for recording user activities and dispatching them through the TraceMusicManager.
 */
public class ActivityTracker implements ActivityDispatchListener, Runnable {

    /**
     * Created lazily by getInstance; the class-wide synchronized accessor ensures only one is
     * built.
     */
    private static ActivityTracker instance;
    /**
     * Dispatch lifecycle, read and written under stateLock: it starts stopped, startDispatch moves
     * it to started, and run sets it back to stopped when it finds the stopping state.
     */
    private ActivityState state;
    /**
     * Seconds between dispatch rounds, set by startDispatch and reused for every reschedule.
     */
    private long delay;
    /**
     * Posts of the current round still waiting for a posted or failed callback; postActivities
     * sets it and decrementPending counts it down.
     */
    private long pendingCount;
    /**
     * Guards state and delay in startDispatch and run, and the decrement in decrementPending.
     */
    private final Object stateLock = new Object();
    /**
     * Guards sessionStart, playbackStart and playingTrack, so a start and a stop on different
     * threads see the fields change together.
     */
    private final Object dateLock = new Object();
    /**
     * Non-null only while a session is open; startSession sets it and endSession clears it.
     */
    private Date sessionStart;
    /**
     * Set together with playingTrack by recordPlaybackStart and cleared together by stopPlayback;
     * a duration is written only when both are set.
     */
    private Date playbackStart;
    private Track playingTrack;

    private ActivityTracker() {
        state = ActivityState.StateStopped;
        pendingCount = 0;
        // A single thread means scheduled runs of this object never overlap.
        scheduler = Executors.newScheduledThreadPool(1);
    }

    public synchronized static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }

        return instance;
    }

    /**
     * Credits are consumed only for streamed tracks: an offline track played for 120 seconds
     * writes a PlaybackTime row with detail "Offline" and consumes nothing.
     */
    private void recordPlaybackTime(long timeInSeconds, Track track) {
        TraceMusicManager manager = TraceMusicManager.getInstance();

        boolean isOfflineItem = track.isOffline();
        if (!isOfflineItem) {
            manager.consumeCredits(timeInSeconds);
        }

        insertActivity(ActivityType.PlaybackTime, timeInSeconds, DateFormatter.today(), track.getId(), isOfflineItem ? "Offline" : "Online");
    }

    /**
     * Each write helper below packs its arguments into a task and hands it to BackgroundTask, so
     * the database write runs in that task rather than on the caller's thread.
     */
    private void insertActivityLabel(ActivityType type, Date datetime, String label) {
        BackgroundTask.execute(new InsertActivityLabelTask(this, type, datetime, label));
    }

    /**
     * Adjusts a per-type count for the date with no item id; Session, MobiSite and FAQ use this
     * form.
     */
    private void adjustActivityCount(ActivityType type, long adjustValue, Date datetime){
        BackgroundTask.execute(new AdjustCountTask(this, type, datetime, adjustValue));
    }

    /**
     * Adjusts a count keyed by type, date and item id; the playlist and track-skip counters use
     * this form.
     */
    private void adjustActivityCountWithValue(ActivityType type, long adjustValue, Date datetime, long itemId){
        BackgroundTask.execute(new AdjustCountWithValueTask(this, type, datetime, itemId, adjustValue));
    }

    private void insertActivityDetail(ActivityType type, Date datetime, long itemId, String detail) {
        BackgroundTask.execute(new InsertActivityDetailTask(this, type, datetime, detail, itemId));
    }

    /**
     * Writes a row that carries a count, an item id and a text detail such as "Online" or a news
     * title.
     */
    private void insertActivity(ActivityType type, long count, Date datetime, long itemId, String detail) {
        BackgroundTask.execute(new InsertActivityTask(this, type, datetime, itemId, detail, count));
    }

    /**
     * Single thread to process activity queue.
     */
    private ScheduledExecutorService scheduler;

    /**
     * The delay is in seconds, and 0 runs as soon as the thread is free. Each call schedules
     * exactly one run.
     */
    private void scheduleActivityDispatch(long delay) {
        AppLog.debug("UAT", String.format("scheduleActivityDispatch - in %d seconds", delay));

        scheduler.schedule(this, delay, TimeUnit.SECONDS);
    }

    public void recordNewsRead(News item) {
        insertActivity(ActivityType.NewsRead, 1, DateFormatter.today(), item.getId(), item.getTitle());
        AppLog.debug("UAT", String.format("News Read: %d", item.getId()));
    }

    /**
     * Submitting does not wait for the result. The outcome arrives later through onActivityPosted
     * or onActivityPostFailed, which reach this object only through the listener registered in
     * startDispatch. PlaybackTime counts also go to rewards first.
     */
    private void postActivity(PlaybackEvent incoming) {
        AppLog.debug("UAT", String.format("postActivity: %s", incoming.getType().toString()));

        if (incoming.getType() == ActivityType.PlaybackTime) {
            TraceMusicManager manager = TraceMusicManager.getInstance();

            manager.recordPlaybackForRewards(incoming.getCount());
        }

        TraceMusicManager.getInstance().submitPlaybackEvent(incoming);
    }

    /**
     * Overwrites any unfinished playback without recording it; only stopPlayback writes a
     * duration.
     */
    public void recordPlaybackStart(Track track) {
        synchronized (dateLock) {
            playbackStart = new Date();
            playingTrack = track;
        }
        AppLog.debug("UAT", "Playback started: " + DateFormatter.format(playbackStart));
    }

    public void recordTrackPlayed(Track track, TrackItem playlistIn) {
        boolean isOfflineTrack = track.isOffline();
        insertActivity(ActivityType.TrackPlay, 1, DateFormatter.today(), track.getId(), isOfflineTrack ? "Offline" : "Online");
        AppLog.debug("UAT", String.format("Track Played %d", track.getId()));

        // If the first track of a playlist is played increment the playlist play counter
        if (playlistIn == null) {
            return;
        }

        // indexOf returns -1 for a track missing from the list, so only the track at position 0
        // adds a playlist play. A track at index 2 records TrackPlay only.
        boolean isFirst = playlistIn.getTracks().indexOf(track) == 0;

        if (isFirst) {
            adjustActivityCountWithValue(ActivityType.PlaylistPlay, 1, DateFormatter.today(), playlistIn.getId());
            AppLog.debug("UAT", String.format("Tracklist Played %d", playlistIn.getId()));
        }
    }

    public void recordPlaylistDownload(TrackItem playlist) {
        adjustActivityCountWithValue(ActivityType.PlaylistDownload, 1, DateFormatter.today(), playlist.getId());
        AppLog.debug("UAT", String.format("Tracklist downloaded %d", playlist.getId()));
    }

    public void recordPlaylistShared(TrackItem sharedItem, String platform) {
        // Uses the current time rather than today(), and stores the platform as the detail.
        insertActivityDetail(ActivityType.PlaylistShare, new Date(), sharedItem.getId(), platform);
        AppLog.debug("UAT", String.format("Tracklist Shared %d via %s", sharedItem.getId(), platform));
    }

    @Override
    public void onDispatchNotified(long requestId, String error) {

    }

    @Override
    public void onDispatchBatch(long total, ArrayList<LockedPlaylist> lockedPlaylists) {

    }

    /**
     * Settles a row after its post succeeds, then counts down the round. Every path, including the
     * default case, reaches decrementPending.
     */
    @Override
    public void onActivityPosted(PlaybackEvent processed) {
        AppLog.debug("UAT", "postActivity - Success");

        SyncClient client = TraceMusicManager.getInstance().getSyncClient();

        // check if row should be deleted
        // if it is a new day then yes
        if (processed.getDate().before(DateFormatter.today())) {
            client.deleteActivity(processed);
            AppLog.debug("UAT", "postActivity - Deleting db object");
        } else {

            // check if row should be deleted
            // if the activity type is of "HistoricalActivity" delete row
            // else remove sent # activities from count

            switch (processed.getType()) {
                case StreamQuality:
                case DownloadQuality:
                case PlaylistShare:
                case Session:
                    client.removeActivity(processed);
                    AppLog.debug("UAT", "postActivity - Deleting db object");
                    break;
                case PlaylistPlay:
                case TrackSkip:
                case TrackPlay:
                case PlaylistDownload:
                case PlaylistFavourited:
                case PlaylistView:
                case NewsRead:
                case MobiSite:
                case FAQ:
                case PlaybackTime:
                    AppLog.debug("UAT", String.format("postActivity - Reducing activity count for %s id: %d by: %d", processed.getType().toString(), processed.getItemId(), processed.getCount()));
                    // Subtracts only the posted amount, passing a posted count of 3 as -3, so the
                    // row is reduced rather than removed.
                    client.updateActivityCount(processed.getId(), -processed.getCount());
                    break;
                default:
                    break;
            }
        }

        // Decrease pending count
        decrementPending();
    }

    /**
     * Leaves the row unchanged but still counts down, so one failed post cannot hold up the next
     * round.
     */
    @Override
    public void onActivityPostFailed(PlaybackEvent item, String error) {
        AppLog.debug("UAT", String.format("postActivity - API Request Failed - %s", error));

        // Decrease pending count
        decrementPending();
    }

    public void recordStreamQuality(String quality) {
        insertActivityLabel(ActivityType.StreamQuality, new Date(), quality);
        AppLog.debug("UAT", "Stream Quality Changed");
    }

    /**
     * Returns false while already started or stopping, and keeps the earlier delay in that case.
     * The listener is added before the first run, so callbacks from that run's posts reach this
     * object, and the first round is scheduled with no delay.
     */
    public boolean startDispatch(long delay) {
        AppLog.debug("UAT", "startActivityDispatch");

        synchronized (stateLock) {
            // we're not in a lock state so we can continue
            if (state != ActivityState.StateStopped) {
                // we're already started or stopping
                return false;
            }

            state = ActivityState.StateStarted;

            this.delay = delay;
        }

        // add as an activity dispatch listener and start processing by scheduling the first run
        TraceMusicManager.getInstance().addActivityDispatchListener(this);
        AppLog.debug("UAT", "startActivityDispatch - OK");
        scheduleActivityDispatch(0);

        return true;
    }

    /**
     * A second call before endSession keeps the first start time.
     */
    public void startSession() {
        synchronized (dateLock) {
            if (sessionStart != null) {
                return;
            }

            sessionStart = new Date();
        }
        AppLog.debug("UAT", String.format("Session started: %s", DateFormatter.format(sessionStart)));
    }

    public void recordTrackSkipped(Track track) {
        // Used for tracklist -> tracks skipped
        if (track == null) {
            return;
        }
        adjustActivityCountWithValue(ActivityType.TrackSkip, 1, DateFormatter.today(), track.getId());
        AppLog.debug("UAT", String.format("Track Skipped %d", track.getId()));
    }

    public void recordPlaylistFavourited(TrackItem itemBeingFavoured) {
        adjustActivityCountWithValue(ActivityType.PlaylistFavourited, 1, DateFormatter.today(), itemBeingFavoured.getId());
        AppLog.debug("UAT", String.format("Tracklist Favourited %d", itemBeingFavoured.getId()));
    }

    public void recordDownloadQuality(String quality) {
        insertActivityLabel(ActivityType.DownloadQuality, new Date(), quality);
        AppLog.debug("UAT", "Download Quality Changed");
    }

    /**
     * The start is taken and cleared under the lock, so a second call finds null and writes
     * nothing.
     */
    public void endSession() {
        Date sessionStart;
        synchronized (dateLock) {
            if (this.sessionStart == null) {
                return;
            }

            sessionStart = this.sessionStart;
            this.sessionStart = null;
        }

        Date sessionEnd = new Date();
        // Truncates to whole seconds: a start at 10:00:00.000 and an end at 10:05:30.900 give
        // 330900 / 1000 = 330.
        long timeDifferenceInSeconds = (sessionEnd.getTime() - sessionStart.getTime()) / 1000;
        // The row is dated by the session's start, not its end.
        adjustActivityCount(ActivityType.Session, timeDifferenceInSeconds, sessionStart);
        AppLog.debug("UAT", String.format("Session ended: %s --- Duration: %d", DateFormatter.format(sessionStart), timeDifferenceInSeconds));
    }

    public void recordPlaylistViewed(TrackItem itemBeingViewed) {
        adjustActivityCountWithValue(ActivityType.PlaylistView, 1, DateFormatter.today(), itemBeingViewed.getId());
        AppLog.debug("UAT", String.format("Tracklist Viewed %d", itemBeingViewed.getId()));
    }

    /**
     * Copies and clears both fields under the lock, so concurrent stops record the playback only
     * once.
     */
    public void stopPlayback() {

        Track track;
        Date start;

        // Copy
        synchronized (dateLock) {
            if (playbackStart == null || playingTrack == null) {
                return;
            }

            track = playingTrack;
            start = playbackStart;

            playbackStart = null;
            playingTrack = null;
        }

        Date sessionEnd = new Date();
        // Playback of 95.4 seconds records 95.
        long timeDifferenceInSeconds = (sessionEnd.getTime() - start.getTime()) / 1000;
        recordPlaybackTime(timeDifferenceInSeconds, track);
        AppLog.debug("UAT", String.format("Playback stopped: %s --- Duration: %d", DateFormatter.format(sessionEnd), timeDifferenceInSeconds));
    }

    public void recordMobiSite() {
        adjustActivityCount(ActivityType.MobiSite, 1, DateFormatter.today());
        AppLog.debug("UAT", "Mobisite opened");
    }

    public void recordFaq() {
        adjustActivityCount(ActivityType.FAQ, 1, DateFormatter.today());
        AppLog.debug("UAT", "FAQ opened");
    }

    /**
     * Called once per posted or failed callback. In a round of 10 posts, the ninth callback leaves
     * 1 and the tenth leaves 0, which schedules the next round after delay.
     */
    public void decrementPending() {
        boolean pending = true;

        synchronized (stateLock) {
            pendingCount -= 1;
            pending = pendingCount != 0;
        }

        if (!pending) {
            scheduleActivityDispatch(delay);
        }
    }

    /**
     * Each exit path schedules the next run itself, or leaves that to the callbacks once posts are
     * out.
     */
    private void postActivities() {
        AppLog.debug("UAT", "postActivities");

        TraceMusicManager m = TraceMusicManager.getInstance();
        SyncClient client = m.getSyncClient();
        long activitySent = 0;

        if (!m.isLoggedIn()) {

            // schedule
            scheduleActivityDispatch(delay);

            return;
        }

        // Load rows from database
        Cursor currentEvents = client.loadActivities(m.getUserId());

        // reset the pending count to the current count of items to send
        pendingCount = currentEvents.getCount();

        if (pendingCount == 0) {
            currentEvents.close();

            // reschedule
            scheduleActivityDispatch(delay);

            return;
        }

        // take a maximum of 10 events from the database cursor
        pendingCount = Math.min(pendingCount, 10);
        activitySent = pendingCount;

        // for each object change call to the api
        if (currentEvents.moveToFirst()) {
            // there are rows to process
            do {
                // Counted down before each post, so the loop stops after the tenth post or at the
                // last row, whichever comes first; with 3 rows it ends when moveToNext fails after
                // the third.
                activitySent -= 1;

                // Send the item to the API with a callback
                PlaybackEvent incoming = PlaybackEventMapper.fromCursor(currentEvents);

                // post to the API
                postActivity(incoming);

                // break if the following cursor entry does not exist
                if (activitySent <= 0 || !currentEvents.moveToNext()) {
                    break;
                }
            } while (true);
        }

        // cleanup cursor
        currentEvents.close();
    }

    /**
     * A scheduled run either ends dispatch or posts a round. In the stopping state it sets
     * stopped, drops the listener and schedules nothing, which ends the loop.
     */
    @Override
    public void run() {

        synchronized (stateLock) {
            if (state == ActivityState.StateStopping) {
                // we're already asked to stop we're done here

                AppLog.debug("UAT", "scheduleActivityDispatch - Stopped");

                state = ActivityState.StateStopped;

                TraceMusicManager.getInstance().removeActivityDispatchListener(this);

                return;
            }
        }

        postActivities();
    }


}
