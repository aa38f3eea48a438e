/*
 * Renders one joined-club card in a list and turns taps on it into listener callbacks, toasts,
 * analytics events or a delete-confirmation dialog. bind() stores the club in boundClub and then
 * fills the fields in a fixed order: expiry text, then badge and action button, then the
 * group-chat row. bindLabelAndButton sets the shared chatEnabled flag, which bindChat reads, so
 * the chat row depends on roomStatus as well as on the club's canShowChat. The click handlers read
 * boundClub when they run and branch on roomStatus again, so what each tap does matches what the
 * current bind drew.
 */
package com.bralefen.bossclub.joined

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.engine.glide.GlideImageLoader
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

/**
 * （群聊纯展示：无红点/未读/最后消息/免打扰）
 *
 */
class JoinedClubViewHolder(view: View) : JoinedViewHolder(view) {

    // 卡片根布局
    private val bossClubLayout: ConstraintLayout =view.findViewById(R.id.boss_joined_club)
    // 头像
    private val avatarView: ImageView = view.findViewById(R.id.avatar)
    // 等级图标
    private val stageIconView: ImageView = view.findViewById(R.id.stage_icon)
    // 等级文字
    private val stageIconTextView: TextView = view.findViewById(R.id.stage_icon_text)
    // 房间id
    private val roomIdView: TextView = view.findViewById(R.id.room_id)
    // 标签
    private val bossClubLabelView: BossClubLabelView = view.findViewById(R.id.boss_club_label)
    // 陪伴天数
    private val accompanyTextView: TextView = view.findViewById(R.id.accompany_text)
    // 公会名称
    private val clubNameView: TextView = view.findViewById(R.id.club_name)
    // 我在该公会的段位
    private val myClubRankView: TextView = view.findViewById(R.id.my_club_rank_value)
    // 失效时间
    private val expiredDateView: TextView = view.findViewById(R.id.expired_date)

    // 动作按钮
    private val actionButton: TextView
    // 动作itemView
    private val actionLayer: View

    // 颜色
    private val activeColor: Int
    /**
     * These colours are resolved once in init from the view's context and reused on every bind.
     */
    private val deleteColor: Int
    private val secondaryColor: Int
    private val dimColor: Int
    private val expireWarnColor: Int
    private val otherColor: Int

    // 群聊行
    private val chatLayer: View = view.findViewById(R.id.chat_layer)
    /**
     * The chat row's views are shown and hidden together through chatViews.
     */
    private val chatAvatarView: ImageView = view.findViewById(R.id.chat_avatar)
    private val chatGroupNameView: TextView = view.findViewById(R.id.chat_group_name)
    private val chatButton: TextView = view.findViewById(R.id.chat_btn)

    // 群聊行所有子控件
    private val chatViews: List<View>

    /**
     * This flag is written by bindLabelAndButton on every bind, in each roomStatus branch, before
     * bindChat reads it, so a value left from an earlier bind never reaches the chat row.
     */
    private var chatEnabled: Boolean = true

    /**
     * This is null until the first bind, and each click handler does nothing while it is null.
     */
    private var boundClub: JoinedBossClub? = null

    /**
     * The receiver of enter-room, confirm-delete and chat callbacks; with no listener set, taps
     * still fire events and toasts but nothing else.
     */
    var listener: Listener? = null

