package net.minerex.newapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minerex.newapp.model.SuperModel;

/**
 * Wraps one DBOpenHelper and sends every statement through it. Each model class is mapped to its
 * table through a fresh instance of that class.
 */
public class DataAccessProxy {
	private DBOpenHelper dbOpenHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            设备上下文
	 * @param name
	 *            数据库名称
	 * @param version
	 *            版本号
	 */
	public DataAccessProxy(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            设备上下文
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            游标工厂
	 * @param version
	 *            版本号
	 */
	public DataAccessProxy(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		this(context, name, factory, version, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            设备上下文
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            游标工厂
	 * @param version
	 *            版本号
	 * @param errorHandler
	 *            错误处理对象
	 */
	public DataAccessProxy(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		dbOpenHelper = new DBOpenHelper(context, name, factory, version,
				errorHandler);
	}

	/**
	 * 获取表中记录数量
	 * 
	 * @param clazz
	 *            类
	 * @param condition
	 *            条件
	 * @param values
	 *            值
	 * @return 记录数
	 */
	public <T extends SuperModel> int getCount(Class<T> clazz, String condition,
			String[] values) {
		// Stays 0 when the cursor is null or has no row.
		int result = 0;
		StringBuffer sql = new StringBuffer();

		sql.append("select count(*) from ");
		sql.append(getTableName(clazz));

		// The condition is appended as is after the table name, so it must carry its own keyword.
		// For example, "where userid=?" gives "select count(*) from AccountSelect where
		// userid=?;". The values fill its ? marks in order.
		if ((condition != null) && (condition.length() > 0)) {
			sql.append(" ");
			sql.append(condition);
		}

		sql.append(";");
		Cursor cursor = rawQuery(sql.toString(), values);

		try {
			if((cursor != null) && (cursor.moveToFirst())) {
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 加载数据
	 * 
	 * @param clazz
	 *            类
	 * @param condition
	 *            条件
	 * @param values
	 *            数值
	 * @return 数据列表
	 */
	public <T extends SuperModel> List<T> load(Class<T> clazz,
			String condition, String[] values) {
		StringBuffer sql = new StringBuffer();

		sql.append("select * from ");
		sql.append(getTableName(clazz));
		// Same rule as getCount: the condition text is appended unchanged and its placeholders are
		// filled from values.
		if ((condition != null) && (condition.length() > 0)) {
			sql.append(" ");
			sql.append(condition);
		}
		sql.append(";");

		return query(clazz, sql.toString(), values);
	}

	/**
	 * 清除表格中的数据
	 * 
	 * @param clazz
	 *            类
	 * @param condition
	 *            筛选条件
	 * @param values
	 *            数值
	 * @return true|false
	 */
	public <T extends SuperModel> boolean clear(Class<T> clazz,
			String condition, String[] values) {
		StringBuffer sql = new StringBuffer();

		sql.append("delete from ");
		sql.append(getTableName(clazz));
		if ((condition != null) && (condition.length() > 0)) {
			sql.append(" ");
			sql.append(condition);
		}
		sql.append(";");

		return execSQL(sql.toString(), values);
	}

	/**
	 * 在数据库中插入实体对象
	 * 
	 * @param t
	 *            实体对象
	 * @return true|false
	 */
	public <T extends SuperModel> boolean insert(T t) {
		// Element 0 is the SQL text and the rest are bind arguments in the order of the ? marks.
		// For example, a 4-element array gives 3 bind arguments.
		Object obj[] = t.getInsertSql();

		return execSQL(obj[0].toString(),
				Arrays.copyOfRange(obj, 1, obj.length));
	}

	/**
	 * 在数据库中删除实体对象
	 * 
	 * @param t
	 *            实体对象
	 * @return true|false
	 */
	public <T extends SuperModel> boolean delete(T t) {
		Object obj[] = t.getDeleteSql();

		return execSQL(obj[0].toString(),
				Arrays.copyOfRange(obj, 1, obj.length));
	}

	/**
	 * 在数据库中更新实体对象
	 * 
	 * @param t
	 *            实体对象
	 * @return true|false
	 */
	public <T extends SuperModel> boolean update(T t) {
		Object obj[] = t.getUpdateSql();

		return execSQL(obj[0].toString(),
				Arrays.copyOfRange(obj, 1, obj.length));
	}

	/**
	 * 查询数据库，返回查询的关系对象列表
	 * 
	 * @param clazz
	 *            类
	 * @param sql
	 *            SQL语句
	 * @param conditionValues
	 *            筛选条件值
	 * @return List<T> 关系对象列表
	 */
	public <T extends SuperModel> List<T> query(Class<T> clazz, String sql,
			String[] conditionValues) {
		// Stays null, not an empty list, when the query returns no rows, so callers must check for
		// null.
		List<T> list = null;

		Cursor cursor = rawQuery(sql, conditionValues);

		try {
			if ((cursor != null) && (cursor.moveToFirst())) {
				list = new ArrayList<T>();

				do {
					T t;

					try {
						// T needs a public no-arg constructor. Reflection failures and exceptions from
						// initValues surface as unchecked RuntimeException.
						t = clazz.newInstance();
						t.initValues(cursor);
						list.add(t);
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public boolean execSQL(String sql, Object[] bindArgs) {
		// Always returns true. SQL errors come back as exceptions from execSQL, never as false.
		dbOpenHelper.getWritableDatabase().execSQL(sql, bindArgs);

		return true;
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @param conditionValues
	 *            筛选条件值
	 * @return Cursor 查询结果
	 */
	public Cursor rawQuery(String sql, String[] conditionValues) {
		return dbOpenHelper.getReadableDatabase().rawQuery(sql, conditionValues);
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// After this, every other method throws NullPointerException, and the proxy cannot be
		// reopened.
		dbOpenHelper.close();
		dbOpenHelper = null;
	}

	/**
	 * 开启事务
	 * 
	 * @param listener
	 *            事务监听器
	 * @param exclusive
	 *            true:排它锁，其他事务等待，false:共享所，其他事务并发执行，只读不写
	 */
	public void beginTransaction(SQLiteTransactionListener listener, boolean exclusive) {
		// Both modes open the transaction on the writable database. Pair each call with
		// setTransactionSuccessful and endTransaction on this same proxy.
		if (exclusive) {
			dbOpenHelper.getWritableDatabase().beginTransactionWithListener(listener);
		} else {
			dbOpenHelper.getWritableDatabase().beginTransactionWithListenerNonExclusive(listener);
		}
	}

	/**
	 *测试事务是否处于激活状态
	 *true：处于激活状态，false：没有激活。
	 */
	public boolean inTransaction() {
		return (boolean) dbOpenHelper.getWritableDatabase().inTransaction();
	}

	/**
	 * 设置事务成功
	 */
	public void setTransactionSuccessful() {
		// Must be called inside a transaction begun by beginTransaction and before endTransaction.
		dbOpenHelper.getReadableDatabase().setTransactionSuccessful();
	}
	
	/**
	 * 结束事务
	 */
	public void endTransaction() {
		// Unless setTransactionSuccessful was called first, the changes made in the transaction
		// are rolled back.
		dbOpenHelper.getWritableDatabase().endTransaction();
	}
	
	/**
	 * 获取类对应的表名
	 * 
	 * @param clazz
	 *            类
	 * @return 表名
	 */
	protected <T extends SuperModel> String getTableName(Class<T> clazz) {
		String tableName = null;

		try {
			// A throwaway instance is built only to read tableName, so each subclass must set
			// tableName in its no-arg constructor.
			T t = clazz.newInstance();
			tableName = t.getTableName();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return tableName;
	}

}
