/*
 * Exercises ProfileCoreControl on its own, without the device tree, using five frequencies from
 * 300000 to 1500000 and three governors. It covers how values snap to listed frequencies, and how
 * the core mode turns the frequency and governor controls on and off.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileCoreControlTest {
	static final List<Long> FREQ = Arrays.asList(300000L, 600000L, 900000L, 1200000L, 1500000L);

	static ProfileCoreControl control() {
		return new ProfileCoreControl(RuntimeEnvironment.getApplication(), 0,
				Arrays.asList("interactive", "ondemand", "powersave"), FREQ, true);
	}

	@Test
	public void closestTakesTheNearestListedValueTheEarlierOnATieAndTheValueItselfForAnEmptyList() {
		ProfileCoreControl control = control();
		// 700000 is 100000 from 600000 and 200000 from 900000, so 600000 is taken.
		assertEquals(600000, control.closest(700000, FREQ));
		// 450000 is 150000 from both 300000 and 600000, and the earlier entry wins.
		assertEquals(300000, control.closest(450000, FREQ));
		assertEquals(450000, control.closest(450000, new ArrayList<Long>()));
	}

	@Test
	public void setContolSnapsTheSlidersSelectsTheGovernorAndLocksAllButAlwaysEnabled() {
		ProfileCoreControl control = control();
		control.setContol(650000, 1000000, "powersave", 1);
		assertEquals(600000, control.getMinFreq());
		// 650000 snaps to 600000 and 1000000 to 900000, which is 100000 away against 200000 for
		// 1200000.
		assertEquals(900000, control.getMaxFreq());
		assertEquals("powersave", control.getGovernor());
		assertEquals(1, control.getCoreMode());
		// In mode 1 the first slider stays enabled, while modes 0 and 2 disable the second slider
		// and the governor spinner.
		assertTrue(OnPhone.views(control, SeekBar.class).get(0).isEnabled());

		for (int mode : new int[] { 0, 2 }) {
			control.setContol(650000, 1000000, "powersave", mode);
			assertEquals(mode, control.getCoreMode());
			assertFalse(OnPhone.views(control, SeekBar.class).get(1).isEnabled());
			assertFalse(OnPhone.views(control, Spinner.class).get(0).isEnabled());
		}

		// A mode outside 0..2 keeps the last choice.
		control.setContol(650000, 1000000, "powersave", 5);
		assertEquals(2, control.getCoreMode());
	}
}
