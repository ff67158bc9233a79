// Stands in for the phone's data providers that update() erases: rows in memory.
package com.sec.android.app.SelectiveReset;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.TreeSet;

public class MemoryProvider extends ContentProvider {

	private final TreeSet<Long> mRows = new TreeSet<Long>();
	private long mNextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mRows.add(mNextId);
		return ContentUris.withAppendedId(uri, mNextId++);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID });
		for (long id : mRows) {
			cursor.addRow(new Object[] { id });
		}
		return cursor;
	}

	/**
	 * This stub ignores selection and its arguments: a uri ending in digits removes that one row,
	 * and any other uri removes every row.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			return mRows.remove(Long.parseLong(last)) ? 1 : 0;
		}
		int count = mRows.size();
		mRows.clear();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
