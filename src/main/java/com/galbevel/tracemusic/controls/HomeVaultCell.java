/*
 * Inflates three text slots and listens to taps on each; setTrack fills a slot by index with a
 * track's title and keeps the track as that slot's tag, and a tap on a slot holding a track passes
 * that track to the observer.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.model.TrackItem;

/**
 * A row of vault slots; each filled slot shows its item's title and carries the item as its tag.
 */
public class HomeVaultCell extends LinearLayout implements View.OnClickListener {

	private final TextView[] slots;
	private VaultObserver observer;

	public HomeVaultCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vault_cell, this, true);
		this.slots = new TextView[] { (TextView) this.findViewById(R.id.vault_slot1),
				(TextView) this.findViewById(R.id.vault_slot2), (TextView) this.findViewById(R.id.vault_slot3) };
		for (TextView slot : this.slots) {
			slot.setOnClickListener(this);
		}
	}

	public void setObserver(VaultObserver observer) {
		this.observer = observer;
	}

	/**
	 * Always 3, the number of slots inflated, so setTrack takes indexes 0 to 2.
	 */
	public int getCellCount() {
		return this.slots.length;
	}

	public void setTrack(TrackItem item, int index) {
		this.slots[index].setText(item.getTitle());
		this.slots[index].setTag(item);
	}

	@Override
	public void onClick(View slot) {
		TrackItem item = (TrackItem) slot.getTag();
		// A tap on a slot without a track tag does nothing.
		if (item != null) {
			this.observer.onTrackPressed(item);
		}
	}
}
