/*
 * Holds a clear flag and a record flag as state flows seeded from the constructor values. Both
 * getters hand out the mutable flows themselves, so any caller can write either one. setRecord
 * replaces the record value.
 */
package com.bralefen.detail.watch.live.biz.clear

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class LiveClearViewModel(
    private val initClearState: Boolean,
    private val initRecordState: Boolean,
    app: Application
) : AndroidViewModel(app) {

    private val clearState = MutableStateFlow(initClearState)

    private val recordState = MutableStateFlow(initRecordState)

    fun getClearState(): MutableStateFlow<Boolean> {
        return clearState
    }

    fun getRecordState(): MutableStateFlow<Boolean> {
        return recordState
    }

    fun setRecord(record: Boolean) {
        recordState.update { record }
    }
}
