/*
 * SQL helpers over DbManager, serialized by the shared DbUtils.i read-write lock. queryCursor
 * reads under the read lock and passes the cursor to a caller block, then closes it; execute runs
 * one statement in a transaction under the write lock. Both catch and log Exceptions from the SQL
 * work, and queryCursor then returns null.
 */
package com.bralefen.imchat.api

import android.database.Cursor
import com.engine.logfile.LogManagerLite
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.manager.DbManager
import com.lidroid.xutils.DbUtils
import com.lidroid.xutils.util.IOUtils

private const val TAG = "ContactManager"

/**
 * Builds an SQL IN list: user ids 3 and 7 give "(3,7)", while null input or no ids gives an empty
 * string with no parentheses.
 */
fun formatUserIdList(contacts: List<ContactBean?>?): String {
    val list = contacts?.mapNotNull { it?.userid }
    var userIds = list?.joinToString(",") ?: ""
    if (userIds.isEmpty()) return userIds
    return "($userIds)"
}

fun <T> queryCursor(dbManager: DbManager, sql: String, block: (Cursor?) -> T?): T? {
    var cursor: Cursor? = null
    try {
        DbUtils.i.readLock().lock()
        cursor = dbManager.rawQuery(sql)
        return block(cursor)
    } catch (e: Exception) {
        LogManagerLite.getInstance().logException(TAG, "sqlException:$sql", e)
    } finally {
        IOUtils.a(cursor)
        DbUtils.i.readLock().unlock()
    }
    return null
}

fun execute(dbManager: DbManager, sql: String) {
    var sqlException: Exception? = null
    var transactionStarted = false
    try {
        DbUtils.i.writeLock().lock()
        dbManager.getDbUtils().v().beginTransaction()
        transactionStarted = true
        dbManager.execSQL(sql)
        dbManager.getDbUtils().v().setTransactionSuccessful()
    } catch (e: Exception) {
        sqlException = e
        LogManagerLite.getInstance().logException(TAG, "sqlException:$sql", sqlException)
    } finally {
        try {
            // The transaction ends only if it began, and the nested finally still releases the
            // write lock if endTransaction throws.
            if (transactionStarted) dbManager.getDbUtils().v().endTransaction()
        } finally {
            DbUtils.i.writeLock().unlock()
        }
    }
}
