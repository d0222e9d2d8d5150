/*
 * Wraps one SQLite database, opened through a helper given a directory path and file name at
 * schema version 1, and runs SQL, inserts, updates, deletes and queries on it. The helper's
 * create, upgrade and open callbacks store the database in the shared db field and then notify the
 * SQLiteListener. Every data method therefore needs one of those callbacks to have run first, and
 * cannot be used after close() until one runs again. Query methods close their cursors in finally
 * blocks, and queryForList builds items through a RowMapper.
 */
package com.garnoro.android.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDB {

	private SQLiteListener listener;

	private DBOpenHelper helper;

	private SQLiteDatabase db;

	public SQLiteDB(SQLiteListener listener, String path, String name) {
		this.listener = listener;
		helper = new DBOpenHelper(path, name, null, 1);
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		// The returned database is not kept here; db is assigned only inside the helper callbacks.
		helper.getReadableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// A second call does nothing, because db is cleared after closing.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void execSQL(String sql) {
		Log.i("DB", sql);
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		Log.i("DB", sql + ": " + args);
		db.execSQL(sql, args);
	}

	public int insert(String table, ContentValues values) {
		// 成功返回新行的id,否则返回-1
		Log.v("dsf", "SQLiteDB.insert-");
		int id = (int) db.insert(table, null, values);
		if (id > -1) {
			// 获取自己新增的主键id
			String sql = "select last_insert_rowid() from `" + table + "`";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
				// The statement yields one row per table row, each holding the same value, so
				// reading the first row is enough.
				if (cursor.moveToNext()) {
					int _id = cursor.getInt(0);
					System.out.println("insert " + id + ", " + _id);
					id = _id;
				}
			} catch (Exception e) {
				// 查询失败时保留 insert 的返回值
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return id;
	}

	public int deleteByCondition(String table, String where, String[] args) {
		return db.delete(table, where, args);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db.update(table, values, where, args);
	}

	public <T> List<T> queryForList(RowMapper<T> rm, String sql, String[] args) {
		Log.v("dsf", "SQLiteDB.queryForList-------初始化消息列表--------");
		List<T> res = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			Log.v("dsf", "-------cursor游标的数量是---" + cursor.getCount());
			// Rows are mapped in cursor order with zero-based positions; an empty result gives an
			// empty list, and query errors propagate after the cursor is closed.
			while (cursor.moveToNext()) {
				res.add(rm.onMapRow(cursor, cursor.getPosition()));

				Log.v("dsf", "SQLiteDB.queryForList---在List集合中添加元素--" + res.size());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * 执行计数查询，返回第一行第一列的值；无结果返回0，出错返回-1
	 */
	public int getCount(String sql) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
			return 0;
		} catch (Exception ex) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 判断指定表中是否存在指定字段等于给定值的记录
	 */
	public Boolean isExistsByField(String table, String column, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) FROM ")
				.append(table)
				.append(" WHERE ")
				.append(column)
				.append(" =?");
		return isExistsBySQL(sb.toString(), new String[] { value });
	}
	
	public Boolean isExistsBySQL(String sql, String[] args) {
		Log.v("dsf", "SQLiteDB.isExistsBySQL");
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			// No rows, or a first column of zero or less, gives false; unlike getCount, query
			// errors are not caught here.
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 
	 * 创建数据库辅助类 
	 */
	private class DBOpenHelper extends SDCardSQLiteOpenHelper {

		public DBOpenHelper(String path, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(path, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Stored before notifying, so the listener can already run SQL through this object
			// from inside the callback.
			SQLiteDB.this.db = db;
			
			listener.onCreated();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
			SQLiteDB.this.db = db;
			listener.onUpdate();
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			SQLiteDB.this.db = db;
			listener.onOpen();
		}
	}

}
