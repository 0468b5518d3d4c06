/*
 * Opens the app's SQLite database through one shared helper, reached via FACTORY or database().
 * The first opening creates five tables. Any later version change, up or down, drops and recreates
 * all five, so their stored rows are lost. Each table class supplies the SQL it needs.
 */
package com.tencent.msdk.database;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.msdk.SingletonHolder;
import com.tencent.msdk.tools.Logger;

@TargetApi(14)
public class DbHelper extends SQLiteOpenHelper {

	public static final SingletonHolder<DbHelper> FACTORY = new DbHelperFactory();
	
	private DbHelper(Context context, String database, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, database, factory, version);
	}

	/** The tables' database, opened (and created or upgraded) on first use. */
	static SQLiteDatabase database() {
		return FACTORY.get().getWritableDatabase();
	}

	DbHelper(Context context) {
		// Changing this version from 26 makes existing installs run onUpgrade or onDowngrade,
		// either of which rebuilds every table.
		this(context, "WEGAMEDB2", null, 26);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are logged, not rethrown, so opening continues even if a table was not created.
		try {
			db.execSQL(LoginRecordTable.getCreateSql());
			db.execSQL(ResDataTable.getCreateSql());
			db.execSQL(ResFileTable.getCreateSql());
			
			db.execSQL(NoticeTable.getCreateSql());
			db.execSQL(ConfigTable.getCreateSql());

			Logger.d("create db");
		} catch (Exception e) {
			Logger.d("OnCreate DB Error!");
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("onDowngrade");
		// The default downgrade handling throws; delegating here rebuilds the tables instead.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("onUpgrade");
		try {
			// Each table is dropped before it is recreated, so its earlier rows are discarded.
			db.execSQL(LoginRecordTable.getDropSql());
			db.execSQL(LoginRecordTable.getCreateSql());
			
			db.execSQL(ResDataTable.getDropSql());
			db.execSQL(ResDataTable.getCreateSql());
			
			db.execSQL(ResFileTable.getDropSql());
			db.execSQL(ResFileTable.getCreateSql());
			
			db.execSQL(NoticeTable.getDropSql());
			db.execSQL(NoticeTable.getCreateSql());
			
			db.execSQL(ConfigTable.getDropSql());
			db.execSQL(ConfigTable.getCreateSql());
		} catch (Exception e) {
			Logger.d("onUpgrade DB Error!");
			e.printStackTrace();
		}
	}

}
