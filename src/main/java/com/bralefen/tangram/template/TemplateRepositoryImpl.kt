/*
 * Supplies the template set for a key from the first source that has it: memory, then the key's
 * directory on disk, then a download through the injected service. Results from disk or from a
 * download are stored in TemplateManager's memory map before onResult gets them, so a later call
 * for the same key answers at once from memory. A downloaded file is turned into templates on a
 * JobWorker task, by unzipping or by renaming according to isZip.
 */
package com.bralefen.tangram.template

import com.engine.logfile.logMessage
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.flatMap
import com.bralefen.utils.JobWorker
import java.io.File

class TemplateRepositoryImpl(private val service: GetServiceE<String, File>) {

    companion object;

    private fun handleLoadResult(
        onResult: (Either<Failure, Set<Template>>) -> Unit, params: GetTemplateParams, either: Either<Failure, Set<Template>>
    ) {
        // flatMap passes a Left through unchanged and caches any Right, even an empty set.
        onResult(either.flatMap { cacheAndWrap(params, it) })
    }

    private fun cacheAndWrap(params: GetTemplateParams, result: Set<Template>): Either<Failure, Set<Template>> {
        TemplateManager.cacheTemplates(key = params.key, templates = result)
        return Either.Right(result)
    }

    private fun runService(params: GetTemplateParams, onResult: (Either<Failure, Set<Template>>) -> Unit) {
        service.run(params.url) { handleServiceResult(onResult, params, it) }
    }

    private fun handleServiceResult(
        onResult: (Either<Failure, Set<Template>>) -> Unit,
        params: GetTemplateParams,
        result: Either<Failure, File>,
    ) {
        // A failed download goes straight to onResult, while a downloaded file is processed on a
        // JobWorker task.
        result.fold(fnL = { invokeFailure(onResult, it) }, fnR = { submitFileTask(params, onResult, it) })
    }

    private fun invokeFailure(onResult: (Either<Failure, Set<Template>>) -> Unit, failure: Failure) =
        onResult(Either.Left(failure))

    private fun submitFileTask(
        params: GetTemplateParams, onResult: (Either<Failure, Set<Template>>) -> Unit, file: File,
    ) {
        JobWorker.submit(object : JobWorker.Task<Set<Template>?>() {
            override fun doInBackground(): Set<Template>? {
                val templates = if(params.isZip){
                    TemplateManager.processNewFile(params.key, file)
                }else{
                    TemplateManager.processNewUnZipFile(params.key, file)
                }
                return templates
            }

            override fun onComplete(result: Set<Template>?) {
                // An empty set, which is what every processing failure returns, is not cached and
                // is reported as a NetworkConnection failure.
                result?.takeIf { it.isNotEmpty() }?.also {
                    TemplateManager.cacheTemplates(key = params.key, templates = it)
                    onResult(Either.Right(it))
                } ?: onResult(Either.Left(Failure.NetworkConnection()))
            }
        })
    }

    fun getTemplates(
        params: GetTemplateParams, onResult: (Either<Failure, Set<Template>>) -> Unit,
    ) {
        when (TemplateManager.getCacheState(params.key)) {
            1 -> {//从缓存中读取
                // State 1 means the key was in the map, so the !! holds unless the entry is
                // removed between the two calls.
                onResult(Either.Right(TemplateManager.getCachedTemplates(params.key)!!))
            }
            2 -> {//从本地读取，异步读取文件
                // The directory is reread even if it holds no .out files, and the empty set from
                // such a read is cached and returned as Right.
                TemplateManager.loadTemplates(params.key) { handleLoadResult(onResult, params, it) }
            }
            else -> {//从网络读取
                runService(params, onResult)
            }
        }
    }

    /**
     * Only the key is used: both the memory entry and the directory are removed, so once deletion
     * succeeds the next getTemplates for that key downloads again.
     */
    fun clearCache(params: GetTemplateParams){
        logMessage("TemplateRepositoryImpl", "clearCache:$params")
        TemplateManager.clearCache(params.key)
    }
}
