/*
 * Binds one joined fan-group entry into a list row and turns its taps into Listener callbacks. The
 * factory create inflates the row, and the constructor looks up the child views, wires their click
 * handlers and restyles the row once, for the SUPER type only. bind stores the group and refreshes
 * the views from it. The dispatch handlers read that stored group and return early until bind has
 * run, while a tap on the row itself opens the group page with a null anchor id before bind. The
 * overflow button opens an inner OperationDialog that shows only the entries listed in the group's
 * member types and reports the choice with the holder's adapter position.
 */
package com.bralefen.fansgroup.joined

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.engine.glide.GlideImageLoader
import com.bralefen.basecomponent.R as BaseR
import com.bralefen.fansgroup.FansType
import com.bralefen.fansgroup.InjectHelper
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.chat.GroupChat
import com.bralefen.fansgroup.view.HorizontalProgressBarV2
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.resources.R as ResR
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import java.text.SimpleDateFormat
import java.util.Locale

class JoinedGroupViewHolder(view: View, type: FansType) : JoinedViewHolder(view) {
    private val rootView = view
    var listener: Listener? = null
    /**
     * Last bound item. It stays null until bind is first called, and the click handlers and the
     * dialog read it at tap time.
     */
    private var group: JoinedFansGroup? = null

    private val avatarView: ImageView = view.findViewById(R.id.i)
    private val stageIconView: ImageView = view.findViewById(R.id.q2)
    private val memberCountView: TextView = view.findViewById(R.id.s1)
    private val guardButton: TextView = view.findViewById<TextView>(R.id.v).apply {
        setOnClickListener { dispatchGuardClick(it) }
    }

    private val badgeView: ImageView = view.findViewById(R.id.Y0)

