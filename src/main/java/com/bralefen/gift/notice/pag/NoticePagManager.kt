/*
 * Plays a PAG animation from a URL inside a host view group, with remote images and texts swapped
 * in first. display finds or downloads the composition file on the IO dispatcher and applies the
 * replacements. It then switches to the main thread to attach the view, play it once and remove it
 * when it ends. Each replacement image goes through a per-key lock on a shared disk cache. The
 * listener's onPagFinished runs when pag or its file is unavailable, when a replacement throws,
 * and when playback ends.
 */
package com.bralefen.gift.notice.pag

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.engine.logfile.LogManagerLite
import com.hjy.http.download.DownloadConfiguration
import com.hjy.http.download.DownloadManager
import com.bralefen.bean.comment.Pag
import com.bralefen.env.AppEnvLite
import com.bralefen.lashou.manager.NoticeImageCache
import com.bralefen.pag.FontsConfig
import com.bralefen.pag.MyPAGView
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5FileUtil
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.libpag.PAGFile
import org.libpag.PAGFont
import org.libpag.PAGImage
import org.libpag.PAGView

object NoticePagManager {

    private const val TAG = "NoticePagManager"

    @JvmStatic
    fun display(
        pag: Pag?,
        viewGroup: ViewGroup?,
        listener: PagListener?,
        viewWidth: Int,
        viewHeight: Int,
        isLand: Boolean
    ) {
        // A missing pag or URL still reports completion, posted to the main thread.
        if (pag == null || pag.url == null) {
            GlobalScope.launch(Dispatchers.Main) {
                listener?.onPagFinished()
            }
            return
        }

        // A new DownloadManager, rooted at the base directory, is built for each call and shared
        // by the animation download and every image download it triggers.
        val downloadManager = DownloadManager()
        val downloadConfig = DownloadConfiguration.Builder(AppEnvLite.getContext())
            .setCacheDir(File(FileUtilsLite.getBaseDir()))
            .build()
        downloadManager.init(downloadConfig)
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch(Dispatchers.IO) {
            // The file name is the URL's hashCode, so a URL fetched before reuses its file without
            // downloading again.
            var pagFile = File("${FileUtilsLite.getPagDir()}${pag.url.hashCode()}.pag")
            if (!pagFile.exists()) {
                val result = downloadManager.download(
                    pagFile,
                    MD5FileUtil.md5(pag.url),
                    pag.url
                )
                // On download failure pagFile keeps its original path, so the exists check below
                // chooses the fallback branch.
                if (result != null) {
                    pagFile = result
                } else {
                    LogManagerLite.getInstance().log(TAG, "" + pagFile.path + "不存在，且下载模块出现问题" + pag.url)
                }
            }

            if (pagFile.exists()) {
                val composition = PAGFile.Load(pagFile.absolutePath)
                try {
                    replaceImages(downloadManager, pag.images, composition)
                    replaceTexts(pag.texts, composition)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any other replacement error stops playback and only reports completion on
                    // the main thread.
                    withContext(Dispatchers.Main) {
                        listener?.onPagFinished()
                    }
                    return@launch
                }

                withContext(Dispatchers.Main) {
                    if (viewGroup != null) {
                        val pagView = MyPAGView(viewGroup.context)

                        val lp = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        listener?.onBackgroundSet(pag.background)
                        pagView.layoutParams = lp
                        viewGroup.addView(pagView)
                        pagView.setComposition(composition)
                        // The composition already holds the replaced images and texts when
                        // playback starts, and it plays a single time.
                        pagView.setRepeatCount(1)
                        pagView.play()
                        viewGroup.visibility = View.VISIBLE
                        pagView.visibility = View.VISIBLE

                        pagView.addListener(object : PAGView.PAGViewListener {
                            override fun onAnimationStart(pagView: PAGView?) {}

                            override fun onAnimationEnd(pagView: PAGView?) {
                                // The view's removal is posted to its message queue, while
                                // onPagFinished runs straight away from the callback.
                                pagView?.post {
                                    viewGroup.removeView(pagView)
                                }
                                listener?.onPagFinished()
                            }

                            override fun onAnimationCancel(pagView: PAGView?) {}

                            override fun onAnimationRepeat(pagView: PAGView?) {}

                            override fun onAnimationUpdate(pagView: PAGView?) {}
                        })
                        // The caller receives the view only after it is attached, playing and
                        // carrying its end listener.
                        listener?.onPagViewReady(pagView)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener?.onPagFinished()
                }
            }
        }

    }

    /**
     * Returns a decoded bitmap for url, either from a cached file that decodes or by downloading
     * to a temporary file and publishing it under the same key. Null means the download, publish
     * or decode failed; errors other than cancellation are logged and never thrown.
     */
    private fun loadImage(downloadManager: DownloadManager, url: String): Bitmap? {
        val cacheDirectory = FileUtilsLite.getPagDir()
        val cacheKey = url.hashCode().toString()
        // Cache reads and writes for the same key are serialized on this lock
        val cacheLock = NoticeImageCache.getLock(cacheDirectory, cacheKey)
        var tempFile: File? = null
        try {
            // The lock is released during the download, so two callers that both miss the cache
            // may each download, but publishing takes the lock again.
            synchronized(cacheLock) {
                val cached = NoticeImageCache.getCachedFile(cacheDirectory, cacheKey)
                if (cached != null) {
                    val cachedBitmap = BitmapFactory.decodeFile(cached.absolutePath)
                    if (cachedBitmap != null) {
                        return cachedBitmap
                    }
                }
            }
            // Each call downloads into its own uniquely named temporary file in the cache
            // directory, not into the cached file itself.
            tempFile = File.createTempFile("pag-image-", ".tmp", File(cacheDirectory))
            val downloaded = downloadManager.download(tempFile, MD5FileUtil.md5(url), url)
            if (downloaded == null) {
                LogManagerLite.getInstance().log(TAG, "replacement download failed key=$cacheKey")
                return null
            }
            synchronized(cacheLock) {
                val published = NoticeImageCache.publish(cacheDirectory, cacheKey, downloaded)
                if (published != null) {
                    return BitmapFactory.decodeFile(published.absolutePath)
                }
            }
            LogManagerLite.getInstance().log(TAG, "replacement image invalid key=$cacheKey")
            return null
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            LogManagerLite.getInstance().log(
                TAG,
                "replacement image failed key=$cacheKey error=${error.javaClass.simpleName}"
            )
            return null
        } finally {
            // Whatever remains of the temporary file is deleted on every exit path, including
            // early returns and the success path.
            val orphan = tempFile
            if (orphan != null && orphan.exists() && !orphan.delete()) {
                LogManagerLite.getInstance().log(TAG, "replacement temporary cleanup failed key=$cacheKey")
            }
        }
    }

    private fun replaceImages(
        downloadManager: DownloadManager,
        images: List<Pag.Image>?,
        pagFile: PAGFile
    ) {
        // Entries whose index is outside 0 to numImages minus 1 are skipped; for example, with 3
        // image layers, index 3 or -1 is ignored.
        val numImages = pagFile.numImages()
        images?.forEach { image ->
            val idx = image.index
            if (idx < 0 || idx >= numImages) {
                return@forEach
            }
            val imageUrl = image.image
            if (imageUrl.isNullOrEmpty()) {
                return@forEach
            }
            // A failed load skips only this entry, and later entries are still processed.
            var bitmap = loadImage(downloadManager, imageUrl) ?: return@forEach
            if (image.circle) {
                // Circle images are cropped to a square before being wrapped as a PAGImage.
                bitmap = BitmapUtilsLite.cropToSquare(bitmap)
            }
            val pagImage = PAGImage.FromBitmap(bitmap)
            if (pagImage != null) {
                pagImage.setScaleMode(3)
                pagFile.replaceImage(image.index, pagImage)
            } else {
                LogManagerLite.getInstance().log(TAG, "replacement image failed index=${image.index}")
            }
        }
    }

    private fun replaceTexts(texts: List<Pag.Text>?, pagFile: PAGFile) {
        val numTexts: Int = pagFile.numTexts()
        // The font asset is registered only when the composition has at least one text layer.
        if (numTexts > 0) {
            val font =
                PAGFont.RegisterFont(AppEnvLite.getContext().assets, "fonts/MFYuYi-Regular.otf")
            texts?.forEach { textRepl ->
                if (textRepl.index < numTexts) {
                    val pagText = pagFile.getTextData(textRepl.index)
                    pagText.text = textRepl.text
                    FontsConfig.applyFont(textRepl, pagText, font)
                    pagFile.replaceText(textRepl.index, pagText)
                }
            }
        }
    }
}
