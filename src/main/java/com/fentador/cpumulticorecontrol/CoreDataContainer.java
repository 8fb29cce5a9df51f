/*
 * Plain holder for one core's online flag, current, minimum and maximum frequency and governor
 * name, read directly through public fields.
 */
package com.fentador.cpumulticorecontrol;

public class CoreDataContainer {
	public int coreNumber;

	public boolean online;

	public int curFreq;

	public int minFreq;
	public int maxFreq;

	public String gover;
	
	/**
	 * Used for a core without readings, so the frequencies stay 0 and the governor stays null.
	 */
	public CoreDataContainer(int core, boolean onl) {
		online = onl;
		
		coreNumber = core;
	}
	
	public CoreDataContainer(int core, boolean onl, int curfrequency,
			int minfrequency, int maxfrequency, String governor) {
		online = onl;

		curFreq = curfrequency;
		minFreq = minfrequency;
		maxFreq = maxfrequency;
		gover = governor;
		
		coreNumber = core;
	}
	
	public void setCurFreq(int freq) {
		curFreq = freq;
	}
	
	public void setMinFreq(int freq) {
		minFreq = freq;
	}

	public void setMaxFreq(int freq) {
		maxFreq = freq;
	}

	public void setGovernor(String gov) {
		gover = gov;
	}
}
