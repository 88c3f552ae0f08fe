/*
 * Keeps the app's content in one SQLite database, where collections of every kind share one
 * collections table and one tracks table, told apart by a kind string, beside tables for news,
 * features, alerts, track events and activities. The public per-kind methods hand off to a small
 * set of generic helpers that write a collection row with its ordered tracks, read it back through
 * a Supplier factory, or delete it. Bulk writes and read-then-write steps run inside transactions,
 * and the collection, news, feature and alert update methods notify the listener once their write
 * has ended, so setListener must come first. Activities are counted rows that get merged, read in
 * insertion order, reduced as they are sent and deleted at zero or below.
 */
package com.galbevel.tracemusic.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.galbevel.tracemusic.core.model.ActivityType;
import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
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
import com.galbevel.tracemusic.core.model.TrackItem;
import com.galbevel.tracemusic.core.model.Tracklist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

/**
 * The app's local database: the collections the server sent with their tracks, news, features,
 * territories (alerts), track events and the user activities waiting to be posted. It is used from
 * the main thread and from background threads; steps that must not interleave run in a
 * transaction, which holds the database for one thread.
 */
public class SyncClient {

    private static final String DATABASE_NAME = "tracemusic.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * existing installs go through onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    // The kind column of the collections and tracks tables.
    private static final String ALBUM = "Album";
    /**
     * These strings are stored in the kind column and form part of the collections and tracks
     * keys, so changing one leaves rows written under the old value unmatched by every query here.
     */
    private static final String CHART = "Chart";
    private static final String LOCAL_CHART = "LocalChart";
    private static final String DIARY = "Diary";
    private static final String PLAYLIST = "Playlist";
    private static final String HERO_PLAYLIST = "HeroPlaylist";
    private static final String LOCKED_PLAYLIST = "LockedPlaylist";

    /**
     * getWritableDatabase opens or creates the file on its first call and returns the same open
     * database afterwards, so every method and thread works on one shared connection.
     */
    private final SQLiteOpenHelper helper;
    /**
     * Stays null until setListener is called; the update methods call it with no null check, after
     * their write has already finished.
     */
    private SyncListener listener;

    public SyncClient(Context context) {
        // Building the helper does not open the database; that happens on the first db() call.
        helper = new Helper(context);
    }

    /**
     * Set before the first update: every update* call reports to it.
     */
    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Fetched for each operation instead of being held in a field; because the helper returns the
     * same instance, a helper called inside another method's transaction joins that transaction.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Builds the LIMIT text for query, where null means no limit: 5 gives "5", while 0 or -1 give
     * null and so all rows.
     */
    private static String limit(int n) {
        return n > 0 ? String.valueOf(n) : null;
    }

    // Albums

    public void insertAlbums(ArrayList<Album> albums) {
        // Unlike updateAlbums, this keeps stored albums that are missing from the list and
        // notifies no one.
        upsertCollections(ALBUM, albums);
    }

    public void updateAlbums(ArrayList<Album> albums) {
        // The listener hears of the change only after the replacing transaction has committed; if
        // replaceCollections throws, it is not called.
        replaceCollections(ALBUM, albums);
        listener.onAlbumsUpdated(this, albums);
    }

    public void updateAlbum(Album album) {
        // Keeps the album's place among the stored albums and rewrites its whole track list.
        upsertCollection(ALBUM, album);
        listener.onAlbumUpdated(this, album);
    }

    public Album getAlbum(long id) {
        // Returns null if no album of that id is stored; the result has no tracks, while loadAlbum
        // fills them in.
        return readCollection(ALBUM, id, Album::new, false);
    }

    public Album loadAlbum(long id) {
        return readCollection(ALBUM, id, Album::new, true);
    }

    public void deleteAlbum(long id) {
        // Removes only the collection row; its tracks stay until deleteAlbumTracks is called.
        deleteCollection(ALBUM, id);
    }

    public void deleteAlbumTracks(long id) {
        deleteTracks(ALBUM, id);
    }

    public Cursor getAlbumTracksCursor(long id) {
        // Columns _id, title, artist, url in track order; the caller must close the cursor.
        return tracksCursor(ALBUM, id);
    }

    // Charts

    public void insertCharts(ArrayList<Chart> charts) {
        upsertCollections(CHART, charts);
    }

