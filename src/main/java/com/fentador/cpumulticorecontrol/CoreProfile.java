/*
 * Serializable record of one core's minimum and maximum scaling values, governor and mode, with
 * package-private fields read directly.
 */
package com.fentador.cpumulticorecontrol;

import java.io.Serializable;

public class CoreProfile implements Serializable {
	private static final long serialVersionUID = 1L;
	
	long minScaling;
	long maxScaling;

	String governor;
	
	int coreNumber;
	
	int mode;
	
	public CoreProfile(int core, long min, long max, String gov, int mod) {
		minScaling = min;
		maxScaling = max;
		
		governor = gov;
		
		coreNumber = core;
		
		mode = mod;
	}
}
