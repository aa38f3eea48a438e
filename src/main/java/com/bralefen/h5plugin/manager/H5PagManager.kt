/*
 * Plays PAG animation requests one at a time into a top or bottom container, downloading each .pag
 * file and any replacement images, swapping in texts, and reporting every stage through
 * H5PagListener. addPag moves each request to the main thread, where a play action is queued by
 * enqueuePag and a stop action is handled by removePag. playNext takes the queue head, and
 * displayPag downloads it on the IO dispatcher and then builds a MyPAGView on the main thread with
 * this manager as its PAGViewListener. Animation end, cancel or a 60-second timeout each go
 * through endPag2, which clears the current item and calls playNext again. Hide or clear-screen
 * flags refuse new requests, and insert-type requests wait until onGiftPlayOver sets
 * insertPlaying.
 */
package com.bralefen.h5plugin.manager

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.hjy.http.download.DownloadConfiguration
import com.hjy.http.download.DownloadManager
import com.bralefen.bean.comment.Pag
import com.bralefen.env.AppEnvLite
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.pag.FontsConfig
import com.bralefen.pag.MyPAGView
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.MD5FileUtil

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.libpag.PAGFile
import org.libpag.PAGFont
import org.libpag.PAGImage
import org.libpag.PAGView

/**
 * <pre>
 *     desc   : pag 播放管理类
 * </pre>
 */
class H5PagManager : PAGView.PAGViewListener {

    /**
     * pagAction is compared with actionPlay and actionStop, and PlayPagData.method with typeInsert
     * and typeNormal; timeoutMillis caps each display at 60000 ms, which is 60 s.
     */
    companion object {
        val tag = "H5PagManager"
        val actionPlay = 1  // 播放
        private const val typeInsert = 2  // 插队
        private const val typeNormal = 3  // 普通
        val actionStop = 4  // 停止
        val timeoutMillis = 60000L // 动画播放超时时长
    }

    private var listener: H5PagListener? = null // 事件监听器
    private var pagTopContainer: ViewGroup? = null // 图层布局
    private var pagBottomContainer: ViewGroup? = null // 图层布局
    /**
     * enqueuePag, removePag, clearAnimation and release2 change the queue while holding its
     * monitor.
     */
    private val pagQueue = mutableListOf<PlayPagData>() // PAG 队列
    /**
     * A non-null value means an item is being downloaded or shown. enqueuePag uses null to decide
     * whether to start playback, and displayPag compares identity with it to tell whether the item
     * was ended during its download.
     */
    private var currentPag: PlayPagData? = null   // 当前播放 的 数据
    /**
     * Set by onPagLoad once a view is playing, so the timeout, removePag, clearAnimation and
     * release2 can stop it.
     */
    private var currentView: PAGView? = null // 当前播放 的 View
    private var hidden = AtomicBoolean(false)   // 临时隐藏状态
    private var clearScreen = AtomicBoolean(false)   // 清屏状态
    private var stopped = AtomicBoolean(false)   // 停止播放PAG动画 状态
    /**
     * True after onGiftPlayOver. Insert-type entries at the queue head play only while it is true,
     * and it is reset, with onPagPlayInsertPlayOver, when a normal entry or an empty queue is
     * reached.
     */
    private var insertPlaying = AtomicBoolean(false)    // 是否允许播放插队 PAG

    // 隐藏、清屏或停止时不播放
    private val isBlocked: Boolean
        get() = hidden.get() || clearScreen.get() || stopped.get()

    // 播放超时计时任务
    private var timeoutJob: Job? = null

    /**
     * The from argument is used only in the log, and the call does nothing harmful when no timer
     * is running.
     */
    private fun cancelTimeout(from: String) {
        if (timeoutJob != null) {
            LogManager.getInstance().log(tag, "timeEnd , from = $from")
            timeoutJob!!.cancel()
        }
        timeoutJob = null
    }

