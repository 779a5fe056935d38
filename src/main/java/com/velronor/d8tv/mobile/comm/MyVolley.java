/*
 * Holds one process-wide Volley request queue and an image loader backed by an in-memory bitmap
 * LRU cache. init must run before either getter is used; until then both return null. The cache
 * counts entries in kilobytes, so its limit matches the KB budget computed in init.
 */
package com.velronor.d8tv.mobile.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley全局请求队列与图片加载器
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private MyVolley() {
	}

	/**
	 * 初始化请求队列和图片加载器(在Application中调用)
	 */
	public static void init(Context context) {
		// Calling init again replaces both statics, and the old cache goes with them.
		mRequestQueue = Volley.newRequestQueue(context);
		// 图片缓存取最大内存的1/8,单位KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * LRU图片内存缓存
	 */
	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		public BitmapLruCache(int maxSizeKB) {
			super(maxSizeKB);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Cost is in KB to match the constructor's unit; a bitmap under 1024 bytes counts as
			// 0.
			return bitmap.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
