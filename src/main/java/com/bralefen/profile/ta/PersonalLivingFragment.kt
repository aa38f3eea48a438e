/*
 * Shows whether a profile's author is live. requestLiveInfo posts the author uid to the user-info
 * endpoint, and the parsed AuchorBean goes to loadLiveInfo. loadLiveInfo asks PrepareInfoManager
 * for schedule text, then picks one of three displays. The result is reported to the nearest
 * parent fragment or activity that implements Listener or ScrollableLiveTimeListener. livingId
 * links loading and tapping: it becomes nonzero only for a live author who is not the current
 * user. If the response arrives before onViewCreated, the null-safe view updates do nothing.
 */
package com.bralefen.profile.ta

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.live.prepare.PrepareInfoManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.loader.AuchorBeanParser
import com.bralefen.profile.views.LivingMoveImgView
import com.bralefen.user.UserUtilsLite

class PersonalLivingFragment : BaseFragment(), View.OnClickListener {

    private var livingContainer: FrameLayout? = null
    private var livingImageView: LivingMoveImgView? = null

    companion object {
        private const val ARG_AUTHOR_UID = "author_uid"

        /**
         * The uid is stored in arguments so it survives fragment recreation. A null or empty uid
         * is accepted, but requestLiveInfo then returns without sending a request.
         */
        fun newInstance(authorUid: String?): PersonalLivingFragment {
            val args = Bundle().also {
                it.putString(ARG_AUTHOR_UID, authorUid)
            }
            return PersonalLivingFragment().also {
                it.arguments = args
            }
        }
    }

    /**
     * Read from arguments once, on first access. Later changes to arguments are not seen.
     */
    val authorUid: String? by lazy {
        arguments?.getString(ARG_AUTHOR_UID)
    }

    /**
     * Room id for enterFullScreen; 0 means no room has been recorded, so taps do nothing.
     */
    private var livingId = 0L

