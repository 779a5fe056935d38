// Stand-in for ShareSDK's TencentWeibo platform (not served by any registry).
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 腾讯微博
 */
public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void putUserInfo(HashMap<String, Object> res, String userId) {
		res.put("nick", "Tencent user " + userId);
		res.put("head", "");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
