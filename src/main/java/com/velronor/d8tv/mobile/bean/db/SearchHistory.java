/*
 * Row type for table t_search_history, with an integer Id key, the searched keyword and its time.
 */
package com.velronor.d8tv.mobile.bean.db;

import com.velronor.d8tv.mobile.db.ColunmType;
import com.velronor.d8tv.mobile.db.animation.Column;
import com.velronor.d8tv.mobile.db.animation.Id;
import com.velronor.d8tv.mobile.db.animation.Table;

@Table(name = "t_search_history")
public class SearchHistory {
	
	@Column(name = "id", type = ColunmType.INTEGER)
	@Id
	public Integer id;
	
	@Column(name = "keyword", type = ColunmType.TEXT)
	public String keyword;
	
	/**
	 * A Long timestamp field mapped to a column that is declared with the TEXT type.
	 */
	@Column(name = "searchTime", type = ColunmType.TEXT)
	public Long searchTime;
}
