/*
 * Opens one SQLiteDatabase file under external storage and caches the handle, preparing its schema
 * before handing it out. The three public methods synchronize on the helper, so only one open or
 * close runs at a time; close drops the cached handle so that the next call opens the file again.
 */
package com.garnoro.android.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but the database file lives on external storage at
 * storage root + path + name. A new file (version 0) gets onCreate, an older one onUpgrade; the
 * version is then stored, and onOpen runs on every open.
 */
public abstract class SDCardSQLiteOpenHelper {

	private final String path;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;

	private SQLiteDatabase database;

	public SDCardSQLiteOpenHelper(String path, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		this.path = path;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * The readable and writable accessors return the same handle.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A database closed from outside (SQLiteDB.close) is opened again.
		if (database != null && database.isOpen()) {
			return database;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name), factory);
		int old = db.getVersion();
		if (old != version) {
			db.beginTransaction();
			try {
				// A stored version of 0 means a new file; any other mismatch, even a higher stored
				// version, goes to onUpgrade.
				if (old == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, old, version);
				}
				// The version is set inside the transaction, so if onCreate or onUpgrade throws,
				// everything rolls back, the old version stays, and the next open runs the same
				// step again.
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		onOpen(db);
		database = db;
		return db;
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
