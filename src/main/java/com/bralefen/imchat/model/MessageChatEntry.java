package com.bralefen.imchat.model;

import android.text.SpannableString;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.MsgChatCardFeedInfo;
import com.bralefen.imchat.bean.messagesub.MessageSubBean;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.pickimage.ImageHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * One row of a private chat list, built from a stored message (ChatProcessUtil): who and what it
 * shows, how it is drawn (viewType) and the state the row changes while it is shown (send state,
 * upload progress, audio read, typing text).
 *
 * Times: date is the message's date and timeText its text; showTime says whether the row shows
 * it. Ids: msgId is the message's id in the store.
 */
public class MessageChatEntry {

    // ---- the message ----
    /** Id of the message in the message store. */
    public int msgId;
    /** The stored message this row shows. */
    public MessageBean messageBean;
    /** Message type as stored (1 text, 3 image, 5 red packet, 6 gift, 8 GIF, ...). */
    public int type;
    /** Row layout, see ChatProcessUtil (sent and received kinds come in pairs). */
    public int viewType;
    public String content;
    public SpannableString spannableContent;
    /** Send state of the stored message; 3 is a withdrawn message. */
    public int status;
    /** Send state of the row: 0 sending, 1 sent, 2 failed. */
    public int sendState;
    public int errorCode;
    public String errorMsg;
    public boolean outgoing;
    public boolean read;
    /** Received audio that has been played. */
    public boolean audioRead;
    public long date;
    public String timeText;
    public boolean showTime;
    /** Text of a tip row (withdrawn, red packet, unknown message ...). */
    public String tipText;
    public int highlightStart;
    public int highlightEnd;
    public int blackStart;
    public int blackEnd;
    public int reportStart;
    public int reportEnd;
    /** Notice shown under a received message (for example a safety reminder). */
    public boolean showTishi;
    public String tishiText;
    public boolean useColor;
    public int colorValue;
    public int category;
    public boolean visible;
    public boolean marked;
    public int bubbleStyle;

    // ---- people ----
    /** The other party of the chat. */
    public String uid;
    public String contactUid;
    public String contactName;
    /** The other party's avatar. */
    public String otherPic;
    public int verifiedType;
    public boolean official;
    public String selfUid;
    public String selfName;
    public String selfAvatar;
    public AuchorBean author;
    public String name;
    public boolean showName;
    public String senderId;
    public String receiverUid;
    public String receiverName;
    public String userId;
    public String nickname;
    public String avatar;
    public String avatarUrl;
    public String subtitle;
    public String extraValue;
    public boolean showExtra;
    public String pengpengUid;
    /** The dynamics strip of a user card row (the live-guide card): its pictures, in order. */
    public List<MsgChatCardFeedInfo> cardFeedInfos;

    // ---- media ----
    public String url1;
    public String url2;
    public String thumbUrl;
    public String imageUrl;
    public String thumbUrlJson;
    public String originalUrlJson;
    public float imageWidth;
    public float imageHeight;
    public int picProgress;
    public ClickImageInfo imageBean;
    public String emojiKey;
    public String giftDesc;
    public VideoInfo videoInfo;
    /** The card of a card message. */
    public CardInfo cardInfo;

    // ---- special rows ----
    public MessageSubBean subBean;
    public boolean showHeader;
    public String headerText;
    public String tip;
    /** Text of an AI reply, and the part of it typed so far. */
    public CharSequence displayText;
    public CharSequence typedText;
    public String mLiveTime;
    public List<String> mBaseTagList;
    public List<String> mFirstTagList;
    public List<String> mSecondTagList;
    public List<String> mThirdTagList;

    /** The text that an AI reply shows while the dream is still being connected. */
    private static final String CONNECTING_TEXT = "梦境连接中";

    /** True while this AI reply shows that the dream is still being connected. */
    public boolean isConnecting() {
        return displayText != null && displayText.toString().contains(CONNECTING_TEXT);
    }

    // ---- parsed payloads (ChatProcessUtil fills them by message type) ----
    /** Gift of a gift or video-gift message (its textjson). */
    public GiftModel gift;
    /** Red packet of a red-packet message or of its opened/expired/claimed notices. */
    public ImRedPacketBean redPacket;
    /** Voice clip of an audio message (type 2), read from url1/url2 by parseLeftExtra/parseRightExtra. */
    public AudioInfo audioInfo;
    /** Paths of an image that is shown before its upload ends. */
    public ChatImageInfo imageInfo;
    /** Size of an image message, read from the thumb JSON. */
    public ImageHelper.ImageParam imageParam;
    /** Flag value the chat screen sets on a row (ChatAdapter.updateEntryFlag). */
    public int flag;

    /** Incoming voice clip: the uploaded clip in url1 ({"encryptUrl","duration"}). */
    public void parseLeftExtra() {
        audioInfo = AudioInfo.parse(msgId, imageUrl, thumbUrl);
    }

    /** Own voice clip: the uploaded clip in url1 and the recorded file in url2 ({"path","duration"}). */
    public void parseRightExtra() {
        audioInfo = AudioInfo.parse(msgId, imageUrl, thumbUrl);
    }

    /** Voice clip of the message's url1/url2, read again after the stored message changed. */
    public void initAudioInfo() {
        audioInfo = AudioInfo.parse(msgId, url1, url2);
    }

    /** Alert messages (types 13 and 14) carry a card in their content: title, content, guide, icon, jumpUrl. */
    public void parseAlert() {
        CardInfo card = new CardInfo();
        try {
            JSONObject json = new JSONObject(content);
            card.title = json.optString("title");
            card.content = json.optString("content");
            card.guide = json.optString("guide");
            card.icon = json.optString("icon");
            card.jumpUrl = json.optString("jumpUrl");
        } catch (Exception e) {
            card.content = content;
        }
        cardInfo = card;
    }

    /** A "pengpeng" notice names the other user in its textjson: uid, nickname, avatar, subtitle, extra. */
    public void parseAction(String textJson) {
        if (textJson == null || textJson.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(textJson);
            pengpengUid = json.optString("uid");
            nickname = json.optString("nickname");
            avatarUrl = json.optString("avatar");
            subtitle = json.optString("subtitle", tipText);
            extraValue = json.optString("extra");
            showExtra = extraValue != null && extraValue.length() > 0;
        } catch (Exception e) {
            subtitle = tipText;
        }
    }

    @Override
    public String toString() {
        return "MessageChatEntry{msgId=" + msgId + ", type=" + type + ", viewType=" + viewType
                + ", outgoing=" + outgoing + ", status=" + status + ", date=" + date + "}";
    }
}
