/*
 * Callbacks the home page sends up as the user taps its cells, vault slots and competition button;
 * the fragment holds its implementer only weakly.
 */
package com.galbevel.tracemusic.fragments;

import com.galbevel.tracemusic.core.model.Album;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.Competition;
import com.galbevel.tracemusic.core.model.Diary;
import com.galbevel.tracemusic.core.model.HeroPlaylist;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.TrackItem;

public interface HomeListener
{   
	void onPlaylistPressed(Playlist playlist, boolean play);
	void onChartPressed(Chart chart, boolean play);	
	void onHomeAttached(HomeFragment homeFragment);
	/**
	 * May fire twice for one tap: on the tap, and again when that news item's full load arrives.
	 */
	void onNewsPressed(News news);
	void onCompetitionPressed(Competition competition);
	void onHeroPlaylistPressed(HeroPlaylist playlist, boolean play);
	void onDiaryPressed(Diary diary, boolean play);
	void onTrackPressed(TrackItem track);
	void onAlbumPressed(Album album, boolean play);
}
