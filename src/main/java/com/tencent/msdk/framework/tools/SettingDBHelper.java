/*
 * Static key-value facade over ConfigTable. Each call opens a new ConfigTable, performs one get,
 * save, update or delete, logs the outcome and returns it; delete is the exception and turns its
 * row count into a boolean.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.msdk.database.ConfigTable;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.Logger;

public class SettingDBHelper
{
    /* 获取给予Key的value值 */
	public static String get(String key)
    {
		ConfigTable dbTab = new ConfigTable();
		String value = dbTab.get(key);

		Logger.d("Get " + key + " from SettingTable is " + value);
		return value;
	}

    /* 保存Key-Value */
	public static boolean save(String key, String value)
    {
		ConfigTable dbTab = new ConfigTable();
		boolean ret = dbTab.save(key, value);

		MLog.i("Save (" + key + ", " + value + ") to SettingTable is " + ret);
		return ret;
	}

    /* 更新Key-Value */
	public static boolean update(String key, String value)
    {
		ConfigTable dbTab = new ConfigTable();
		boolean ret = dbTab.update(key, value);

		MLog.i("Update (" + key + ", " + value + ") to SettingTable is " + ret);
		return ret;
	}

    /* 根据key删除记录 */
	public static boolean delete(String key)
    {
		ConfigTable dbTab = new ConfigTable();
		int ret = dbTab.delete(key);

		// Only -1 counts as failure; any other count returns true, including 0 when the key did
		// not exist.
		if(ret == -1) {
			MLog.e("Delete " + key + " from SettingTable error");
			return false;
		}

		MLog.i("Delete " + key + " from SettingTable is " + ret);
		return true;
	}

}
