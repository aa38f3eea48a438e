/*
 * Shows a bottom dialog where the user picks a voice room mode and a topic from lists loaded from
 * the server, then hands both choices to a listener when the confirm view is clicked. The
 * constructor sets the content view, wires the two recycler views to their adapters and starts the
 * request at once. The response is stored in info and fills the mode list. It also fills the topic
 * list for the group chosen earlier in PrepareManager, or for the first group. Picking a mode
 * later swaps in that mode's topics from the stored info.
 */
package com.bralefen.personparty.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.live.manager.PrepareManager
import com.bralefen.live.prepare_live.PrepareVoiceModeAdapter
import com.bralefen.live.prepare_live.PrepareVoiceTopicAdapter
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.newuser.manager.NewUserManager
import com.bralefen.personparty.info.PersonalPrepareInfoV2
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils

class PrepareVoiceModeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId), View.OnClickListener {
    /**
     * Holds the last response. The mode click handler reads it to find topics, so until the
     * response arrives a mode click changes only the mode selection.
     */
    private var info: PersonalPrepareInfoV2? = null
    private var layout: RelativeLayout? = null
    private var listener: Listener? = null
    /**
     * Kept public so the selections live on the adapters. onClick reads selectedGroup and
     * selectedTopic from them when confirming.
     */
    val modeAdapter: PrepareVoiceModeAdapter by lazy {
        PrepareVoiceModeAdapter()
    }
    val topicAdapter: PrepareVoiceTopicAdapter by lazy {
        PrepareVoiceTopicAdapter()
    }
    /**
     * Lazy lookups only work after setContentView, which is why init sets the layout before
     * calling setupViews.
     */
    private val recycler by lazy { findViewById<RecyclerView>(R.id.BQ) }
    private val topicRecycler by lazy { findViewById<RecyclerView>(R.id.AQ) }
    private val TAG = "PrepareVoiceModeDialog"
    init {
        if (context is Activity) {
            // ownerActivity is set only for an Activity context; dismiss passes it to
            // hideSoftInput.
            ownerActivity = context
        }
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.k1)
        setupViews()
    }
    override fun dismiss() {
        Utils.hideSoftInput(ownerActivity)
        super.dismiss()
    }
    fun setupViews() {
        recycler.adapter = modeAdapter
        topicRecycler.adapter = topicAdapter
        modeAdapter.setOnItemClickListener { adapter, view, position ->
            if (view.isSelected) return@setOnItemClickListener
            val cnt = modeAdapter.getItemCount()
            for (ix in 0 until cnt) {
                val itemView = recycler.getChildAt(ix)
                itemView?.isSelected = false
            }
            view.isSelected = true
            val item = modeAdapter.getItem(position)
            if (item != null) {
                modeAdapter.selectedGroup = item
            }
            modeAdapter.notifyDataSetChanged()
            // Any topic bucket whose room_name equals the clicked group's name replaces the topic
            // list, and its first topic becomes selected. An empty bucket leaves the previous
            // selectedTopic in place.
            info?.room_topic?.let { topic ->
                topic.forEach {
                    if (item?.name == it.room_name) {
                        topicAdapter.setNewData(it.list)
                        if (topicAdapter.data.size > 0) {
                            topicAdapter.selectedTopic = topicAdapter.getItem(0)
                        }
                        topicAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
        topicAdapter.setOnItemClickListener { adapter, view, position ->
            if (view.isSelected) return@setOnItemClickListener
            val item = topicAdapter.getItem(position)
            if (item != null) {
                topicAdapter.selectedTopic = item
            }
            topicAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.qN).setOnClickListener(this)
        initLayout()
        loadData()
    }

    fun loadData() {
        // Resets the manager's state each time data is requested.
        PersonPartyManager.getInstance().reset()
        val bean = object : ModelRequestListener<PersonalPrepareInfoV2> {
            override fun onAsyncResponse(bean: PersonalPrepareInfoV2?) {}

            override fun onResponse(response: PersonalPrepareInfoV2?) {
                // Stored before the null check, so a null response also clears any earlier info.
                setInfo(response)
                if (response == null) return
                response.room_group?.let { data ->
                    modeAdapter.setNewData(data)
                    modeAdapter.notifyDataSetChanged()
                }
                response.room_topic?.let {
                    // An empty topic list is treated like a missing one.
                    val topic = if (it.isNotEmpty()) it else null
                    if (topic != null) {
                        for (item in topic) {
                            // The target group name is PrepareManager's selected group when it is
                            // non-empty, else the first room_group. For example, with no stored
                            // group and groups [Chat, Music], the topics of the bucket named Chat
                            // are shown. The topic selection is not set on this path.
                            if (TextUtils.isEmpty(PrepareManager.getSelectedRoomGroup()?.name)) {
                                if(response.room_group?.firstOrNull()?.name == item.room_name) {
                                    topicAdapter.setNewData(item.list)
                                    topicAdapter.notifyDataSetChanged()
                                }
                            } else {
                                if(PrepareManager.getSelectedRoomGroup()?.name == item.room_name) {
                                    topicAdapter.setNewData(item.list)
                                    topicAdapter.notifyDataSetChanged()
                                }
                            }

                        }
                    }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: PersonalPrepareInfoV2?) {
                Log.e(NewUserManager.getTag(), "failed " + e)
            }
        }
        // Sent asynchronously with type=switch. The dialog is filled only in onResponse; failures
        // are just logged.
        val request: HttpRequest<*> = ModelRequest<PersonalPrepareInfoV2>(0, HttpConstant.Personal.PREPARE_INFO, bean)
        request.addGetParameter("type", "switch")
        HttpClient.executeAsync(request)
    }
    override fun onClick(v: View?) {
        val id = v?.id
        // Only the view with id qN confirms; it reports both selections and closes the dialog.
        if (id != null && id == R.id.qN) {
            listener?.onConfirm(modeAdapter.selectedGroup, topicAdapter.selectedTopic)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window ?: return
        val params = window.attributes
        // Sizes the window to 500dp tall and full width, anchored at the bottom, and keeps the
        // keyboard hidden when it opens.
        params.height = DisplayUtils.dpToPx(500f)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
        params.windowAnimations = com.bralefen.im.R.style.a
        window.attributes = params
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun initLayout() {
        layout = findViewById(R.id.qN)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setInfo(info: PersonalPrepareInfoV2?) {
        this.info = info
    }

    override fun show() {
        super.show()
    }

    /**
     * Receives the chosen group and topic. Either may be null when nothing was selected.
     */
    interface Listener {
        // 点击确认
        fun onConfirm(modeBean: PersonalPrepareInfoV2.RoomGroupBean?, topic : String?)
    }

}
