package com.qihoo.qchat.saver.db;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

/**
 * 说明：本地存储管理接口；<br/>
 *
 */
public interface IDBManagerInterface {


    /**
     * DBProxy rejects a null constant before calling any manager method, so implementations always
     * receive one of these values. The selection strings DBProxy gives to query and queryHistory
     * may carry " order by" and " limit offset,count" after the where text, or start with them
     * when no where text was given.
     */
    enum TableName {
        rconversation, // 会话表
        message, // 消息表
        bizUser,//用户信息表
        bizGroup, // 群组表
        bizGroupMember // 群成员表
    }


    /**
     * 关闭数据库
     */
    void close();

    /**
     * 删除数据
     *
     * @param tableName 表名
     * @param selection 删除的where 语句
     * @param args      where 语句 所需的参数
     * @return 是否删除成功
     */
    boolean delete(TableName tableName, String selection, String[] args);

    /**
     * 删除数据
     *
     * @param tableName  表名
     * @param whereClause 删除的where 语句
     * @return 是否删除成功
     */
    boolean delete(TableName tableName, String whereClause);

    /**
     * 插入数据
     *
     * @param tableName 表名
     * @param obj       数据实体
     * @return 数据实体插入表的数据ID
     */
    long insert(TableName tableName, Object obj);

    /**
     * 批量插入
     *
     * @param tableName 表名
     * @param obj       数据实体对象集合
     * @return 执行的结果
     */
    Object insertList(TableName tableName, Object obj);

    /**
     * 查询消息
     *
     * @param tableName   表名
     * @param selection   查询的where 语句
     * @param selectionArgs 查询的参数
     * @return 查询的实体集合
     */
    List<?> query(TableName tableName,String selection,String[] selectionArgs);

    /**
     * 查询消息
     *
     *
     * @param tableName 表名
     * @param selection 查询的where 语句
     * @param selectionArgs 查询语句的参数
     * @return 查询的实体集合
     */
    List<?> queryHistory(TableName tableName,String selection,String[] selectionArgs);

   /**
    * 查询满足条件的个数
    *
    *
    * @param tableName 表名
    * @param selection 查询的where 语句
    * @param selectionArgs 查询语句的参数
    * @return 查询的实体个数
    */
    int queryCount(TableName tableName, String selection, String[] selectionArgs);



    /**
     *
     * @param tableName 表名
     * @param selection 查询的where 语句
     * @param selectionArgs 查询语句的参数
     * @param groupBy 需要groupBy的字段
     * @return HashMap<String,Integer>
     */
    HashMap<String,Integer> queryGroupCount(TableName tableName,String selection,String[] selectionArgs,String groupBy);

    /**
     * 查询满足条件的总和
     *
     *
     * @param field     求和字段
     * @param tableName 表名
     * @param selection 查询的where 语句
     * @param args      where 语句 所需的参数
     * @return 查询的实体总和
     */
    int querySum(TableName tableName, String field, String selection, String[] args);

    /**
     * 修改数据
     *
     * @param tableName  表名
     * @param values      修改后的数据
     * @param whereClause 修改数据的where语句
     * @param whereArgs   where语句的参数
     * @return true 修改修功 false 修改失败
     */
    boolean update(TableName tableName ,ContentValues values, String whereClause, String[] whereArgs);


    /**
     * 导出数据库
     */
    void exportDB();
}
