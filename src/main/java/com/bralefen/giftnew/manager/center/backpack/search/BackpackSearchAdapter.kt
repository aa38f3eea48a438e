/*
 * Lists backpack search results, one row per BackpackSearchBean, showing the paying user's name,
 * level, id, avatar and a send count. getView inflates or reuses a row, bindItemView fills it, and
 * click handlers are attached. The avatar and name open the user's profile page, and the tT view
 * passes an AuchorBean built from the row's user to the BackpackSearchView callback. addItems
 * appends and clearItems empties the list, each notifying the list view.
 */
package com.bralefen.giftnew.manager.center.backpack.search

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.BackpackSearchBean
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.UserLevelView

class BackpackSearchAdapter(val backpackSearchView: BackpackSearchView) : BaseAdapter() {

    /**
     * Positions in getView, getItem and the click handlers index into this list; direct changes
     * must be followed by notifyDataSetChanged.
     */
    val mList = ArrayList<BackpackSearchBean>()

    override fun getCount(): Int {
        return mList.size
    }

    fun addItems(list: List<BackpackSearchBean>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any {
        return mList[position]
    }

    /**
     * Ids are positions, so they do not stay tied to an item across addItems or clearItems.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Listeners are rebuilt on each call and capture the current position, so a recycled row
        // acts on the item it now shows. The profile opens with the row's uid, which may be null.
        val clickListener = View.OnClickListener {
            val context = parent?.context
            val payInfo = mList[position].pay_for_userinfo
            PersonalActivity.start(context, payInfo?.uid, "", 0)
        }
        // A convertView is reused as is; bindItemView overwrites every field it shows, including
        // the cleared state when user info is missing.
        val view: View = convertView ?: View.inflate(parent?.context, R.layout.sa, null)
        bindItemView(position, view)
        view.findViewById<View>(R.id.Ca0).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.xl).setOnClickListener(clickListener)
        val sendGiftView = view.findViewById<View>(R.id.tT)
        sendGiftView.setOnClickListener {
            val author = AuchorBean()
            author.avatar = mList[position].pay_for_userinfo?.avatar
            author.uid = mList[position].pay_for_userinfo?.uid
            author.nickname = mList[position].pay_for_userinfo?.nickname
            backpackSearchView.callBack.onPersonClick(author)
        }
        return view
    }

    private fun bindItemView(position: Int, view: View) {
        val data = mList[position]
        val avatarView = view.findViewById<ImageView>(R.id.xl)
        val nicknameView = view.findViewById<TextView>(R.id.Ca0)
        val userlevelView = view.findViewById<UserLevelView>(R.id.Qx)
        val userCountView = view.findViewById<TextView>(R.id.ZL)
        val userSendCountView = view.findViewById<TextView>(R.id.aM)

        // Without user info the row is cleared and nothing else is bound.
        val payInfo = data.pay_for_userinfo ?: run {
            nicknameView.setText("")
            userlevelView.setVisibility(View.GONE)
            userCountView.setText("")
            userSendCountView.setVisibility(View.GONE)
            avatarView.setImageDrawable(null)
            return
        }
        // Realname wins when non-empty; a null verifiedinfo or realname falls back to nickname.
        // Example: realname "" and nickname "Ann" shows Ann.
        val name = if (TextUtils.isEmpty(payInfo.verifiedinfo?.realname ?: "")) {
            payInfo.nickname
        } else {
            payInfo.verifiedinfo?.realname
        }
        nicknameView.setText(name)
        userlevelView.setVisibility(View.VISIBLE)
        userlevelView.setLevel(payInfo.level, false, false)
        val i2str = StringUtilsLite.getString(com.bralefen.utils.R.string.i2)
        // display_uid is preferred; uid is shown only when display_uid is null or empty.
        if (TextUtils.isEmpty(payInfo.display_uid)) {
            userCountView.setText(i2str + " " + payInfo.uid)
        } else {
            userCountView.setText(i2str + " " + payInfo.display_uid)
        }
        // An empty or null num hides the count view; "0" is still set as its text but is not
        // visible.
        val nums = if (TextUtils.isEmpty(data.num)) {
            userSendCountView.setVisibility(View.GONE)
            "0"
        } else {
            userSendCountView.setVisibility(View.VISIBLE)
            data.num
        }
        userSendCountView.setText("累计代送: $nums")
        GlideImageLoader.getInstance().loadImage(
            payInfo.avatar,
            avatarView
        )
    }

    fun clearItems() {
        mList.clear()
        notifyDataSetChanged()
    }

}
