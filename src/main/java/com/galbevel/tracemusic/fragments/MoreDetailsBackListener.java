/*
 * On click, pops the top back stack entry of the fragment's manager.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;

class MoreDetailsBackListener implements View.OnClickListener {
	final MoreDetailsFragment fragment;

	MoreDetailsBackListener(MoreDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.getFragmentManager().popBackStack();
	}
}
