package com.galbevel.tracemusic.fragments;

import android.view.View;
import android.widget.TextView;

import com.galbevel.tracemusic.R;

/**
 * The tag of a news row: its views and the id of the news item it shows.
 */
class NewsItemHolder {
	final TextView title;
	final TextView date;
	private long newsId;

	NewsItemHolder(View row) {
		this.title = (TextView) row.findViewById(R.id.news_title);
		this.date = (TextView) row.findViewById(R.id.news_date);
	}

	long getNewsId() {
		return this.newsId;
	}

	void setNewsId(long newsId) {
		this.newsId = newsId;
	}
}
