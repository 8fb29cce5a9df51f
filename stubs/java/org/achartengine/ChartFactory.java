/*
 * Stand-in for the AChartEngine library, which no registry serves. Only the pie chart the app asks for.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * AChartEngine's version accepts any DefaultRenderer here.
	 */
	public static GraphicalView getPieChartView(Context context, CategorySeries series,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
