/*
 * Holds the time spent at each frequency, keyed by frequency; adding a frequency that is already
 * present replaces its time.
 */
package com.fentador.cpumulticorecontrol;

import java.util.Collections;
import java.util.HashMap;

public class CPUUsage {
	private HashMap<Long, Long> map;
	
	public CPUUsage() {
		map = new HashMap<Long, Long>();
	}
	
	public void addState(Long freq, Long time) {
		map.put(freq, time);
	}
	
	public HashMap<Long, Long> getStates() {
		return map;
	}
	
	public long getTotalTime() {
		long total = 0;
		for(Long curtime : map.values())
			total += curtime;
		
		return total;
	}
	
	/**
	 * Throws NoSuchElementException when no state has been added.
	 */
	public long getMaxValue() {
		return Collections.max(map.values());
	}
}
