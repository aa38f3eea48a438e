package com.bralefen.pag

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.engine.logfile.LogManagerLite
import com.hjy.http.download.DownloadManager
import com.bralefen.bean.comment.Pag
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5FileUtil
import java.io.File
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * Plays a gift's PAG effect once in a container: the file is fetched into the PAG folder (a file
 * already there is reused), a view is added over the whole container and removed when the effect
 * ends. The caller gets the view to stop or remove it earlier.
 */
object PagManager {
    private const val TAG = "PagManager"

    /** Receives the view that plays the effect, once it has been added. */
    fun interface PagViewFetcher {
        fun onPagView(pagView: PAGView)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @JvmStatic
    fun showPag(
        pag: Pag?,
        container: ViewGroup?,
        pAGViewFetcher: PagViewFetcher?,
        width: Int,
        height: Int,
        isLandScape: Boolean
    ) {
        val url = pag?.url ?: return
        container ?: return
        GlobalScope.launch(Dispatchers.IO) {
            var file: File? = File("${FileUtilsLite.getPagDir()}${url.hashCode()}.pag")
            if (!file!!.exists()) {
                file = DownloadManager().download(file, MD5FileUtil.md5(url), url)
            }
            if (file == null || !file.exists()) {
                LogManagerLite.getInstance().log(TAG, "pag not available $url")
                return@launch
            }
            val composition = PAGFile.Load(file.absolutePath) ?: return@launch
            withContext(Dispatchers.Main) {
                val pagView = MyPAGView(container.context)
                pagView.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                container.addView(pagView)
                pagView.setComposition(composition)
                pagView.setRepeatCount(1)
                pagView.addListener(object : PAGView.PAGViewListener {
                    override fun onAnimationStart(view: PAGView?) {}

                    override fun onAnimationEnd(view: PAGView?) {
                        view?.post { container.removeView(view) }
                    }

                    override fun onAnimationCancel(view: PAGView?) {}

                    override fun onAnimationRepeat(view: PAGView?) {}

                    override fun onAnimationUpdate(view: PAGView?) {}
                })
                container.visibility = View.VISIBLE
                pagView.play()
                pAGViewFetcher?.onPagView(pagView)
            }
        }
    }
}
