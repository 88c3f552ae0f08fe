package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.Playlist;

import java.util.ArrayList;

/**
 * Told when the home content lists are stored, or could not be fetched.
 */
public interface ModelChangeListener {
    void onHomeContentLoaded(ArrayList<Album> albums, ArrayList<Chart> charts, ArrayList<Diary> diaries,
            ArrayList<Playlist> playlists, boolean fresh);

    void onHomeContentFailed(String error);
}
