/*
 * A news tile holding the item given to setNews; updateView shows the news title and leaves the
 * second line empty, and needs a news item set first.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galbevel.tracemusic.core.model.News;

public class HomeNewsCell extends Cell {

	private News news;

	public HomeNewsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CellType getType() {
		return CellType.NEWS;
	}

	public News getNews() {
		return this.news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public void updateView() {
		this.showText(this.news.getTitle(), null);
	}
}
