/*
 * Tests three stores kept in the SDK's SQLite database: the key-value settings, the single saved
 * login record, and notices filtered by app, open id and scene. The first test also calls the
 * helper's upgrade and downgrade hooks by hand and checks that either one empties the data yet
 * leaves the five tables in place.
 */
package com.tencent.msdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.framework.tools.MSDKNoticeUtil;
import com.tencent.msdk.framework.tools.SettingDBHelper;
import com.tencent.msdk.sdkwrapper.qq.QQDBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStorageTest {
    @Test
    public void settingsSurviveUntilTheSchemaChanges() {
        // A missing key reads back as an empty string, not null.
        assertEquals("", SettingDBHelper.get("missing"));
        assertTrue(SettingDBHelper.save("k", "v1"));
        // Saving an existing key overwrites it, while update succeeds only for a key that already
        // exists.
        assertTrue(SettingDBHelper.save("k", "v2"));
        assertEquals("v2", SettingDBHelper.get("k"));
        assertTrue(SettingDBHelper.update("k", "v3"));
        assertFalse(SettingDBHelper.update("none", "x"));
        assertEquals("v3", SettingDBHelper.get("k"));
        assertTrue(SettingDBHelper.delete("k"));
        assertEquals("", SettingDBHelper.get("k"));

        DbHelper helper = DbHelper.FACTORY.get();
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(26, db.getVersion());
        // Old version 25 goes through onUpgrade and 27 through onDowngrade, each to the current
        // version 26; a setting is saved before each so its loss shows the tables were rebuilt.
        for (int oldVersion : new int[]{25, 27}) {
            SettingDBHelper.save("k", "v");
            if (oldVersion < 26) {
                helper.onUpgrade(db, oldVersion, 26);
            } else {
                helper.onDowngrade(db, oldVersion, 26);
            }
            assertEquals("", SettingDBHelper.get("k"));
            try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN "
                    + "('config_table', 'res_info', 'res_data', 'res_file', 'notice_info')", null)) {
                c.moveToFirst();
                // All five named tables must exist again after the rebuild.
                assertEquals(5, c.getInt(0));
            }
        }
    }

    @Test
    public void loginRecordIsSavedUpdatedAndDeleted() {
        // Clearing first keeps records from other tests out of the reads below.
        QQDBHelper.deleteAllLoginRecord();
        assertEquals("", QQDBHelper.getLoginRecord().open_id);
        LoginRet ret = new LoginRet();
        ret.open_id = "o1";
        ret.user_id = "u1";
        ret.token.add(new LoginRet.TokenRet(1, "access", 100));
        ret.token.add(new LoginRet.TokenRet(2, "pay", 200));
        assertTrue(QQDBHelper.saveLoginRecord(ret));
        // Saving fills an empty pf on the passed object with a placeholder, and pf_key likewise,
        // as the read below shows.
        assertEquals("MSDKFakeData", ret.pf);
        ret.open_id = "o2";
        ret.pf = "pf2";
        // The second save replaces the record rather than adding one, so res_info holds a single
        // row afterwards.
        assertTrue(QQDBHelper.saveLoginRecord(ret));
        LoginRet read = QQDBHelper.getLoginRecord();
        assertEquals("o2", read.open_id);
        assertEquals("pf2", read.pf);
        assertEquals("MSDKFakeData", read.pf_key);
        assertEquals("access", read.getTokenByType(1));
        assertEquals(200, read.getTokenExpireByType(2));
        try (Cursor c = DbHelper.FACTORY.get().getReadableDatabase().rawQuery("SELECT count(*) FROM res_info", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        QQDBHelper.deleteAllLoginRecord();
        assertEquals("", QQDBHelper.getLoginRecord().open_id);
    }

    /**
     * Builds one notice as JSON; the image variant adds two pictures, the first with screenDir 2
     * and the second with 1, so their order can be checked.
     */
    private static String notice(String id, String appId, String openId, String scene, String updateTime, boolean image)
            throws Exception {
        JSONObject json = new JSONObject().put("msgid", id).put("appid", appId).put("openid", openId)
                .put("scene", scene).put("title", "t" + id).put("updateTime", updateTime).put("noticeType", 1)
                .put("contentType", image ? 1 : 0);
        if (image) {
            json.put("picUrlList", new JSONArray()
                    .put(new JSONObject().put("picUrl", "h.png").put("hashValue", "hh").put("screenDir", 2))
                    .put(new JSONObject().put("picUrl", "v.png").put("hashValue", "vh").put("screenDir", 1)));
        }
        return json.toString();
    }

    @Test
    public void noticesAreSavedFilteredAndExpired() throws Exception {
        MSDKNoticeUtil.saveNoticeData(notice("1", "a", "o", "s1", "20260101", true));
        MSDKNoticeUtil.saveNoticeData(notice("2", "a", "o", "s2", "20260301", false));
        MSDKNoticeUtil.saveNoticeData(notice("3", "b", "p", "s1", "20260201", false));
        // Empty and non-JSON input is ignored: only the three notices above are stored.
        MSDKNoticeUtil.saveNoticeData("");
        MSDKNoticeUtil.saveNoticeData("not json");
        // Empty filters match every notice; each filter given narrows the list, so app a, open id
        // o and scene s1 leave only notice 1, and app a alone leaves two.
        JSONArray all = new JSONObject(MSDKNoticeUtil.getNoticeData("", "", "")).getJSONArray("list");
        assertEquals(3, all.length());
        JSONObject first = all.getJSONObject(0);
        assertEquals("t1", first.getString("title"));
        assertEquals(1, first.getInt("noticeType"));
        assertEquals(2, first.getJSONArray("picUrlList").length());
        JSONArray matching = new JSONObject(MSDKNoticeUtil.getNoticeData("a", "o", "s1")).getJSONArray("list");
        assertEquals(1, matching.length());
        assertEquals("1", matching.getJSONObject(0).getString("msgid"));
        assertEquals(2, new JSONObject(MSDKNoticeUtil.getNoticeData("a", "", "")).getJSONArray("list").length());
        JSONArray pictures = new JSONObject(MSDKNoticeUtil.getNoticePictureInfo("1")).getJSONArray("picUrlList");
        assertEquals("h.png", pictures.getJSONObject(0).getString("picUrl"));
        assertEquals(1, pictures.getJSONObject(1).getInt("screenDir"));
        // A notice without pictures yields an empty string rather than an empty list.
        assertEquals("", MSDKNoticeUtil.getNoticePictureInfo("2"));
        // Of the notices for app a and open id o, notice 2 has the latest update time.
        assertEquals("20260301", MSDKNoticeUtil.getNoticeLastUpdateTime("a", "o"));
        // An empty id list deletes nothing, and a comma-separated list deletes each id named,
        // leaving notice 2.
        MSDKNoticeUtil.deleteExpireNoticeData("");
        MSDKNoticeUtil.deleteExpireNoticeData("1,3");
        all = new JSONObject(MSDKNoticeUtil.getNoticeData("", "", "")).getJSONArray("list");
        assertEquals(1, all.length());
        assertEquals("2", all.getJSONObject(0).getString("msgid"));
    }
}
