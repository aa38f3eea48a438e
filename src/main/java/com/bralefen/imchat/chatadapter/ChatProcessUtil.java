/*
 * Turns stored chat messages into MessageChatEntry rows for the chat list. For each row it picks
 * the view type and tip text, the highlight ranges, any attached red packet, gift or video data,
 * and the image's display size. buildChatEntry handles one message, measured against the date of
 * the previous row that showed a time. buildChatEntries and buildChatEntriesWithCallback walk a
 * list from its last element to its first and carry each time-stamped entry's date forward, so a
 * time label appears only after a gap of more than five minutes. loadChatEntries and
 * loadChatEntriesFrom fetch PAGE_SIZE messages from ImApi and run them through those builders, and
 * parseVideoInfo reads the feed object nested in small-video gift messages.
 */
package com.bralefen.imchat.chatadapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ChatImageInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.model.VideoInfo;
import com.bralefen.imchat.pickimage.ImageHelper;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static helpers and no fields that change. Each call reads the current user from
 * UserUtils and the contact from ImApi at the moment it runs, so entries built at different times
 * can carry different names or avatars.
 */
public class ChatProcessUtil {
    /**
     * Number of messages requested from ImApi per call, both for the first page and for each later
     * page.
     */
    public static final int PAGE_SIZE = 10;
    public static final String LOG_TAG = "devuser-sixin-ChatAdapterHelp";

