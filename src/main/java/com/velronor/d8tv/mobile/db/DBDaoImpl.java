/*
 * Generic SQLite access for an entity class mapped by the @Table, @Column and @Id annotations. The
 * constructor reads the table name once, collects each @Column field and records the @Id column.
 * insert, delete, count and query then build ContentValues or read cursors from that field list.
 * Every operation opens the database from the shared DBHelper and closes it in a finally block, so
 * no connection outlives a call. Values are converted by runtime type when written and by declared
 * field type when read.
 */
package com.velronor.d8tv.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velronor.d8tv.mobile.db.animation.Column;
import com.velronor.d8tv.mobile.db.animation.Id;
import com.velronor.d8tv.mobile.db.animation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据库操作:按实体类的注解读写对应的表
 */
public class DBDaoImpl<T> {

	private DBHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private String idColumn;
	private List<Field> fields = new ArrayList<Field>();

	public DBDaoImpl(DBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		// The entity class must carry @Table; otherwise getAnnotation returns null and
		// construction throws.
		this.tableName = clazz.getAnnotation(Table.class).name();
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			// Making each field accessible once here lets insert and queryList read and write
			// private fields.
			field.setAccessible(true);
			fields.add(field);
			// If several fields carry @Id, the last one seen sets idColumn.
			if (field.isAnnotationPresent(Id.class)) {
				idColumn = column.name();
			}
		}
	}

	/**
	 * 插入一条记录,主键由数据库生成
	 * @return 新记录的rowId,失败为-1
	 */
	public long insert(T entity) {
		return insert(entity, true);
	}

	/**
	 * 插入一条记录
	 * @param flag true:主键由数据库生成; false:主键取实体中的值
	 * @return 新记录的rowId,失败为-1
	 */
	public long insert(T entity, boolean flag) {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			// With flag true the @Id field is left out of the values, so SQLite assigns the key,
			// as it does for an INTEGER AUTOINCREMENT key made by DBHelper.
			if (flag && field.isAnnotationPresent(Id.class)) {
				continue;
			}
			putValue(values, field.getAnnotation(Column.class).name(), getFieldValue(field, entity));
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			return db.insert(tableName, null, values);
		} finally {
			// The finally block closes the database even when insert throws; a constraint failure
			// makes db.insert return -1 rather than throw.
			db.close();
		}
	}

	/**
	 * 按主键删除
	 * @return 删除的行数
	 */
	public int delete(int id) {
		// The id is bound as a string argument, producing a clause of the form "<idColumn> = ?"
		// with arguments such as ["5"].
		return delete(idColumn + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 按条件删除
	 * @return 删除的行数
	 */
	public int delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			return db.delete(tableName, whereClause, whereArgs);
		} finally {
			db.close();
		}
	}

	/**
	 * 删除全部记录
	 * @return 删除的行数
	 */
	public int deleteAll() {
		// "1" is a where clause that matches every row, so SQLiteDatabase.delete removes them all
		// and still reports how many it removed.
		return delete("1", null);
	}

	/**
	 * 查询语句是否有结果
	 */
	public boolean isExist(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			// Only the row count matters; the cursor's columns are never read.
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * 符合条件的记录数
	 */
	public int queryCount(String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, new String[] { "COUNT(*)" }, selection, selectionArgs, null, null, null);
			// COUNT(*) yields a single row; the 0 fallback covers a cursor with no rows.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * 查询记录列表,按列名给实体的字段赋值
	 */
	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			while (cursor.moveToNext()) {
				// newInstance needs an accessible no-argument constructor; its failures are
				// rethrown as RuntimeException below.
				T entity = clazz.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					// A column absent from the projection (index -1) or holding NULL leaves the
					// field at its default, so primitive fields stay 0.
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, getCursorValue(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	private Object getFieldValue(Field field, T entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Dispatches on runtime type so each value keeps its numeric or blob storage; anything else,
	 * such as a String or Boolean, is stored as its toString text.
	 */
	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else {
			values.put(key, value.toString());
		}
	}

	/**
	 * Picks the cursor getter from the field's declared type, boxed or primitive alike; any other
	 * type is read with getString, so that field must accept a String.
	 */
	private static Object getCursorValue(Cursor cursor, int index, Class<?> type) {
		if (type == Integer.class || type == int.class) {
			return cursor.getInt(index);
		} else if (type == Long.class || type == long.class) {
			return cursor.getLong(index);
		} else if (type == Float.class || type == float.class) {
			return cursor.getFloat(index);
		} else if (type == Double.class || type == double.class) {
			return cursor.getDouble(index);
		} else if (type == byte[].class) {
			return cursor.getBlob(index);
		} else {
			return cursor.getString(index);
		}
	}
}
