/*
 * Drives the gift-goal progress strip shown during a one-on-one PK, updating it from GiftInfo
 * snapshots passed to bind. The caller sets the tracked uid with setCurrentUid, and can also set
 * autoHide and the animation type; bind compares the snapshot's current_uid with that uid to
 * decide between updating the strip and closing out the previous round. When autoHide is on, a
 * main-looper Handler hides the gift tip 2 seconds after the latest status 1 or 2 update, and hide
 * cancels that timer. Bonus updates (is_bomb 1) play a pop-in animation on the boom container,
 * chosen by animationType.
 */
package com.prinono.zego.lianmaipk.view

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.utils.StringUtils
import com.prinono.zego.bean.LinkPkGetPkInfoBean

/**
 * All lookups happen once at construction, and each is assigned to a non-null type, so rootView
 * must contain every id below or construction throws.
 */
class OneByByPKViewHolder(private val rootView: View) {
    private val progressContainer: View = rootView.findViewById(R.id.c8s) // 进度条的总容器
    private val giftIcon: SimpleDraweeView = rootView.findViewById(R.id.by0,) // 礼物图标
    private val progressBar: ProgressBar = rootView.findViewById(R.id.by3) // 进度条
    private val progressText: TextView = rootView.findViewById(R.id.by4) // 进度文字
    private val boomContainer: View = rootView.findViewById(R.id.ke) // 加基础分容器
    private val giftIconAdded: SimpleDraweeView = rootView.findViewById(R.id.by1) // 加基础分礼物图标
    private val multiNumText: TextView = rootView.findViewById(R.id.by2) // 基础分
    private val addedNumText: TextView = rootView.findViewById(R.id.bxz) // 加分
    private val tipsText: TextView = rootView.findViewById(R.id.by5) // 送礼提示

    /**
     * bind treats a snapshot as the current round only when its current_uid equals this; a null
     * here matches only a null current_uid.
     */
    private var currentUid: String? = null // 当前uid
    /**
     * 0 plays anim bk and 1 plays bl; any other value makes playBoomAnimation start nothing.
     */
    private var animationType: Int = 0 // 动画类型，0或1
    private var autoHide: Boolean = false // 为true时显示送礼提示，2秒后隐藏
    /**
     * Bound to the main looper, so hideRunnable changes tipsText on the UI thread wherever the
     * post comes from.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var hideRunnable: Runnable = Runnable {
        tipsText.visibility = View.INVISIBLE
    }

    private fun showRootView() {
        rootView.visibility = View.VISIBLE
    }

    fun setAnimationType(type: Int) {
        animationType = type
    }

    fun getBoomContainer(): View {
        return boomContainer
    }

    fun getTipsText(): TextView {
        return tipsText
    }

    fun getProgressBar(): ProgressBar {
        return progressBar
    }

    fun getProgressContainer(): View {
        return progressContainer
    }

    fun getCurrentUid(): String? {
        return currentUid
    }

    /**
     * Also drops any pending hideRunnable, so an earlier timer cannot fire after the strip is
     * hidden.
     */
    fun hide() {
        tipsText.visibility = View.INVISIBLE
        rootView.visibility = View.INVISIBLE
        handler.removeCallbacks(hideRunnable)
    }

    /**
     * A max of 0 makes the next status 2 bind for another uid hide at once instead of playing the
     * finish fade, because that path needs max > 0.
     */
    fun resetProgress() {
        progressBar.max = 0
        progressBar.progress = 0
    }

    fun setAutoHide(autoHide: Boolean) {
        this.autoHide = autoHide
    }

