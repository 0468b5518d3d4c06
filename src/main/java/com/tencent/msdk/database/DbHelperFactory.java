package com.tencent.msdk.database;

import com.tencent.msdk.SingletonHolder;
import com.tencent.msdk.hotfix.HotfixUtil;

/**
 * Supplies SingletonHolder with a DbHelper built on the application HotfixUtil returns.
 */
final class DbHelperFactory extends SingletonHolder<DbHelper> {

	@Override
	protected DbHelper create() {
		return new DbHelper(HotfixUtil.getApplication());
	}
}
