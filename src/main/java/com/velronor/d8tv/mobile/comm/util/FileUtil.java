/*
 * Measures storage use by summing file lengths recursively, and turns byte counts into short
 * readable strings with 1024-based units.
 */
package com.velronor.d8tv.mobile.comm.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 目录(含子目录)中所有文件的大小,目录不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			// A plain file contributes its own length, which also ends the recursion.
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null for unreadable directories or on I/O errors, and such a directory
		// then counts as 0.
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 文件大小格式化,如 0B、12.34KB、1.20MB
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Locale.US keeps the decimal separator a dot; for example, 1536 gives 1.50KB.
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		} else {
			return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
		}
	}
}