    init {
        // The action button shows 激活, 进入房间 or 删除 depending on state, and onActionClick re-derives
        // which one from boundClub.
        actionButton = view.findViewById(R.id.charge_btn)
        actionButton.setOnClickListener { v -> onActionClick(actionButton, v) }

        // A tap on the card body goes to onListClick, which handles the room states on its own.
        actionLayer = view.findViewById(R.id.item_layer)
        actionLayer.setOnClickListener { v -> onListClick(actionLayer, v) }

        val context = view.context
        activeColor = ContextCompat.getColor(context, com.bralefen.resources.R.color.text_active)
        deleteColor = ContextCompat.getColor(context, com.bralefen.resources.R.color.text_delete)
        secondaryColor = ContextCompat.getColor(context, com.bralefen.resources.R.color.text_secondary)
        dimColor = ContextCompat.getColor(context, com.bralefen.resources.R.color.text_dim)
        expireWarnColor = ContextCompat.getColor(context, com.bralefen.resources.R.color.text_expire_warn)
        otherColor = ContextCompat.getColor(context, com.bralefen.resources.R.color.text_other)

        // The chat button is wired once here, and its label and colour are swapped on each bind by
        // bindChatButton.
        chatButton.setOnClickListener { v -> onChatClick(chatButton, v) }
        chatViews = listOf(chatLayer, chatAvatarView, chatGroupNameView, chatButton )
    }

    /**
     * Pairs a colour resource with a text resource for the chat button, so each chat status maps
     * to one immutable preset in the companion.
     */
    data class ChatBtnConfig(
        @ColorRes val colorRes: Int,
        @StringRes val textRes: Int
    )

    private fun setChatVisible(show: Boolean) {
        val vis = if (show) View.VISIBLE else View.GONE
        /**
         * GONE rather than INVISIBLE, so a hidden chat row takes no space in the card.
         */
        chatViews.forEach { it.visibility = vis }
    }

    /**
     * 显示失效时间
     *
     */
    private fun bindExpireDate(joinedBossClub: JoinedBossClub) {
        val expireTextColor: Int
        val expireText: String

        // An expired club gets the active colour and a fixed string; otherwise expireDate is read
        // as a day count, so 3 renders as 3天后将灭灯 in the warning colour.
        if (joinedBossClub.isStatusFlag) {
            expireTextColor = activeColor
            expireText = expiredDateView.context.getString(R.string.boss_club_has_expire)
        } else {
            expireTextColor = expireWarnColor
            expireText = "${joinedBossClub.expireDate}天后将灭灯"
        }
        // bindLabelAndButton runs after this and may override the colour (dim) or, for room states
        // other than 1, the text as well.
        expiredDateView.setTextColor(expireTextColor)
        expiredDateView.setText(expireText)
    }

    /**
     * 群聊逻辑：
     */
    private fun bindChat(joinedBossClub: JoinedBossClub) {
        // The row appears only when the data allows chat and the current room state has not
        // disabled it.
        if (joinedBossClub.canShowChat && chatEnabled) {
            // This relies on groupChat being non-null whenever canShowChat is true; otherwise the
            // !! throws.
            val groupData = joinedBossClub.groupChat!!
            setChatVisible(true)
            // The displayed group name comes from the club's gName, while the avatar comes from
            // the group-chat data.
            val urlStr: String = joinedBossClub.gName
            val avatar: String? = groupData.avatar
            GlideImageLoader.instance().load(avatar, chatAvatarView)
            chatGroupNameView.setText(urlStr)
            bindChatButton(groupData)
        } else {
            // 不显示群聊行
            setChatVisible(false)
        }
    }

