/*
 * Button handler for a dialog that opens a fixed download page with ACTION_VIEW from the owner's
 * activity.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DirectDownloadClickListener implements DialogInterface.OnClickListener {

    final WebViewActivityPrior owner;

    DirectDownloadClickListener(WebViewActivityPrior owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("http://mdc.html5.qq.com/d/directdown.jsp?channel_id=21380");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            owner.activity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
