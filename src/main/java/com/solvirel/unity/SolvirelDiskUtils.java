package com.solvirel.unity;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Disk space figures reported as float byte counts.
 */
public class SolvirelDiskUtils {

	public float freeDiskSpaceInBytes() {

		// Measures the data partition, where the app's private storage lives.
		File path = Environment.getDataDirectory();

		StatFs stat = new StatFs(path.getPath());

		// The long byte count widens to float, so very large values lose precision in the low
		// digits.
		float freeBytes = getAvailableBytes(stat);

		SolvirelDebug.Log("[Android] freeDiskSpaceInBytes: " + freeBytes);

		return freeBytes;
	}

	/**
	 * Returns 0 rather than a measured total.
	 */
	public float totalDiskSpaceInBytes() {

		SolvirelDebug.Log("[Android] totalDiskSpaceInBytes: not implemented yet");

		return 0;
	}

	/**
	 * Returns 0 rather than a measured used amount.
	 */
	public float usedDiskSpaceInBytes() {

		SolvirelDebug.Log("[Android] usedDiskSpaceInBytes: not implemented yet");

		return 0;
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableBytes(StatFs stat) {
		// The long getters exist only from API 18. Below that the int product can overflow, e.g.
		// 4096 * 600000 exceeds the int range.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? stat.getBlockSizeLong() * stat.getAvailableBlocksLong()
				: stat.getBlockSize() * stat.getAvailableBlocks();
	}
}
