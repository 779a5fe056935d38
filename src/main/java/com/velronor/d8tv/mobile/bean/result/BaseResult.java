/*
 * Base for every response. It holds a msg and a result code whose -2 default never equals
 * RESULT_SUCCESS.
 */
package com.velronor.d8tv.mobile.bean.result;

/***
 * 接口基础响应
 */
public class BaseResult {
	
	public static final int RESULT_SUCCESS= 0;
	
	public String msg;
	public int result = -2;
}
