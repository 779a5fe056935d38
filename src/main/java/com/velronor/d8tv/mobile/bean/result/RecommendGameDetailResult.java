/*
 * Wraps a single RecommendGame record alongside the base result fields.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.RecommendGame;

/**
 * 游戏详情响应
 */
public class RecommendGameDetailResult extends BaseResult {
	
	public RecommendGame game;
}
