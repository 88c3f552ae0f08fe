package com.galbevel.tracemusic.controls;

public interface CellObserver {
	/**
	 * play is false for a tap and true for a long press.
	 */
	void onCellPressed(Cell cell, boolean play);
}
