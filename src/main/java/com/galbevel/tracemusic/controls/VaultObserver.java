package com.galbevel.tracemusic.controls;

import com.galbevel.tracemusic.core.model.TrackItem;

public interface VaultObserver {
	/**
	 * A filled slot of the vault cell was tapped.
	 */
	void onTrackPressed(TrackItem item);
}
