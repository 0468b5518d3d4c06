/*
 * Stores notices as rows of one table whose columns are all TEXT and whose primary key is msg_id;
 * COLUMNS fixes the column names and their order for creating, writing and reading. Writes turn
 * each field into a string. Reads go through one query helper that rebuilds NoticeInfo objects
 * ordered by notice_order, then msg_id, and the filter methods only build its where clause and
 * arguments.
 */
package com.tencent.msdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.eMSG_CONTENTTYPE;
import com.tencent.msdk.notice.eMSG_NOTICETYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The notices, one row each, keyed by message id.
 */
public class NoticeTable extends BaseRecord {
    private static final String TABLE = "notice_info";
    /**
     * This order must match the row array in saveNotice, because values are paired with columns by
     * index.
     */
    private static final String[] COLUMNS = {"msg_id", "app_id", "open_id", "title", "content", "url",
            "notice_type", "scene", "start_time", "end_time", "update_time", "content_type",
            "content_web_url", "himg_url", "himg_hash", "vimg_url", "vimg_hash", "notice_order", "custom"};

    public static String getCreateSql() {
        // Joining with " TEXT, " and appending a final TEXT gives every column the TEXT type.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + TextUtils.join(" TEXT, ", COLUMNS)
                + " TEXT, PRIMARY KEY (msg_id))";
    }

    public static String getDropSql() {
        return "DROP TABLE IF EXISTS " + TABLE;
    }

    public boolean saveNotice(NoticeInfo n) {
        Object[] row = {n.mNoticeId, n.mAppId, n.mOpenId, n.mNoticeTitle, n.mNoticeContent, n.mNoticeUrl,
                n.mNoticeType.val(), n.mNoticeScene, n.mNoticeStartTime, n.mNoticeEndTime, n.mNoticeUpdateTime,
                n.mNoticeContentType.val(), n.mNoticeContentWebUrl, n.mNoticeHImgUrl, n.mNoticeHImgHash,
                n.mNoticeVImgUrl, n.mNoticeVImgHash, n.mNoticeOrder, n.mNoticeCustom};
        ContentValues values = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            // String.valueOf turns each value into text, so the enum codes are stored as their
            // numbers in text and a null field as the word null.
            values.put(COLUMNS[i], String.valueOf(row[i]));
        }
        try {
            // msg_id is the key, so saving a notice with an existing id replaces that row.
            return DbHelper.database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    public Vector<NoticeInfo> getAllNotices() {
        return query(null, null);
    }

    /** Each non-empty filter must match; the type ALL matches every type. */
    public Vector<NoticeInfo> getNotices(String appId, String openId, eMSG_NOTICETYPE type, String scene) {
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        String[][] filters = {{"app_id", appId}, {"open_id", openId}, {"scene", scene},
                {"notice_type", type == eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL ? null : String.valueOf(type.val())}};
        for (String[] filter : filters) {
            // For example, app A, an empty open id, scene S and type ALL give app_id = ? AND scene
            // = ? with the arguments A and S.
            if (!TextUtils.isEmpty(filter[1])) {
                where.add(filter[0] + " = ?");
                args.add(filter[1]);
            }
        }
        // With no filters, the where clause is null and the argument array is empty, which selects
        // every row.
        return query(where.isEmpty() ? null : TextUtils.join(" AND ", where), args.toArray(new String[0]));
    }

    public Vector<NoticeInfo> getNoticesById(String msgId, eMSG_NOTICETYPE type) {
        if (type == eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL) {
            return query("msg_id = ?", new String[]{msgId});
        }
        return query("msg_id = ? AND notice_type = ?", new String[]{msgId, String.valueOf(type.val())});
    }

    /** The newest update time of the matching notices, or "" when there are none. */
    public String getLastUpdateTime(String appId, String openId) {
        String last = "";
        for (NoticeInfo n : getNotices(appId, openId, eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL, null)) {
            // Times are compared as strings, so the greatest in String order wins; the empty start
            // value loses to any non-empty time.
            if (n.mNoticeUpdateTime.compareTo(last) > 0) {
                last = n.mNoticeUpdateTime;
            }
        }
        return last;
    }

    /** Deletes the notices whose ids are in the comma-separated list; returns the count. */
    public int deleteNotices(String msgIds) {
        // For example, " 7, 9" splits and trims to 7 and 9, giving msg_id IN (?,?).
        String[] ids = msgIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        String marks = TextUtils.join(",", java.util.Collections.nCopies(ids.length, "?"));
        try {
            return DbHelper.database().delete(TABLE, "msg_id IN (" + marks + ")", ids);
        } catch (Exception e) {
            MLog.e(e);
            // An error counts as zero deletions.
            return 0;
        }
    }

    private Vector<NoticeInfo> query(String where, String[] args) {
        Vector<NoticeInfo> notices = new Vector<NoticeInfo>();
        try (Cursor c = DbHelper.database().query(TABLE, COLUMNS, where, args, null, null, "notice_order, msg_id")) {
            while (c.moveToNext()) {
                NoticeInfo n = new NoticeInfo();
                n.mNoticeId = getStringColumn(c, "msg_id");
                n.mAppId = getStringColumn(c, "app_id");
                n.mOpenId = getStringColumn(c, "open_id");
                n.mNoticeTitle = getStringColumn(c, "title");
                n.mNoticeContent = getStringColumn(c, "content");
                n.mNoticeUrl = getStringColumn(c, "url");
                // The type and content-type codes are read as numbers and mapped back to their
                // enums.
                n.mNoticeType = eMSG_NOTICETYPE.getEnum((int) getLongColumn(c, "notice_type"));
                n.mNoticeScene = getStringColumn(c, "scene");
                n.mNoticeStartTime = getStringColumn(c, "start_time");
                n.mNoticeEndTime = getStringColumn(c, "end_time");
                n.mNoticeUpdateTime = getStringColumn(c, "update_time");
                n.mNoticeContentType = eMSG_CONTENTTYPE.getEnum((int) getLongColumn(c, "content_type"));
                n.mNoticeContentWebUrl = getStringColumn(c, "content_web_url");
                n.mNoticeHImgUrl = getStringColumn(c, "himg_url");
                n.mNoticeHImgHash = getStringColumn(c, "himg_hash");
                n.mNoticeVImgUrl = getStringColumn(c, "vimg_url");
                n.mNoticeVImgHash = getStringColumn(c, "vimg_hash");
                n.mNoticeOrder = getStringColumn(c, "notice_order");
                n.mNoticeCustom = getStringColumn(c, "custom");
                notices.add(n);
            }
        } catch (Exception e) {
            // A failure is logged, and the method returns whatever was read before it, possibly
            // nothing.
            MLog.e(e);
        }
        return notices;
    }
}
