/*
 * Each hot word arrives as a map of string keys to string values.
 */
package com.velronor.d8tv.mobile.bean.result;

import java.util.List;
import java.util.Map;

/**
 * 搜索热词响应
 */
public class HotWordResult extends BaseResult {
	
	public List<Map<String, String>> hotwords;

}