    /**
     * 徽章+动作按钮
     */
    private fun bindLabelAndButton(joinedBossClub: JoinedBossClub) {
        val context = bossClubLayout.context
        // roomStatus 1 is a usable room, 2 is a disabled one, and every other value (0, 3 and
        // unknown) is treated as an invalid room to be deleted.
        when(joinedBossClub.roomStatus){
            // (1：正常)
            1 -> {
                // 判断是否已过期
                if(joinedBossClub.isStatusFlag){
                    // 显示动作按钮「激活」

                    bossClubLayout.background = ContextCompat.getDrawable(context, com.bralefen.resources.R.drawable.boss_club_item_expired_bg)

                    // With no labelData, the badge falls back to level 1 and an empty name; all
                    // three branches use the same defaults.
                    val les = joinedBossClub.labelData?.level ?: 1;

                    val lns = joinedBossClub.labelData?.name ?: "";

                    // The first argument is true only for a room that is open and not expired;
                    // every other state binds a badge with false.
                    val label = BossClubLabelView.BossClubLabel(
                        false,
                        les,
                        lns
                    )
                    bossClubLabelView.bindLabel(label)

                    actionButton.visibility = View.VISIBLE
                    actionButton.text = "激活"
                    actionButton.setTextColor(activeColor)
                    actionButton.background = ContextCompat.getDrawable(context, R.drawable.boss_club_activate_btn_bg)

                    // Keeps the expiry text from bindExpireDate but dims it to match the expired
                    // card background.
                    expiredDateView.setTextColor(dimColor)

                    // 设置chat
                    chatEnabled = false
                }else{
                    // In this branch the expiry text and colour from bindExpireDate are left
                    // untouched.
                    bossClubLayout.background = ContextCompat.getDrawable(context, R.drawable.boss_club_item_bg)

                    val les = joinedBossClub.labelData?.level ?: 1
                    val lns = joinedBossClub.labelData?.name ?: ""
                    val label = BossClubLabelView.BossClubLabel(
                        true,
                        les,
                        lns
                    )
                    bossClubLabelView.bindLabel(label)

                    actionButton.visibility = View.VISIBLE

                    actionButton.background = ContextCompat.getDrawable(context, R.drawable.boss_club_enter_btn_bg)
                    actionButton.setTextColor(activeColor)
                    actionButton.text = "进入房间"

                    // 恢复chat
                    chatEnabled = true
                }


            }
            // (2：停用)
            2 -> {
                // - 隐藏动作按钮
                bossClubLayout.background = ContextCompat.getDrawable(context, R.drawable.boss_club_item_bg)
                // The disabled state uses the normal background and differs only in badge, button
                // and text.
                val les = joinedBossClub.labelData?.level ?: 1
                val lns = joinedBossClub.labelData?.name ?: ""
                val label = BossClubLabelView.BossClubLabel(
                    false,
                    les,
                    lns
                )
                // INVISIBLE, not GONE, so the hidden button keeps its space and the card layout
                // does not shift.
                bossClubLabelView.bindLabel(label)
                // 灰色
                expiredDateView.setTextColor(dimColor)
                // 隐藏动作按钮
                actionButton.visibility = View.INVISIBLE
                // 屏蔽群聊
                chatEnabled = false
                // Replaces whatever bindExpireDate wrote with the room-closed text.
                expiredDateView.text = expiredDateView.context.getString(R.string.boss_club_room_closed)
            }
            // (3：房间号已失效)
            // 0 和 其他
            else -> {
                // - 按钮变为 “删除”
                bossClubLayout.background = ContextCompat.getDrawable(context, R.drawable.boss_club_item_bg)

                val les = joinedBossClub.labelData?.level ?: 1
                val lns = joinedBossClub.labelData?.name ?: ""
                val label = BossClubLabelView.BossClubLabel(
                    false,
                    les,
                    lns
                )
                bossClubLabelView.bindLabel(label)
                // 灰色
                expiredDateView.setTextColor(dimColor)
                // Overwrites the expiry text, so an invalid room never shows a countdown.
                expiredDateView.setText(expiredDateView.context.getString(R.string.boss_club_room_invalid))

                // For these states the action button becomes a delete button; onActionClick routes
                // its taps to the confirmation dialog.
                actionButton.visibility = View.VISIBLE
                actionButton.background = ContextCompat.getDrawable(context, R.drawable.boss_club_delete_btn_bg)
                actionButton.text = "删除"
                actionButton.setTextColor(deleteColor)
                // 屏蔽群聊
                chatEnabled = false
            }

        }
    }


