/*
 * Starts a coroutine that fetches selection video data through GetSelectionVideoInfoService and
 * hands only a successful SelectionVideoEntity to the caller's callback.
 */
package com.bralefen.live.selection

import com.bralefen.kotlin.NoParam2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.EmptyCoroutineContext

object SelectionVideoManager {

    private var loadJob: Job? = null

    fun getVideoInfo(onSuccess: (SelectionVideoEntity) -> Unit) {
        // Each call creates a fresh scope and overwrites loadJob with the new job; an earlier job
        // is not cancelled here.
        loadJob = CoroutineScope(EmptyCoroutineContext).launch {
            GetSelectionVideoInfoService.fetch(NoParam2)
            {
                // failures are ignored, only a successful result is delivered
                it.fold({ failure ->
                }, { result ->
                    onSuccess(result)
                })
            }
        }
    }

}
