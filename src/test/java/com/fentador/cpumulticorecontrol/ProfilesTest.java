/*
 * Drives the Profiles tab through the real activity: the list of default options plus saved
 * profiles, tapping rows to apply or reset, the new and edit screens, deleting, and the full
 * version buttons. Results are checked in three places: the stored preferences, the profile files
 * read back through IOUtils, and the device tree. The tree is changed in the background when a
 * profile is applied or released, so those changes are always awaited with waitFor.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfilesTest extends OnPhone {

	/** Starts the app with profile_id stored and opens the Profiles tab. */
	static MainActivity profilesTab(int profileId) {
		// The id is stored before start, so the list comes up with that row checked.
		prefs().edit().putInt("profile_id", profileId).commit();
		MainActivity activity = start();
		// Tab 1 is Profiles, the second of the four tabs.
		tab(activity, 1);
		return activity;
	}

	static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	static void tapRow(MainActivity activity, int position) {
		ListView lv = list(activity);
		// The row view is built from the adapter, so performItemClick gets the same view, position
		// and id that a real tap would.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> rows(MainActivity activity) {
		ListView lv = list(activity);
		String[] rows = new String[lv.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = lv.getItemAtPosition(i).toString();
		return Arrays.asList(rows);
	}

	static boolean editAndDeleteEnabled(MainActivity activity) {
		return activity.findViewById(R.id.edit_profile_button).isEnabled()
				&& activity.findViewById(R.id.delete_profile_button).isEnabled();
	}

	static List<Profile> stored() {
		// Profiles are read back from the app's files, so the tests see what was actually written.
		return IOUtils.loadProfiles(RuntimeEnvironment.getApplication());
	}

	static void save(MainActivity activity, String name) {
		((EditText) activity.findViewById(R.id.profile_name)).setText(name);
		// The click helper idles the looper, so the effect of saving is visible as soon as this
		// returns.
		click(activity.findViewById(R.id.save_profile));
	}

	@Test
	public void listShowsDefaultOptionsThenEachProfileWithTheStoredOneChecked() throws Exception {
		saveNight("Night");
		saveNight("Day");
		MainActivity activity = profilesTab(2);
		// The stored order need not follow the save order, so the expected rows are taken from
		// what loadProfiles returns.
		List<String> names = Arrays.asList(stored().get(0).name, stored().get(1).name);

		assertEquals(Arrays.asList("Default options", names.get(0), names.get(1)), rows(activity));
		// Position 2 is the second profile, because position 0 is default options.
		assertEquals(2, list(activity).getCheckedItemPosition());
		assertTrue(editAndDeleteEnabled(activity));
	}

	@Test
	public void tappingAProfileStoresItsIdAndAppliesItThroughRoot() throws Exception {
		saveNight("Night");
		MainActivity activity = profilesTab(0);
		tapRow(activity, 1);

		// Tapping row 1 stores id 1, since the stored id is the row position.
		assertEquals(1, prefs().getInt("profile_id", 0));
		assertTrue(editAndDeleteEnabled(activity));
		// SELinux is made permissive for the writes and enforcing again after them.
		waitFor(() -> nightApplied() && enforcing(), 20000);
	}

	@Test
	public void coresThePhoneKeepsOnlineAreTriedABoundedNumberOfTimesAndStillTakeTheirSettings() throws Exception {
		// cpu0 has no online file and none can be made, as on many phones, and cpu1's is read-only:
		// both stay online whatever the profile writes.
		sh("d=/sys/devices/system/cpu && rm $d/cpu0/online && mount --bind $d/cpu0 $d/cpu0 && mount -o remount,ro,bind $d/cpu0"
				+ " && mount --bind \"$STUB_CPU_TREE\"/cpu0/cpufreq $d/cpu0/cpufreq"
				+ " && mount --bind $d/cpu1/online $d/cpu1/online && mount -o remount,ro,bind $d/cpu1/online");
		try {
			ProfileManager.activateProfile(saveNight("Night"));
			waitFor(() -> read("cpu0/cpufreq/scaling_governor").equals("performance")
					&& read("cpu3/cpufreq/scaling_governor").equals("powersave") && enforcing(), 30000);
			// cpu1 stays online because its online file cannot be written.
			assertEquals("1", read("cpu1/online"));
		} finally {
			// The mounts are undone in finally, with the inner cpufreq mount released before cpu0
			// itself.
			sh("d=/sys/devices/system/cpu && umount $d/cpu0/cpufreq $d/cpu0 $d/cpu1/online");
		}
	}

	@Test
	public void tappingDefaultOptionsReleasesTheFilesAndAsksForAReboot() throws Exception {
		saveNight("Night");
		lockAll();
		MainActivity activity = profilesTab(1);
		// Row 0 is default options.
		tapRow(activity, 0);

		// The reboot dialog is checked at once, while the release of the locked files is awaited
		// at the end.
		assertEquals("You need to reboot", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A default of -1 makes sure that 0 was really stored.
		assertEquals(0, prefs().getInt("profile_id", -1));
		assertFalse(activity.findViewById(R.id.edit_profile_button).isEnabled());
		waitFor(OnPhone::allReleased, 10000);
	}

	@Test
	public void newProfileSavesAControlPerCoreWithSnappedFrequencies() throws Exception {
		MainActivity activity = profilesTab(0);
		click(activity.findViewById(R.id.add_profile_button));
		View screen = activity.findViewById(R.id.new_profile_container);
		assertEquals(4, views(screen, ProfileCoreControl.class).size());
		// Core 0's maximum slider at 300000 + 700000 snaps to the nearest listed 900000.
		views(screen, SeekBar.class).get(1).setProgress(700000);
		save(activity, "Battery");

		List<Profile> stored = stored();
		assertEquals(1, stored.size());
		Profile battery = stored.get(0);
		assertEquals("Battery", battery.name);
		assertEquals(4, battery.cores.size());
		assertEquals(900000, battery.cores.get(0).maxScaling);
		// The minimum slider left at its start is the lowest listed frequency.
		assertEquals(300000, battery.cores.get(0).minScaling);
		// Controls left untouched keep their starting governor and mode, and these are saved as
		// they are.
		assertEquals("interactive", battery.cores.get(0).governor);
		assertEquals(1, battery.cores.get(0).mode);
		assertEquals(Arrays.asList("Default options", "Battery"), rows(activity));
	}

	@Test
	public void namesAlreadyUsedAreRefusedOnNewAndOnEdit() throws Exception {
		saveNight("Night");
		saveNight("Day");
		MainActivity activity = profilesTab(0);
		click(activity.findViewById(R.id.add_profile_button));
		save(activity, "Night");
		// A name that is already used brings up a message, and nothing new is stored.
		assertEquals("Please choose another name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, stored().size());

		ShadowAlertDialog.reset();
		// The id is the list position and rows follow the stored order, so Day's id is worked out
		// from that order.
		activity = profilesTab(stored().get(0).name.equals("Day") ? 1 : 2);
		click(activity.findViewById(R.id.edit_profile_button));
		save(activity, "Night");
		assertEquals("Please choose another name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Day must still be stored, which shows the refused edit renamed nothing.
		assertTrue(stored().stream().anyMatch(p -> p.name.equals("Day")));
	}

	@Test
	public void withoutScalingDataNewAsksForACustomRomAndCloseShowsTheMonitorAndEditShowsNoControls() throws Exception {
		saveNight("Night");
		// Removing core 0's governor list is enough for the new screen to refuse to open.
		sh("rm \"$STUB_CPU_TREE\"/cpu0/cpufreq/scaling_available_governors");
		MainActivity activity = profilesTab(1);
		click(activity.findViewById(R.id.add_profile_button));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You need a custom ROM", shadowOf(dialog).getTitle());
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		// Closing the dialog shows the monitor fragment.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_holder) instanceof CPUMonitorFragment);

		activity = profilesTab(1);
		click(activity.findViewById(R.id.edit_profile_button));
		assertEquals("Night", ((EditText) activity.findViewById(R.id.profile_name)).getText().toString());
		// Edit still opens with the saved name but builds no per-core controls.
		assertTrue(views(activity.findViewById(R.id.new_profile_container), ProfileCoreControl.class).isEmpty());
	}

	@Test
	public void editFillsTheControlsAndSaveRewritesTheSameFileAndAppliesIt() throws Exception {
		Profile night = saveNight("Night");
		MainActivity activity = profilesTab(1);
		click(activity.findViewById(R.id.edit_profile_button));

		List<ProfileCoreControl> controls = views(activity.findViewById(R.id.new_profile_container), ProfileCoreControl.class);
		assertEquals(600000, controls.get(0).getMinFreq());
		assertEquals(1200000, controls.get(0).getMaxFreq());
		assertEquals("performance", controls.get(0).getGovernor());
		// Modes carry over from saveNight: core 1, set offline, shows 2, and core 2, left to
		// hotplug, shows 0.
		assertEquals(2, controls.get(1).getCoreMode());
		assertEquals(0, controls.get(2).getCoreMode());
		save(activity, "Night 2");

		assertEquals(1, stored().size());
		// The guid is kept, so saving rewrites the same file instead of adding another.
		assertEquals(night.guid, stored().get(0).guid);
		assertEquals("Night 2", stored().get(0).name);
		assertEquals(Arrays.asList("Default options", "Night 2"), rows(activity));
		// Saving an edit also applies the profile to the device.
		waitFor(OnPhone::nightApplied, 20000);
	}

	@Test
	public void deleteRemovesTheFileChecksDefaultOptionsAndReleasesTheFiles() throws Exception {
		saveNight("Night");
		lockAll();
		MainActivity activity = profilesTab(1);
		click(activity.findViewById(R.id.delete_profile_button));

		assertTrue(stored().isEmpty());
		assertEquals(Arrays.asList("Default options"), rows(activity));
		// After deleting, default options is checked and the stored id is 0.
		assertEquals(0, list(activity).getCheckedItemPosition());
		assertEquals(0, prefs().getInt("profile_id", -1));
		waitFor(OnPhone::allReleased, 10000);
	}

	@Test
	public void fullVersionButtonsOpenTheFullVersionsMarketPage() throws Exception {
		saveNight("Night");
		for (int button : new int[] { R.id.add_profile_button, R.id.edit_profile_button }) {
			MainActivity activity = profilesTab(1);
			click(activity.findViewById(button));
			List<Button> buttons = views(activity.findViewById(R.id.new_profile_container), Button.class);
			// The full version button is the last button on the screen, for both new and edit.
			Button full = buttons.get(buttons.size() - 1);
			assertEquals("Get Full Version", full.getText().toString());
			click(full);

			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			// This is a different package from the one the rating dialog opens.
			assertEquals("market://details?id=com.fentador.cpumulticorecontrolpro", market.getDataString());
		}
	}
}
