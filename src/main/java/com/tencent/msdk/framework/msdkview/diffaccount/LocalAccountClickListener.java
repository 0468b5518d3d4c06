/*
 * Handles the dialog's positive button by sending a "switch_local" request to ViewManager as a
 * JSON string and then closing the dialog.
 */
package com.tencent.msdk.framework.msdkview.diffaccount;

import android.content.DialogInterface;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.msdkview.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

class LocalAccountClickListener implements DialogInterface.OnClickListener {

    final DiffAccountDialog dialog;

    LocalAccountClickListener(DiffAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException only skips the event, and the dismiss below still runs.
        try {
            jsonObject.put("req_type", "switch_local");
            ViewManager.getInstance().sendEvent("view_name_diffaccount", "method_send_event",
                jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the DialogInterface parameter, not the field of the same name.
        dialog.dismiss();
        MLog.d("local account");
    }
}
