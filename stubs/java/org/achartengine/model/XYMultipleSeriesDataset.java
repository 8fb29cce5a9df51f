/*
 * Stand-in for the AChartEngine library, which no registry serves. The app only creates it; a pie
 * takes its data from a CategorySeries.
 */
package org.achartengine.model;

public class XYMultipleSeriesDataset {
}
