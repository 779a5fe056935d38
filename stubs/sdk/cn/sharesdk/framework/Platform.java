// Stand-in for ShareSDK's Platform (not served by any registry): local authorize / user info / share, answered on a background thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.UUID;

/**
 * 第三方平台：授权即得到一个本地用户id，结果在后台线程回调监听器
 */
public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	/** 用户资料字段，各平台自行填写 */
	protected void putUserInfo(HashMap<String, Object> res, String userId) {
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		// This stub only makes up a random local user id, while ShareSDK's authorize goes through
		// the platform's own login.
		db.userId = UUID.randomUUID().toString();
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** 取当前授权用户的资料 */
	public void showUser(String account) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		putUserInfo(res, db.userId);
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams sp) {
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	public void removeAccount() {
		db.userId = null;
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) return;
		new Thread() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		}.start();
	}

	/** 分享内容 */
	public static class ShareParams {
		public String text;
		public String title;
		public String url;
		public int shareType;
		public Bitmap imageData;
	}
}
