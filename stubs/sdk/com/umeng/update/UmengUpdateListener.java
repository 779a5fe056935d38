// Stand-in for Umeng update's UmengUpdateListener (not served by any registry).
package com.umeng.update;

/**
 * 检查更新结果：0 有更新，1 无更新，2 非wifi，3 超时
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
