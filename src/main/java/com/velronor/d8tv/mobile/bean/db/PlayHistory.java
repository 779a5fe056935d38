/*
 * Row type for table t_play_history. The project annotations map an integer Id key, a title, a
 * play time and a pid onto its columns.
 */
package com.velronor.d8tv.mobile.bean.db;

import com.velronor.d8tv.mobile.db.ColunmType;
import com.velronor.d8tv.mobile.db.animation.Column;
import com.velronor.d8tv.mobile.db.animation.Id;
import com.velronor.d8tv.mobile.db.animation.Table;

@Table(name = "t_play_history")
public class PlayHistory {
	
	@Id
	@Column(name = "id", type = ColunmType.INTEGER)
	public Integer id;
	
	@Column(name = "title", type = ColunmType.TEXT)
	public String title;
	
	/**
	 * A Long field mapped to a column that is declared with the TEXT type.
	 */
	@Column(name = "playTime", type = ColunmType.TEXT)
	public Long playTime;
	
	@Column(name = "pid", type = ColunmType.TEXT)
	public String pid;
	
	
}
