/*
 * Plays a PAG animation in a container and reports its progress through a listener. The animation
 * is loaded from the local path in pag.url on an IO coroutine, and its image and text slots are
 * replaced by index. Then, on the main thread, a full-size MyPAGView is added, played once, and
 * removed when it ends. The listener gets onBackgroundChanged and onPagReady on success, and
 * onPagEnd on each early exit shown or when playback ends.
 */
package com.bralefen.pag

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
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.libpag.PAGFile
import org.libpag.PAGImage
import org.libpag.PAGView
import java.io.File

/**
 * Keeps no state of its own; each display call builds its own DownloadManager and coroutines.
 */
object PagEnterManager {

    @JvmStatic
    fun display(pag: Pag?, pagContainer: ViewGroup?, listener: PagEnterListener?) {
        if (pag == null || pag.url == null) {
            LogManagerLite.getInstance().log("PagEnterManager", "pag 或 pag.url 为空")
            // onPagEnd is still posted to Main here, so the early exit calls back asynchronously
            // and on the same thread as the other paths.
            GlobalScope.launch(Dispatchers.Main) {
                listener?.onPagEnd()
            }
            return
        }

        val dm = DownloadManager()
        // Downloads are cached under the base directory, and the manager is used only by addImages
        // to fetch images that are not yet on disk.
        dm.init(DownloadConfiguration.Builder(AppEnvLite.getContext()).setCacheDir(File(FileUtilsLite.getBaseDir())).build())
        GlobalScope.launch(Dispatchers.IO) {
            // pag.url is read as a local file path, not fetched, so a missing file ends the flow
            // at once.
            val file = File(pag.url)
            if (!file.exists()) {
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onPagEnd()
                }
                return@launch
            }

            // 下载并替换 Image
            if (file.exists()) {
                // If Load gives null, the !! below throws inside the try, so an unreadable file
                // also ends in onPagEnd.
                val pagFile = PAGFile.Load(file.absolutePath)

                try {
                    // Images are replaced before texts, and both change pagFile in place before it
                    // is handed to the view.
                    addImages(dm, pag.images, pagFile!!)
                    addTexts(pag.texts, pagFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        listener?.onPagEnd()
                    }
                    return@launch
                }

                // 在 Main 线程 showPag
                withContext(Dispatchers.Main) {
                    if (pagContainer != null) {
                        val context = pagContainer.context
                        val myPAGView = MyPAGView(context)
                        val params = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                        // The background is reported before the view is added or starts playing.
                        listener?.onBackgroundChanged(pag.background)
                        myPAGView.layoutParams = params
                        pagContainer.addView(myPAGView)
                        myPAGView.setComposition(pagFile) // 加载 PAG 文件
                        // A repeat count of 1 plays the composition once, so onAnimationEnd fires
                        // after a single pass.
                        myPAGView.setRepeatCount(1)
                        myPAGView.play() // 开始播放
                        pagContainer.visibility = View.VISIBLE
                        myPAGView.visibility = View.VISIBLE
                        myPAGView.addListener(object : PAGView.PAGViewListener {
                            override fun onAnimationStart(pagView: PAGView?) {
                            }

                            override fun onAnimationEnd(pagView: PAGView?) {
                                // Removal is posted to the view's queue while onPagEnd is called
                                // directly, so the listener can run before the view leaves the
                                // container.
                                pagView?.post {
                                    removeChildView(myPAGView, pagContainer, pagView)
                                }
                                listener?.onPagEnd()
                            }

                            override fun onAnimationCancel(pagView: PAGView?) {
                            }

                            override fun onAnimationRepeat(pagView: PAGView?) {
                            }

                            override fun onAnimationUpdate(pagView: PAGView?) {
                            }
                        })
                        // This is called after play() and the listener setup, so the caller
                        // receives a view that is already playing.
                        listener?.onPagReady(myPAGView)
                    } else {
                        LogManagerLite.getInstance().log("PagEnterManager", "pagContainer 为空")
                        withContext(Dispatchers.Main) {
                            listener?.onPagEnd()
                        }
                    }
                }
            } else {
                LogManagerLite.getInstance().log("PagEnterManager", "${file.path}最终失败")
                withContext(Dispatchers.Main) {
                    listener?.onPagEnd()
                }
            }
        }
    }

    /**
     * child is the PAGView from the end callback, which is the view display added.
     */
    private fun removeChildView(myPAGView: MyPAGView, pagContainer: ViewGroup, child: View) {
        pagContainer.removeView(child)
    }

    /**
     * Only entries whose index is below numImages are applied. For example, with 2 slots, indices
     * 0 and 1 are replaced and index 2 is skipped. Each image is cached as the hash of its string
     * plus .jpg and is downloaded only when that file is absent.
     */
    private fun addImages(dm: DownloadManager, images: List<Pag.Image>?, pagFile: PAGFile) {
        // 下载并替换 Image
        val imagesSize = pagFile.numImages()
        if (imagesSize > 0) {
            images?.forEach { image ->
                if (image.index < imagesSize) {
                    var imgFile = File(FileUtilsLite.getPagDir() + image.image.hashCode() + ".jpg")
                    if (!imgFile.exists()) {
                        // 先下载图片
                        dm.download(imgFile, MD5FileUtil.getMD5String(image.image), image.image)
                            ?.let { downloadFailFile ->
                                LogManagerLite.getInstance().log("PagEnterManager", "${downloadFailFile.path},图片不存在${image.image}")
                                // A non-null result from download replaces imgFile, and the exists
                                // check below decides whether any file gets decoded.
                                imgFile = downloadFailFile
                            }
                    }
                    if (imgFile.exists()) {
                        val bitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                        val croppedBitmap: Bitmap?
                        if (image.circle) {
                            // The circle flag only triggers a square crop here.
                            croppedBitmap = BitmapUtilsLite.cropToSquare(bitmap)
                        } else {
                            croppedBitmap = bitmap
                        }
                        val pagImage = PAGImage.FromBitmap(croppedBitmap)
                        pagImage?.setScaleMode(3)
                        pagFile.replaceImage(image.index, pagImage)
                    }
                }
            }
        }
    }

    /**
     * This uses the same index filter as addImages, with entries at or above numTexts ignored.
     * Each applied entry edits the existing text data, so its other styling stays as loaded before
     * the text and font are overwritten.
     */
    private fun addTexts(texts: List<Pag.Text>?, pagFile: PAGFile) {
        // 替换 Text
        val textSize = pagFile.numTexts()
        if (textSize > 0) {
            texts?.forEach { text ->
                if (text.index < textSize) {
                    // 获取原始文本数据
                    val textData = pagFile.getTextData(text.index)
                    // 修改文本内容
                    textData.text = text.text

                    // 设置新字体
                    FontsConfig.applyFont(text, textData!!, null)
                    // 将修改后的文本内容应用回去
                    pagFile.replaceText(text.index, textData)
                }
            }
        }
    }

}
