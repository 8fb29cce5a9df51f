/*
 * Stand-in for the AChartEngine library, which no registry serves: the colour of one series entry.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	/**
	 * Starts at 0, unlike AChartEngine's blue.
	 */
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
