/*
 * Carries a single MediaInfo record next to the base msg and result.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.MediaInfo;

/**
 * 视频详情接口响应对象
 */
public class VideoDetailResult extends BaseResult {
	
	public MediaInfo video;
}
