/*
 * Reads CPU state from the per-core files under /sys/devices/system/cpu and returns it as numbers,
 * lists and containers. The core count and cpu0's online file are checked directly through
 * java.io.File. Governor lists, frequency lists and time_in_state tables are read by running cat
 * without root. Single integers and the per-core snapshot in readCoreInfo are read through the
 * root shell path from IOUtils.su. Each file reader throws a plain Exception for a missing file
 * and wraps read or parse errors in another Exception, which lets getAvailableFreq fall back from
 * one source to the next.
 */
package com.fentador.cpumulticorecontrol;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CPUController
{

    /**
     * The constructor keeps no state; all methods are static.
     */
    public CPUController(int coreNumber) throws IOException {}

    public static int getNumCores()
	{
		// If listing fails, for example because listFiles returns null, the default of 1 is
		// returned.
		int cores = 1;
		try
		{
			/**
			 * Accepts only the per-core CPU directories.
			 *
			 */
			class CpuFilter implements FileFilter
			{
				@Override
				public boolean accept(File pathname)
				{
					// Check if filename is "cpu", followed by a single digit
					// number
					if (Pattern.matches("cpu[0-9]", pathname.getName()))
						return true;

					// Only cpu followed by exactly one digit is accepted, so cpu0 to cpu9 count,
					// while entries such as cpufreq or cpuidle do not.
					return false;
				}
			}

			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			// The result is the number of matching entries, not the highest index plus one.
			cores = files.length;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return cores;
	}

    /**
     * True when cpu0 has no online file, which this code reads as cpu0 having no online switch.
     */
    public static boolean isCore0AlwaysOnline ()
    {
        File file = new File("/sys/devices/system/cpu/cpu0/online");
        return !file.exists();
    }


    /**
     * Parses the core's time_in_state table, one frequency and time pair per line, into a
     * CPUUsage.
     */
    public static CPUUsage getCPUUsage(int core) throws Exception
	{
		return readSystemFileAsIntegerMap("/sys/devices/system/cpu/cpu" + String.valueOf(core) + "/cpufreq/stats/time_in_state");
	}

	public static List<Long> getAvailableFreq(int core) throws Exception
	{
		List<Long> result = new ArrayList<Long>();

		try
		{
			 // The first source is the kernel's list of available frequencies.
			 result =  readSystemFileAsIntegerList("/sys/devices/system/cpu/cpu" + String.valueOf(core) + "/cpufreq/scaling_available_frequencies");
		}
		catch (Exception ex)
		{
			try
			{
				// The second source is the set of frequencies in time_in_state; they come from
				// HashMap keys in no fixed order, and CPU.Core.getAvailableFreq sorts the list
				// before returning it.
				CPUUsage stats = CPUController.getCPUUsage(core);

				HashMap<Long, Long> map =  stats.getStates();

				Iterator<Long> myVeryOwnIterator = map.keySet().iterator();

				while(myVeryOwnIterator.hasNext())
					result.add(myVeryOwnIterator.next());
			}
			catch (Exception ex2)
			{
				try
				{
					// The last source is only the hardware minimum and maximum, so the result then
					// has exactly two entries, minimum first.
					long cpuinfo_min_freq = CPUController.readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(core) + "/cpufreq/cpuinfo_min_freq");
					long cpuinfo_max_freq = CPUController.readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(core) + "/cpufreq/cpuinfo_max_freq");

					result.add(cpuinfo_min_freq);
					result.add(cpuinfo_max_freq);
				}
				catch (Exception e3)
				{
					// The earlier exceptions are dropped; the caller only learns that all three
					// sources failed.
					throw new Exception();
				}
			}
		}

		return result;
	}

	public static List<String> getAvailableGovernors(int core) throws Exception
	{
		// The governors file is one space-separated line, so each governor name becomes one list
		// entry.
		return readSystemFileAsList("/sys/devices/system/cpu/cpu" + String.valueOf(core) + "/cpufreq/scaling_available_governors");
	}

    /**
     * Reads online state, current, minimum and maximum frequency and governor for coreNumber cores
     * in one root cat call, and returns one container per five-line group of output.
     */
    public static List<CoreDataContainer> readCoreInfo(int coreNumber) throws IOException,InterruptedException
    {
        Process process = Runtime.getRuntime().exec(IOUtils.su());
        DataOutputStream os = new DataOutputStream(process.getOutputStream());

        InputStream stderr = process.getErrorStream();
        InputStream stdout = process.getInputStream();

        List<CoreDataContainer> result = new ArrayList<>();

        String command = "/system/bin/cat ";

        String cmd = "";

        for(int i=0; i<coreNumber; ++i)
        {
            String onlinePath = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/online";
            String governorPath =  "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_governor";
            String minFreqPath =  "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_min_freq";
            String maxFreqPath = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_max_freq";
            String curFreqPath = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_cur_freq";

            // Paths are appended per core in the order online, cur, min, max, governor, which is
            // the order the parser below expects; for two cores cat gets ten paths.
            cmd = cmd+onlinePath+" "+curFreqPath+" "+minFreqPath+" "+maxFreqPath+" "+governorPath+" ";
        }

        // 2>&1 merges cat's error lines into stdout, so an unreadable file still takes one line in
        // its group.
        command = command+cmd+" 2>&1"+"\n";

        os.writeBytes(command);

        os.flush();

        os.writeBytes("exit\n");
        os.flush();

        os.close();

        // Output is read only after the shell has exited.
        process.waitFor();

        BufferedReader r = new BufferedReader(new InputStreamReader(stdout),4 * 1024);
        BufferedReader r_err = new BufferedReader(new InputStreamReader(stderr),4 * 1024);

        String line;

        List<String> dataList = new ArrayList<>();

        while((line = r.readLine()) != null)
        {
            dataList.add(line);
        }

        while((line = r_err.readLine()) != null)
        {
            Log.v("Debug",line);
        }


        // counter advances by five in every branch, so each group of five lines yields exactly one
        // entry.
        int counter=0;

        // Five lines per core: online, cur, min, max, governor
        while(counter < dataList.size())
        {
            try
            {
                // An online value other than 1, such as 0, gives an offline entry with no
                // frequencies or governor set.
                int isOnline = Integer.parseInt(dataList.get(counter));

                if (isOnline == 1)
                {
                    CoreDataContainer coreData = new CoreDataContainer(0,true);

                    try
                    {
                        // Each field has its own catch, so a non-numeric line, or output ending
                        // before the last core's fifth line, leaves only that field unset.
                        int curFreq = Integer.parseInt(dataList.get(counter + 1));
                        coreData.setCurFreq(curFreq);
                    }
                    catch(Exception e0)
                    {
                        Log.v("Debug",e0.getMessage());
                    }

                    try
                    {
                        int minFreq = Integer.parseInt(dataList.get(counter + 2));
                        coreData.setMinFreq(minFreq);
                    }
                    catch(Exception e1)
                    {
                        Log.v("Debug",e1.getMessage());
                    }

                    try
                    {
                        int maxFreq = Integer.parseInt(dataList.get(counter + 3));
                        coreData.setMaxFreq(maxFreq);
                    }
                    catch (Exception e2)
                    {
                        Log.v("Debug",e2.getMessage());
                    }

                    try
                    {
                        String gover = dataList.get(counter + 4);
                        coreData.setGovernor(gover);
                    }
                    catch (Exception e3)
                    {
                        Log.v("Debug",e3.getMessage());
                    }


                    counter = counter+5;

                    result.add(coreData);
                }
                else
                {
                    CoreDataContainer coreData = new CoreDataContainer(0,false);

                    result.add(coreData);

                    counter = counter+5;
                }
            }
            catch(Exception e)
            {
                // A non-numeric online line, such as cat's error for a missing file, makes the
                // whole group of five an offline entry, so index i stays core i.
                Log.v("Debug",e.getMessage());

                result.add(new CoreDataContainer(0,false));

                counter = counter+5;
            }
        }

        r.close();
        process.destroy();

        return result;

    }

	/**
	 * Reads a file through a root cat and parses its whole output as one int.
	 */
	public static int readSystemFileAsInt(final String pSystemFile) throws Exception
	{

		File f = new File(pSystemFile);

		// The existence check runs as the app user, before any shell is started.
		if (f.exists() == false)
		{
			throw new Exception();
		}

		try
		{
			String pathToSU = IOUtils.su();

            Process process = Runtime.getRuntime().exec(pathToSU);
            DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());

            dataOutputStream.writeBytes("/system/bin/cat "+ pSystemFile+"\n");
            dataOutputStream.flush();

            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();

            InputStream is;

            // On a non-zero exit the error stream is read instead; its text then fails parseInt
            // and comes out as the wrapped Exception.
            if (process.waitFor() == 0)
            {
                is = process.getInputStream();
            }
            else
            {
                is = process.getErrorStream();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2048);
            final StringBuilder total = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined without a separator; a one-line file such as an online file
                // holding 1 gives 1.
                total.append(line);
            }

            reader.close();
            process.destroy();

            // Nothing is trimmed, so any output other than digits with an optional sign makes
            // parseInt throw.
            return Integer.parseInt(total.toString());
		}
		catch (final Exception e)
		{
			throw new Exception(e);
		}
	}

	/**
	 * Each non-empty line is split on whitespace into frequency and time for addState; a line such
	 * as 300000 1523 adds state 300000 with time 1523.
	 */
	private static CPUUsage readSystemFileAsIntegerMap(final String pSystemFile) throws Exception
	{

		File f = new File(pSystemFile);

		if (f.exists() == false)
		{
			throw new Exception();
		}

		CPUUsage usage = new CPUUsage();

		try
		{
			// cat runs as the app user, without su.
			final Process process = new ProcessBuilder("/system/bin/cat", pSystemFile).start();
			final InputStream is = process.getInputStream();
			final InputStreamReader isr = new InputStreamReader(is);
			final BufferedReader r = new BufferedReader(isr);

			final StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null)
			{
				// Lines are joined with a carriage return, which Scanner.nextLine treats as a line
				// end, so the same lines come back one by one below.
				total.append(line + '\r');
			}
			process.destroy();

			String text = total.toString();
			Scanner sc = new Scanner(text);

			while (sc.hasNextLine())
			{
				String line2 = sc.nextLine();

				if (line2.length() > 0)
				{
					// A line with fewer than two fields throws ArrayIndexOutOfBoundsException,
					// which the catch below wraps.
					String[] freq_time = line2.split("\\s+");

					// Update values in the container
					usage.addState(Long.valueOf(freq_time[0]), Long.valueOf(freq_time[1]));
				}
			}
		}
		catch (final Exception e)
		{
			throw new Exception(e);
		}
		return usage;
	}

	/**
	 * Returns every whitespace-separated token of the file, across all lines, in file order.
	 */
	private static List<String> readSystemFileAsList(final String pSystemFile) throws Exception
	{
		File f = new File(pSystemFile);

		if (f.exists() == false)
		{
			throw new Exception();
		}

		List<String> list = new ArrayList<String>();

		try
		{
			final Process process = new ProcessBuilder("/system/bin/cat", pSystemFile).start();
			final InputStream is = process.getInputStream();
			final InputStreamReader isr = new InputStreamReader(is);
			final BufferedReader r = new BufferedReader(isr);

			final StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null)
			{
				total.append(line + '\r');
			}
			process.destroy();

			String text = total.toString();
			Scanner sc = new Scanner(text);

			while (sc.hasNextLine())
			{
				String line2 = sc.nextLine();

				if (line2.length() > 0)
				{
					String[] entries = line2.split("\\s+");

					for (int i = 0; i < entries.length; i++)
						list.add(entries[i]);
				}
			}
		}
		catch (final Exception e)
		{
			throw new Exception(e);
		}
		return list;
	}

	/**
	 * Works like readSystemFileAsList but parses each token as a long; one non-numeric token makes
	 * the whole call throw, which lets getAvailableFreq try its next source.
	 */
	private static List<Long> readSystemFileAsIntegerList(final String pSystemFile) throws Exception
	{
		File f = new File(pSystemFile);

		if (f.exists() == false)
		{
			throw new Exception();
		}

		List<Long> list = new ArrayList<Long>();

		try
		{
			final Process process = new ProcessBuilder("/system/bin/cat", pSystemFile).start();
			final InputStream is = process.getInputStream();
			final InputStreamReader isr = new InputStreamReader(is);
			final BufferedReader r = new BufferedReader(isr);

			final StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null)
			{
				total.append(line + '\r');
			}
			process.destroy();

			String text = total.toString();
			Scanner sc = new Scanner(text);

			while (sc.hasNextLine())
			{
				String line2 = sc.nextLine();

				if (line2.length() > 0)
				{
					String[] entries = line2.split("\\s+");

					for (int i = 0; i < entries.length; i++)
					{
						long value = Long.parseLong(entries[i]);

						list.add(value);
					}
				}
			}
		}
		catch (final Exception e)
		{
			throw new Exception(e);
		}
		return list;
	}

    /**
     * Reads the first stream into one string with line breaks removed, then logs the second stream
     * line by line; on IOException it prints the trace and returns whatever was read so far.
     */
    public static final String readFully(InputStream pInputStream,InputStream errStream)
    {
        final BufferedReader r = new BufferedReader(new InputStreamReader(pInputStream));
        final BufferedReader r_err = new BufferedReader(new InputStreamReader(errStream));

        final StringBuilder total = new StringBuilder();

        try
        {
            String line;
            while ((line = r.readLine()) != null)
            {
                total.append(line);
            }

            // The error stream is read only after the first stream has reached its end.
            while ((line = r_err.readLine()) != null)
            {
                Log.v("DEBUG",line);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        final String totalStr = total.toString();

        return totalStr;
    }

	/**
	 * Get core status.
	 *
	 * @param core Core to get the status of.
	 * @return 1: online, 0: offline
	 * @throws Exception If there is any error getting the info.
	 */
	public static int getCPUCoreOnline(int core) throws Exception
	{
		// Goes through readSystemFileAsInt, so it starts a root shell and throws when the core has
		// no online file, the case isCore0AlwaysOnline treats as always online.
		return readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(core) + "/online");
	}
}
