/*
 * Vertical block showing an anchor name, an optional clickable text line and a horizontal list of
 * recommended voice anchors. bind copies the feed's name, text and link into the views. It then
 * hands VoiceFollowAdapter the recommends, row position, follow count and text flag, together with
 * the exposure listener and a close callback. setListener must run before bind, because the
 * listener reaches the adapter only there.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.bean.feed.VoiceAnchorUser
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils

class VoiceAnchorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onExposure(uid: String?, v: View, exposurePosition: Int)
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: VoiceFollowAdapter ?= null
    private var listener: Listener?= null
    private var hasText = false
    private var nameView: TextView? = null
    private var contentView: TextView ?= null
    private var jumpUrl:String ?= null

    init {
        // Inflated with attachToRoot true, so the returned view is this layout itself and lookups
        // on it find the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.voice_anchor_view, this, true)
        orientation =  VERTICAL
        // Set here so the block fills the parent's width and wraps its height even when it is
        // created in code without layout params.
        layoutParams = LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        nameView = view.findViewById(R.id.voice_anchor_name)
        contentView = view.findViewById(R.id.voice_anchor_text)
        contentView?.setOnClickListener {
            // A logged-out user is sent to login, which needs an Activity context; with any other
            // context nothing happens. A logged-in user opens jumpUrl in the in-app web page, but
            // only when a link is present.
            if(!UserUtilsLite.isUserLogin()) {
                context.run { (this as? Activity)?.let { act -> ActivityJumpUtils.jumpLoginActivity(act) } }
                return@setOnClickListener
            } else if(!jumpUrl.isNullOrEmpty()) {
                JumpUtils.H5Inner.create(jumpUrl).setFlag(false).start()
            }
        }
        recyclerView = view.findViewById(R.id.voice_anchor_recycler)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        adapter = VoiceFollowAdapter()
        recyclerView?.setAdapter(adapter)
    }

    fun setListener(listener:Listener) {
        this.listener = listener
    }

    fun getRecyclerView() = recyclerView

    @SuppressLint("SetTextI18n")
    fun bind(voiceAnchor: VoiceAnchorFeed?, positionInList: Int) {
        // Overwritten on every bind, including with null, so a recycled view does not keep an
        // older feed's link.
        jumpUrl = voiceAnchor?.url
        adapter?.setListeners(listener, object :VoiceFollowAdapter.ViewHolder.PlayListener{
            // Stops the play view of every row currently attached to the horizontal list.
            override fun onClose() {
                getRecyclerView()?.let { mRecyclerView ->
                    for(i in 0 until mRecyclerView.childCount) {
                        val holder = getRecyclerView()!!.getChildViewHolder(getRecyclerView()!!.getChildAt(i))
                        if( holder is VoiceFollowAdapter.ViewHolder) {
                            holder.getPlayView()?.stopPlaying()
                        }
                        LogManager.getInstance().log("stopPlayVoice-----", " onPlayClick()")
                    }
                }
            }
        })
        nameView?.setText(voiceAnchor?.name)
        // Only a null text hides the line; an empty string still shows it, blank.
        hasText = voiceAnchor?.text != null
        if(hasText) {
            contentView?.setVisibility(View.VISIBLE)
            voiceAnchor?.text?.let { t -> contentView?.setText(t) }
        } else {
            contentView?.setVisibility(View.GONE)
        }
        voiceAnchor?.text?.let { t -> contentView?.setText(t) }
        // When recommends is null, setRecommends is not called and the adapter keeps the list it
        // already had.
        voiceAnchor?.recommends?.let { l -> adapter?.setRecommends(l as ArrayList<VoiceAnchorUser>, positionInList, voiceAnchor.followCount,hasText)  }

    }
}
