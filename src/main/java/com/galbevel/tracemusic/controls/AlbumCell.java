package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galbevel.tracemusic.core.model.Album;

/**
 * An album preview tile. The home layout places none yet.
 */
public class AlbumCell extends Cell {

	private Album album;

	public AlbumCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CellType getType() {
		return CellType.PREVIEW;
	}

	public Album getAlbum() {
		return this.album;
	}
}
