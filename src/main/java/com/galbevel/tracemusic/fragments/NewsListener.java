package com.galbevel.tracemusic.fragments;

public interface NewsListener {

	void onNewsFragmentAttached(NewsFragment fragment);

	/**
	 * news_id is read from the clicked row's NewsItemHolder.
	 */
	void onNewsItemSelected(long news_id);
}
