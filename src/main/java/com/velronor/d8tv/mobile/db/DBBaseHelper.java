/*
 * Fixes the database file name, the schema version and the entity classes handed to DBHelper; each
 * DAO creates its own instance from a Context.
 */
package com.velronor.d8tv.mobile.db;

import android.content.Context;

import com.velronor.d8tv.mobile.bean.db.CommentSupportHistory;
import com.velronor.d8tv.mobile.bean.db.PlayHistory;
import com.velronor.d8tv.mobile.bean.db.SearchHistory;

/**
 * SQLiteOpenHelper实现
 */
public class DBBaseHelper extends DBHelper {

	private static final String DBNAME = "d8tv.db";
	private static final int DBVERSION = 4;
	/**
	 * The three entity classes whose tables this database holds, passed to DBHelper along with the
	 * name and the version.
	 */
	private static final Class<?> clazz[] = {CommentSupportHistory.class, PlayHistory.class, SearchHistory.class};
	
	public DBBaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
