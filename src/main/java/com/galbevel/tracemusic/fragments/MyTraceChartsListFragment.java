/*
 * Fills a BaseListFragment with charts from the sync client, filtered by the string the base class
 * passes to queryCursor, and maps each row to a TrackItem through TrackItemMapper. The other
 * overrides supply the local-charts color, header, title, subtitle, icon and menu resources. A
 * refresh requests a sync of the local charts.
 */
package com.galbevel.tracemusic.fragments;

import android.database.Cursor;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.mappers.TrackItemMapper;
import com.galbevel.tracemusic.core.model.Chart;
import com.galbevel.tracemusic.core.model.TrackItem;

public class MyTraceChartsListFragment extends BaseListFragment {

	@Override
	protected Cursor queryCursor(String filter) {
		return TraceMusicManager.getInstance().getSyncClient().getChartsCursor(filter);
	}

	@Override
	public String getTitle() {
		return "MyTrace Charts List";
	}

	@Override
	protected int getActionBarColor() {
		return R.color.actionbar_local_charts;
	}

	/**
	 * Rows of the charts cursor go through the track mapper, so the charts cursor must carry the
	 * columns that mapper reads.
	 */
	@Override
	public TrackItem toItem(Cursor cursor) {
		return TrackItemMapper.fromCursor(cursor);
	}

	@Override
	protected void requestRefresh() {
		TraceMusicManager.getInstance().requestLocalChartsSync();
	}

	@Override
	protected int getHeaderDrawable() {
		return R.drawable.playlists_header;
	}

	@Override
	protected int getTitleRes() {
		return R.string.local_charts_title;
	}

	@Override
	protected int getSubtitleRes() {
		return R.string.local_charts_sub_title;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.chart_icon;
	}

	@Override
	protected int getMenuRes() {
		return R.menu.local_charts;
	}

	@Override
	protected Class<?> getDetailsClass() {
		return Chart.class;
	}

}
