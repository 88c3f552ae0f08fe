package com.galbevel.tracemusic.fragments;

public interface NewsListener {

	void onNewsFragmentAttached(NewsFragment fragment);

	/**
	 * newsId is read from the clicked row's NewsItemHolder.
	 */
	void onNewsItemSelected(long newsId);
}
