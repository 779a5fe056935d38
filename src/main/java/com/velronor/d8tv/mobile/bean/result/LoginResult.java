/*
 * Same shape as LoginD8TVResult, with the base fields plus a uid string.
 */
package com.velronor.d8tv.mobile.bean.result;

/**
 * 登录接口相应对象
 */
public class LoginResult extends BaseResult {
	
	public String uid;
}
