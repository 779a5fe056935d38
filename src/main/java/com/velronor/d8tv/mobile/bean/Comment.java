/*
 * Comment record filled from JSON, where the nickname key fills nickName through the Gson
 * SerializedName annotation.
 */
package com.velronor.d8tv.mobile.bean;

import com.google.gson.annotations.SerializedName;

public class Comment {
	public int count;
	public String id;
	public String pid;
	@SerializedName("nickname")
	public String nickName;
	public String des;
	public String createTime;
	public boolean isSupported;
}
