/*
 * Reads a named column from the cursor's current row. When the cursor has no such column it
 * returns a default ("" for strings, 0 for numbers, or the caller's value) instead of failing on
 * index -1.
 */
package com.cydatix.lolvideo.utils;

import android.database.Cursor;

public final class CursorUtils {

	public static String getString(Cursor cursor, String colName)
	{
		int index = cursor.getColumnIndex(colName);
		return index >= 0 ? cursor.getString(index) : "";
	}
	
	public static long getLong(Cursor cursor, String colName)
	{
		int index = cursor.getColumnIndex(colName);
		return index >= 0 ? cursor.getLong(index) : 0;
	}
	
	public static int getInt(Cursor cursor, String colName, int defaultVal)
	{
		int index = cursor.getColumnIndex(colName);
		return index >= 0 ? cursor.getInt(index) : defaultVal;
	}
	
	public static int getInt(Cursor cursor, String colName)
	{
		return getInt(cursor, colName, 0);
	}
}
