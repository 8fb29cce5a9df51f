/*
 * Stand-in for the AChartEngine library, which no registry serves: the values of a pie. The title
 * and the category names are not drawn, so they are not kept.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	public void add(String category, double value) {
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
