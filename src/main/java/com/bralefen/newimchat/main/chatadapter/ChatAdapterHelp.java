/*
 * Builds chat row holders from a numeric view-type code. The constructor captures a context, a
 * user type and two extra integers. createHolder passes the context and user type to the holder it
 * picks, along with the list position for most codes. The two extra integers reach only the code
 * 45 holder, and the game order listener reaches only the code 31 holder; each is read at the
 * moment that holder is built. A code with no matching branch yields null.
 */
package com.bralefen.newimchat.main.chatadapter;

import android.content.Context;

import com.bralefen.newimchat.main.chatadapter.holder.ChatAIExplainDreamLeftTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatBaseHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatBeautifyTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatCenterBitmapViewHelper;
import com.bralefen.newimchat.main.chatadapter.holder.ChatFishChangeHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatFishCreateHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatFishGuideHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatFishNtfHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatGiftEntranceTipHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftAudioHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftBeikeRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftCardHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftClickImageHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftCpInviteHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGIFHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftGameOrderHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftVideoHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftImageHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftQChatInviteHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLiveGuideHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLivePrepareInfoHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatPKCardHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRecallTipHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRedPacketsTishiHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightAudioHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightBeikeRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightCardHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightClickImageHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightCpInviteHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftVideoHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightImageHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightQChatInviteHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightRedPacketsHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatTishiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatVIPAnnouncementCardHolder;
import com.bralefen.newimchat.main.chatadapter.holder.GeneralTishii;
import com.bralefen.newimchat.main.chatadapter.holder.LaHeiTiShiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.PengpengHolder;
import com.bralefen.push.PushGameOrderBean;

public class ChatAdapterHelp {
    private Context context;
    /**
     * Public and also settable through setGameOrderListener. It is read only when a code 31 holder
     * is created, so that holder keeps the value present at that moment, which is null if nothing
     * was set yet.
     */
    public PushGameOrderBean.GameOrderListener gameOrderListener;
    /**
     * Passed unchanged to every holder this class creates.
     */
    private int userType;
    /**
     * Used only for code 45, where it becomes the holder's bgResId.
     */
    private int style;
    /**
     * Used only for code 45, where it becomes the holder's coverResId.
     */
    private int extra;

    /**
     * Stores the values as given, with no checks. The context is held for the lifetime of this
     * helper and shared by every holder it builds.
     */
    public ChatAdapterHelp(Context context, int userType, int style, int extra) {
        this.context = context;
        this.userType = userType;
        this.style = style;
        this.extra = extra;
    }

