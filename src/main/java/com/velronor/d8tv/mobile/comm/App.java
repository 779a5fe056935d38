/*
 * Application subclass that keeps a static reference to itself and holds the logged-in user. On
 * start it initialises ShareSDK and MyVolley, then rebuilds the user from SPUtil when a uid is
 * stored. userLogin and userLogout keep the in-memory user and the SPUtil values in step.
 */
package com.velronor.d8tv.mobile.comm;

import android.app.Application;
import android.os.Build;

import cn.sharesdk.framework.ShareSDK;

import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.bean.UserInfo;
import com.velronor.d8tv.mobile.comm.util.SPUtil;
import com.velronor.d8tv.mobile.comm.util.StringUtil;

import java.util.List;

/**
 * 全局类
 */
public class App extends Application {

	private static App instance;
	private List<Category> gameCategories;
	private UserInfo user = null;

	/**
	 * The instance is set in the constructor, so getInstance returns null until Android creates
	 * the Application.
	 */
	public App(){
		instance = this;
	}

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		ShareSDK.initSDK(this);
		MyVolley.init(this);
		
		// Only a non-empty stored uid restores the user, and userLogin then writes the same values
		// back to SPUtil.
		String uid = SPUtil.getUid();
		if (!StringUtil.isEmpty(uid)) {
			UserInfo ui = new UserInfo();
			ui.uid = uid;
			ui.nickName = SPUtil.getNickName();
			ui.avatar = SPUtil.getAvatar();
			ui.loginType = SPUtil.getLoginType();
			
			userLogin(ui);
		}
	}
	
	public List<Category> getGameCategories() {
		return gameCategories;
	}

	public void setGameCategories(List<Category> gameCategories) {
		this.gameCategories = gameCategories;
	}
	
	
	
	public String getUid() {
		return user == null ? null : user.uid;
	}
	
	public UserInfo getLoginUser() {
		return user;
	}

	
	public void userLogin(UserInfo ui) {
		
		// A null argument is handled as a logout.
		if (ui == null) {
			userLogout();
		}else {
			user = ui;
			SPUtil.setUid(ui.uid);
			SPUtil.setNickName(ui.nickName);
			SPUtil.setAvatar(ui.avatar);
			SPUtil.setLoginType(ui.loginType);
		}
	}
	
	public void userLogout() {
		SPUtil.setUid(null);
		SPUtil.setNickName(null);
		SPUtil.setAvatar(null);
		SPUtil.setLoginType(-1);
		user = null;
	}
	
	/**
	 * Example: SDK_INT 21 with VersionCode 19 returns true.
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}
}
