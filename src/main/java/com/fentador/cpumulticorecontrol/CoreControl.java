/*
 * Builds one row view for a core and updates it from data values. The constructor nests a
 * horizontal layout that holds a headline column, with a bold "Core n" title above a chip icon,
 * and a content column of four text lines. A one-pixel divider is pinned to the row's bottom. Each
 * show method sets one line's text and makes it visible, while showOnlineState swaps the icon and
 * background and hides or shows the content column.
 */
package com.fentador.cpumulticorecontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CoreControl extends RelativeLayout {
	private TextView title;
	private TextView freq;
	private TextView maxfreq;
	private TextView minfreq;
	private TextView gov;
	private ImageView active;

	/**
	 * Kept as a field so that showOnlineState can hide or show every detail line at once.
	 */
	private LinearLayout mainConentLayout;
	
	public CoreControl(Context context, int core) {
		super(context);

		title = new TextView(context);
		freq = new TextView(context);
		maxfreq = new TextView(context);
		minfreq = new TextView(context);
		gov = new TextView(context);

		active = new ImageView(context);
		active.setImageResource(R.drawable.cpu);

		// These are LinearLayout parameters because the monitor fragment adds the rows to a
		// LinearLayout container.
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, 0, 0, 0);

		this.setLayoutParams(rlp);

		this.setPadding(10, 0, 10, 0);

		LinearLayout mainLayout = new LinearLayout(context);

		mainLayout.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mainLayout.setLayoutParams(rlp3);

		mainLayout.setPadding(0, 20, 0, 20);

		LinearLayout headlineLayout = new LinearLayout(context);

		headlineLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		headlineLayout.setPadding(0, 0, 20, 0);

		headlineLayout.setLayoutParams(rlp1);

		mainConentLayout = new LinearLayout(context);

		mainConentLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mainConentLayout.setLayoutParams(rlp2);

		View div = new View(context);

		// It is one pixel tall and spans the row's full width, drawing a thin separator line under
		// each row.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		div.setLayoutParams(lp);		

		div.setBackgroundResource(R.color.DarkGray);

		headlineLayout.addView(title);
		headlineLayout.addView(active);

		mainConentLayout.addView(freq);
		mainConentLayout.addView(maxfreq);
		mainConentLayout.addView(minfreq);
		mainConentLayout.addView(gov);

		mainLayout.addView(headlineLayout);
		mainLayout.addView(mainConentLayout);

		this.addView(mainLayout);
		this.addView(div);

		title.setTypeface(null, Typeface.BOLD);
		title.setText("Core " + String.valueOf(core));
	}

	public void showOnlineState(boolean online) {
		// Going online shows the column but not its lines; each line becomes visible only through
		// its own show method, so those calls must come first.
		if (online) {
			active.setImageResource(R.drawable.cpu);
			this.setBackgroundResource(R.color.DarkRed);
			mainConentLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			// Each line is also hidden, so it stays hidden after the column is shown again until
			// new data arrives for it.
			mainConentLayout.setVisibility(LinearLayout.INVISIBLE);
			active.setImageResource(R.drawable.cpu_d);

			freq.setVisibility(INVISIBLE);
			minfreq.setVisibility(INVISIBLE);
			maxfreq.setVisibility(INVISIBLE);
			gov.setVisibility(INVISIBLE);

			this.setBackgroundResource(R.color.Black);
		}
	}

	public void showCurrentFreq(int curfreq) {		
		freq.setVisibility(VISIBLE);
		// Integer division drops the remainder, so 1512500 shows as "Current: 1512 MHz".
		freq.setText("Current: " + String.valueOf(curfreq / 1000) + " MHz");
	}

	public void showMinFreq(int curfreq) {		
		minfreq.setVisibility(VISIBLE);
		minfreq.setText("Min: " + String.valueOf(curfreq / 1000) + " MHz");
	}

	public void showMaxFreq(int curfreq) {
		maxfreq.setVisibility(VISIBLE);
		maxfreq.setText("Max: " + String.valueOf(curfreq / 1000) + " MHz");
	}
	
	public void showGovernor(String gover) {
		gov.setVisibility(VISIBLE);
		gov.setText("Governor: " + gover);
	}
}
