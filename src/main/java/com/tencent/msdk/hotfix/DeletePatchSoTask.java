/*
 * Deletes the patched copy of the system library from the patch directory, and appends a
 * timestamped failure line to the owning loader's log if the deletion fails.
 */
package com.tencent.msdk.hotfix;

import com.tencent.msdk.tools.FileUtils;

import java.io.File;

class DeletePatchSoTask implements Runnable
{
	final SoLoader owner;

	DeletePatchSoTask(SoLoader soLoader)
	{
		this.owner = soLoader;
	}

	@Override
	public void run()
	{
		boolean delete = FileUtils.delFiles(new File(HotfixUtil.getSystemLibPath())); // 删除patch目录中的libMSDKSystem.so
		if (!delete)
		{
			owner.loadLog.append(HotfixUtil.getCurrentTimeString() + "<loadSoFile>deletePatchDefaultSo fail");
		}
	}
}
