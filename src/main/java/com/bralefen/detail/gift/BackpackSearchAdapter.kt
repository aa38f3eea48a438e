/*
 * Shows backpack search results as list rows and turns row taps into actions. Callers fill it
 * through clear and addItems, each of which refreshes the list. getView reuses or inflates a row,
 * fills it through bindItemView, then attaches listeners. Tapping the name or avatar opens that
 * user's personal page. Tapping the select control copies avatar, uid and nickname into an
 * AuchorBean and passes it to the callBack of the BackpackSearchView given at construction.
 */
package com.bralefen.detail.gift

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.views.RoundedImageView
import com.bralefen.views.UserLevelView

class BackpackSearchAdapter(searchView: BackpackSearchView) : BaseAdapter() {

    /**
     * Public backing list. Changes made to it directly do not appear until notifyDataSetChanged
     * runs, which clear and addItems do for the caller.
     */
    val items = ArrayList<BackpackSearchBean>()
    val searchView: BackpackSearchView = searchView

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // Each getView call builds new listeners that capture the current position, so a recycled
        // row never keeps its old user.
        val clickListener = View.OnClickListener{
            PersonalActivity.start(parent?.context, items[position].pay_for_userinfo?.uid, "", 0)
        }
        // A recycled row is rebound and gets its listeners again. A new row is inflated with no
        // parent.
        return (convertView ?: View.inflate(parent?.context, R.layout.layout_prop_search_item, null)).apply {
            bindItemView(position, this)
        }.apply {
            findViewById<View>(R.id.username_tv).setOnClickListener(clickListener)
            findViewById<View>(R.id.header_iv).setOnClickListener(clickListener)
            var listener = View.OnClickListener{
                val auchor = AuchorBean()
                // Nothing is selected when pay_for_userinfo is null.
                items[position].pay_for_userinfo?.let {
                    auchor.avatar = it?.avatar
                    auchor.uid = it?.uid
                    auchor.nickname = it?.nickname
                    searchView.callBack.onSelected(auchor)
                }
            }
            findViewById<View>(R.id.search_item_select).setOnClickListener(listener)
        }
    }

    /**
     * Every view is set again on each bind, so fields left over from a reused row are replaced.
     */
    private fun bindItemView(position: Int, view: View) {
        val bean = items[position]
        with(view) {
            val headerView = findViewById<RoundedImageView>(R.id.header_iv)
            var nameView = findViewById<TextView>(R.id.username_tv)
            var levelView = findViewById<UserLevelView>(R.id.level_layout)
            var idView = findViewById<TextView>(R.id.prop_search_id)
            var sentView = findViewById<TextView>(R.id.prop_search_total_sent)
            // With no pay_for_userinfo the user fields are cleared or hidden, so a reused view
            // does not keep what it last showed.
            if (bean.pay_for_userinfo == null) {
                nameView.text = ""
                idView.text = ""
                sentView.visibility = View.GONE
                levelView.visibility = View.GONE
                headerView.visibility = View.INVISIBLE
            }
            // The name is the verified realname when it is non-empty, otherwise the nickname. The
            // ID shows display_uid, or uid when display_uid is empty.
            bean.pay_for_userinfo?.let {
                levelView.visibility = View.VISIBLE
                headerView.visibility = View.VISIBLE
                val realname = it.verifiedinfo?.realname?:""
                nameView.text = if (!TextUtils.isEmpty(realname)) it.verifiedinfo?.realname else it.nickname
                levelView.setLevel(it.level)
                idView.text = "花椒ID: ${if (TextUtils.isEmpty(it.display_uid)) it.uid else it.display_uid}"
                // The branch sets visibility while it builds the text. For example, num "" gives a
                // hidden line ending in "0", and num "12" gives a visible line ending in "12".
                sentView.text = "累计代送: ${if (TextUtils.isEmpty(bean.num)) {
                    sentView.visibility = View.GONE
                    "0"
                } else {
                    sentView.visibility = View.VISIBLE
                    bean.num
                }}"
                FrescoImageLoader.getInstance().displayImage(headerView, it.avatar)
            }
        }
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * IDs are positions, so they change after clear or addItems.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<BackpackSearchBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }
}
