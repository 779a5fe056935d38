/*
 * Holds the episodes as a plain, unpaged list of MediaInfo entries.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.List;

/**
 * 剧集列表响应
 */
public class EpisodeResult extends BaseResult {
	
	public List<MediaInfo> videos;

}
