/*
 * Applies a saved CPU profile at startup when root is available: it reads the default preferences
 * and, if apply-on-boot is set, picks the stored profile, shows a toast and activates it on a
 * timer thread thirty seconds later, then stops the service.
 */
package com.fentador.cpumulticorecontrol.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fentador.cpumulticorecontrol.IOUtils;
import com.fentador.cpumulticorecontrol.Profile;
import com.fentador.cpumulticorecontrol.ProfileManager;
import com.stericson.RootTools.RootTools;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BootService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onCreate();
		if (RootTools.isRootAvailable()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			if (prefs.getBoolean("apply_on_boot", false)) {
				// The stored id is one-based and 0, the default, means no profile, so nothing
				// runs; an id of 2 selects profs.get(1).
				int activeProfileId = prefs.getInt("profile_id", 0);
				List<Profile> profs = IOUtils
						.loadProfiles(getApplicationContext());
				if (activeProfileId > 0)
					try {
						// An id larger than the list length is skipped, which keeps
						// get(activeProfileId - 1) in range.
						if (profs.size() >= activeProfileId) {
							Profile prof = profs.get(activeProfileId - 1);
							Timer longTimer = new Timer();
							Toast.makeText(this, "MultiCore starts "+prof.name,
									Toast.LENGTH_LONG).show();
							// Apply the saved profile after a 30 second delay
							longTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									try {
										ProfileManager.activateProfile(prof);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// The single task is done: its timer and the service end.
									longTimer.cancel();
									// The service stays running until this timer thread finishes
									// the activation.
									stopSelf();
								}

							}, 30000);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

			}
		}
	}
}
