/*
 * Anime page response holding the top list plus one paged block of videos.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.List;

public class AnimePageResult extends BaseResult {
	public List<MediaInfo> top; //头部推荐
	public Page<MediaInfo> videos;
}
