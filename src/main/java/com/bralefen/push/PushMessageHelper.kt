/*
 * Deduplicates incoming pushes by trace id before handing them to a caller-supplied dispatcher.
 * Every check runs as a coroutine on one lazily created single-thread executor, so database
 * lookups run one at a time in submission order. A push whose trace id already exists in the
 * PushBean table is not dispatched; that path prunes old records instead. This file never inserts
 * pushBean itself.
 */
package com.bralefen.push

import com.engine.logfile.logMessage
import com.bralefen.manager.DbManager
import com.bralefen.push.bean.PushBean
import com.lidroid.xutils.db.sqlite.Selector
import com.lidroid.xutils.db.sqlite.WhereBuilder

import java.util.concurrent.Executors

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

private const val TAG = "PushDispatch"

/**
 * Holds only the most recently launched job; each call overwrites it.
 */
private var dispatchJob: Job? = null

private val dispatcherLazy by lazy {
    createDispatcher()
}

private val dispatcher
    get() = dispatcherLazy

private fun createDispatcher(): ExecutorCoroutineDispatcher {
    return Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}

/**
 * The lock covers only logging and scheduling, because launch returns at once. The count query and
 * dispatchPush run later on the worker thread, so the callback must tolerate running off the main
 * thread.
 */
@Synchronized
fun checkPushBeanAndDispatch(dbManager: DbManager, pushBean: PushBean, dispatchPush: (PushBean) -> Void?) {
    logMessage(TAG, "checkPushAnd Dispatch,traceId:${pushBean.mTraceid },type:${pushBean.mType }")
    dispatchJob = GlobalScope.launch(context = dispatcher) {
        val count = dbManager.countByWhere(
            PushBean::class.java,
            WhereBuilder.c("mTraceid", "=", pushBean.mTraceid)
        )
        logMessage(TAG, "pushBean count:${count},traceId:${pushBean.mTraceid },type:${pushBean.mType }")
        // A count of one or more means this trace id was already recorded, so the push is treated
        // as a repeat and dropped.
        if (count > 0) {
            val start = System.currentTimeMillis()
            trimPushRecords(dbManager)
            val cost = System.currentTimeMillis() - start
            logMessage(TAG, "deleteCost:$cost")
        } else {
            logMessage(TAG, "dispatch,traceId:${pushBean.mTraceid },type:${pushBean.mType }")
            dispatchPush(pushBean)
        }
    }
}

private fun trimPushRecords(dbManager: DbManager) {
    val mList: MutableList<PushBean> = dbManager.queryBySelector(
        Selector.from(PushBean::class.java).e("mTime")
    )
    logMessage(TAG, "list.size=" + mList.size)
    // Pruning starts at 500 rows and removes the first 100 rows in the selector's order, one
    // delete statement each. For example, 520 rows leaves 420; 499 rows deletes nothing.
    if (mList.size >= 500) {
        for (i in 0 until 100) {
            if (mList.size > i) {
                dbManager.deleteByWhere(
                    PushBean::class.java,
                    WhereBuilder.c("_id", "=", mList[i]._id)
                )
                logMessage(TAG, "delete push id:" + mList[i]._id)
            }
        }
    }
}
