/*
 * Holds two RecommendGame lists, a top group and the main games list.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.RecommendGame;

import java.util.List;

public class RecommendGameListResult extends BaseResult{
	
	public List<RecommendGame> top;
	public List<RecommendGame> games;
}
