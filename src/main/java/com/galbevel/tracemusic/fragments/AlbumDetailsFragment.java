/*
 * Supplies the album-specific parts of a BaseDetailsFragment for one album id: the album item and
 * its track cursor, the albums action bar color, a header drawable, and a sync request for that
 * album.
 */
package com.galbevel.tracemusic.fragments;

import android.database.Cursor;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.Album;

public class AlbumDetailsFragment extends BaseDetailsFragment {

	@Override
	public String getTitle() {
		return "Album Details";
	}

	@Override
	protected void reloadCursor() {
		// The item and the track cursor are read for the same id. changeCursor swaps the adapter's
		// rows and notifyDataSetChanged makes the list redraw with them.
		this.item = TraceMusicManager.getInstance().getSyncClient().getAlbum(id);
		Cursor cursor = TraceMusicManager.getInstance().getSyncClient().getAlbumTracksCursor(this.id);
		this.adapter.changeCursor(cursor);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected int getActionBarColor() {
		return R.color.actionbar_albums;
	}

	@Override
	protected int getHeaderDrawable() {
		return R.drawable.playlists_header;
	}

	@Override
	protected void requestDetailsRefresh() {
		TraceMusicManager.getInstance().requestAlbumSync(this.id);
	}

	@Override
	protected Class<?> getDetailsClass() {
		return Album.class;
	}

}
