package com.galbevel.tracemusic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galbevel.tracemusic.TraceMusicApplication;
import com.galbevel.tracemusic.core.cache.CacheItem;
import com.galbevel.tracemusic.core.cache.CacheListener;
import com.galbevel.tracemusic.core.cache.CacheResult;
import com.galbevel.tracemusic.core.cache.CacheStore;
import com.galbevel.tracemusic.core.db.SyncClient;
import com.galbevel.tracemusic.core.db.SyncListener;
import com.galbevel.tracemusic.core.db.TrackCursorMapper;
import com.galbevel.tracemusic.core.login.LoginType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.Feature;
import com.galbevel.tracemusic.core.model.HeroPlaylist;
import com.galbevel.tracemusic.core.model.LocalChart;
import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.PlaybackEvent;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.Track;
import com.galbevel.tracemusic.core.model.TrackEvent;
import com.galbevel.tracemusic.core.model.Tracklist;
import com.galbevel.tracemusic.core.model.UserSession;
import com.galbevel.tracemusic.core.request.AccountDetailsRequest;
import com.galbevel.tracemusic.core.request.AccountValueRequest;
import com.galbevel.tracemusic.api.request.AlbumDetailsMethod;
import com.galbevel.tracemusic.core.request.AlbumsRequest;
import com.galbevel.tracemusic.api.request.ApiClient;
import com.galbevel.tracemusic.api.request.ApiRequest;
import com.galbevel.tracemusic.core.request.ChartDetailRequest;
import com.galbevel.tracemusic.core.request.ChartInfoRequest;
import com.galbevel.tracemusic.core.request.ChartsRequest;
import com.galbevel.tracemusic.core.request.CompetitionSubmitRequest;
import com.galbevel.tracemusic.core.request.ContentRequest;
import com.galbevel.tracemusic.core.request.DiariesRequest;
import com.galbevel.tracemusic.core.request.DiaryDetailRequest;
import com.galbevel.tracemusic.core.request.FeaturesRequest;
import com.galbevel.tracemusic.core.request.HeroPlaylistDetailRequest;
import com.galbevel.tracemusic.core.request.HeroPlaylistsRequest;
import com.galbevel.tracemusic.core.request.HomeRequest;
import com.galbevel.tracemusic.core.request.LocalChartDetailRequest;
import com.galbevel.tracemusic.core.request.LocalChartsRequest;
import com.galbevel.tracemusic.core.request.LoginRequest;
import com.galbevel.tracemusic.core.request.NewsDetailRequest;
import com.galbevel.tracemusic.core.request.NewsListRequest;
import com.galbevel.tracemusic.core.request.PlaylistDetailRequest;
import com.galbevel.tracemusic.api.request.PlaylistRequest;
import com.galbevel.tracemusic.api.request.PlaylistsMethod;
import com.galbevel.tracemusic.api.request.PostUserActivityMethod;
import com.galbevel.tracemusic.api.request.RecordPlaybackForRewardsMethod;
import com.galbevel.tracemusic.api.request.RegisterUserMethod;
import com.galbevel.tracemusic.api.request.RequestException;
import com.galbevel.tracemusic.api.request.RequestListener;
import com.galbevel.tracemusic.api.request.RewardRequest;
import com.galbevel.tracemusic.api.request.RewardUpdateRequest;
import com.galbevel.tracemusic.core.request.SearchRequest;
import com.galbevel.tracemusic.core.request.UserPlaylistsRequest;
import com.galbevel.tracemusic.util.BackgroundTask;
import com.galbevel.tracemusic.tracking.PageTracker;
import com.galbevel.util.ListenerList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.message.AbstractHttpMessage;
import org.json.JSONObject;

/**
 * Singleton that ties together the API client, the local database, the
 * on-disk caches, the user state and the listener notifications.
 */
