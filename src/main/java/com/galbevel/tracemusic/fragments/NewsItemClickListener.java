/*
 * Maps a clicked news row to its id through the NewsItemHolder stored as the row view's tag. Rows
 * without a holder, or a collected listener, produce no call.
 */
package com.galbevel.tracemusic.fragments;

import android.view.View;
import android.widget.AdapterView;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
	final NewsFragment fragment;

	NewsItemClickListener(NewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsItemHolder holder = (NewsItemHolder) view.getTag();

		if (holder != null && this.fragment.listener.get() != null) {
			this.fragment.listener.get().onNewsItemSelected(holder.getNewsId());
		}
	}

}
