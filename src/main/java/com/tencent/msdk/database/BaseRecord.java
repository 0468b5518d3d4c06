/*
 * Base for stored records: holds the shared record fields, reads named columns from a Cursor row,
 * and caches one fingerprint across all instances, handed out as bytes.
 */
package com.tencent.msdk.database;

import android.database.Cursor;

import com.tencent.msdk.codec.StringCodec;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.tools.MSDKJniHelper;
import com.tencent.msdk.tools.CommonUtil;

public abstract class BaseRecord {
	/**
	 * Static, so one fetched value serves every record; empty triggers a fetch.
	 */
	private static String fingerprint = "";
	public int flags = 0;
	public String title = "";
	public String name = "";
	public String text = "";
	public long timestamp = 0;
	public String url = "";	/* 原始资源数据 */
	public String md5 = "";
	public String type = "";
	public long offset = 0;
	public long length = 0;
	public String path = "";	/* 本地资源数据  */
	public int state = 0;
	public int index = 0;/*数据库索引*/
	public String payload = null;	/* 数据服务器自定义数据 */
	protected final String resourceId = "msdk_res_id";

	public BaseRecord(String name) {
		this.name = name;
	}
	
	/**
	 * Finds the column's position by name, then reads the cursor's current row.
	 */
	protected long getLongColumn(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}

	protected String getStringColumn(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
	
	protected byte[] getFingerprintBytes() {
		try {
			if (CommonUtil.ckIsEmpty(fingerprint)) {
				fingerprint = MSDKJniHelper.getFingerprint();
			}
		} catch (Exception e) {
			MLog.e(e);
			// Failure leaves the cache empty, so the next call fetches again.
			fingerprint = "";
		}
		return StringCodec.toBytes(fingerprint);
	}

	public BaseRecord() {
	}
}
