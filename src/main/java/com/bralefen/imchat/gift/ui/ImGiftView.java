package com.bralefen.imchat.gift.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.imgift.manager.ImChatGiftView;
import com.bralefen.imgift.manager.ImChatGiftViewManager;

/**
 * The gift panel of the private chat screen: the IM chat gift panel (ImChatGiftView) bound to its
 * ImChatGiftViewManager on one event subject. The chat partner is the receiver; the panel shows
 * the gifts of the IM platform and the user's balance, and sends a picked gift to the partner.
 * When the panel hides itself (after a send, or to log in) the chat screen is told to close it.
 */
public class ImGiftView extends ImChatGiftView {

    /** The IM chat's gift platform (GiftBaseCache.isImPlatform). */
    private static final int GIFT_PLATFORM = 4;

    private final ImChatGiftViewManager manager = new ImChatGiftViewManager();
    private final GiftEventCenter eventSubject = new GiftEventCenter();

    private String anchorUid;
    private CloseListener closeListener;
    private int isZhubo;
    private FragmentActivity activity;
    private boolean showInput;

    public ImGiftView(Context context) {
        this(context, null);
    }

    public ImGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager.bindView(context, this);
        manager.setEventSubject(eventSubject);
        manager.setGiftCallBack(giftCallBack);
        manager.registerEventBus();
    }

    public void setmAnchorUid(String uid) {
        this.anchorUid = uid;
        AuchorBean anchor = new AuchorBean();
        anchor.uid = uid;
        manager.setAnchorBean(anchor);
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setIsZhubo(int isZhubo) {
        this.isZhubo = isZhubo;
    }

    public void setActivity(FragmentActivity activity, boolean showInput) {
        this.activity = activity;
        this.showInput = showInput;
    }

    /** The panel's page is shown: the IM platform's gifts, the current balance, the panel itself. */
    public void refreshGifts() {
        manager.selectPlatform(GIFT_PLATFORM);
        manager.updateAccount();
        manager.showGiftView(false);
    }

    /** A gift message of this chat is being sent: nothing more is sent meanwhile. */
    public void onGiftSending() {
        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "onGiftSending", false));
    }

    /** A gift message of this chat was sent: sending is open again and the balance is asked for anew. */
    public void onGiftSent(long price) {
        eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_SEND_BUTTON_ENABLE, "onGiftSent", manager.hasSelectedGift()));
        manager.updateAccount();
    }

    public void destroy() {
        manager.unregisterEventBus();
        manager.destroy();
        closeListener = null;
        activity = null;
    }

    private final OnGiftCallBack giftCallBack = new OnGiftCallBack() {
        @Override
        public void dismiss() {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }

        @Override
        public String getRequestId() {
            return "";
        }

        @Override
        public void show() {
            setVisibility(View.VISIBLE);
        }

        @Override
        public long getWatchTime() {
            return 0;
        }

        @Override
        public boolean isClearScreen() {
            return false;
        }

        @Override
        public void sendGiftSuccess(ChatGift chat, GiftModel mGiftModel) {
        }

        @Override
        public void noEnoughSunBalance() {
        }

        @Override
        public void follow(String uid, String source) {
        }

        @Override
        public void showProfile(ShowProfileBean bean) {
        }

        @Override
        public void sendGiftAnimation(GiftModel gift, View view) {
        }

        @Override
        public void showNewTips(boolean show) {
        }

        @Override
        public void onClickBattleGift(GiftModel model, int count) {
        }

        @Override
        public void onGiftSelected(GiftModel gift) {
        }
    };
}
