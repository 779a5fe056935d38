/*
 * Stores the logged-in user's id, nickname, avatar and login type in the app-private "settings"
 * preferences. The preferences and a single shared Editor are created in the static initializer,
 * so App.getInstance() must already work when SPUtil is first used. Each setter commits
 * synchronously. The getters return null, or -1 for the login type, when nothing has been stored.
 */
package com.velronor.d8tv.mobile.comm.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.velronor.d8tv.mobile.comm.App;

public class SPUtil {

	private static SharedPreferences sp = App.getInstance().getSharedPreferences("settings", App.getInstance().MODE_PRIVATE);
	
	private static Editor edt = sp.edit();
	
	private final static String KEY_UID = "uid";			//用户id
	private final static String KEY_NICK_NAME = "nickName";	//昵称
	private final static String KEY_AVATAR = "avatar";		//头像
	private final static String KEY_LOGIN_TYPE = "loginType";
	
	
	public static void setUid(String uid){
		edt.putString(KEY_UID, uid);
		edt.commit();
	}
	
	public static String getUid(){
		return sp.getString(KEY_UID, null);
	}
	
	public static void setNickName(String nickName){
		edt.putString(KEY_NICK_NAME, nickName);
		edt.commit();
	}
	
	public static String getNickName(){
		return sp.getString(KEY_NICK_NAME, null);
	}
	
	public static void setAvatar(String avatar){
		edt.putString(KEY_AVATAR, avatar);
		edt.commit();
	}
	
	public static String getAvatar(){
		return sp.getString(KEY_AVATAR, null);
	}
	
	public static int getLoginType() {
		return sp.getInt(KEY_LOGIN_TYPE, -1);
	}
	
	public static void setLoginType(int loginType) {
		edt.putInt(KEY_LOGIN_TYPE, loginType).commit();
	}
	
}
