/*
 * Shared base for the device-level tests. Before each test it empties the tree named by
 * STUB_CPU_TREE, copies stubs/device/cpu into it and writes 1 to the enforce file. Helpers then
 * read and write that tree, check file modes, save profiles the way the app stores them, hide su,
 * pump the main looper and walk view trees. Tests change the tree only through these helpers and
 * the exported paths, so each test starts from the same files.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: each starts on a freshly laid stand-in phone (stubs/device/run), whose tree is
 * changed only through the path it exports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnPhone {
	static final String TREE = System.getenv("STUB_CPU_TREE");
	static final String SYSTEM = System.getenv("STUB_SYSTEM");

	@Before
	public void layPhone() throws Exception {
		// An unset variable means the tests were not started through the run script, and every
		// path built from TREE would fail.
		assertNotNull("run the tests through stubs/device/run", TREE);
		sh("rm -rf \"$STUB_CPU_TREE\"/* && cp -r stubs/device/cpu/. \"$STUB_CPU_TREE\" && echo 1 > \"$STUB_SYSTEM\"/enforce");
	}

	static void sh(String command) throws Exception {
		// inheritIO sends the command's output to the test log, and a nonzero exit fails the test
		// with the command as its message.
		assertTrue(command, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor() == 0);
	}

	static String read(String file) {
		return read(Path.of(TREE, file));
	}

	static String read(Path path) {
		try {
			// trim drops the newline that write appends, so values compare as bare numbers or
			// names.
			return Files.readString(path).trim();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void write(String file, String value) throws Exception {
		Files.writeString(Path.of(TREE, file), value + "\n");
	}

	static String mode(String file) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(Path.of(TREE, file)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The per-core files that applying a profile locks and a reset releases. */
	static final String[] CORE_FILES = { "online", "cpufreq/scaling_min_freq", "cpufreq/scaling_max_freq",
			"cpufreq/scaling_governor" };

	static void lockAll() throws Exception {
		for (int core = 0; core < 4; core++)
			for (String file : CORE_FILES)
				Files.setPosixFilePermissions(Path.of(TREE, "cpu" + core, file), PosixFilePermissions.fromString("r--r--r--"));
	}

	static boolean allReleased() {
		for (int core = 0; core < 4; core++)
			for (String file : CORE_FILES)
				if (!mode("cpu" + core + "/" + file).equals("rw-r--r--"))
					return false;
		return true;
	}

	/**
	 * Saves, as the app stores it, a profile that sets core 0 to 600-1200 MHz performance, takes
	 * core 1 offline, leaves core 2 to hotplug and brings core 3 online at 300-900 MHz powersave.
	 */
	static Profile saveNight(String name) throws Exception {
		// Modes are 1 for online, 2 for offline and 0 for hotplug, matching the javadoc. The
		// random guid lets two saves with different names produce two separate files.
		Profile profile = new Profile(name, UUID.randomUUID().toString(), Arrays.asList(
				new CoreProfile(0, 600000, 1200000, "performance", 1), new CoreProfile(1, 300000, 1500000, "ondemand", 2),
				new CoreProfile(2, 300000, 1500000, "ondemand", 0), new CoreProfile(3, 300000, 900000, "powersave", 1)));
		// The file takes its name from the guid plus .prof and is written by Java serialization
		// into the app's files directory. This is where IOUtils.loadProfiles finds it in the
		// tests.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), profile.guid + ".prof");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(profile);
		}
		return profile;
	}

	/** Whether the phone's files are those saveNight's profile sets, locked again after the writes. */
	static boolean nightApplied() {
		return read("cpu0/cpufreq/scaling_min_freq").equals("600000") && read("cpu0/cpufreq/scaling_max_freq").equals("1200000")
				&& read("cpu0/cpufreq/scaling_governor").equals("performance") && read("cpu1/online").equals("0")
				&& read("cpu3/online").equals("1") && read("cpu3/cpufreq/scaling_max_freq").equals("900000")
				&& read("cpu3/cpufreq/scaling_governor").equals("powersave")
				&& mode("cpu3/cpufreq/scaling_governor").equals("r--r--r--") && mode("cpu2/online").equals("rw-rw-r--");
	}

	/** Whether SELinux is enforcing on the phone. */
	static boolean enforcing() {
		return read(Path.of(SYSTEM, "enforce")).equals("1");
	}

	/** Runs body on a phone without su, and puts su back after. */
	static void withoutSu(ThrowingRunnable body) throws Throwable {
		Path su = Path.of(SYSTEM, "bin/su"), off = Path.of(SYSTEM, "bin/su.off");
		// Renaming su away makes root unavailable; the finally block moves it back even if body
		// throws, so later tests still find su.
		Files.move(su, off);
		try {
			body.run();
		} finally {
			Files.move(off, su);
		}
	}

	/** Runs the main looper until the condition holds, within timeoutMs. */
	static void waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
		// The deadline is checked only after the condition, so a condition that already holds
		// passes even with a zero timeout.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idling first runs whatever the app posted to the main thread before the condition is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static MainActivity start() {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void click(View view) {
		view.performClick();
		// Idling lets work posted by the click finish before the caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tab(MainActivity activity, int position) {
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of the given type under view, in layout order. */
	static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// The view itself comes before its children, which gives depth-first layout order.
		if (type.isInstance(view))
			out.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return out;
	}

	/** The texts of the shown TextViews (buttons included) under view, in layout order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		for (TextView text : views(view, TextView.class))
			if (text.isShown())
				out.add(text.getText().toString());
		return out;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
