package com.qihoo.qchat.saver.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.saver.db.sqlcipher.SQLCipherManager;

import java.util.HashMap;
import java.util.List;

/**
 * 说明：sqlcipher代理；<br/>
 *
 */
public class DBProxy {
    /**
     * Always set by the constructor to an SQLCipherManager. Only close and exportDB check it for
     * null.
     */
    IDBManagerInterface mDBManager = null;

    public DBProxy(Context context) {
        mDBManager = new SQLCipherManager(context);
    }

    /**
     * 关闭数据库
     */
    public void close() {
        if (mDBManager != null) {
            mDBManager.close();
        }
    }

    /**
     * 导出数据库
     */
    public void exportDB() {
        if (mDBManager != null) {
            mDBManager.exportDB();
        }
    }

    /**
     * 删除数据
     *
     * @param tableName 表名
     * @param selection 删除的where 语句
     * @param whereArgs 过滤条件
     * @return true 删除成功 false 删除失败
     */
    public boolean delete(IDBManagerInterface.TableName tableName, String selection, String[] whereArgs) {
        if (tableName == null) return false;
        // Both selection and whereArgs must be non-null, otherwise nothing is deleted and false is
        // returned. A delete with no parameters needs an empty array, not null.
        if (selection == null || whereArgs == null) return false;
        return mDBManager.delete(tableName, selection, whereArgs);
    }

    /**
     * 修改数据
     *
     * @param tableName   表名
     * @param values      修改后的数据
     * @param whereClause 修改数据的where语句
     * @param whereArgs   where语句的参数
     * @return true 修改修功 false 修改失败
     */
    public boolean update(IDBManagerInterface.TableName tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (tableName == null) return false;
        return mDBManager.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * 插入数据
     *
     * @param tableName 表名
     * @param obj       数据实体
     * @return 插入的ID
     */
    public long insert(IDBManagerInterface.TableName tableName, Object obj) {
        // -1 means a null table or entity was given and the database was not touched.
        if (tableName == null || obj == null) return -1;
        return mDBManager.insert(tableName, obj);
    }

    /**
     * 批量插入
     *
     * @param tableName 表名
     * @param obj       数据实体列表
     * @return 执行的结果
     */
    public Object insertList(IDBManagerInterface.TableName tableName, Object obj) {
        if (tableName == null || obj == null) return null;
        return mDBManager.insertList(tableName, obj);
    }

    /**
     * 查询消息
     *
     * @param tableName   表名
     * @param selection   查询的where 语句
     * @param selectionArgs where 语句 所需的参数
     * @param orderBy     排序 过滤
     * @param limit       限制获取的数目
     * @return 查询的实体集合
     */
    public List<?> query(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs, String orderBy, int limit) {
        return query(tableName, selection, selectionArgs, orderBy, 0, limit);
    }

    /**
     * 查询消息
     *
     * @param tableName   表名
     * @param selection   查询的where 语句
     * @param selectionArgs where 语句 所需的参数
     * @param orderBy     排序 过滤
     * @param offset      偏移量
     * @param limit       限制获取的数目
     * @return 查询的实体集合
     */
    public List<?> query(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs, String orderBy, int offset, int limit) {
        if (tableName == null) return null;
        StringBuilder sb = new StringBuilder();
        // The where text is kept whenever it is non-empty. Without where text, or with null args,
        // the args are replaced by an empty array.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[]{};
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(selection);
        }

        // Without where text, the string passed on starts with " order by" or " limit", or is
        // empty.
        if (!TextUtils.isEmpty(orderBy)) {
            sb.append(" order by ").append(orderBy);
        }

        // Example: selection "a=?", orderBy "time desc", offset -3, limit 20 builds "a=? order by
        // time desc limit 0,20". With limit 0 or less, no limit clause is added and offset is
        // ignored.
        if (limit > 0) {
            offset = offset < 0 ? 0 : offset;
            sb.append(" limit ").append(offset).append(',').append(limit);
        }
        return mDBManager.query(tableName, sb.toString(),selectionArgs);
    }

    /**
     * 查询消息
     *
     * @param tableName   表名
     * @param selection   查询的where 语句
     * @param selectionArgs where 语句 所需的参数
     * @param orderBy     排序 过滤
     * @param limit       限制获取的数目
     * @return 查询的实体集合
     */
    public List<?> queryHistory(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs, String orderBy, int limit) {
        return queryHistory(tableName, selection, selectionArgs, orderBy, 0, limit);
    }

    /**
     * 查询消息
     *
     * @param tableName   表名
     * @param selection   查询的where 语句
     * @param selectionArgs where 语句 所需的参数
     * @param orderBy     排序 过滤
     * @param offset      偏移量
     * @param limit       限制获取的数目
     * @return 查询的实体集合
     */
    public List<?> queryHistory(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs, String orderBy, int offset, int limit) {
        if (tableName == null) return null;
        StringBuilder sb = new StringBuilder();
        // Same building rules as query; only the manager method it ends in differs.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[]{};
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(selection);
        }

        if(!TextUtils.isEmpty(orderBy)){
            sb.append(" order by ").append(orderBy);
        }

        if (limit > 0) {
            offset = offset < 0 ? 0 : offset;
            sb.append(" limit ").append(offset).append(',').append(limit);
        }
        return mDBManager.queryHistory(tableName, sb.toString(),selectionArgs);
    }

    /**
     * 查询满足条件的个数
     *
     * @param tableName 表名
     * @param selection 查询的where 语句
     * @param args      where 语句 所需的参数
     * @return 查询的实体个数
     */
    public int queryCount(IDBManagerInterface.TableName tableName, String selection, String[] args) {
        if (tableName == null) return 0;
        // Unlike query, the selection is passed on even when args are null; only the args are
        // replaced by an empty array.
        if (TextUtils.isEmpty(selection) || args == null) {
            args = new String[]{};
        }
        return mDBManager.queryCount(tableName, selection, args);
    }


   public HashMap<String,Integer> queryGroupCount(IDBManagerInterface.TableName tableName,String selection,String[] selectionArgs,String groupBy){
       if (tableName == null) return null;
       if (TextUtils.isEmpty(selection) || selectionArgs == null) {
           selectionArgs = new String[]{};
       }
       return mDBManager.queryGroupCount(tableName, selection, selectionArgs, groupBy);
   }

    /**
     * 查询满足条件的总和
     *
     * @param tableName  表名
     * @param field      求和字段
     * @param selection  查询的where 语句
     * @param args       where 语句 所需的参数
     * @return 查询的实体总和
     */
    public int querySum(IDBManagerInterface.TableName tableName, String field, String selection, String[] args) {
        if (tableName == null) return 0;
        if (TextUtils.isEmpty(selection) || args == null) {
            args = new String[]{};
        }
        return mDBManager.querySum(tableName, field, selection, args);
    }

    /**
     * 删除数据
     *
     * @param tableName 表名
     * @param selection 过滤条件
     * @return true 删除成功 false 删除失败
     */
    public boolean delete(IDBManagerInterface.TableName tableName, String selection) {
        if (tableName == null) return false;
        // A null selection returns false; an empty one is passed on to the manager.
        if (selection == null) return false;
        return mDBManager.delete(tableName, selection);
    }
}
