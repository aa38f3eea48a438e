package com.bralefen.main.message.chatlist;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchat.model.Conversation;

import java.util.Objects;

/**
 * One entry of the conversation list. type tells what it stands for: 1 a user's conversation, 2 the
 * secretary, 3 the official account, 4 customer service, 5 the folded unfollowed users, 6 a system
 * contact, 7 a group notice, 8 a group conversation, 10 greetings, 11 dynamic messages, 12
 * accosts, 14 the folded system conversations and 15 the folded group conversations. Entries of
 * types 14 and 15 keep their pin per type in preferences; the others keep it where their source
 * keeps it (the contact row or ImApi's preference entries).
 */
public class MessageContactBean {

    public int type;
    public long time;
    public boolean isStick;
    public long stickTime;
    public int unReadNum;

    public ContactBean contactBean;
    public AuchorBean auchorBean;
    public BasePushMessage pushBean;
    public Conversation conversationBean;
    public SayHelloUIbean mSayHelloUIbean;

    public boolean systemMsg;
    public String systemTitle;
    public String systemContent;
    public String draftmessage;

    private static String foldStickKey(int type) {
        return "foldMsgStick" + type + UserUtilsLite.getUserId();
    }

    /** Pins (with the current time) or unpins the folded entry of this type. */
    public static void setFoldMsgStick(int type, boolean stick) {
        PreferenceManagerLite.putLongPref(foldStickKey(type), stick ? System.currentTimeMillis() : 0L);
    }

    /** When the folded entry of this type was pinned, 0 when it is not. */
    public static long isFoldMsgStick(int type) {
        return PreferenceManagerLite.getLongPref(foldStickKey(type), 0L);
    }

    /** The folded system and group entries. */
    public boolean isFoldMsg() {
        return type == 14 || type == 15;
    }

    /** Stores this entry's pin (isStick, stickTime) where its kind keeps it. */
    public void updateStick() {
        ImApi api = ImApi.getInstance();
        switch (type) {
            case 1:
            case 6:
                if (contactBean != null) {
                    api.updateContactStatus(contactBean.getUserid(), isStick ? 1 : 0, stickTime);
                }
                break;
            case 2:
                api.updateSecretaryStick(isStick, stickTime);
                break;
            case 3:
                api.updateOfficeStick(isStick, stickTime);
                break;
            case 5:
                api.updateUnFocusStick(isStick, stickTime);
                break;
            case 10:
                api.updateSayHelloStick(isStick, stickTime);
                break;
            case 11:
                api.updateDynamicStick(isStick, stickTime);
                break;
            case 12:
                api.updateAccostStick(isStick, stickTime);
                break;
            case 14:
            case 15:
                setFoldMsgStick(type, isStick);
                break;
            default:
                break;
        }
    }

    /** Pins (with the current time) or unpins this entry and stores the pin where its kind keeps it. */
    public void toggleStick(boolean stick) {
        isStick = stick;
        stickTime = stick ? System.currentTimeMillis() : 0L;
        updateStick();
    }

    /** A short description for the log. */
    public String getDesc() {
        String who = contactBean != null ? contactBean.getUserid()
                : conversationBean != null ? String.valueOf(conversationBean.getConversationId()) : systemTitle;
        return "type:" + type + ",id:" + who + ",time:" + time + ",stick:" + isStick + ",unread:" + unReadNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageContactBean)) return false;
        MessageContactBean that = (MessageContactBean) o;
        return type == that.type && time == that.time && isStick == that.isStick && stickTime == that.stickTime
                && unReadNum == that.unReadNum && systemMsg == that.systemMsg
                && contactBean == that.contactBean && auchorBean == that.auchorBean && pushBean == that.pushBean
                && conversationBean == that.conversationBean && mSayHelloUIbean == that.mSayHelloUIbean
                && Objects.equals(systemTitle, that.systemTitle) && Objects.equals(systemContent, that.systemContent)
                && Objects.equals(draftmessage, that.draftmessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, time, isStick, stickTime, unReadNum, systemTitle, systemContent, draftmessage);
    }

    @Override
    public String toString() {
        return "MessageContactBean(" + getDesc() + ")";
    }
}
