/*
 * Drives the boot and shutdown broadcasts end to end. Each test stores a profile and the
 * preferences the receiver reads, then sends the broadcast. It checks which service the receiver
 * asked for and runs that service by hand, because the test framework records started services
 * instead of running them. The results are then read from the toast and the device's files.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentador.cpumulticorecontrol.service.BootService;
import com.fentador.cpumulticorecontrol.service.ShutdownService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BootTest extends OnPhone {

	/** Sends the broadcast, checks that the receiver asked for the service, and starts it. */
	static void broadcast(String action, Class<? extends android.app.Service> service) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action));
		// Idling the main looper delivers the broadcast to its receiver before the started service
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// Creating and starting the service runs it with the recorded intent, so it sees exactly
		// what the receiver put there.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	static void store(boolean applyOnBoot, int profileId) {
		// profile_id is the list position of the profile, with 0 for default options; the tests
		// store 1 for the one saved profile.
		prefs().edit().putBoolean("apply_on_boot", applyOnBoot).putInt("profile_id", profileId).commit();
	}

	@Test
	public void bootToastsAndAppliesTheActiveProfile30sLater() throws Exception {
		saveNight("Night");
		store(true, 1);
		broadcast("android.intent.action.BOOT_COMPLETED", BootService.class);

		assertEquals("MultiCore starts Night", ShadowToast.getTextOfLatestToast());
		// The check after 25 seconds shows that nothing is applied early, and waitFor then allows
		// up to 30 more seconds for the delayed apply.
		Thread.sleep(25000);
		assertFalse(nightApplied());
		waitFor(OnPhone::nightApplied, 30000);
	}

	@Test
	public void bootAppliesNothingWithApplyOnBootOffProfileIdZeroOrNoRoot() throws Throwable {
		saveNight("Night");
		store(false, 1);
		broadcast("android.intent.action.BOOT_COMPLETED", BootService.class);
		store(true, 0);
		broadcast("android.intent.action.BOOT_COMPLETED", BootService.class);
		store(true, 1);
		// All three cases must produce no toast, so one assertion at the end covers them together.
		withoutSu(() -> broadcast("android.intent.action.BOOT_COMPLETED", BootService.class));

		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void shutdownReleasesTheFilesAnAppliedProfileLocked() throws Exception {
		ProfileManager.activateProfile(saveNight("Night"));
		waitFor(OnPhone::nightApplied, 20000);
		broadcast("android.intent.action.ACTION_SHUTDOWN", ShutdownService.class);
		waitFor(OnPhone::allReleased, 10000);
	}
}
