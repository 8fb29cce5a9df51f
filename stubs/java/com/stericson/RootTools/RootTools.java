/*
 * Stand-in for the RootTools library, which no registry serves. Only the member the app calls.
 */
package com.stericson.RootTools;

import java.io.File;

public class RootTools {

	/**
	 * True when an su binary is in one of the places Android keeps it.
	 */
	public static boolean isRootAvailable() {
		// Only these two paths; RootTools searches more.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}
}
