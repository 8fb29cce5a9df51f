/*
 * Hands profile work to ActivateHandler on a background thread. Each call starts a new
 * HandlerThread, waits for its Looper and posts one message: what 1 with the Profile as obj
 * activates it, and what 0 resets settings.
 */
package com.fentador.cpumulticorecontrol;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

public class ProfileManager {

	public static void activateProfile(final Profile pr) throws IOException, InterruptedException{
			HandlerThread myThread = new HandlerThread("Worker Thread");
		    myThread.start();
		    Looper mLooper = myThread.getLooper();
		    ActivateHandler mHandler = new ActivateHandler(mLooper);
		    Message msg= Message.obtain();
		    msg.what=1;
		    msg.obj=pr;
		    mHandler.sendMessage(msg);
	}
	
	public static void resetSettings(int coresNumber) throws IOException, InterruptedException{
		HandlerThread myThread = new HandlerThread("Worker Thread");
	    myThread.start();
	    Looper mLooper = myThread.getLooper();
	    ActivateHandler mHandler = new ActivateHandler(mLooper);
	    Message msg= Message.obtain();
	    msg.what=0;
	    mHandler.sendMessage(msg);
	}
}
