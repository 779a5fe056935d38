/*
 * Row type for table t_comment_s_h, mapped through the project's Table, Column and Id annotations.
 */
package com.velronor.d8tv.mobile.bean.db;

import com.velronor.d8tv.mobile.db.ColunmType;
import com.velronor.d8tv.mobile.db.animation.Column;
import com.velronor.d8tv.mobile.db.animation.Id;
import com.velronor.d8tv.mobile.db.animation.Table;

@Table(name = "t_comment_s_h")
public class CommentSupportHistory {
	
	/**
	 * The text comment id is both the only column and the Id key.
	 */
	@Column(name = "commentId", type = ColunmType.TEXT)
	@Id
	public String commentId;
	
	
}
