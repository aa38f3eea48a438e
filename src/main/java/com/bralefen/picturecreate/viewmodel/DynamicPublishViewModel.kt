/*
 * Fetches AI texts for a string sent as the "urls" parameter and reports them through a callback.
 * loadAITexts sends the request through AITextsService, and handleResult takes the Either result
 * down one of two branches. On failure, a toast shows the failure message and the callback
 * receives null. On success, the callback receives the parsed list.
 */
package com.bralefen.picturecreate.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.toMessage
import com.bralefen.utils.ToastUtils

class DynamicPublishViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "DynamicPublishViewModel"

    fun loadAITexts(str: String, onSuccess: (texts: List<String>?) -> Unit) {
        AITextsService.request(AITextParam(str)) { result ->
            handleResult(onSuccess, result)
        }
    }

    private fun handleResult(
        callback: (texts: List<String>?) -> Unit,
        result: Either<Failure, AITexts>
    ) {
        result.also { ret ->
            ret.either({ failure ->
                handleFailure(callback, failure)
            }, { loadResult ->
                handleSuccess(callback, loadResult)
            })
        }
    }


    private fun handleFailure(callback: (texts: List<String>?) -> Unit, failure: Failure) {
        ToastUtils.showToast(failure.toMessage())
        callback(null)
    }

    private fun handleSuccess(callback: (texts: List<String>?) -> Unit, loadResult: AITexts) {
        // aiTexts is null when "text_list" is missing, so a null can also reach the callback on
        // success.
        callback(loadResult.aiTexts)
    }


}