    private val progressBar: HorizontalProgressBarV2 = view.findViewById(R.id.n1)
    private val levelLabel: FansGroupLevelLabelV2 = view.findViewById(R.id.b0)
    private val scoreView: TextView = view.findViewById(R.id.a)
    private val background: View = view.findViewById(R.id.Z0)
    private val operationButton: ImageView = view.findViewById<ImageView>(R.id.V0).apply {
        setOnClickListener { dispatchOperationClick(this) }
    }
    private val nameView: TextView = view.findViewById(R.id.e)
    private val intimacyView: TextView = view.findViewById(R.id.o1)
    // The listener receives the whole item view, not the clicked layout.
    private val extraLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.p1).apply {
        setOnClickListener { dispatchLayoutClick(view) }
    }
    private val expireView: TextView = view.findViewById(R.id.U)
    private val renewButton: TextView = view.findViewById<TextView>(R.id.s).apply {
        setOnClickListener { dispatchRenewClick(it) }
    }
    private val chatButton: TextView = view.findViewById<TextView>(R.id.t).apply {
        setOnClickListener { dispatchChatClick(it) }
    }
    private val hintView: TextView = view.findViewById(R.id.h)
    /**
     * Uses a fixed Chinese locale, so the expiry text does not follow the device locale.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * Resolved once per holder from the item's context; bindExpireText chooses between these two.
     */
    private val activeColor: Int = ContextCompat.getColor(view.context, ResR.color.B)
    private val inactiveColor: Int = ContextCompat.getColor(view.context, ResR.color.k0)

    /**
     * This must come after the view properties above, because applyTypeStyle touches them; Kotlin
     * runs property initializers and init blocks in declaration order.
     */
    init {
        applyTypeStyle(type)
        // A tap elsewhere on the row opens the anchor's group page; child views with their own
        // click listeners consume their own taps.
        view.setOnClickListener {
            openGroupChat(it)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(group: JoinedFansGroup) {
        this.group = group
        GlideImageLoader.getInstance().loadImage(group.avatar, avatarView, BaseR.drawable.c)
        stageIconView.setImageResource(group.stageConfig.stageIcon)
        levelLabel.setLabelData(group.labelData)

        // Shown only when member types exist, which is the same check dispatchOperationClick
        // repeats on tap.
        operationButton.visibility = if (group.hasMemberTypes()) View.VISIBLE else View.GONE

        nameView.text = group.anchorName
        intimacyView.text = "亲密度${group.qinminzhi}，距升级还差${group.upgradeScoreGap}"
        memberCountView.text = "团成员: ${group.clubMember}"
        // INVISIBLE rather than GONE keeps the button's space, so rows with and without a group
        // chat keep the same layout.
        guardButton.visibility = if (group.hasGroupChat()) View.VISIBLE else View.INVISIBLE
        guardButton.text = "守护群: 1"
        GlideImageLoader.getInstance().loadImage(group.myAvatar, badgeView, BaseR.drawable.c)
        scoreView.text = StringUtilsLite.getString(R.string.t, group.accompanyDays)

        // At the top level, the bar gets only the current score through setMaxLevelProgress;
        // otherwise it gets the target score and the current score.
        if (group.isLevelReached()) {
            progressBar.setMaxLevelProgress(group.levelScore, false)
        } else {
            progressBar.setProgress(group.targetLevelScore, group.levelScore, false)
        }

        // Null, empty and the literal "0" all count as no live id. For example, "0" gives GONE and
        // "123" gives VISIBLE.
        extraLayout.visibility = if (group.live_id.isNullOrEmpty() || "0" == group.live_id) View.GONE else View.VISIBLE
        bindExpireText(group)
        renewButton.text = if (group.isMaxLevel()) "开通" else "续费"
        // With auto-charge on, the renew button and the hint swap; INVISIBLE keeps both slots
        // reserved.
        if (group.hasAutoCharge) {
            renewButton.visibility = View.INVISIBLE
            hintView.visibility = View.VISIBLE
        } else {
            renewButton.visibility = View.VISIBLE
            hintView.visibility = View.INVISIBLE
        }

        bindChatState(group)
        // The chat button is hidden whenever auto-charge is on or the group is at max level,
        // whatever bindChatState decided.
        chatButton.visibility =
            if (group.hasAutoCharge || group.isMaxLevel()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * True only for expiry levels 2 and 3; bindExpireText uses it to pick the inactive color.
     */
    private fun isChatEnabled(group: JoinedFansGroup): Boolean {
        return group.expiryLevel == 3 || group.expiryLevel == 2
    }

    /**
     * After the early return, groupChat is dereferenced with !!, so this relies on isChatEligible
     * implying a non-null groupChat; otherwise it throws NullPointerException.
     */
    private fun bindChatState(group: JoinedFansGroup) {
        if (!group.isChatEligible()) {
            setChatVisible(false)
            return
        }
        val chat = group.groupChat!!
        setChatVisible(true)
        chat.getGroupId()
        chat.getGroupName()
        bindGroupChat(chat)
    }

    private fun setChatVisible(visible: Boolean) {
    }

    private fun bindGroupChat(chat: GroupChat) {
    }

    /**
     * Color: a permanent label gets the active color; otherwise levels 2 or 3 get the inactive
     * color and any other level gets the active one. Text: max level wins over permanent, and only
     * the remaining case formats expireDate as yyyy-MM-dd followed by the 到期 suffix.
     */
    private fun bindExpireText(group: JoinedFansGroup) {
        expireView.setTextColor(
            if (group.labelData.isPermanent()) activeColor
            else if (isChatEnabled(group)) inactiveColor
            else activeColor
        )
        expireView.text =
            if (group.isMaxLevel()) expireView.getContext().getString(R.string.r)
            else if (group.labelData.isPermanent()) expireView.getContext().getString(R.string.B)
            else dateFormat.format(group.expireDate) + "到期"
    }

    /**
     * Only FansType.SUPER changes anything, and other types keep the layout's own styling. It runs
     * once from init, and bind never resets these colors.
     */
    private fun applyTypeStyle(type: FansType) {
        if (type != FansType.SUPER) {
            return
        }
        itemView.setBackgroundResource(R.drawable.s)
        background.setBackgroundResource(R.drawable.c)
        // Kotlin types these literals as Long because they exceed Int.MAX_VALUE, so toInt is
        // needed to get the ARGB Int.
        nameView.setTextColor(0xFF802B00.toInt())
        memberCountView.setTextColor(0xFF8A4929.toInt())
        guardButton.setTextColor(0xFF8A4929.toInt())
        intimacyView.setTextColor(0xFF9A471C.toInt())
        scoreView.setTextColor(0xFF9A471C.toInt())
        renewButton.setTextColor(0xFFD74800.toInt())
        renewButton.setBackgroundResource(R.drawable.u)
        chatButton.setTextColor(0xFFD74800.toInt())
        chatButton.setBackgroundResource(R.drawable.t)
    }

    private fun openGroupChat(view: View) {
        // A null group passes a null anchor id. Nothing happens if no fans-group interface is
        // available.
        InjectHelper.getFansGroupInterface()?.openGroupPage(group?.anchorId, view.context, 2)
    }

    private fun dispatchGuardClick(view: View) {
        val safeGroup = group ?: return
        listener?.onGuardClick(safeGroup, view)
    }

    /**
     * Opens the dialog instead of notifying the listener; the dialog reports the chosen entry
     * itself.
     */
    private fun dispatchOperationClick(view: View) {
        val safeGroup = group ?: return
        if (safeGroup.hasMemberTypes()) {
            OperationDialog(view.context, safeGroup.memberTypes).show()
        }
    }

    private fun dispatchRenewClick(view: View) {
        val safeGroup = group ?: return
        listener?.onRenewClick(safeGroup, view)
    }

    private fun dispatchChatClick(view: View) {
        val safeGroup = group ?: return
        listener?.onChatClick(safeGroup, view)
    }

    private fun dispatchLayoutClick(view: View) {
        val safeGroup = group ?: return
        listener?.onLayoutClick(safeGroup, view)
    }

    /**
     * The view-based callbacks receive the tapped view, while the three operation callbacks
     * receive the adapter position instead.
     */
    interface Listener {
        fun onLayoutClick(group: JoinedFansGroup, view: View)
        fun onOperationOne(item: JoinedFansGroup, position: Int)
        fun onOperationTwo(item: JoinedFansGroup, position: Int)
        fun onOperationThree(group: JoinedFansGroup, adapterPosition: Int)
        fun onGuardClick(group: JoinedFansGroup, view: View)
        fun onRenewClick(group: JoinedFansGroup, view: View)
        fun onChatClick(group: JoinedFansGroup, view: View)
    }

    /**
     * Inner, so it reads the holder's current group, listener and adapterPosition when an entry is
     * tapped.
     */
    inner class OperationDialog(context: Context, private val operations: List<Int>) :
        Dialog(context, R.style.OperationDialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Window size and gravity are set before setContentView. Landscape gets a fixed-width
            // panel anchored bottom-end, and portrait gets a full-width panel at the bottom.
            val attributes = window!!.attributes
            if (DisplayUtils.isLandscape()) {
                attributes.width = context.resources.getDimensionPixelSize(R.dimen.operation_dialog_width)
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes.gravity = Gravity.BOTTOM or Gravity.END
            } else {
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes.gravity = Gravity.BOTTOM
            }
            window!!.attributes = attributes
            setContentView(R.layout.dialog_joined_group_operation)
            // Each entry is visible only when its code is in operations. For example, [1, 3] shows
            // j1 and f1 and hides h1.
            findViewById<View>(R.id.f1).apply {
                visibility = if (operations.contains(3)) View.VISIBLE else View.GONE
                setOnClickListener { dispatchOperationThree(it) }
            }
            findViewById<View>(R.id.j1).apply {
                visibility = if (operations.contains(1)) View.VISIBLE else View.GONE
                setOnClickListener { dispatchOperationOne(it) }
            }
            findViewById<View>(R.id.h1).apply {
                visibility = if (operations.contains(2)) View.VISIBLE else View.GONE
                setOnClickListener { dispatchOperationTwo(it) }
            }
            findViewById<View>(R.id.e1).setOnClickListener { dismissDialog(it) }
        }

        private fun dismissDialog(view: View) {
            dismiss()
        }

        /**
         * Notifies only if a group is bound, then always dismisses. adapterPosition is read at tap
         * time, so it reflects the row's current position.
         */
        private fun dispatchOperationThree(view: View) {
            group?.let { safeGroup ->
                listener?.onOperationThree(safeGroup, adapterPosition)
            }
            dismiss()
        }

        private fun dispatchOperationOne(view: View) {
            group?.let { safeGroup ->
                listener?.onOperationOne(safeGroup, adapterPosition)
            }
            dismiss()
        }

        private fun dispatchOperationTwo(view: View) {
            group?.let { safeGroup ->
                listener?.onOperationTwo(safeGroup, adapterPosition)
            }
            dismiss()
        }
    }

    companion object {
        val layoutRes: Int = R.layout.q
        private val superChatBtnConfig = ChatBtnConfig(ResR.color.e0, R.string.p)
        private val normalChatBtnConfig = ChatBtnConfig(ResR.color.I, R.string.q)
        private val plainChatBtnConfig = ChatBtnConfig(ResR.color.B, R.string.u)

        /**
         * Passing false for attachToRoot leaves attaching the row to the list. Passing type lets
         * init apply the SUPER style.
         */
        fun create(parent: ViewGroup, type: FansType): JoinedGroupViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(layoutRes, parent, false)
            return JoinedGroupViewHolder(itemView, type)
        }
    }

    data class ChatBtnConfig(val colorRes: Int, val textRes: Int)
}
