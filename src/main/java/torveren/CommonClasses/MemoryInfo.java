package torveren.CommonClasses;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * Figures come from the Java heap via Runtime, not from device RAM.
 */
public class MemoryInfo {
	static final String TAG = "MemoryInfo";

	/**
	 * <p>
	 * showMemoryInfo
	 * </p>
	 * <p>
	 * Show basic information of memory.
	 * </p>
	 */
	public static void showMemoryInfo() {
		try {
			long freeSize = 0L;
			long totalSize = 0L;
			long usedSize = 0L;

			// freeSize and usedSize are logged in MiB, totalSize in KiB. For example, a
			// 268435456-byte heap logs totalSize as 262144.
			freeSize = getFreeMemorySize() / (1024L * 1024L);
			usedSize = getUsedMemorySize() / (1024 * 1024);
			totalSize = getTotalMemorySize() / 1024;
			Log.d(TAG, "*********************");
			Log.d(TAG, "freeSize :" + freeSize);

			Log.d(TAG, "totalSize :" + totalSize);

			Log.d(TAG, "usedSize :" + usedSize);
			Log.d(TAG, "*********************");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * getFreeMemorySize
	 * </p>
	 * <p>
	 * Get free memory size of the application.
	 * </p>
	 */
	public static long getFreeMemorySize() {
		long freeSize = 0L;

		try {
			Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();// current free

		} catch (Exception e) {
			e.printStackTrace();
		}

		return freeSize;
	}

	/**
	 * <p>
	 * getTotalMemorySize
	 * </p>
	 * <p>
	 * Get total memory size of the application.
	 * </p>
	 */
	public static long getTotalMemorySize() {
		long totalSize = 0L;

		try {
			Runtime info = Runtime.getRuntime();

			totalSize = info.totalMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return totalSize;
	}

	/**
	 * <p>
	 * getUsedMemorySize()
	 * </p>
	 * <p>
	 * Get used memory size of the application.
	 * </p>
	 */
	public static long getUsedMemorySize() {

		long freeSize = 0L;
		long totalSize = 0L;
		// Stays -1 if reading Runtime throws, so a caller can tell failure apart from a real size.
		long usedSize = -1L;

		try {
			Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
			totalSize = info.totalMemory();

			// Heap currently reserved minus its free part. Heap not yet reserved, up to maxMemory,
			// is not counted.
			usedSize = totalSize - freeSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usedSize;
	}

	public static float getAvailableInternalMemorySizeFloat() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free space on the data partition open to the app, in MiB. For example, 1000 blocks ×
		// 4096 bytes = 4096000 bytes, which is about 3.91.
		return (availableBlocks * blockSize) / (1024f * 1024f);
	}
}
