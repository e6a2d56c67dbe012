package net.minerex.newapp.model;

import android.database.Cursor;

/**
 * Subclasses must set tableName and return arrays with the SQL text at index 0, followed by its
 * bind arguments.
 */
public abstract class SuperModel {
	protected String tableName;

	public String getTableName() {
		return tableName;
	}

	/**
	 * 更新数据
	 * @return 更新SQL语句及其dbBinding数组
	 */
	public abstract Object[] getUpdateSql();

	/**
	 * 插入数据
	 * @return 插入SQL语句及其dbBinding数组
	 */
	public abstract Object[] getInsertSql();

	/**
	 * 删除数据
	 * @return 删除SQL语句及其dbBinding数组
	 */
	public abstract Object[] getDeleteSql();

	/**
	 * 从游标初始化数值
	 * @param cursor 游标
	 */
	public abstract void initValues(Cursor cursor);
}
