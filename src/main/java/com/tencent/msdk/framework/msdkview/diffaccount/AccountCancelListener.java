/*
 * Logs a debug line when the account-choice dialog is cancelled without a button press; no event
 * is sent, so neither account gets picked.
 */
package com.tencent.msdk.framework.msdkview.diffaccount;

import android.content.DialogInterface;

import com.tencent.msdk.framework.mlog.MLog;

class AccountCancelListener implements DialogInterface.OnCancelListener {

    final DiffAccountDialog dialog;

    AccountCancelListener(DiffAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MLog.d("AlertDialog Cancel");
    }
}
