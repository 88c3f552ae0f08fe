/*
 * Shows the territories known to the SyncClient as a list of names in a dialog. The alerts are
 * read once when the dialog is built, and the names keep their order. The index the user taps
 * therefore selects the matching Alert in onClick. That Alert's id, as text, switches the
 * manager's territory before the listener is told.
 */
package com.galbevel.tracemusic.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.Alert;

import java.util.ArrayList;

/**
 * Lists the stored territories by name; a pick switches the manager to it and tells the listener.
 */
public class TerritoryPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private PickerListener listener;
	/**
	 * Read in onCreateDialog; its order matches the names shown.
	 */
	private ArrayList<Alert> alerts;

	public void setListener(PickerListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept in a field so onClick can map the tapped index back to the same Alert.
		this.alerts = TraceMusicManager.getInstance().getSyncClient().getAlerts();
		String[] names = new String[this.alerts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.alerts.get(i).getName();
		}
		return new AlertDialog.Builder(this.getActivity()).setTitle(R.string.pick_territory).setItems(names, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Alert alert = this.alerts.get(which);
		// Switches the manager first, since PickerListener expects the switch to be done before it
		// is notified.
		TraceMusicManager.getInstance().changeTerritory(String.valueOf(alert.getId()));
		// Called without a null check, so setListener must have been called before a pick.
		this.listener.onAlertChanged(alert);
	}
}
