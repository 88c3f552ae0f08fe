/*
 * Fills BaseListFragment with the user's playlists. Rows come from the SyncClient playlists
 * cursor, filtered by the typed search text, and are turned into TrackItem values through
 * TrackItemMapper. Showing the screen asks the manager for a playlists sync, and a chosen row is
 * opened as a Playlist.
 */
package com.galbevel.tracemusic.fragments;

import android.database.Cursor;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.mappers.TrackItemMapper;
import com.galbevel.tracemusic.core.model.Playlist;
import com.galbevel.tracemusic.core.model.TrackItem;

public class PlaylistsListFragment extends BaseListFragment {

	@Override
	protected Cursor queryCursor(String filter) {
		return TraceMusicManager.getInstance().getSyncClient().getPlaylistsCursor(filter);
	}

	@Override
	public String getTitle() {
		// Also used as the action bar title, because BaseFragment.setupActionBar sets the title of
		// every TitledPage.
		return "Playlists List";
	}

	@Override
	protected int getActionBarColor() {
		return R.color.actionbar_playlists;
	}

	@Override
	public TrackItem toItem(Cursor cursor) {
		// The TrackItem's id is what is passed to the DetailsListener when a row is chosen.
		return TrackItemMapper.fromCursor(cursor);
	}

	/**
	 * The reward sync sends the playlists request.
	 */
	@Override
	protected void requestRefresh() {
		TraceMusicManager.getInstance().requestPlaylistsSync();
	}

	@Override
	protected int getHeaderDrawable() {
		return R.drawable.playlists_header;
	}

	@Override
	protected int getTitleRes() {
		return R.string.playlists_title;
	}

	@Override
	protected int getSubtitleRes() {
		return R.string.playlists_sub_title;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.playlists_menu_icon;
	}

	@Override
	protected int getMenuRes() {
		// Shares the local charts menu, which has to hold the menu_search SearchView that
		// BaseListFragment looks up.
		return R.menu.local_charts;
	}

	@Override
	protected Class<?> getDetailsClass() {
		// Used both to match reload reports from the manager and as the class of the details
		// screen that opens.
		return Playlist.class;
	}

}
