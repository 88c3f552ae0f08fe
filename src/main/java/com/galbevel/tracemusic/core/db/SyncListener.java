/*
 * Callbacks a sync client fires once a fetch has been stored, one per kind of content. Single-item
 * methods follow a detail fetch and list methods follow a list fetch. Each call passes the
 * SyncClient that stored the data, so one listener can serve several clients. onHomeUpdated is the
 * only method that delivers several kinds at once.
 */
package com.galbevel.tracemusic.core.db;

import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Alert;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.Feature;
import com.galbevel.tracemusic.core.model.HeroPlaylist;
import com.galbevel.tracemusic.core.model.LocalChart;
import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.Playlist;

import java.util.ArrayList;

/**
 * Told after the sync client has stored what a request brought, on the thread that stored it.
 */
public interface SyncListener {
    /**
     * Takes the single item just stored, such as one Album; onAlbumsUpdated takes a whole stored
     * list instead.
     */
    void onAlbumUpdated(SyncClient sync, Album album);

    void onChartUpdated(SyncClient sync, Chart chart);

    void onDiaryUpdated(SyncClient sync, Diary diary);

    void onHeroPlaylistUpdated(SyncClient sync, HeroPlaylist heroPlaylist);

    void onLocalChartUpdated(SyncClient sync, LocalChart localChart);

    void onNewsItemUpdated(SyncClient sync, News news);

    void onPlaylistUpdated(SyncClient sync, Playlist playlist);

    void onLockedPlaylistUpdated(SyncClient sync, LockedPlaylist lockedPlaylist);

    void onAlbumsUpdated(SyncClient sync, ArrayList<Album> albums);

    /**
     * Gets albums, charts, diaries and playlists in a single call, in the same order that
     * HomeRequest reads them from its reply.
     */
    void onHomeUpdated(SyncClient sync, ArrayList<Album> albums, ArrayList<Chart> charts,
            ArrayList<Diary> diaries, ArrayList<Playlist> playlists);

    void onChartsUpdated(SyncClient sync, ArrayList<Chart> charts);

    void onLocalChartsUpdated(SyncClient sync, ArrayList<LocalChart> localCharts);

    void onDiariesUpdated(SyncClient sync, ArrayList<Diary> diaries);

    void onPlaylistsUpdated(SyncClient sync, ArrayList<Playlist> playlists);

    void onHeroPlaylistsUpdated(SyncClient sync, ArrayList<HeroPlaylist> heroPlaylists);

    void onLockedPlaylistsUpdated(SyncClient sync, ArrayList<LockedPlaylist> lockedPlaylists);

    void onNewsUpdated(SyncClient sync, ArrayList<News> news);

    void onFeaturesUpdated(SyncClient sync, ArrayList<Feature> features);

    void onAlertsUpdated(SyncClient sync, ArrayList<Alert> alerts);
}
