/*
 * Response whose activities list holds one string-to-string map per entry.
 */
package com.velronor.d8tv.mobile.bean.result;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 首页左侧滑动活动列表响应对象
 */
public class ActivityResult extends BaseResult {
	public LinkedList<HashMap<String, String>>  activities;
}
