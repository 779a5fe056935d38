// Stand-in for ShareSDK's SinaWeibo platform (not served by any registry).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 新浪微博
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void putUserInfo(HashMap<String, Object> res, String userId) {
		res.put("screen_name", "Sina user " + userId);
		res.put("avatar_large", "");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
