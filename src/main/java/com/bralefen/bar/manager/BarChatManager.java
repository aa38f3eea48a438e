/*
 * Subscribes to the app's event bus and forwards bar-room events to one BarChatListener, while
 * plain and official chat messages go straight to a BarChatGroup. Callers invoke register2 before
 * events should arrive and unregister2 when done; both check the registration state first. One
 * LinkSyncMessage is kept as the current link-up state: setInvitedId and setUserInfo build it
 * lazily, setLinkMessage replaces it, mergeLinkMessage updates parts of it and clearLinkMessage
 * drops it. getInvitedId, getUserInfo and isEditing read it and return empty values when it is
 * null. All handlers but one run on the main thread.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bar.bean.InviteBean;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.message.BarChatMessage;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.bar.message.BarGiftMessage;
import com.bralefen.bar.message.BarOfficeChat;
import com.bralefen.bar.message.BarPickupCard;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.bar.message.BarSecretSyncMessage;
import com.bralefen.bar.message.BarUncheckNum;
import com.bralefen.bar.message.DrinkSyncMessage;
import com.bralefen.bar.message.DrunkValueSyncMessage;
import com.bralefen.bar.message.DrunkVoiceSyncMessage;
import com.bralefen.bar.message.LinkSyncMessage;
import com.bralefen.bar.message.RelationSyncMessage;
import com.bralefen.bar.widget.BarChatGroup;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BarChatManager {

    private static final String TAG = "BarChatManager";
    /**
     * May be null; every handler that calls it checks it first.
     */
    private BarChatListener listener;
    private BarChatGroup chatGroup;
    //记录当前邀请的用户uid
    private LinkSyncMessage linkMessage;

    public BarChatManager(BarChatListener listener) {
        this.listener = listener;
    }

    /**
     * 注册事件监听
     */
    public void register2() {
        // The isRegistered check keeps a repeated register2 call from registering the same
        // subscriber twice, which EventBus would reject with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    /**
     * 取消注册事件监听
     */
    public void unregister2() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    public void setChatGroup(BarChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

    public void setInvitedId(InviteBean bean) {
        // Creates the holder on first use so an invited id can be set before any link message is
        // stored; only invitedid changes, and other fields of an existing message are kept.
        if (linkMessage == null) {
            linkMessage = new LinkSyncMessage();
        }
        linkMessage.invitedid = bean.invitedid;
    }

    public void setLinkMessage(LinkSyncMessage linkMessage) {
        this.linkMessage = linkMessage;
    }

    public LinkSyncMessage getLinkMessage() {
        return linkMessage;
    }

    /**
     * 当前连麦的用户uid
     */
    public String getInvitedId() {
        // Returns an empty string rather than null when no link message is held.
        return linkMessage != null ? linkMessage.invitedid : "";
    }

    /**
     * 为了更新LinkSyncMessage中的字段
     */
    public void mergeLinkMessage(LinkSyncMessage bean) {
        //对象有可能为空
        if (linkMessage != null && linkMessage.user_info != null && bean != null) {
            // A null or empty virtual value in the update leaves the stored one unchanged, while
            // open_video is always overwritten.
            if (!TextUtils.isEmpty(bean.virtual)) {
                linkMessage.user_info.virtual = bean.virtual;
            }
            linkMessage.user_info.open_video = bean.open_video;
        }
        // editting is merged even when user_info is null, as long as both messages exist; with no
        // stored message the update is dropped, not adopted.
        if (linkMessage != null && bean != null) {
            linkMessage.editting = bean.editting;
        }
    }

    /**
     * 当前在编辑界面
     */
    public boolean isEditing() {
        // Only the value 1 counts as editing; any other number, or no held message, gives false.
        return linkMessage != null && linkMessage.editting == 1;
    }

    /**
     * 当前连麦用户的信息
     */
    public Users.User getUserInfo() {
        return linkMessage != null ? linkMessage.user_info : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LinkSyncMessage bean) {
        LogManagerLite.getInstance().log("barlive", "LinkSyncMessage = " + bean);
        if (listener != null) {
            // The incoming message is passed on but not stored; the held state changes only
            // through setLinkMessage, mergeLinkMessage or the setters.
            listener.onLinkSync(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RelationSyncMessage bean) {
        if (listener != null) {
            listener.onRelationSync(bean);
        }
        LogManagerLite.getInstance().log("barlive", "RelationSyncMessage = " + bean.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrinkSyncMessage bean) {
        //啪一杯
        if (listener != null && bean != null) {
            // Drinks are forwarded only when their invitedid equals the held one; for example, a
            // message for user B is ignored while user A is the held invited id.
            if (TextUtils.equals(bean.invitedid, getInvitedId())) {
                listener.onDrinkSync(bean);
            }
        }
        LogManagerLite.getInstance().log("barlive", "DrinkSyncMessage = " + bean.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarSecretSyncMessage bean) {
        if (listener != null) {
            listener.onSecretSync(bean);
        }
        LogManagerLite.getInstance().log("barlive", "BarSecretSyncMessage = " + bean.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrunkValueSyncMessage bean) {
        //酒精值
        if (listener != null) {
            listener.onDrunkValueSync(bean);
        }
        LogManagerLite.getInstance().log("barlive", "DrunkValueSyncMessage = " + bean.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrunkVoiceSyncMessage bean) {
        //醉音
        if (listener != null) {
            listener.onDrunkVoiceSync(bean);
        }
        LogManagerLite.getInstance().log("barlive", "DrunkVoiceSyncMessage = " + bean.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarChatMessage chat) {
        //显示普通聊天
        if (chatGroup != null) {
            // Chat messages skip the listener and reach the chat group only once setChatGroup has
            // supplied one.
            chatGroup.addChat(chat);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarOfficeChat chat) {
        //官方聊天
        if (chatGroup != null) {
            chatGroup.addChat(chat);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarPickupCard message) {
        if (listener != null) {
            listener.onPickupCard(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarResourceLock lock) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (listener != null) {
            listener.onUserBean(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarGameMessage bean) {
        //游戏
        if (listener != null) {
            listener.onBarGameMessage(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameEvent bean) {
        if (listener != null) {
            listener.onGameEvent(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer bean) {
        if (listener != null && bean != null) {
            listener.onCountChanged(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarUncheckNum bean) {
        if (listener != null) {
            listener.onUncheckNum(bean);
        }
    }

    /**
     * BACKGROUND mode never delivers on the main thread, so onTypeOneChat runs off the UI thread;
     * only chats whose type is 1 are forwarded.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(BaseChat chat) {
        if (chat.type == 1) {
            if (listener != null) {
                listener.onTypeOneChat();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BarGiftMessage object) {
        //礼物消息
        if (listener != null) {
            listener.onGiftMessage(object);
        }
    }

    /**
     * 清空
     */
    public void clearLinkMessage() {
        linkMessage = null;
    }

    public void setUserInfo(Users.User user_info) {
        // Like setInvitedId, builds the holder if needed and changes only user_info.
        if (linkMessage == null) {
            linkMessage = new LinkSyncMessage();
        }
        linkMessage.user_info = user_info;
    }

    /**
     * Callbacks come from the main-thread handlers, except onTypeOneChat, which comes from the
     * background handler.
     */
    public interface BarChatListener {

        void onCountChanged(int people);

        void onSecretSync(BarSecretSyncMessage bean);

        void onResourceLock(BarResourceLock bean);

        void onUncheckNum(BarUncheckNum bean);

        void onDrinkSync(DrinkSyncMessage bean);

        void onDrunkVoiceSync(DrunkVoiceSyncMessage bean);

        void onLinkSync(LinkSyncMessage bean);

        void onRelationSync(RelationSyncMessage bean);

        void onDrunkValueSync(DrunkValueSyncMessage bean);

        void onTypeOneChat();

        void onPickupCard(BarPickupCard card);

        void onUserBean(UserBean bean);

        void onBarGameMessage(BarGameMessage message);

        void onGameEvent(GameEvent bean);

        void onGiftMessage(BarGiftMessage object);
    }
}
