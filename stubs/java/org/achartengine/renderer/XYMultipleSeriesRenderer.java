/*
 * Stand-in for the AChartEngine library, which no registry serves. It keeps the series renderers
 * and the background a pie uses; the axis, label, bar and pan settings do not apply to a pie and
 * are ignored.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean applyBackgroundColor;
	private int backgroundColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setBarWidth(float width) {
	}

	public void setShowAxes(boolean show) {
	}

	public void setShowLabels(boolean show) {
	}

	public void setXLabels(int labels) {
	}

	public void setYLabels(int labels) {
	}

	public void setXLabelsPadding(float padding) {
	}

	public void setYLabelsPadding(float padding) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setMarginsColor(int color) {
	}

	public void setXAxisMin(double min) {
	}

	public void setXAxisMax(double max) {
	}
}
