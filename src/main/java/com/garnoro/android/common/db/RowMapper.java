package com.garnoro.android.common.db;

import android.database.Cursor;

/**
 * Turns the cursor's current row into one item. arg is that row's index.
 */
public abstract interface RowMapper<T> {
	public abstract T onMapRow(Cursor cursor, int arg);
}
