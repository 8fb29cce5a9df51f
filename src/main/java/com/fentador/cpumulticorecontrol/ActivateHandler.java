/*
 * Applies a CPU profile to the cores, or resets their sysfs file modes, by feeding commands to a
 * root shell on the Looper given to the constructor. A message with what 1 carries a Profile in
 * obj. For each core it makes the online and cpufreq files writable with chmod, writes the value,
 * and sets them back to read-only. Between online writes it polls the core's state through
 * CPUController.getCPUCoreOnline, which starts its own su process. The shell saves the SELinux
 * mode first, switches to Permissive, and restores the saved mode after the last core. A message
 * with what 0 sets every core's files to 0644 in a separate su session.
 */
package com.fentador.cpumulticorecontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class ActivateHandler extends Handler
{

    public ActivateHandler(Looper looper)
    {
        super(looper);
    }


    @Override
    public void handleMessage(Message msg)
    {
        // Message 1 applies a profile and message 0 resets modes; any other what value does
        // nothing.
        if(msg.what == 1)
        {
            try
            {
                // A non-Profile obj throws ClassCastException, which the outer catch only prints;
                // a null obj does nothing.
                Profile pr = (Profile)msg.obj;
                if(pr != null)
                {
                    // The core count here comes from the profile, not from
                    // CPUController.getNumCores as in the reset branch.
                    int coresNumber =  pr.coreNumber;

                    // Without an su binary the whole profile is skipped without any log.
                    String pathToSU = IOUtils.su();

                    if (pathToSU != null)
                    {
                        // Every command for every core goes to this one shell, so the enforce
                        // variable set below is still defined when it is read after the loop.
                        Process process = Runtime.getRuntime().exec(pathToSU);
                        DataOutputStream os = new DataOutputStream(process.getOutputStream());

                        InputStream stderr = process.getErrorStream();
                        InputStream stdout = process.getInputStream();

                        // Both readers are drained only after exit has been written, so the
                        // shell's output is logged once it has finished.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                        BufferedReader reader_out = new BufferedReader(new InputStreamReader(stdout));

                        // SELinux's mode is kept here and set again after the last core.
                        os.writeBytes("enforce=$(getenforce)\n");

                        for(int i=0; i<coresNumber; ++i)
                        {

                            String online_core_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/online";
                            String min_scaling_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_min_freq";
                            String max_scaling_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_max_freq";
                            String governor_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_governor";

                            try
                            {
                                // If the profile holds fewer core entries than coreNumber, get
                                // throws; the catch below logs it and the loop goes on to the next
                                // core.
                                CoreProfile cProf = pr.cores.get(i);

                                // Permissive is set again for every core, and the saved mode is
                                // restored only once, after the loop.
                                os.writeBytes("setenforce Permissive " +"\n" );

                                // A core the device keeps in its state is tried 100 times at most.
                                int tries = 0;

                                if(cProf.mode == 0) // nothing to change, just make the online file writable again
                                {
                                    // Only the online file's mode is changed here; the cpufreq
                                    // files keep whatever mode they had.
                                    os.writeBytes("chmod 0664 "+online_core_path+"\n");

                                    os.flush();
                                }
                                else if(cProf.mode == 1) // online
                                {

                                    // Each pass unlocks, writes and re-locks the online file. It
                                    // then re-reads the file through a separate su call and
                                    // repeats until the core reports 1 or the tries run out. A
                                    // core with no online file is always online, so one pass does.
                                    // The file stays 0444 between passes, so every write here must
                                    // chmod 0664 first.
                                    do {
                                        // Each flush hands the command to the shell before the
                                        // next getCPUCoreOnline check reads the file.
                                        os.writeBytes("chmod 0664 "+online_core_path+"\n");
                                        os.flush();

                                        os.writeBytes("echo  \"1\" > "+online_core_path+"\n");
                                        os.flush();

                                        os.writeBytes("chmod 0444 "+online_core_path+"\n");
                                        os.flush();
                                     } while(new File(online_core_path).exists() && CPUController.getCPUCoreOnline(i) != 1 && ++tries < 100);

                                        // Frequencies and governor are written once the core is
                                        // confirmed online or the tries run out. Each one uses the
                                        // same unlock, write, re-lock pattern.
                                        os.writeBytes("chmod 0664 "+max_scaling_path+"\n");
                                        os.flush();

                                        os.writeBytes("echo "+cProf.maxScaling+" > "+max_scaling_path+"\n");
                                        os.flush();

                                        os.writeBytes("chmod 0444 "+max_scaling_path+"\n");

                                        os.writeBytes("chmod 0664 "+min_scaling_path+"\n");
                                        os.flush();

                                        os.writeBytes("echo "+cProf.minScaling+" > "+min_scaling_path+"\n");
                                        os.flush();

                                        os.writeBytes("chmod 0444 "+min_scaling_path+"\n");
                                        os.flush();

                                        os.writeBytes("chmod 0664 "+governor_path+"\n");
                                        os.flush();

                                        os.writeBytes("echo "+cProf.governor+" > "+governor_path+"\n");
                                        os.flush();

                                        os.writeBytes("chmod 0444 "+governor_path+"\n");
                                        os.flush();

                                    // id prints the shell's user and group ids, which reach the
                                    // DEBUG_OUT log when stdout is read below.
                                    os.writeBytes("id\n");
                                    os.flush();

                                }
                                else if(cProf.mode == 2) // offline
                                {
                                    // This is the same retry as the online case, ending when the
                                    // core reports 0 or the tries run out. No cpufreq file is
                                    // touched.
                                    do
                                    {
                                        // Here getCPUCoreOnline is called with no existence check,
                                        // so for a core with no online file it throws and the
                                        // catch below ends that core's work.
                                        os.writeBytes("chmod 0664 "+online_core_path+"\n");
                                        os.flush();

                                        os.writeBytes("echo  \"0\" > "+online_core_path+"\n");
                                        os.flush();

                                        os.writeBytes("chmod 0444 "+online_core_path+"\n");
                                        os.flush();
                                    } while(CPUController.getCPUCoreOnline(i) != 0 && ++tries < 100);
                                }
                            }
                            catch(Exception e1)
                            {
                                // A failure on one core is logged and stops neither the other
                                // cores nor the final SELinux restore.
                                e1.printStackTrace();

                                Log.e("MULTICORE",String.valueOf(e1.getMessage()));
                            }

                        }

                        // $enforce holds the getenforce output saved before the loop, such as
                        // Enforcing, so the mode returns to what it was.
                        os.writeBytes("setenforce $enforce\n");

                        // exit ends the shell, so the reads below reach end of stream instead of
                        // waiting for more output.
                        os.writeBytes("exit\n");
                        os.flush();

                        String line = null;
                        // stderr is read to its end before stdout is read.
                        while ((line = reader.readLine()) != null)
                        {
                            Log.v("DEBUG_ERR",line);
                        }


                        while ((line = reader_out.readLine()) != null)
                        {
                            Log.v("DEBUG_OUT",line);
                        }



                        os.close();

                        // The value is the shell's exit status, which is that of its last command
                        // before exit; it is only logged.
                        int result = process.waitFor();

                        Log.v("DEBUG",String.valueOf(result));

                    }
                }

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if(msg.what == 0)
        {
            // The reset uses the device's core count, not a profile.
            int coresNumber = CPUController.getNumCores();

            ArrayList<String> commands=new ArrayList<>();

            for(int i=0; i<coresNumber; ++i)
            {
                String online_core_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/online";
                // 0644 leaves only the owner able to write, unlike the 0664 and 0444 modes used
                // when a profile is applied.
                commands.add("chmod 0644 "+online_core_path+"\n");

                String min_scaling_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_min_freq";
                commands.add("chmod 0644 "+min_scaling_path+"\n");

                String max_scaling_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_max_freq";
                commands.add("chmod 0644 "+max_scaling_path+"\n");

                String governor_path = "/sys/devices/system/cpu/cpu"+String.valueOf(i)+"/cpufreq/scaling_governor";
                commands.add("chmod 0644 "+governor_path+"\n");

            }

            // exit is queued last, so waitFor below returns once all chmod commands have run.
            commands.add("exit\n");

            String pathToSU = IOUtils.su();

            if (pathToSU != null)
            {
                try
                {
                    Process suProcess = Runtime.getRuntime().exec(pathToSU);
                    DataOutputStream dos = new DataOutputStream(suProcess.getOutputStream());

                    for (String cmds : commands)
                    {
                        dos.writeBytes(cmds);
                        dos.flush();
                    }

                    // The exit status is ignored, so a failed chmod is not reported.
                    suProcess.waitFor();

                    dos.close();
                }
                catch(IOException e1)
                {
                    e1.printStackTrace();
                }
                catch(InterruptedException ex)
                {
                    ex.printStackTrace();
                }

            }
            else
            {
                // Without su nothing is reset.
                return;
            }
        }
    }


}