    /**
     * Cancels any earlier timer so at most one runs. If the delay elapses on the main thread, the
     * current item is ended through endPag2 as if the animation had finished, which also starts
     * the next one.
     */
    private fun startTimeout() {
        LogManager.getInstance().log(tag, "timeStart")
        timeoutJob?.cancel()
        timeoutJob = GlobalScope.launch(Dispatchers.Main) {
            delay(timeoutMillis)
            LogManagerLite.getInstance().log(
                tag,
                "播放超时，自动结束 PAG 动画"
            )
            currentPag?.let {
                endPag2(currentView, it)
            }
        }
    }

    /**
     * 清理动画状态
     */
    private fun clearAnimation() {
        // The timer is cancelled first so it cannot fire endPag2 after the state below is cleared.
        cancelTimeout("doCleanAni")
        // The listener is removed before stop so that any end or cancel callback caused by
        // stopping does not reach endPag2 and start the next PAG.
        currentView?.removeListener(this)
        currentView?.stop()
        // The current item and every pending item get onPagEnd, so the caller can release whatever
        // it tied to each request.
        currentPag?.let { listener?.onPagEnd(it) }
        synchronized(pagQueue) {
            pagQueue.forEach { p ->
                listener?.onPagEnd(p)
            }
            pagQueue.clear()
        }
        if (insertPlaying.get()) {
            listener?.onPagPlayInsertPlayOver()
            insertPlaying.set(false)
        }
        pagTopContainer?.removeAllViews()
        pagBottomContainer?.removeAllViews()
        // Nulling the current item lets a later enqueuePag start fresh, and it makes an in-flight
        // displayPag see currentPag !== pag and skip showing its view.
        currentPag = null
        currentView = null
    }

    /**
     * 播放下一个 PAG
     */
    private fun playNext() {
        // Example: with queue [insert A, normal B] and insertPlaying false, nothing plays, the
        // listener gets onPagNeedPlayInsert and B waits behind A until onGiftPlayOver.
        if (pagQueue.isNotEmpty()) {
            val p = pagQueue.get(0)
            // The insert entry stays queued; onGiftPlayOver sets the flag and calls playNext again
            // when nothing is current.
            if (p.method == typeInsert && !insertPlaying.get()) {
                LogManager.getInstance().log(tag, "doNext() onPagNeedPlayInsert()")
                listener?.onPagNeedPlayInsert()
                return
            }
            // A normal entry at the head means the run of insert entries is over, so insert mode
            // is closed before it plays.
            if (p.method != typeInsert && insertPlaying.get()) {
                LogManager.getInstance().log(tag, "doNext() onPagPlayInsertPlayOver()")
                listener?.onPagPlayInsertPlayOver()
                insertPlaying.set(false)
            }
            // currentPag is set before the asynchronous display starts, so enqueuePag sees a
            // non-null value and does not start a second playback.
            currentPag = pagQueue.removeAt(0)
            LogManager.getInstance().log(tag, "doNext()")
            currentPag?.let {
                // A zIndex above 0 selects the top container, while 0 or negative selects the
                // bottom one; the listener learns the layer before display.
                if (it.zIndex > 0) {
                    listener?.onPagLayer(true)
                    displayPag(it, pagTopContainer)
                } else {
                    listener?.onPagLayer(false)
                    displayPag(it, pagBottomContainer)
                }
            }
        } else {
            // An empty queue also ends insert mode, so onPagPlayInsertPlayOver is still reported.
            if (insertPlaying.get()) {
                LogManager.getInstance().log(tag, "doNext() list is empty onPagPlayInsertPlayOver()")
                listener?.onPagPlayInsertPlayOver()
                insertPlaying.set(false)
            }
            LogManager.getInstance().log(tag, "doNext() list is empty")
        }
    }

