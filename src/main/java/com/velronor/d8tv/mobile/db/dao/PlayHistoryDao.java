/*
 * DAO for PlayHistory; all of its operations are inherited from DBDaoImpl, bound to that entity
 * class.
 */
package com.velronor.d8tv.mobile.db.dao;

import android.content.Context;

import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.db.DBBaseHelper;
import com.velronor.d8tv.mobile.db.DBDaoImpl;

public class PlayHistoryDao extends DBDaoImpl<PlayHistory> {

	public PlayHistoryDao(Context context) {
		// Each construction creates a new DBBaseHelper over the shared database file.
		super(new DBBaseHelper(context), PlayHistory.class);
	}

}
