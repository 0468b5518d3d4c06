/*
 * Maps one login record to a row of an autoincrement table and back. queryLatest rebuilds a record
 * from the newest row, save writes the fields back, and toLoginRet turns a record into the result
 * type with both tokens filled. Each database call catches its own errors, logs them and returns
 * null, false or nothing.
 */
package com.tencent.msdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.framework.mlog.MLog;

/**
 * The login record.
 */
public class LoginRecordTable extends BaseRecord {
    private static final String TABLE = "res_info";

    public String openId = "";
    public String accessToken = "";
    public long accessTokenExpire = 0;
    public String payToken = "";
    public long payTokenExpire = 0;
    public String pf = "";
    public String pfKey = "";
    public String userId = "";

    public static String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "openid TEXT, access_token TEXT, access_token_expire INTEGER, pay_token TEXT, "
                + "pay_token_expire INTEGER, pf TEXT, pf_key TEXT, user_id TEXT, timestamp INTEGER)";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }

    /** The newest record, or null when there is none. */
    public LoginRecordTable queryLatest() {
        // Picks the newest row by timestamp, lets the higher id win a tie, and fetches only one
        // row.
        try (Cursor cursor = DbHelper.database().query(TABLE, null, null, null, null, null, "timestamp DESC, id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LoginRecordTable record = new LoginRecordTable();
            // Keeping the row id here is what makes a later save update this row instead of adding
            // a new one.
            record.index = (int) getLongColumn(cursor, "id");
            record.timestamp = getLongColumn(cursor, "timestamp");
            record.openId = getStringColumn(cursor, "openid");
            record.accessToken = getStringColumn(cursor, "access_token");
            record.accessTokenExpire = getLongColumn(cursor, "access_token_expire");
            record.payToken = getStringColumn(cursor, "pay_token");
            record.payTokenExpire = getLongColumn(cursor, "pay_token_expire");
            record.pf = getStringColumn(cursor, "pf");
            record.pfKey = getStringColumn(cursor, "pf_key");
            record.userId = getStringColumn(cursor, "user_id");
            return record;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    /** Inserts a new record, or updates this one when it was read from the table. */
    public boolean save() {
        ContentValues values = new ContentValues();
        values.put("openid", openId);
        values.put("access_token", accessToken);
        values.put("access_token_expire", accessTokenExpire);
        values.put("pay_token", payToken);
        values.put("pay_token_expire", payTokenExpire);
        values.put("pf", pf);
        values.put("pf_key", pfKey);
        values.put("user_id", userId);
        // Every save restamps the row with the current time, so the saved record becomes the
        // newest for queryLatest.
        values.put("timestamp", System.currentTimeMillis());
        try {
            // A positive index means the record came from the table; update returns false when
            // that id no longer exists.
            if (index > 0) {
                return DbHelper.database().update(TABLE, values, "id = ?", new String[]{String.valueOf(index)}) > 0;
            }
            // insert returns -1 on failure, which becomes false here.
            return DbHelper.database().insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    /**
     * Errors are only logged, so a failed delete looks the same to the caller as a successful one.
     */
    public void deleteAll() {
        try {
            DbHelper.database().delete(TABLE, null, null);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public LoginRet toLoginRet() {
        LoginRet ret = new LoginRet();
        ret.open_id = openId;
        ret.pf = pf;
        ret.pf_key = pfKey;
        ret.user_id = userId;
        // Both tokens are always added, so lookups by type find them even when their values are
        // empty.
        ret.token.add(new LoginRet.TokenRet(LoginRet.ACCESS_TOKEN, accessToken, accessTokenExpire));
        ret.token.add(new LoginRet.TokenRet(LoginRet.PAY_TOKEN, payToken, payTokenExpire));
        return ret;
    }
}
