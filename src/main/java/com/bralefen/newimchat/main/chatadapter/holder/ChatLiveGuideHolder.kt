/*
 * Shows a live-guide card row and stops the card's voice playback when the chat screen pauses or a
 * VoicePauseBean event arrives. The holder is its own activity lifecycle callback. The constructor
 * registers it on the host activity, or on the application below API 29. It also subscribes the
 * holder to the shared EventBus when the host is an ImChatActivity. onActivityPaused and the event
 * handler both call stopVoice. onActivityDestroyed for the host activity undoes both
 * registrations.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import com.bralefen.R
import com.bralefen.imchat.bean.VoicePauseBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.manager.EventBusManager
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.newimchat.main.view.MsgChatCardView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatLiveGuideHolder(
    context: Context?,
    imShowType: Int,
    viewTag: Int
) : ChatHolder(context, imShowType, viewTag), Application.ActivityLifecycleCallbacks {

    private var currentMessage: MessageChatEntry? = null
    private var cardView: MsgChatCardView? = null

    init {
        convertView = View.inflate(context, R.layout.item_msg_live_guide, null)
        textViewId = R.id.card_time_text
        timeLayoutId = R.id.card_time_layout
        cardView = convertView.findViewById(R.id.msg_chat_card)
        // Activity.registerActivityLifecycleCallbacks exists only from API 29. Below that, the
        // callbacks are registered on the Application instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerLifecycleCallbacks()
        } else {
            (context as? Activity)?.application?.registerActivityLifecycleCallbacks(this)
        }
        // EventBus.register throws if the subscriber is already registered, hence the isRegistered
        // check. Other contexts are not subscribed here.
        if (context is ImChatActivity) {
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun registerLifecycleCallbacks() {
        // Only an Activity context is registered; any other context gets no lifecycle callbacks on
        // API 29 and above.
        when (context) {
            is Activity -> {
                (context as Activity).let { activity ->
                    activity.registerActivityLifecycleCallbacks(this)
                }
            }
        }
    }

    override fun getItemView(showType: Int): View {
        return convertView
    }

    override fun setItemListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener
    ) {
        // Only the row's click listener is attached; long clicks are not handled.
        convertView?.run {
            setOnClickListener(adapterOnclickListener)
        }
    }

    override fun bindMessage(messageChat: MessageChatEntry?, position: Int) {
        // currentMessage is assigned before the null checks, so a null entry clears it. The card
        // binds only when both the entry and author are non-null.
        currentMessage = messageChat
        messageChat ?: return
        author ?: return
        cardView?.let {
            it.bind(author!!, messageChat)
        }
    }

    /**
     * Subscribes when an ImChatActivity creation reaches this callback, with the same
     * duplicate-registration guard as the constructor.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        when (activity) {
            is ImChatActivity -> {
                if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                    EventBusManager.getInstance().getEventBus().register(this)
                }
            }
        }
    }

    /**
     * Destroy drops the EventBus subscription. It also removes this callback from the activity,
     * or from the Application below API 29.
     */
    override fun onActivityDestroyed(activity: Activity) {
        when (activity) {
            is ImChatActivity -> {
                // Below API 29 the callback sits on the Application and sees every activity, so
                // only the holder's own activity ends the subscriptions.
                if (activity !== context) return
                if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                    EventBusManager.getInstance().getEventBus().unregister(this)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.unregisterActivityLifecycleCallbacks(this)
                } else {
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // There is no identity check here, so below API 29 a pause of any ImChatActivity stops
        // this card's voice.
        when (activity) {
            is ImChatActivity -> {
                cardView?.stopVoice()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whatever thread posted it, so
     * stopVoice is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: VoicePauseBean) {
        cardView?.stopVoice()
    }

}
