/*
 * DAO for CommentSupportHistory; all of its operations come from DBDaoImpl, which is bound to that
 * entity class and to a new DBBaseHelper.
 */
package com.velronor.d8tv.mobile.db.dao;

import android.content.Context;

import com.velronor.d8tv.mobile.bean.db.CommentSupportHistory;
import com.velronor.d8tv.mobile.db.DBBaseHelper;
import com.velronor.d8tv.mobile.db.DBDaoImpl;

public class CommentSupportHistoryDao extends DBDaoImpl<CommentSupportHistory> {

	public CommentSupportHistoryDao(Context context) {
		// Each construction creates a fresh helper over the same database file.
		super(new DBBaseHelper(context), CommentSupportHistory.class);
	}

}
