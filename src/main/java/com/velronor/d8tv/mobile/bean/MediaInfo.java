/*
 * Serializable media entry shared by page, search, detail and episode results. Boxed Integer
 * fields stay null when a response leaves them out, unlike the primitive fields.
 */
package com.velronor.d8tv.mobile.bean;

import java.io.Serializable;

public class MediaInfo implements Serializable {
	
	/**
	 * Flag values 1 and 0, whose names match the Integer isStore field.
	 */
	public static final int STORE_YES = 1;
	public static final int STORE_NO = 0;
	public String pid;
	public String title;
	public String source;
	public String author;
	public Integer sortNum;
	public Integer count;
	public Integer greate;
	public String time;
	public String des;
	public String tinyImage;
	public String greatImage;
	public String url;
	public String[] playUrl;
	public String cid ;
	public Integer isStore;
	public Integer hot;//非空
	public Integer top;//非空
	public Integer type;//1为游戏，2为动漫
}
