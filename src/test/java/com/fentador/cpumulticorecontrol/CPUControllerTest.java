/*
 * Checks how CPUController reads the per-core sysfs files: the list of cores, the fallbacks for
 * available frequencies, and the parsing of time_in_state into a CPUUsage. Each test edits the
 * freshly copied tree first, so the compared values come from the copied files plus those edits.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class CPUControllerTest extends OnPhone {

	@Test
	public void readCoreInfoTakesFiveLinesPerCoreAndOnlyTheOnlineStateOfAnOfflineCore() throws Exception {
		// Only core 3's current frequency is written, and because core 3 is offline, this value
		// must not show up in the result.
		write("cpu3/cpufreq/scaling_cur_freq", "700000");
		List<CoreDataContainer> cores = CPUController.readCoreInfo(4);

		assertEquals(4, cores.size());
		CoreDataContainer core1 = cores.get(1);
		assertTrue(core1.online);
		assertEquals(Arrays.asList(1200000, 300000, 1500000, "ondemand"),
				Arrays.asList(core1.curFreq, core1.minFreq, core1.maxFreq, core1.gover));
		// Core 2's value comes unchanged from the copied files.
		assertEquals(900000, cores.get(2).curFreq);
		assertFalse(cores.get(3).online);
		assertEquals(0, cores.get(3).curFreq);
		assertNull(cores.get(3).gover);

		// With no online file, cat's error stands for core 0's state: core 0 counts as offline and
		// each later core keeps its own index.
		sh("rm \"$STUB_CPU_TREE\"/cpu0/online");
		cores = CPUController.readCoreInfo(4);
		assertEquals(4, cores.size());
		assertFalse(cores.get(0).online);
		assertEquals(1200000, cores.get(1).curFreq);
		assertFalse(cores.get(3).online);
	}

	@Test
	public void availableFrequenciesFallBackToTheCoresTimeInStateThenToCpuinfoMinMax() throws Exception {
		sh("rm \"$STUB_CPU_TREE\"/cpu1/cpufreq/scaling_available_frequencies");
		write("cpu1/cpufreq/stats/time_in_state", "400000 5\n800000 7");
		// Sets are compared because the order taken from time_in_state is not part of the contract
		// checked here.
		assertEquals(new TreeSet<Long>(Arrays.asList(400000L, 800000L)), new TreeSet<Long>(CPUController.getAvailableFreq(1)));

		sh("rm \"$STUB_CPU_TREE\"/cpu1/cpufreq/stats/time_in_state");
		write("cpu1/cpufreq/cpuinfo_min_freq", "350000");
		// With neither list present, the result is the two cpuinfo bounds, minimum first.
		assertEquals(Arrays.asList(350000L, 1500000L), CPUController.getAvailableFreq(1));

		sh("rm \"$STUB_CPU_TREE\"/cpu1/cpufreq/cpuinfo_max_freq");
		// Without cpuinfo_max_freq no fallback is left, so the call must throw.
		assertThrows(Exception.class, () -> CPUController.getAvailableFreq(1));
	}

	@Test
	public void timeInStateGivesEachFrequencysTimeSkipsEmptyLinesAndRefusesAShortLine() throws Exception {
		write("cpu0/cpufreq/stats/time_in_state", "300000 10\n\n600000 25\n900000 5");
		CPUUsage usage = CPUController.getCPUUsage(0);

		HashMap<Long, Long> expected = new HashMap<Long, Long>();
		expected.put(300000L, 10L);
		expected.put(600000L, 25L);
		expected.put(900000L, 5L);
		assertEquals(expected, usage.getStates());
		// The total is 10 + 25 + 5 = 40, and the largest single time is 25.
		assertEquals(40, usage.getTotalTime());
		assertEquals(25, usage.getMaxValue());

		write("cpu0/cpufreq/stats/time_in_state", "300000 10\n600000");
		// A line with a frequency but no time makes the whole read throw instead of being skipped.
		assertThrows(Exception.class, () -> CPUController.getCPUUsage(0));
	}
}
