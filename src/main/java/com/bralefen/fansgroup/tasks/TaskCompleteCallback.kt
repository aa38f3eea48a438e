/*
 * Callback reporting task completion through a boolean flag passed to onCompleted.
 */
package com.bralefen.fansgroup.tasks

interface TaskCompleteCallback {
    fun onCompleted(taskFlag:Boolean)
}
