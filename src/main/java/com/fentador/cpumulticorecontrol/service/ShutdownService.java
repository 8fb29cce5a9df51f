/*
 * When started, and only if root is available, resets the settings of every core the device
 * reports through ProfileManager. I/O and interruption failures from that reset are printed to the
 * stack trace and otherwise swallowed.
 */
package com.fentador.cpumulticorecontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentador.cpumulticorecontrol.CPUController;
import com.fentador.cpumulticorecontrol.ProfileManager;
import com.stericson.RootTools.RootTools;

import java.io.IOException;

/**
 * Started on shutdown: releases the per-core sysfs files that applying a profile left read-only.
 */
public class ShutdownService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// This is a started service only; binding is not supported.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Without root the reset is skipped entirely, and the files keep whatever modes they had.
		if (RootTools.isRootAvailable()) {
			try {
				ProfileManager.resetSettings(CPUController.getNumCores());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
