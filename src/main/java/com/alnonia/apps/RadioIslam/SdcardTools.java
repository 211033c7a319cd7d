/*
 * Static helpers: getSdcardPath lists at most one root, the primary external storage while it is
 * mounted, and readSDCard turns the free space at a path into whole megabytes.
 */
package com.alnonia.apps.RadioIslam;

import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;

/**
 * The storage roots that recordings can go to, and the space free on them.
 */
public class SdcardTools {

	// The absolute paths of the storage roots mounted now; empty when none is.
	public static ArrayList<String> getSdcardPath() {
		ArrayList<String> paths = new ArrayList<String>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return paths;
	}

	// The space available at path, in MB.
	public static long readSDCard(String path) {
		StatFs sf = new StatFs(path);
		// Computed in long. For example, 51200 free blocks of 4096 bytes give 200 MB, and the
		// division truncates.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024 / 1024;
	}
}