    /**
     * 加入 Pag 到队列中
     */
    private fun enqueuePag(pag: PlayPagData) {

        // While hidden, cleared or stopped, a request is never queued and the listener gets
        // onPagEnd for it at once.
        if (isBlocked) {

            LogManager.getInstance().log(tag, "doPagPlay isHideAni() onPagEnd")
            listener?.onPagEnd(pag)

        } else {

            synchronized(pagQueue) {

                // Insert entries keep arrival order among themselves but go ahead of every normal
                // entry. Example: [I1, N1, N2] plus I2 gives index 1, so the queue becomes [I1,
                // I2, N1, N2]; with only insert entries, or none, the new one is appended.
                if (pag.method == typeInsert) {
                    // 插队的 PAG 排在第一个非插队 PAG 之前
                    if (pagQueue.size > 0) {
                        val size = pagQueue.size
                        var flag = false
                        for (i in 0 until size) {
                            val element = pagQueue[i]
                            if (element.method != typeInsert) {
                                pagQueue.add(i, pag)
                                flag = true
                                break
                            }
                        }
                        if (!flag) pagQueue.add(pag)
                    } else {
                        pagQueue.add(pag)
                    }
                } else {
                    pagQueue.add(pag)
                }

                LogManager.getInstance().log(
                    tag, "doPagPlay" +
                            " list.size = " + pagQueue.size + "，playPagData = " + (currentPag == null)
                )

                // Playback starts here only when this entry is alone and nothing is current;
                // otherwise the endPag2 to playNext chain reaches it later.
                if (pagQueue.size == 1 && currentPag == null) playNext()
            }

        }

    }

    /**
     * 根据 id 移除队列中及正在播放的 PAG
     */
    private fun removePag(pag: PlayPagData) {
        // Iterating over a copy allows removal while looping. Each queued match is removed and
        // reported through onPagCancel2 with the stop request itself, while a matching current
        // item is ended through endPag2.
        synchronized(pagQueue) {
            // 队列中的全部取消
            pagQueue.toList().forEach { p ->
                if (p.id == pag.id) {
                    pagQueue.remove(p)
                    onPagCancel2(pag)
                }
            }

            // 正在播放中的取消
            currentPag?.let { p ->
                if (pag.id == p.id) endPag2(currentView, p)
            }
        }
    }

    /**
     * 结束当前播放
     */
    private fun endPag2(view: PAGView?, data: PlayPagData) {

        // Posted to the main thread, so view removal, the state reset and playNext run there
        // whichever thread called, after the caller has returned.
        GlobalScope.launch(Dispatchers.Main) {

            LogManagerLite.getInstance().log(tag, "endPag()")

            cancelTimeout("onAnimationCancel")

            // onPagEnd is reported before the next item is started.
            listener?.onPagEnd(data)

            // The view is removed from both containers because which one holds it is not recorded.
            // A null view, from a failed download or a timeout before load, only resets state and
            // advances.
            view?.let {
                it.removeListener(this@H5PagManager)
                it.stop()
                pagTopContainer?.removeView(it)
                pagBottomContainer?.removeView(it)
                currentView = null
                currentPag = null
                playNext()
            } ?: also {
                currentView = null
                currentPag = null
                playNext()
            }

        }
    }


    /**
     * 礼物播放完毕回调
     */
    fun onGiftPlayOver() {
        // Lets playNext pass insert-type heads. If something is playing, the insert entry is
        // picked up when that item ends and endPag2 calls playNext.
        LogManager.getInstance().log(tag, "giftPlayOver() onPagNeedPlayInsert()")
        insertPlaying.set(true)
        if (currentPag == null) {
            playNext()
        }
    }

    /**
     * 加载成功回调
     */
    fun onPagLoad(pagView: PAGView) {
        LogManagerLite.getInstance().log(tag, "onLoad()")
        currentView = pagView
        listener?.onPagLoad(pagView)
    }

    /**
     * 播放取消的回调方法
     */
    fun onPagCancel2(pag: PlayPagData) {
        GlobalScope.launch(Dispatchers.Main) {
            LogManagerLite.getInstance().log(tag, "onPagCancel()")
            listener?.onPagCancel(pag)
        }
    }

