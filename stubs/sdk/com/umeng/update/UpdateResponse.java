// Stand-in for Umeng update's UpdateResponse (not served by any registry).
package com.umeng.update;

/**
 * 新版本信息
 */
public class UpdateResponse {

	public String version;
}
