/*
 * Shows and changes the stream and download quality through two radio groups. onCreateView checks
 * the button whose tag equals each current quality and only then attaches the listener. A later
 * change reads the checked button's tag and saves it to the manager's stream or download setting,
 * then records it with ActivityTracker.
 */
package com.galbevel.tracemusic.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.ActivityTracker;
import com.galbevel.tracemusic.core.TraceMusicManager;

/**
 * The stream and download quality. Each radio button's tag is the quality value it stands for.
 */
public class SettingsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Its identity tells onCheckedChanged which setting a change belongs to.
	 */
	private RadioGroup streamGroup;
	private RadioGroup downloadGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		TraceMusicManager manager = TraceMusicManager.getInstance();

		this.streamGroup = (RadioGroup) view.findViewById(R.id.stream_quality);
		this.downloadGroup = (RadioGroup) view.findViewById(R.id.download_quality);
		// Checked before the listener is set, so showing the values records nothing.
		this.streamGroup.check(this.buttonFor(this.streamGroup, manager.getStreamQualityNow()));
		this.downloadGroup.check(this.buttonFor(this.downloadGroup, manager.getDownloadQualityNow()));
		this.streamGroup.setOnCheckedChangeListener(this);
		this.downloadGroup.setOnCheckedChangeListener(this);
		return view;
	}

	private int buttonFor(RadioGroup group, String quality) {
		// findViewWithTag compares tags with equals, so the manager's quality must match one
		// button's tag, or the getId call throws on null.
		return group.findViewWithTag(quality).getId();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag is the quality string itself; no button id is mapped to a value.
		String quality = (String) group.findViewById(checkedId).getTag();
		if (group == this.streamGroup) {
			// The manager is updated before the change is recorded.
			TraceMusicManager.getInstance().setStreamQualityFromUi(quality);
			ActivityTracker.getInstance().recordStreamQuality(quality);
		} else {
			TraceMusicManager.getInstance().setDownloadQualityFromUi(quality);
			ActivityTracker.getInstance().recordDownloadQuality(quality);
		}
	}
}