    /**
     * 播放开始的回调方法
     */
    fun onPagStart2(pag: PlayPagData) {
        GlobalScope.launch(Dispatchers.Main) {
            LogManagerLite.getInstance().log(tag, "onPagStart()")
            listener?.onPagStart(pag)
        }
    }

    override fun onAnimationRepeat(pagView: PAGView?) {}

    /**
     * Reports the start for the current data; the view argument is not used.
     */
    override fun onAnimationStart(pagView: PAGView?) {
        currentPag?.let {
            onPagStart2(it)
        }
    }

    /**
     * Fires after the repeats set in displayPag. The timeout is cancelled and the finished view is
     * handed to endPag2 to remove it and advance.
     */
    override fun onAnimationEnd(pagView: PAGView?) {
        cancelTimeout("onAnimationEnd")
        currentPag?.let {
            endPag2(pagView, it)
        }
    }

    override fun onAnimationCancel(pagView: PAGView?) {
        cancelTimeout("onAnimationCancel")
        currentPag?.let {
            endPag2(pagView, it)
        }
    }

    override fun onAnimationUpdate(pagView: PAGView?) {}

    /**
     * Unlike clearAnimation, queued and current items get no onPagEnd. The listener is dropped
     * after the insert-over notice so that notice still reaches it, and the hidden and
     * clear-screen flags are left as they are.
     */
    fun release2() {

        LogManager.getInstance().log(tag, "release = $isBlocked")

        cancelTimeout("release")

        synchronized(pagQueue) {
            pagQueue.clear()
        }

        if (insertPlaying.get()) {
            LogManager.getInstance().log(tag, "release() onPagPlayInsertPlayOver()")
            listener?.onPagPlayInsertPlayOver()
            insertPlaying.set(false)
        }

        listener = null

        currentView?.removeListener(this)
        currentView?.stop()

        pagTopContainer?.removeAllViews()
        pagTopContainer = null

        pagBottomContainer?.removeAllViews()
        pagBottomContainer = null

        currentPag = null
        currentView = null

    }

    /**
     * true blocks new requests and ends everything queued or playing; false only lifts the block
     * and restarts nothing.
     */
    fun setClearScreen(isClear: Boolean) {
        this.clearScreen.set(isClear)
        if (isClear) clearAnimation()
        LogManager.getInstance().log(tag, "setClearScreen = $isClear")
    }

    /**
     * setShow lifts only the flag; anything cleared here does not come back, so new addPag calls
     * are needed.
     */
    fun setHide() {
        this.hidden.set(true)
        clearAnimation()
        LogManager.getInstance().log(tag, "setHide = " + hidden.get())
    }

    fun setListener(a: H5PagListener?) {
        this.listener = a
    }

    fun getListener(): H5PagListener? = listener

    /**
     * Must be set before playback; displayPag ends an item at once when its container is null.
     */
    fun setContainers(pagTopContainer: ViewGroup?, pagBottomContainer: ViewGroup?) {
        this.pagTopContainer = pagTopContainer
        this.pagBottomContainer = pagBottomContainer
    }

    fun setShow() {
        this.hidden.set(false)
        LogManager.getInstance().log(tag, "setShow = " + hidden.get())
    }

    /**
     * 接收要播放的 PAG 数据，并存储到队列中
     */
    fun addPag(pag: PlayPagData) {
        LogManager.getInstance().log(tag, "addPag = ${isBlocked}")
        // Queue changes and playNext run on the main thread; a pagAction other than actionPlay or
        // actionStop is ignored.
        GlobalScope.launch(Dispatchers.Main) {
            when (pag.pagAction) {
                actionPlay -> enqueuePag(pag)   // 播放 pag
                actionStop -> removePag(pag)     // 根据 id 停止播放 pag
            }
        }
    }

