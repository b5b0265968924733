/*
 * Opens or creates the SQLite file woon_tmp.db at schema version 1. onCreate makes the
 * tmp_shopping_cart table the first time the file is created. onUpgrade is empty, so raising
 * DATABASE_VERSION changes nothing in an existing database.
 */
package www.woon.com.cn.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** DB辅助类--继承SQLiteOpenHelper
 * 
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 首次创建数据库时会调用
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are the auto-increment _id, pid as text, and num, addTime, type and specId as
		// integers.
		db.execSQL("CREATE TABLE IF NOT EXISTS tmp_shopping_cart(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid VARCHAR, num INTEGER, addTime INTEGER, type INTEGER, specId INTEGER)");
	}

	/**
	 * 更新数据库时会调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 数据库名称常量
	 */
	private static final String DATABASE_NAME = "woon_tmp.db";
	
	/**
	 * 数据库版本常量
	 */
	private static final int DATABASE_VERSION = 1;
}
