/*
 * Lets the user create a party room from a topic that is typed, picked from a scrolling danmaku
 * view or drawn at random. All three ways end in the same EditText, and its text decides whether
 * the create button is enabled. Submitting checks the network and the topic, then sends the topic,
 * the switch value and LocationHelper's current position to ProomNetUtils.createPartyRoom. The
 * requesting flag blocks further submits until the response or failure callback runs. On success
 * the dialog closes and opens the new room's live page. The topic helper loads when the dialog is
 * attached to the window, is destroyed when it is detached, and can be paused and resumed by the
 * host in between.
 */
package com.bralefen.main.nearby.partyroom

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.dialog.TopShowDialog
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomCreateResultBean
import com.bralefen.manager.PreferenceManager
import com.bralefen.nearby.live.LocationHelper
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.qihoo.utils.NetworkUtils
import master.flame.danmaku.ui.widget.DanmakuView

class NearbyPartyRoomCreateDialog(context: Activity) : TopShowDialog(context, R.style.lu) {

    private var topicTextView: TextView? = null

    private var createButton: TextView? = null

    private var topicEdit: EditText? = null

    private var randomTopicButton: ImageView? = null

    private var switchView: ImageView? = null

    /**
     * Sent as 1 or 0 on create; onCreate turns it on, so the dialog opens with the switch on.
     */
    private var switchOn: Boolean = false

    /**
     * True from the moment a create request is sent until its response or failure callback runs;
     * while it is set, further create taps are ignored.
     */
    private var requesting = false

    private val danmuTopicHelper = PartyRoomDanmuTopicHelper()

    override fun getLayoutId(): Int {
        return R.layout.mm
    }