    /**
     * Returns null when the bean is null, its uid is empty, or no contact is found for a uid other
     * than the fixed one below; both list builders drop null results. preTime is the date of the
     * last entry that showed a time, compared in milliseconds, and it alone decides showTime.
     */
    public static MessageChatEntry buildChatEntry(MessageBean messageBean,long preTime){
        if(messageBean==null)return null;
        //uid为空则跳过
        String uidPosion2=messageBean.getUid();
        if(TextUtils.isEmpty(uidPosion2)) {
            return null;
        }
        LivingLog.log(LOG_TAG, "私信消息类型==" + messageBean.getType() + "      url2==" + messageBean.getUrl2());

        MessageChatEntry messageChatEntry = new MessageChatEntry();//每个聊天列表数据封装类
        messageChatEntry.msgId = messageBean.getId();

        messageChatEntry.content = messageBean.getContent();//聊天内容
        messageChatEntry.errorCode=messageBean.getErrorcode();
        messageChatEntry.errorMsg=messageBean.getDesc();
        messageChatEntry.uid = uidPosion2;//用户id
        //自己的头像和名字
        messageChatEntry.selfUid = UserUtils.getUserId();
        messageChatEntry.selfName = UserUtils.getUserName();
        messageChatEntry.selfAvatar = UserUtils.getUserAvatar();

        messageChatEntry.thumbUrl=messageBean.getUrl2();//图片缩略url
        messageChatEntry.imageUrl=messageBean.getUrl1();//图片大图url
        // The JSON-named URL fields start out equal to the thumbnail and large-image URLs just
        // copied.
        messageChatEntry.thumbUrlJson=messageChatEntry.thumbUrl;
        messageChatEntry.originalUrlJson=messageChatEntry.imageUrl;
        messageChatEntry.outgoing=messageBean.isOutgoing();//判断是否是发出的消息，还是收到的消息
        messageChatEntry.type=messageBean.getType();//消息类型 1：文字，3：图片，4：短视频，发送状态 5：红包 6：礼物 8：GIF表情
        messageChatEntry.sendState=messageBean.getStatus();//消息发送状态，失败，时使用

        messageChatEntry.read=messageBean.isRead();//是否已读

        messageChatEntry.date=messageBean.getDate();
        messageChatEntry.timeText = TimeUtils.formatShowTime(messageBean.getDate());//返回日期时间String
        // 5 * 60 * 1000 is 300000 ms and the test is strict. With preTime at 10:00:00, a message
        // at 10:05:00 shows no time and one at 10:05:01 does. With preTime 0, any date past 300000
        // ms shows a time.
        if ((messageBean.getDate() - preTime) > 5 * 60 * 1000) {
            messageChatEntry.showTime = true;
        }else{
            messageChatEntry.showTime = false;
        }
        // When emoji data loading is off, the content is wrapped unparsed in a plain
        // SpannableString; type 101 later overrides this either way.
        if(EmojiHelper.dataLoadEnabled){
            messageChatEntry.spannableContent = EmojiHelper.getInstance().buildEmojiText(messageBean.getContent());
        }else{
            messageChatEntry.spannableContent = new SpannableString(messageBean.getContent());
        }


        // Messages from this one fixed uid skip the contact lookup. The contact uid is set to it
        // and the name comes from a string resource, so no avatar, verified type, official flag or
        // notice text is set for these entries.
        if(TextUtils.equals(messageBean.getUid(),"26398756")) {
            messageChatEntry.contactUid = "26398756";
            messageChatEntry.contactName = StringUtilsLite.getString(R.string.imchat_bralefen_tiny_kefu);
        }else {
            ContactBean contactBean= ImApi.getInstance().getContact(messageBean.getUid());//通过uid取出一个联系人信息
            // A missing contact drops the whole message, because null is returned. The contactUid
            // written just before it is lost with the entry, and the caller's time base does not
            // move.
            if(contactBean==null){
                messageChatEntry.contactUid = messageBean.getUid();
                return null;
            }
            messageChatEntry.contactUid = contactBean.getUserid();
            messageChatEntry.contactName = contactBean.getVerifiedName();
            messageChatEntry.otherPic = contactBean.getAvatar();//        对方的头像
            messageChatEntry.verifiedType = contactBean.getVerifiedType();

            messageChatEntry.official = contactBean.isOfficial();//是否官方账号
            // PreferenceManagerIM decides the notice from the content, the official flag, the
            // contact uid and the date. When the notice is off, tishiText is set to an empty
            // string rather than left null.
            messageChatEntry.showTishi=PreferenceManagerIM.shouldShowNotice(messageBean.getContent(),messageChatEntry.official,messageChatEntry.contactUid,messageBean.getDate());
            if(messageChatEntry.showTishi){
                messageChatEntry.tishiText= PreferenceManagerIM.getNoticeText();
            }else{
                messageChatEntry.tishiText= "";
            }
        }
        // Outgoing and incoming messages get separate view types by message type. View type 2 is
        // the plain tip row, used for withdrawn messages, for disabled features and for unknown
        // types.
        if(messageChatEntry.outgoing){
            // Status 3 is tested before the type, so an outgoing message with that status becomes
            // a withdrawn tip whatever its type. That includes images, which then get no
            // imageParam. Incoming messages have no such check.
            if(messageBean.getStatus()==3){
                messageChatEntry.viewType = 2;//显示撤回消息
                messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_withdrawn_one_msg);
            }else if(messageBean.getType() == 1){
                messageChatEntry.viewType = 1;//自己发送消息
            }else if(messageBean.getType()==2){
                messageChatEntry.viewType = 18;//客户端提示消息
                messageChatEntry.parseRightExtra();
            }else if (messageBean.getType() == 3) {
                messageChatEntry.viewType = 4;//自己发送图片消息
                // The display size worked out after the type branches comes from this ImageParam,
                // built from the thumbnail URL.
                messageChatEntry.imageParam = new ImageHelper.ImageParam(messageChatEntry.thumbUrl);
                // The row draws the original: the local file while it uploads, its address after.
                messageChatEntry.imageInfo = new ChatImageInfo();
                messageChatEntry.imageInfo.originalPath = ImApi.getInstance().getOriginalUrl(messageChatEntry.imageUrl);
            }else if (messageBean.getType() == 4) {//发送视频消息
                messageChatEntry.viewType = 2;
            }else if (messageBean.getType() == 5) {//自己发送红包消息
                // When the red packet helper is disabled, type 5 falls back to a tip row and the
                // textjson is not parsed at all.
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 8;
                    LivingLog.log(LOG_TAG, "红包消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                    // A parse failure is caught and printed. redPacket stays unset, but the entry
                    // is still returned and shown with view type 8.
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_send_one_redpacket);
                }
            }else if (messageBean.getType() == 6) {//自己发送礼物消息
                messageChatEntry.viewType = 6;
                LivingLog.log(LOG_TAG, "礼物消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        ImGiftHelper.getInstance();
                        messageChatEntry.gift = ImGiftHelper.parse(messageBean.getTextjson());
                        //解析礼物描述，去掉末尾两个字符
                        if (messageChatEntry.gift != null && messageChatEntry.gift.property != null) {
                            // Only descriptions of two or more characters are cut, so a
                            // five-character desc keeps its first three. An empty or null desc
                            // gives an empty giftDesc, while a null gift or property leaves
                            // giftDesc unset.
                            if (!TextUtils.isEmpty(messageChatEntry.gift.property.desc) && messageChatEntry.gift.property.desc.length() >= 2) {
                                messageChatEntry.giftDesc = messageChatEntry.gift.property.desc.substring(0, (messageChatEntry.gift.property.desc.length() - 2));
                            } else {
                                messageChatEntry.giftDesc = "";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(messageBean.getType() == 8){
                LivingLog.log(LOG_TAG, "GIF表情消息");
                // A name missing from EmojiHelper.emojiByName shows a tip row instead of the
                // sticker. A known name is stored as emojiKey for drawing.
                if(EmojiHelper.emojiByName.get(messageBean.getContent()) == null) {//当没找到符合名称的表情时，
                    messageChatEntry.viewType = 2;//丢弃包含在里面的表情，提示，收到一个新表情
                    messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_receive_new_emoji);
                }else{
                    messageChatEntry.viewType = 11;
                    messageChatEntry.emojiKey=messageBean.getContent();
                }
            }else if (messageBean.getType() == 9) {//自己发送小视频礼物消息
                LivingLog.log(LOG_TAG, "小视频送礼物消息");
                // View type 15 is set before parsing, so the row keeps the video-gift layout and
                // tip even if the textjson is empty or fails to parse.
                messageChatEntry.viewType = 15;
                messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_send_video_gift);
                LivingLog.log(LOG_TAG, "送出小视频礼物=right=" + messageBean.getTextjson());
                //解析JSON对象
                try {
                    // The textjson is an object whose gift key holds a gift JSON string and whose
                    // video key holds a JSON string with an int type and a feed JSON string.
                    // org.json optString returns an empty string for a missing key, which skips
                    // that part.
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        JSONObject jsonObject=new JSONObject(messageBean.getTextjson());
                        if(jsonObject!=null){
                            String giftcontent=jsonObject.optString("gift");
                            if(!TextUtils.isEmpty(giftcontent)){
                                ImGiftHelper.getInstance();
                                messageChatEntry.gift = ImGiftHelper.parse(giftcontent);
                                //解析礼物描述，去掉末尾两个字符
                                if (messageChatEntry.gift != null && messageChatEntry.gift.property != null) {
                                    if (!TextUtils.isEmpty(messageChatEntry.gift.property.desc) && messageChatEntry.gift.property.desc.length() >= 2) {
                                        messageChatEntry.giftDesc = messageChatEntry.gift.property.desc.substring(0, (messageChatEntry.gift.property.desc.length() - 2));
                                    } else {
                                        messageChatEntry.giftDesc = "";
                                    }
                                }
                            }
                            //解析视频内容
                            String videocontent=jsonObject.optString("video");
                            if(!TextUtils.isEmpty(videocontent)){
                                // The gift is set before the video is parsed. An empty or
                                // malformed feed string makes the JSONObject constructor throw,
                                // the exception is caught below, and the entry keeps its gift with
                                // no videoInfo.
                                JSONObject videojsonObject=new JSONObject(videocontent);
                                if(videojsonObject!=null){
                                    // optInt returns 0 when type is absent; parseVideoInfo treats
                                    // only type 5 differently.
                                    int type=videojsonObject.optInt("type");
                                    String feedcontent=videojsonObject.optString("feed");
                                    messageChatEntry.videoInfo=parseVideoInfo(new JSONObject(feedcontent),type);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (messageBean.getType() == 501) {//自己发送或者收到红包被拆的消息
                LivingLog.log(LOG_TAG, "红包被拆消息==" + messageBean.getTextjson());
                if(ImRedPacketHelper.enabled) {
                    // For outgoing 501 the tip is the message content itself. The highlight covers
                    // two characters starting where the red packet resource string first appears
                    // in it.
                    messageChatEntry.viewType = 9;//红包被拆消息
                    messageChatEntry.tipText = messageBean.getContent();
                    messageChatEntry.highlightStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_redpacket));
                    messageChatEntry.highlightEnd = messageChatEntry.highlightStart + 2;
                    try {
                        //解析JSON对象
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;//红包消息提示
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_receive_redpacket_msg);
                }
            }else if (messageBean.getType()==502) {//自己发出去的红包超时过期消息
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 9;//自己发送红包过期消息
                    messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_your_redpacket_return);
                    // The highlighted two characters start where the watch resource string first
                    // appears in the fixed expiry tip.
                    messageChatEntry.highlightStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_watch));
                    messageChatEntry.highlightEnd = messageChatEntry.highlightStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                            // Whatever sender the JSON held, the parsed packet's sender is
                            // replaced with the current user's id. The outgoing 503 branch and the
                            // incoming 502 and 503 branches do the same.
                            messageChatEntry.redPacket.sender = UserUtils.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;//自己发出去的红包超时过期消息
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_receive_redpacket_msg);
                }
            }else if (messageBean.getType()==503) {//自己发出去的红包被领完消息
                LivingLog.log(LOG_TAG, "红包被领完消息=left=" + messageBean.getTextjson());
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 9;//自己发送红包被领完消息
                    // contactName was set above, from the contact or from the fixed-uid resource,
                    // and is joined in front of the fixed text.
                    messageChatEntry.tipText = messageChatEntry.contactName+ StringUtilsLite.getString(R.string.imchat_receive_redpacket_over);
                    messageChatEntry.highlightStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_redpacket));
                    messageChatEntry.highlightEnd = messageChatEntry.highlightStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                            messageChatEntry.redPacket.sender = UserUtils.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;//红包消息提示
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_receive_redpacket_msg);
                }
            }else if ((messageBean.getType() == 101)) {//自己发送拉黑和举报消息
                LivingLog.log(LOG_TAG, "拉黑和举报的消息");
                // Type 101 shares view type 13 on both sides. The tip is the raw content, with two
                // marked spans taken from it.
                messageChatEntry.viewType = 13;
                messageChatEntry.tipText = messageBean.getContent();
                // For type 101 the content is always parsed for emoji, even when
                // EmojiHelper.dataLoadEnabled is off.
                messageChatEntry.spannableContent = EmojiHelper.getInstance().buildEmojiText(messageBean.getContent());
                // blackStart and reportStart are where the black and report resource strings first
                // appear in the content; each span ends two characters later.
                messageChatEntry.blackStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_black));
                messageChatEntry.blackEnd = messageChatEntry.blackStart + 2;
                messageChatEntry.reportStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_report));
                messageChatEntry.reportEnd = messageChatEntry.reportStart + 2;
                LivingLog.log(LOG_TAG, "拉黑和举报====="+messageChatEntry.tipText);
            }else if (messageBean.getType() == 14 || messageBean.getType() == 13) {//类型13、14的提醒消息
                // Types 13 and 14 share one view type, 20 here and 19 for incoming messages.
                messageChatEntry.viewType = 20;
                messageChatEntry.parseAlert();
            }else{
                // Unknown outgoing types still produce an entry: a tip row with a fixed text
                // instead of the content.
                messageChatEntry.viewType = 2;
                messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_send_new_type_msg);
            }
        }else{
            // Incoming paired types use the outgoing number minus one: text 0 and 1, image 3 and
            // 4, gift 5 and 6, red packet 7 and 8, emoji 10 and 11, video gift 14 and 15, client
            // tip 17 and 18, alert 19 and 20. View types 2, 9 and 13 are shared, and 16 is used
            // only for incoming messages.
            if (messageBean.getType() == 1) {
                messageChatEntry.viewType = 0;//收到消息
            }else if(messageBean.getType()==2){
                messageChatEntry.viewType = 17;//客户端提示消息
                messageChatEntry.parseLeftExtra();
            }else if (messageBean.getType() == 3) {
                messageChatEntry.viewType = 3;//收到的图片消息
                // Incoming images set a tip text as well as the ImageParam; the outgoing image
                // branch sets no tip.
                messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_pic_msg);
                messageChatEntry.imageParam = new ImageHelper.ImageParam(messageChatEntry.thumbUrl);
            }else if (messageBean.getType() == 4) {//收到视频消息
                messageChatEntry.viewType = 2;
                messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_video_msg);
            }else if (messageBean.getType() == 5) {
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 7;//收到红包消息
                    messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_you_receive_one_redpacket_msg);
                    try {
                        //解析JSON对象
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;//收到红包消息提示
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_redpacket_msg);
                }
            }else if (messageBean.getType() == 6) {
                messageChatEntry.viewType = 5;//收到礼物消息
                messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_gift_msg);
                LivingLog.log(LOG_TAG, "礼物消息-left-messageBean.getTextjson()==" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        ImGiftHelper.getInstance();
                        // Unlike the outgoing gift branch, giftDesc is not derived from the gift
                        // description here.
                        messageChatEntry.gift = ImGiftHelper.parse(messageBean.getTextjson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(messageBean.getType() == 8){
                LivingLog.log(LOG_TAG, "GIF表情消息");
                if(EmojiHelper.emojiByName.get(messageBean.getContent()) == null){//当没找到符合名称的表情时，丢弃包含在里面的表情，提示，收到一个新表情
                    messageChatEntry.viewType = 2;
                    messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_you_receive_one_emoji_msg);
                }else{
                    messageChatEntry.viewType = 10;
                    messageChatEntry.emojiKey = messageBean.getContent();
                }

            }else if (messageBean.getType() == 9) {//收到小视频礼物消息
                LivingLog.log(LOG_TAG, "收到小视频礼物消息");
                // The incoming video-gift branch parses the same JSON layout as the outgoing one
                // above, including the gift description trim and the feed parsing.
                messageChatEntry.viewType = 14;
                messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_receive_video_gift);
                LivingLog.log(LOG_TAG, "收到小视频礼物=left=" + messageBean.getTextjson());
                //解析JSON对象
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        JSONObject jsonObject=new JSONObject(messageBean.getTextjson());
                        if(jsonObject!=null){
                            String giftcontent=jsonObject.optString("gift");
                            if(!TextUtils.isEmpty(giftcontent)){
                                ImGiftHelper.getInstance();
                                messageChatEntry.gift = ImGiftHelper.parse(giftcontent);
                                //解析礼物描述，去掉末尾两个字符
                                if (messageChatEntry.gift != null && messageChatEntry.gift.property != null) {
                                    if (!TextUtils.isEmpty(messageChatEntry.gift.property.desc) && messageChatEntry.gift.property.desc.length() >= 2) {
                                        messageChatEntry.giftDesc = messageChatEntry.gift.property.desc.substring(0, (messageChatEntry.gift.property.desc.length() - 2));
                                    } else {
                                        messageChatEntry.giftDesc = "";
                                    }
                                }
                            }
                            //解析视频内容
                            String videocontent=jsonObject.optString("video");
                            if(!TextUtils.isEmpty(videocontent)){
                                JSONObject videojsonObject=new JSONObject(videocontent);
                                if(videojsonObject!=null){
                                    int type=videojsonObject.optInt("type");
                                    String feedcontent=videojsonObject.optString("feed");
                                    messageChatEntry.videoInfo=parseVideoInfo(new JSONObject(feedcontent),type);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(messageBean.getType() == 501){//自己发送或者收到红包被拆的消息
                LivingLog.log(LOG_TAG, "红包被拆消息=left=" + messageBean.getTextjson());
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 9;
                    // For incoming 501 the tip is built from the contact name and a resource
                    // string rather than from the message content.
                    messageChatEntry.tipText = messageChatEntry.contactName + StringUtilsLite.getString(R.string.imchat_receive_your_redpacket);
                    messageChatEntry.highlightStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_redpacket));
                    messageChatEntry.highlightEnd = messageChatEntry.highlightStart + 2;
                    try {
                        //解析JSON对象
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;//收到红包消息提示
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_redpacket_msg);
                }
            }else if(messageBean.getType()==502){//别人收到自己发的红包超时过期的消息
                LivingLog.log(LOG_TAG, "红包过期消息=left=" + messageBean.getTextjson());
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 9;
                    // The incoming 502 tip uses the same fixed text and watch highlight as the
                    // outgoing 502 branch.
                    messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_your_redpacket_return);
                    messageChatEntry.highlightStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_watch));
                    messageChatEntry.highlightEnd = messageChatEntry.highlightStart + 2;
                    try {
                        //解析JSON对象
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                            messageChatEntry.redPacket.sender = UserUtils.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_redpacket_msg);
                }
            }else if(messageBean.getType()==503){//别人收到自己发的红包被领完的消息
                LivingLog.log(LOG_TAG, "红包被领完消息=left=" + messageBean.getTextjson());
                if(ImRedPacketHelper.enabled) {
                    messageChatEntry.viewType = 9;
                    messageChatEntry.tipText = messageChatEntry.contactName + StringUtilsLite.getString(R.string.imchat_receive_redpacket_over);
                    messageChatEntry.highlightStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_redpacket));
                    messageChatEntry.highlightEnd = messageChatEntry.highlightStart + 2;
                    try {
                        //解析JSON对象
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            messageChatEntry.redPacket = ImRedPacketHelper.parse(messageBean.getTextjson());
                            messageChatEntry.redPacket.sender = UserUtils.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    messageChatEntry.viewType = 2;
                    messageChatEntry.tipText=StringUtilsLite.getString(R.string.imchat_you_receive_one_redpacket_msg);
                }

            }else if ((messageBean.getType() == 101)) {//收到拉黑和举报消息
                messageChatEntry.viewType = 13;
                messageChatEntry.tipText = messageBean.getContent();
                messageChatEntry.spannableContent = EmojiHelper.getInstance().buildEmojiText(messageBean.getContent());
                messageChatEntry.blackStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_black));
                messageChatEntry.blackEnd = messageChatEntry.blackStart + 2;
                messageChatEntry.reportStart = messageChatEntry.tipText.indexOf(StringUtilsLite.getString(R.string.imchat_report));
                messageChatEntry.reportEnd = messageChatEntry.reportStart + 2;
                LivingLog.log(LOG_TAG, "拉黑和举报的消息====="+messageChatEntry.tipText);
            } else if (messageBean.getType() == 10) {//收到碰碰通知
                messageChatEntry.viewType = 16;
                // The success string is formatted with the bean's username. parseAction then reads
                // the textjson into the entry.
                messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_pengpeng_success,messageBean.getUsername());
                messageChatEntry.parseAction(messageBean.getTextjson());
            } else if (messageBean.getType() == 14 || messageBean.getType() == 13) {//类型13、14的提醒消息
                messageChatEntry.viewType = 19;
                messageChatEntry.parseAlert();
            }else {
                // Unknown incoming types become a tip row, and the raw type is logged for tracing.
                messageChatEntry.viewType = 2;
                messageChatEntry.tipText = StringUtilsLite.getString(R.string.imchat_you_receive_unknown_msg);
                LivingLog.log(LOG_TAG, "收到未知新消息-messageBean.getType()==" + messageBean.getType());
            }
        }
        // Sizing runs for type 3 in both directions, after the branches above either built an
        // imageParam or skipped it.
        if(messageBean.getType() == 3) {
            if(messageChatEntry.imageParam!=null) {
                messageChatEntry.imageHeight = messageChatEntry.imageParam.height;
                messageChatEntry.imageWidth = messageChatEntry.imageParam.width;
                //当长宽大于屏幕的长度的1/2时，将缩放到指定大小
                DisplayMetrics displayMetrics=new DisplayMetrics();
                // From here on, all sizes are pixels from the app context's current display
                // metrics.
                displayMetrics=AppEnvLite.getContext().getResources().getDisplayMetrics();
                // In portrait heightPixels is the long edge and in landscape widthPixels is. So
                // the height cap, widthScreen, is always half the long edge, and the width cap,
                // widthScreen2, is half the short edge. On a 1080 by 1920 portrait screen they are
                // 960 and 540.
                int widthScreen=(AppEnvLite.getContext().getResources().getConfiguration().orientation==AppEnvLite.getContext().getResources().getConfiguration().ORIENTATION_PORTRAIT)?displayMetrics.heightPixels/2:displayMetrics.widthPixels/2;
                int widthScreen2=(AppEnvLite.getContext().getResources().getConfiguration().orientation==AppEnvLite.getContext().getResources().getConfiguration().ORIENTATION_PORTRAIT)?displayMetrics.widthPixels/2:displayMetrics.heightPixels/2;
                //缩放大小
                if(messageChatEntry.imageHeight>widthScreen)
                    messageChatEntry.imageHeight=widthScreen;
                // Clamping each side on its own does not keep the aspect ratio; the enlarging
                // steps below do keep it.
                if(messageChatEntry.imageWidth>widthScreen2)
                    messageChatEntry.imageWidth=widthScreen2;
                //最短的边是100，短边放大原则，就是保证短边和长边都大于给定值
                if(messageChatEntry.imageHeight<ImChatUitl.dpToPx(AppEnvLite.getContext(), 100) && messageChatEntry.imageWidth<ImChatUitl.dpToPx(AppEnvLite.getContext(),(float)(widthScreen2*2/3.5))) {
                    float rateB=ImChatUitl.dpToPx(AppEnvLite.getContext(), 100)/messageChatEntry.imageHeight;
                    // widthScreen2*2/3.5 is two thirds of widthScreen2 times 2 over 3.5; with
                    // widthScreen2 at 540 it is 1080 / 3.5, about 308.6 px.
                    float rateC=(float)(widthScreen2*2/3.5)/messageChatEntry.imageWidth;
                    if(rateB>rateC){//如果放大的比例rateB大于rateC
                        messageChatEntry.imageHeight=ImChatUitl.dpToPx(AppEnvLite.getContext(), 100);
                        messageChatEntry.imageWidth=rateB*messageChatEntry.imageWidth;
                    }else{
                        messageChatEntry.imageWidth=(float)(widthScreen2*2/3.5);
                        messageChatEntry.imageHeight=rateC*messageChatEntry.imageHeight;
                    }

                }else if(messageChatEntry.imageHeight<ImChatUitl.dpToPx(AppEnvLite.getContext(), 90)){
                    // Only a short height is left to fix. It is raised to the pixel size of 90 dp
                    // and the width is scaled by the same ratio to keep the aspect.
                    float rateB=ImChatUitl.dpToPx(AppEnvLite.getContext(), 90)/messageChatEntry.imageHeight;
                    messageChatEntry.imageHeight=ImChatUitl.dpToPx(AppEnvLite.getContext(), 90);
                    messageChatEntry.imageWidth=rateB*messageChatEntry.imageWidth;
                }else if(messageChatEntry.imageWidth<(float)(widthScreen2*2/3.5)) {
                    // With widthScreen2 at 540, an image 400 px high and 200 px wide gets rateC of
                    // about 1.543, so the width becomes about 308.6 and the height about 617. This
                    // assumes 400 px is not under 90 dp.
                    float rateC=(float)(widthScreen2*2/3.5)/ messageChatEntry.imageWidth;
                    messageChatEntry.imageWidth=(float)(widthScreen2*2/3.5);
                    messageChatEntry.imageHeight=rateC*messageChatEntry.imageHeight;
                }
            }else{
                // Reached when a type-3 message took another branch, such as an outgoing withdrawn
                // one, so no imageParam exists; the row gets an 80 dp square.
                messageChatEntry.imageHeight = ImChatUitl.dpToPx(AppEnvLite.getContext(), 80);
                messageChatEntry.imageWidth = ImChatUitl.dpToPx(AppEnvLite.getContext(), 80);
            }
            LivingLog.log(LOG_TAG, "imageHeight==" + messageChatEntry.imageHeight+"    imageWidth=="+messageChatEntry.imageWidth);
        }

        return messageChatEntry;
    }

    /**
     * 倒序把消息列表转换成聊天条目，并回调最后一个显示时间的条目的时间
     */
    public static ArrayList<MessageChatEntry> buildChatEntriesWithCallback(List<MessageBean> messageBeans,MessageCallBack callBack){
        // Builds entries in reverse order of the input list. lastTime starts at 0, so the first
        // processed message shows its time whenever its date is past 300000 ms.
        ArrayList<MessageChatEntry> chatEntries = new ArrayList<MessageChatEntry>();
        if (messageBeans != null){
            long lastTime = 0;
            for (int i = messageBeans.size() - 1; i >= 0; i--) {
                MessageChatEntry messageChatEntry = new MessageChatEntry();
                if (messageBeans.get(i) != null) {
                    messageChatEntry = buildChatEntry(messageBeans.get(i), lastTime);
                    // Only entries that showed a time move the base forward. Messages inside the
                    // five-minute window are all measured against the same earlier label, not
                    // against their neighbour.
                    if (messageChatEntry != null && messageChatEntry.showTime)
                        lastTime = messageChatEntry.date;
                }
                // Nulls from buildChatEntry, such as messages from unknown contacts, are left out
                // of the result.
                if(messageChatEntry!=null) {
                    chatEntries.add(messageChatEntry);
                }
            }
            // The callback receives the date of the last entry that showed a time, or 0 if none
            // did. It fires even for an empty list, but not when messageBeans is null.
            if (callBack != null) {
                callBack.onTimeLoaded(lastTime);
            }
        }
        return chatEntries;
    }

    /**
     * Builds entries the same way, but with no callback. The first processed element, the list's
     * last, is built against 0, and its date becomes the base whether or not it showed a time.
     */
    public static ArrayList<MessageChatEntry> buildChatEntries(List<MessageBean> messageBeans){
        ArrayList<MessageChatEntry> chatEntries = new ArrayList<MessageChatEntry>();
        if (messageBeans != null){
            long lastTime = 0;
            for (int i = messageBeans.size() - 1; i >= 0; i--) {
                MessageChatEntry messageChatEntry = new MessageChatEntry();
                if(messageBeans.get(i) != null){
                    // The base is taken from the bean before building, so it is set even when that
                    // message is then dropped as null.
                    if(i==messageBeans.size()-1){
                        lastTime=messageBeans.get(i).getDate();
                        messageChatEntry = buildChatEntry(messageBeans.get(i), 0);
                    }else{
                        messageChatEntry = buildChatEntry(messageBeans.get(i), lastTime);
                        if (messageChatEntry != null && messageChatEntry.showTime){
                            lastTime = messageChatEntry.date;
                        }
                    }
                }
                if (messageChatEntry != null) {
                    chatEntries.add(messageChatEntry);
                }
            }
        }
        return chatEntries;
    }

    /**
     * 加载该会话最近的PAGE_SIZE条消息
     */
    public static ArrayList<MessageChatEntry> loadChatEntries(String uid, MessageCallBack callBack){
        // Returns null when ImApi returns null; otherwise the entries are built and the callback
        // gets the final time base.
        List<MessageBean> messageBeans = ImApi.getInstance().getMessages(uid,PAGE_SIZE);
        if(messageBeans != null){
            return buildChatEntriesWithCallback(messageBeans,callBack);
        }
        return null;
    }

    /**
     * 从startIndex继续加载PAGE_SIZE条数据
     */
    public static ArrayList<MessageChatEntry> loadChatEntriesFrom(String uid, int startIndex){
        // Later pages go through buildChatEntries, which starts its time base fresh from the
        // page's own first processed message instead of carrying one over from earlier pages.
        List<MessageBean> messageBeans = ImApi.getInstance().getMessagesPage(uid,PAGE_SIZE,startIndex);
        if(messageBeans != null){
            return buildChatEntries(messageBeans);
        }
        return null;
    }

    /**
     * Returns null for a null feed. optString fills missing relateid or image with empty strings,
     * so fields are never null when a feed is given.
     */
    public static VideoInfo parseVideoInfo(JSONObject feedcontent, int type){
        if(feedcontent == null)return null;
        VideoInfo videoInfo=new VideoInfo();
        videoInfo.type=type;
        videoInfo.relateId=feedcontent.optString("relateid");
        videoInfo.image=feedcontent.optString("image");
        // For type 5 the image is replaced by origin.feed.image when both nested objects exist. If
        // the inner image key is missing, the outer image is overwritten with an empty string.
        if(type == 5){//类型为5时，取origin中feed的图片
            JSONObject feedcontent2 = feedcontent.optJSONObject("origin");
            if(feedcontent2 != null){
                JSONObject feedcontent3 = feedcontent2.optJSONObject("feed");
                if (feedcontent3 != null) {
                    videoInfo.image = feedcontent3.optString("image");
                }
            }
        }
        return videoInfo;
    }
}
