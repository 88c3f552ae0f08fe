/*
 * Fills BaseListFragment with the locked playlists. Rows come from the SyncClient locked playlists
 * cursor, filtered by the search text, and are mapped to TrackItem values through TrackItemMapper.
 * Showing the screen asks the manager for a locked playlist sync, and a chosen row opens a
 * LockedPlaylist details screen.
 */
package com.galbevel.tracemusic.fragments;

import android.database.Cursor;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.mappers.TrackItemMapper;
import com.galbevel.tracemusic.core.model.LockedPlaylist;
import com.galbevel.tracemusic.core.model.TrackItem;

/**
 * The vault: the user's locked playlists.
 */
public class VaultListFragment extends BaseListFragment {

	@Override
	protected Cursor queryCursor(String filter) {
		return TraceMusicManager.getInstance().getSyncClient().getLockedPlaylistsCursor(filter);
	}

	@Override
	public String getTitle() {
		// Set as the action bar title by BaseFragment.setupActionBar.
		return "Vault List";
	}

	@Override
	protected int getActionBarColor() {
		return R.color.actionbar_vault;
	}

	@Override
	public TrackItem toItem(Cursor cursor) {
		return TrackItemMapper.fromCursor(cursor);
	}

	@Override
	protected void requestRefresh() {
		// Reloads come back through onListLoaded, which only reacts to LockedPlaylist.class.
		TraceMusicManager.getInstance().requestLockedPlaylistSync();
	}

	@Override
	protected int getHeaderDrawable() {
		// The same header image as the playlists list; only the icon and texts differ.
		return R.drawable.playlists_header;
	}

	@Override
	protected int getTitleRes() {
		return R.string.vault_title;
	}

	@Override
	protected int getSubtitleRes() {
		return R.string.vault_sub_title;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.vault_menu_icon;
	}

	@Override
	protected int getMenuRes() {
		// The same menu as local charts; it must hold the menu_search SearchView.
		return R.menu.local_charts;
	}

	@Override
	protected Class<?> getDetailsClass() {
		return LockedPlaylist.class;
	}

}
