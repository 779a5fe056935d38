// Stand-in for ShareSDK (not served by any registry): the SDK entry, handing out one Platform per name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * ShareSDK 入口：每个平台名一个实例，进程存活期间其授权信息一直保留
 */
public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** 本地替身没有应用配置需要读取 */
	public static void initSDK(Context context) {
	}

	/** 平台实例及其授权信息保留到进程结束，与真实 SDK 保存授权一致 */
	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) p = new SinaWeibo();
			else if (TencentWeibo.NAME.equals(name)) p = new TencentWeibo();
			else if (Wechat.NAME.equals(name)) p = new Wechat();
			else if (WechatMoments.NAME.equals(name)) p = new WechatMoments();
			else return null;
			platforms.put(name, p);
		}
		return p;
	}
}
