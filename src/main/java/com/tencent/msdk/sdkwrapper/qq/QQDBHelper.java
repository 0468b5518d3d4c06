/*
 * Stores a QQ login result in a LoginRecordTable and reads the newest stored record back as a
 * LoginRet. Saving reuses the latest stored record when one exists, otherwise a new one.
 */
package com.tencent.msdk.sdkwrapper.qq;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.database.LoginRecordTable;
import com.tencent.msdk.framework.mlog.MLog;

public class QQDBHelper {

    // 删除所有登录记录
    public static void deleteAllLoginRecord() {
        LoginRecordTable loginRecord = new LoginRecordTable();
        loginRecord.deleteAll();
    }

    // 获取QQ账号登录记录
    public static LoginRet getLoginRecord() {
        LoginRet ret = new LoginRet();
        LoginRecordTable loginRecord = new LoginRecordTable();
        // When no record is stored, queryLatest gives null, and the default LoginRet built above
        // is logged and returned.
        loginRecord = loginRecord.queryLatest();
        if (loginRecord != null)
            ret = loginRecord.toLoginRet();
        MLog.i(ret.toLogStr());
        return ret;
    }

    // 保存QQ账号登陆记录
    public static boolean saveLoginRecord(LoginRet loginRet) {
        // This writes into the caller's LoginRet, so blank pf and pf_key become the placeholder
        // there too.
        if(loginRet.pf == null || "".equals(loginRet.pf)){
            loginRet.pf = "MSDKFakeData";
        }

        if(loginRet.pf_key == null || "".equals(loginRet.pf_key)){
            loginRet.pf_key = "MSDKFakeData";
        }

        LoginRecordTable loginRecord = new LoginRecordTable();
        loginRecord = loginRecord.queryLatest();
        if (loginRecord == null)
            loginRecord = new LoginRecordTable();
        loginRecord.openId = loginRet.open_id;
        // Token type 1 fills the access-token fields and type 2 the pay-token fields.
        loginRecord.accessToken = loginRet.getTokenByType(1);
        loginRecord.accessTokenExpire = loginRet.getTokenExpireByType(1);
        loginRecord.payToken = loginRet.getTokenByType(2);
        loginRecord.payTokenExpire = loginRet.getTokenExpireByType(2);
        loginRecord.pf = loginRet.pf;
        loginRecord.pfKey = loginRet.pf_key;
        loginRecord.userId = loginRet.user_id;
        MLog.i(loginRet.toLogStr());
        // The result of save is passed back to the caller unchanged.
        return loginRecord.save();
    }
}
