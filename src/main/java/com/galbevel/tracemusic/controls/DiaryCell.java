package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galbevel.tracemusic.core.model.Diary;

/**
 * A diary tile. The home layout places none yet.
 */
public class DiaryCell extends Cell {

	private Diary diary;

	public DiaryCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CellType getType() {
		return CellType.DIARY;
	}

	public Diary getDiary() {
		return this.diary;
	}
}
