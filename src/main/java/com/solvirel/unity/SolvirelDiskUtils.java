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
	 * The data partition's size.
	 */
	public float totalDiskSpaceInBytes() {

		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		float totalBytes = getTotalBytes(stat);

		SolvirelDebug.Log("[Android] totalDiskSpaceInBytes: " + totalBytes);

		return totalBytes;
	}

	/**
	 * The data partition's size less its free blocks.
	 */
	public float usedDiskSpaceInBytes() {

		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		float usedBytes = getTotalBytes(stat) - getFreeBytes(stat);

		SolvirelDebug.Log("[Android] usedDiskSpaceInBytes: " + usedBytes);

		return usedBytes;
	}

	@SuppressWarnings("deprecation")
	private static long getAvailableBytes(StatFs stat) {
		// The long getters exist only from API 18. Below that the int block size is widened to long
		// first, since the product can exceed the int range, e.g. 4096 * 600000.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? stat.getBlockSizeLong() * stat.getAvailableBlocksLong()
				: (long) stat.getBlockSize() * stat.getAvailableBlocks();
	}

	@SuppressWarnings("deprecation")
	private static long getTotalBytes(StatFs stat) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? stat.getBlockSizeLong() * stat.getBlockCountLong()
				: (long) stat.getBlockSize() * stat.getBlockCount();
	}

	@SuppressWarnings("deprecation")
	private static long getFreeBytes(StatFs stat) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? stat.getBlockSizeLong() * stat.getFreeBlocksLong()
				: (long) stat.getBlockSize() * stat.getFreeBlocks();
	}
}
