/*
 * Response wrapping one Page of Comment items together with its paging counts.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.Comment;

public class CommentResult extends BaseResult {
	
	public Page<Comment> comments;
}