    private var liveInfoLayout: RelativeLayout? = null
    private var liveTimeText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_living, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        livingContainer = view.findViewById(R.id.living_container)
        liveInfoLayout = view.findViewById(R.id.live_info_layout)
        liveTimeText = view.findViewById(R.id.live_time_text)
        livingContainer?.setOnClickListener(this)
        livingImageView = view.findViewById(R.id.living_image_view)
        // This button and the container click both go through the same enterFullScreen checks.
        view.findViewById<View>(R.id.enter_full_screen).setOnClickListener {
            enterFullScreen()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.living_container -> {
                enterFullScreen()
            }
        }
    }

    /**
     * Returns without navigating in child mode or while livingId is 0. Otherwise it opens the live
     * room, passing the id as a string with fixed source tags.
     */
    private fun enterFullScreen() {
        if (ChildModeDialogHelper.isChildMode()) {
            return
        }
        val currentId = livingId
        if (currentId == 0L) {
            return
        }
        ActivityJumpCenter.jumpToLiveRoom(
            context,
            "$livingId",
            "me_dynamic_fragment",
                "\u5168\u5c4f\u4e2a\u4eba\u9875",
            ""
        )
    }

    fun requestLiveInfo() {
        val uid = authorUid
        if (uid.isNullOrEmpty()) {
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["uid"] = uid.toString()
        params["from"] = "personal"
        // The uid and the "from" value go in the post parameters, and with_living=1 is appended to
        // the path as a query flag. Only onResponse acts on the result, so a failed request
        // changes no views.
        ModelAdapterRequest<AuchorBean>(1, HttpConstant.Login.USER_INFO + "?with_living=1").apply {
            setParser(AuchorBeanParser())
            setPostParameters(params)
            setModelListener(object : ModelRequestListener<AuchorBean> {
                override fun onAsyncResponse(response: AuchorBean?) {
                }

                override fun onResponse(response: AuchorBean?) {
                    loadLiveInfo(response)
                }

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    errmsg: String,
                    response: AuchorBean?
                ) {
                }
            })
        }.also {
            HttpClient.executeAsync(it)
        }
    }

    /**
     * Each listener is looked up on first use and then cached, so a listener host that appears
     * later is not found.
     */
    private val listenerLazy by lazy { findListener() }
    private val scrollListenerLazy by lazy { findScrollListener() }

    private fun getListener(): Listener? {
        return listenerLazy
    }

    private fun getScrollListener(): ScrollableLiveTimeListener? {
        return scrollListenerLazy
    }

    /**
     * A null bean returns at once. In the callback, liveTime is liveTimeIntroduce with a fixed
     * prefix, or else lastTimeContent unchanged, or else empty.
     */
    private fun loadLiveInfo(mAuchorBean: AuchorBean?) {
        if (mAuchorBean == null) {
            return
        }
        PrepareInfoManager.loadPrepareLiveInfo(mAuchorBean.uid, "") { liveInfoBean ->
            var liveTime = ""
            if (liveInfoBean != null) {
                if (!liveInfoBean.liveTimeIntroduce.isNullOrEmpty()) {
                    val liveTimeIntroduce = liveInfoBean.liveTimeIntroduce
                    setLiveTime(liveTimeIntroduce)
                    liveTime = "\u76f4\u64ad\u65f6\u95f4\uff1a" + liveTimeIntroduce
                } else if (!liveInfoBean.lastTimeContent.isNullOrEmpty()) {
                    liveTime = liveInfoBean.lastTimeContent.orEmpty()
                    setLiveTime(liveTime)
                }
            }
            val curUid: String? = UserUtilsLite.getUserId()
            val isMine = TextUtils.equals(curUid, mAuchorBean.uid)
            val living = mAuchorBean.living
            // Taken when the author is not live, or when the profile is the current user's own.
            // Example: living is 0, liveTimeIntroduce is "8pm" and there is no scroll listener.
            // Then liveInfoLayout shows the prefix plus "8pm", and onLiveStateChanged(true) is
            // sent even though nobody is live.
            if (living == 0L || isMine) {
                if (liveInfoBean != null && (!liveInfoBean.liveTimeIntroduce.isNullOrEmpty() || !liveInfoBean.lastTimeContent.isNullOrEmpty())) {
                    // When a scroll listener exists, it gets the schedule text and this fragment
                    // hides both of its own views.
                    if (getScrollListener() != null) {
                        getScrollListener()?.onLiveTimeChanged(liveTime)
                        getListener()?.onLiveStateChanged(false)
                        livingImageView?.visibility = View.GONE
                        liveInfoLayout?.visibility = View.GONE
                    } else {
                        getListener()?.onLiveStateChanged(true)
                        livingImageView?.visibility = View.GONE
                        liveInfoLayout?.visibility = View.VISIBLE
                        liveTimeText?.text = liveTime
                    }
                } else {
                    // Neither kind of time text exists: any text at the scroll listener is cleared
                    // and not-living is reported. This fragment's views keep their previous
                    // visibility.
                    getScrollListener()?.onLiveTimeChanged(null)
                    getListener()?.onLiveStateChanged(false)
                }
            } else {
                // Author is live and is someone else: the room id is recorded so taps work, and
                // the cover view replaces the info layout.
                livingId = living
                getScrollListener()?.onLiveTimeChanged(null)
                // Only the first wall entry is used. A null or empty wall skips loading and leaves
                // whatever image the view already had.
                val coverUrl = mAuchorBean.wall?.firstOrNull()
                if (coverUrl != null) {
                    livingImageView?.getImageView()?.let {
                        GlideImageLoader.getInstance().loadImage(coverUrl, it)
                    }
                }
                getListener()?.onLiveStateChanged(true)
                livingImageView?.visibility = View.VISIBLE
                liveInfoLayout?.visibility = View.GONE
            }
        }
    }

    // Walks up the parent fragments first, then falls back to the activity.
    private fun findListener(): Listener? {
        var parent = parentFragment
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        return if (parent is Listener) {
            parent
        } else {
            activity as? Listener
        }
    }

    /**
     * Works like findListener: the nearest ancestor fragment implementing the interface wins, then
     * the activity, otherwise null.
     */
    private fun findScrollListener(): ScrollableLiveTimeListener? {
        var parent = parentFragment
        while (parent != null && parent !is ScrollableLiveTimeListener) {
            parent = parent.parentFragment
        }
        return if (parent is ScrollableLiveTimeListener) {
            parent
        } else {
            activity as? ScrollableLiveTimeListener
        }
    }

    private fun setLiveTime(liveTime: String?) {
    }

    /**
     * Receives time text to show outside this fragment; null means clear it.
     */
    interface ScrollableLiveTimeListener {
        fun onLiveTimeChanged(liveTime: String?)
    }

    /**
     * Receives true whenever this fragment has something to show, including schedule text shown
     * while not live.
     */
    interface Listener {
        fun onLiveStateChanged(isLiving: Boolean)
    }
}
