/*
 * Receives a loaded chart, or an error text when loading failed.
 */
package com.galbevel.tracemusic.core;

import com.galbevel.tracemusic.core.model.Chart;

public interface ChartListener {
    void onChartInfoLoaded(Chart chart);

    void onChartInfoFailed(String error);
}
