/*
 * Supplies the chart-specific parts of a details screen for one chart id: the chart item and its
 * track cursor, the local-charts color, a header drawable, and a sync request for that chart.
 */
package com.galbevel.tracemusic.fragments;

import android.database.Cursor;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.Chart;

public class MyTraceChartDetailsFragment extends BaseDetailsFragment {

	@Override
	public String getTitle() {
		return "MyTrace Chart Details";
	}

	@Override
	protected void reloadCursor() {
		// The item is read first, then the track cursor is swapped in, and notifyDataSetChanged
		// redraws the list with the new tracks.
		this.item = TraceMusicManager.getInstance().getSyncClient().getChart(id);
		Cursor cursor = TraceMusicManager.getInstance().getSyncClient().getChartTracksCursor(this.id);
		this.adapter.changeCursor(cursor);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected int getActionBarColor() {
		return R.color.actionbar_local_charts;
	}

	@Override
	protected int getHeaderDrawable() {
		return R.drawable.playlists_header;
	}

	@Override
	protected void requestDetailsRefresh() {
		TraceMusicManager.getInstance().requestChartSync(this.id);
	}

	@Override
	protected Class<?> getDetailsClass() {
		return Chart.class;
	}

}
