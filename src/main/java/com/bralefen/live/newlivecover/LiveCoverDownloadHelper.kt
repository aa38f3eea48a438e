/*
 * Downloads a batch of image URLs one at a time into the temp directory and copies each into the
 * device's picture collection, then calls the listener and shows a toast on the main thread once
 * the queue is empty. saveImageFileList stores the listener and, below Android 10, asks for
 * permission first. It then hands the URLs to enqueueAndStart, which starts downloadUrl. Each
 * download callback removes the head URL and calls downloadUrl again, so the shared queue and the
 * downloading flag persist across the whole run.
 */
package com.bralefen.live.newlivecover

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.bralefen.base.permission.PermissionManager
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5Util
import com.bralefen.utils.MediaStoreCompat
import com.bralefen.utils.ToastUtils
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LiveCoverDownloadHelper {
    private val pendingUrls: Queue<String> = LinkedList()
    private var downloading: Boolean = false
    private var downloadListener: DownloadListener? = null

    /**
     * 若当前没有在下载，将图片 URL 加入待下载队列并开始下载
     */
    private fun enqueueAndStart(imageUrls: ArrayList<String>) {
        // While a run is active, a new batch is dropped rather than appended.
        if (downloading) return
        pendingUrls += imageUrls
        downloading = true
        downloadUrl()
    }

    /** 内部递归下载引擎 */
    private fun downloadUrl() {
        // Queue drained: clearing the flag lets the next batch start.
        if (pendingUrls.isEmpty()) {
            downloading = false
            GlobalScope.launch(Dispatchers.Main) {
                downloadListener?.onSuccess()
                ToastUtils.showToast(AppEnvLite.getContext(), "照片下载成功")
            }
            return
        }
        // peek leaves the URL at the head; the callbacks poll it once the request finishes.
        val url = pendingUrls.peek()
        if (!TextUtils.isEmpty(url)) {
            // 推断文件名
            val lastSlash = url.lastIndexOf("/")

            val fileName = when {
                lastSlash + 1 in 2 until url.length -> url.substring(lastSlash + 1)
                else -> ""
            }.ifEmpty { MD5Util.md5(url) }
                .let { name ->
                    val lower = name.lowercase(Locale.getDefault())
                    // The extension check ignores case; any other name gets ".jpg" added, e.g.
                    // "a.webp" becomes "a.webp.jpg".
                    if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) name
                    else "$name.jpg"
                }

            val path = File(FileUtilsLite.getTempDir(), fileName).toString()

            val httpListener = object : FileRequestListener<File> {
                override fun onAsyncResponse(response: File) {
                    MediaStoreCompat.insertImage(path, MediaStoreCompat.DIR_TYPE.PICTURE, fileName)
                    pendingUrls.poll()
                    downloadUrl()
                }

                override fun onResponse(response: File) {}
                // Failures also advance the queue, so one bad URL does not stop the rest.
                override fun onFailure(e: HttpError) {
                    pendingUrls.poll()
                    downloadUrl()
                }
            }
            PreDownloadFileRequest().setUrl(url).setFilePath(path).setListener(httpListener).start()
        } else {
            // 跳过空地址，继续下载队列中的下一个
            pendingUrls.poll()
            downloadUrl()
        }
    }

    /**
     * 保存图片到手机
     */
    fun saveImageFileList(context: Context?, imageUrls: ArrayList<String>?, listener: DownloadListener?) {
        // The listener is replaced even when the list is empty or a run is already active.
        downloadListener = listener
        if (imageUrls == null || imageUrls.isEmpty()) return
        //兼容10.0及以上系统　不需要判断读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            enqueueAndStart(imageUrls)
            return
        }
        //检查读写权限
        val permissionManager = PermissionManager()
        permissionManager.requestPermission(context, object : PermissionManager.PermissionRequstCallBack() {
            override fun onSuccess() {
                enqueueAndStart(imageUrls)
            }

            // If permission is denied, nothing is queued and the listener is not called.
            override fun onFail() {

            }
        })
    }

    interface DownloadListener {
        fun onSuccess()
    }
}
