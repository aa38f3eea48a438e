/*
 * Builds and drives a room view with a header for one main user and a vertical RecyclerView list
 * of users. create() adjusts the layout's bottom offset, then builds the view. During the build,
 * createView inflates the layout, caches its child views and registers listeners on the shared
 * AuchorPool and on the layout manager. "users" and "sort" property changes feed the pool, bind
 * the pool's main user to the header and end in refreshList, which pushes the pool's sorted users
 * into the adapter and the count label. Speak and emoticon events go to the header when they
 * concern the main user and to the adapter otherwise, and release clears the pool and removes the
 * layout manager listener.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.view.ScrollController
import com.bralefen.h5plugin.bean.EmoticonInfo
import com.bralefen.proom.PRoomAnchorListListener
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.views.VisibleLottieAnimationView
import com.bralefen.proom.virtualview.adapter.AuchorRvAdapter
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDyAnchorListProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.proom.wight.HjRecyclerView
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Logger
import com.bralefen.utils.cache.AuchorPool
import com.bralefen.views.GoldBorderRoundedView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from create, which fixes the call order of
 * fixProomHeight, build and applyStyle.
 */
class ProomAuchorListView private constructor(layoutManager: ProomLayoutManager) :
    ProomBaseView<ProomDyAnchorListProps>(layoutManager) {
    companion object {
        val logger = Logger(javaClass.name)

        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyAnchorListProps,
            parentView: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomAuchorListView {
            val view = ProomAuchorListView(layoutManager)
            // Runs first so that the adjusted bottom offset is already stored in props when build
            // and applyStyle are called with them.
            view.fixProomHeight(props)
            view.build(context, props, parentView)
            view.applyStyle(props.style)
            return view
        }

        /**
         * Passes a header tap to the layout manager with the main user and the value 1, the same
         * value that list item clicks pass. Nothing happens while no main user is bound.
         */
        private fun onUserClicked(view: ProomAuchorListView, v: View) {
            view.currentUser?.let { user ->
                val manager = view.layoutManager
                manager.onUserClick(user, 1)
            }
        }

        /**
         * A tap on the count label reaches the layout listener only if one is set.
         */
        private fun onCountClicked(view: ProomAuchorListView, v: View) {
            val manager = view.layoutManager
            val listener = manager.layoutListener
            listener?.onAnchorCountClick()
        }
    }

    private var recyclerView: HjRecyclerView? = null

    var actionView1: View? = null
        private set

    var goldBorderView: GoldBorderRoundedView? = null
        private set
    private var linkIcon: ImageView? = null
    private var tipView: AppCompatTextView? = null

    var titleView: AppCompatTextView? = null
        private set

    var speakBackgroundView: View? = null
        private set

    private var nicknameView: AppCompatTextView? = null
    private var countView: AppCompatTextView? = null

    /**
     * The main user shown in the header. Only bindUser sets it, and nothing here resets it to
     * null. It decides whether speak and emoticon events go to the header or to the adapter, and
     * whether updateCount adds one.
     */
    var currentUser: ProomUser? = null
        private set

    var giftAnimationView: VisibleLottieAnimationView? = null
        private set
    private var animationIcon: ImageView? = null

    var emoticonView: ImageView? = null
        private set

    /**
     * The pending coroutine that hides the header emoticon after its duration. It is cancelled
     * before a newer emoticon is shown, so an older timer cannot hide the new one.
     */
    private var emoticonHideJob: Job? = null

    /**
     * Created on first access, which is in createView. An item click passes the tapped ProomUser
     * to the layout manager; an item of any other type is ignored.
     */
    val mAdapter: AuchorRvAdapter? by lazy {
        AuchorRvAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val data = adapter.getItem(position)
                if (data is ProomUser) {
                    layoutManager.onUserClick(data, 1)
                }
            }
        }
    }

    /**
     * Parses params into an EmoticonInfo with Gson. It shows the emoticon in the header when the
     * sender is the main user and hands it to the adapter otherwise. Null params, a null parse
     * result or a missing sender do nothing.
     */
    private fun bindEmojiInfo(params: JSONObject?) {
        if (params != null) {
            Gson().fromJson(params.toString(), EmoticonInfo::class.java)?.let { info ->
                info.sender?.let { user ->
                    val pRoomUser = currentUser
                    val isSameUser = pRoomUser?.sameUser(user) ?: false
                    if (isSameUser) {
                        // The hide timer of an earlier emoticon is stopped here so that it cannot
                        // fire while this image is still loading.
                        emoticonHideJob?.cancel()
                        emoticonView?.visibility = View.VISIBLE
                        info.emoticon?.let { emotion ->
                            LivingLog.debug("bindEmojiInfo", "ProomAuchorListView try load emotion:${emotion.animation},duration:${emotion.duration}")
                            // Both callbacks return false, so Glide goes on with its default
                            // handling of the result: it sets the drawable, or falls back on
                            // failure.
                            GlideImageLoader.getInstance().loadImage(
                                emotion.animation,
                                emoticonView!!,
                                null,
                                -1,
                                object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        LivingLog.debug("bindEmojiInfo", "ProomAuchorListView onResourceReady!!!")
                                        // hide the emoticon once its duration has passed
                                        emoticonHideJob?.cancel()
                                        // The timer starts only once the image is ready, so the
                                        // duration counts from display, not from the request. The
                                        // duration is used as milliseconds by delay; for example,
                                        // 3000 hides the view after three seconds. A null or
                                        // non-positive duration leaves the emoticon visible.
                                        emoticonHideJob = GlobalScope.launch(Dispatchers.Main) {
                                            val duration = emotion.duration ?: return@launch
                                            val mDuration = duration.toLong()
                                            if (mDuration <= 0) {
                                                return@launch
                                            }
                                            delay(mDuration)
                                            emoticonView?.visibility = View.GONE
                                        }
                                        return false
                                    }
                                }
                            )

                        }
                    } else {
                        // another user's emoticon is shown in the list
                        mAdapter?.showEmoticon(user, info)
                    }
                }
            }
        }
    }

    /**
     * Props are not bound here; the view reacts only through onPropChanged.
     */
    override fun bindProps(
        context: Context,
        props: ProomDyAnchorListProps,
        parentView: ProomViewGroup<*>?
    ) {
    }

    override fun bindRootView(rootView: ProomRootView, pObj: JSONObject) {
        super.bindRootView(rootView, pObj)
    }

    /**
     * For "users", the pool is reloaded from the layout manager's user list rather than from value
     * itself, and value only has to be non-empty. Every property, unknown ones included, ends in
     * refreshList.
     */
    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        logger.log(prop, value)
        when (prop) {
            "users" -> {
                if (value != null && value.isNotEmpty()) {
                    AuchorPool.instance.let { pool ->
                        pool.setUsers(layoutManager.userManager.userList)
                        pool.mainUser?.let { user ->
                            bindUser(user)
                        }
                    }
                }
            }
            "sort" -> {
                saveSortInfo(value)
            }
            else -> {
            }
        }
        refreshList()
    }

    /**
     * Parses a JSON array of users and stores it in the pool as the sort list. A null or empty
     * value is skipped, and any parse error is caught and printed, so onPropChanged still goes on
     * to refreshList.
     */
    private fun saveSortInfo(value: String?) {
        try {
            if (!TextUtils.isEmpty(value)) {
                val result = JSONUtils.fromJson<List<ProomUser?>>(value, object : TypeToken<List<ProomUser>>() {}.type)
                val pool = AuchorPool.instance
                val r = result as List<ProomUser?>
                pool.saveSortList(r)
                logger.log(r)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun updateCount(users: List<ProomUser>?) {
        // Counts the header user when one is bound. For example, four list users plus a main user
        // show 5, and the same four without a main user show 4. refreshList always passes a
        // non-null list.
        var count = if (currentUser != null) users?.let { it.size + 1 } else users?.size
        countView?.let {
            // The label is hidden only when the count is exactly 0.
            it.visibility = if (count == 0) View.GONE else View.VISIBLE
            it.text = "$count"
        }
    }

    /**
     * A null user leaves every header value as it was and only makes the action view INVISIBLE,
     * which keeps its layout space. A non-null user replaces currentUser and refreshes the avatar,
     * nickname and title, and hides the tip.
     */
    private fun bindUser(pUserInfo: ProomUser?) {
        logger.log(pUserInfo)
        if (pUserInfo != null) {
            currentUser = pUserInfo
            goldBorderView?.let {
                it.setAuchor(pUserInfo.user, true)
            }
            nicknameView?.text = pUserInfo.user?.nickname
            tipView?.visibility = View.GONE
            titleView?.let {
                it.text = pUserInfo.title
                it.visibility = View.VISIBLE
            }

            // The voice animation URL comes from a chain of nullable fields. The icon is shown
            // only for a non-empty URL, and the image is loaded only when the URL is non-null.
            val urlVoice = pUserInfo.user?.equipments?.activity?.link_voice?.url_animation

            animationIcon?.let {
                it.visibility = if (TextUtils.isEmpty(urlVoice)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            urlVoice?.let {
                GlideImageLoader.getInstance().loadImage(it, animationIcon!!)
            }

            linkIcon?.let {
                // INVISIBLE rather than GONE keeps the icon's space in the layout when the user
                // has no link_id.
                it.visibility = if (TextUtils.isEmpty(pUserInfo.link_id)) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                // Chooses the background from audio being both open and allowed; any other
                // combination gets the second drawable.
                it.setBackgroundResource(if (pUserInfo.isProomOpenAudio() && pUserInfo.isProomAllowAudio()) {
                    R.drawable.l3
                } else {
                    R.drawable.g
                })
            }
            // When audio is both open and allowed, the gift animation's visibility is left as it
            // is, because onSpeakChange controls it.
            if (!pUserInfo.isProomOpenAudio() || !pUserInfo.isProomAllowAudio()) {
                giftAnimationView?.visibility = View.GONE
            }
        }
        actionView1?.visibility = if (pUserInfo == null) View.INVISIBLE else View.VISIBLE
    }

    override fun createView(context: Context): View? {
        // Inflated without a parent; the caller of createView decides where the returned view is
        // attached.
        val view = LayoutInflater.from(context).inflate(R.layout.z2, null) as FrameLayout?

        val viewAction = view?.findViewById<View>(R.id.bq)
        viewAction?.setOnClickListener { it ->
            onUserClicked(
                this, it
            )
        }
        actionView1 = viewAction

        goldBorderView = view?.findViewById(R.id.Nr)
        linkIcon = view?.findViewById(R.id.Rr)
        tipView = view?.findViewById(R.id.p10)
        titleView = view?.findViewById(R.id.f10)
        speakBackgroundView = view?.findViewById(R.id.J9)
        nicknameView = view?.findViewById(R.id.k10)
        recyclerView = view?.findViewById(R.id.gR)

        val viewCount = view?.findViewById<AppCompatTextView>(R.id.e10)
        viewCount?.setOnClickListener { it ->
            onCountClicked(
                this, it
            )
        }
        countView = viewCount


        // The Lottie animation is set from a raw resource and set up to loop.
        giftAnimationView = view?.findViewById<VisibleLottieAnimationView>(R.id.or)?.apply {
            setAnimation(R.raw.a)
            repeatMode = 1
            repeatCount = -1
        }
        animationIcon = view?.findViewById(R.id.Wr)
        emoticonView = view?.findViewById(R.id.jr)

        recyclerView?.let { rv ->
            val manager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            rv.adapter = mAdapter
            rv.layoutManager = manager
        }

        // Any change in the shared pool's results re-reads its sorted users into the list.
        AuchorPool.instance.setResultChangeListener(object : AuchorPool.IResultChange {
            override fun onResultChange(mList: List<AuchorBean>) {
                refreshList()
            }
        })

        // Registers the listener that routes room events to this view; release sets it back to
        // null.
        layoutManager.setAnchorListListener(object : PRoomAnchorListListener {
            override fun onMethodCall(context: Context, method: String?, params: JSONObject?) {
                // Only "setEmoticonInfo" is handled. runCatching discards any failure, such as
                // malformed params, so one bad call does not propagate to the caller.
                runCatching {
                    when (method) {
                        "setEmoticonInfo" -> {
                            bindEmojiInfo(params)
                        }
                    }
                }
            }

            // For the main user, speaking shows the gift animation, hides the title and swaps the
            // speak background, and silence reverses all three. Other users are updated in the
            // adapter by uid.
            override fun onSpeakChange(uid: String, speak: Boolean) {
                logger.log(uid, speak)
                if (currentUser?.sameUser(uid) == true) {
                    //是自己
                    if (speak) {
                        giftAnimationView?.let {
                            GlideImageLoader.getInstance().loadResource(R.drawable.m9, it)
                        }
                        giftAnimationView?.visibility = View.VISIBLE
                        titleView?.visibility = View.GONE
                        speakBackgroundView?.setBackgroundResource(R.drawable.N)
                    } else {
                        giftAnimationView?.visibility = View.GONE
                        titleView?.visibility = View.VISIBLE
                        speakBackgroundView?.setBackgroundResource(R.drawable.M)
                    }
                } else {
                    mAdapter?.updateSpeaking(uid, speak)
                }
            }

            override fun onScrollController(viewPager: ScrollController) {
            }
        })

        // The scroll controller is passed on only if the layout manager already has one when the
        // view is created.
        layoutManager.scrollController?.let { controller ->
            recyclerView?.setScrollController(controller)
        }
        return view
    }

    override fun applyLayout(
        layoutBean: ProomDyLayoutBean,
        parentView: ProomViewGroup<*>?
    ) {
        super.applyLayout(layoutBean, parentView)
    }

    override fun onReset() {
        super.onReset()
    }

    override fun release() {
        super.release()

        // Clears the shared pool's contents and removes the anchor list listener from the layout
        // manager.
        AuchorPool.instance.clear()
        layoutManager.setAnchorListListener(null)
    }

    fun refreshList() {
        val pool = AuchorPool.instance
        val list = pool.sortedUsers
        // A null sorted list leaves both the adapter and the count label unchanged.
        if (list != null) {
            logger.log(currentUser, list)
            mAdapter?.setList(list)
            //人數控制
            updateCount(list)
        }
    }

    /**
     * Changes props in place by raising the bottom offset, and create calls it once per view. It
     * applies only when the real screen height is strictly between 2200 and 2400 px and bottom is
     * not 0. For example, a height of 2340 with bottom 100 gives 100 + (2400 − 2340) = 160.
     */
    fun fixProomHeight(props: ProomDyAnchorListProps) {
        LogManagerLite.get()
            .writeLog("fixProomListView:realHeight = ${DisplayUtils.getRealHeight()},bottom = ${props.layoutBean?.bottom}")
        Logger.logTagged(
            "proom-view",
            "fixProomListView:realHeight = ${DisplayUtils.getRealHeight()},bottom = ${props.layoutBean?.bottom}"
        )
        // screens a little shorter than 2400px get the bottom offset raised by the difference
        if (DisplayUtils.getRealHeight() != 0 && props.layoutBean?.bottom != 0
            && DisplayUtils.getRealHeight() < 2400 && DisplayUtils.getRealHeight() > 2200
        ) {
            // With no layoutBean, the condition above can still pass, but this assignment then
            // does nothing.
            val bottom = props.layoutBean?.bottom ?: 0
            props.layoutBean?.bottom = bottom + (2400 - DisplayUtils.getRealHeight())
            LogManagerLite.get().writeLog("fixProomListView:result = ${props.layoutBean?.bottom}")
            Logger.logTagged("proom-view", "fixProomListView:result = ${props.layoutBean?.bottom}")
        }
    }
}
