/*
 * Central constants for the client: the HTTP endpoints it calls, the value it reports as its
 * client type, and integer codes for login and media types. Each endpoint string is built once,
 * when the class initializes, by appending a fixed path to a base read from a JVM system property,
 * so the server and the account host can be changed without editing code. The three account
 * endpoints each read the d8tv.accounts property separately, and all three use the same default.
 */
package com.velronor.d8tv.mobile.comm.util;

/**
 * The int fields and URL_SIGNATRUE_AV are compile-time constants that javac copies into every
 * class that uses them, so changing one means recompiling those classes; the URL fields built with
 * System.getProperty are not compile-time constants and are worked out at run time.
 */
public class Constant {

	/**
	 * The property is read only once, so setting d8tv.server after Constant has loaded changes
	 * neither BASE_URL nor any URL built from it. A value X with no trailing slash gives X/d8tv
	 * here and X/d8tv/u/login for URL_USER_LOGIN.
	 */
	public static final String BASE_URL = System.getProperty("d8tv.server", "http://203.0.113.10:8080") + "/d8tv";
	/**客户端类型:1为android*/
	public static final int CLIENT_TYPE = 1;
	
	/**1d8tv登陆类型*/
	public static final int LOGIN_TYPE_D8TV = 1;
	/**2腾讯登陆类型*/
	public static final int LOGIN_TYPE_TENCENT = 2;
	/**3新浪登陆类型*/
	public static final int LOGIN_TYPE_SINA = 3;
	
	/**上报id签名*/
	public static final String URL_SIGNATRUE_AV = "signer@mail.example";
	/**d8tv用户登陆*/
	public static final String URL_D8TV_LOGIN = System.getProperty("d8tv.accounts", "https://accounts.example") + "/uc/pda_client_login";
	/**忘记密码,找回密码*/
	public static final String URL_D8TV_FORGET_PWD = System.getProperty("d8tv.accounts", "https://accounts.example") + "/uc/pda_client_find_password";
	/**注册*/
	public static final String URL_D8TV_REGISTER = System.getProperty("d8tv.accounts", "https://accounts.example") + "/uc/pad_client_register";
	/**使用手机号登陆*/
	public static final String URL_USER_LOGIN = BASE_URL + "/u/login";
	/**得到验证码*/
	public static final String URL_GET_CODE = BASE_URL + "/a/getCode";
	/**直播(游戏直播)*/
	public static final String URL_LIVE =  BASE_URL + "/vd/getLiveVideo";
	/**游戏(观看列表)*/
	public static final String URL_GAME = BASE_URL + "/vd/game";
	/**疯狂(推荐频道,动漫首页)*/
	public static final String URL_GREATE = BASE_URL + "/vd/greate";
	/**动漫页面*/
	public static final String URL_ANIME = BASE_URL + "/vd/getAnimePage";
	/**动漫顶部筛选条件*/
	public static final String URL_ANIME_FILTER_CONDITIONS = BASE_URL + "/vd/findStyle";
	/**某一类下面的视频分页展示*/
	public static final String URL_CATEGORY_EPISODE = BASE_URL + "/vd/getVideoPageByCid";
	/** 精品游戏推荐(列表) */
	public static final String URL_RECOMMEND_GAME_LIST = BASE_URL + "/g/getList";
	/**精品游戏推荐(详情)*/
	public static final String URL_RECOMMEND_GAME_DETAIL = BASE_URL + "/g/detail";
	/**视频详情*/
	public static final String URL_VIDEO_DETAIL = BASE_URL + "/vd/detail";
	/**评论列表*/
	public static final String URL_COMMENT_PAGE = BASE_URL + "/m/commentsList";
	/**提交评论*/
	public static final String URL_ADD_COMMENT = BASE_URL + "/m/comment";
	/**搜索*/
	public static final String URL_SEARCH = BASE_URL + "/vd/select";
	/**热词*/
	public static final String URL_SEARCH_HOT_WORD = BASE_URL + "/vd/hotWord";
	/**添加收藏*/
	public static final String URL_ADD_FAVORITE = BASE_URL + "/u/store";
	/**删除收藏*/
	public static final String URL_DEL_FAVORITE = BASE_URL + "/u/deleteStore";
	/**获取收藏列表*/
	public static final String URL_GET_FAVORITE_LIST = BASE_URL + "/u/storeList";
	/**获取消息列表*/
	public static final String URL_GET_MESSAGE_LIST = BASE_URL + "/a/getMessage";
	/**获取活动列表*/
	public static final String URL_GET_ACTIVITY_LIST = BASE_URL + "/a/activityList";
	/**评论点赞*/
	public static final String URL_SUPPORT_COMMENT = BASE_URL + "/m/updateCount";
	/**意见反馈*/
	public static final String URL_FEEDBACK = BASE_URL + "/o/feedBack";
	/**删除推送消息*/
	public static final String URL_DEL_MESSAGE = BASE_URL + "/a/removeMessage";
	
	/**游戏类型*/
	public static final int MEDIA_TYPE_GAME = 1;
	/**动漫类型*/
	public static final int MEDIA_TYPE_ANIME = 2;
	
	
}
