/*
 * Starts MainActivity under the test framework and checks the tab layout, the dialog shown when
 * root is missing, and the rating prompt shown on start. The rating tests depend on the launch
 * count in the apprater preferences carrying over between starts within one test.
 */
package com.fentador.cpumulticorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends OnPhone {

	/** Starts the app the given number of times and checks that no rate dialog came. */
	static void startsWithoutAsking(int times) {
		// Clearing the recorded dialogs first means only dialogs from these starts are seen.
		ShadowAlertDialog.reset();
		for (int i = 0; i < times; i++)
			start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startShowsFourTabsWithTheMonitorFirstAndCountsTheStart() {
		MainActivity activity = start();

		String[] names = { "CPU Monitor", "Profiles", "Time in states", "Settings" };
		assertEquals(4, activity.getSupportActionBar().getTabCount());
		for (int i = 0; i < 4; i++)
			assertEquals(names[i], activity.getSupportActionBar().getTabAt(i).getText());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_holder) instanceof CPUMonitorFragment);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// One setup counts as one start, so the count is 1 right after the first launch.
		assertEquals(1, activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
	}

	@Test
	public void withoutSuTheRootDialogsCloseEndsTheActivity() throws Throwable {
		withoutSu(() -> {
			MainActivity activity = start();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("You need to be rooted", shadowOf(dialog).getTitle());
			assertFalse(activity.isFinishing());
			// The negative button of the root dialog finishes the activity.
			click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
			assertTrue(activity.isFinishing());
		});
	}

	@Test
	public void rateDialogComesAtTheFifthStartAndRateOpensTheMarket() {
		startsWithoutAsking(4);

		MainActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fentador.cpumulticorecontrol", market.getDataString());

		// After Rate, six more starts bring no prompt, which shows the stop flag holds.
		startsWithoutAsking(6);
	}

	@Test
	public void rateDialogLaterAsksAgainAfterFiveStartsAndNoThanksNever() {
		for (int i = 0; i < 5; i++)
			start();
		// Later resets the count, so four starts pass quietly and the fifth prompts again.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		startsWithoutAsking(4);

		start();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// No thanks sets the stop flag, so six further starts stay quiet.
		startsWithoutAsking(6);
	}
}
