/*
 * Click handler that closes the owner's "more" dialog; the null and isShowing checks make it do
 * nothing when the dialog is absent or already hidden.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.view.View;

class MoreDialogDismissListener implements View.OnClickListener {

    final WebViewActivityPrior owner;

    MoreDialogDismissListener(WebViewActivityPrior owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.mMoreDlg != null && owner.mMoreDlg.isShowing()) {
            owner.mMoreDlg.dismiss();
        }
    }
}
