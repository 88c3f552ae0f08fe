/*
 * When clicked, records the FAQ visit with ActivityTracker and then opens the help_url string in a
 * viewing activity started from the fragment.
 */
package com.galbevel.tracemusic.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.ActivityTracker;

class HelpClickListener implements View.OnClickListener {
	final MoreDetailsFragment fragment;

	HelpClickListener(MoreDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ActivityTracker.getInstance().recordFaq();
		// The URL comes from string resources, so it can differ per locale.
		this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.fragment.getString(R.string.help_url))));
	}
}
