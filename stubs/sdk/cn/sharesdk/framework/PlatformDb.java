// Stand-in for ShareSDK's PlatformDb (not served by any registry): the platform's authorized user id.
package cn.sharesdk.framework;

/**
 * 平台授权信息
 */
public class PlatformDb {

	String userId;

	/** 未授权时为 null */
	public String getUserId() {
		return userId;
	}
}
