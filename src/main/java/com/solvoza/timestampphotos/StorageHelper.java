/*
 * Chooses the directory for logo files. On external storage mounted read-write, it uses a
 * timestamplogos folder there; otherwise it uses the app's internal files directory. Either way it
 * drops a .nomedia marker file in that directory. Storage availability is re-read from Environment
 * on each check and kept in two static flags.
 */
package com.solvoza.timestampphotos;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

	private static boolean storageReadable = false;
	private static boolean storageWritable = false;

	public static String getLogoDirectory(Context context) {

		String logoDir;
		File f;

		// Both branches return a path ending in "/", so callers can append a file name directly.
		if (isExternalStorageAvailable()) {

			String extSDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The result of mkdirs is ignored; it returns false both when the folder already
			// exists and when creation fails.
			new File(extSDCard, "timestamplogos").mkdirs();
			logoDir = extSDCard + "/timestamplogos/";
			File cFolder = new File(logoDir);
			f = new File(cFolder, ".nomedia");

		} else {

			logoDir = context.getFilesDir().getAbsolutePath() + "/";
			File cFolder = new File(logoDir);
			f = new File(cFolder, ".nomedia");

		}

		// createNewFile returns false if the marker already exists. Any exception is swallowed, so
		// the path is still returned when the marker cannot be created.
		try {

			f.createNewFile();

		} catch (Exception e) {

		}

		return logoDir;

	}

	/**
	 * A read-only mount fails the writable check, so only a read-write mount counts as available.
	 */
	public static boolean isExternalStorageAvailable() {
		updateStorageState();
		if (!storageReadable) {
			return false;
		}

		if (!storageWritable) {
			return false;
		}

		return true;
	}

	private static void updateStorageState() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			storageWritable = true;
			storageReadable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			storageReadable = true;
			storageWritable = false;
		} else {
			storageWritable = false;
			storageReadable = false;
		}
	}

}
