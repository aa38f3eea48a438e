package com.bralefen.detail.refactor;

import androidx.annotation.NonNull;

import com.bralefen.bar.message.GoodsDueBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatContributeRankInfo;
import com.bralefen.bean.chat.ChatEmperorDragonBegin;
import com.bralefen.bean.chat.ChatEmperorDragonEnd;
import com.bralefen.bean.chat.ChatEmperorExit;
import com.bralefen.bean.chat.ChatEmperorWorship;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatRuleBean;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.bean.chat.ChatUserWorship;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.quit.caption.CaptionGroup;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushPictorialBean;
import com.bralefen.push.bean.PushVirtualUseNotice;
import com.bralefen.user.UserUtilsLite;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Room chat push support. Directed messages (types 256, 257, 258, 259 and 384) are meant only for
 * the users their rules select; shouldFilterDirectedMessage drops the others and turns a kept
 * directed message into its plain type. (Written from another list with only what the chat flow
 * needs.)
 * <p>
 * An instance serves the legacy watch screen: it takes the chats of the room on show and the
 * pushes while the screen lives, and hands each kind it knows to its listener (the room's watch
 * wrapper). A room switch can reuse it: reset forgets the old room's listener.
 */
public class ChatPushSupport {

    /** What the room does with the chats and pushes this support takes. */
    public interface ChatPushSupportListener {
        boolean handleMicLayout(@NonNull LiveMicLayoutBean link);

        void onMicLayout(@NonNull LiveMicLayoutBean link);

        void onVirtualUseNotice(PushVirtualUseNotice pushVirtualUseNotice);

        void onGoodsDue(@NonNull GoodsDueBean goodsDueBean);

        void onEnableChanged(boolean isEnable);

        void onChatGift(ChatGift chatGift);

        void onUpdateGiftExtra();

        void onEmperorDragonBegin(ChatEmperorDragonBegin chatEmperorDragonBegin);

        void onEmperorDragonEnd(ChatEmperorDragonEnd chatEmperorDragonEnd);

        void onEmperorExit(ChatEmperorExit chatEmperorExit);

        void onEmperorWorship(ChatEmperorWorship chatEmperorWorship);

        void onPolicyFeeds(int policy, List<? extends BaseFeed> newPolicyFeeds);

        void onGiftPictorial(@NonNull String giftid, @NonNull GiftPictorialBean giftPictorialBean);

        void onGiftEffect(@NonNull GiftEffectModel model, int time);

        void onPushMessage(@NonNull BasePushMessage pushMessage);

        <T extends KnightGroupBusBeanGetter> void onKnightGroupBus(T chatKnightGroupBusBean);

        void onContributeRank(ChatContributeRankInfo chatContributeRankInfo);

        void onUserWorship(ChatUserWorship chatUserWorship);

        void onGiftEffectStop();

        void onCaptionGroups(@NonNull List<CaptionGroup> captionGroupList);

        void onChatSync(@NonNull ChatSyncBean chatSyncBean);
    }

    private ChatPushSupportListener listener;
    private boolean reused;

    /**
     * Takes the chats of the activity's room on show and the pushes until the activity is
     * destroyed.
     */
    public ChatPushSupport(WatchesListActivity activity) {
        ChatPushFeedKt.feedRoomChats(activity, this);
    }

    public void setListener(ChatPushSupportListener listener) {
        this.listener = listener;
    }

    /** Forgets the last room's listener; the next room binds its own. */
    public void reset() {
        listener = null;
        reused = false;
    }

    public void setReused(boolean reused) {
        this.reused = reused;
    }

    public boolean isReused() {
        return reused;
    }

    /** One chat of the room on show, handed to the listener by its kind; other chats are left. */
    public void onChat(BaseChat chat) {
        ChatPushSupportListener l = listener;
        if (l == null || chat == null) {
            return;
        }
        if (chat instanceof ChatSyncBean) {
            l.onChatSync((ChatSyncBean) chat);
        } else if (chat instanceof ChatEmperorDragonBegin) {
            l.onEmperorDragonBegin((ChatEmperorDragonBegin) chat);
        } else if (chat instanceof ChatEmperorDragonEnd) {
            l.onEmperorDragonEnd((ChatEmperorDragonEnd) chat);
        } else if (chat instanceof ChatEmperorExit) {
            l.onEmperorExit((ChatEmperorExit) chat);
        } else if (chat instanceof ChatEmperorWorship) {
            l.onEmperorWorship((ChatEmperorWorship) chat);
        } else if (chat instanceof ChatUserWorship) {
            l.onUserWorship((ChatUserWorship) chat);
        } else if (chat instanceof ChatContributeRankInfo) {
            l.onContributeRank((ChatContributeRankInfo) chat);
        } else if (chat instanceof KnightGroupBusBeanGetter) {
            l.onKnightGroupBus((KnightGroupBusBeanGetter) chat);
        } else if (chat instanceof ChatGift && ((ChatGift) chat).isSendTogetherGift()) {
            l.onChatGift((ChatGift) chat);
        }
    }

    /** A push (posted on the app's event bus), handed to the listener by its kind. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPush(BasePushMessage push) {
        ChatPushSupportListener l = listener;
        if (l == null || push == null) {
            return;
        }
        if (push instanceof GoodsDueBean) {
            l.onGoodsDue((GoodsDueBean) push);
        } else if (push instanceof PushVirtualUseNotice) {
            l.onVirtualUseNotice((PushVirtualUseNotice) push);
        } else if (push instanceof KnightGroupBusBeanGetter) {
            l.onKnightGroupBus((KnightGroupBusBeanGetter) push);
        } else if (push instanceof PushPictorialBean && ((PushPictorialBean) push).giftid != null) {
            PushPictorialBean pictorial = (PushPictorialBean) push;
            GiftPictorialBean collection = new GiftPictorialBean();
            collection.starNum = (int) pictorial.starNum;
            collection.targetStr = pictorial.targetStr;
            l.onGiftPictorial(pictorial.giftid, collection);
        } else {
            l.onPushMessage(push);
        }
    }

    /**
     * True when chat is a directed message that no rule lets through for the signed-in user (app
     * version, user id, level and the located city). A directed message without rules is for
     * everyone. Kept directed messages get their plain type; other messages pass unchanged.
     */
    public static boolean shouldFilterDirectedMessage(BaseChat chat) {
        if (chat == null) {
            return true;
        }
        if (!isDirected(chat.type)) {
            return false;
        }
        if (chat.rule != null && !chat.rule.isEmpty()) {
            String version = AppEnvLite.getVersionName();
            String uid = UserUtilsLite.getUserId();
            int level = UserUtilsLite.getUserLevel();
            String city = PreferenceManagerLite.getString("Location_city");
            boolean passed = false;
            for (ChatRuleBean rule : chat.rule) {
                if (rule != null && rule.passRule(version, uid, level, city, null)) {
                    passed = true;
                    break;
                }
            }
            if (!passed) {
                return true;
            }
        }
        chat.replaceDirectedMessageType();
        return false;
    }

    private static boolean isDirected(int type) {
        return (type >= 256 && type <= 259) || type == 384;
    }
}
