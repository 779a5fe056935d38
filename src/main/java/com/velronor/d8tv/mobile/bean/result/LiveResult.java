/*
 * Live entries arrive as one unpaged list of MediaInfo records.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.List;

/**
 * 直播列表Response
 */
public class LiveResult extends BaseResult {
	
	public List<MediaInfo> videos;

}
