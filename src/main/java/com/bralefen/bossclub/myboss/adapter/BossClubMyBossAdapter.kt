/*
 * Shows a paged list of bosses in a RecyclerView. refreshData replaces the backing list with a
 * server page. appendData adds a later page after dropping bosses whose uid is already shown or
 * repeats within that page. The base RefreshAdapter then calls getDataCount, getDataViewType,
 * onCreateDataViewHolder and onBindDataViewHolder to draw the rows. Each ViewHolder fills one row
 * from a BossClubMyBossBean and keeps that bean, so a tap on the message view can open a chat with
 * that boss; a boss marked mystery_online gets a masked score and day count, a hidden message view
 * and a re-anchored day label.
 */
package com.bralefen.bossclub.myboss.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.engine.glide.GlideImageLoader
import com.bralefen.bossclub.BossClubManager
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.myboss.bean.BossClubMyBossBean
import com.bralefen.bossclub.myboss.bean.BossClubMyBossResultBean
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite
import com.qihoo.qchat.utils.AppEnv

class BossClubMyBossAdapter(context: Context, loadingClickListener: AdapterLoadingView.Listener?) :
    RecyclerListViewWrapper.RefreshAdapter<BossClubMyBossResultBean, BossClubMyBossResultBean>(loadingClickListener, context) {

    /**
     * Backs every row; only refreshData and appendData change it, and each change is followed by
     * notifyDataSetChanged.
     */
    private val bossList: ArrayList<BossClubMyBossBean> = ArrayList()

    /** 剔除重复的Boss */
    private fun removeDuplicateBosses(bosses: ArrayList<BossClubMyBossBean>) {
        // Seeds the seen set with the uids already on screen, skipping empty ones, so the incoming
        // page is checked both against the current list and against its own earlier entries.
        val uids = HashSet<String>()
        bossList.forEach { boss ->
            if (boss != null && !TextUtils.isEmpty(boss.uid)) {
                boss.uid?.also {
                    uids.add(it)
                }
            }
        }
        // Removes through the iterator to drop items from the caller's list while walking it,
        // which removing through the list itself would not allow. Example: shown uids {a} and a
        // page [a, b, b, ""] leave [b, ""]; a bean with a null or empty uid is never removed.
        val iterator = bosses.iterator()
        while (iterator.hasNext()) {
            val boss = iterator.next()
            val uid = if (!TextUtils.isEmpty(boss?.uid)) boss?.uid else null
            if (uid != null) {
                if (uids.contains(uid)) {
                    iterator.remove()
                } else {
                    uids.add(uid)
                }
            }
        }
    }

    /**
     * Adds nothing for a null response or a null list; the page itself is changed by the dedup
     * before it is appended.
     */
    override fun appendData(fromServer: BossClubMyBossResultBean?) {
        if (fromServer == null) {
            return
        }
        fromServer.run {
            list?.also {
                removeDuplicateBosses(it)
                bossList.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears and notifies first, so a null response leaves an empty list on screen; unlike
     * appendData, this page is not deduplicated.
     */
    override fun refreshData(updateBean: BossClubMyBossResultBean?) {
        bossList.clear()
        notifyDataSetChanged()
        if (updateBean == null) {
            return
        }
        updateBean.run {
            list?.also {
                bossList.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        // Ignores null holders; only ViewHolder instances are bound, and other holder types are
        // left untouched.
        holder ?: return
        when (holder) {
            is ViewHolder -> holder.bind(getBoss(position), position)
        }
    }

    /**
     * Returns null for an out-of-range position rather than throwing; bind then clears the
     * holder's boss and stops.
     */
    fun getBoss(position: Int): BossClubMyBossBean? {
        return if (position in 0 until bossList.size) {
            bossList[position]
        } else null
    }

    override fun getDataCount(): Int {
        return bossList.size
    }

    /**
     * The base adapter takes this method's type for each data row.
     */
    override fun getDataViewType(position: Int): Int {
        // Every row uses the single layout from onCreateDataViewHolder.
        return 1
    }

    /**
     * attachToRoot is false so that the RecyclerView attaches the row itself.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context).inflate(
                R.layout.item_boss_club_my_boss,
                parent,
                false
            )
        )
    }

    /**
     * Holds the views of one row and the bean last bound to it.
     */
    class ViewHolder(itemView: View?) : FeedViewHolder(itemView), View.OnClickListener {

        private var avatarView: ImageView? = null
        private var nicknameView: TextView? = null
        private var labelView: BossClubLabelView? = null
        private var scoreView: TextView? = null
        private var messageView: TextView? = null
        private var unSendGiftView: TextView? = null
        /**
         * Set on every bind, even to null, so that a click after recycling acts on the row's
         * current bean.
         */
        private var boss: BossClubMyBossBean? = null

        init {
            avatarView = itemView?.findViewById(R.id.avatar)
            nicknameView = itemView?.findViewById(R.id.nickname)
            labelView = itemView?.findViewById(R.id.label)
            scoreView = itemView?.findViewById(R.id.score)
            messageView = itemView?.findViewById(R.id.message)
            // The holder itself is the listener, and onClick dispatches on the view id.
            messageView?.setOnClickListener(this)
            unSendGiftView = itemView?.findViewById(R.id.unsend_gift_day)
        }

        fun bind(model: BossClubMyBossBean?, position: Int) {
            boss = model
            // With no model or no userInfo, the views keep whatever a previous bind put in them;
            // only boss is updated.
            if (model == null) {
                return
            }
            val userInfo = model.userInfo
            if (userInfo == null) {
                return
            }
            // Requires the row layout to contain R.id.avatar, because the view is force-unwrapped
            // here.
            GlideImageLoader.getInstance().loadImage(
                userInfo.avatar,
                avatarView!!,
                com.qihoo.qchatkit.R.drawable.default_head
            )

            nicknameView?.text = BossClubManager.formatNickname(userInfo.nickname)

            // Shows the label only when level data exists; INVISIBLE, not GONE, keeps its space in
            // the layout.
            model.memberLevelData?.also {
                labelView?.visibility = View.VISIBLE
                labelView?.bindLabel(
                    BossClubLabelView.BossClubLabel(
                        model.isLightOn(),
                        it.level,
                        it.name
                    )
                )
            } ?: run {
                labelView?.visibility = View.INVISIBLE
            }

            // Mystery mode applies only when mystery_online is exactly true; a null noble or a
            // null flag counts as not mystery.
            val isMystroy = userInfo.noble?.mystery_online == true

            // Example: score 12 shows "12", a null score shows "0", and mystery mode shows "****".
            scoreView?.text = StringUtilsLite.formatString(
                R.string.boss_club_my_boss_score,
                if (isMystroy) "****" else "${model.score ?: 0}"
            )

            // Visible only for a positive count: null or 0 hides it, while 3 shows "3" (or "*" in
            // mystery mode).
            unSendGiftView?.visibility = if ((model.unSendGiftDay ?: 0) <= 0) {
                View.INVISIBLE
            } else View.VISIBLE
            unSendGiftView?.text = StringUtilsLite.formatString(
                R.string.boss_club_my_boss_unsend_gift_day, if (isMystroy) "*" else "${(model.unSendGiftDay ?: 0)}"
            )

            // In mystery mode the day label is centred vertically in the parent, because the
            // message view is hidden; otherwise it sits below the message view. Each branch sets
            // all three constraints, so a recycled row does not keep the other mode's anchors.
            val unSendGiftParams = (unSendGiftView?.layoutParams as? ConstraintLayout.LayoutParams)
            if (isMystroy) {
                messageView?.visibility = View.INVISIBLE
                unSendGiftParams?.topToBottom = ConstraintLayout.LayoutParams.UNSET
                unSendGiftParams?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                unSendGiftParams?.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                messageView?.visibility = View.VISIBLE
                unSendGiftParams?.topToBottom = R.id.message
                unSendGiftParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
                unSendGiftParams?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
            // Reassigning layoutParams makes the view request a new layout, so the changed
            // constraints take effect.
            unSendGiftView?.layoutParams = unSendGiftParams
        }

        /**
         * Ignores clicks before a model is bound.
         */
        override fun onClick(v: View?) {
            if (boss == null) {
                return
            }
            when (v?.id) {
                R.id.message -> {
                    // Drops message taps while the view is hidden in mystery mode; otherwise it
                    // logs a statistics event, then starts a chat built from the bound boss's
                    // userInfo.
                    if (messageView?.visibility != View.VISIBLE) {
                        return
                    }
                    EventAgentWrapper.onEvent(
                        AppEnv.getContext(),
                        "MyBossPage_Message"
                    )
                    BossClubManager.startChat(BossClubManager.buildChatUser(boss?.userInfo))
                }
            }
        }
    }
}
