/*
 * Search hits come back as a LinkedList of MediaInfo, with no paging fields.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.LinkedList;

/**
 * 搜索接口响应对象
 */
public class SearchResult extends BaseResult {
	
	public LinkedList<MediaInfo> videos;
}
