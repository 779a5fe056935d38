/*
 * Game record filled from JSON. It is used both in the recommended game list result and in the
 * single game detail result.
 */
package com.velronor.d8tv.mobile.bean;

/**
 * 推荐游戏Model
 */
public class RecommendGame {
	
	public String id;
	public String title;
	public String subTitle;
	public String des;
	public String logo;
	public String url;
	public String greatImage;
	public String tinyImage;
	public String[] images; //轮播图
	public String size;
	public String version;
	public Integer clientType;//1:Andriod, 2:IOS
	public String gid;//兼容旧接口该id暂时保留
	public Integer greate;
}
