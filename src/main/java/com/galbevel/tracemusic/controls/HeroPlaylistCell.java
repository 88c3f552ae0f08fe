/*
 * A flipper page for one hero playlist, with the playlists color as background; setPlaylist must
 * come before updateView, which shows the playlist's title and artist.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.model.HeroPlaylist;

/**
 * A page of the home flipper, made in code for each hero playlist.
 */
public class HeroPlaylistCell extends Cell {

	private HeroPlaylist playlist;

	public HeroPlaylistCell(Context context) {
		super(context);
		this.setBackgroundResource(R.color.playlists);
	}

	@Override
	public CellType getType() {
		return CellType.HEROPLAYLIST;
	}

	public HeroPlaylist getPlaylist() {
		return this.playlist;
	}

	public void setPlaylist(HeroPlaylist playlist) {
		this.playlist = playlist;
	}

	public void updateView() {
		this.showText(this.playlist.getTitle(), this.playlist.getArtist());
	}
}
