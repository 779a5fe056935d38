/*
 * DAO for SearchHistory; all of its operations are inherited from DBDaoImpl, bound to that entity
 * class.
 */
package com.velronor.d8tv.mobile.db.dao;

import android.content.Context;

import com.velronor.d8tv.mobile.bean.db.SearchHistory;
import com.velronor.d8tv.mobile.db.DBBaseHelper;
import com.velronor.d8tv.mobile.db.DBDaoImpl;

public class SearchHistoryDao extends DBDaoImpl<SearchHistory> {

	public SearchHistoryDao(Context context) {
		// Each construction creates a new DBBaseHelper over the shared database file.
		super(new DBBaseHelper(context), SearchHistory.class);
	}

}
