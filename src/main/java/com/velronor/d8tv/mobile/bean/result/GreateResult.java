/*
 * Response mixing a MediaInfo top list with two lists built from the deprecated Category type.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.List;

public class GreateResult extends BaseResult {
	
	public List<MediaInfo> top;
	public List<Category> categories;
	public List<Category> videos;
	
}
