/*
 * Checks the other three tabs against the device tree: the monitor's per-core rows, the time in
 * states table with its pie chart, and the apply on boot checkbox. Values that refresh on a timer
 * are awaited with waitFor after the files change.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.achartengine.GraphicalView;
import org.junit.Test;

public class TabsTest extends OnPhone {

	@Test
	public void monitorShowsEachCoreAndRefreshes() throws Exception {
		MainActivity activity = start();
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.main_container);
		assertEquals(4, rows.getChildCount());
		// Waiting on core 1's text shows that the first refresh has filled in the rows.
		waitFor(() -> texts(rows.getChildAt(1)).contains("Current: 1200 MHz"), 5000);

		assertEquals(Arrays.asList("Core 0", "Current: 900 MHz", "Max: 1500 MHz", "Min: 300 MHz", "Governor: ondemand"),
				texts(rows.getChildAt(0)));
		// An offline core shows only its name, together with the cpu_d icon.
		assertEquals(Arrays.asList("Core 3"), texts(rows.getChildAt(3)));
		ImageView icon = views(rows.getChildAt(3), ImageView.class).get(0);
		assertEquals(R.drawable.cpu_d, shadowOf(icon.getDrawable()).getCreatedFromResId());

		write("cpu0/cpufreq/scaling_cur_freq", "1500000");
		waitFor(() -> texts(rows.getChildAt(0)).contains("Current: 1500 MHz"), 8000);
	}

	@Test
	public void timeInStatesShowsCore0sTableAndPieAndRefreshes() throws Exception {
		MainActivity activity = start();
		tab(activity, 2);
		ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_holder)).getChildAt(0);
		waitFor(() -> texts(group).contains("300 MHz"), 5000);

		// Each time is shown divided by 60: 1520 -> 25, 7260 -> 121.
		assertTrue(texts(group).containsAll(Arrays.asList("300 MHz", "25 s.", "600 MHz", "121 s.", "1500 MHz", "206 s.")));
		assertEquals(10, texts(group).size());
		assertEquals(1, views(group, GraphicalView.class).size());

		// Times 600 and 1200 divided by 60 give 10 and 20.
		write("cpu0/cpufreq/stats/time_in_state", "300000 600\n600000 1200");
		// Either order of the two rows is accepted.
		waitFor(() -> texts(group).equals(Arrays.asList("600 MHz", "20 s.", "300 MHz", "10 s."))
				|| texts(group).equals(Arrays.asList("300 MHz", "10 s.", "600 MHz", "20 s.")), 8000);
	}

	@Test
	public void settingsCheckboxShowsAndStoresApplyOnBoot() {
		MainActivity activity = start();
		tab(activity, 3);
		CheckBox box = (CheckBox) activity.findViewById(R.id.applyOnBoot);
		assertFalse(box.isChecked());
		click(box);
		assertTrue(prefs().getBoolean("apply_on_boot", false));

		// A fresh start reads the stored value back into the checkbox.
		activity = start();
		tab(activity, 3);
		assertTrue(((CheckBox) activity.findViewById(R.id.applyOnBoot)).isChecked());
	}
}
