/*
 * Deprecated, serializable grouping that carries an id, a title, images, and a list of MediaInfo
 * entries.
 */
package com.velronor.d8tv.mobile.bean;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class Category implements Serializable {
	public String cid;
	public String title;
	public String theme;
	public Integer type; //1-专题 2-视频列表
	public String source;
	public String author;
	public String tinyImage;
	public List<MediaInfo> list;
}