    /**
     * The base dialog handles the click first, then the create, random topic and switch views are
     * dispatched by id.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.dk5 -> {
                submitCreate()
            }
            R.id.b4e -> {
                onRandomTopicClicked()
            }
            R.id.dfd -> {
                setSwitchState(!switchOn)
            }
        }
    }

    private fun submitCreate() {
        // Logged before the guards below, so this event also counts taps that are rejected.
        EventAgentWrapper.onEvent(getHostActivity(), "CreateBoardPage_CreateRoom")

        if (requesting) {
            return
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bek))
            return
        }

        // The topic is sent exactly as typed; the trim below is used only to reject a topic made
        // of spaces.
        val topic = getTopicText()
        // The text watcher enables the button for any length, so a topic of only spaces can reach
        // this point and is caught by the next check with its own message.
        if (TextUtils.isEmpty(topic)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bds))
            return
        }

        //空格修正
        if (TextUtils.isEmpty(topic.trim())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.bdv))
            return
        }

        val listener = object : ModelRequestListener<NearbyPartyRoomCreateResultBean> {
            override fun onAsyncResponse(response: NearbyPartyRoomCreateResultBean?) {
                //异步结果丢弃
            }

            // Runs for request errors and, through onResponse, for any unsuccessful reply;
            // clearing requesting lets the user try again.
            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: NearbyPartyRoomCreateResultBean?) {
                requesting = false

                // For this errno the context is also handed to
                // NearbyPartyRoomFragment.onCreateRoomRefused before the toast.
                if (errno == 21000) {
                    NearbyPartyRoomFragment.onCreateRoomRefused(context)
                }

                // An empty server message falls back to a default string, which is what the
                // onResponse path always gets because it passes an empty error.
                val errorMsg = if (TextUtils.isEmpty(error)) {
                    StringUtils.getString(R.string.bei)
                } else {
                    error
                }
                ToastUtils.showToast(AppEnvLite.getContext(), errorMsg)
            }

            override fun onResponse(response: NearbyPartyRoomCreateResultBean?) {
                requesting = false

                // Success needs all of these: a reply, errno 0, result true and a non-null room;
                // anything else is reported as a failure with errno -1, so the refusal branch
                // above is not taken.
                if (response != null && response.errno == 0 && response.result && response.room != null) {
                    dismiss()

                    val room = response.room!!
                    // The dialog is dismissed before the jump, and the room's liveid selects the
                    // public living room to open.
                    ActivityJumpUtils.gotoPublicLivingRoom(AppEnvLite.getContext(), room.liveid, -1)
                } else {
                    onFailure(null, -1, "", null)
                }
            }
        }

        val switchState = if (switchOn) 1 else 0

        // Location fields are read from LocationHelper at the moment of submission, whatever they
        // hold then.
        ProomNetUtils.createPartyRoom(topic, switchState,
            LocationHelper.latitude,
            LocationHelper.longitude,
            LocationHelper.city,
            LocationHelper.address,
            listener)

        // Set only once the call has been issued; the callbacks are what clear it.
        requesting = true
    }

    private fun getTopicText(): String {
        // Before onCreate has found the field this returns an empty topic, which submitCreate
        // rejects.
        val edit = topicEdit ?: return ""
        return edit.text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        topicTextView = findViewById(R.id.dkl)
        createButton = findViewById(R.id.dk5)
        createButton?.setOnClickListener(this)
        createButton?.isEnabled = false  //设置默认不可点击,由topicEdit控制改变状态

        val topicDanmakuView = findViewById<DanmakuView>(R.id.a6k)

        topicEdit = findViewById(R.id.a_r)
        topicEdit?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any non-empty text, spaces included, enables the create button, and clearing
                    // the field disables it again.
                    val enabled = (s?.length ?: 0) > 0

                    createButton?.isEnabled = enabled
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }

        randomTopicButton = findViewById(R.id.b4e)
        randomTopicButton?.setOnClickListener(this)

        switchView = findViewById(R.id.dfd)
        switchView?.setOnClickListener(this)

        // The last saved topic goes into topicTextView, not into the edit field, so it does not
        // enable the create button.
        val lastTopic = PreferenceManager.getLastPartyRoomTopic()
        if (!TextUtils.isEmpty(lastTopic)) {
            topicTextView?.text = lastTopic
        }

        danmuTopicHelper.bindView(topicDanmakuView)
        danmuTopicHelper.setListener(object : PartyRoomDanmuTopicHelper.PartyRoomDanmakuListener {
            override fun onBlankClick() {
            }

            override fun onTopicClick(topic: CharSequence) {
                EventAgentWrapper.onEvent(getHostActivity(), "CreateBoardPage_SelectTopic")
                setEditTopic(topic.toString())
            }
        })

        // Starts with the switch on; like every switch change, this also logs the switch event,
        // here with status 1.
        setSwitchState(true)
    }

    private fun onRandomTopicClicked() {
        EventAgentWrapper.onEvent(getHostActivity(), "CreateBoardPage_RandomTopic")

        // Takes the same route as a tapped danmaku topic: the text replaces the field, and the
        // watcher enables the button when the text is non-empty.
        val topic = danmuTopicHelper.randomTopic()
        setEditTopic(topic)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Loading here is paired with destroy in onDetachedFromWindow. The topics scroll once
        // they have loaded.
        danmuTopicHelper.loadTopics()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        danmuTopicHelper.destroy()
    }

    /**
     * Called by the host to pause the topic helper; resumeTopicDanmu restarts it.
     */
    fun pauseTopicDanmu() {
        danmuTopicHelper.pause()
    }

    fun resumeTopicDanmu() {
        danmuTopicHelper.resume()
    }

    private fun setEditTopic(topic: String) {
        topicEdit?.let {
            it.setText(topic)

            // Moves the cursor to the end of the new text; if setSelection throws, the error is
            // printed and the text stays set.
            try {
                val index = topic.length
                it.setSelection(index)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    private fun setSwitchState(on: Boolean) {
        EventAgentWrapper.onEvent(getHostActivity(), "CreateBoardPage_OpenSwitch", "status", (if (on) "1" else "0"))

        this.switchOn = on
        switchView?.isSelected = switchOn
    }

    companion object {
        /**
         * Returns a new dialog that the caller still has to show.
         */
        fun create(context: Activity) : NearbyPartyRoomCreateDialog {
            return NearbyPartyRoomCreateDialog(context)
        }
    }

}