    fun bind(gameStatus: LinkPkGetPkInfoBean.ContextBean.GiftInfo?) {
        if (gameStatus == null) return

        if (currentUid == gameStatus.current_uid) {
            showRootView()
            // Shows the remaining count: total_num 10 and current_num 3 give 7, with the bar at 3
            // of 10. Max is set before progress because ProgressBar clamps progress to the current
            // max, which may still be 0 after resetProgress.
            progressText.text = StringUtils.getString(R.string.ang, gameStatus.total_num - gameStatus.current_num)
            progressBar.max = gameStatus.total_num
            progressBar.progress = gameStatus.current_num
            tipsText.text = StringUtils.getString(R.string.anh, gameStatus.name, gameStatus.total_num)
            // 加载礼物图标
            FrescoImageLoader.getInstance().loadImage(giftIcon, gameStatus.icon, "pk")
            // Status 1 and 2 both refresh the tip; only 2 can show the bonus or fade the bar in,
            // and other values get only the updates above.
            when (gameStatus.game_status) {
                1 -> {
                    // Removing before posting restarts the timer, so the tip hides 2000 ms after
                    // the latest bind: binds at 0 and 1500 ms hide it at 3500 ms.
                    if (autoHide) {
                        tipsText.visibility = View.VISIBLE
                        // 清除上次的定时
                        handler.removeCallbacks(hideRunnable)
                        // 2秒后隐藏
                        handler.postDelayed(hideRunnable, 2000)
                    }
                }
                2 -> {
                    if (autoHide) {
                        tipsText.visibility = View.VISIBLE
                        // 清除上次的定时
                        handler.removeCallbacks(hideRunnable)
                        // 2秒后隐藏
                        handler.postDelayed(hideRunnable, 2000)
                    }
                    // 累计送礼逻辑,只在礼物送到累计的时候显示累加动画。
                    if (gameStatus.is_bomb == 1) {
                        // For example, base_num 5 and bomb_num 10 display as "5 +" and "10".
                        boomContainer.visibility = View.VISIBLE
                        playBoomAnimation()
                        FrescoImageLoader.getInstance().loadImage(giftIconAdded, gameStatus.icon, "pk")

                        multiNumText.text = "${gameStatus.base_num} +"
                        addedNumText.text = "${gameStatus.bomb_num}"
                    } else {
                        // 显示进度条容器
                        boomContainer.visibility = View.INVISIBLE
                        // Fades the bar container in over 1 s; with fillAfter false, the listener
                        // sets VISIBLE so the container stays shown after the fade.
                        val alphaAnimation = AlphaAnimation(0f, 1f)
                        alphaAnimation.duration = 1000
                        alphaAnimation.fillAfter = false
                        alphaAnimation.setAnimationListener(object : Animation.AnimationListener{
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationRepeat(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {
                                getProgressContainer().visibility = View.VISIBLE
                            }
                        })
                        progressContainer.startAnimation(alphaAnimation)
                    }
                }
            }
        } else {
            // 不为同一轮,隐藏Container
            if (gameStatus.game_status == 2 && progressBar.max > 0) {
                // A status 2 for another uid while the bar still has a max means the old round
                // just finished: show the bar full with 0 remaining, fade it out over 1 s, then
                // hide everything. In any other case, including after resetProgress, the strip
                // hides at once.
                showRootView()
                progressText.text = StringUtils.getString(R.string.ang, 0)
                progressBar.progress = progressBar.max
                // 上一轮已结束，渐隐后再隐藏
                val alpha = AlphaAnimation(1f, 0f)
                alpha.duration = 1000
                alpha.fillAfter = false
                alpha.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        hide()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
                progressContainer.startAnimation(alpha)
            } else {
                hide()
            }

        }
    }

    fun setCurrentUid(currentUid: String?) {
        this.currentUid = currentUid
    }

    // 按动画类型播放加分动画
    fun playBoomAnimation() {
        // Cancels a bonus animation that is still running, so a new bonus restarts the effect
        // instead of overlapping it.
        boomContainer.clearAnimation()

        // Both variants share this end state and use fillAfter false, so the container ends hidden
        // when the animation finishes; onAnimationStart makes it visible first in case it was
        // hidden.
        val endVisibility = View.INVISIBLE

        if (animationType == 0) {
            val animation = AnimationUtils.loadAnimation(rootView.context, R.anim.bk)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    boomContainer.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    boomContainer.visibility = endVisibility
                }
            })
            animation.fillAfter = false
            boomContainer.startAnimation(animation)
        } else if (animationType == 1) {
            val animation = AnimationUtils.loadAnimation(rootView.context, R.anim.bl)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    boomContainer.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    boomContainer.visibility = endVisibility
                }
            })
            animation.fillAfter = false
            boomContainer.startAnimation(animation)
        }

    }
}
