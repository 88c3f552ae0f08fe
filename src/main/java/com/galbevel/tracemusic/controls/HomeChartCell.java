/*
 * A chart tile: it holds the chart given to setChart, and updateView shows that chart's title and
 * artist, so a chart must be set first.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galbevel.tracemusic.core.model.Chart;

public class HomeChartCell extends Cell {

	private Chart chart;

	public HomeChartCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public CellType getType() {
		return CellType.CHART;
	}

	public Chart getChart() {
		return this.chart;
	}

	public void setChart(Chart chart) {
		this.chart = chart;
	}

	public void updateView() {
		this.showText(this.chart.getTitle(), this.chart.getArtist());
	}
}