public class TraceMusicManager
        implements CacheListener, SyncListener, RequestListener {

    // singleton instance
    private static TraceMusicManager instance;

    // Maximum number of track skips allowed within the tracking window
    private final int skipLimit = 6;

    private final int creditThreshold = 6;

    // Length of the skip tracking window, in seconds
    private final long skipTrackingInterval = 3600L;

    private final long oneDayInSeconds = 86400L;

    // environment used until a staging login saves another
    private static final String PRODUCTION_URL = "https://api.music.example/DavinciAPI/ContentService/davinci";

    // pending outbound requests
    private ArrayList<ApiRequest> pendingRequests = new ArrayList<ApiRequest>();

    // mutex protecting pending outbound requests
    private final Object pendingLock = new Object();

    private LoginType loginType = LoginType.Local;

    private String username = "";

    private String password = "";

    private String sessionKey = "";

    private String pushId = "";

    // current user
    private UserSession user = null;

    // user id text
    private String userIdText = "";

    // mutex protecting user
    private final Object userLock = new Object();

    // indicates that offline playback mode is in use
    private boolean offlineMode = false;

    // indicates that background synchronization is enabled
    private boolean syncEnabled = true;

    // application context
    private WeakReference<Context> context;

    private ListenerList<ModelChangeListener> modelChangeListeners;

    private ListenerList<ContentListener> contentListeners;

    private ListenerList<TerritoryListener> territoryListeners;

    private ListenerList<FeatureListener> featureListeners;

    private ListenerList<NewsListener> newsListeners;

    private ListenerList<CompetitionListener> competitionListeners;

    private ListenerList<EntityListener> entityListeners;

    private ListenerList<SessionListener> sessionListeners;

    private ListenerList<ChartListener> chartListeners;

    private ListenerList<ActivityDispatchListener> activityDispatchListeners;

    private ListenerList<UsageListener> usageListeners;

    private ListenerList<SearchListener> searchListeners;

    private ListenerList<TrackListener> trackListeners;

    // API client to talk to the server
    private ApiClient apiClient;

    // sync client to talk to the local database
    private SyncClient syncClient;

    // cache store associated with thumbnail images
    private CacheStore imageCache;

    // cache store associated with audio files
    private CacheStore musicCache;

    // set of request types that are currently pending
    private HashSet<String> pendingTypes;

    // network state tracker
    private NetworkMonitor networkMonitor;

    // settings storage
    private SettingsStore settingsStore;

    /**
     * Constructor that guarantees all dependent services are constructed and
     * initialized.
     */
    private TraceMusicManager() {
        // figure out the context to use for this object
        Context ctx = TraceMusicApplication.getInstance().getApplicationContext();

        this.context = new WeakReference<Context>(ctx);

        // create each of the listener sets to be empty
        this.modelChangeListeners = new ListenerList<ModelChangeListener>();
        this.contentListeners = new ListenerList<ContentListener>();
        this.territoryListeners = new ListenerList<TerritoryListener>();
        this.featureListeners = new ListenerList<FeatureListener>();
        this.newsListeners = new ListenerList<NewsListener>();
        this.competitionListeners = new ListenerList<CompetitionListener>();
        this.entityListeners = new ListenerList<EntityListener>();
        this.sessionListeners = new ListenerList<SessionListener>();
        this.chartListeners = new ListenerList<ChartListener>();
        this.activityDispatchListeners = new ListenerList<ActivityDispatchListener>();
        this.usageListeners = new ListenerList<UsageListener>();
        this.searchListeners = new ListenerList<SearchListener>();
        this.trackListeners = new ListenerList<TrackListener>();

        // configure and create the API client associated with the server
        this.apiClient = new ApiClient(ctx.getSharedPreferences("userprefs", Context.MODE_PRIVATE)
                .getString("env", PRODUCTION_URL));

        // make sure the API client routes async notifications to the singleton implementation
        this.apiClient.setListener(this);

        // create the synchronization client associated with the local sync database
        this.syncClient = new SyncClient(ctx);

        // make sure the sync client routes events to the singleton implementation
        this.syncClient.setListener(this);

        String imagePath = ctx.getCacheDir().getAbsolutePath() + "/ImageCache";

        // open up an on-disk cache for image storage
        this.imageCache = new CacheStore(ctx, imagePath, 4);

        String musicPath = ctx.getCacheDir().getAbsolutePath() + "/MusicCache";

        // open up an on-disk cache for music file storage
        this.musicCache = new CacheStore(ctx, musicPath, 1);

        this.pendingTypes = new HashSet<String>();

        // create the network state tracker
        this.networkMonitor = new NetworkMonitor(ctx);

        // create the settings store
        this.settingsStore = new SettingsStore(ctx);

        // open up the music cache store
        this.openMusicCache();

        this.loadUserPrefs();
        this.loadCredentials();

        this.updateEnvironment(this.username);
    }

    /**
     * Retrieves the application context.
     *
     * @return application context
     */
    private Context getContext() {
        return this.context.get();
    }

    /**
     * Obtains the authentication key for the current environment.
     *
     * @return authorization key for the current environment
     */
    private String getAuthKey() {
        if (this.isStagingEnvironment()) {
            return "STAGING_AUTH_KEY";
        } else {
            return "PRODUCTION_AUTH_KEY";
        }
    }

    /**
     * Flushes out the currently logged-in user to storage.
     */
    private void saveUserPrefs() {

        // obtain the current user in JSON form
        JSONObject userObj = null;

        synchronized (this.userLock) {

            if (this.user != null) {
                userObj = this.user.toJson();
            }
        }

        String userText = null;

        if (userObj != null) {
            userText = userObj.toString();
        }

        SharedPreferences userPrefs = this.getContext()
                .getSharedPreferences("userprefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = userPrefs.edit();

        // save the user object in prefs
        editor.putString("user", userText);

        editor.apply();
    }

    /**
     * Loads the persisted user object and push id from storage.
     */
    private void loadUserPrefs() {

        // obtain shared preferences
        SharedPreferences userPrefs = this.getContext()
                .getSharedPreferences("userprefs", Context.MODE_PRIVATE);

        // obtain the stored user from persisted state
        String userText = userPrefs.getString("user", null);

        this.pushId = userPrefs.getString("pushid", "");

        if (userText != null) {

            try {

                // create the JSON object based on stored user data
                JSONObject userObj = new JSONObject(userText);

                if (userObj != null) {

                    synchronized (this.userLock) {

                        this.user = UserSession.fromJson(userObj);
                        this.userIdText = Long.toString(this.user.getUserId());
                    }
                }
            } catch (Exception e) {
                // don't worry about it
            }
        }
    }

    private void loadCredentials() {
        SharedPreferences credPrefs = this.getContext()
                .getSharedPreferences("credprefs", Context.MODE_PRIVATE);

        this.loginType = LoginType.fromOrdinal(
                credPrefs.getInt("logintype", LoginType.Local.ordinal()));

        this.username = credPrefs.getString("username", "");
        this.password = credPrefs.getString("pword", "");
        this.sessionKey = credPrefs.getString("key", "");
    }

    /**
     * Causes all pending outbound requests to be issued by API client.
     */
    private void flushPendingRequests() {

        ArrayList<ApiRequest> swap = null;

        synchronized (this.pendingLock) {

            if (this.pendingRequests.size() > 0) {

                // create a copy to iterate on
                swap = new ArrayList<ApiRequest>(this.pendingRequests);

                // clear out the pending request list
                this.pendingRequests.clear();
            }
        }

        if (swap != null) {

            // fire off each request separately
            for (ApiRequest req : swap) {
                this.apiClient.execute(req);
            }
        }
    }

    /**
     * Clears out any pending outbound requests.
     */
    private void clearPendingRequests() {
        synchronized (this.pendingLock) {

            for (ApiRequest req : this.pendingRequests) {
                // remove from pending set
                this.pendingTypes.remove(req.getClass().getSimpleName());
            }

            // clear the pending request list
            this.pendingRequests.clear();
        }
    }

    /**
     * Obtains the singleton instance associated with this class.
     *
     * @return The TraceMusicManager object associated with the application.
     */
    public static TraceMusicManager getInstance() {

        if (TraceMusicManager.instance == null) {
            // construct the instance

            TraceMusicManager.instance = new TraceMusicManager();
        }

        return TraceMusicManager.instance;
    }

    /**
     * Retrieves the current territory id as a string.
     *
     * @param context the context used to obtain preferences
     * @return String representing the current territory id
     */
    private String getTerritoryId(Context context) {

        SharedPreferences prefs
                = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("TerritoryId", "227");
    }

    /**
     * Sets the current territory id.
     *
     * @param context     the context used to obtain preferences
     * @param territoryId the new territory id string
     */
    private void setTerritoryId(Context context, String territoryId) {

        SharedPreferences prefs
                        = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("TerritoryId", territoryId);

        editor.commit();
    }

    /**
     * Notifies the track listener(s) that a track was removed.
     *
     * @param track the track in question
     */
    private void notifyTrackRemoved(Track track) {

        for (TrackListener listener : this.trackListeners) {

            if (listener != null) {
                listener.onTrackRemoved(track);
            }
        }
    }

    /**
     * Notifies the track listener(s) regarding download progress.
     *
     * @param track   the track that is being downloaded
     * @param percent percentage completed
     * @param current progress value
     * @param total   total value
     */
    private void notifyTrackProgress(Track track, int percent, long current, long total) {
        for (TrackListener listener : trackListeners) {
            if (listener != null) {
                listener.onTrackProgress(track, percent, current, total);
            }
        }
    }

    /**
     * Notify download completion status to the track listener(s).
     *
     * @param track   The track in question
     * @param success Indicates whether or not the download finished successfully
     */
    private void notifyTrackStatus(Track track, boolean success) {

        // notify listeners regarding the nature of the completion condition
        for (TrackListener listener : this.trackListeners) {

            if (listener != null) {
                listener.onTrackDownloadFinished(track, success);
            }
        }
    }

    /**
     * Returns whether the number of events of the given type within the skip
     * tracking window is below the limit.
     */
    private boolean isBelowSkipLimit(long id, String type, int limit) {
        Cursor cursor = this.syncClient.queryEvents(id, type, this.skipTrackingInterval);
        int count = cursor.getCount();
        cursor.close();
        return count < limit;
    }

    /**
     * Obtains the preferred streaming audio quality.
     *
     * @param context the context used to obtain preferences
     * @return String representing the stream audio quality
     */
    private String getStreamQuality(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString
                ("StreamAudioQuality", "Low");
    }

    /**
     * Sets the preferred streaming audio quality.
     *
     * @param context the context used to obtain preferences
     * @param quality the preferred stream audio quality
     */
    private void setStreamQuality(Context context, String quality) {
        SharedPreferences prefs
                        = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("StreamAudioQuality", quality);

        editor.commit();
    }

    /**
     * Obtains the preferred downloading (offline) audio quality.
     *
     * @param context the context used to obtain preferences
     * @return String representing the download audio quality
     */
    private String getDownloadQuality(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString("DownloadAudioQuality", "Low");
    }

    /**
     * Sets the preferred download (offline) audio quality.
     *
     * @param context the context used to obtain preferences
     * @param quality the preferred download audio quality
     */
    private void setDownloadQuality(Context context, String quality) {
        SharedPreferences prefs
                        = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("DownloadAudioQuality", quality);

        editor.commit();
    }

    /**
     * Notifies the usage listener(s) when the credit balance drops below
     * 3600 from a value at or above it.
     *
     * @param newCredits the new credit balance
     * @param oldCredits the previous credit balance
     */
    private void checkCreditThreshold(long newCredits, long oldCredits) {
        if (newCredits < 3600L && oldCredits >= 3600L) {
            for (int i = 0; i < this.usageListeners.size(); i++) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onCreditsLow(newCredits);
                }
            }
        }
    }

    /**
     * Records a skip event at the current date/time
     */
    public void recordSkip() {
        recordTrackEvent(0L, "TrackSkipped");
    }

    /**
     * Determines whether or not the user is allowed to skip a track.
     * @return `true` if the user may skip a track at the present time, `false' otherwise
     */
    public boolean isSkipAllowed() {
        return isBelowSkipLimit(0L, "TrackSkipped", skipLimit);
    }

    /**
     * Returns the number of seconds until the oldest skip in the tracking
     * window expires, or 0 while fewer than the allowed number of skips were
     * recorded.
     */
    public long getSkipInterval() {

        Cursor skipCursor = this.syncClient.queryEvents(0L, "TrackSkipped", this.skipTrackingInterval);
        Date firstEvent = new Date();

        // start of the tracking window, one hour back from now
        Date windowStart = new Date(firstEvent.getTime() - 3600000l);
        int eventCount = 0;

        if( skipCursor.moveToFirst() ) do {

            // count the skip event
            eventCount++;

            TrackEvent event = TrackCursorMapper.fromCursor(skipCursor);

            // track the earliest event time
            if (event.getDate().before(firstEvent)) {
                firstEvent = event.getDate();
            }
        } while(skipCursor.moveToNext());

        skipCursor.close();

        // compute the interval relative to the start of the window
        long interval = (firstEvent.getTime() - windowStart.getTime() ) / 1000;

        return (eventCount < skipLimit)
                ? 0l
                : interval;
    }

    /**
     * Records a track event at the current date/time
     *
     * @param id   The record id the event is associated with
     * @param type String indicating the type of event
     */
    private void recordTrackEvent(long id, String type) {
        TrackEvent event = new TrackEvent(id, type, new Date());

        this.syncClient.addEvent(event);

        this.purgeOldEvents();
    }

    /**
     * Removes stored events older than fifteen days.
     */
    public void purgeOldEvents() {
        this.syncClient.purgeEventsOlderThan(1296000L);
    }

    /**
     * Seeds test data values into the database to allow testing of UI functionality.
     */
    public void seedTestData() {
        this.seedTestAlbums();
        this.seedTestCharts();
        this.seedTestDiaries();
        this.seedTestPlaylists();
    }

    /**
     * Seeds test data values into the database to allow testing of UI functionality.
     */
    private void seedTestAlbums() {

        ArrayList<Album> albums = new ArrayList<Album>();
        ArrayList<Track> tracks = new ArrayList<Track>();

        // construct a list of tracks
        for (int i = 0; i < 10; i++) {

            Track track = new Track();

            // set the track id
            track.setId(i);

            // set the track name
            track.setTitle(String.format("Track %2d", i));

            // add it to the list of tracks
            tracks.add(track);
        }

        // construct a list of albums
        for (int i = 0; i < 10; i++) {

            // create the next album object
            Album album = new Album();

            // configure the collection identifier
            album.setId(i);

            // configure the artist name
            album.setArtist(String.format("Artist %2d", i));

            // configure the album name
            album.setTitle(String.format("Album %2d", i));

            // update the last sync date on the album
            album.setLastUpdated(new Date());

            // put the tracks in the album object
            album.setTracks(tracks);

            // add the album to the list of albums
            albums.add(album);
        }

        // call into the sync client to ingest the album data
        this.syncClient.insertAlbums(albums);
    }

    /**
     * Seeds test data values into the database to allow testing of UI functionality
     */
    private void seedTestCharts() {

        ArrayList<Chart> charts = new ArrayList<Chart>();
        ArrayList<Track> tracks = new ArrayList<Track>();

        // construct a list of tracks
        for (int i = 0; i < 10; i++) {

            Track track = new Track();

            // set the track id
            track.setId(i);

            // set the track name
            track.setTitle(String.format("Track %2d", i));

            // add it to the list of tracks
            tracks.add(track);
        }

        // construct a list of charts
        for (int i = 0; i < 10; i++) {

            // create the next chart object
            Chart chart = new Chart();

            // configure the collection identifier
            chart.setId(i);

            // configure the artist name
            chart.setArtist("Multiple");

            // configure the chart name
            chart.setTitle(String.format("Chart %2d", i));

            // update the last sync date on the chart
            chart.setLastUpdated(new Date());

            // put the tracks in the chart object
            chart.setTracks(tracks);

            // add the chart to the list of charts
            charts.add(chart);
        }

        // call into the sync client to ingest the chart data
        this.syncClient.insertCharts(charts);
    }

    /**
     * Seeds test data values into the database to allow testing of UI functionality
     */
    private void seedTestDiaries() {

        ArrayList<Diary> diaries = new ArrayList<Diary>();
        ArrayList<Track> tracks = new ArrayList<Track>();

        // construct a list of tracks
        for (int i = 0; i < 10; i++) {

            Track track = new Track();

            // set the track id
            track.setId(i);

            // set the track name
            track.setTitle(String.format("Track %2d", i));

            // add it to the list of tracks
            tracks.add(track);
        }

        // construct a list of diaries
        for (int i = 0; i < 10; i++) {

            // create the next diary object
            Diary diary = new Diary();

            // configure the collection identifier
            diary.setId(i);

            // configure the artist name
            diary.setArtist(String.format("Artist %2d", i));

            // configure the diary name
            diary.setTitle(String.format("Diary %2d", i));

            // update the last sync date on the diary
            diary.setLastUpdated(new Date());

            // put the tracks in the diary object
            diary.setTracks(tracks);

            // add the diary to the list of diaries
            diaries.add(diary);
        }

        // call into the sync client to ingest the diary data
        this.syncClient.insertDiaries(diaries);
    }

    /**
     * Seeds test data values into the database to allow testing of UI functionality
     */
    private void seedTestPlaylists() {

        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        ArrayList<Track> tracks = new ArrayList<Track>();

        // construct a list of tracks
        for (int i = 0; i < 10; i++) {

            Track track = new Track();

            // set the track id
            track.setId(i);

            // set the track name
            track.setTitle(String.format("Track %2d", i));

            // add it to the list of tracks
            tracks.add(track);
        }

        // construct a list of playlists
        for (int i = 0; i < 10; i++) {

            // create the next playlist object
            Playlist playlist = new Playlist();

            // configure the collection identifier
            playlist.setId(i);

            // configure the artist name
            playlist.setArtist("Multiple");

            // configure the playlist name
            playlist.setTitle(String.format("Playlist %2d", i));

            // update the last sync date on the playlist
            playlist.setLastUpdated(new Date());

            // put the tracks in the playlist object
            playlist.setTracks(tracks);

            // add the playlist to the list of playlists
            playlists.add(playlist);
        }

        // call into the sync client to ingest the playlist data
        this.syncClient.insertPlaylists(playlists);
    }

    private void notifyDownloadQueueChanged()
    {
        for (TrackListener listener : trackListeners) {
            if (listener != null) {
                listener.onDownloadQueueChanged();
            }
        }
    }

    /**
     * Open up the on-disk cache for music file storage.
     */
    public void openMusicCache() {
        this.musicCache.open();
    }

    /**
     * Close the on-disk cache for music file storage.
     */
    public void closeMusicCache() {
        this.musicCache.close();
    }

    /**
     * Open up the on-disk cache for image storage.
     */
    public void openImageCache() {
        this.imageCache.open();
    }

    /**
     * Close the on-disk cache for image storage.
     */
    public void closeImageCache() {
        this.imageCache.close();
    }

    /**
     * Returns an indication of whether or not offline playback mode is active.
     *
     * @return `true` if it is active, `false` otherwise
     */
    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    /**
     * Returns an indication of whether or not the music cache is ready.
     *
     * @return `true` if the music cache is ready, `false` otherwise
     */
    public boolean isMusicCacheReady() {
        return this.musicCache.isReady();
    }

    /**
     * Returns an indication of whether or not the music cache holds tracks.
     *
     * @return `true` if the music cache is not empty, `false` otherwise
     */
    public boolean hasCachedTracks() {
        return this.musicCache.getCount() > 0;
    }

    /**
     * Submits the indicated credentials to the server, selecting the
     * environment based on the user name.
     *
     * @param type     login type
     * @param username login user name to use
     * @param password login password to use
     * @param key      session key
     * @return request id as issued by API client
     */
    public long login(LoginType type
                    , String username, String password, String key) {

        // update environment based on current user name content
        this.updateEnvironment(username);

        String uname = this.stripStagingPrefix(username);

        // submit request to the server
        return this.apiClient.login(type, uname, password, this.pushId, key);
    }

    /**
     * Submits the indicated account details to the server, selecting the
     * environment based on the user name.
     *
     * @param type     login type
     * @param username login user name to use
     * @param password login password to use
     * @param msisdn   mobile number of the user
     * @param email    email address of the user
     * @return request id as issued by API client
     */
    public long register(LoginType type
            , String username, String password, String msisdn, String email) {

        // update environment based on current user name content
        this.updateEnvironment(username);

        String uname = this.stripStagingPrefix(username);

        // submit request to the server
        return this.apiClient.register(type, uname, password
                , msisdn, email);
    }

    /**
     * Submits a user activity to the server.
     *
     * @param playevent the activity to submit
     * @return request id as issued by API client
     */
    public long submitPlaybackEvent(PlaybackEvent playevent) {
        return this.apiClient.submitActivity(playevent);
    }


    public long submitRegistration(String msisdn, String firstname) {
        return this.apiClient.submitRegistration(msisdn, firstname);
    }

    /**
     * Retrieves a collection by type.
     *
     * @param id   the collection identifier value
     * @param type type of collection to obtain
     * @return the resulting collection object
     */
    public Tracklist getCollectionByType(long id, String type) {

        Tracklist collection = null;

        if (type.compareTo("Albums") == 0) {
            collection = this.syncClient.getAlbum(id);

        } else if (type.compareTo("Charts") == 0) {
            collection = this.syncClient.getChart(id);

        } else if (type.compareTo("LocalCharts") == 0) {
            collection = this.syncClient.getLocalChart(id);

        } else if (type.compareTo("Diaries") == 0) {
            collection = this.syncClient.getDiary(id);

        } else if (type.compareTo("Playlists") == 0) {
            collection = this.syncClient.getPlaylist(id);

        } else if (type.compareTo("Rewards") == 0) {
            collection = this.syncClient.getLockedPlaylist(id);

        } else if (type.compareTo("HeroPlaylists") == 0) {
            collection = this.syncClient.getHeroPlaylist(id);
        }

        return collection;
    }

    /**
     * Creates a resized image URL based on a starting URL and desired dimensions.
     *
     * @param originalUrl the starting URL to consider
     * @param cx          the width of the image (pixels)
     * @param cy          the height of the image (pixels)
     * @return        URL reference to the size-constrained image in question
     */
    public String getResizedImageUrl(String originalUrl, int cx, int cy) {

        String resultUrl = originalUrl;

        try {

            // first obtain the original URI
            Uri originalUri = Uri.parse(originalUrl);

            // create a builder based on the original URI
            Uri.Builder builder = originalUri.buildUpon();

            // apply the size query parameter
            builder.appendQueryParameter("size", String.format("%dx%d", cx, cy));

            // ensure that the same scheme is applied
            builder.scheme(originalUri.getScheme());

            // create the result URL string
            resultUrl = builder.build().toString();
        } catch (Exception e) {
            // don't really care
        }

        return resultUrl;
    }

    /**
     * Subtracts the indicated amount of credit from the user's balance.
     *
     * @param credits the amount of credits to remove
     */
    public void consumeCredits(long credits) {

        long balance = 0;

        synchronized (this.userLock) {

            if (this.user != null) {

                // compute the new credit balance
                balance = this.user.getCredits() - credits;

                // update the credit balance on the user
                this.user.setCredits(balance);

                // make sure the user preferences are updated
                this.saveUserPrefs();
            }
        }

        this.checkCreditThreshold(balance, balance + credits);
    }

    /**
     * Requests the home content lists, unless such a request is already pending.
     */
    public void requestHomeSync(long start, long end) {

        String clsName = HomeRequest.class.getSimpleName();

        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            this.apiClient.requestHome(start, end);
        }
    }

    /**
     * Sets the IMEI check status indicator.
     *
     * @param context     the context used to obtain preferences
     * @param imeiChecked indicates that the IMEI check was done
     */
    public void setImeiChecked(Context context, boolean imeiChecked) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // retrieve the editor currently associated with the preferences
        SharedPreferences.Editor editor = prefs.edit();

        // update the IMEI check value
        editor.putBoolean("IMEIChecked", imeiChecked);

        // persist the value
        editor.commit();
    }

    @Override
    public void onCacheItemRemoved(CacheItem item) {

        Hashtable<String, Object> values = item.getValues();

        if (values != null) {

            Track track = (Track) values.get("Track");

            this.notifyTrackRemoved(track);

        }
    }

    @Override
    public void onCacheItemCancelled(CacheItem item) {

        Hashtable<String, Object> values = item.getValues();

        if (values != null) {
            Track track = (Track) values.get("Track");

            this.notifyTrackStatus(track, false);
        }

    }

    @Override
    public void onCacheItemProgress(CacheItem item, int percent, long current, long total,
            long elapsed, long rate) {

        Hashtable<String, Object> values = item.getValues();

        if (values != null) {

            Track track = (Track) values.get("Track");

            if (track != null) {
                this.notifyTrackProgress(track, percent, current, total);
            }
        }
    }

    /**
     * Invoked when a cached track has been stored successfully.
     *
     * @param item   the cache item associated with the track
     * @param result the completion result associated with the item
     */
    @Override
    public void onCacheItemCompleted(CacheItem item, CacheResult result) {

        Hashtable<String, Object> values = item.getValues();

        if (values != null) {

            // obtain values from the cache item
            Track track = (Track) values.get("Track");
            Tracklist tracklist = (Tracklist) values.get("Tracklist");

            this.notifyTrackStatus(track, true);

            // record the download information relative to the context of the tracklist
            if (track != null && tracklist != null && !item.isPreview()) {

                PageTracker.markTrackDownloaded(tracklist, track);

                if (tracklist.isSavedOffline()) {

                    PageTracker.markTracklistDownloaded(tracklist);

                    // forward an event to the activity tracker
                    ActivityTracker.getInstance().recordPlaylistDownload(tracklist);
                }
            }
        }
    }

    /**
     * Invoked when storing a cached track has failed.
     *
     * @param item  the cache item associated with the track
     * @param error the error description
     */
    @Override
    public void onCacheItemFailed(CacheItem item, String error) {

        Hashtable<String, Object> values = item.getValues();

        if (values != null) {

            Track track = (Track) values.get("Track");

            // notify listeners regarding the error state
            this.notifyTrackStatus(track, false);

        }
    }

    /**
     * Stops or dequeues the downloads of the tracks of a tracklist.
     */
    public void updateTrackDownloads(Tracklist trackList) {

        ArrayList<Track> tracks = trackList.getTracks();

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);

            if (track.isDownloading()) {
                track.cancelDownload();

            } else if (track.isQueued()) {
                track.removeFromQueue();
            }
        }
    }

    @Override
    public void onAlbumUpdated(SyncClient sync, Album album) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(Album.class, album, true);
            }
        }
    }

    @Override
    public void onChartUpdated(SyncClient sync, Chart chart) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(Chart.class, chart, true);
            }
        }
    }

    @Override
    public void onDiaryUpdated(SyncClient sync, Diary diary) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(Diary.class, diary, true);
            }
        }
    }

    @Override
    public void onHeroPlaylistUpdated(SyncClient sync, HeroPlaylist heroPlaylist) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(HeroPlaylist.class, heroPlaylist, true);
            }
        }
    }

    @Override
    public void onLocalChartUpdated(SyncClient sync, LocalChart localChart) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(LocalChart.class, localChart, true);
            }
        }
    }

    /**
     * Invoked upon storage of a single news item.
     *
     * @param sync the sync client
     * @param news the news item
     */
    @Override
    public void onNewsItemUpdated(SyncClient sync, News news) {

        for( int i = 0; i < this.sessionListeners.size(); i++ ) {

            SessionListener listener = this.sessionListeners.get(i);

            if( listener != null ) {
                listener.onNewsItemLoaded(news, true);
            }
        }

        this.pendingTypes.remove(NewsDetailRequest.class.getSimpleName());
    }

    @Override
    public void onPlaylistUpdated(SyncClient sync, Playlist playlist) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(Playlist.class, playlist, true);
            }
        }
    }

    @Override
    public void onLockedPlaylistUpdated(SyncClient sync, LockedPlaylist lockedPlaylist) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityLoaded(LockedPlaylist.class, lockedPlaylist, true);
            }
        }
    }

    /**
     * Invoked upon storage of an album list.
     *
     * @param sync   the sync client
     * @param albums the stored albums
     */
    @Override
    public void onAlbumsUpdated(SyncClient sync, ArrayList<Album> albums) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(Album.class, albums, true);
            }
        }

        this.pendingTypes.remove(AlbumsRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of the home content lists.
     */
    @Override
    public void onHomeUpdated(SyncClient sync, ArrayList<Album> albums, ArrayList<Chart> charts,
            ArrayList<Diary> diaries, ArrayList<Playlist> playlists) {

        for (int i = 0; i < modelChangeListeners.size(); i++) {

            ModelChangeListener listener = modelChangeListeners.get(i);

            if (listener != null) {
                listener.onHomeContentLoaded(albums, charts, diaries, playlists, true);
            }
        }

        this.pendingTypes.remove(HomeRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a chart list.
     *
     * @param sync   the sync client
     * @param charts the stored charts
     */
    @Override
    public void onChartsUpdated(SyncClient sync, ArrayList<Chart> charts) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(Chart.class, charts, true);
            }
        }

        this.pendingTypes.remove(ChartsRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a local chart list.
     *
     * @param sync        the sync client
     * @param localCharts the stored local charts
     */
    @Override
    public void onLocalChartsUpdated(SyncClient sync, ArrayList<LocalChart> localCharts) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(LocalChart.class, localCharts, true);
            }
        }

        this.pendingTypes.remove(LocalChartsRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a diary list.
     *
     * @param sync    the sync client
     * @param diaries the stored diaries
     */
    @Override
    public void onDiariesUpdated(SyncClient sync, ArrayList<Diary> diaries) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(Diary.class, diaries, true);
            }
        }

        this.pendingTypes.remove(DiariesRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a playlist list.
     *
     * @param sync      the sync client
     * @param playlists the stored playlists
     */
    @Override
    public void onPlaylistsUpdated(SyncClient sync, ArrayList<Playlist> playlists) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(Playlist.class, playlists, true);
            }
        }

        this.pendingTypes.remove(PlaylistsMethod.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a hero playlist list.
     *
     * @param sync          the sync client
     * @param heroPlaylists the stored hero playlists
     */
    @Override
    public void onHeroPlaylistsUpdated(SyncClient sync, ArrayList<HeroPlaylist> heroPlaylists) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(HeroPlaylist.class, heroPlaylists, true);
            }
        }

        this.pendingTypes.remove(HeroPlaylistsRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a locked playlist list.
     *
     * @param sync            the sync client
     * @param lockedPlaylists the stored locked playlists
     */
    @Override
    public void onLockedPlaylistsUpdated(SyncClient sync, ArrayList<LockedPlaylist> lockedPlaylists) {

        for (int i = 0; i < territoryListeners.size(); i++) {

            TerritoryListener listener = territoryListeners.get(i);

            if (listener != null) {
                listener.onListLoaded(LockedPlaylist.class, lockedPlaylists, true);
            }
        }

        this.pendingTypes.remove(RewardRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of a news list.
     *
     * @param sync the sync client
     * @param news the stored news items
     */
    @Override
    public void onNewsUpdated(SyncClient sync, ArrayList<News> news) {

        for( int i = 0; i < this.newsListeners.size(); i++ ) {

            NewsListener listener = this.newsListeners.get(i);

            if( listener != null ) {
                listener.onNewsLoaded(news, true);
            }
        }

        this.pendingTypes.remove(NewsListRequest.class.getSimpleName());
    }

    /**
     * Broadcasts the stored feature list to the feature listener(s).
     *
     * @param sync     the sync client
     * @param features the stored features
     */
    @Override
    public void onFeaturesUpdated(SyncClient sync, ArrayList<Feature> features) {

        for( int i = 0; i < this.featureListeners.size(); i++ ) {

            FeatureListener listener = this.featureListeners.get(i);

            if( listener != null ) {
                listener.onFeaturesLoaded(features, true);
            }
        }

        this.pendingTypes.remove(FeaturesRequest.class.getSimpleName());
    }

    /**
     * Invoked upon storage of an alert list.
     *
     * @param sync   the sync client
     * @param alerts the stored alerts
     */
    @Override
    public void onAlertsUpdated(SyncClient sync, ArrayList<Alert> alerts) {

        for( int i = 0; i < this.competitionListeners.size(); i++ ) {

            CompetitionListener listener = this.competitionListeners.get(i);

            if( listener != null ) {
                listener.onAlertsLoaded(alerts, true);
            }
        }

        this.pendingTypes.remove(PlaylistRequest.class.getSimpleName());
    }

    /**
     * Handles a successful server response by storing its data or notifying
     * the matching listeners.
     */
    @Override
    public void onRequestCompleted(ApiClient client, ApiRequest request) {

        long requestId = request.getRequestId();

        if (request instanceof HomeRequest) {
            HomeRequest homeRequest = (HomeRequest) request;
            this.syncClient.updateHome(homeRequest.getAlbums(), homeRequest.getCharts(),
                    homeRequest.getDiaries(), homeRequest.getPlaylists());

        } else if (request instanceof ContentRequest) {
            ContentRequest contentRequest = (ContentRequest) request;
            for (int i = 0; i < this.contentListeners.size(); i++) {
                ContentListener listener = this.contentListeners.get(i);
                if (listener != null) {
                    listener.onContentLoaded(contentRequest.getResult());
                }
            }
            this.pendingTypes.remove(ContentRequest.class.getSimpleName());

        } else if (request instanceof CompetitionSubmitRequest) {
            CompetitionSubmitRequest submitRequest = (CompetitionSubmitRequest) request;
            for (int i = 0; i < this.contentListeners.size(); i++) {
                ContentListener listener = this.contentListeners.get(i);
                if (listener != null) {
                    listener.onContentSubmitted(submitRequest.getCompetition());
                }
            }
            this.pendingTypes.remove(CompetitionSubmitRequest.class.getSimpleName());

        } else if (request instanceof AlbumsRequest) {
            this.syncClient.updateAlbums(((AlbumsRequest) request).getResult());

        } else if (request instanceof AlbumDetailsMethod) {
            this.syncClient.updateAlbum(((AlbumDetailsMethod) request).getAlbum());

        } else if (request instanceof ChartsRequest) {
            this.syncClient.updateCharts(((ChartsRequest) request).getResult());

        } else if (request instanceof LocalChartsRequest) {
            this.syncClient.updateLocalCharts(((LocalChartsRequest) request).getResult());

        } else if (request instanceof ChartDetailRequest) {
            this.syncClient.updateChart(((ChartDetailRequest) request).getResult());

        } else if (request instanceof LocalChartDetailRequest) {
            this.syncClient.updateLocalChart(((LocalChartDetailRequest) request).getResult());

        } else if (request instanceof DiariesRequest) {
            this.syncClient.updateDiaries(((DiariesRequest) request).getResult());

        } else if (request instanceof DiaryDetailRequest) {
            this.syncClient.updateDiary(((DiaryDetailRequest) request).getResult());

        } else if (request instanceof FeaturesRequest) {
            this.syncClient.updateFeatures(((FeaturesRequest) request).getResult());

        } else if (request instanceof NewsListRequest) {
            this.syncClient.updateNews(((NewsListRequest) request).getResult());

        } else if (request instanceof NewsDetailRequest) {
            this.syncClient.updateNewsItem(((NewsDetailRequest) request).getResult());

        } else if (request instanceof PlaylistsMethod) {
            this.syncClient.updatePlaylists(((PlaylistsMethod) request).getPlaylists());

        } else if (request instanceof HeroPlaylistsRequest) {
            this.syncClient.updateHeroPlaylists(((HeroPlaylistsRequest) request).getResult());

        } else if (request instanceof UserPlaylistsRequest) {
            this.syncClient.updatePlaylists(((UserPlaylistsRequest) request).getResult());

        } else if (request instanceof PlaylistDetailRequest) {
            this.syncClient.updatePlaylist(((PlaylistDetailRequest) request).getResult());

        } else if (request instanceof HeroPlaylistDetailRequest) {
            this.syncClient.updateHeroPlaylist(((HeroPlaylistDetailRequest) request).getResult());

        } else if (request instanceof RewardRequest) {
            this.syncClient.updateLockedPlaylists(((RewardRequest) request).getResult());

        } else if (request instanceof RewardUpdateRequest) {
            this.syncClient.updateLockedPlaylist(((RewardUpdateRequest) request).getResult());

        } else if (request instanceof PlaylistRequest) {
            this.syncClient.updateAlerts(((PlaylistRequest) request).getResult());

        } else if (request instanceof ChartInfoRequest) {
            ChartInfoRequest infoRequest = (ChartInfoRequest) request;
            for (int i = 0; i < this.chartListeners.size(); i++) {
                ChartListener listener = this.chartListeners.get(i);
                if (listener != null) {
                    listener.onChartInfoLoaded(infoRequest.getResult());
                }
            }
            this.pendingTypes.remove(ChartInfoRequest.class.getSimpleName());

        } else if (request instanceof RecordPlaybackForRewardsMethod) {
            RecordPlaybackForRewardsMethod dispatchRequest = (RecordPlaybackForRewardsMethod) request;
            for (int i = 0; i < this.activityDispatchListeners.size(); i++) {
                ActivityDispatchListener listener = this.activityDispatchListeners.get(i);
                if (listener != null) {
                    listener.onDispatchBatch(dispatchRequest.getTotalActivityCount(), dispatchRequest.getLockedPlaylists());
                }
            }

        } else if (request instanceof RegisterUserMethod) {
            for (int i = 0; i < this.usageListeners.size(); i++) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onAccountRequestCompleted(requestId);
                }
            }

        } else if (request instanceof AccountDetailsRequest) {
            AccountDetailsRequest detailsRequest = (AccountDetailsRequest) request;
            String name = detailsRequest.getName();
            String value = detailsRequest.getValue();
            for (int i = 0; i < this.usageListeners.size(); i++) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onAccountDetails(requestId, name, value);
                }
            }

        } else if (request instanceof LoginRequest) {
            LoginRequest loginRequest = (LoginRequest) request;
            long userId;

            synchronized (this.userLock) {
                this.user = loginRequest.getUser();
                userId = this.user.getUserId();
                this.userIdText = String.valueOf(userId);
            }

            this.saveUserPrefs();

            // resend the requests held back while not logged in
            this.flushPendingRequests();

            for (int i = 0; i < this.usageListeners.size(); i++) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onLoginCompleted(requestId, userId);
                }
            }

        } else if (request instanceof AccountValueRequest) {
            long value = ((AccountValueRequest) request).getValue();
            for (int i = 0; i < this.usageListeners.size(); i++) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onValueLoaded(requestId, value);
                }
            }

        } else if (request instanceof PostUserActivityMethod) {
            PostUserActivityMethod submitRequest = (PostUserActivityMethod) request;
            PlaybackEvent activity = submitRequest.getActivity();

            // playback time activities return the new credit balance
            if (activity.getType() == ActivityType.PlaybackTime) {
                this.setCredits(submitRequest.getRemainingActivityCount());
            }

            for (int i = 0; i < this.activityDispatchListeners.size(); i++) {
                ActivityDispatchListener listener = this.activityDispatchListeners.get(i);
                if (listener != null) {
                    listener.onActivityPosted(activity);
                }
            }

        } else if (request instanceof SearchRequest) {
            String result = ((SearchRequest) request).getResult();
            for (SearchListener listener : this.searchListeners) {
                if (listener != null) {
                    listener.onSearchCompleted(requestId, result);
                }
            }
        }
    }

    /**
     * Handles a failed server request by notifying the matching listeners.
     * Requests other than a login failing with error code 2 or 124 are held
     * back and resent after the next login.
     */
    @Override
    public void onRequestFailed(ApiClient client, ApiRequest request, Exception error) {

        if ((request.getErrorCode() == 2 || request.getErrorCode() == 124) && !(request instanceof LoginRequest)) {
            for (int i = this.usageListeners.size() - 1; i >= 0; i--) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onAuthError(request.getErrorCode());
                }
            }

            if (!(request instanceof PostUserActivityMethod)) {
                synchronized (this.pendingLock) {
                    this.pendingRequests.add(request);
                    return;
                }
            }
        }

        if (request instanceof HomeRequest) {
            for (int i = 0; i < this.modelChangeListeners.size(); i++) {
                ModelChangeListener listener = this.modelChangeListeners.get(i);
                if (listener != null) {
                    listener.onHomeContentFailed(error.toString());
                }
            }
            this.pendingTypes.remove(HomeRequest.class.getSimpleName());

        } else if (request instanceof ContentRequest) {
            for (int i = 0; i < this.contentListeners.size(); i++) {
                ContentListener listener = this.contentListeners.get(i);
                if (listener != null) {
                    listener.onContentFailed(error.toString());
                }
            }
            this.pendingTypes.remove(ContentRequest.class.getSimpleName());

        } else if (request instanceof CompetitionSubmitRequest) {
            CompetitionSubmitRequest submitRequest = (CompetitionSubmitRequest) request;
            for (int i = 0; i < this.contentListeners.size(); i++) {
                ContentListener listener = this.contentListeners.get(i);
                if (listener != null) {
                    listener.onSubmitFailed(submitRequest.getCompetition(), error.toString());
                }
            }
            this.pendingTypes.remove(CompetitionSubmitRequest.class.getSimpleName());

        } else if (request instanceof AlbumsRequest) {
            this.notifyListFailed(Album.class, error);
            this.pendingTypes.remove(AlbumsRequest.class.getSimpleName());

        } else if (request instanceof AlbumDetailsMethod) {
            long id = ((AlbumDetailsMethod) request).getAlbumId();
            // error 1722: the item is gone on the server
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deleteAlbum(id);
                this.syncClient.deleteAlbumTracks(id);
                this.uploadPendingEvent(id, "Albums");
            }
            this.notifyEntityFailed(Album.class, id, error);

        } else if (request instanceof ChartsRequest) {
            this.notifyListFailed(Chart.class, error);
            this.pendingTypes.remove(ChartsRequest.class.getSimpleName());

        } else if (request instanceof ChartDetailRequest) {
            long id = ((ChartDetailRequest) request).getId();
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deleteChart(id);
                this.syncClient.deleteChartTracks(id);
                this.uploadPendingEvent(id, "Charts");
            }
            this.notifyEntityFailed(Chart.class, id, error);

        } else if (request instanceof LocalChartsRequest) {
            this.notifyListFailed(LocalChart.class, error);
            this.pendingTypes.remove(LocalChartsRequest.class.getSimpleName());

        } else if (request instanceof LocalChartDetailRequest) {
            long id = ((LocalChartDetailRequest) request).getId();
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deleteLocalChart(id);
                this.syncClient.deleteLocalChartTracks(id);
                this.uploadPendingEvent(id, "LocalCharts");
            }
            this.notifyEntityFailed(LocalChart.class, id, error);

        } else if (request instanceof DiariesRequest) {
            this.notifyListFailed(Diary.class, error);
            this.pendingTypes.remove(DiariesRequest.class.getSimpleName());

        } else if (request instanceof DiaryDetailRequest) {
            long id = ((DiaryDetailRequest) request).getId();
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deleteDiary(id);
                this.syncClient.deleteDiaryTracks(id);
                this.uploadPendingEvent(id, "Diaries");
            }
            this.notifyEntityFailed(Diary.class, id, error);

        } else if (request instanceof FeaturesRequest) {
            for (int i = 0; i < this.featureListeners.size(); i++) {
                FeatureListener listener = this.featureListeners.get(i);
                if (listener != null) {
                    listener.onFeaturesFailed(error.toString());
                }
            }
            this.pendingTypes.remove(FeaturesRequest.class.getSimpleName());

        } else if (request instanceof NewsListRequest) {
            for (int i = 0; i < this.newsListeners.size(); i++) {
                NewsListener listener = this.newsListeners.get(i);
                if (listener != null) {
                    listener.onNewsFailed(error.toString());
                }
            }
            this.pendingTypes.remove(NewsListRequest.class.getSimpleName());

        } else if (request instanceof NewsDetailRequest) {
            NewsDetailRequest detailRequest = (NewsDetailRequest) request;
            for (int i = 0; i < this.sessionListeners.size(); i++) {
                SessionListener listener = this.sessionListeners.get(i);
                if (listener != null) {
                    listener.onNewsItemFailed(detailRequest.getId(), error.toString());
                }
            }
            this.pendingTypes.remove(NewsDetailRequest.class.getSimpleName());

        } else if (request instanceof PlaylistsMethod) {
            this.notifyListFailed(Playlist.class, error);
            this.pendingTypes.remove(PlaylistsMethod.class.getSimpleName());

        } else if (request instanceof HeroPlaylistsRequest) {
            this.notifyListFailed(HeroPlaylist.class, error);
            this.pendingTypes.remove(HeroPlaylistsRequest.class.getSimpleName());

        } else if (request instanceof UserPlaylistsRequest) {
            this.notifyListFailed(Playlist.class, error);
            this.pendingTypes.remove(UserPlaylistsRequest.class.getSimpleName());

        } else if (request instanceof PlaylistDetailRequest) {
            long id = ((PlaylistDetailRequest) request).getId();
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deletePlaylist(id);
                this.syncClient.deletePlaylistTracks(id);
                this.uploadPendingEvent(id, "Playlists");
            }
            this.notifyEntityFailed(Playlist.class, id, error);

        } else if (request instanceof HeroPlaylistDetailRequest) {
            long id = ((HeroPlaylistDetailRequest) request).getId();
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deleteHeroPlaylist(id);
                this.syncClient.deleteHeroPlaylistTracks(id);
                this.uploadPendingEvent(id, "HeroPlaylists");
            }
            this.notifyEntityFailed(HeroPlaylist.class, id, error);

        } else if (request instanceof RewardRequest) {
            this.notifyListFailed(LockedPlaylist.class, error);
            this.pendingTypes.remove(RewardRequest.class.getSimpleName());

        } else if (request instanceof RewardUpdateRequest) {
            long id = ((RewardUpdateRequest) request).getId();
            if (error instanceof RequestException && ((RequestException) error).getStatusCode() == 1722) {
                this.syncClient.deleteLockedPlaylist(id);
                this.syncClient.deleteLockedPlaylistTracks(id);
                this.uploadPendingEvent(id, "Rewards");
            }
            this.notifyEntityFailed(LockedPlaylist.class, id, error);

        } else if (request instanceof PlaylistRequest) {
            for (int i = 0; i < this.competitionListeners.size(); i++) {
                CompetitionListener listener = this.competitionListeners.get(i);
                if (listener != null) {
                    listener.onAlertsFailed(error.toString());
                }
            }
            this.pendingTypes.remove(PlaylistRequest.class.getSimpleName());

        } else if (request instanceof ChartInfoRequest) {
            for (int i = 0; i < this.chartListeners.size(); i++) {
                ChartListener listener = this.chartListeners.get(i);
                if (listener != null) {
                    listener.onChartInfoFailed(error.toString());
                }
            }
            this.pendingTypes.remove(ChartInfoRequest.class.getSimpleName());

        } else if (request instanceof RecordPlaybackForRewardsMethod) {
            RecordPlaybackForRewardsMethod dispatchRequest = (RecordPlaybackForRewardsMethod) request;
            for (int i = 0; i < this.activityDispatchListeners.size(); i++) {
                ActivityDispatchListener listener = this.activityDispatchListeners.get(i);
                if (listener != null) {
                    listener.onDispatchNotified(dispatchRequest.getRequestId(), error.toString());
                }
            }

        } else if (request instanceof PostUserActivityMethod) {
            PostUserActivityMethod submitRequest = (PostUserActivityMethod) request;
            PlaybackEvent activity = submitRequest.getActivity();
            for (int i = 0; i < this.activityDispatchListeners.size(); i++) {
                ActivityDispatchListener listener = this.activityDispatchListeners.get(i);
                if (listener != null) {
                    listener.onActivityPostFailed(activity, submitRequest.getErrorMessage());
                }
            }

        } else if (request instanceof SearchRequest) {
            int code = request.getErrorCode();
            long requestId = request.getRequestId();
            for (SearchListener listener : this.searchListeners) {
                if (listener != null) {
                    listener.onSearchFailed(requestId, code);
                }
            }

        } else if (request instanceof RegisterUserMethod || request instanceof AccountDetailsRequest
                || request instanceof LoginRequest || request instanceof AccountValueRequest) {
            long requestId = request.getRequestId();
            int code = request.getErrorCode();
            for (int i = 0; i < this.usageListeners.size(); i++) {
                UsageListener listener = this.usageListeners.get(i);
                if (listener != null) {
                    listener.onRequestFailed(requestId, code);
                }
            }
            this.clearPendingRequests();
        }
    }

    private void notifyListFailed(Class<?> type, Exception error) {
        for (int i = 0; i < this.territoryListeners.size(); i++) {
            TerritoryListener listener = this.territoryListeners.get(i);
            if (listener != null) {
                listener.onListFailed(type, error.toString());
            }
        }
    }

    private void notifyEntityFailed(Class<?> type, long id, Exception error) {
        for (int i = 0; i < this.entityListeners.size(); i++) {
            EntityListener listener = this.entityListeners.get(i);
            if (listener != null) {
                listener.onEntityFailed(type, id, error);
            }
        }
    }

    /**
     * Sets the user name to use for all interactions with the server.
     *
     * @param newUsername user name to use
     */
    public void setUsername(String newUsername) {
        this.username = newUsername;
    }

    public void setLoginType(LoginType type) {
        this.loginType = type;
    }

    /**
     * Adds a content listener to the set.
     *
     * @param listener listener to add
     */
    public void addContentListener(ContentListener listener) {
        if (!this.contentListeners.contains(listener)) {
            this.contentListeners.add(listener);
        }
    }

    /**
     * Makes a competition submission.
     *
     * @param competition the competition entry object to submit
     */
    public void submitCompetition(Competition competition) {

        String clsName = CompetitionSubmitRequest.class.getSimpleName();

        // dispatch a competition submission to the server
        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            this.apiClient.submitCompetition(competition, this.userIdText);
        }
    }

    /**
     * Marks a Tracklist as played.
     *
     * @param tracklist the Tracklist object to consider
     */
    public void markTracklistPlayed(Tracklist tracklist) {

        // record a "Played" event for the tracklist
        this.recordTrackEvent(tracklist.getId(), "Played");

        PageTracker.recordTracklistPlay(tracklist, !tracklist.isSavedOffline());
    }

    /**
     * Records the play state of a track within a tracklist.
     *
     * @param tracklist    the Tracklist object to consider
     * @param track        the track to consider
     * @param bookmarkOnly flag passed on negated
     */
    public void updateTrackState(Tracklist tracklist, Track track, boolean bookmarkOnly) {
        PageTracker.recordTrackPlay(tracklist, track, !bookmarkOnly);
    }

    /**
     * Adds a track listener to the set.
     *
     * @param listener track listener to add
     */
    public void addTrackListener(TrackListener listener) {
        if (!this.trackListeners.contains(listener)) {
            this.trackListeners.add(listener);
        }
    }

    /**
     * Adds a home content listener to the set.
     *
     * @param listener listener to add
     */
    public void addModelChangeListener(ModelChangeListener listener) {
        if (!this.modelChangeListeners.contains(listener)) {
            this.modelChangeListeners.add(listener);
        }
    }

    /**
     * Adds a news item listener to the set.
     *
     * @param listener listener to add
     */
    public void addSessionListener(SessionListener listener) {
        if (!this.sessionListeners.contains(listener)) {
            this.sessionListeners.add(listener);
        }
    }

    /**
     * Adds a news listener to the set.
     *
     * @param listener listener to add
     */
    public void addNewsListener(NewsListener listener) {
        if (!this.newsListeners.contains(listener)) {
            this.newsListeners.add(listener);
        }
    }

    /**
     * Adds an alert and territory listener to the set.
     *
     * @param listener listener to add
     */
    public void addCompetitionListener(CompetitionListener listener) {
        if (!this.competitionListeners.contains(listener)) {
            this.competitionListeners.add(listener);
        }
    }

    /**
     * Adds an entity listener to the set.
     *
     * @param listener listener to add
     */
    public void addEntityListener(EntityListener listener) {
        if (!this.entityListeners.contains(listener)) {
            this.entityListeners.add(listener);
        }
    }

    /**
     * Adds a list listener to the set.
     *
     * @param listener the list listener to add
     */
    public void addTerritoryListener(TerritoryListener listener) {
        if (!this.territoryListeners.contains(listener)) {
            this.territoryListeners.add(listener);
        }
    }

    /**
     * Adds a activity dispatch listener to the set.
     *
     * @param listener activity dispatch listener to add
     */
    public void addActivityDispatchListener(ActivityDispatchListener listener) {
        if (!this.activityDispatchListeners.contains(listener)) {
            this.activityDispatchListeners.add(listener);
        }
    }

    /**
     * Adds a usage listener to the set.
     *
     * @param listener usage listener to add
     */
    public void addUsageListener(UsageListener listener) {
        if (!this.usageListeners.contains(listener)) {
            this.usageListeners.add(listener);
        }
    }

    /**
     * Adds a search listener to the set.
     *
     * @param listener search listener to add
     */
    public void addSearchListener(SearchListener listener) {
        if (!this.searchListeners.contains(listener)) {
            this.searchListeners.add(listener);
        }
    }

    /**
     * Adds a feature listener to the set.
     *
     * @param listener feature listener to add
     */
    public void addFeatureListener(FeatureListener listener) {
        if (!this.featureListeners.contains(listener)) {
            this.featureListeners.add(listener);
        }
    }

    /**
     * Adds a chart info listener to the set.
     *
     * @param listener chart listener to add
     */
    public void addChartListener(ChartListener listener) {
        if (!this.chartListeners.contains(listener)) {
            this.chartListeners.add(listener);
        }
    }

    public void addPreferenceListener(PreferenceListener listener) {
        this.settingsStore.addListener(listener);
    }

    /**
     * Adds a network listener to the notification set.
     *
     * @param listener network listener to add
     */
    public void addNetworkListener(NetworkListener listener) {
        this.networkMonitor.addListener(listener);
    }

    /**
     * Updates the active push notification identifier.
     *
     * @param newPushId new push notification identifier to use
     */
    public void setPushId(String newPushId) {
        SharedPreferences userPrefs = this.getContext()
                .getSharedPreferences("userprefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = userPrefs.edit();

        // set the push id in prefs
        editor.putString("pushid", newPushId);
        editor.apply();

        this.pushId = newPushId;
    }

    /**
     * Applies HTTP headers to a download request.
     *
     * @param request the HTTP request to apply header information to
     */
    public void applyDownloadHeaders(AbstractHttpMessage request) {

        String territoryId = this.getTerritoryId(this.getContext());

        String authKey = this.getAuthKey();

        // apply the authentication header
        request.addHeader("X-IMI-AUTHKEY", authKey);

        // apply the territory id header
        request.addHeader("X-IMI-TERRITORYID", territoryId);

        // obtain the downloading audio quality
        String quality = this.getDownloadQuality(this.getContext());

        // add in the media quality header
        request.addHeader("X-IMI-QUALITY", quality);

        // add in the download mode header
        request.addHeader("X-IMI-MODE", "DWNL");

        synchronized (this.userLock) {

            if (this.getUserId() != 0) {

                // apply the user id header
                request.addHeader("X-IMI-USERID", this.userIdText);

                // apply the user token header
                request.addHeader("X-IMI-ACCESSTOKEN", this.user.getAccessToken());
            }
        }
    }

    /**
     * Sets the sync enabled flag.
     *
     * @param syncEnabled indicates that sync should be enabled
     */
    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * Sets the credit balance of the user.
     *
     * @param value the new credit balance
     */
    public void setCredits(long value) {

        long original = 0;

        synchronized (this.userLock) {

            if (this.user != null) {

                // obtain the credits of the user before they're replaced
                original = this.user.getCredits();

                // update the credit balance on the user
                this.user.setCredits(value);

                // make sure the user preferences are updated
                this.saveUserPrefs();
            }
        }

        this.checkCreditThreshold(value, original);
    }

    /**
     * Runs a background task for the indicated collection.
     *
     * @param itemId identifier of the collection
     * @param label   collection type
     */
    public void uploadPendingEvent(long itemId, String label) {
        // run the task
        BackgroundTask.execute(new UploadPendingEventTask(this, itemId, label));
    }

    /**
     * Removes a content listener from the set.
     *
     * @param listener listener to remove
     */
    public void removeContentListener(ContentListener listener) {
        this.contentListeners.remove(listener);
    }

    /**
     * Removes a track listener from the set.
     *
     * @param listener track listener to remove
     */
    public void removeTrackListener(TrackListener listener) {
        this.trackListeners.remove(listener);
    }

    /**
     * Removes a search listener from the set.
     *
     * @param listener search listener to remove
     */
    public void removeSearchListener(SearchListener listener) {
        this.searchListeners.remove(listener);
    }

    /**
     * Removes a home content listener from the set.
     *
     * @param listener listener to remove
     */
    public void removeModelChangeListener(ModelChangeListener listener) {
        this.modelChangeListeners.remove(listener);
    }

    /**
     * Removes a news item listener from the set.
     *
     * @param listener listener to remove
     */
    public void removeSessionListener(SessionListener listener) {
        this.sessionListeners.remove(listener);
    }

    /**
     * Removes a news listener from the set.
     *
     * @param listener listener to remove
     */
    public void removeNewsListener(NewsListener listener) {
        this.newsListeners.remove(listener);
    }

    /**
     * Removes an alert and territory listener from the set.
     *
     * @param listener listener to remove
     */
    public void removeCompetitionListener(CompetitionListener listener) {
        this.competitionListeners.remove(listener);
    }

    /**
     * Removes an entity listener from the set.
     *
     * @param listener listener to remove
     */
    public void removeEntityListener(EntityListener listener) {
        this.entityListeners.remove(listener);
    }

    /**
     * Removes a list listener from the set.
     *
     * @param listener list listener to remove
     */
    public void removeTerritoryListener(TerritoryListener listener) {
        this.territoryListeners.remove(listener);
    }

    /**
     * Removes an activity dispatch listener from the set.
     *
     * @param listener activity dispatch listener to remove
     */
    public void removeActivityDispatchListener(ActivityDispatchListener listener) {
        this.activityDispatchListeners.remove(listener);
    }

    /**
     * Removes a usage listener from the set.
     *
     * @param listener usage listener to remove
     */
    public void removeUsageListener(UsageListener listener) {
        this.usageListeners.remove(listener);
    }

    /**
     * Removes a feature listener from the set.
     *
     * @param listener feature listener to remove
     */
    public void removeFeatureListener(FeatureListener listener) {
        this.featureListeners.remove(listener);
    }

    /**
     * Removes a chart info listener from the set.
     *
     * @param listener chart listener to remove
     */
    public void removeChartListener(ChartListener listener) {
        this.chartListeners.remove(listener);
    }

    public void removePreferenceListener(PreferenceListener listener) {
        this.settingsStore.removeListener(listener);
    }

    /**
     * Removes a network listener from the set.
     *
     * @param listener the network listener to remove
     */
    public void removeNetworkListener(NetworkListener listener) {
        this.networkMonitor.removeListener(listener);
    }

    /**
     * Selects the server environment from the user name.
     * <p/>
     * A user name starting with `-STG-` (any case) selects the staging
     * service, any other the production service. When the environment
     * differs from the one saved before, the local data and music cache
     * index are cleared.
     *
     * @param emailAddr the user name to consider
     */
    private void updateEnvironment(String emailAddr) {

        String key = "-STG-";

        boolean staging = emailAddr != null && emailAddr.toUpperCase()
                .startsWith(key);

        if (staging != this.isStagingEnvironment()) {

            String endpointUrl = staging
                    ? "http://stagingapi.music.example/DavinciAPI/ContentService/davinci"
                    : "https://api.music.example/DavinciAPI/ContentService/davinci";

            // update the URL associated with the API client
            this.apiClient.setBaseUrl(endpointUrl);

            // obtain shared preferences
            SharedPreferences userPrefs = this.getContext()
                    .getSharedPreferences("userprefs", Context.MODE_PRIVATE);

            // retrieve the currently saved environment URL
            String previousUrl = userPrefs.getString("env", PRODUCTION_URL);

            SharedPreferences.Editor editor = userPrefs.edit();

            // save the new environment URL in prefs
            editor.putString("env", endpointUrl);

            // persist the preference changes to disk
            editor.commit();

            if (previousUrl != null && !previousUrl.equalsIgnoreCase(endpointUrl)) {

                // clean out the local data
                this.syncClient.clearAll();

                // clear out the music cache database
                this.musicCache.resetIndex();
            }
        }
    }

    /**
     * Omits the staging prefix characters from the indicated user name.
     *
     * @param emailAddr the user name to consider
     * @return the user name ready for request
     */
    private String stripStagingPrefix(String emailAddr) {

        String key = "-STG-";
        int skip = key.length();

        return emailAddr != null && emailAddr.regionMatches(true, 0
                , key, 0, skip)
                ? emailAddr.substring(skip)
                : emailAddr;
    }

    /**
     * Determines whether the API client uses the staging service.
     *
     * @return true if the staging service is in use, false otherwise
     */
    public boolean isStagingEnvironment() {

        String stagingUrl = "http://stagingapi.music.example/DavinciAPI/ContentService/davinci";

        return this.apiClient.getBaseUrl().equalsIgnoreCase(stagingUrl);
    }

    /**
     * Retrieves the unique user identifier in long form.
     *
     * @return user id for the logged in user (0 if none logged in)
     */
    public long getUserId() {

        long userId = 0;

        synchronized (this.userLock) {

            if (this.user != null) {
                userId = this.user.getUserId();
            }
        }

        return userId;
    }

    /**
     * Obtains whether the current user may play content.
     *
     * @return true if the user is active and is unlimited or has credits
     */
    public boolean canPlay() {

        boolean allowed = false;

        synchronized (this.userLock) {

            if (this.user != null && this.user.isActive()
                    && (this.user.isUnlimited() || this.user.getCredits() > 0L)) {
                allowed = true;
            }

            return allowed;
        }
    }

    public long getTrackCredits(long userId) {
        return this.apiClient.requestTrackCredits(userId);
    }

    public long getTrackPlayCount(long trackId) {
        return this.apiClient.requestTrackPlayCount( trackId );
    }

    public long getChartCount(long chartId) {
        return this.apiClient.requestChartCount( chartId );
    }

    public long getDiaryCount(long diaryId) {
        return this.apiClient.requestDiaryCount( diaryId );
    }

    public long getPlaylistCount(long playlistId) {
        return this.apiClient.requestPlaylistCount( playlistId );
    }

    public long recordPlaybackForRewards(long activityCount) {
        return this.apiClient.recordPlaybackForRewards( activityCount, this.userIdText);
    }

    /**
     * Selects the environment from the indicated value and sends it, without
     * the staging prefix, to the server.
     *
     * @param tracklistId the value to consider
     * @return request id as issued by API client
     */
    public long getStreamCount(String tracklistId) {

        this.updateEnvironment(tracklistId);

        String tracklist = this.stripStagingPrefix(tracklistId);

        return this.apiClient.requestStreamCount( tracklist );
    }

    public long getRewardCount(long rewardId) {
        return this.apiClient.requestRewardCount( rewardId );
    }

    public long getExpiryTime(long userId) {
        return this.apiClient.requestExpiryTime( userId );
    }

    public long getServerTime() {
        return this.apiClient.requestServerTime();
    }

    /**
     * Re-submits the stored credentials.
     *
     * @return request id as issued by API client
     */
    public long resubmitCredentials() {
        return this.login( this.getLoginType(), this.getUsername(),
                this.getPassword(), this.getSessionKey() );
    }

    /**
     * Clears out the saved user data.
     */
    public void logout() {

        synchronized( this.userLock ) {

            // clear the user object
            this.user = null;
            this.userIdText = "";

            // clear out the password reference
            this.password = "";

            // save the logout state in prefs
            this.saveUserPrefs();

            // save the cleared credentials
            this.saveCredentials();
        }

        // make sure the pending requests are cleared
        this.clearPendingRequests();
    }

    /**
     * Obtains the number of track files contained in the local cache.
     *
     * @return the number of track files in the cache
     */
    public int getCachedTrackCount() {
        return this.musicCache.getCount();
    }

    /**
     * Empties out the cache of music files.
     */
    public void clearMusicCache() {
        this.musicCache.clear();
    }

    /**
     * Retrieves a collection by type from the local database.
     *
     * @param id   the collection identifier value
     * @param type type of collection to obtain
     * @return the resulting collection object
     */
    public Tracklist getStoredCollectionByType(long id, String type) {

        Tracklist collection = null;

        if (type.compareTo("Albums") == 0) {
            collection = this.syncClient.loadAlbum(id);

        } else if (type.compareTo("Charts") == 0) {
            collection = this.syncClient.loadChart(id);

        } else if (type.compareTo("LocalCharts") == 0) {
            collection = this.syncClient.loadLocalChart(id);

        } else if (type.compareTo("Diaries") == 0) {
            collection = this.syncClient.loadDiary(id);

        } else if (type.compareTo("Playlists") == 0) {
            collection = this.syncClient.loadPlaylist(id);

        } else if (type.compareTo("Rewards") == 0) {
            collection = this.syncClient.loadLockedPlaylist(id);

        } else if (type.compareTo("HeroPlaylists") == 0) {
            collection = this.syncClient.loadHeroPlaylist(id);
        }

        return collection;
    }

    /**
     * Obtains the on-disk path associated with a cached track.
     *
     * @param item cache item to consider
     * @return the on-disk path associated with the indicated track
     */
    public String getCachedTrackPath(CacheItem item) {
        return this.musicCache.getPath(item);
    }

    /**
     * Adds an image to the image cache.
     *
     * @param item the cache item of the image
     */
    public void cacheImage(CacheItem item) {
        this.imageCache.add(item);
    }

    /**
     * Obtains the bitmap associated with a cached image.
     *
     * @param item the cache item of the image
     * @return the decoded bitmap, or null when the image is not cached
     */
    public Bitmap loadCachedBitmap(CacheItem item) {

        Bitmap image = null;

        if (this.imageCache.contains(item)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            image = BitmapFactory.decodeFile(this.imageCache.getPath(item),
                    options);
        }

        return image;
    }

    /**
     * Queues a track for download into the music cache.
     *
     * @param item the cache item of the track
     */
    public void queueTrackDownload(CacheItem item) {
        item.setListener(this);
        this.musicCache.add(item);
        this.notifyDownloadQueueChanged();
    }

    /**
     * Returns whether the music cache contains the indicated track.
     *
     * @param item the cache item of the track
     */
    public boolean isTrackCached(CacheItem item) {
        return this.musicCache.contains(item);
    }

    /**
     * Obtains the date of a cached track.
     *
     * @param item cache item to consider
     * @return date associated with the track in the cache
     */
    public Date getCachedTrackDate(CacheItem item) {
        return this.musicCache.getDate(item);
    }

    /**
     * Sets the offline mode flag.
     *
     * @param offlineMode
     *            indicates that offline mode is to be used
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Obtains the current in-memory user object.
     *
     * @return the current user instance
     */
    public UserSession getCurrentUser() {

        synchronized (this.userLock) {
            return this.user;
        }
    }

    /**
     * Obtains the stored user name.
     *
     * @return the stored user name
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * Obtains the stored login type
     * @return the stored login type
     */
    public LoginType getLoginType() {
        return this.loginType;
    }

    /**
     * Obtains the stored password.
     *
     * @return the stored password
     */
    public String getPassword() {
        return this.password;
    }

    public void setPassword( String password ) {
        this.password = password;
    }

    /**
     * Obtains the stored session key
     * @return the stored session key
     */
    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey( String sessionKey ) {
        this.sessionKey = sessionKey;
    }

    public void saveCredentials() {

        // obtain the credential saving preferences
        SharedPreferences credentialsPrefs = this.getContext()
                .getSharedPreferences("credprefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = credentialsPrefs.edit();
        editor.putInt("logintype", this.getLoginType().ordinal());
        editor.putString("username", this.getUsername());
        // the password is kept for this run only, never saved
        editor.remove("pword");
        editor.putString("key", this.getSessionKey());

        editor.apply();
    }

    /**
     * Obtains an indicator showing whether or not there is a logged-in user.
     *
     * @return true if there is a user that is currently logged in,
     * false otherwise
     */
    public boolean isLoggedIn() {
        return this.getUserId() != 0;
    }

    /**
     * Deletes a track from the music cache.
     * @param item the cache item to be deleted
     */
    public void deleteCachedTrack(CacheItem item) {
        this.musicCache.delete(item);
    }

    /**
     * Marks the indicated cached track as being recently used.
     *
     * @param item the cache item to be marked
     */
    public void markCachedTrackUsed(CacheItem item) {
        this.musicCache.touch(item);
    }

    /**
     * Removes a cached track from the on-disk media cache.
     *
     * @param item the cache item to be removed
     */
    public void removeCachedTrack(CacheItem item) {
        this.musicCache.evict(item);
    }

    /**
     * Returns an indication of whether the indicated track is downloaded.
     *
     * @param item the cache item to consider
     * @return `true` if the track is downloaded, `false`
     * otherwise
     */
    public boolean isTrackDownloaded(CacheItem item) {
        return this.musicCache.isComplete(item);
    }

    /**
     * Returns an indication of whether sync is enabled.
     *
     * @return `true`  if sync is enabled, `false` otherwise
     */
    public boolean isSyncActive() {
        return this.syncEnabled;
    }

    /**
     * Obtains the client associated with the local database.
     *
     * @return sync client associated with the local database
     */
    public SyncClient getSyncClient() {
        return this.syncClient;
    }

    public String getTerritoryIdNow() {
        return getTerritoryId(this.getContext());
    }

    public String getStreamQualityNow() {
        return getStreamQuality(this.getContext());
    }

    public void setStreamQualityFromUi(String value) {
        setStreamQuality(this.getContext(), value);
    }

    public String getDownloadQualityNow() {
        return getDownloadQuality(this.getContext());
    }

    public void setDownloadQualityFromUi(String value) {
        setDownloadQuality(this.getContext(), value);
    }

    /**
     * Retrieves the request headers for streaming.
     *
     * @return Map of HTTP header name/value pairs
     */
    public Map<String, String> getRequestHeaders() {

        Map<String, String> headers = new Hashtable<String, String>();

        String territoryId = this.getTerritoryId(this.getContext());
        String streamQuality = this.getStreamQuality(this.getContext());

        headers.put("X-IMI-AUTHKEY", this.getAuthKey());
        headers.put("X-IMI-TERRITORYID", territoryId);

        // apply the media quality header
        headers.put("X-IMI-QUALITY", streamQuality);

        // apply the streaming mode header
        headers.put("X-IMI-MODE", "STREAM");

        synchronized (this.userLock) {

            if (this.getUserId() != 0) {

                // add in the user headers
                headers.put("X-IMI-USERID", this.userIdText);
                headers.put("X-IMI-ACCESSTOKEN", this.user.getAccessToken());
            }
        }

        return headers;
    }

    /**
     * Retrieves the current connection state.
     *
     * @return connection state detected by the network monitor
     */
    public ConnectionType getConnectionType() {
        return this.networkMonitor.detectState();
    }

    public void changeTerritory(String newTerritoryId) {
        // check to see if territory has changed
        String oldTerritoryId = this.getTerritoryId(this.getContext());
        if (!oldTerritoryId.isEmpty() && oldTerritoryId.compareToIgnoreCase(
                        newTerritoryId) != 0) {
            // clean out the music cache and the local data
            this.clearMusicCache();
            this.syncClient.clearAll();

            // clear out the music cache database
            this.musicCache.resetIndex();
        }

        // update the default territory to use
        this.setTerritoryId(this.getContext(), newTerritoryId);

        if (oldTerritoryId.compareToIgnoreCase(newTerritoryId) != 0 &&
                        this.competitionListeners != null) {
            for (int i = 0; i < this.competitionListeners.size(); i++) {

                CompetitionListener listener = this.competitionListeners
                        .get(i);

                if (listener != null) {
                    listener.onTerritoryChanged(newTerritoryId);
                }
            }
        }
    }

    public void requestAlertsSync() {

        String clsName = PlaylistRequest.class.getSimpleName();

        if( !this.pendingTypes.contains(clsName) ) {

            this.pendingTypes.add(clsName);

            this.apiClient.requestAlerts();
        }
    }

    public void requestNewsItemSync(long newsId) {
        String clsName = NewsDetailRequest.class.getSimpleName();

        // dispatch a news item request to the server
        if( !this.pendingTypes.contains(clsName) ) {

            this.pendingTypes.add(clsName);

            this.apiClient.requestNewsItem(newsId);
        }
    }

    public void requestAlbumsSync() {

        String clsName = AlbumsRequest.class.getSimpleName();

        // dispatch an album list request to the server
        if( !this.pendingTypes.contains(clsName) ) {

            this.pendingTypes.add(clsName);

            this.apiClient.requestAlbums();
        }
    }

    public void requestContentSync() {

        String clsName = ContentRequest.class.getSimpleName();

        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            // dispatch the request to the server
            this.apiClient.requestContent(this.userIdText);
        }
    }

    public void requestAlbumSync(long albumId) {

        // dispatch an album detail request to the server
        this.apiClient.requestAlbum(albumId);
    }

    public void requestChartSync(long chartId) {

        // dispatch a chart detail request to the server
        this.apiClient.requestChart(chartId);
    }

    public void requestChartSync() {

        String clsName = ChartsRequest.class.getSimpleName();

        // dispatch a chart list request to the server
        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            // dispatch the request to the server
            this.apiClient.requestCharts();
        }
    }

    public void requestLocalChartsSync() {

        String clsName = LocalChartsRequest.class.getSimpleName();

        // dispatch a local chart list request to the server
        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            // dispatch the request to the server
            this.apiClient.requestLocalCharts();
        }
    }

    public void requestDiariesSync() {

        String clsName = DiariesRequest.class.getSimpleName();

        // dispatch a diary list request to the server
        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            // dispatch the request to the server
            this.apiClient.requestDiaries();
        }
    }

    public void requestNewsSync() {

        String clsName = NewsListRequest.class.getSimpleName();

        // dispatch a news list request to the server
        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            // dispatch the request to the server
            this.apiClient.requestNewsList();
        }
    }

    public void requestPlaylistsSync() {

        String clsName = PlaylistsMethod.class.getSimpleName();

        // dispatch a playlist list request to the server
        if (!this.pendingTypes.contains(clsName)) {

            this.pendingTypes.add(clsName);

            // dispatch the request to the server
            this.apiClient.requestPlaylists();
        }
    }

    public void requestHeroPlaylistsSync() {

        String clsName = HeroPlaylistsRequest.class.getSimpleName();

        // dispatch a hero playlist list request to the server
        if( !this.pendingTypes.contains(clsName) ) {

            this.pendingTypes.add(clsName);

            this.apiClient.requestHeroPlaylists();
        }
    }

    public void requestLockedPlaylistSync() {

        String clsName = RewardRequest.class.getSimpleName();

        // dispatch a locked playlist list request to the server
        if( !this.pendingTypes.contains(clsName) ) {

            this.pendingTypes.add(clsName);

            this.apiClient.requestLockedPlaylists(this.userIdText);
        }
    }
}
