/*
 * Mutable holder of a minimum and maximum frequency and a governor name, with public fields.
 */
package com.fentador.cpumulticorecontrol;

public class CpuProfile {
	public int minFreq;
	public int maxFreq;

	public String governor;

	public CpuProfile() {		
	}
}
