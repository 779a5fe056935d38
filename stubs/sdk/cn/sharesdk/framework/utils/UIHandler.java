// Stand-in for ShareSDK's UIHandler (not served by any registry): hands a message to a callback on the main looper.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	/** 在主线程上由 callback 处理 msg */
	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
