/*
 * A playlist tile holding the playlist given to setPlaylist; updateView shows its title and artist
 * and needs a playlist set first. A press reports the type PLAYLIST.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galbevel.tracemusic.core.model.Playlist;

public class HomePlaylistCell extends Cell {

	private Playlist playlist;

	public HomePlaylistCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CellType getType() {
		return CellType.PLAYLIST;
	}

	public Playlist getPlaylist() {
		return this.playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public void updateView() {
		this.showText(this.playlist.getTitle(), this.playlist.getArtist());
	}
}
