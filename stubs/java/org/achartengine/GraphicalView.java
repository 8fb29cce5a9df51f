/*
 * Stand-in for the AChartEngine library, which no registry serves: a view that draws a pie. Slice
 * i sweeps an angle in proportion to value i of the series, in series renderer i's colour.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final CategorySeries series;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, CategorySeries series, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	/**
	 * Only the slices are drawn; AChartEngine's pie also draws category labels, a legend and a
	 * title unless the renderer hides them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor())
			canvas.drawColor(renderer.getBackgroundColor());
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++)
			total += series.getValue(i);
		if (total <= 0)
			return;
		float size = Math.min(getWidth(), getHeight()) * 0.9f;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		RectF oval = new RectF(left, top, left + size, top + size);
		float start = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (360 * series.getValue(i) / total);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
