/*
 * Creates one table per entity class passed in, generating CREATE TABLE statements from the @Table
 * and @Column annotations. The same class array drives onCreate and onUpgrade. An upgrade drops
 * each listed table and recreates it, so stored rows are lost whenever the version rises.
 */
package com.velronor.d8tv.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.velronor.d8tv.mobile.db.animation.Column;
import com.velronor.d8tv.mobile.db.animation.Id;
import com.velronor.d8tv.mobile.db.animation.Table;

import java.lang.reflect.Field;

/**
 * 根据实体类注解建表的SQLiteOpenHelper
 */
public class DBHelper extends SQLiteOpenHelper {

	private Class<?>[] tables;

	public DBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] tables) {
		super(context, name, factory, version);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created in array order.
		for (Class<?> clazz : tables) {
			db.execSQL(createTableSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除旧表后重建
		for (Class<?> clazz : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
		}
		onCreate(db);
	}

	/**
	 * 建表语句:INTEGER主键自增,其他类型的主键由调用者赋值
	 */
	private static String createTableSql(Class<?> clazz) {
		StringBuilder sb = new StringBuilder("CREATE TABLE ");
		sb.append(clazz.getAnnotation(Table.class).name()).append(" (");
		boolean first = true;
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			if (!first) {
				sb.append(", ");
			}
			first = false;
			// Each column is written as its name, a space and the text from
			// column.type().getTypeName(), with ", " between columns in getDeclaredFields order.
			sb.append(column.name()).append(' ').append(column.type().getTypeName());
			if (field.isAnnotationPresent(Id.class)) {
				sb.append(" PRIMARY KEY");
				// Only an INTEGER key gets AUTOINCREMENT, which matches DBDaoImpl.insert leaving
				// the key out when flag is true.
				if (column.type() == ColunmType.INTEGER) {
					sb.append(" AUTOINCREMENT");
				}
			}
		}
		sb.append(")");
		return sb.toString();
	}
}
