/*
 * Plays a one-shot animated WebP effect together with a sender's avatar, nickname and message,
 * then detaches itself from its parent. show() derives a cache file path from the resource URL and
 * plays the effect directly if that file exists, or downloads it first. Playback is posted to the
 * UI thread and runs a single loop. The view leaves its parent either when the animation ends or
 * when a 10-second timeout fires, and removeFromParent also cancels that timeout.
 */
package com.bralefen.live.audience.rank

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.basecomponent.R as BaseR
import com.bralefen.bean.chat.ChatContributeTopInfo
import com.bralefen.gift.faceanim.DownloadGiftFileListener
import com.bralefen.network.HttpError
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.SecurityUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 用于展示贡献榜特效动画的View
 */
class ContributeRankView : RelativeLayout {

    private var effectView: ImageView? = null

    private var messageView: TextView? = null

    private var iconView: ImageView? = null

    private var avatarView: ImageView? = null

    private var nicknameView: TextView? = null

    /**
     * Holds the pending 10-second detach started by startTimeout; each call overwrites it, and
     * removeFromParent cancels whichever job was stored last.
     */
    private var timeoutJob: Job? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after any of the constructors; the layout is inflated with this view as its parent, so
     * the findViewById lookups below resolve its children.
     */
    init {
        View.inflate(context, R.layout.contribute_qiangmairen_item, this)
        effectView = findViewById(R.id.iv_effect)
        messageView = findViewById(R.id.tv_message)
        iconView = findViewById(R.id.iv_icon)
        avatarView = findViewById(R.id.iv_avatar)
        nicknameView = findViewById(R.id.tv_nickname)
    }

    /**
     * The file name is the hash of the URL, so the existence check and the download in show both
     * use the same path for one URL.
     */
    private fun buildFilePath(name: String?, resExt: String): String {
        return FileUtilsLite.getContributeRankDir() + SecurityUtils.hash(name) + "." + resExt
    }

    /**
     * A null info or an empty resourceUrl returns at once, leaving the view's visibility and
     * parent untouched.
     */
    fun show(contributeInfo: ChatContributeTopInfo?, isLandSpace: Boolean) {
        val info = contributeInfo ?: return
        val webpUrl = info.resourceUrl
        if (TextUtils.isEmpty(webpUrl)) {
            return
        }
        (layoutParams as? RelativeLayout.LayoutParams)?.let { layoutParam ->
            layoutParam.topMargin = if(isLandSpace) -DisplayUtils.getStatusBarHeight(context) else 0
            // The params are assigned back so the changed margin takes effect. In landscape the
            // negative status-bar height pulls the view up over the status bar area.
            layoutParams = layoutParam
        }
        val filePath = buildFilePath(webpUrl, "webp")
        LogManager.getInstance().log(TAG, "webpUrl:" + webpUrl + "  filePath:" + filePath)
        if (FileUtilsLite.fileExists(filePath)) {
            LogManager.getInstance().log(TAG, "filePath:" + filePath + "   exists")
            playAnimationAsync(filePath, info)
            startTimeout()
        } else {
            LogManager.getInstance().log(TAG, "filePath:" + filePath + "  not exists")
            // On success the effect plays only if the returned file exists, but the timeout starts
            // in either case, so the view still detaches after 10 seconds when nothing played.
            PreDownloadFileRequest().setFilePath(filePath).setUrl(webpUrl).setListener(object : DownloadGiftFileListener(filePath, webpUrl) {
                override fun onResponse(response: File?) {
                    LogManager.getInstance().log(TAG, "webpUrl:" + webpUrl + "  filePath:" + filePath + "  onResponse success")
                    response?.let {
                        if (it.exists()) {
                            playAnimationAsync(filePath, info)
                        }
                    }
                    startTimeout()
                }

                override fun onFailure(e: HttpError?) {
                    LogManager.getInstance().log(TAG, "webpUrl:" + webpUrl + "  filePath:" + filePath + "  onFailure ")
                    // Removing the file after a failure stops a later show from treating a partial
                    // download as cached. The view is then removed right away.
                    FileUtilsLite.deleteRecursive(filePath)
                    removeFromParent()
                }
            }).start()
        }
    }

    /**
     * Work is posted to the UI thread because this is called both from show and from the download
     * callback.
     */
    private fun playAnimationAsync(filePath: String, chatContributeTopInfo: ChatContributeTopInfo?) {
        ThreadUtils.runOnUiThread {
            LogManager.getInstance().log(TAG, "showData  start path:" + filePath + "   " + chatContributeTopInfo)
            visibility = View.VISIBLE
            chatContributeTopInfo?.let {
                messageView?.text = it.specialEffectsMsg
                GlideImageLoader.getInstance().loadImage(it.avatar, avatarView!!, BaseR.drawable.default_avatar)
                var name = it.nickname
                // Names longer than 6 characters keep their first 7 plus "...". For example,
                // "abcdefgh" (8 characters) becomes "abcdefg...".
                if (!TextUtils.isEmpty(name) && it.nickname.length > 6) {
                    name = it.nickname.substring(0, 7) + "..."
                }
                nicknameView?.text = name
            }
            // loopCount = 1 plays the effect once. The end callback hides and detaches the view,
            // and that detach also cancels the pending timeout.
            GlideImageLoader.getInstance().loadWebp(filePath, effectView!!, loopCount = 1, animationCallback = object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable) {
                    super.onAnimationEnd(drawable)
                    visibility = View.GONE
                    effectView?.clearAnimation()
                    removeFromParent()
                }
            })
        }
    }

    /**
     * When the view is already detached, parent is null, so only the job cancel has an effect.
     */
    fun removeFromParent() {
        try {
            val parent = parent as? ViewGroup
            parent?.removeView(this@ContributeRankView)
            timeoutJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The job runs in GlobalScope, not tied to the view. After 10000 ms it switches to the main
     * dispatcher to detach; if the view is already gone, parent is null and nothing happens.
     */
    fun startTimeout() {
        timeoutJob = GlobalScope.launch {
            delay(10000L)
            withContext(Dispatchers.Main) {
                try {
                    val parent = parent as? ViewGroup
                    parent?.removeView(this@ContributeRankView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private const val TAG = "ContributeRankView"
    }

}
