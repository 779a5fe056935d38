/*
 * Logged-in user that App saves to SPUtil and later restores from it.
 */
package com.velronor.d8tv.mobile.bean;

public class UserInfo {
	public String uid;
	public String nickName;
	public String avatar;
	public Integer loginType; //本地字段 1-QQ 2-微信
}
