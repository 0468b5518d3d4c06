/*
 * Wraps one SQLite table whose key column is the primary key. Every method logs database errors
 * and returns its own fallback value instead of throwing.
 */
package com.tencent.msdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.framework.mlog.MLog;

/**
 * Key/value settings.
 */
public class ConfigTable {
    private static final String TABLE = "config_table";

    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }

    /** The value, or "" when the key is not there. */
    public String get(String key) {
        try (Cursor cursor = DbHelper.database().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            // A missing row and a stored null both come back as an empty string.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    public boolean save(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        try {
            // Replace on conflict makes save an upsert: an existing key's row is replaced, so
            // saving a key twice leaves one row.
            return DbHelper.database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    public boolean update(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        try {
            // Changes an existing row only; a missing key updates nothing and returns false,
            // unlike save.
            return DbHelper.database().update(TABLE, values, "key = ?", new String[]{key}) > 0;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    /** The count of rows deleted, or -1 on error. */
    public int delete(String key) {
        try {
            return DbHelper.database().delete(TABLE, "key = ?", new String[]{key});
        } catch (Exception e) {
            MLog.e(e);
            // -1 keeps an error apart from 0, which means the key was absent.
            return -1;
        }
    }
}
