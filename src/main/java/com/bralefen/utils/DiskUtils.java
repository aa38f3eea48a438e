package com.bralefen.utils;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/** The app's own directories on disk (created on first use). */
public class DiskUtils {

	/** The app's external files directory, or its internal files directory when there is none. */
	public static String getDiskDir() {
		Context context = AppEnvLite.getContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The app's folder inside the disk directory. */
	public static String getAppDir() {
		File dir = new File(getDiskDir(), AppEnvLite.appFolderName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getCacheDir() {
		Context context = AppEnvLite.getContext();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
