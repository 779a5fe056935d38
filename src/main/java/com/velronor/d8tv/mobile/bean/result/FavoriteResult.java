/*
 * Favorites arrive in the stores list as Favorite records, with no paging.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.Favorite;

import java.util.LinkedList;

/**
 * 收藏视频列表Response
 */
public class FavoriteResult extends BaseResult {
	
	public LinkedList<Favorite> stores;
}
