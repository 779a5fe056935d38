/*
 * Single static pass-through to Context.getExternalCacheDir, so callers fetch the external cache
 * directory from one place.
 */
package com.velronor.d8tv.mobile.comm;

import android.content.Context;

import java.io.File;

/**
 * 不同SDK版本的方法兼容
 */
public class MethodsCompat {

	/**
	 * 外部存储上的缓存目录(不可用时为null)
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
