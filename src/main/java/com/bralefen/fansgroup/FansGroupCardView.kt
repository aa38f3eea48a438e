/*
 * Shows one fan club as a card with avatar, stage icon, name, notice, level progress, fan counts
 * and chat controls. bind stores the card data, fills every view, restarts the member switcher and
 * sets the chat buttons from joinedStatus and the chat status. The click handlers set up in init
 * and the setters such as setClubName or decreaseFansCount read or change the stored data, so they
 * need bind to have run first. The switcher loop runs in the view tree's lifecycle scope; it
 * restarts on attach and is cancelled on detach.
 */
package com.bralefen.fansgroup

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.baseui.R.anim
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.chat.GroupChat
import com.bralefen.fansgroup.member.Member
import com.bralefen.fansgroup.member.ViewManagerImpl
import com.bralefen.fansgroup.tasks.GroupChatDialogInterface
import com.bralefen.fansgroup.tasks.GroupChatInterface
import com.bralefen.fansgroup.view.HorizontalProgressBarV2
import com.bralefen.network.HttpConstant
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.Utils
import com.bralefen.views.GoldBorderRoundedView
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FansGroupCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Carries everything bind needs; fansCount, fansNotice, clubName, groupChat and imChatStyle
     * are var so the card can update them in place after binding.
     */
    data class FansGroupCardClass(
        val anchorID: String,
        val clubId: String,
        val anchorName: String,
        val headerImage: String,
        val groupStageConfig: ClubInfo.StageConfig,
        var fansCount: Long,
        var fansNotice: String,
        val groupLevel: Int,
        val process: Long,
        val colonel_uid: String,
        val target: Long,
        val isMaxLevel: Boolean,
        val monthScore: Long,
        val monthRank: Long,
        var clubName: String,
        val uid: String,
        val vipInfo: Member.VipInfo?,
        var groupChat: GroupChat? = null,
        var imChatStyle: Int = 1,
        val joinedStatus: Int,
        val rankStyle: Int = 1,
        val superFansCount: Long,
        val act_url: String? = "",
    ) {

        companion object {
            /**
             * Built once from HttpConstant.HOST when the companion is first used; webUrl exposes
             * it read-only.
             */
            private val WEB_URL = "https://${HttpConstant.HOST}/web/share/banner/ssr/2020/reaLoveTeam/index.html"
            val webUrl: String get() = WEB_URL
        }

        fun hasVipInfo(): Boolean {
            return vipInfo != null
        }

        fun isAnchorSelf(): Boolean {
            return anchorID == uid
        }

        /**
         * A missing chat gives false; only status 2 counts as enabled.
         */
        fun isChatEnabled(): Boolean {
            return groupChat?.let {
                it.status == 2
            } ?: false
        }

        /**
         * Returns null rather than false when there is no chat, so callers compare the result with
         * == true.
         */
        fun isChatPending(): Boolean? {
            return groupChat?.let {
                it.status == 1
            }
        }

        /**
         * The isNotEmpty check stops an empty uid from matching an equally empty anchorID or
         * colonel_uid.
         */
        fun isManager(): Boolean {
            return uid.isNotEmpty() && (uid == anchorID || uid == colonel_uid)
        }

        /**
         * The anchor always gets false; otherwise null with no chat, and true for status 2 or 3.
         */
        fun isSuperChatAvailable(): Boolean? {
            if (isAnchorSelf())
                return false
            return groupChat?.let {
                it.status == 2 || it.status == 3
            }
        }

    }

    interface Listener {
        fun onTypeSelected(type: FansType)
    }

    interface GroupChatListener {
        fun apply(anchorID: String)
    }

    interface OnShowRankDialog {
    }

    /**
     * Set only by bind; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var cardData: FansGroupCardClass

    private var isSelf: Boolean = false

    /**
     * Held weakly so the last dialog can be handed back to showChatDialog without the card keeping
     * it alive.
     */
    private var dialogRef: WeakReference<Dialog>? = null

    /**
     * Remembered so a later bind passes the same value to updateButtons.
     */
    private var chatPointVisible: Boolean = false

    private var chatListener: GroupChatListener? = null

    private var rankDialogListener: OnShowRankDialog? = null

    private var activity: FragmentActivity? = null

    private var listener: Listener? = null

    // 1: open the group chat directly, 2: show the group chat dialog
    private var mode = 1

    private lateinit var avatarView: GoldBorderRoundedView
    private lateinit var stageIconView: ImageView
    private lateinit var nameView: TextView
    private lateinit var ownerBadgeView: View
    private lateinit var noticeView: TextView
    private lateinit var levelView: TextView
    private lateinit var progressBar: HorizontalProgressBarV2
    private lateinit var fansCountView: TextView
    private lateinit var superFansCountView: TextView
    private lateinit var memberSwitcher: ViewSwitcher
    private lateinit var actionView: TextView
    private var chatButton: View? = null
    private var fansButton: View? = null
    private var actionTextView: TextView? = null

    /**
     * Both strings are loaded in init; defaultNotice already starts with noticePrefix.
     */
    private lateinit var noticePrefix: String
    private lateinit var defaultNotice: String
    private var defaultColor = 0

    /**
     * Kept so a rebind or detach can cancel the running switch loop.
     */
    private var switchJob: Job? = null

    /**
     * The guard keeps the count from going below zero; for example, 1 becomes 0, then further
     * calls change nothing.
     */
    fun decreaseFansCount() {
        if (cardData.fansCount > 0L) {
            cardData.fansCount -= 1L
            fansCountView.text = cardData.fansCount.toString()
        }
    }

    /**
     * Null or empty input is ignored and the old name stays; the elvis fallback only satisfies the
     * non-null type.
     */
    fun setClubName(name: String?) {
        if (TextUtils.isEmpty(name))
            return
        cardData.clubName = name ?: ""
        nameView.text = name
    }

    @SuppressLint("SetTextI18n")
    fun setClubNotice(notice: String?) {
        if (TextUtils.isEmpty(notice))
            return
        cardData.fansNotice = notice ?: ""
        noticeView.text = "$noticePrefix${notice}"
    }

    /**
     * Replaces groupChat with a copy carrying state 3 and then redraws the buttons; with no chat,
     * groupChat stays null.
     */
    fun refreshChat() {
        cardData.groupChat = cardData.groupChat?.copy(state = 3)
        updateButtons(cardData, false)
    }

    fun setActivity(activity: FragmentActivity?) {
        this.activity = activity
    }

    fun getActivity(): FragmentActivity? {
        return activity
    }

    fun setChatListener(chatListener: GroupChatListener?) {
        this.chatListener = chatListener
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setRankDialogListener(rankDialogListener: OnShowRankDialog?) {
        this.rankDialogListener = rankDialogListener
    }

    /**
     * Looks the button up on every call instead of caching it.
     */
    fun setManageButtonVisible(show: Boolean) {
        findViewById<View>(R.id.manage_button).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Showing redraws the buttons only once data has been bound; hiding only hides fansButton and
     * leaves the chat buttons as they are.
     */
    fun setChatPointVisible(show: Boolean) {
        chatPointVisible = show
        if (show) {
            if (::cardData.isInitialized) {
                updateButtons(cardData, show)
            }
        } else {
            fansButton?.visibility = View.GONE
        }
    }

    /**
     * Only joinedStatus 1 or 4 gets past the when; any other value hides all three controls and
     * returns. The chat button shows only for a pending chat. The apply text shows when super chat
     * is available and is enabled and labelled by isChatEnabled. For example, a non-anchor with
     * chat status 3 sees it visible but disabled, with the chat_disabled label.
     */
    private fun updateButtons(data: FansGroupCardClass, showPoint: Boolean) {
        when (data.joinedStatus) {
            1, 4 -> {
            }

            else -> {
                chatButton?.visibility = View.GONE
                fansButton?.visibility = View.GONE
                actionTextView?.visibility = View.GONE
                return
            }
        }

        chatButton?.let {
            it.visibility = if (data.isChatPending() == true) View.VISIBLE else View.GONE
        }
        if (chatButton?.visibility == View.VISIBLE) {
        }

        actionTextView?.let {
            it.visibility = if (data.isSuperChatAvailable() == true) View.VISIBLE else View.GONE
            val enabled = data.isChatEnabled()
            it.isEnabled = enabled
            it.setText(if (enabled) R.string.chat_enabled else R.string.chat_disabled)
        }
    }

    /**
     * Each call replaces the stored data and redraws every field, so it can be called again with
     * fresh data.
     */
    @SuppressLint("SetTextI18n")
    fun bind(data: FansGroupCardClass, uid: String) {
        cardData = data
        isSelf = uid == data.anchorID
        avatarView.setAvatar(null, data.headerImage, 0, null)
        val stageConfig = data.groupStageConfig
        GlideImageLoader.getInstance().loadImage(stageConfig.stageIcon, stageIconView, null, -1, -1)
        nameView.text = data.clubName
        // An empty notice shows the default text, which already carries the prefix, so the prefix
        // is never doubled.
        noticeView.text = if (data.fansNotice.isEmpty()) defaultNotice else "$noticePrefix${data.fansNotice}"
        // For example, groupLevel 5 shows "Lv.5".
        levelView.text = "Lv.${data.groupLevel}"
        val color = stageConfig.gradientColor
        // gradientColor must hold at least three entries.
        progressBar.setGradientColors(color[0], color[1], color[2])
        // At max level only the progress value is passed; otherwise the bar also gets the target.
        if (data.isMaxLevel) {
            progressBar.setMaxLevelProgress(data.process, true)
        } else {
            progressBar.setProgress(data.target, data.process, true)
        }
        fansCountView.text = data.fansCount.toString()
        superFansCountView.text = data.superFansCount.toString()
        // Restarted on every bind so the switcher starts again from its first child.
        startMemberSwitch(data)
        if (data.isManager())
            ownerBadgeView.visibility = View.VISIBLE
        else
            ownerBadgeView.visibility = View.GONE

        updateButtons(data, chatPointVisible)
    }

    /**
     * Restarts the loop that onDetachedFromWindow cancels, but only once data exists.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (::cardData.isInitialized) {
            startMemberSwitch(cardData)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        switchJob?.cancel("Detached")
        switchJob = null
    }

    /**
     * Click handlers read cardData when clicked, not when set, so they always use the latest bound
     * data.
     */
    init {
        inflate(context, R.layout.fans_group_card_view, this)
        findViewById<View>(R.id.manage_button).setOnClickListener {
            FansGroupManagerV2.getInstance().openManagement(cardData.anchorID)
        }
        avatarView = findViewById<GoldBorderRoundedView>(R.id.avatar).also {
            it.setOnClickListener {
                // The card's own anchor gets no profile page.
                if (!isSelf) InjectHelper.getMemberInterface()?.openMemberPage(context, cardData.anchorID)
            }
        }
        stageIconView = findViewById(R.id.stage_icon)
        nameView = findViewById<TextView>(R.id.club_name).also {
            it.setOnClickListener { openEditor(context) }
        }
        ownerBadgeView = findViewById<View>(R.id.owner_badge).also {
            it.setOnClickListener { openEditor(context) }
        }
        noticeView = findViewById<TextView>(R.id.club_notice).also {
            it.setOnClickListener { openEditor(context) }
        }
        levelView = findViewById<TextView>(R.id.group_level).also {
            it.typeface = GlobalFunctionsLite.getCustomTypeface()
        }
        progressBar = findViewById(R.id.progress_bar)
        fansCountView = findViewById(R.id.fans_count)
        superFansCountView = findViewById<TextView>(R.id.super_fans_count)
        findViewById<View>(R.id.common_fans_layout).setOnClickListener {
            listener?.apply {
                onTypeSelected(FansType.COMMON)
            }
        }
        findViewById<View>(R.id.super_fans_layout).setOnClickListener {
            listener?.apply {
                onTypeSelected(FansType.SUPER)
            }
        }
        memberSwitcher = findViewById<ViewSwitcher>(R.id.member_switcher).also {
            it.inAnimation = AnimationUtils.loadAnimation(context, anim.switcher_in)
            it.outAnimation = AnimationUtils.loadAnimation(context, anim.switcher_out)
        }
        actionView = findViewById<TextView>(R.id.action_view).also { it.setOnClickListener { openClubPage() } }
        findViewById<View>(R.id.action_arrow).setOnClickListener { openClubPage() }
        chatButton = findViewById<View>(R.id.chat_button).also {
            it.setOnClickListener {
                // Mode 1 opens the chat by id; mode 2 shows a chat dialog sized from the screen.
                // With no chat or no activity the click does nothing, and any other mode is
                // ignored.
                when (mode) {
                    1 -> {
                        val chat = cardData.groupChat ?: return@setOnClickListener
                        val chatId = chat.id
                        InjectHelper.get<GroupChatInterface>()?.openChat(it.context, chatId)
                    }

                    2 -> {
                        val chat = cardData.groupChat ?: return@setOnClickListener
                        val chatId = chat.id
                        val anchorID = cardData.anchorID
                        val width = DisplayUtils.getScreenWidth()
                        val height = DisplayUtils.getScreenWidth()
                        val activity = getActivity() ?: return@setOnClickListener
                        InjectHelper.get<GroupChatDialogInterface>()?.let { listener ->
                            val dialog = listener.showChatDialog(dialogRef?.get(), activity, chatId, anchorID, width, height, isSelf)
                            // The reference is replaced only when a dialog comes back, so a null
                            // result keeps the earlier one.
                            dialog?.let { dialogRef = WeakReference(dialog) }
                        }
                    }
                }
            }
        }
        fansButton = findViewById(R.id.fans_button)
        actionTextView = findViewById<TextView>(R.id.chat_apply).also {
            it.setOnClickListener {
                chatListener?.apply(cardData.anchorID)
            }
        }
        // Runs after the views are wired; the strings are needed by bind and setClubNotice.
        resources.let {
            noticePrefix = it.getString(R.string.notice_prefix)
            defaultNotice = "${noticePrefix}${it.getString(R.string.default_notice)}"
            defaultColor = it.getColor(R.color.card_default)
        }
    }

    private fun openClubPage() {
        JumpUtils.H5Inner.create(FansGroupCardClass.webUrl).start(context)
    }

    /**
     * Resets to the first child and cancels any earlier loop. Only with super fans does it launch
     * a loop that waits 2 seconds and then shows the next child every 2 seconds until cancelled.
     * If no lifecycle owner is found yet, no job starts and onAttachedToWindow tries again. With
     * superFansCount 0 the switcher stays on child 0.
     */
    private fun startMemberSwitch(data: FansGroupCardClass) {
        memberSwitcher.displayedChild = 0
        switchJob?.cancel("New data")
        if (data.superFansCount > 0L) {
            switchJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                delay(2000)
                while (true) {
                    memberSwitcher.showNext()
                    delay(2000)
                }
            }
        }
    }

    /**
     * Returns early for an invalid context; otherwise starts the editor with the anchor uid, club
     * id, name and notice as extras.
     */
    private fun openClubNameEditor(activity: Context, authorUid: String?, clubId: String, name: String?, notice: String?) {
        if (Utils.isContextInvalid(activity)) {
            return
        }
        val intent = Intent(activity, ModifyClubNameActivity::class.java)
        intent.putExtra("anchor_uid", authorUid)
        intent.putExtra("club_id", clubId)
        intent.putExtra("club_name", name)
        intent.putExtra("club_notice", notice)
        activity.startActivity(intent)
    }

    /**
     * Only a manager opens the editor; clicks from anyone else are ignored.
     */
    private fun openEditor(context: Context) {
        if (cardData.isManager()) {
            openClubNameEditor(context, cardData.anchorID, cardData.clubId, cardData.clubName, cardData.fansNotice)
        }
    }

}
