/*
 * Dialog button listener that closes the dialog that reported the click, whichever button was
 * pressed.
 */
package com.tencent.msdk.framework.tools;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
