/*
 * Renders a chat card about a user and a live time: an avatar, the live time text, four horizontal
 * rows of tags and a strip of up to five feed thumbnails. The constructor inflates the layout,
 * caches its child views and gives each tag RecyclerView its own lazily created adapter. bindCard
 * then fills these views from an AuchorBean and a MessageChatEntry and stores the uid. openProfile
 * reads that uid when the avatar or the more text is tapped, and a thumbnail tap opens a photo
 * browser over the shown feed images.
 */
package com.bralefen.newimchat.main.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.feeds.image.photobrowse.model.PhotoBrowseInfo
import com.bralefen.imchat.bean.MsgChatCardFeedInfo
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.main.feed.photobrowse.PhotoBrowseDialog
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.newimchat.main.chatadapter.holder.adapter.BaseTagsAdapter
import com.bralefen.newimchat.main.chatadapter.holder.adapter.TalentTagsAdapter
import com.bralefen.utils.JumpUtils
import com.bralefen.view.FlowLayout
import com.bralefen.views.GoldBorderRoundedView

class MsgChatWithLivePrepareInfoCardView : RelativeLayout {
    private val TAG = MsgChatWithLivePrepareInfoCardView::class.java.simpleName
    private var userId: String? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Kotlin runs the property initializers below, including the view fields set to null and both
     * click listeners, after super returns and before this body, so the lookups here are not
     * overwritten and the listeners already exist when they are attached.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.ri, this, true)
        avatarView = view.findViewById(R.id.ns)
        avatarView?.setOnClickListener(profileClickListener)
        baseTagsRecyclerView = view.findViewById(R.id.KW)
        timeText = view.findViewById(R.id.t80)
        firstTagsRecyclerView = view.findViewById(R.id.gX)
        secondTagsRecyclerView = view.findViewById(R.id.fX)
        thirdTagsRecyclerView = view.findViewById(R.id.dX)
        firstTagsContainer = view.findViewById(R.id.cx)
        secondTagsContainer = view.findViewById(R.id.Rv)
        thirdTagsContainer = view.findViewById(R.id.Hv)

        // Each tag list scrolls as a single horizontal row.
        baseTagsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        firstTagsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        secondTagsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        thirdTagsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Reading each lazy adapter here creates it, so all four exist once construction ends.
        baseTagsRecyclerView?.adapter = baseTagsAdapter
        firstTagsRecyclerView?.adapter = firstTagsAdapter
        secondTagsRecyclerView?.adapter = secondTagsAdapter
        thirdTagsRecyclerView?.adapter = thirdTagsAdapter

        feedFlowLayout = view.findViewById(R.id.hy)
        moreText = view.findViewById(R.id.J50)
        moreText?.setOnClickListener(dynamicClickListener)
    }

    /**
     * The base row uses a different adapter type from the three talent rows.
     */
    val baseTagsAdapter: BaseTagsAdapter by lazy {
        BaseTagsAdapter()
    }

    val firstTagsAdapter: TalentTagsAdapter by lazy {
        TalentTagsAdapter()
    }

    val secondTagsAdapter: TalentTagsAdapter by lazy {
        TalentTagsAdapter()
    }

    val thirdTagsAdapter: TalentTagsAdapter by lazy {
        TalentTagsAdapter()
    }

    private val profileClickListener = View.OnClickListener {
        openProfile(false)
    }

    private val dynamicClickListener = View.OnClickListener {
        openProfile(true)
    }

    private var avatarView: GoldBorderRoundedView? = null
    private var baseTagsRecyclerView: RecyclerView?=null
    private var timeText: TextView? = null
    private var firstTagsRecyclerView: RecyclerView?=null
    private var secondTagsRecyclerView: RecyclerView?=null
    private var thirdTagsRecyclerView: RecyclerView?=null
    private var firstTagsContainer: RelativeLayout?=null
    private var secondTagsContainer: RelativeLayout?=null
    private var thirdTagsContainer: RelativeLayout?=null
    private var feedFlowLayout: FlowLayout? = null
    private var moreText: TextView? = null

    /**
     * Both branches open the same profile deep link with the uid stored by bindCard, and the
     * dynamic variant adds tabIndex=1; until bindCard runs, userId is null and the template writes
     * the text null into the link.
     */
    fun openProfile(isDynamic: Boolean){
        if (isDynamic) {
            JumpUtils.H5Inner
                .url("bralefen://bralefen.com/goto/profile?userid=${userId}&tabIndex=1")
                .start(
                    context
                )
        } else {
            JumpUtils.H5Inner
                .url("bralefen://bralefen.com/goto/profile?userid=${userId}")
                .start(
                    context
                )
        }
    }

    /**
     * Each call rewrites every visible part, so a rebind replaces the previous content; a row
     * hidden for empty data keeps its old items out of sight.
     */
    fun bindCard(author: AuchorBean, messageChat: MessageChatEntry){
        userId = author.uid
        avatarView?.loadAvatarUrl(null,
            author.getAvatarM(),0,null)
        // A null or empty time clears the text, so the time from an earlier bind does not remain.
        if(!TextUtils.isEmpty(messageChat.mLiveTime)){
            timeText?.text = "直播时间:"+messageChat.mLiveTime
        }else{
            timeText?.text = ""
        }
        val baseTagsList = messageChat.mBaseTagList
        baseTagsAdapter.setList(baseTagsList)
        // A null tag list keeps its row visible; only an empty list hides it
        val firstTagsList = messageChat.mFirstTagList
        if (null != firstTagsList && firstTagsList.isEmpty()) {
            firstTagsContainer?.visibility = View.GONE
        } else {
            firstTagsContainer?.visibility = View.VISIBLE
            firstTagsAdapter.setList(firstTagsList)
        }

        val secondTagsList = messageChat.mSecondTagList
        if (null != secondTagsList && secondTagsList.isEmpty()) {
            secondTagsContainer?.visibility = View.GONE
        } else {
            secondTagsContainer?.visibility = View.VISIBLE
            secondTagsAdapter.setList(secondTagsList)
        }

        val thirdTagsList = messageChat.mThirdTagList
        if (null != thirdTagsList && thirdTagsList.isEmpty()) {
            thirdTagsContainer?.visibility = View.GONE
        } else {
            thirdTagsContainer?.visibility = View.VISIBLE
            thirdTagsAdapter.setList(thirdTagsList)
        }
        // For a user flagged mystery-online, the feed strip and its more link are hidden and
        // cardFeedInfos is not read.
        if (author.isMysteryOnline) {
            moreText?.visibility = View.GONE
            feedFlowLayout?.visibility = View.GONE
        } else {
            // Caps the strip at five items: a list of 4 is shown whole, a list of 9 becomes its
            // first 5, and a null list becomes empty.
            var showList: List<MsgChatCardFeedInfo> = if (messageChat.cardFeedInfos != null && messageChat.cardFeedInfos!!.size > 4) {
                messageChat.cardFeedInfos?.take(5)!!
            } else {
                messageChat.cardFeedInfos ?: emptyList()
            }
            if (showList.isNotEmpty()) {
                // Old thumbnails are removed only here; when the new list is empty the strip is
                // only hidden.
                feedFlowLayout?.removeAllViews()
                (0 until showList.size).forEach { i ->
                    val itemView = MsgChatCardDynamicItemView(context)
                    itemView.bind(author.uid,showList[i])
                    feedFlowLayout?.addView(itemView.resize(48f, 2f))
                    // Taps are wired only when the context is an ImChatActivity, which matches the
                    // cast to Activity in openPhotoBrowse; the lambda captures i as the start
                    // index.
                    if (context is ImChatActivity) {
                        itemView.setOnClickListener { view ->
                            openPhotoBrowse(showList, i, this, view)
                        }
                    }
                }
                // The more link is shown only together with a non-empty strip.
                moreText?.visibility = View.VISIBLE
                feedFlowLayout?.visibility = View.VISIBLE
            } else {
                moreText?.visibility = View.GONE
                feedFlowLayout?.visibility = View.GONE
            }
        }
    }

    private fun openPhotoBrowse(list: List<MsgChatCardFeedInfo>, index: Int, messageView: MsgChatWithLivePrepareInfoCardView, view: View) {
        // One empty Rect is added once per image, so the bounds list is as long as the URL list.
        val rectList = ArrayList<Rect>()
        val rect = Rect()
        val size = list.size
        for (i in 0 until size) {
            rectList.add(rect)
        }
        // URLs keep the order of list, so index selects the tapped item's image.
        val urlList =  ArrayList<String?>(list.size)
        list.forEach { item ->
            urlList.add(item.imageUrl)
        }
        val photoBrowseInfo = PhotoBrowseInfo.create(urlList as ArrayList<String>?, rectList, index)
        // The trailing lambda fetches a bitmap for each index through getPhotoBitmap.
        PhotoBrowseDialog.create(messageView.context as Activity, null, photoBrowseInfo, false, false
        ){
            getPhotoBitmap(it)
        }.show()
    }

    /**
     * Returns no bitmap for any index.
     */
    private fun getPhotoBitmap(index: Int): Bitmap? {
        return null
    }
}
