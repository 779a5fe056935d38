/*
 * Game page response holding top picks, a categories list of MediaInfo, and one Page of videos.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.List;

public class GamePageResult extends BaseResult {
	
	public List<MediaInfo> top; //头部推荐
	public List<MediaInfo> categories;
	public Page<MediaInfo> videos;
}
