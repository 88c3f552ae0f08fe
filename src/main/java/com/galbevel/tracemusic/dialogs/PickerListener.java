package com.galbevel.tracemusic.dialogs;

import com.galbevel.tracemusic.core.model.Alert;

public interface PickerListener {
	/**
	 * The territory was picked and the manager already switched to it.
	 */
	void onAlertChanged(Alert alert);
}
