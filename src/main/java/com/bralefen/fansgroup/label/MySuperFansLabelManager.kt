/*
 * Keeps the list of wearable fan labels in one shared state flow and wraps the wear and
 * cancel-wear services around it. fetchLabels fills the state; doWear and cancelCurrentWear turn
 * service callbacks into a Boolean and refetch on success, while wear and cancelWear only forward
 * the raw result.
 */
package com.bralefen.fansgroup.label

import com.engine.logfile.LogManagerLite
import com.bralefen.fansgroup.MySuperFansLogoList
import com.bralefen.fansgroup.WearFansLabelCancelService
import com.bralefen.fansgroup.WearFansLabelParams
import com.bralefen.fansgroup.WearFansLabelService
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.NoParam
import com.bralefen.kotlin.map
import com.bralefen.kotlin.onSuccess
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * 我的超级粉丝佩戴的标签管理器
 */

object MySuperFansLabelManager {

    /**
     * Starts empty, so until the first successful fetch findWornLabel returns null and
     * currentLabelFlow emits null.
     */
    private val labelsState = MutableStateFlow<List<WearAbleLabel>>(emptyList())
    val labelsFlow: Flow<List<WearAbleLabel>> = labelsState

    /**
     * With several worn items the first in list order wins; none worn gives null.
     */
    val currentLabelFlow: Flow<FansGroupLevelLabelV2.LabelData?> = labelsFlow.map { list -> list.find { it.isWear }?.labelData }

    fun fetchLabels(onResult: ((Either<Failure, List<WearAbleLabel>>) -> Unit)? = null) {
        MySuperFansLogoList.fetch(NoParam) {
            // Callers get the mapped result first; on failure the old list stays and only a log
            // line is written.
            it.map { logoList -> logoList.toWearLabels() }.also { onResult?.invoke(it) }.fold({
                LogManagerLite.getInstance().log("MySuperFansLabelManager", "get MySuperFansLogoList failed")
            }, {
                labelsState.value = it
            })
        }
    }

    /**
     * Does not refresh labelsState; a caller that needs the new worn state must call fetchLabels
     * afterwards.
     */
    fun wear(wearAbleLabel: WearAbleLabel, onResult: ((Either<Failure, Unit>) -> Unit)?) {
        WearFansLabelService.wear(WearFansLabelParams(wearAbleLabel.anchorId, wearAbleLabel.clubId)) {
            onResult?.invoke(it)
        }
    }

    /**
     * Resumes as soon as the wear call answers; the refetch started on success runs separately, so
     * labelsState may still be stale when true is returned.
     */
    suspend fun doWear(selectLabel: WearAbleLabel): Boolean = suspendCancellableCoroutine { cancellableContinuation ->
        WearFansLabelService.wear(WearFansLabelParams(selectLabel.anchorId, selectLabel.clubId)) { result ->
            result.onSuccess {
                fetchLabels()
            }
            result.fold({
                // Skips resuming when the awaiting coroutine is no longer active, e.g. after
                // cancellation.
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resume(false)
                }
            }, {
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resume(true)
                }
            })
        }
    }

    fun findWornLabel(): WearAbleLabel? {
        return labelsState.value.find { it.isWear }
    }

    fun cancelWear(wearAbleLabel: WearAbleLabel, onResult: ((Either<Failure, Unit>) -> Unit)?) {
        WearFansLabelCancelService.cancel(WearFansLabelParams(wearAbleLabel.anchorId, wearAbleLabel.clubId)) { result ->
            onResult?.invoke(result)
        }
    }

    private suspend fun doCancelWearService(currentLabel: WearAbleLabel): Boolean = suspendCancellableCoroutine { cancellableContinuation ->
        WearFansLabelCancelService.cancel(WearFansLabelParams(currentLabel.anchorId, currentLabel.clubId)) { result ->
            result.onSuccess {
                fetchLabels()
            }
            result.fold({
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resume(false)
                }
            }, {
                if (cancellableContinuation.isActive) {
                    cancellableContinuation.resume(true)
                }
            })
        }
    }

    suspend fun cancelCurrentWear(): Boolean {
        // With nothing worn in the cached list, no service call is made and false is returned.
        val currentLabel = findWornLabel() ?: return false
        return doCancelWearService(currentLabel)
    }
}
