/*
 * Renders a virtual anchor-list view as a real Android layout: a host section (avatar, nickname,
 * title, audio badge, link animation, emoticon) above a vertical list of the other anchors and a
 * count. createView inflates the layout and caches the child views in fields. It also attaches the
 * lazily built adapter, subscribes to AuchorPool changes and installs a PRoomAnchorListListener on
 * the DyContext for speaking and emoticon events. Host data comes from dyView.getHostInfo() and
 * list data from AuchorPool's sorted users, and both are pushed onto the UI thread before views
 * are touched. updateView re-applies both, and onDestroy drops the pool subscription.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.engine.glide.GlideImageLoader
import com.google.gson.Gson
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAnchorListView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.h5plugin.bean.EmoticonInfo
import com.bralefen.proom.PRoomAnchorListListener
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.views.VisibleLottieAnimationView
import com.bralefen.proom.virtualview.adapter.AuchorRvAdapter
import com.bralefen.proom.wight.HjRecyclerView
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.cache.AuchorPool
import com.bralefen.views.GoldBorderRoundedView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class DyAnchorListRenderView(
    dyContext: DyContext,
    dyView: DyAnchorListView,
    parentView: DyView?
) : DyBaseRenderView<DyAnchorListView>(dyContext, dyView, parentView) {
    /**
     * Host background; onSpeakChanged swaps it between two drawables when the host starts or stops
     * speaking.
     */
    var backgroundView: View? = null
        private set

    /**
     * Root of the host section. Clicking it opens the host's user card, and applyHostInfo makes it
     * invisible when there is no host.
     */
    private var hostContainerView: View? = null

    private var badgeView: ImageView? = null

    private var placeholderView: AppCompatTextView? = null

    var titleView: AppCompatTextView? = null
        private set

    private var nicknameView: AppCompatTextView? = null

    var avatarView: GoldBorderRoundedView? = null
        private set

    private var recyclerView: HjRecyclerView? = null

    private var countView: AppCompatTextView? = null

    var lottieView: VisibleLottieAnimationView? = null
        private set

    private var linkAnimView: ImageView? = null

    var emoticonView: ImageView? = null
        private set

    /**
     * Pending coroutine that hides the emoticon after its duration. It is cancelled before each
     * new host emoticon so that an earlier timer cannot hide the newer one.
     */
    private var emoticonHideJob: Job? = null

    /** Registered with the shared pool in createView and taken off it in onDestroy. */
    private var poolListener: AuchorPool.IResultChange? = null

    /**
     * Built on the first read of adapter, which createView triggers when attaching it to the
     * recycler; the item click listener is set once here.
     */
    private val adapterLazy = lazy {
        createAdapter(dyContext)
    }

    /**
     * Entry point for emoticon events. Any exception while parsing or binding is caught and
     * dropped, so a bad payload does not escape the UI-thread task.
     */
    private fun bindEmoji(params: JSONObject?) {
        ThreadUtils.runOnUiThread {
            runCatching { applyEmoticonInfo(params, this) }
        }
    }

    /**
     * 更新主播数量
     */
    private fun updateCount(users: List<ProomUser>) {
        // The host counts as one extra entry: three pooled users plus a host gives 4. With no
        // users and no host the count is 0 and the count view is hidden.
        val size = users.size + if (dyView.getHostInfo() != null) 1 else 0
        countView?.isVisible = size != 0
        countView?.text = size.toString()
    }

    /**
     * Delegates to adapterLazy, so every read returns the same adapter instance.
     */
    val adapter: AuchorRvAdapter? by adapterLazy

    /**
     * 刷新主播列表
     */
    fun refreshAnchors() {
        // Runs on the UI thread because it changes the adapter and the count view; it is called
        // from the pool callback and from updateView.
        ThreadUtils.runOnUiThread {
            refreshUsers(this@DyAnchorListRenderView)
        }
    }

    /**
     * 设置主持用户信息
     */
    fun setHostUser(pUserInfo: ProomUser?) {
        // Applies the host data on the UI thread; a null user hides the host section.
        ThreadUtils.runOnUiThread {
            applyHostInfo(pUserInfo, this@DyAnchorListRenderView)
        }
    }

    override fun updateView(context: Context, forceLayoutChanged: Boolean) {
        super.updateView(context, forceLayoutChanged)
        // Re-reads the host and the pooled list on every update, so both sections follow the
        // latest data.
        setHostUser(dyView.getHostInfo())
        refreshAnchors()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the exact listener instance stored in createView. If createView never ran,
        // poolListener is null and nothing is unregistered.
        poolListener?.let { AuchorPool.getInstance().unregisterResultChange(it) }
    }

    override fun createView(context: Context): View? {
        // If inflation yields null, the child lookups are skipped and the method returns null, but
        // the pool and context listeners below are still registered.
        val frameLayout =
            LayoutInflater.from(context).inflate(R.layout.live_virtual_view_proom_auchor_list, null) as FrameLayout?
        frameLayout?.let {
            val viewIdUr2 = it.findViewById<View>(R.id.viewIdUr2)
            // Host info is read at click time, so the card always matches the current host; with
            // no host the click is ignored.
            viewIdUr2.setOnClickListener { _ ->
                val hostInfo = dyView.getHostInfo()
                if (hostInfo == null) {
                    return@setOnClickListener
                }
                dyContext.showUserCard(hostInfo, 1);
            }
            hostContainerView = viewIdUr2
            avatarView = it.findViewById<GoldBorderRoundedView>(R.id.viewIdUt2)
            badgeView = it.findViewById<ImageView>(R.id.At)
            placeholderView = it.findViewById<AppCompatTextView>(R.id.e20)
            titleView = it.findViewById<AppCompatTextView>(R.id.W10)
            backgroundView = it.findViewById(R.id.H9)
            nicknameView = it.findViewById<AppCompatTextView>(R.id.a20)
            recyclerView = it.findViewById<HjRecyclerView>(R.id.viewIdUR)

            val viewIdV10 = it.findViewById<AppCompatTextView>(R.id.viewIdV10)
            // Tapping the count opens the full anchor list through the context.
            viewIdV10?.setOnClickListener { _ ->
                dyContext.showAnchorList()
            }
            countView = viewIdV10

            // The speaking animation is configured once here; onSpeakChanged and applyHostInfo
            // only change its visibility afterwards.
            lottieView = it.findViewById<VisibleLottieAnimationView>(R.id.viewIdUs)?.apply {
                setAnimation(R.raw.a)
                repeatMode = 1
                repeatCount = -1
            }

            linkAnimView = it.findViewById<ImageView>(R.id.Ft)
            emoticonView = it.findViewById<ImageView>(R.id.Ms)
        }

        recyclerView?.let {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            // Reading adapter here forces the lazy adapter to be created.
            it.adapter = this.adapter
            it.layoutManager = layoutManager
        }

        // Any change in the shared pool triggers a full list refresh. The listener is kept so
        // onDestroy can unregister the same instance.
        AuchorPool.getInstance().registerResultChange(object : AuchorPool.IResultChange {
            override fun onResultChange(mList: List<AuchorBean>) {
                refreshAnchors()
            }
        }.also { poolListener = it })

        // This one listener handles the speaking-state events and method calls that arrive through
        // the context.
        dyContext.setAnchorListListener(object : PRoomAnchorListListener {
            override fun onSpeakChanged(uid: String, speak: Boolean) {
                ThreadUtils.runOnUiThread {
                val hostUser = dyView.getHostInfo()
                // Speaking events for the host change the host section. Every other uid is passed
                // to the adapter to update that row.
                if (hostUser?.sameUser(uid) == true) {
                    if (speak) {
                        // While speaking, the speaking background and animation are shown and the
                        // title is hidden; when speaking stops, all three are reversed.
                        backgroundView?.setBackgroundResource(R.drawable.U)
                        lottieView?.let { GlideImageLoader.getInstance().loadResource(R.drawable.hb, it) }
                        lottieView?.visibility = View.VISIBLE
                        titleView?.visibility = View.GONE
                    } else {
                        lottieView?.visibility = View.GONE
                        titleView?.visibility = View.VISIBLE
                        backgroundView?.setBackgroundResource(R.drawable.T)
                    }
                } else {
                    adapter?.updateSpeaking(uid, speak)
                }
                }
            }

            override fun onCallMethod(context: Context, method: String?, params: JSONObject?) {
                runCatching {
                    // Only setEmoticonInfo is handled; other method names are ignored, and
                    // exceptions are swallowed by runCatching.
                    when (method) {
                        "setEmoticonInfo" -> {
                            bindEmoji(params)
                        }
                    }
                }
            }
        })

        // Links the list's scrolling to the context's scroll controller.
        dyContext.scrollController.let {
            recyclerView?.setScrollController(it)
        }

        return frameLayout
    }

    companion object {
        private fun refreshUsers(
            view: DyAnchorListRenderView
        ) {
            // A null pool list leaves the adapter and the count unchanged.
            val userList = AuchorPool.getInstance().sortedUsers
            userList?.let { users ->
                view.adapter?.setList(users)
                view.updateCount(users)
            }
        }

        private fun applyHostInfo(
            user: ProomUser?,
            view: DyAnchorListRenderView
        ) {
            LivingLog.log(
                "DyAnchorListRenderView",
                "setHostInfo = $user - ${view.avatarView} - ${Thread.currentThread().name}"
            )
            // With a user, fills the host section, hides the placeholder text and shows the title.
            user?.let {
                view.avatarView?.setAuchor(it.user, true)
                view.nicknameView?.text = it.user?.nickname
                view.placeholderView?.isGone = true
                view.titleView?.text = it.title
                view.titleView?.isVisible = true

                val linkVoice = it.user?.equipments?.activity?.link_voice?.url_animation
                // The link animation view is hidden when the animation url is null or empty;
                // otherwise it is loaded from that url.
                view.linkAnimView?.isGone = linkVoice.isNullOrEmpty()
                it.user?.equipments?.activity?.link_voice?.url_animation?.let { animUrl ->
                    GlideImageLoader.getInstance().loadImage(animUrl, view.linkAnimView!!)
                }

                view.badgeView?.let { flagView ->
                    flagView.isInvisible = it.link_id.isNullOrEmpty()
                    flagView.setBackgroundResource(
                        if (it.isProomOpenAudio() && it.isProomAllowAudio()) {
                            R.drawable.b5
                        } else {
                            R.drawable.g
                        }
                    )
                }

                // The speaking animation is forced off when audio is not both opened and allowed.
                // It is never turned on here, only by onSpeakChanged.
                if (!(it.isProomOpenAudio() && it.isProomAllowAudio())) {
                    view.lottieView?.isGone = true
                }
            }

            // Invisible rather than gone, so the host area keeps its space when there is no host.
            view.hostContainerView?.isInvisible = user == null
        }

        private fun onAdapterItemClick(
            context: DyContext,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Only ProomUser items open a user card; any other item type is ignored.
            val obj = adapter.getItem(position)
            if (obj is ProomUser) {
                context.showUserCard(obj, 1)
            }
        }

        private fun createAdapter(context: DyContext): AuchorRvAdapter {
            return AuchorRvAdapter().apply {
                this.setOnItemClickListener { adapter, itemView, position ->
                    onAdapterItemClick(context, adapter, itemView, position)
                }
            }
        }

        private fun applyEmoticonInfo(
            params: JSONObject?,
            view: DyAnchorListRenderView
        ) {
            params?.let {
                // The JSON object is passed to Gson in its string form.
                val info = Gson().fromJson(
                    it.toString(),
                    EmoticonInfo::class.java
                )
                if (info != null) {
                    if (info.sender != null) {
                        // Emoticons sent by the host show in the host section; those from any
                        // other sender go to the adapter for that sender's row.
                        if (view.dyView.getHostInfo()
                                ?.sameUser(info.sender) == true
                        ) {
                            // Cancelling first stops a running hide timer from hiding the new
                            // emoticon.
                            view.emoticonHideJob?.cancel()
                            view.emoticonView?.isVisible = true
                            info.emoticon?.let { emotion ->
                                val imageUrl = emotion.animation
                                GlideImageLoader.getInstance().loadImage(
                                    imageUrl,
                                    view.emoticonView!!,
                                    null,
                                    -1,
                                    object : RequestListener<Drawable> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<Drawable>,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            // Returning false leaves failure handling to Glide's
                                            // default behaviour.
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: Drawable,
                                            model: Any,
                                            target: Target<Drawable>?,
                                            dataSource: DataSource,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            // The hide timer starts only once the image is ready,
                                            // so loading time does not count toward the duration.
                                            view.emoticonHideJob?.cancel()
                                            view.emoticonHideJob = GlobalScope.launch(Dispatchers.Main) {
                                                // The duration is a millisecond string; "3000" hides
                                                // the emoticon after 3 seconds. A null, non-numeric
                                                // or non-positive value leaves it shown.
                                                val durationValue =
                                                    emotion.duration ?: return@launch
                                                val durationLong =
                                                    durationValue.toLongOrNull() ?: return@launch
                                                if (durationLong <= 0) {
                                                    return@launch
                                                }
                                                delay(durationLong)
                                                view.emoticonView?.isVisible = false
                                            }
                                            // Returning false lets Glide still place the drawable
                                            // into the view.
                                            return false
                                        }
                                    })
                            }
                        } else {
                            view.adapter?.bindEmoticon(info.sender, info)
                        }
                    }
                }
            }
        }
    }
}
