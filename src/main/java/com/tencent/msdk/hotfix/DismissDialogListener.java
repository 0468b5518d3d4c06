/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.tencent.msdk.hotfix;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final SoLoader owner;

	DismissDialogListener(SoLoader soLoader)
	{
		this.owner = soLoader;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		dialogInterface.dismiss();
	}
}
