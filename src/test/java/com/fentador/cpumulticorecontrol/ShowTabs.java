/*
 * Renders each of the four tabs and saves its screen as a PNG. It runs in native graphics mode, so
 * drawing the decor view produces real pixels.
 */
package com.fentador.cpumulticorecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs MainActivity, shows each tab in turn and writes a PNG of the screen
 * for each to target/tab-N.png. Run it on the stand-in phone with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowTabs {

	@Test
	public void showEachTab() throws Exception {
		MainActivity activity = OnPhone.start();
		for (int tab = 0; tab < 4; tab++) {
			OnPhone.tab(activity, tab);
			// The monitor and time-in-state tabs fill in from a Timer that posts to the main looper.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View screen = activity.getWindow().getDecorView();
			// The bitmap matches the size of the laid-out decor view.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The target directory must already exist, and each run overwrites the files.
			try (FileOutputStream out = new FileOutputStream("target/tab-" + tab + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
