/*
 * Filter response with three Condition lists, item, area and year, where each entry pairs a cid
 * with its title.
 */
package com.velronor.d8tv.mobile.bean.result;

import java.util.LinkedList;

/**
 * 动漫CID筛选条件响应
 */
public class AnimeFilterConditionsResult extends BaseResult {
	
	public LinkedList<Condition> item;
	public LinkedList<Condition> area;
	public LinkedList<Condition> year;
	
	public class Condition{
		public String cid;
		public String title;
	}
}
