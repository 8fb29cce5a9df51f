package com.fentador.cpumulticorecontrol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents the whole processor, and all its individual cores.
 *
 */
public class CPU
{

	/**
	 * Number of cores.
	 */
	public int numCores;
	
	/**
	 * All the cores in the processor.
	 */
	public List<Core> cores;
	
	/**
	 * The object in charge of controlling all cores.
	 */
	private CPUController controller;

	/**
	 * True when cpu0 has no online file. It is set once, in the constructor.
	 */
	public boolean isCore0AlwaysOnline;
	/**
	 * Basic constructor.
	 */
	public CPU()
	{
		cores = new ArrayList<Core>();
		
		// A Core is built for each index from 0 to numCores - 1. A failed controller construction
		// is only printed, which leaves controller null.
		numCores = CPUController.getNumCores();

		try
		{
			controller = new CPUController(numCores);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		isCore0AlwaysOnline = CPUController.isCore0AlwaysOnline();
		
		for (int core = 0; core < numCores; core++)
			cores.add(new Core(core));
	}
	
	/**
	 * Class which represents one core
	 *
	 */
	public class Core
	{
		
		/**
		 * Core 0-index number.
		 */
		private int core;
		
		/**
		 * Available governors.
		 */
		private List<String> availableGoverners;
		
		/**
		 * Available frequencies.
		 */
		private List<Long> availableFrequencies;


		/**
		 * Constructor.
		 * Initializes arrays and variables. 
		 * @param core Core 0-index number.
		 */
		public Core(int core)
		{
			this.core = core;


			try
			{
				// If the governor read throws, frequencies are never read. Any list left null
				// makes the getters below fail on sort.
				availableGoverners = CPUController.getAvailableGovernors(core);
			    availableFrequencies = CPUController.getAvailableFreq(core);

			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Get alphabetically sorted available governors.
		 * @return List of all available governors for this core.
		 * @throws Exception In case of error retrieve list of governors.
		 */
		public List<String> getAvailableGovernors() throws Exception
		{
			// Sorts the stored list in place and returns that same list, not a copy.
			Collections.sort(availableGoverners);
			return availableGoverners; 
		}
		
		/**
		 * Get ascending sorted available frequencies.
		 * @return List of available frequencies fo the core.
		 * @throws Exception In case of error retreiving the list of frequencies.
		 */
		public List<Long> getAvailableFreq() throws Exception
		{
			// Sorting here also orders results taken from the HashMap fallback in CPUController.
			Collections.sort(availableFrequencies);
			return availableFrequencies;
		}
		
		/**
		 * Retrieves the status of the core (online or offline).
		 * @return the status of the core (online or offline).
		 * @throws Exception In case of error retrieving status of the core.
		 */
		public int getStatus() throws Exception
		{
			return CPUController.getCPUCoreOnline(core);
		}
	}
}
