/*
 * Holds one gift message from a live room chat. parse fills it from a pushed JSON object: sender,
 * receiver, gift details, prize list, PK info and, for public-room gifts, a receiver list; it also
 * builds the span wrappers used to render the message. copy clones an instance by writing it into
 * a Parcel and reading it back through CREATOR and the Parcel constructor, so writeToParcel and
 * ChatGift(Parcel) must handle the same fields in the same order. The two split methods use copy
 * to turn one public-room gift into messages for individual receivers, then set receiver-specific
 * values and some fields that writeToParcel does not write. The remaining accessors derive ids,
 * incomes, send-together timing, buff rules and log strings, mostly falling back to defaults when
 * parts are null.
 */
package com.bralefen.bean.chat;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.DisplayUidInfoBean;
import com.bralefen.bean.QuanmaiReceiver;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.comment.Pag;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftSendTogether;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ChatGift extends BaseChatText implements IJoinQuit {
    /**
     * One of the two values fullScreenType takes here; the field's default of 0 equals this
     * constant.
     */
    public static final int FULL_SCREEN_ANIM = 0;

    public static final int FULL_SCREEN_REDPACKAGE = 1;

    /**
     * parse reads this from the JSON, the split methods set it per receiver, and getDisplayIncome
     * returns it. writeToParcel does not write it, so copy drops it, which is why the split
     * methods assign it again.
     */
    public long receiver_income_p_single_feed;

    public String creatime;

    /**
     * parse needs a receiver to succeed. The split methods replace it with the receiver entry's
     * own AuchorBean object, which stays shared with the source list.
     */
    public AuchorBean mReceiver;

    /**
     * Parsed from giftinfo and null when that key is absent. Most accessors check it first, but
     * isOnlyEffect and the split methods dereference it directly.
     */
    public GiftBean mGiftBean;

    /**
     * It is parcelled, but parse never sets it, so it keeps its default unless assigned from
     * outside this class.
     */
    public int fullScreenType = 0;

    public String fullScreenAnimUrl = null;

    /** The skin of a world red packet's full-screen animation (a key of the skin config; 0: the default). */
    public int skinId;

    public String title;

    public String scheme;

    /**
     * Holds the length of the raw receiver_ids JSON array, counted before null or unparseable
     * entries are skipped, so it can exceed receiver_ids.size().
     */
    public int mReceiverSize = 0;

    /**
     * -1 means absent, both as this default and as the optLong fallback in parse.
     */
    public long limit_amount = -1;

    public long receiverBalance;

    public long receiver_income_p;

    public long receiver_income_p_seven_days;

    public long buff_total_endtime;

    /**
     * When true, parseListChatGift emits one merged message instead of one message per receiver.
     */
    public boolean receiver_ids_hide = false;

    /**
     * Index in receiver_ids of the entry whose uid matches the current user, or 0 when there is no
     * match. parse resets it on each call.
     */
    public int reveiver_has_me_index = 0;

    /**
     * Stays null when the JSON has no prize_list array, and it is not written to the parcel.
     */
    public List<PrizeListItem> prize_list;

    public LinkPkGetPkInfoBean mPkInfo;

    public String receiver_roomid;

    public String receiverid;

    public String senderid;

    public String gift_icon;

    public boolean isInvade = false;

    public boolean isLocalInvade = false;

    public String public_room_type;

    /**
     * parse creates a fresh empty list whenever the JSON has a type key, but fills it only when
     * that type equals PUBLIC_ROOM.
     */
    public ArrayList<QuanmaiReceiver> receiver_ids;

    public boolean isFirstPriority;

    public String link_room_id;

    /**
     * Set to true only on the first message a split produces, so that message can be told apart
     * from the later copies.
     */
    public boolean isFirstProomQuanmaiQiftMessage;

    public int largev;
    public String pop_dialog_schema;
    public String pop_dialog_display;
    /**
     * The public_room_type value that turns on receiver-list parsing in parse and splitting in the
     * two split methods.
     */
    public static String PUBLIC_ROOM = "public_room";

    /**
     * Makes the clone by writing item into a Parcel, rewinding with setDataPosition(0) and reading
     * it back. The clone holds only what writeToParcel and the base class write, rebuilt as new
     * objects through their creators. The Parcel is recycled in finally whether or not reading
     * succeeds.
     */
    public static ChatGift copy(ChatGift item) {
        Parcel src = null;
        try {
            src = Parcel.obtain();
            src.writeParcelable(item, 0);
            src.setDataPosition(0);
            return (ChatGift) src
                    .readParcelable(item.getClass().getClassLoader());
        } finally {
            src.recycle();
        }
    }

    public ChatGift() {
    }

    /**
     * Returns the instance even when parse reports failure, so callers get a partly filled object
     * rather than null. The type checks inside parse see whatever type holds right after
     * construction.
     */
    public static ChatGift createChatGift(JSONObject json) {
        ChatGift chatgift = new ChatGift();
        chatgift.parse(json);
        return chatgift;
    }

    /**
     * Null and empty input both give false; otherwise the result is true only for an exact match
     * with PUBLIC_ROOM.
     */
    public static boolean isPublic_room_type(String type) {
        if (TextUtils.isEmpty(type))
            return false;
        if (PUBLIC_ROOM.equals(type))
            return true;
        return false;
    }

    /**
     * A non-empty link_room_id marks a multi-PK gift; parse sets it only when the JSON has that
     * key.
     */
    public boolean isMultiPk() {
        return !TextUtils.isEmpty(this.link_room_id);
    }


    /**
     * Expects mGiftBean to be non-null. relativeInfo and its property are null-checked, and only
     * an is_only_effect value of 1 counts.
     */
    public boolean isOnlyEffect() {
        if (this.mGiftBean.relativeInfo != null
                && this.mGiftBean.relativeInfo.property != null && this.mGiftBean.relativeInfo.property.is_only_effect == 1) {
            return true;
        }
        return false;
    }

    /**
     * 拆分多礼物推流
     */
    public static ArrayList<ChatGift> parseListChatGift(ChatGift chatgift) {
        // Returns null for null input or a non-public-room gift, and an empty list when
        // receiver_ids is null.
        if (chatgift == null)
            return null;
        if (isPublic_room_type(chatgift.public_room_type)) {
            ArrayList<ChatGift> mListChatGift = new ArrayList<>();
            if (chatgift.receiver_ids != null) {

                // Each iteration starts from a fresh parcel copy of the source, so edits to the
                // copy leave the source's own fields alone. Objects taken from the source's
                // receiver list are the exception.
                for (int i = 0; i < chatgift.receiver_ids.size(); i++) {
                    ChatGift chatGift = copy(chatgift);
                    QuanmaiReceiver quanmaiReceiver = chatgift.receiver_ids.get(i);
                    // In hide mode the receiver used is the current user's entry when
                    // reveiver_has_me_index is positive and in range, otherwise entry 0. For
                    // example, receivers [A, B, C] with the user at B give index 1, so B is used.
                    // An index of 0 means the user is either first or absent, and both cases use
                    // entry 0.
                    if (chatgift.receiver_ids_hide) {
                        if (chatgift.reveiver_has_me_index > 0 && chatgift.receiver_ids.size() > chatgift.reveiver_has_me_index) {
                            quanmaiReceiver = chatgift.receiver_ids.get
                                    (chatgift.reveiver_has_me_index);
                        }
                    }

                    // Assigns the receiver entry's own AuchorBean, not a copy, so later edits to
                    // it (such as the hide-mode renaming) also show in the source's receiver_ids.
                    chatGift.mReceiver = quanmaiReceiver.auchorBean;
                    chatGift.receiver_income_p_seven_days = quanmaiReceiver.receiver_income_p_seven_days;
                    chatGift.receiver_income_p_single_feed = quanmaiReceiver.receiver_income_p_single_feed;
                    chatGift.receiver_income_p = quanmaiReceiver.receiver_income_p;
                    chatGift.receiverBalance = quanmaiReceiver.receiver_balance;
                    // Builds each copy's repeatId from the shared value plus the receiver's uid,
                    // so messages for different receivers get different ids. This step needs
                    // mGiftBean, its relativeInfo and the newly assigned mReceiver to be non-null.
                    chatGift.mGiftBean.relativeInfo.repeatId = chatGift.mGiftBean.relativeInfo.repeatId
                            + chatGift.mReceiver.uid;
                    // Only the first split message is flagged; in hide mode that is the single
                    // message produced.
                    if (i == 0) {
                        chatGift.isFirstProomQuanmaiQiftMessage = true;
                    } else {
                        chatGift.isFirstProomQuanmaiQiftMessage = false;
                    }

                    // These values come straight from the source. mBaseSpannableImp is shared by
                    // reference. writeToParcel does not write link_room_id or pop_dialog_display.
                    // receiver_ids is cleared so a split message does not carry the whole list.
                    chatGift.mBaseSpannableImp = chatgift.mBaseSpannableImp;
                    chatGift.receiver_ids = null;
                    chatGift.link_room_id = chatgift.link_room_id;
                    chatGift.pop_dialog_schema = chatgift.pop_dialog_schema;
                    chatGift.pop_dialog_display = chatgift.pop_dialog_display;
                    // gift_hide_room_message on both property objects is copied from the source,
                    // so each copy matches it whatever the GiftBean parcel round trip restored.
                    // These lines dereference relativeInfo.property and property_android without
                    // null checks.
                    chatGift.mGiftBean.relativeInfo.property.gift_hide_room_message = chatgift.mGiftBean.relativeInfo.property.gift_hide_room_message;
                    chatGift.mGiftBean.relativeInfo.property.property_android.gift_hide_room_message = chatgift.mGiftBean.relativeInfo.property.property_android.gift_hide_room_message;
                    mListChatGift.add(chatGift);
                    // In hide mode the loop stops after the first add. That leaves one message
                    // that keeps the full receiver list and the hide flag. The chosen receiver's
                    // nickname, and its realname when one is present, are overwritten with a fixed
                    // label. Because that AuchorBean is shared, the source's list entry changes
                    // too.
                    if (chatgift.receiver_ids_hide) {
                        chatGift.receiver_ids_hide = chatgift.receiver_ids_hide;
                        //保存llist
                        chatGift.receiver_ids = chatgift.receiver_ids;
                        quanmaiReceiver.auchorBean.nickname = "全麦每人";
                        if (quanmaiReceiver.auchorBean.verifiedinfo != null && !TextUtils.isEmpty
                                (quanmaiReceiver.auchorBean.verifiedinfo.realname)) {
                            quanmaiReceiver.auchorBean.verifiedinfo.realname = "全麦每人";
                        }

                        break;
                    }
                }
            }
            return mListChatGift;
        }
        return null;
    }

    /**
     * Splits like parseListChatGift but always produces one message per receiver:
     * receiver_ids_hide is ignored, names are kept and gift_hide_room_message is not copied again.
     * Null input or a non-public type gives null, and a null receiver list gives an empty list.
     */
    @Nullable
    public static ArrayList<ChatGift> parseListHideChatGift(ChatGift chatgift) {
        if (chatgift == null)
            return null;
        if (isPublic_room_type(chatgift.public_room_type)) {
            ArrayList<ChatGift> mListChatGift = new ArrayList<>();
            if (chatgift.receiver_ids != null) {

                for (int i = 0; i < chatgift.receiver_ids.size(); i++) {
                    // Example: three receivers yield three messages, each with its own receiver,
                    // incomes, balance and repeatId, with only the first flagged by
                    // isFirstProomQuanmaiQiftMessage.
                    ChatGift chatGift = copy(chatgift);
                    QuanmaiReceiver quanmaiReceiver = chatgift.receiver_ids.get(i);
                    chatGift.mReceiver = quanmaiReceiver.auchorBean;
                    chatGift.receiver_income_p_seven_days = quanmaiReceiver.receiver_income_p_seven_days;
                    chatGift.receiver_income_p_single_feed = quanmaiReceiver.receiver_income_p_single_feed;
                    chatGift.receiver_income_p = quanmaiReceiver.receiver_income_p;
                    chatGift.receiverBalance = quanmaiReceiver.receiver_balance;
                    chatGift.mGiftBean.relativeInfo.repeatId = chatGift.mGiftBean.relativeInfo.repeatId
                            + chatGift.mReceiver.uid;
                    if (i == 0) {
                        chatGift.isFirstProomQuanmaiQiftMessage = true;
                    } else {
                        chatGift.isFirstProomQuanmaiQiftMessage = false;
                    }

                    chatGift.mBaseSpannableImp = chatgift.mBaseSpannableImp;
                    chatGift.receiver_ids = null;
                    chatGift.link_room_id = chatgift.link_room_id;
                    chatGift.pop_dialog_schema = chatgift.pop_dialog_schema;
                    chatGift.pop_dialog_display = chatgift.pop_dialog_display;
                    mListChatGift.add(chatGift);
                }
            }
            return mListChatGift;
        }
        return null;
    }

    /**
     * Returns true only when a sender and a receiver were parsed and, unless type is 415, a gift
     * bean as well. Any exception is caught and yields false, including a non-object element in
     * prize_list or receiver_ids failing the cast; fields set before the exception stay set.
     */
    @Override
    protected boolean parse(JSONObject object) {
        try {
            JSONObject mSenderJsonObject;
            title = object.optString("title");
            scheme = object.optString("scheme");
            creatime = object.optString("creatime");
            receiverBalance = object.optLong("receiver_balance");
            receiver_income_p = object.optLong("receiver_income_p");
            receiver_income_p_seven_days = object.optLong("receiver_income_p_seven_days");
            receiver_income_p_single_feed = object.optLong("receiver_income_p_single_feed");
            pop_dialog_schema = object.optString("pop_dialog_schema");
            pop_dialog_display = object.optString("pop_dialog_display");
            // A missing limit_amount stays at -1, matching the field default; largev and
            // buff_total_endtime fall back to 0.
            limit_amount = object.optLong("limit_amount", -1);
            largev = object.optInt("largev", 0);
            buff_total_endtime = object.optLong("buff_total_endtime", 0);
            // The sender is parsed before giftinfo so its uid is available to the virtual-fight
            // plugins below. The same local variable is reused afterwards for the receiver object.
            mSenderJsonObject = object.optJSONObject("sender");
            if (mSenderJsonObject != null) {
                mAuthorBean = ChatJsonUtils
                        .parseAuchorBean(mSenderJsonObject);
                if (type == 30 && mAuthorBean != null && mAuthorBean.display_uid_info != null) {
                    mAuthorBean.display_uid_info.setSupportUidAni(true);
                }
            }

            mSenderJsonObject = object.optJSONObject("receiver");
            if (mSenderJsonObject != null) {
                mReceiver = ChatJsonUtils.parseAuchorBean(mSenderJsonObject);
            }

            this.gift_icon = object.optString("gift_icon");
            // Every element must be a JSON object; missing keys become 0 or empty strings through
            // optInt and optString.
            JSONArray giftList = object.optJSONArray("prize_list");
            if (giftList != null) {
                prize_list = new ArrayList<>();
                for (int i = 0; i < giftList.length(); i++) {
                    JSONObject listItem = (JSONObject) giftList.get(i);
                    PrizeListItem item = new PrizeListItem();
                    item.giftid = listItem.optInt("giftid");
                    item.number = listItem.optString("number");
                    item.name = listItem.optString("name");
                    item.icon = listItem.optString("icon");
                    item.name_color = listItem.optString("name_color");
                    item.number_color = listItem.optString("number_color");
                    prize_list.add(item);
                }
            }

            this.receiver_roomid = object.optString("receiver_roomid");

            // Assigned only when the key exists, so on a repeat parse an earlier value survives if
            // the new JSON lacks the key.
            if (object.has("link_room_id")) {
                link_room_id = object.optString("link_room_id");
            }
            // Reset before the receiver scan so a match from an earlier parse does not linger. A
            // match stores receiver_ids.size() just before that entry is added, which is the
            // entry's index; a later match overwrites an earlier one.
            reveiver_has_me_index = 0;
            if (object.has("type")) {
                receiver_ids = new ArrayList<>();
                public_room_type = object.optString("type");
                if (!TextUtils.isEmpty(public_room_type) && public_room_type.equals(PUBLIC_ROOM)) {
                    JSONArray receiverArray = object.optJSONArray("receiver_ids");
                    receiver_ids_hide = object.optInt("receiver_ids_hide") == 1;
                    if (receiverArray != null) {
                        mReceiverSize = receiverArray.length();
                        for (int i = 0; i < receiverArray.length(); i++) {
                            JSONObject quanmaiReceiverObject = (JSONObject) receiverArray.get(i);
                            if (quanmaiReceiverObject != null) {
                                QuanmaiReceiver quanmaiReceiver = ChatJsonUtils.parseQuanmaiReceiver(quanmaiReceiverObject);
                                if (quanmaiReceiver != null) {
                                    if (quanmaiReceiver.auchorBean != null && quanmaiReceiver.auchorBean.getUid().equals(UserUtilsLite.getUserId())) {
                                        reveiver_has_me_index = receiver_ids.size();
                                    }

                                    receiver_ids.add(quanmaiReceiver);
                                }
                            }
                        }
                    }
                }
            }

            // The gift span wrapper is built once and reused on later parses, while the gift icon
            // is applied to it on every parse.
            JSONObject giftJsonObject = object.optJSONObject("giftinfo");
            if (giftJsonObject != null) {
                mGiftBean = ChatJsonUtils.parseGiftBean(giftJsonObject);
                if (mGiftBean != null) {
                    if (this.mBaseSpannableImpGift == null) {
                        this.mBaseSpannableImpGift = SpanArrayWrapperBuilder
                                .buildGiftWrapper();
                    }
                    SpanBean bean = new SpanBean();
                    bean.setData(69, this.mGiftBean.icon);
                    this.mBaseSpannableImpGift.applySpans(bean);
                    if(mGiftBean.relativeInfo!=null){
                        //VirtualPK
                        if(mGiftBean.relativeInfo.virtualFight!=null){
                            // plugin.time is overwritten with this message's time first, because
                            // guardEndTime is measured from it. endTime minus time is scaled by
                            // 1000 into the millisecond units of elapsedRealtime. For example,
                            // time 100 and endTime 160 give guardEndTime = now + 60000.
                            if(mGiftBean.relativeInfo.virtualFight.plugin!=null){
                                mGiftBean.relativeInfo.virtualFight.plugin.time=this.time;
                                mGiftBean.relativeInfo.virtualFight.plugin.guardEndTime=SystemClock.elapsedRealtime()+(mGiftBean.relativeInfo.virtualFight.plugin.endTime-mGiftBean.relativeInfo.virtualFight.plugin.time)*1000;
                                if(mAuthorBean!=null){
                                    mGiftBean.relativeInfo.virtualFight.plugin.senderUid=mAuthorBean.getUid();
                                }
                                if(mGiftBean.relativeInfo.virtualFight.plugin.expedition!=null){
                                    if(mGiftBean.relativeInfo.virtualFight.plugin.expedition.numList!=null){
                                        // Each expedition entry gets its localInvadeTime the same
                                        // way, from its own time relative to plugin.time.
                                        for (VirtualPKInfo.ExpeditionTime num : mGiftBean.relativeInfo.virtualFight.plugin.expedition.numList) {
                                            num.localInvadeTime= SystemClock.elapsedRealtime()+(num.time-mGiftBean.relativeInfo.virtualFight.plugin.time)*1000;
                                        }
                                    }
                                }

                            }
                            // prePlugin gets the same treatment as plugin, independently, and
                            // either one may be absent.
                            if(mGiftBean.relativeInfo.virtualFight.prePlugin!=null){
                                mGiftBean.relativeInfo.virtualFight.prePlugin.time=this.time;
                                mGiftBean.relativeInfo.virtualFight.prePlugin.guardEndTime=SystemClock.elapsedRealtime()+(mGiftBean.relativeInfo.virtualFight.prePlugin.endTime-mGiftBean.relativeInfo.virtualFight.prePlugin.time)*1000;
                                if(mAuthorBean!=null){
                                    mGiftBean.relativeInfo.virtualFight.prePlugin.senderUid=mAuthorBean.getUid();
                                }
                                if(mGiftBean.relativeInfo.virtualFight.prePlugin.expedition!=null){
                                    if(mGiftBean.relativeInfo.virtualFight.prePlugin.expedition.numList!=null){
                                        for (VirtualPKInfo.ExpeditionTime num : mGiftBean.relativeInfo.virtualFight.prePlugin.expedition.numList) {
                                            num.localInvadeTime= SystemClock.elapsedRealtime()+(num.time-mGiftBean.relativeInfo.virtualFight.prePlugin.time)*1000;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
            String support_player = object.optString("support_player");
            // support_player is stored only when PK info parsed, its context is non-null and the
            // string is non-empty.
            JSONObject pkjson = object.optJSONObject("pkinfo");
            if (pkjson != null) {
                mPkInfo = ChatJsonUtils.parseGiftPKBean(pkjson);
                if (mPkInfo != null && mPkInfo.getContext() != null) {
                    //设置支持的 主播ID
                    if (!TextUtils.isEmpty(support_player)) {
                        mPkInfo.setSupport_player(support_player);
                    }
                }
            }
            // appname is set only when there is a sender. The message span wrapper is also built
            // lazily. contributeRank is refreshed from getContributeRank before the bean is
            // applied, so the span sees the current rank.
            if (this.mAuthorBean != null) {
                this.mAuthorBean.appname = object.optString("appname");
                if (this.mBaseSpannableImp == null) {
                    this.mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();
                }
                SpanBean bean = new SpanBean();
                this.mAuthorBean.contributeRank = this.mAuthorBean
                        .getContributeRank();
                bean.setData(66, this.mAuthorBean);
                bean.setData(73, this.mAuthorBean);
                bean.setData(67, this.mAuthorBean.spanKnight);
                this.mBaseSpannableImp.applySpans(bean);
            }

            // The success check depends on type: 415 does not need a gift bean, while every other
            // type does.
            if (type == 415) {
                if (mAuthorBean != null && mReceiver != null) {
                    return true;
                }
            } else {
                if (mAuthorBean != null && mReceiver != null
                        && mGiftBean != null) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("e : ").append(e);
        }
        return false;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * mRelateId, mAuthorBean and memberCount come from the base class; parse sets only mAuthorBean
     * among them.
     */
    @Override
    public String getRelateid() {
        return this.mRelateId;
    }

    @Override
    public AuchorBean getAuchorBean() {
        return this.mAuthorBean;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Gift messages always report 0 here.
     */
    @Override
    public int getWatches() {
        return 0;
    }

    /**
     * Returns an empty string, not null, when there is no sender; getReceiverUid does the same for
     * the receiver.
     */
    public String getSenderUid() {
        String uid = "";
        if (this.mAuthorBean != null) {
            uid = this.mAuthorBean.getUid();
        }
        return uid;
    }

    public String getReceiverUid() {
        String uid = "";
        if (this.mReceiver != null) {
            uid = this.mReceiver.getUid();
        }
        return uid;
    }

    /**
     * Returns the seven-day income, while getDisplayIncome returns the single-feed income; after a
     * split both hold the values of that message's receiver.
     */
    public long getIncome() {
        return this.receiver_income_p_seven_days;
    }

    public long getDisplayIncome() {
        return this.receiver_income_p_single_feed;
    }

    /**
     * 判断当前的礼物信息是否是多人PK信息
     */
    public boolean isPKRoomInfo(String roomid) {
        // False when no PK info was parsed; otherwise the room check is left to the PK info.
        if (this.mPkInfo != null && this.mPkInfo.isRoomInfo(roomid)) {
            return true;
        }
        return false;
    }

    /**
     * A null receiver always gives false; TextUtils.equals handles null uids without throwing.
     */
    public boolean isToMe() {
        return this.mReceiver != null
                && TextUtils.equals(this.mReceiver.getUid(), UserUtilsLite.getUserId());
    }

    public boolean isSendTogetherGift() {
        if (mGiftBean != null) {
            return mGiftBean.isSendTogetherGift();
        }
        return false;
    }

    public boolean isSendTogetherGiftSingle() {
        if (mGiftBean != null) {
            return mGiftBean.isSendTogetherGiftSingle();
        }
        return false;
    }

    /**
     * Reads the PAG config from mGiftBean.property, not from relativeInfo.property as isOnlyEffect
     * and getBuffEffect do, and returns null when any level is missing.
     */
    public Pag getPag() {
        Pag pag = null;
        if (mGiftBean != null && mGiftBean.property != null
                && mGiftBean.property.property_android != null
                && mGiftBean.property.property_android.pag != null) {
            pag = mGiftBean.property.property_android.pag;
        }
        return pag;
    }

    public boolean hasPagEffect() {
        if (mGiftBean != null && mGiftBean.property != null && mGiftBean.property.property_android != null) {
            return mGiftBean.property.property_android.hasPagEffect();
        }
        return false;
    }

    /**
     * Requires this gift to be a single send-together gift and other to target the same receiver.
     * A null other gives false, and two messages without receivers compare equal because both uids
     * are empty strings.
     */
    public boolean isSameAnchorSendTogetherGiftSingle(ChatGift other) {
        boolean b = false;
        if (other != null) {
            b = TextUtils.equals(other.getReceiverUid(), getReceiverUid());
        }
        return isSendTogetherGiftSingle() && b;
    }

    /**
     * allow_repeat_duration is scaled by 1000 into milliseconds. A missing config or a
     * non-positive result falls back to 5000 ms, so 3 gives 3000 and 0 gives 5000.
     */
    public long getGiftSendTogetherDuration() {
        long duration = 0;
        GiftSendTogether together = getGiftSendTogether();
        if (together != null) {
            duration = together.allow_repeat_duration * 1000L;
        }
        if (duration <= 0) {
            duration = 5000;
        }
        return duration;
    }

    public GiftSendTogether getGiftSendTogether() {
        if (mGiftBean != null && mGiftBean.property != null
                && mGiftBean.property.property_android != null
                && mGiftBean.property.property_android.send_together != null) {
            return mGiftBean.property.property_android.send_together;
        }
        return null;
    }

    /**
     * Used by the readParcelable call in copy and by any other unparcelling; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ChatGift> CREATOR = new Parcelable.Creator<ChatGift>() {
        @Override
        public ChatGift createFromParcel(Parcel source) {
            return new ChatGift(source);
        }

        @Override
        public ChatGift[] newArray(int size) {
            return new ChatGift[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match ChatGift(Parcel) exactly, after the base class's own data. Only
     * these fields survive a parcel round trip, so copy drops the rest, for example link_room_id,
     * receiver_ids_hide, prize_list and pop_dialog_display.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.fullScreenType);
        dest.writeString(this.fullScreenAnimUrl);
        dest.writeString(this.title);
        dest.writeString(this.scheme);
        dest.writeString(this.public_room_type);
        dest.writeInt(this.mReceiverSize);
        dest.writeString(this.creatime);
        dest.writeLong(this.limit_amount);
        dest.writeLong(this.receiverBalance);
        dest.writeLong(this.receiver_income_p);
        dest.writeLong(this.receiver_income_p_seven_days);
        dest.writeLong(this.buff_total_endtime);
        dest.writeParcelable(this.mReceiver, flags);
        // writeTypedList accepts a null list, and createTypedArrayList reads it back as null.
        dest.writeTypedList(this.receiver_ids);
        dest.writeParcelable(this.mGiftBean, flags);
        dest.writeParcelable(this.mPkInfo, flags);
        dest.writeString(this.receiverid);
        dest.writeString(this.senderid);
        dest.writeByte(this.isFirstProomQuanmaiQiftMessage ? (byte) 1 : (byte) 0);
        dest.writeInt(this.largev);
        dest.writeString(this.pop_dialog_schema);
    }

    /**
     * Reads in the same order writeToParcel writes; adding a field on only one side shifts every
     * later read.
     */
    protected ChatGift(Parcel in) {
        super(in);
        this.fullScreenType = in.readInt();
        this.fullScreenAnimUrl = in.readString();
        this.title = in.readString();
        this.scheme = in.readString();
        this.public_room_type = in.readString();
        this.mReceiverSize = in.readInt();
        this.creatime = in.readString();
        this.limit_amount = in.readLong();
        this.receiverBalance = in.readLong();
        this.receiver_income_p = in.readLong();
        this.receiver_income_p_seven_days = in.readLong();
        this.buff_total_endtime = in.readLong();

        this.mReceiver = in.readParcelable(AuchorBean.class.getClassLoader());
        this.receiver_ids = in.createTypedArrayList(QuanmaiReceiver.CREATOR);
        this.mGiftBean = in.readParcelable(GiftBean.class.getClassLoader());
        this.mPkInfo = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        this.receiverid = in.readString();
        this.senderid = in.readString();
        this.isFirstProomQuanmaiQiftMessage = in.readByte() != 0;
        this.largev = in.readInt();
        this.pop_dialog_schema = in.readString();
    }

    /**
     * Returns the buff effect from relativeInfo.property, or null when any level is missing.
     */
    public GiftEffectModel getBuffEffect() {
        return mGiftBean != null && mGiftBean.relativeInfo != null && mGiftBean.relativeInfo.property != null && mGiftBean.relativeInfo.property.buff_effect != null ? mGiftBean.relativeInfo.property.buff_effect : null;
    }

    public boolean isBuffGift() {
        return mGiftBean != null && mGiftBean.isBuffGift();
    }

    /**
     * Non-buff gifts never apply. Outside multi-PK, meaning link_room_id is empty, every uid
     * applies. In multi-PK only the receiver's uid applies, compared with Objects.equals so that
     * two null uids match.
     */
    public boolean shouldApplyBuff(String uid) {
        if (!isBuffGift()) {
            return false;
        }

        if (TextUtils.isEmpty(link_room_id)) {
            return true;
        }

        return mReceiver != null && Objects.equals(mReceiver.uid, uid);
    }

    /**
     * Builds a log line only for gifts whose relativeInfo reports effect support; every other
     * case, including a missing gift bean, returns an empty string.
     */
    public String getChatGiftMessageLog() {
        if (mGiftBean != null && mGiftBean.relativeInfo != null && mGiftBean.relativeInfo.isSupportEffectGift()) {
            String giftId = "";
            String giftName = "";
            String senderUid = "";
            String receiverUid = "";

            if (mGiftBean != null) {
                giftId = mGiftBean.giftid;
                giftName = mGiftBean.giftname;
            }

            if (mAuthorBean != null) {
                senderUid = mAuthorBean.getUid();
            }

            if (mReceiver != null) {
                receiverUid = mReceiver.getUid();
            }

            return "type:" + type + "   roomId:" + roomId + "   giftId:" + giftId + "   giftName:" + giftName + "   senderUid:" + senderUid + "   receiverUid:" + receiverUid;
        }

        return "";
    }

    /**
     * 0 when there is no gift bean, otherwise the bean's own skin index.
     */
    public int getSkinIndex() {
        return mGiftBean == null ? 0 : mGiftBean.getSkinIndex();
    }

    @Nullable
    public String getGiftId() {
        // Returns null, not an empty string, when there is no gift bean, unlike the uid getters.
        if (mGiftBean != null) {
            return mGiftBean.giftid;
        }
        return null;
    }

    /**
     * Compact debug form: gift id 12 named Gift from u1 to u2 prints a newline, then
     * {12,Gift,su:u1,ru:u2,st:false,fp:false}. Missing parts appear as empty fields.
     */
    public String toString() {
        String giftId = "";
        String giftName = "";
        String senderUid = "";
        String receiverUid = "";
        boolean st = false;

        if (mGiftBean != null) {
            giftId = mGiftBean.giftid;
            giftName = mGiftBean.giftname;
        }
        if (mAuthorBean != null) {
            senderUid = mAuthorBean.getUid();
        }
        if (mReceiver != null) {
            receiverUid = mReceiver.getUid();
        }
        if (mGiftBean != null) {
            st = mGiftBean.isSendTogetherGift();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\n{");
        sb.append(giftId).append(",");
        sb.append(giftName).append(",");
        sb.append("su:").append(senderUid).append(",");
        sb.append("ru:").append(receiverUid).append(",");
        sb.append("st:").append(st).append(",");
        sb.append("fp:").append(isFirstPriority).append("}");

        return sb.toString();
    }
}
