/*
 * Runs SQL against the database opened by DBHelper. Each public method opens a writable connection
 * into the shared field db, runs its work, and calls closeDB. Exceptions are caught, printed and
 * logged with L.e, not rethrown, so callers cannot tell that a write failed. The two batch methods
 * run inside one transaction so that a failure anywhere rolls back every statement. queryForList
 * converts each row into a column-name map, using getType to pick the accessor for each cell.
 */
package www.woon.com.cn.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  DB管理类
 * 
 *
 */
public class DBManager {
	private DBHelper helper;
	/**
	 * Each call overwrites this with a fresh handle, and closeDB closes whatever it holds last.
	 */
	private SQLiteDatabase db;

	/**
	 * 构造函数
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加数据
	 * @param sql SQL语句
	 * @param object 参数
	 */
	public void insert(String sql, Object[] object) {
		db = helper.getWritableDatabase();
		try {
			// The entries of object bind to the ? placeholders in order.
			db.execSQL(sql, object);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("添加数据异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 批量添加多条数据
	 * @param sql SQL语句
	 * @param paramsList 参数List
	 */
	public void batchInsert(String sql, List<List<Object>> paramsList) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (List<Object> params : paramsList) {
				db.execSQL(sql, params.toArray());
			}
			// This is reached only if every execSQL succeeded. Otherwise endTransaction below
			// rolls back all rows.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			L.e("批量添加多条数据异常");
		} finally {
			// The transaction is ended before the connection is closed.
			db.endTransaction();
			closeDB();
		}
	}

	/**
	 * 批量执行多条sql
	 * @param sqls SQL语句List
	 * @param paramsList 参数集合的List
	 */
	public void batchExecSql(List<String> sqls, List<List<Object>> paramsList) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// paramsList must have at least as many entries as sqls, since entry i supplies the
			// arguments for statement i. A shortfall throws, is caught, and rolls everything back.
			for (int i=0; i<sqls.size(); i++) {
				List<Object> object = paramsList.get(i);
				if (object == null || object.isEmpty()) {
					// A null or empty argument list runs the statement with no bind arguments.
					db.execSQL(sqls.get(i));
				} else {
					db.execSQL(sqls.get(i), object.toArray());
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			L.e("批量执行多条sql异常");
		} finally {
			db.endTransaction();
			closeDB();
		}
	}

	/**
	 * 删除数据(筛选)
	 * @param sql SQL语句
	 * @param object 参数
	 */
	public void delete(String sql, Object[] object) {
		db = helper.getWritableDatabase();
		try {
			db.execSQL(sql, object);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("删除数据(筛选)异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 删除所有数据
	 * @param sql SQL语句
	 */
	public void delete(String sql) {
		db = helper.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("删除所有数据异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 修改数据
	 * @param sql SQL语句
	 * @param object 参数
	 */
	public void update(String sql, Object[] object) {
		db = helper.getWritableDatabase();
		try {
			db.execSQL(sql, object);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("修改数据异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 批量修改数据
	 * @param sql SQL语句
	 */
	public void update(String sql) {
		db = helper.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("批量修改数据异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 自定义修改数据
	 * @param table 表名
	 * @param dataMap 数据源
	 * @param whereClause 修改条件(如有限制, 加上"= ?")
	 * @param whereArgs 限制参数
	 */
	public void update(String table, Map<String, String> dataMap, String whereClause, String[] whereArgs) {
		db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, String> entry : dataMap.entrySet()) {
				// Every value is put as a String, and SQLite column affinity decides how it is
				// stored.
				values.put(entry.getKey(), entry.getValue());
			}
			
			// Following Android's update contract, a null whereClause updates every row, and
			// whereArgs fill its ? placeholders in order.
			db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("自定义修改数据异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 查找数据(返回list)
	 * @param distinct 是否去重
	 * @param table 表名
	 * @param columns 字段
	 * @param selection Where语句
	 * @param selectionArgs Where参数
	 * @param groupBy 分组
	 * @param having 子语句
	 * @param orderBy 排序
	 * @param limit 条数
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> queryForList(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		// 声明数据集
		List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
		db = helper.getWritableDatabase();
		// 获取cursor
		Cursor c = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		// The cursor starts before the first row, so an empty result yields an empty list.
		while (c.moveToNext()) {
			// 声明数据Map
			Map<String, Object> dataMap = new HashMap<String, Object>();
			
			for (int i=0; i<c.getColumnCount(); i++) {
				Object value = null;
				// NULL cells and type -1 match no case, so the column is still put into the map
				// with a null value.
				int type =  getType(c, i);
				switch (type) {
				case Cursor.FIELD_TYPE_INTEGER:
					value = c.getLong(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					// REAL columns are read with getFloat, so they come back as Float, not Double.
					value = c.getFloat(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = c.getBlob(i);
					break;
				case Cursor.FIELD_TYPE_STRING:
					value = c.getString(i);
					break;
				}
				
				// 填入数据
				dataMap.put(c.getColumnName(i), value);
			}
			
			// 填入数据集
			dataList.add(dataMap);
		}
		// The cursor is closed before the connection it reads from.
		c.close();
		closeDB();
		return dataList;
	}
	
	/**
	 * 获取字段类型
	 * @param cursor 查询对像
	 * @param i 字段index
	 * @return int
	 */
	static int getType(Cursor cursor, int i) {
		int type = -1;
		try {
			// A cursor that is not an SQLiteCursor throws here, which is caught, and the method
			// returns -1.
			SQLiteCursor sqLiteCursor = (SQLiteCursor) cursor;
			CursorWindow cursorWindow = sqLiteCursor.getWindow();
			int pos = cursor.getPosition();
			// NULL is checked first, so a null cell is never reported as any other type.
			if (cursorWindow.isNull(pos, i)) {
				type = Cursor.FIELD_TYPE_NULL;
			} else if (cursorWindow.isLong(pos, i)) {
				type = Cursor.FIELD_TYPE_INTEGER;
			} else if (cursorWindow.isFloat(pos, i)) {
				type = Cursor.FIELD_TYPE_FLOAT;
			} else if (cursorWindow.isString(pos, i)) {
				type =  Cursor.FIELD_TYPE_STRING;
			} else if (cursorWindow.isBlob(pos, i)) {
				type = Cursor.FIELD_TYPE_BLOB;
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("获取字段类型异常");
		}
		return type;
	}
	
	/**
	 * @param sql SQL语句
	 * 删除表
	 */
	public void drop(String sql) {
		db = helper.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("删除表异常");
		} finally {
			closeDB();
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB() {
		// db is null until some method has opened a connection.
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				L.e("关闭SQLite数据库异常");
			}
		}
	}
}
