package com.galbevel.tracemusic.controls;

/**
 * What a home cell shows; HomeFragment casts a pressed cell to the class of its type.
 */
public enum CellType {
	PLAYLIST, HEROPLAYLIST, DIARY, CHART, NEWS, PREVIEW
}
