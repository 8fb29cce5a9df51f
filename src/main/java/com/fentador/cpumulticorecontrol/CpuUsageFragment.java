/*
 * Shows how long core 0 spent at each frequency, as a table and a pie chart that are redrawn every
 * five seconds while the fragment is resumed. onViewCreated makes a UI-thread handler, and the
 * timer started in onResume posts to it. Each message clears the group and calls drawChart.
 * drawChart reads the usage through CPUController, adds one table row and one pie slice per
 * frequency, then adds the chart below the table.
 */
package com.fentador.cpumulticorecontrol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CpuUsageFragment extends SherlockFragment {
	private Timer timer;

	/**
	 * Created in onCreateView and appended to the inflated layout; it holds only the table and the
	 * chart, so clearing it leaves the rest of the layout in place.
	 */
	private LinearLayout controlGroup;

	private Handler uiHandler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		timer = new Timer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.cpuusage, container, false);

		controlGroup = new LinearLayout(container.getContext());
		controlGroup.setOrientation(LinearLayout.VERTICAL);

		((ViewGroup) layout).addView(controlGroup);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Clearing first keeps each tick from stacking a new table and chart under the old
				// ones.
				controlGroup.removeAllViews();
				drawChart();
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh Timer is needed because the one cancelled in onPause cannot schedule again; the
		// first tick fires at once, then every 5000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				uiHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();

		timer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();

		timer.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		timer.cancel();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		timer.cancel();
	}

	private void drawChart() {
		TableLayout.LayoutParams tp = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TableRow.LayoutParams trp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TableLayout ll = new TableLayout(this.getActivity());
		ll.setLayoutParams(tp);

		// Eight slice colors, reused in order when there are more frequencies than colors.
		int[] colors = new int[] { Color.parseColor("#FF0000"),
				Color.parseColor("#00FF00"), Color.parseColor("#0000FF"),
				Color.parseColor("#FFFF00"), Color.parseColor("#00FFFF"),
				Color.parseColor("#FF00FF"), Color.parseColor("#99CC33"),
				Color.parseColor("#6633FF") };

		// Axes, labels and panning are turned off and the background is transparent, so only the
		// slices show.
		XYMultipleSeriesRenderer recentrenderer = new XYMultipleSeriesRenderer();
		recentrenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);
		recentrenderer.setBarWidth(300);

		recentrenderer.setShowAxes(false);
		recentrenderer.setShowLabels(false);
		recentrenderer.setXLabels(0);
		recentrenderer.setYLabels(0);
		recentrenderer.setXLabelsPadding(10);
		recentrenderer.setYLabelsPadding(10);
		recentrenderer.setPanEnabled(false, false);
		recentrenderer.setApplyBackgroundColor(true);

		recentrenderer.setMarginsColor(Color.argb(0, 1, 1, 1));

		recentrenderer.setBackgroundColor(Color.TRANSPARENT);

		recentrenderer.setXAxisMin(0);
		recentrenderer.setXAxisMax(2);

		CategorySeries series = new CategorySeries("time in state");

		int colorNum = 0;

		// If reading the usage fails, the error is logged and the table and chart are still added,
		// holding whatever rows were built before the failure.
		try {
			CPUUsage usage = CPUController.getCPUUsage(0);

			// Entries come in the hash map's order, so the rows and slices are not sorted by
			// frequency.
			for (Iterator<Map.Entry<Long, Long>> it = usage.getStates().entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<Long, Long> pairs = it.next();

				Long curfreq = pairs.getKey();

				// For example, a key of 1512000 gives "1512 MHz" and a time of 1234 gives 20, both
				// by integer division.
				String freq = String.valueOf(curfreq / 1000) + " MHz";
				long value = pairs.getValue() / 60;

				series.add(freq, value);

				SimpleSeriesRenderer r = new SimpleSeriesRenderer();

				// With eight colors, the ninth entry wraps back to index 0.
				if (colorNum == colors.length)
					colorNum = 0;

				r.setColor(colors[colorNum++]);
				recentrenderer.addSeriesRenderer(r);

				View d = new View(this.getActivity());
				// A one-pixel dark gray row under each table row acts as a separator.
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 1);
				d.setLayoutParams(lp);

				d.setBackgroundColor(Color.rgb(51, 51, 51));

				TableRow tr = new TableRow(this.getActivity());
				tr.setLayoutParams(tp);

				TextView tv = new TextView(this.getActivity());
				tv.setLayoutParams(trp);

				tv.setText(freq);
				tr.addView(tv);

				tv = new TextView(this.getActivity());
				tv.setPadding(20, 0, 0, 0);

				tv.setText(String.valueOf(value) + " s.");
				tr.addView(tv);

				ll.addView(tr);
				ll.addView(d);

				// This removes the entry from the map held by the CPUUsage, since getStates
				// returns that map itself.
				it.remove();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		controlGroup.addView(ll);

		GraphicalView mChartView = ChartFactory.getPieChartView(this.getActivity(), series,
				recentrenderer);

		// The chart's height is taken from the group's current width, which aims for a square
		// drawing area. Before the group's first layout the screen's width stands in for it.
		controlGroup.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, controlGroup.getWidth() > 0 ? controlGroup.getWidth()
						: getResources().getDisplayMetrics().widthPixels));
	}
}