    public void updateCharts(ArrayList<Chart> charts) {
        replaceCollections(CHART, charts);
        listener.onChartsUpdated(this, charts);
    }

    public void updateChart(Chart chart) {
        upsertCollection(CHART, chart);
        listener.onChartUpdated(this, chart);
    }

    public Chart getChart(long id) {
        return readCollection(CHART, id, Chart::new, false);
    }

    public Chart loadChart(long id) {
        return readCollection(CHART, id, Chart::new, true);
    }

    public ArrayList<Chart> getCharts(int n) {
        // Collection rows only, with no tracks, in stored position order; n of 0 or less returns
        // all of them.
        return readCollections(CHART, n, Chart::new);
    }

    public void deleteChart(long id) {
        deleteCollection(CHART, id);
    }

    public void deleteChartTracks(long id) {
        deleteTracks(CHART, id);
    }

    public Cursor getChartTracksCursor(long id) {
        return tracksCursor(CHART, id);
    }

    /**
     * The charts as _id, title, artist in stored order; a non-empty filter keeps the titles that
     * contain it.
     */
    public Cursor getChartsCursor(String filter) {
        return collectionsCursor(CHART, filter);
    }

    /**
     * The playlists, as getChartsCursor gives the charts.
     */
    public Cursor getPlaylistsCursor(String filter) {
        return collectionsCursor(PLAYLIST, filter);
    }

    /**
     * The locked playlists (the vault), as getChartsCursor gives the charts.
     */
    public Cursor getLockedPlaylistsCursor(String filter) {
        return collectionsCursor(LOCKED_PLAYLIST, filter);
    }

    /**
     * Shared by the chart, playlist and locked-playlist cursors; the caller must close what it
     * returns.
     */
    private Cursor collectionsCursor(String kind, String filter) {
        String selection = "kind = ?";
        String[] args = {kind};
        // A null or empty filter leaves only the kind condition, so every collection of that kind
        // is returned.
        if (filter != null && !filter.isEmpty()) {
            selection += " AND title LIKE ?";
            // The args are rebuilt so the two placeholders each have a value; a filter "rock"
            // becomes the pattern "%rock%", matching titles that contain it anywhere.
            args = new String[]{kind, "%" + filter + "%"};
        }
        // Sorting by position gives list order from the last replaceCollections, with collections
        // added later by upsertCollection coming after them.
        return db().query("collections", new String[]{"_id", "title", "artist"}, selection, args,
                null, null, "position");
    }

    // Local charts

    public void updateLocalCharts(ArrayList<LocalChart> localCharts) {
        // Replaces all local charts and their tracks; no method here merges a list of local
        // charts.
        replaceCollections(LOCAL_CHART, localCharts);
        listener.onLocalChartsUpdated(this, localCharts);
    }

    public void updateLocalChart(LocalChart localChart) {
        upsertCollection(LOCAL_CHART, localChart);
        listener.onLocalChartUpdated(this, localChart);
    }

    public LocalChart getLocalChart(long id) {
        return readCollection(LOCAL_CHART, id, LocalChart::new, false);
    }

    public LocalChart loadLocalChart(long id) {
        return readCollection(LOCAL_CHART, id, LocalChart::new, true);
    }

    public void deleteLocalChart(long id) {
        deleteCollection(LOCAL_CHART, id);
    }

    public void deleteLocalChartTracks(long id) {
        deleteTracks(LOCAL_CHART, id);
    }

    // Diaries

    public void insertDiaries(ArrayList<Diary> diaries) {
        upsertCollections(DIARY, diaries);
    }

    public void updateDiaries(ArrayList<Diary> diaries) {
        replaceCollections(DIARY, diaries);
        listener.onDiariesUpdated(this, diaries);
    }

    public void updateDiary(Diary diary) {
        upsertCollection(DIARY, diary);
        listener.onDiaryUpdated(this, diary);
    }

    public Diary getDiary(long id) {
        return readCollection(DIARY, id, Diary::new, false);
    }

    public Diary loadDiary(long id) {
        return readCollection(DIARY, id, Diary::new, true);
    }

    public void deleteDiary(long id) {
        deleteCollection(DIARY, id);
    }

    public void deleteDiaryTracks(long id) {
        deleteTracks(DIARY, id);
    }

    // Playlists

    public void insertPlaylists(ArrayList<Playlist> playlists) {
        upsertCollections(PLAYLIST, playlists);
    }

