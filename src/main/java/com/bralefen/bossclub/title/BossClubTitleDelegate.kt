/*
 * Binds a club title header to a BossClubTitle and handles its entrances. Boss rank and room list
 * clicks report an analytics event and call the optional router. The help entrance opens the help
 * URL through JumpUtils.H5Inner, and edit builds a ModifyClubActivity intent that the host starts
 * through startModify. bindViews must run before bindTitle, because bindTitle dereferences
 * avatarView with !!. The click handlers and onModifyResult act only on the title that bindTitle
 * stored. A returned name is written into that title and into the shared view model.
 */
package com.bralefen.bossclub.title

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.BossClubConstant
import com.bralefen.bossclub.R
import com.bralefen.bossclub.SharedBossClubViewModel
import com.bralefen.bossclub.main.BossClubTitle
import com.bralefen.bossclub.main.TitleJoined
import com.bralefen.bossclub.modifybossclub.ModifyClubActivity
import com.bralefen.bossclub.rank.bossrank.BossRankFragment
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils
import com.bralefen.widget.RoundCornerBitmapProgressBar

class BossClubTitleDelegate(
    private val router: BossClubRouter?,
    private val startModify: (Intent) -> Unit,
    val newShareViewModel: () -> SharedBossClubViewModel?
) {


    /**
     * The provider runs once, on first access. Every later access reuses that result, even when it
     * is null.
     */
    val shareViewModel by lazy {
        newShareViewModel()
    }

    private var clubTitle: BossClubTitle? = null

    private val imageLoader = GlideImageLoader.instance()

    /**
     * Filled in bindViews with the edit view and the manager area; bindTitle shows them only for
     * managers and skips null entries.
     */
    private var hiddenViews: List<View?> = emptyList()
    private var bossCountView: TextView? = null
    private var monthRankView: TextView? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var clickableView: View? = null
    private var levelView: TextView? = null
    private var progressBar: RoundCornerBitmapProgressBar? = null
    private var scoreView: TextView? = null
    private var widthReferenceView: View? = null
    private var editView: View? = null

    private fun reportBossListEntrance(applicationContext: Context, title: BossClubTitle) {
        EventAgentWrapper.onEvent(
            applicationContext, "BossGroupPage_BossListEntrance",
            "source", title.source
        )
    }

    private fun reportRoomListEntrance(applicationContext: Context, title: BossClubTitle) {
        EventAgentWrapper.onEvent(
            applicationContext, "BossGroupPage_RoomListEntrance",
            "source", title.source
        )
    }

    /**
     * Does nothing before bindTitle. With a null router the event is still reported, but no rank
     * screen opens.
     */
    private fun onBossRankClick(v: View) {
        clubTitle?.let {
            reportBossListEntrance(v.context.applicationContext, it)
            router?.showBossRank(
                it.toBossRankArgs()
            )
        }
    }

    /**
     * The room list opens even before a title is bound; only the analytics event needs one.
     */
    private fun onRoomListClick(v: View) {
        router?.showRoomList()
        clubTitle?.let {
            reportRoomListEntrance(v.context.applicationContext, it)
        }
    }

    private fun onJumpH5Click(v: View) {
        JumpUtils.H5Inner
            .create(BossClubConstant.helpUrl())
            .start()
    }

    /**
     * v is the edit view captured in bindViews and it is the clicked view. The event is sent even
     * without a title, with an empty source.
     */
    private fun onEditClick(v: View, it: View) {
        val context = it.context.applicationContext
        EventAgentWrapper.onEvent(
            context,
            "BossGroupPage_EditInformation",
            "source", clubTitle?.source ?: ""
        )
        clubTitle?.let {
            val intent = Intent(v.context, ModifyClubActivity::class.java)
            intent.putExtra("roomId", it.roomInfo.roomId)
            intent.putExtra("name", it.clubName)
            startModify(intent)
        }
    }

    /**
     * Only the "club_name" extra is read; when it is absent, the title and the view model keep
     * their values.
     */
    fun onModifyResult(data: Intent) {
        data.getStringExtra("club_name")?.let {
            clubTitle?.clubName = it
            shareViewModel?.clubName?.value = it
        }
    }

    fun bindViews(view: View) {
        bossCountView = view.findViewById(R.id.boss_count)
        monthRankView = view.findViewById(R.id.month_rank)
        avatarView = view.findViewById(R.id.avatar)
        nameView = view.findViewById(R.id.club_name)
        clickableView = view.findViewById<View>(R.id.h5_entrance).apply {
            setOnClickListener {
                onJumpH5Click(it)
            }
        }
        levelView = view.findViewById(R.id.level)
        progressBar = view.findViewById(R.id.progress_bar)
        scoreView = view.findViewById(R.id.progress_text)
        // Applies the font to the count, rank and level views before bindTitle sets their text.
        applyTypeface(bossCountView, monthRankView, levelView)

        view.findViewById<View>(R.id.boss_rank_entrance)
            .setOnClickListener {
                onBossRankClick(it)
            }

        view.findViewById<View>(R.id.room_list_entrance)
            .setOnClickListener {
                onRoomListClick(it)
            }

        editView = view.findViewById<View>(R.id.edit)
            .apply {
                setOnClickListener {
                    this@BossClubTitleDelegate.onEditClick(this@apply, it)
                }
            }

        // The layout width of this view is added to the name's maximum width when the manager
        // views are hidden.
        widthReferenceView = view.findViewById<View>(R.id.manager_area)

        hiddenViews = listOf(
            editView,
            widthReferenceView
        )
    }

    /**
     * Only the room id is carried over to the rank screen.
     */
    fun BossClubTitle.toBossRankArgs() =
        BossRankFragment.Companion.BossRankArgs(
            roomInfo.roomId
        )

    private fun applyTypeface(vararg textViews: TextView?) {
        val typeface = GlobalFunctionsLite.getTypeface()
        for (v in textViews) {
            v?.typeface = typeface
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindTitle(it: BossClubTitle) {
        // Stored first so that isJoined below picks the dimension for this title, and so the click
        // handlers use it.
        clubTitle = it
        bossCountView?.text = "${it.bossCount}"
        monthRankView?.text = it.monthRank
        imageLoader.load(it.avatar, avatarView!!)
        nameView?.text = it.name
        val scoreInfo = it.scoreInfo
        levelView?.text = "Lv.${scoreInfo.level}"
        val targetScore = scoreInfo.targetScore
        // Max and progress are both set from the score info. For example, score 30 and target 100
        // give a bar filled to 30 of 100 and the text "30/100".
        progressBar?.setMax(targetScore.toInt())
        val score = scoreInfo.score
        progressBar?.setProgress(score.toInt())
        scoreView?.text = "$score/${targetScore}"
        // Despite its name, this is the name view's base maximum width. A joined title and a
        // not-joined title each use their own dimension.
        val avatarWidth = nameView?.context!!
            .resources
            .getDimensionPixelOffset(
                if (isJoined()) R.dimen.club_name_max_width_joined else R.dimen.club_name_max_width_not_joined
            )

        // Non-managers don't see the manager views, so the name may take their width
        val visibility: Int
        if (it.isManager) {
            nameView?.maxWidth = avatarWidth
            visibility = View.VISIBLE
        } else {
            // For example, a base width of 200px and a manager area 80px wide let the name grow to
            // 280px. Missing layout params add nothing.
            nameView?.maxWidth = avatarWidth + (widthReferenceView?.layoutParams?.width ?: 0)
            visibility = View.GONE
        }
        for (v in hiddenViews) {
            v ?: continue
            v.visibility = visibility
        }
    }

    /**
     * Reflects the most recently bound title and is false before any bindTitle call.
     */
    fun isJoined(): Boolean {
        return clubTitle is TitleJoined
    }
}
