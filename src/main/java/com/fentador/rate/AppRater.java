/*
 * Keeps the start count and a stop flag in a private preferences file named apprater, so both
 * survive restarts. From the fifth start on, it shows a three-button dialog whose buttons only
 * change those two values or open the store page.
 */
package com.fentador.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's starts and, once there have been enough of them, asks the user to rate the app.
 * Rating or declining stops the asking; "Later" asks again after as many starts once more.
 */
public class AppRater {
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set, the count is no longer raised either.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		// The count is raised and committed before the threshold check. Starts one to four return
		// early with counts 1 to 4, and the fifth sees 5 and prompts.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).commit();
		// A dialog closed without any button leaves the count at 5 or more, so every later start
		// prompts again.
		if (launchCount < LAUNCHES_UNTIL_PROMPT) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate this app").setMessage("If you enjoy this app, please take a moment to rate it.")
		.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
				// The flag is committed before the store page is opened, so the prompt stays off
				// even if opening the page fails.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
		}).setNeutralButton("Later", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Counting starts over, so the next prompt comes after as many starts again.
				prefs.edit().putLong("launch_count", 0).commit();
			}
		}).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
			}
		});
		builder.create().show();
	}
}
