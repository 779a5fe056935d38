/*
 * String helpers: a blank check, and a query-string builder that joins map entries in the map's
 * iteration order.
 */
package com.velronor.d8tv.mobile.comm.util;

import java.util.Map;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 是否为空:null、空串或只含空白字符
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 拼接GET请求地址:url?k=v&k=v (参数值需调用者自行编码)
	 */
	public static String createUrlWithParams(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The first pair is preceded by '?' and each later pair by '&'; {a=1, b=2} on /x gives
			// /x?a=1&b=2 when the map iterates in that order.
			sb.append(first ? '?' : '&');
			sb.append(entry.getKey()).append('=').append(entry.getValue());
			first = false;
		}
		return sb.toString();
	}
}
