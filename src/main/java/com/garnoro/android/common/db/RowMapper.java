package com.garnoro.android.common.db;

import android.database.Cursor;

/**
 * Turns the cursor's current row into one item. index is that row's index.
 */
public interface RowMapper<T> {
	T onMapRow(Cursor cursor, int index);
}
