/*
 * Maps one row of the AccountSelect table to an object for DataAccessProxy. Each getXxxSql method
 * returns an array whose first element is the SQL text and whose other elements are the bind
 * values, in placeholder order. initValues fills the fields from the cursor's current row.
 */
package net.minerex.newapp.model;

import android.database.Cursor;

import com.orhanobut.logger.Logger;

/**
 * 帐号选择
 */
public class AccountSelect extends SuperModel {
    private int id;             //主键
    private String type;        //类型
    private String userid;      //用户ID
    private String value;       //当前值



    /**
     * <默认构造函数>
     */
    public AccountSelect() {
        // The table name is set in the no-argument constructor because
        // DataAccessProxy.getTableName learns it by creating an instance through that constructor.
        tableName = "AccountSelect";
    }

    /**
     * 取得属性id
     * 
     * @return id 获取属性值
     */
    public int getId() {
        return id;
    }

    /**
     * 设置属性id
     * 
     * @param id
     *            设置属性值
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 取得属性type
     * 
     * @return type 获取属性值
     */
    public String getType() {
        return type;
    }

    /**
     * 设置属性type
     * 
     * @param type
     *            设置属性值
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 取得属性userid
     * 
     * @return userid 获取属性值
     */
    public String getUserid() {
        return userid;
    }

    /**
     * 设置属性userid
     * 
     * @param userid
     *            设置属性值
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * 取得属性value
     * 
     * @return value 获取属性值
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置属性value
     * 
     * @param value
     *            设置属性值
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Object[] getUpdateSql() {
        // Bind values must follow the placeholders: type, userid and value for the set clause,
        // then id for the where clause.
        Object[] obj = {"update AccountSelect set type=?, userid=?, value=? where id=?;",
                type, userid, value,  id};

        return obj;
    }

    @Override
    public Object[] getInsertSql() {
        // id is neither listed nor bound, so the insert never writes it, and this object's id
        // field is not updated by the insert.
        Object[] obj = {"insert into AccountSelect (type, userid, value) values (? ,? ,?);",
                type, userid, value};

        return obj;
    }

    @Override
    public Object[] getDeleteSql() {
        Object[] obj = {"delete from AccountSelect where id=?", id};

        return obj;
    }

    @Override
    public void initValues(Cursor cursor) {
        // Each column is read only when the cursor has it, so a query that selects fewer columns
        // leaves the other fields unchanged. Any exception is logged and swallowed, so a bad row
        // gives a partly filled object instead of failing the whole query.
        try {
            if (cursor.getColumnIndex("id") >= 0) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }

            if (cursor.getColumnIndex("type") >= 0) {
                type = cursor.getString(cursor.getColumnIndex("type"));
            }

            if (cursor.getColumnIndex("userid") >= 0) {
                userid = cursor.getString(cursor.getColumnIndex("userid"));
            }

            if (cursor.getColumnIndex("value") >= 0) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception ex) {
            Logger.e("AccountSelect.initValue()", ex.toString());
        }

    }
}
