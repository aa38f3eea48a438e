// Written for the build: the first commit lacks it. The header of a linear feed row: the author's
// avatar, level, name and gender, the publish time (the description line), and the follow, share,
// comment and more buttons (hidden unless a subclass shows them). A tap on the avatar or the name
// goes to the listener. The two fold flags of the row's state (primary, secondary) are kept here.
package com.bralefen.feeds.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearShowConfig

open class LinearHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    interface Listener {
        fun onAuthorClick(focusFeed: BaseFocusFeed, authorsBean: AuchorBean, v: View)
    }

    /** The author's avatar. */
    class AvatarView(context: Context) : ImageView(context) {
        fun setAuchor(bean: AuchorBean?, showLiving: Boolean, showPendant: Boolean) {
            GlideImageLoader.getInstance().loadImage(bean?.avatar, this)
        }
    }

    /** The author's level. */
    class LevelView(context: Context) : TextView(context) {
        fun setData(bean: AuchorBean?, extra: Any?) {
            text = if (bean == null) "" else "Lv${bean.level}"
        }
    }

    /** The author's gender sign. */
    class GenderView(context: Context) : TextView(context) {
        fun setSize(sizeDp: Int) {
            textSize = sizeDp.toFloat()
        }

        fun setGender(gender: String?, age: Int) {
            text = when {
                AuchorBean.GENDER_MALE.equals(gender, true) -> "♂"
                AuchorBean.GENDER_FEMALE.equals(gender, true) -> "♀"
                else -> ""
            }
        }
    }

    protected lateinit var avatarView: AvatarView
    protected lateinit var levelView: LevelView
    protected lateinit var nameView: TextView
    protected lateinit var genderView: GenderView
    protected lateinit var tagView: TextView
    protected lateinit var descView: TextView
    protected lateinit var followView: TextView
    protected lateinit var shareView: TextView
    protected lateinit var commentView: TextView
    protected lateinit var moreView: TextView

    private var listener: Listener? = null
    private var feed: BaseFocusFeed? = null
    private var primaryFlag = false
    private var secondaryFlag = false

    init {
        orientation = HORIZONTAL
        initViews(context)
    }

    protected open fun initViews(context: Context) {
        avatarView = AvatarView(context).apply { id = R.id.a }
        levelView = LevelView(context)
        nameView = TextView(context).apply { id = R.id.b }
        genderView = GenderView(context)
        tagView = TextView(context)
        descView = TextView(context).apply { id = R.id.t0 }
        followView = TextView(context)
        shareView = TextView(context)
        commentView = TextView(context)
        moreView = TextView(context)
        val size = (32 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(size, size))
        for (v in listOf(nameView, levelView, genderView, tagView, descView, followView, shareView, commentView, moreView)) {
            addView(v)
        }
        for (v in listOf(tagView, followView, shareView, commentView, moreView)) {
            v.visibility = GONE
        }
        avatarView.setOnClickListener(this)
        nameView.setOnClickListener(this)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun bindHeader(feed: BaseFocusFeed, primaryFlag: Boolean, secondaryFlag: Boolean, config: LinearShowConfig?) {
        this.feed = feed
        this.primaryFlag = primaryFlag
        this.secondaryFlag = secondaryFlag
        val author = feed.author
        avatarView.setAuchor(author, false, false)
        levelView.setData(author, null)
        nameView.text = author?.nickname ?: ""
        genderView.setGender(author?.gender, 0)
        descView.text = feed.publishtime ?: ""
    }

    fun getPrimaryFlag(): Boolean = primaryFlag

    fun getSecondaryFlag(): Boolean = secondaryFlag

    override fun onClick(view: View) {
        val f = feed ?: return
        val author = f.author ?: return
        if (view === avatarView || view === nameView) listener?.onAuthorClick(f, author, view)
    }
}