    public void updatePlaylists(ArrayList<Playlist> playlists) {
        replaceCollections(PLAYLIST, playlists);
        listener.onPlaylistsUpdated(this, playlists);
    }

    public void updatePlaylist(Playlist playlist) {
        upsertCollection(PLAYLIST, playlist);
        listener.onPlaylistUpdated(this, playlist);
    }

    public Playlist getPlaylist(long id) {
        return readCollection(PLAYLIST, id, Playlist::new, false);
    }

    public Playlist loadPlaylist(long id) {
        return readCollection(PLAYLIST, id, Playlist::new, true);
    }

    public ArrayList<Playlist> getPlaylists(int n) {
        return readCollections(PLAYLIST, n, Playlist::new);
    }

    public void deletePlaylist(long id) {
        deleteCollection(PLAYLIST, id);
    }

    public void deletePlaylistTracks(long id) {
        deleteTracks(PLAYLIST, id);
    }

    // Hero playlists

    public void updateHeroPlaylists(ArrayList<HeroPlaylist> heroPlaylists) {
        replaceCollections(HERO_PLAYLIST, heroPlaylists);
        listener.onHeroPlaylistsUpdated(this, heroPlaylists);
    }

    public void updateHeroPlaylist(HeroPlaylist heroPlaylist) {
        upsertCollection(HERO_PLAYLIST, heroPlaylist);
        listener.onHeroPlaylistUpdated(this, heroPlaylist);
    }

    public HeroPlaylist getHeroPlaylist(long id) {
        return readCollection(HERO_PLAYLIST, id, HeroPlaylist::new, false);
    }

    public HeroPlaylist loadHeroPlaylist(long id) {
        return readCollection(HERO_PLAYLIST, id, HeroPlaylist::new, true);
    }

    public ArrayList<HeroPlaylist> getHeroPlaylists(int n) {
        return readCollections(HERO_PLAYLIST, n, HeroPlaylist::new);
    }

    public void deleteHeroPlaylist(long id) {
        deleteCollection(HERO_PLAYLIST, id);
    }

    public void deleteHeroPlaylistTracks(long id) {
        deleteTracks(HERO_PLAYLIST, id);
    }

    // Locked playlists (the vault)

    public void updateLockedPlaylists(ArrayList<LockedPlaylist> lockedPlaylists) {
        replaceCollections(LOCKED_PLAYLIST, lockedPlaylists);
        listener.onLockedPlaylistsUpdated(this, lockedPlaylists);
    }

    public void updateLockedPlaylist(LockedPlaylist lockedPlaylist) {
        upsertCollection(LOCKED_PLAYLIST, lockedPlaylist);
        listener.onLockedPlaylistUpdated(this, lockedPlaylist);
    }

    public LockedPlaylist getLockedPlaylist(long id) {
        return readCollection(LOCKED_PLAYLIST, id, LockedPlaylist::new, false);
    }

    public LockedPlaylist loadLockedPlaylist(long id) {
        return readCollection(LOCKED_PLAYLIST, id, LockedPlaylist::new, true);
    }

    public ArrayList<TrackItem> getVaultTracks(int n) {
        // Reads the locked playlists without their tracks, in position order, and copies them into
        // a list typed as TrackItem, which works through the copy constructor because
        // LockedPlaylist is a TrackItem.
        return new ArrayList<TrackItem>(readCollections(LOCKED_PLAYLIST, n, LockedPlaylist::new));
    }

    public void deleteLockedPlaylist(long id) {
        deleteCollection(LOCKED_PLAYLIST, id);
    }

    public void deleteLockedPlaylistTracks(long id) {
        deleteTracks(LOCKED_PLAYLIST, id);
    }

    /**
     * Stores the home content without dropping the other stored collections of those kinds.
     */
    public void updateHome(ArrayList<Album> albums, ArrayList<Chart> charts, ArrayList<Diary> diaries,
            ArrayList<Playlist> playlists) {
        // One outer transaction holds the four merges, so the transactions that upsertCollections
        // and upsertCollection open nest into it and all four kinds commit together or, if any
        // step throws, none of them do.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            upsertCollections(ALBUM, albums);
            upsertCollections(CHART, charts);
            upsertCollections(DIARY, diaries);
            upsertCollections(PLAYLIST, playlists);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only when every merge succeeded, since an exception leaves the method before this
        // line.
        listener.onHomeUpdated(this, albums, charts, diaries, playlists);
    }