    /**
     * Walks a chain of independent equality tests and returns the first match. Each code appears
     * in one test only, so the order of the tests does not change the result. For example,
     * viewType 45 returns a new beautify-text holder with bgResId set to style, and viewType 99
     * falls through every test and returns null. The position argument is ignored for the card
     * codes 19, 20, 26 and 27.
     */
    public ChatBaseHolder createHolder(int viewType, int position) {
        // Left and right variants mostly come in pairs with the left code first, as 0/1, 3/4, 5/6,
        // 7/8, 10/11, 14/15, 17/18 and 24/25.
        if (viewType == 0) {
            return new ChatLeftTextHolder(context, userType, position);
        }

        if (viewType == 1) {
            return new ChatRightTextHolder(context, userType, position);
        }

        if (viewType == 46) {
            return new ChatAIExplainDreamLeftTextHolder(context, userType, position);
        }

        if (viewType == 2) {
            return new ChatTishiHolder(context, userType, position);
        }

        if (viewType == 21) {
            return new ChatRecallTipHolder(context, userType, position);
        }

        if (viewType == 3) {
            return new ChatLeftImageHolder(context, userType, position);
        }

        if (viewType == 4) {
            return new ChatRightImageHolder(context, userType, position);
        }

        // These two pairs break the usual order: 49 is left and 48 right, and 51 is left and 50
        // right.
        if (viewType == 49) {
            return new ChatLeftClickImageHolder(context, userType, position);
        }

        if (viewType == 48) {
            return new ChatRightClickImageHolder(context, userType, position);
        }

        if (viewType == 51) {
            return new ChatLeftCpInviteHolder(context, userType, position);
        }

        if (viewType == 50) {
            return new ChatRightCpInviteHolder(context, userType, position);
        }

        if (viewType == 9) {
            return new ChatRedPacketsTishiHolder(context, userType, position);
        }

        if (viewType == 6) {
            return new ChatRightGiftHolder(context, userType, position);
        }

        if (viewType == 5) {
            return new ChatLeftGiftHolder(context, userType, position);
        }

        if (viewType == 7) {
            return new ChatLeftRedPacketsHolder(context, userType, position);
        }

        if (viewType == 22) {
            return new ChatLeftBeikeRedPacketsHolder(context, userType, position);
        }

        if (viewType == 8) {
            return new ChatRightRedPacketsHolder(context, userType, position);
        }
        if (viewType == 23) {
            return new ChatRightBeikeRedPacketsHolder(context, userType, position);
        }

        if (viewType == 10) {
            return new ChatLeftGIFHolder(context, userType, position);
        }

        if (viewType == 11) {
            return new ChatRightGIFHolder(context, userType, position);
        }

        if (viewType == 12) {
            return new GeneralTishii(context, userType, position);
        }

        if (viewType == 13) {
            return new LaHeiTiShiHolder(context, userType, position);
        }

        if (viewType == 14) {
            return new ChatLeftGiftVideoHolder(context, userType, position);
        }

        if (viewType == 15) {
            return new ChatRightGiftVideoHolder(context, userType, position);
        }

        if (viewType == 16) {
            return new PengpengHolder(context, userType, position);
        }
        if (viewType == 17) {
            return new ChatLeftAudioHolder(context, userType, position);
        }

        if (viewType == 18) {
            return new ChatRightAudioHolder(context, userType, position);
        }
        // Codes 19 and 26 share one holder class. viewType goes in as its layout mode so the holder
        // can tell the two variants apart.
        if (viewType == 19 || viewType == 26) {
            return new ChatLeftCardHolder(context, userType, viewType);
        }
        // Codes 20 and 27 follow the same scheme as 19 and 26, on the right side.
        if (viewType == 20||viewType==27) {
            return new ChatRightCardHolder(context, userType, viewType);
        }

        if (viewType == 24) {
            return new ChatLeftQChatInviteHolder(context, userType, position);
        }
        if (viewType == 25) {
            return new ChatRightQChatInviteHolder(context, userType, position);
        }

        if (viewType == 28) {
            return new ChatLiveGuideHolder(context, userType, position);
        }
        if (viewType == 29) {
            return new ChatGiftEntranceTipHolder(context, userType, position);
        }
        if (viewType == 44) {
            return new ChatVIPAnnouncementCardHolder(context, userType, position);
        }
        if (viewType == 41) {
            return new ChatFishCreateHolder(context, userType, position);
        }
        if (viewType == 43) {
            return new ChatFishGuideHolder(context, userType, position);
        }
        if (viewType == 42) {
            return new ChatFishChangeHolder(context, userType, position);
        }
        if (viewType == 40) {
            return new ChatFishNtfHolder(context, userType, position);
        }
        if (viewType == 30) {
            return new ChatPKCardHolder(context, userType, position);
        }
        if (viewType == 45) {
            // The two fields are set after the constructor returns, so the holder's constructor
            // cannot see them. They are only guaranteed to be in place by the time the caller
            // receives the holder.
            ChatBeautifyTextHolder beautifyTextHolder = new ChatBeautifyTextHolder(context, userType, position);
            beautifyTextHolder.bgResId = style;
            beautifyTextHolder.coverResId = extra;
            return beautifyTextHolder;
        }
        if (viewType == 47) {
            return new ChatCenterBitmapViewHelper(context, userType, position);
        }
        if (viewType == 31) {
            // The only holder that takes the listener. It receives whatever gameOrderListener
            // holds now; a later setter call does not reach a holder built earlier.
            return new ChatLeftGameOrderHolder(context, userType, position, gameOrderListener);
        }
        if (viewType == 52) {
            return new ChatLivePrepareInfoHolder(context, userType, position);
        }
        // Reached for any code not listed above. Callers must handle a null holder.
        return null;
    }

    /**
     * Affects only code 31 holders created after this call.
     */
    public void setGameOrderListener(PushGameOrderBean.GameOrderListener gameOrderListener) {
        this.gameOrderListener = gameOrderListener;
    }
}
