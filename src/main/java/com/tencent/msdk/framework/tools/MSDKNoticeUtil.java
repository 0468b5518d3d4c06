/*
 * Static helpers that move notices between the local notice table and JSON strings. getNoticeData
 * and getNoticePictureInfo read NoticeInfo rows and serialize them, saveNoticeData parses one JSON
 * notice into a NoticeInfo and stores it, and deleteExpireNoticeData and getNoticeLastUpdateTime
 * pass their arguments to the table. Nothing is kept between calls, because each method opens its
 * own NoticeTable. Both readers encode image notices the same way, as a picUrlList of horizontal
 * (screenDir 2) and vertical (screenDir 1) entries.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.msdk.database.NoticeTable;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.eMSG_CONTENTTYPE;
import com.tencent.msdk.notice.eMSG_NOTICETYPE;
import com.tencent.msdk.tools.CommonUtil;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeUtil
{
    /* 删除本地公告数据 */
    public static void deleteExpireNoticeData(String invalidMsgIds)
    {
        // A null or empty id list is logged and returns without touching the table, so nothing is
        // deleted.
        if(CommonUtil.ckIsEmpty(invalidMsgIds)) {
            MLog.i("invalidMsgIds is null");
            return;
        }

        NoticeTable dbTab = new NoticeTable();
        // The count reported by deleteNotices is only logged and is not returned to the caller.
        int count = dbTab.deleteNotices(invalidMsgIds);
        MLog.i("Num of notice has been deleted：" + count);
    }

    /* 获取所有的公告数据 */
    public static String getNoticeData(String appId,String openId,String scene) {
        MLog.i("getNoticeData of appid:" + appId + " openid:"+openId + " scene:" + scene);

        NoticeTable dbTab = new NoticeTable();
        Vector<NoticeInfo> dbInfo;
        // All notices are returned only when all three filters are empty. If any one is set, the
        // filtered query runs with the empty ones passed as they are; for example, appId "1" with
        // an empty openId and scene still goes to getNotices.
        if(CommonUtil.ckIsEmpty(appId) && CommonUtil.ckIsEmpty(openId) && CommonUtil.ckIsEmpty(scene)) {
            dbInfo = dbTab.getAllNotices();
        }else {
            dbInfo = dbTab.getNotices(appId, openId, eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL, scene);
        }
        JSONObject allNoticeJsonObject = new JSONObject();
        String allNoticeString;
        try {
            JSONArray allNoticeJsonArray = new JSONArray();
            // Builds one JSON object per row in the table's order. The result has the shape
            // {"list":[...]}, and an empty table yields {"list":[]}.
            for(NoticeInfo noticeInfo:dbInfo) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("appid", noticeInfo.mAppId);
                jsonObject.put("msgid", noticeInfo.mNoticeId);
                jsonObject.put("msgContent", noticeInfo.mNoticeContent);
                jsonObject.put("msgUrl", noticeInfo.mNoticeUrl);
                jsonObject.put("title",noticeInfo.mNoticeTitle);
                // Enum fields are written as their val() number, not their name.
                jsonObject.put("noticeType", noticeInfo.mNoticeType.val());
                jsonObject.put("beginTime", noticeInfo.mNoticeStartTime);
                jsonObject.put("endTime", noticeInfo.mNoticeEndTime);

                jsonObject.put("openid", noticeInfo.mOpenId);
                jsonObject.put("scene", noticeInfo.mNoticeScene);
                jsonObject.put("contentType", noticeInfo.mNoticeContentType.val());
                jsonObject.put("contentUrl", noticeInfo.mNoticeContentWebUrl);
                jsonObject.put("order",noticeInfo.mNoticeOrder);
                jsonObject.put("custom",noticeInfo.mNoticeCustom);

                // Only image notices get a picUrlList; other content types leave the key out.
                if(noticeInfo.mNoticeContentType == eMSG_CONTENTTYPE.eMSG_CONTENTTYPE_IMAGE)
                {
                    JSONArray jsonArray = new JSONArray();

                    // An orientation is listed only when both its URL and its hash are non-empty,
                    // so an image notice with neither gets an empty array.
                    if(noticeInfo.mNoticeHImgUrl.length() > 0 && noticeInfo.mNoticeHImgHash.length() > 0)
                    {
                        JSONObject picUrlJsonObject = new JSONObject();
                        picUrlJsonObject.put("picUrl", noticeInfo.mNoticeHImgUrl);
                        picUrlJsonObject.put("hashValue", noticeInfo.mNoticeHImgHash);
                        picUrlJsonObject.put("screenDir", 2);
                        jsonArray.put(picUrlJsonObject);
                    }

                    if(noticeInfo.mNoticeVImgUrl.length() > 0 && noticeInfo.mNoticeVImgHash.length() > 0)
                    {
                        JSONObject picUrlJsonObject = new JSONObject();
                        picUrlJsonObject.put("picUrl", noticeInfo.mNoticeVImgUrl);
                        picUrlJsonObject.put("hashValue", noticeInfo.mNoticeVImgHash);
                        picUrlJsonObject.put("screenDir", 1);
                        jsonArray.put(picUrlJsonObject);
                    }
                    jsonObject.put("picUrlList", jsonArray);
                }

                allNoticeJsonArray.put(jsonObject);
            }
            allNoticeJsonObject.put("list",allNoticeJsonArray);
            allNoticeString = allNoticeJsonObject.toString();

        } catch (JSONException e) {
            MLog.w("Change to json string error");
            allNoticeString = "";
        }

        // The count is the number of rows read, and it is logged even when serialization failed.
        MLog.i("Got notice data," + "count:" + dbInfo.size() + " data:" + allNoticeString);

        return allNoticeString;
    }

    /* 获取公告最后更新时间(PC更新时间) */
    public static String getNoticeLastUpdateTime(String appId,String openId){
        NoticeTable dbTab = new NoticeTable();
        // The table's value is returned unchanged, including whatever the table gives when no row
        // matches.
        String updateTime = dbTab.getLastUpdateTime(appId,openId);

        MLog.i("updateTime:"+updateTime);
        return updateTime;

    }

    /* 获取图片信息 */
    public static String getNoticePictureInfo(String msgId) {

        NoticeTable dbTab = new NoticeTable();
        // Only the first row matching msgId is used; any later matches are ignored.
        Vector<NoticeInfo> dbInfo = dbTab.getNoticesById(msgId,eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALL);
        if(dbInfo.size() > 0) {
            NoticeInfo noticeInfo = dbInfo.get(0);
            // A non-image notice returns an empty string, and so does a msgId with no row.
            if(noticeInfo.mNoticeContentType == eMSG_CONTENTTYPE.eMSG_CONTENTTYPE_IMAGE)
            {
                JSONObject picDirJsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    if(noticeInfo.mNoticeHImgUrl.length() > 0 && noticeInfo.mNoticeHImgHash.length() > 0) {
                        JSONObject picUrlJsonObject = new JSONObject();
                        picUrlJsonObject.put("picUrl", noticeInfo.mNoticeHImgUrl);
                        picUrlJsonObject.put("hashValue", noticeInfo.mNoticeHImgHash);
                        picUrlJsonObject.put("screenDir", 2);
                        jsonArray.put(picUrlJsonObject);
                    }
                    if(noticeInfo.mNoticeVImgUrl.length() > 0 && noticeInfo.mNoticeVImgHash.length() > 0) {
                        JSONObject picUrlJsonObject = new JSONObject();
                        picUrlJsonObject.put("picUrl", noticeInfo.mNoticeVImgUrl);
                        picUrlJsonObject.put("hashValue", noticeInfo.mNoticeVImgHash);
                        picUrlJsonObject.put("screenDir", 1);
                        jsonArray.put(picUrlJsonObject);
                    }
                    picDirJsonObject.put("picUrlList",jsonArray);
                } catch (JSONException e) {
                    MLog.w("Change to json string error");
                }

                return picDirJsonObject.toString();
            }

        }
        return "";
    }

    /*保存公告详细信息到本地表*/
    public static void saveNoticeData(String msgData) {
        if(CommonUtil.ckIsEmpty(msgData)) {
            MLog.i("msgData is null");
            return;
        }

        MLog.i("To save msgData:"+"" + msgData);
        try {
            JSONObject msgJsonObject = new JSONObject(msgData);
            // optString yields an empty string when updateTime is absent, so parsing goes on
            // instead of failing.
            String pcUpdateTime = msgJsonObject.optString("updateTime");

            NoticeInfo noticeInfo = new NoticeInfo();
            // getBaseInfoFromJson fills the notice fields from the JSON and receives the update
            // time as a separate argument.
            noticeInfo.getBaseInfoFromJson(msgJsonObject,pcUpdateTime);

            NoticeTable dbTab = new NoticeTable();
            dbTab.saveNotice(noticeInfo);

        } catch (JSONException e) {
            MLog.e(e);
            MLog.w("Save notice data failed!" + "msgData:" + msgData);
        }
    }
}