    // News

    public void updateNews(ArrayList<News> news) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Every stored item goes first, so news missing from the new list disappears; the
            // delete and the inserts commit together.
            db.delete("news", null, null);
            for (News item : news) {
                // If an id appears twice in the list, the later item replaces the earlier one
                // through CONFLICT_REPLACE.
                writeNews(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        listener.onNewsUpdated(this, news);
    }

    public void updateNewsItem(News news) {
        // Runs outside any transaction and replaces only the stored item with the same _id,
        // leaving the rest of the news alone.
        writeNews(db(), news);
        listener.onNewsItemUpdated(this, news);
    }

    /**
     * Newest first, at most n (0 for all).
     */
    public ArrayList<News> getNews(int n) {
        ArrayList<News> news = new ArrayList<News>();
        // _id DESC breaks ties between items with the same date, so of two items dated alike the
        // higher id comes first.
        Cursor cursor = db().query("news", null, null, null, null, null, "date DESC, _id DESC", limit(n));
        while (cursor.moveToNext()) {
            news.add(new News(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("text")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image")),
                    new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date")))));
        }
        cursor.close();
        return news;
    }

    /**
     * _id, title, text, image, date (epoch milliseconds), newest first.
     */
    public Cursor getNewsCursor() {
        // The caller must close the cursor; date comes out as a long and is not converted here.
        return db().query("news", new String[]{"_id", "title", "text", "image", "date"}, null, null,
                null, null, "date DESC, _id DESC");
    }

    private void writeNews(SQLiteDatabase db, News news) {
        ContentValues values = new ContentValues();
        values.put("_id", news.getId());
        values.put("title", news.getTitle());
        values.put("text", news.getText());
        values.put("image", news.getImage());
        // getDate must not be null, since the column is NOT NULL and getTime is called on it
        // directly.
        values.put("date", news.getDate().getTime());
        // CONFLICT_REPLACE deletes any row with the same _id before inserting, so the stored item
        // ends up exactly as given.
        db.insertWithOnConflict("news", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Features and alerts (territories)

    public void updateFeatures(ArrayList<Feature> features) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Features missing from the new list go away; position keeps the order the list
            // arrived in.
            db.delete("features", null, null);
            for (int i = 0; i < features.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("_id", features.get(i).getId());
                values.put("title", features.get(i).getTitle());
                // The list index becomes the stored order: [A, B, C] are stored with positions 0,
                // 1, 2.
                values.put("position", i);
                db.insertWithOnConflict("features", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        listener.onFeaturesUpdated(this, features);
    }

    public void updateAlerts(ArrayList<Alert> alerts) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Same replace-all scheme as updateFeatures; clearAll leaves this table alone, so the
            // territories stay after it.
            db.delete("alerts", null, null);
            for (int i = 0; i < alerts.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("_id", alerts.get(i).getId());
                values.put("name", alerts.get(i).getName());
                values.put("code", alerts.get(i).getCode());
                values.put("position", i);
                db.insertWithOnConflict("alerts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        listener.onAlertsUpdated(this, alerts);
    }

    public ArrayList<Alert> getAlerts() {
        ArrayList<Alert> alerts = new ArrayList<Alert>();
        // Ordered by position, which is the list order of the last updateAlerts.
        Cursor cursor = db().query("alerts", null, null, null, null, null, "position");
        while (cursor.moveToNext()) {
            alerts.add(new Alert(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("code"))));
        }
        cursor.close();
        return alerts;
    }

    // Track events

    public void addEvent(TrackEvent event) {
        ContentValues values = new ContentValues();
        // The event's getId is stored as item_id; the row's own _id comes from AUTOINCREMENT.
        values.put("item_id", event.getId());
        values.put("type", event.getType());
        values.put("date", event.getDate().getTime());
        db().insert("track_events", null, values);
    }

    /**
     * The events of that item and type dated within the last windowSeconds, oldest first
     * (columns item_id, type, date).
     */
    public Cursor queryEvents(long id, String type, long windowSeconds) {
        // The window is converted to milliseconds: with windowSeconds 60 at a clock of 1,000,000
        // ms, since is 940,000, and an event dated exactly then is included because the test is
        // >=.
        long since = System.currentTimeMillis() - windowSeconds * 1000;
        // The bound values are strings, but SQLite applies the columns' integer affinity when
        // comparing, so item_id and date compare as numbers; the caller must close the cursor.
        return db().query("track_events", new String[]{"_id", "item_id", "type", "date"},
                "item_id = ? AND type = ? AND date >= ?",
                new String[]{String.valueOf(id), type, String.valueOf(since)}, null, null, "date");
    }

    public void purgeEventsOlderThan(long seconds) {
        // Strictly older than the cutoff: with seconds 3600 an event exactly one hour old is kept.
        long before = System.currentTimeMillis() - seconds * 1000;
        db().delete("track_events", "date < ?", new String[]{String.valueOf(before)});
    }

    // Activities

    /**
     * Adds count to the row of that type, user and date that has no item and no setting, or
     * creates it.
     */
    public void adjustActivityCount(ActivityType type, long userId, Date date, long count) {
        // item_id 0 serves as "no item", so these rows match the item_id = ? test in
        // adjustItemActivityCount with 0.
        adjustItemActivityCount(type, userId, date, 0, count);
    }

    public void adjustItemActivityCount(ActivityType type, long userId, Date date, long itemId, long count) {
        SQLiteDatabase db = db();
        // The update and the fallback insert run as one transaction, so two threads adding to the
        // same row cannot both find it missing and each insert one.
        db.beginTransaction();
        try {
            SQLiteStatement update = db.compileStatement("UPDATE activities SET count = count + ? "
                    + "WHERE type = ? AND user_id = ? AND date = ? AND item_id = ? AND setting IS NULL");
            update.bindLong(1, count);
            update.bindString(2, type.name());
            update.bindLong(3, userId);
            update.bindLong(4, date.getTime());
            update.bindLong(5, itemId);
            // Zero rows changed means no matching row exists yet, so one is created with count as
            // its start: a first call with 3 inserts a row of 3, and a second call with 2 raises
            // it to 5.
            if (update.executeUpdateDelete() == 0) {
                writeActivity(db, type, userId, date, itemId, null, count);
            }
            // Closed before the commit; the compiled statement is used only within this call.
            update.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Always a new row: labels, details and playback times are kept one by one.
     */
    public void insertActivity(ActivityType type, long userId, Date date, long itemId, String setting, long count) {
        // No merging and no transaction: each call adds its own row, and setting may be null.
        writeActivity(db(), type, userId, date, itemId, setting, count);
    }

    /**
     * That user's rows in the order they were recorded, for PlaybackEventMapper.
     */
    public Cursor loadActivities(long userId) {
        // All columns, ordered by _id, which AUTOINCREMENT keeps increasing, so rows come out in
        // recording order; the caller must close the cursor.
        return db().query("activities", null, "user_id = ?", new String[]{String.valueOf(userId)},
                null, null, "_id");
    }

    /**
     * Adds delta to the row's count and deletes the row once nothing is left to send.
     */
    public void updateActivityCount(long rowId, long delta) {
        SQLiteDatabase db = db();
        // Used only by the delete; the update binds its values itself.
        String[] args = {String.valueOf(rowId)};
        db.beginTransaction();
        try {
            // delta is normally negative, the amount already sent: count 5 with delta -3 leaves 2,
            // while delta -5 leaves 0 and the next line removes the row.
            db.execSQL("UPDATE activities SET count = count + ? WHERE _id = ?", new Object[]{delta, rowId});
            // Testing count <= 0 also removes rows taken below zero, say count 2 with delta -3; if
            // no row has that id, both statements change nothing.
            db.delete("activities", "_id = ? AND count <= 0", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteActivity(PlaybackEvent event) {
        // Matches on the event's _id alone, as read by PlaybackEventMapper.
        db().delete("activities", "_id = ?", new String[]{String.valueOf(event.getId())});
    }

    public void removeActivity(PlaybackEvent event) {
        // Has the same effect as deleteActivity.
        deleteActivity(event);
    }

    private void writeActivity(SQLiteDatabase db, ActivityType type, long userId, Date date, long itemId,
            String setting, long count) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("type", type.name());
        values.put("date", date.getTime());
        values.put("item_id", itemId);
        // A null setting is stored as SQL NULL, which is the form the setting IS NULL test in
        // adjustItemActivityCount matches.
        values.put("setting", setting);
        values.put("count", count);
        // date is stored as epoch milliseconds, the form PlaybackEventMapper turns back into a
        // Date.
        db.insert("activities", null, values);
    }

    /**
     * Empties the content the server sent; the territories to choose from, recorded activities and
     * track events stay.
     */
    public void clearAll() {
        SQLiteDatabase db = db();
        // The four deletes form one unit: if any of them throws, none is kept.
        db.beginTransaction();
        try {
            db.delete("collections", null, null);
            db.delete("tracks", null, null);
            db.delete("news", null, null);
            db.delete("features", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Collections, stored generically by kind

    /**
     * Drops the stored collections of that kind with their tracks and stores the list in its order.
     */
    private void replaceCollections(String kind, List<? extends Tracklist> items) {
        SQLiteDatabase db = db();
        String[] args = {kind};
        db.beginTransaction();
        try {
            // Both the collections and their tracks of this kind go before the rewrite, so
            // collections missing from the list vanish and positions restart at 0.
            db.delete("collections", "kind = ?", args);
            db.delete("tracks", "kind = ?", args);
            for (int i = 0; i < items.size(); i++) {
                // The list index becomes the position: [A, B, C] get positions 0, 1 and 2, which
                // is the order readCollections and collectionsCursor return.
                writeCollection(db, kind, items.get(i), i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upsertCollections(String kind, List<? extends Tracklist> items) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Each upsertCollection opens its own transaction, which nests into this one, so the
            // whole batch commits together; stored items keep their places and new ones are
            // appended in list order.
            for (Tracklist item : items) {
                upsertCollection(kind, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A stored collection keeps its place in the list; a new one goes to the end.
     */
    private void upsertCollection(String kind, Tracklist item) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            String[] args = {kind, String.valueOf(item.getId())};
            long position;
            // Looks up the collection's current place so that rewriting it does not move it.
            Cursor cursor = db.query("collections", new String[]{"position"}, "kind = ? AND _id = ?", args,
                    null, null, null);
            if (cursor.moveToFirst()) {
                position = cursor.getLong(0);
            } else {
                // MAX over no rows is NULL, so the first collection of a kind gets 0; with
                // positions 0 to 4 already stored, a new one gets 5.
                position = DatabaseUtils.longForQuery(db,
                        "SELECT COALESCE(MAX(position) + 1, 0) FROM collections WHERE kind = ?", new String[]{kind});
            }
            cursor.close();
            // Track rows are keyed by (kind, list_id, position), so without this delete a list
            // shrinking from 10 tracks to 6 would keep the old rows at positions 6 to 9.
            db.delete("tracks", "kind = ? AND list_id = ?", args);
            writeCollection(db, kind, item, position);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void writeCollection(SQLiteDatabase db, String kind, Tracklist item, long position) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("_id", item.getId());
        values.put("title", item.getTitle());
        values.put("artist", item.getArtist());
        // A null last-updated date is stored as NULL, which fromRow turns back into null.
        values.put("last_updated", item.getLastUpdated() == null ? null : item.getLastUpdated().getTime());
        values.put("saved_offline", item.isSavedOffline() ? 1 : 0);
        values.put("position", position);
        // The (kind, _id) key makes CONFLICT_REPLACE overwrite a stored collection of the same
        // kind, while a collection of another kind with the same id stays separate.
        db.insertWithOnConflict("collections", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // getTracks must return a list, possibly empty; its order becomes the stored track order.
        ArrayList<Track> tracks = item.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            ContentValues row = new ContentValues();
            row.put("kind", kind);
            row.put("list_id", item.getId());
            // Position is part of the track key, so the same track may appear twice in one list at
            // different positions.
            row.put("position", i);
            row.put("_id", track.getId());
            row.put("title", track.getTitle());
            row.put("artist", track.getArtist());
            row.put("url", track.getUrl());
            db.insertWithOnConflict("tracks", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns null when no row of that kind and id exists; tracks are read by a second query only
     * when withTracks is set.
     */
    private <T extends Tracklist> T readCollection(String kind, long id, Supplier<T> factory, boolean withTracks) {
        Cursor cursor = db().query("collections", null, "kind = ? AND _id = ?",
                new String[]{kind, String.valueOf(id)}, null, null, null);
        T item = cursor.moveToFirst() ? fromRow(cursor, factory) : null;
        cursor.close();
        if (item != null && withTracks) {
            item.setTracks(readTracks(kind, id));
        }
        return item;
    }

    private <T extends Tracklist> ArrayList<T> readCollections(String kind, int n, Supplier<T> factory) {
        ArrayList<T> items = new ArrayList<T>();
        // Collection rows only; none of the items it returns carries tracks.
        Cursor cursor = db().query("collections", null, "kind = ?", new String[]{kind}, null, null,
                "position", limit(n));
        while (cursor.moveToNext()) {
            items.add(fromRow(cursor, factory));
        }
        cursor.close();
        return items;
    }

    /**
     * The factory supplies an empty instance that is filled from the row by column name; a NULL
     * last_updated gives a null date, and any non-zero saved_offline reads as true.
     */
    private static <T extends Tracklist> T fromRow(Cursor cursor, Supplier<T> factory) {
        T item = factory.get();
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
        int updated = cursor.getColumnIndexOrThrow("last_updated");
        item.setLastUpdated(cursor.isNull(updated) ? null : new Date(cursor.getLong(updated)));
        item.setSavedOffline(cursor.getInt(cursor.getColumnIndexOrThrow("saved_offline")) != 0);
        return item;
    }

    private ArrayList<Track> readTracks(String kind, long id) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        // Columns are read by index, 0 to 3, which matches the _id, title, artist, url projection
        // of tracksCursor, so the two must change together.
        Cursor cursor = tracksCursor(kind, id);
        while (cursor.moveToNext()) {
            Track track = new Track();
            track.setId(cursor.getLong(0));
            track.setTitle(cursor.getString(1));
            track.setArtist(cursor.getString(2));
            track.setUrl(cursor.getString(3));
            tracks.add(track);
        }
        cursor.close();
        return tracks;
    }

    private Cursor tracksCursor(String kind, long id) {
        // Sorted by position, the list index from writeCollection, which gives back the order the
        // tracks were stored in.
        return db().query("tracks", new String[]{"_id", "title", "artist", "url"}, "kind = ? AND list_id = ?",
                new String[]{kind, String.valueOf(id)}, null, null, "position");
    }

    private void deleteCollection(String kind, long id) {
        // Leaves the collection's tracks in place; deleteTracks removes them separately.
        db().delete("collections", "kind = ? AND _id = ?", new String[]{kind, String.valueOf(id)});
    }

    private void deleteTracks(String kind, long id) {
        db().delete("tracks", "kind = ? AND list_id = ?", new String[]{kind, String.valueOf(id)});
    }

    /**
     * Creates the schema; onCreate runs only when the database file does not exist yet.
     */
    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The (kind, _id) key lets the same id exist under different kinds, so album 7 and
            // chart 7 are two separate rows.
            db.execSQL("CREATE TABLE collections (kind TEXT NOT NULL, _id INTEGER NOT NULL, title TEXT, "
                    + "artist TEXT, last_updated INTEGER, saved_offline INTEGER NOT NULL DEFAULT 0, "
                    + "position INTEGER NOT NULL, PRIMARY KEY (kind, _id))");
            // Keyed by position, not track id, so a list's tracks are found and ordered by kind,
            // list_id and position.
            db.execSQL("CREATE TABLE tracks (kind TEXT NOT NULL, list_id INTEGER NOT NULL, "
                    + "position INTEGER NOT NULL, _id INTEGER NOT NULL, title TEXT, artist TEXT, url TEXT, "
                    + "PRIMARY KEY (kind, list_id, position))");
            db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY, title TEXT, text TEXT, image TEXT, "
                    + "date INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE features (_id INTEGER PRIMARY KEY, title TEXT, position INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE alerts (_id INTEGER PRIMARY KEY, name TEXT, code TEXT, "
                    + "position INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE track_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "item_id INTEGER NOT NULL, type TEXT NOT NULL, date INTEGER NOT NULL)");
            // AUTOINCREMENT means ids are never reused, which keeps ordering by _id equal to
            // recording order for loadActivities.
            db.execSQL("CREATE TABLE activities (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER NOT NULL, type TEXT NOT NULL, date INTEGER NOT NULL, "
                    + "item_id INTEGER NOT NULL, setting TEXT, count INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far.
        }
    }
}