    /**
     * 点击「进入房间」
     *
     */
    private fun onActionClick(actionView: TextView, sourceView: View) {
        val joinedBossClub = boundClub
        if (joinedBossClub != null) {
            // Both the 激活 and 进入房间 buttons call onEnterRoom; isStatusFlag only chooses which
            // analytics event is recorded after the callback.
            if (joinedBossClub.roomStatus == 1 ){


                if (boundClub != null) {
                    listener?.onEnterRoom(boundClub!!, sourceView)
                }

                // 已过期时为「激活」按钮
                if (joinedBossClub != null && joinedBossClub.isStatusFlag){
                    // This event name marks taps on the 激活 button of an expired club.
                    EventAgentWrapper.onEvent(
                        sourceView.context,
                        "AddedBossGroupPage_ActivationButton"
                    )
                } else {
                    // 「进入房间」按钮
                    EventAgentWrapper.onEvent(
                        sourceView.context,
                        "AddedBossGroupPage_EnterRoomButton",
                    )
                }
            } else if (joinedBossClub.roomStatus != 2 ) {
                // 房间无效 判断走删除
                // 显示删除弹框
                showChargeDialog(actionView, sourceView)
            }
        }
    }
    /**
     * 删除逻辑、确认弹框
     *
     */
    private fun showChargeDialog(actionView: TextView, sourceView: View) {
        // Guards against a tap before any bind; boundClub is read again when OK is pressed.
        if (boundClub == null) return

        val contentString = StringUtilsLite.getString(R.string.boss_club_delete_confirm)

        val dialog = CustomDialogNew(actionView.context)
        dialog.setTitleText("")
        dialog.setContentText(contentString)
        // Only confirmation has an effect; cancelling, back or a tap outside dismisses the dialog
        // without calling the listener.
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun Trigger(data: Any?) {
                // Do nothing
            }

            override fun onCLickOk() {
                // Both boundClub and adapterPosition are read when OK is tapped, not when the
                // dialog opened, so they reflect the holder's binding at that moment.
                listener?.onConfirmCharge(boundClub!!, adapterPosition)
            }

            override fun onClickCancel() {
                // Do nothing
            }

        })
        dialog.setConfirmText("确定")
        dialog.setCancelText("再想想")
        // The dialog can be dismissed with back or by tapping outside, which counts as not
        // confirming.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * 点击「群聊」
     */
    private fun onChatClick(actionView: TextView, sourceView: View) {
        // The listener is told about every chat tap, including taps while the chat is muted.
        if (boundClub != null) {
            listener?.onChatClick(boundClub!!, sourceView)
        }

        // 群聊状态为2时toast提示
        val groupChat = boundClub?.groupChat
        // Status 2 maps to mutedChatConfig, and the toast explains the muted state after the
        // listener has run.
        if(groupChat != null && groupChat.status == 2){
            val toastStr = StringUtilsLite.getString(R.string.boss_club_chat_muted_tip)
            ToastUtils.showToast(actionView.context, toastStr)
        }

    }


    /**
     * 点击「列表」
     */
    private fun onListClick(actionView: View, sourceView: View) {

        val joinedBossClub = boundClub
        if (joinedBossClub != null) {
            // A body tap enters any roomStatus 1 room, expired or not, and always logs the same
            // list event; the action button instead splits events by isStatusFlag.
            if (joinedBossClub.roomStatus == 1 ){
                // 可直接进房
                EventAgentWrapper.onEvent(
                    sourceView.context,
                    "AddedBossGroupPage_ListEnterRoom"
                )


                // For roomStatus 0 or unknown values, a body tap shows no toast and makes no
                // callback.
                if (boundClub != null) {
                    listener?.onEnterRoom(boundClub!!, sourceView)
                }
            } else if (joinedBossClub.roomStatus == 2) {
                // 房间关闭提示
                ToastUtils.showToast(actionView.context,"当前房间已关闭")

            } else if (joinedBossClub.roomStatus == 3) {
                // 房间不存在提示
                ToastUtils.showToast(actionView.context,"当前房间已不存在")

            }

        }





    }



    /**
     * 群聊逻辑：群聊按钮随群聊状态(status)变化
     */
    private fun chatConfigFor(groupData: GroupChat): ChatBtnConfig {
        // Status 1 and any unknown status both fall back to the join preset, so only 2 and 3
        // change the chat button.
        return when (groupData.status) {
            1 -> defaultChatConfig
            2 -> mutedChatConfig
            3 -> closedChatConfig
            else -> defaultChatConfig
        }
    }

    private fun bindChatButton(groupChat: GroupChat) {
        chatButton.visibility = View.VISIBLE
        val config = chatConfigFor(groupChat)
        // The colour resource is resolved against the item's context on each bind, unlike the card
        // colours cached in init.
        chatButton.setTextColor(ContextCompat.getColor(itemView.context, config.colorRes))
        chatButton.setText(config.textRes)
    }

    /**
     * Must run before any click can act, because all handlers read boundClub; the steps below
     * overwrite every field, so a recycled holder shows no data from its previous club.
     */
    fun bind(joinedBossClub: JoinedBossClub) {
        // Stored first so that the click handlers and the dialog callback see this club even if a
        // later binding step throws.
        boundClub = joinedBossClub

        // 1. 头像
        GlideImageLoader.instance().load(
            joinedBossClub.avatar,
            avatarView
        )

        // 2. 房间ID
        roomIdView.setText(StringUtilsLite.getString(R.string.boss_club_room_id, joinedBossClub.roomId))

        // 3. 公会名称
        clubNameView.text = joinedBossClub.room_name

        // 4. 公会段位
        myClubRankView.text = joinedBossClub.myClubRank.toString()
        // 5. 加入天数
        accompanyTextView.text = StringUtilsLite.getString(R.string.boss_club_accompany, joinedBossClub.joinday)
        // 6. 陪伴等级


        stageIconTextView.text = StringUtilsLite.getString(R.string.boss_club_stage_level, joinedBossClub.clubLevelData.level)



        // 7.1 有效期描述
        bindExpireDate(joinedBossClub)
        // 7.2 徽章+动作按钮 1:正常 2:停用 3:房间号已失效
        bindLabelAndButton(joinedBossClub)
        // 8. 群聊
        bindChat(joinedBossClub)
    }

    /**
     * Implemented by the list owner; callbacks pass the club bound at tap time and, for deletion,
     * the adapter position.
     */
    interface Listener {
        /**
         * 点击「进入房间」按钮
         */
        fun onEnterRoom(group: JoinedBossClub, view: View)
        /**
         * 确认删除逻辑
         */
        fun onConfirmCharge(
            item: JoinedBossClub,
            position: Int
        )
        /**
         * 点击群聊
         */
        fun onChatClick(group: JoinedBossClub, view: View)
    }

    /**
     * Holds the layout id and the three chat-button presets shared by all holders.
     */
    companion object {
        @LayoutRes
        private val layoutRes = R.layout.item_joined_club

        /**
         * 群聊按钮配置 (status: 1 / 2 / 3 / 其他)
         */
        private val defaultChatConfig = ChatBtnConfig(com.bralefen.resources.R.color.text_expire_warn, R.string.boss_club_chat_join)
        /**
         * Muted uses the delete colour, and closed uses the dim colour.
         */
        private val mutedChatConfig = ChatBtnConfig(com.bralefen.resources.R.color.text_delete, R.string.boss_club_chat_muted)
        private val closedChatConfig = ChatBtnConfig(com.bralefen.resources.R.color.text_dim, R.string.boss_club_chat_closed)


        fun create(parent: ViewGroup): JoinedClubViewHolder {
            // Inflated with attachToRoot false, since the list attaches item views itself.
            val v = LayoutInflater.from(parent.context).inflate(layoutId(), parent, false)
            return JoinedClubViewHolder(v)
        }

        fun layoutId(): Int = layoutRes
    }
}
