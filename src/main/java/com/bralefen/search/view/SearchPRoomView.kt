/*
 * Shows a search result for a live room as a cover image plus up to eight avatar heads, and opens
 * the room when tapped. bindRoom stores the ids and business levels that onViewClick later reads,
 * so it must run before a click can navigate. initViews looks up the heads once, after which
 * resetHeads, hideHeads and setHeadAvatar drive the cover and heads by position. The hidden flag
 * stops resetHeads from rebinding heads that hideHeads removed.
 */
package com.bralefen.search.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpUtilsLite
import com.bralefen.proom.ProomStateGetter
import com.bralefen.user.ActivitySearch
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.views.RoundHeadWithLiving

class SearchPRoomView : SearchExactView {
    private var liveId: String? = null
    private var uid: String? = null
    private var businessLevel1: String? = null
    private var businessLevel2: String? = null
    private var businessLevel3: String? = null
    /**
     * Set by hideHeads; nothing in this class sets it back to false, so once hidden the heads are
     * skipped by resetHeads from then on.
     */
    private var hidden: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * uid is the author id used for the business-room jump in onViewClick.
     */
    fun bindRoom(liveId: String?, cover: String?, source: String?, businessLevel1: String?, businessLevel2: String?, businessLevel3: String?, uid: String?) {
        bindCover(cover, source)
        this.liveId = liveId
        this.uid = uid
        this.businessLevel1 = businessLevel1
        this.businessLevel2 = businessLevel2
        this.businessLevel3 = businessLevel3
    }

    /**
     * The cover always returns to the default drawable; heads are cleared and marked not living
     * only while still shown.
     */
    fun resetHeads() {
        GlideImageLoader.getInstance().loadImage(null, getCoverView(), R.drawable.default_cover)
        if (!hidden) {
            headView1.bind(null, isLiving = false)
            headView2.bind(null, isLiving = false)
            headView3.bind(null, isLiving = false)
            headView4.bind(null, isLiving = false)
            headView5.bind(null, isLiving = false)
            headView6.bind(null, isLiving = false)
            headView7.bind(null, isLiving = false)
            headView8.bind(null, isLiving = false)
        }
    }

    fun hideHeads() {
        hidden = true
        headView1.visibility = View.GONE
        headView2.visibility = View.GONE
        headView3.visibility = View.GONE
        headView4.visibility = View.GONE
        headView5.visibility = View.GONE
        headView6.visibility = View.GONE
        headView7.visibility = View.GONE
        headView8.visibility = View.GONE
    }

    /**
     * pos 0 targets the cover and 1 to 8 the matching head; any other value, such as 9 or -1,
     * matches no branch and does nothing.
     */
    fun setHeadAvatar(pos: Int, avatar: String?) {
        if (pos == 0) {
            GlideImageLoader.getInstance().loadImage(avatar, getCoverView(), R.drawable.default_cover)
        } else {
            when (pos) {
                1 -> headView1.bind(avatar)
                2 -> headView2.bind(avatar)
                3 -> headView3.bind(avatar)
                4 -> headView4.bind(avatar)
                5 -> headView5.bind(avatar)
                6 -> headView6.bind(avatar)
                7 -> headView7.bind(avatar)
                8 -> headView8.bind(avatar)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.search_proom_layout
    }

    /**
     * Checks run in order: no network shows a toast and stops, and an empty or null liveId stops
     * silently. Only after both pass is the click event reported.
     */
    override fun onViewClick() {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.network_unavailable))
            return
        }
        if (liveId.isNullOrEmpty()) {
            return
        }
        FinderEventsManager.onSearchProomEvent("click", businessLevel1, businessLevel2, businessLevel3)
        (context as? Activity)?.let {
            val authorId = uid
            // A null uid falls through to the public-room route by liveId even for a business
            // room.
            if (ProomStateGetter.isProomBusiness(businessLevel1, businessLevel2) && authorId != null) {
                // Maps a null first source to "", while a non-empty value such as "abc" passes
                // unchanged.
                val source = if (TextUtils.isEmpty(getFirstSource())) "" else getFirstSource()
                ActivitySearch.jumpToLive(source, context, authorId, "", "search")
                return
            }
            // This route passes getFirstSource() as is, without the null-to-empty mapping above.
            val source = getFirstSource()
            ActivityJumpUtils.gotoPublicLivingRoomFromSearch(source, it, liveId, -1)
        }
    }

    private lateinit var headView1: RoundHeadWithLiving
    private lateinit var headView2: RoundHeadWithLiving
    private lateinit var headView3: RoundHeadWithLiving
    private lateinit var headView4: RoundHeadWithLiving
    private lateinit var headView5: RoundHeadWithLiving
    private lateinit var headView6: RoundHeadWithLiving
    private lateinit var headView7: RoundHeadWithLiving
    private lateinit var headView8: RoundHeadWithLiving

    override fun initViews() {
        super.initViews()
        headView1 = findViewById(R.id.iv_head1)
        headView2 = findViewById(R.id.iv_head2)
        headView3 = findViewById(R.id.iv_head3)
        headView4 = findViewById(R.id.iv_head4)
        headView5 = findViewById(R.id.iv_head5)
        headView6 = findViewById(R.id.iv_head6)
        headView7 = findViewById(R.id.iv_head7)
        headView8 = findViewById(R.id.iv_head8)
        headView1.visibility = View.VISIBLE
        headView2.visibility = View.VISIBLE
        headView3.visibility = View.VISIBLE
        headView4.visibility = View.VISIBLE
        headView5.visibility = View.VISIBLE
        headView6.visibility = View.VISIBLE
        headView7.visibility = View.VISIBLE
        headView8.visibility = View.VISIBLE

        // Heads 1, 3, 4, 5 and 8 get size 32 and head 7 gets 38; heads 2 and 6 keep the size they
        // already have.
        headView1.setHeadSize(32f)
        headView3.setHeadSize(32f)
        headView4.setHeadSize(32f)
        headView5.setHeadSize(32f)
        headView8.setHeadSize(32f)
        headView7.setHeadSize(38f)
    }

    /**
     * videoView must be non-null, or the !! throws. It is detached from any current parent first
     * because Android's addView rejects a child that already has one. It is then inserted at index
     * 0, so it draws beneath the container's other children.
     */
    fun attachRenderView(videoView: RenderTextureView?) {
        val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoView!!.parent?.let {
            (it as? ViewGroup)?.removeView(videoView)
        }
        getVideoContainer()?.addView(videoView, 0, lp)
    }

    companion object
}
