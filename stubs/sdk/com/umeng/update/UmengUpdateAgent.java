// Stand-in for Umeng update's UmengUpdateAgent (not served by any registry): no update server here, so every check answers "no update".
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 检查更新：本地没有更新服务器，检查结果总是“无更新”(1)，在主线程回调
 */
public class UmengUpdateAgent {

	private static final int STATUS_NO = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** 没有新版本可弹出，无需记录 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	/**
	 * Shows only the version and OK; Umeng's dialog also offers the download.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version)
				.setPositiveButton("确定", null)
				.show();
	}

	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onUpdateReturned(STATUS_NO, null);
			}
		});
	}
}