    /**
     * 下载并显示一个 Pag 的动画
     */
    fun displayPag(pag: PlayPagData, pagContainer: ViewGroup?) {
        LogManager.getInstance().log(tag, "display")
        // A new DownloadManager is configured per call, caching under FileUtilsLite.getBaseDir(),
        // and is reused for the image downloads below.
        val downloadManager = DownloadManager()
        val configuration: DownloadConfiguration =
            DownloadConfiguration.Builder(AppEnvLite.getContext())
                .setCacheDir(File(FileUtilsLite.getBaseDir()))
                .build()
        downloadManager.init(configuration)
        GlobalScope.launch(Dispatchers.IO) {
            LogManager.getInstance().log(tag, "display download")

            // 下载 Pag 文件
            val finalFileName = pag.url?.hashCode() ?: 0
            var pagFile: File = File("${FileUtilsLite.getPagDir()}${finalFileName}.pag")
            if (!pagFile.exists()) {
                val downloaded = downloadManager.download(
                    pagFile,
                    MD5FileUtil.md5(pag.url),
                    pag.url
                )
                if (downloaded != null) {
                    pagFile = downloaded
                } else {
                    LogManagerLite.getInstance().log(
                        tag,
                        "${pagFile.path}不存在，且下载模块出现问题${pag.url}"
                    )
                }
            }

            // Reached whether the file came from the cache or from a fresh download.
            if (pagFile.exists()) {
                LogManagerLite.getInstance().log(
                    tag, "${pagFile.path},存在${pag.url}"
                )
                // 替换 pag 文件的内容
                val pagFile2 = PAGFile.Load(pagFile.absolutePath)
                // A failed image or text replacement ends the item only if it is still current, so
                // an item cleared during download does not end whatever is playing now.
                try {
                    // 图片
                    replaceImages(downloadManager, pag.images, pagFile2)
                    // 文字
                    replaceTexts(pag.texts, pagFile2)
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogManager.getInstance().log(tag, "display error ${LivingLog.getStackTraceString(e)}")
                    // 下载期间已结束或清除的 PAG 不再结束当前播放
                    if (currentPag === pag) endPag2(null, pag)
                    return@launch
                }

                // 显示内容
                withContext(Dispatchers.Main) {
                    // 下载期间已结束或清除的 PAG 不再显示
                    if (currentPag !== pag) return@withContext
                    LogManager.getInstance().log(tag, "display pagContainer = ${pagContainer == null}")
                    if (pagContainer != null) {
                        val context = pagContainer.context
                        val pagView = MyPAGView(context)
                        pagView.setScaleMode(pag.scaleMode)
                        val layoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )

                        val width: Int
                        val height: Int

                        // Sizes are always scaled from the shorter container side against a
                        // 375-unit design width. For a landscape container the sides are swapped,
                        // and the default mode centres horizontally instead of using margins.
                        val needCenterHorizontal =
                            if (pagContainer.width > pagContainer.height) {
                                width = pagContainer.height
                                height = pagContainer.width
                                true
                            } else {
                                width = pagContainer.width
                                height = pagContainer.height
                                false
                            }

                        // Example for a 1080x2340 container with pag.width 300 and pag.height 200:
                        // 1080*300/375 = 864 px wide and 1080*200/375 = 576 px tall. Height also
                        // scales by width, which keeps the aspect ratio; "full" fills the
                        // container.
                        when (pag.renderMode) {
                            "center" -> {
                                val afterW = width * pag.width
                                val afterH = width * pag.height
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                                layoutParams.width = (afterW / 375).toInt()
                                layoutParams.height = (afterH / 375).toInt()
                                pagView.layoutParams = layoutParams
                            }
                            "full" -> pagView.layoutParams = layoutParams
                            "bottom" -> {
                                val afterW = width * pag.width
                                val afterH = width * pag.height
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                layoutParams.width = (afterW / 375).toInt()
                                layoutParams.height = (afterH / 375).toInt()
                                pagView.layoutParams = layoutParams
                            }
                            else -> {
                                val afterW = width * pag.width
                                val afterH = width * pag.height
                                layoutParams.width = (afterW / 375).toInt()
                                layoutParams.height = (afterH / 375).toInt()
                                if (needCenterHorizontal) {
                                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                } else {
                                    // Margins scale the same way: with left 30 and width 1080,
                                    // 1080*30/375 = 86.4, which truncates to 86 px.
                                    layoutParams.leftMargin = (width * pag.left / 375).toInt()
                                    layoutParams.topMargin = (width * pag.top / 375).toInt()
                                }
                                pagView.layoutParams = layoutParams
                            }
                        }

                        // The listener is attached before play so onAnimationStart reaches this
                        // manager. onPagLoad records the view, and the timer starts only once
                        // playback has begun.
                        pagContainer.addView(pagView)
                        pagView.addListener(this@H5PagManager)
                        pagView.setComposition(pagFile2)
                        pagView.setRepeatCount(pag.repeatCount)
                        pagView.play()
                        pagView.visibility = View.VISIBLE

                        onPagLoad(pagView)

                        startTimeout()
                    } else {
                        LogManagerLite.getInstance().log(
                            tag, pagFile.path + "最终失败"
                        )
                        endPag2(null, pag)
                    }
                }
            } else {
                LogManagerLite.getInstance().log(
                    tag, pagFile.path + "最终失败"
                )
                if (currentPag === pag) endPag2(null, pag)
            }
        }
    }

    private fun replaceImages(
        downloadManager: DownloadManager,
        images: List<Pag.Image>?,
        pagFile2: PAGFile
    ) {
        // Entries whose index is not below numImages are skipped. A failed download is only
        // logged, and the image in the file stays as it is.
        val n = pagFile2.numImages()
        if (n > 0) {
            images?.forEach { info ->
                if (info.index < n) {
                    // 下载图片文件
                    var imageFile = File("${FileUtilsLite.getPagDir()}${info.image.hashCode()}.jpg")
                    if (!imageFile.exists()) {
                        val downloaded = downloadManager.download(
                            imageFile,
                            MD5FileUtil.md5(info.image),
                            info.image
                        )
                        if (downloaded != null) {
                            LogManagerLite.getInstance().log(
                                tag,
                                "${downloaded.path},图片不存在${info.image}"
                            )
                            imageFile = downloaded
                        }
                    }

                    if (imageFile.exists()) {
                        var bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                        // With circle set, the bitmap passes through BitmapUtilsLite.cropToSquare
                        // before it becomes a PAGImage.
                        if (info.circle) { // 圆形处理
                            bitmap = BitmapUtilsLite.cropToSquare(bitmap)
                        }
                        val pagImage = PAGImage.FromBitmap(bitmap)
                        pagImage?.setScaleMode(3)    // 铺满
                        if (pagImage == null) {
                            LogManagerLite.getInstance().log(
                                tag,
                                "${imageFile.path},生成pagImage失败${info.image}"
                            )
                        }
                        pagFile2.replaceImage(info.index, pagImage)
                    } else {
                        LogManagerLite.getInstance().log(
                            tag, "${imageFile.path},图片下载失败${info.image}"
                        )
                    }
                }
            }
        }
    }

    /**
     * Entries whose index is not below numTexts are skipped. Each kept entry reads the layer's
     * text data, sets the new text, lets FontsConfig.applyFont choose the font with the registered
     * number font available, and writes the data back.
     */
    private fun replaceTexts(texts: List<Pag.Text>?, pagFile2: PAGFile) {
        val n = pagFile2.numTexts()
        if (n > 0) {
            // Registered from app assets on every call where the file has at least one text layer.
            val numberFont = PAGFont.RegisterFont(
                AppEnvLite.getContext().assets,
                "fonts/redpack_number.ttf"
            )
            texts?.forEach { info ->
                if (info.index < n) {
                    val pagTextData = pagFile2.getTextData(info.index)
                    pagTextData.text = info.text
                    FontsConfig.applyFont(
                        info,
                        pagTextData,
                        numberFont
                    )
                    pagFile2.replaceText(info.index, pagTextData)
                }
            }
        }
    }

}
