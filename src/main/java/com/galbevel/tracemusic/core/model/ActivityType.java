package com.galbevel.tracemusic.core.model;

/**
 * The kinds of user activity that are recorded and dispatched to the server.
 */
public enum ActivityType {
    Session,
    PlaylistPlay,
    TrackSkip,
    TrackPlay,
    PlaylistDownload,
    PlaylistFavourited,
    PlaylistView,
    StreamQuality,
    DownloadQuality,
    NewsRead,
    MobiSite,
    PlaylistShare,
    FAQ,
    PlaybackTime
}
