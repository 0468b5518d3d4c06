package com.tencent.msdk.sdkwrapper.qq;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.database.ResInfoTable;
import com.tencent.msdk.framework.mlog.MLog;

public class QQDBHelper {

    // 删除所有登录记录
    public static void deleteAllLoginRecord() {
        ResInfoTable resInfoTable = new ResInfoTable();
        resInfoTable.deleteAll();
    }

    // 获取QQ账号登录记录
    public static LoginRet getLoginRecord() {
        LoginRet ret = new LoginRet();
        ResInfoTable resInfoDB = new ResInfoTable();
        resInfoDB = resInfoDB.queryLatest();
        // With no stored record, the caller gets a blank LoginRet, never null.
        if (resInfoDB != null)
            ret = resInfoDB.toLoginRet();
        MLog.i(ret.toLogStr());
        return ret;
    }

    // 保存QQ账号登陆记录
    public static boolean saveLoginRecord(LoginRet loginRet) {
        // Empty pf and pf_key are replaced with a placeholder before saving, and this also changes
        // the caller's loginRet.
        if(loginRet.pf == null || "".equals(loginRet.pf)){
            loginRet.pf = "MSDKFakeData";
        }

        if(loginRet.pf_key == null || "".equals(loginRet.pf_key)){
            loginRet.pf_key = "MSDKFakeData";
        }

        ResInfoTable resInfoDB = new ResInfoTable();
        // When a record exists, the fields are written onto the latest one; otherwise they go onto
        // a new one.
        resInfoDB = resInfoDB.queryLatest();
        if (resInfoDB == null)
            resInfoDB = new ResInfoTable();
        resInfoDB.openId = loginRet.open_id;
        // Type 1 is the access token and type 2 the pay token.
        resInfoDB.accessToken = loginRet.getTokenByType(1);
        resInfoDB.accessTokenExpire = loginRet.getTokenExpireByType(1);
        resInfoDB.payToken = loginRet.getTokenByType(2);
        resInfoDB.payTokenExpire = loginRet.getTokenExpireByType(2);
        resInfoDB.pf = loginRet.pf;
        resInfoDB.pfKey = loginRet.pf_key;
        resInfoDB.userId = loginRet.user_id;
        MLog.i(loginRet.toLogStr());
        return resInfoDB.save();
    }
}
