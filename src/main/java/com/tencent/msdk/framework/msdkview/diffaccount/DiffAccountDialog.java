/*
 * Builds and shows a two-choice alert on the activity held by WeGame, so the user can choose
 * between the local and the launched account. The positive and neutral buttons each report the
 * choice as an event, and cancelling only logs.
 */
package com.tencent.msdk.framework.msdkview.diffaccount;

import android.app.Activity;
import android.app.AlertDialog;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.framework.mlog.MLog;

public class DiffAccountDialog {

    public void showDefaultDiffAccountAlert() {
        final Activity activity = WeGame.getInstance().getActivity();
        // An absent or finishing activity cannot host a dialog, so the call returns without
        // showing anything.
        if (activity == null || activity.isFinishing()) {
            MLog.w("Activity is null or is finishing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("异账号提醒");
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        builder.setPositiveButton("本地账号", new LocalAccountClickListener(this));
        builder.setNeutralButton("拉起账号", new LaunchAccountClickListener(this));
        builder.setOnCancelListener(new AccountCancelListener(this));

        MLog.d("AlertDialog Create");
        builder.show();
    }
}
