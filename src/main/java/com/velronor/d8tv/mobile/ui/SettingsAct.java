/*
 * Settings screen that shows how much disk space the app's folders use, clears them on request and
 * checks for a newer version through the Umeng update agent. At start, initData registers a
 * listener and starts a check with the popup turned off, and the result is kept in autoChecked and
 * updateInfo. A tap on the update row reuses that result when it exists; otherwise it installs a
 * second listener that shows the result straight away. clearAppCache deletes the data on a worker
 * thread and reports back through handler, which shows a toast and measures the folders again.
 */
package com.velronor.d8tv.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MethodsCompat;
import com.velronor.d8tv.mobile.comm.util.FileUtil;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class SettingsAct extends BaseAct {
	@ViewId(R.id.tvCacheSize) private TextView tvCacheSize;
	@ViewId(R.id.tvTitle) private TextView tvTitle;
	@ViewId(R.id.rlClearCache) private RelativeLayout rlClearCache;
	@ViewId(R.id.tvNewVersion) private TextView tvNewVersion;
	/**
	 * Newest response that reported an update. It stays null when the check found none, and
	 * onClick reads null as "already current".
	 */
	private UpdateResponse updateInfo = null;
	/**
	 * Set to true only when the start-up check returns status 0 or 1. Any other status leaves it
	 * false, so a later tap runs a fresh check.
	 */
	private boolean autoChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);
		initView();
		initData();
	}
	
	private void initData() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					autoChecked = true;
					tvNewVersion.setText("升级至"+updateInfo.version);
					SettingsAct.this.updateInfo = updateInfo;
					break;
				case 1: // has no update
					autoChecked = true;
					tvNewVersion.setText("当前已是最新版本");
					break;
				}
			}
		});
		// With the popup off, the start-up check only fills the version label. The dialog is shown
		// only after a tap on the update row.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.forceUpdate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态的更新监听器不再持有本界面
		UmengUpdateAgent.setUpdateListener(null);
	}

	private void initView() {
		tvTitle.setText(R.string.title_settings);
		refreshCacheSize();
	}

	/**
	 * Adds the byte sizes of the files folder, the cache folder and, on FROYO and later, the
	 * external cache folder. A total of 0 keeps the "0KB" text; any other total is formatted.
	 */
	private void refreshCacheSize() {
		long size = 0;
		String cacheSize = "0KB";
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();

		size += FileUtil.getDirSize(filesDir);
		size += FileUtil.getDirSize(cacheDir);

		if (App.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = MethodsCompat
					.getExternalCacheDir(SettingsAct.this);
			size += FileUtil.getDirSize(externalCacheDir);
		}

		if (size > 0)
			cacheSize = FileUtil.formatFileSize(size);
		tvCacheSize.setText(cacheSize);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.rlClearCache:
			clearAppCache();
			break;
		case R.id.rlUpdateVersion:
			if (autoChecked) {
				if (updateInfo != null) {
					// has update
					UmengUpdateAgent.showUpdateDialog(SettingsAct.this,
							updateInfo);
				} else {
					// has no update
					Toast.makeText(SettingsAct.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}else{
				// This listener replaces the start-up one and also reports the no-wifi and timeout
				// statuses. It never sets autoChecked, so each tap repeats the check until a
				// start-up result has arrived.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							tvNewVersion.setText("升级至"+updateInfo.version);
							SettingsAct.this.updateInfo = updateInfo;
							UmengUpdateAgent.showUpdateDialog(SettingsAct.this,
									updateInfo);
							break;
						case 1: // has no update
							tvNewVersion.setText("当前已是最新版本");
							Toast.makeText(SettingsAct.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(SettingsAct.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(SettingsAct.this, "请求超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(SettingsAct.this);
			}
			break;
		case R.id.rlFeedBack:
			Intent it = new Intent(this, FeedBackAct.class);
			startActivity(it);
			break;
		case R.id.rlAboutUs:
			Intent it2 = new Intent(this,AboutUsAct.class);
			startActivity(it2);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may update
	 * views. A what of 1 means the clear succeeded and -1 means it threw; both cases measure the
	 * folders again.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Toast.makeText(SettingsAct.this, "缓存清除成功", Toast.LENGTH_SHORT)
				.show();
				refreshCacheSize();
				break;
			case -1:
				Toast.makeText(SettingsAct.this, "缓存清除失败", Toast.LENGTH_SHORT)
				.show();
				refreshCacheSize();
				break;
			}

		}
	};

	/**
	 * Deletes the WebView databases with their -shm and -wal journals, then empties the files,
	 * cache and external cache folders. The first exception skips every remaining step and reports
	 * failure.
	 */
	public void clearAppCache() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					deleteDatabase("webview.db");
					deleteDatabase("webview.db-shm");
					deleteDatabase("webview.db-wal");
					deleteDatabase("webviewCache.db");
					deleteDatabase("webviewCache.db-shm");
					deleteDatabase("webviewCache.db-wal");
					deleteDatabase("webviewCookiesChromium.db");
					deleteDatabase("webviewCookiesChromium.db-shm");
					deleteDatabase("webviewCookiesChromium.db-wal");
					deleteDatabase("webviewCookiesChromiumPrivate.db");
					deleteDatabase("webviewCookiesChromiumPrivate.db-shm");
					deleteDatabase("webviewCookiesChromiumPrivate.db-wal");
					clearCacheFolder(getFilesDir(), System.currentTimeMillis());
					clearCacheFolder(getCacheDir(), System.currentTimeMillis());

					if (App
							.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
						clearCacheFolder(MethodsCompat
								.getExternalCacheDir(SettingsAct.this), System
								.currentTimeMillis());
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Walks dir depth first and returns the number of entries removed. A subfolder is emptied
	 * before its own delete is tried, because File.delete fails on a folder that still has
	 * contents. For example, sub/a.txt and b.txt, all older than curTime, give 3. A null dir or a
	 * dir that is not a folder gives 0.
	 */
	private int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

}
