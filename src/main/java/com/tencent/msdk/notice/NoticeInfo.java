/*
 * Fills one notice from a JSON object, mapping each server key to a field and resolving the two
 * numeric type codes through their enums' lookups. Every field starts non-null, and optString
 * turns missing keys into empty strings.
 */
package com.tencent.msdk.notice;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeInfo {
    public String mNoticeId = "";
    public String mAppId = "";
    public String mOpenId = "";
    public String mNoticeTitle = "";
    public String mNoticeContent = "";
    public String mNoticeUrl = "";
    public eMSG_NOTICETYPE mNoticeType = eMSG_NOTICETYPE.eMSG_NOTICETYPE_ALERT;
    public String mNoticeScene = "";
    public String mNoticeStartTime = "";
    public String mNoticeEndTime = "";
    public String mNoticeUpdateTime = "";
    public eMSG_CONTENTTYPE mNoticeContentType = eMSG_CONTENTTYPE.eMSG_CONTENTTYPE_TEXT;
    public String mNoticeContentWebUrl = "";
    public String mNoticeHImgUrl = "";
    public String mNoticeHImgHash = "";
    public String mNoticeVImgUrl = "";
    public String mNoticeVImgHash = "";
    public String mNoticeOrder = "";
    public String mNoticeCustom = "";

    /** Reads the keys MSDKNoticeUtil.getNoticeData writes. */
    public void getBaseInfoFromJson(JSONObject json, String updateTime) {
        mAppId = json.optString("appid");
        mNoticeId = json.optString("msgid");
        mNoticeContent = json.optString("msgContent");
        mNoticeUrl = json.optString("msgUrl");
        mNoticeTitle = json.optString("title");
        // A missing noticeType reads as 0, giving ALERT; an unknown code such as 9 gives ALL.
        mNoticeType = eMSG_NOTICETYPE.getEnum(json.optInt("noticeType"));
        mNoticeStartTime = json.optString("beginTime");
        mNoticeEndTime = json.optString("endTime");
        mOpenId = json.optString("openid");
        mNoticeScene = json.optString("scene");
        // A missing or unknown contentType both end up as TEXT.
        mNoticeContentType = eMSG_CONTENTTYPE.getEnum(json.optInt("contentType"));
        mNoticeContentWebUrl = json.optString("contentUrl");
        mNoticeOrder = json.optString("order");
        mNoticeCustom = json.optString("custom");
        // Taken from the caller, not from the JSON.
        mNoticeUpdateTime = updateTime;
        JSONArray pictures = json.optJSONArray("picUrlList");
        // A missing list leaves the image fields as they were; entries are applied in order, so a
        // later one for the same orientation wins.
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            JSONObject picture = pictures.optJSONObject(i);
            // screenDir 2 is the landscape picture, 1 the portrait one
            if (picture.optInt("screenDir") == 2) {
                mNoticeHImgUrl = picture.optString("picUrl");
                mNoticeHImgHash = picture.optString("hashValue");
            } else {
                mNoticeVImgUrl = picture.optString("picUrl");
                mNoticeVImgHash = picture.optString("hashValue");
            }
        }
    }
}
