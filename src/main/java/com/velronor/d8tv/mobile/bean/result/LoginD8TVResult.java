/*
 * Login response that adds only a uid string to the base fields.
 */
package com.velronor.d8tv.mobile.bean.result;

public class LoginD8TVResult extends BaseResult {
	public String uid;
}
