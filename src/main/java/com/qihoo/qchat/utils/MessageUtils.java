/*
 * Converts chat messages between the server's protocol form (Qchat.Msg) and the app's Message
 * model, and turns message bodies back into strings for storage and sending. getMessage maps the
 * wire type code through convertMsgType and parses the JSON content into a typed body. It takes
 * the sender from parseFrom and the raw user data from setUserJson. getMessageContent,
 * getMessageContentToSend and getMessageContentBinToSend go the other way, from body to text.
 * getLastMsgBrief builds the one-line conversation preview, and canSaveDBMsg filters notices
 * before they are stored. The last message ids for the private, system and group streams are kept
 * through SPUtils under a key tied to the current user: saveLastMsgIds and compare write them and
 * getLastMsgIds reads them.
 */
package com.qihoo.qchat.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.user.UserRemarkUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.R;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.ClickImageMessageBody;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.GiftMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeImageAtBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.UnknownMessageBody;
import com.qihoo.qchat.model.VideoCheckMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchat.thumbnails.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    /**
     * Key for the burst click count in the extension JSON. genMessageExt writes it and
     * parseMessageExt reads it, so both sides must keep using this same name.
     */
    private static final String MSG_EXT_BURST_CLICK = "click";

    /**
     * Suffix added to the current user id so each account keeps its own last message ids; user id
     * "42" reads and writes the key "42_lastMsgIds".
     */
    private static String preLastMsgIdsKey = "_lastMsgIds";

    /**
     * Decides whether a message is written to the database. Null is rejected, every type other
     * than NOTICE is accepted, and notices are filtered by their numeric action. Any exception
     * while reading the notice body returns false, such as a body of another class or a null
     * action.
     */
    public static boolean canSaveDBMsg(Message msg) {
        boolean result = false;
        if (null == msg) {
            return result;
        }
        if (Message.Type.NOTICE != msg.getType()) {
            return true;
        }
        NoticeMessageBody body = null;
        try {
            body = (NoticeMessageBody)msg.getBody();
            int action = body.getAction().getValue();
            // Actions 106 through 109 inclusive are never stored.
            if (106 <= action && action <= 109) {
                return result;
            }
            // Action 104 is stored only when the notice is not addressed to the current user and
            // the body's owner flag is set.
            if (104 == action) {
                return !body.isToMe() && body.isOwner();
            }
            // Action 103 is stored only when the body reports that it concerns the current user or
            // an admin of this message's conversation.
            if (103 == action) {
                return body.isToMeOrAdmin(msg.getConversationId());
            }
        } catch (Throwable e) {
            return false;
        }

        // Every other notice action falls through to being stored.
        return true;
    }

    /**
     * Maps the numeric wire type to the enum by comparing it with each constant's value in turn.
     * Codes that match nothing become UNKONWN, and getMessage then keeps the raw code through
     * setOriginType.
     */
    public static Message.Type convertMsgType(int msgType) {
        if (Message.Type.TXT.getValue() == msgType) {
            return Message.Type.TXT;
        } else if (Message.Type.IMAGE.getValue() == msgType) {
            return Message.Type.IMAGE;
        } else if (Message.Type.VOICE.getValue() == msgType) {
            return Message.Type.VOICE;
        } else if (Message.Type.VIDEO.getValue() == msgType) {
            return Message.Type.VIDEO;
        } else if (Message.Type.NOTICE.getValue() == msgType) {
            return Message.Type.NOTICE;
        } else if (Message.Type.RED_BAG.getValue() == msgType) {
            return Message.Type.RED_BAG;
        } else if (Message.Type.AT.getValue() == msgType) {
            return Message.Type.AT;
        } else if (Message.Type.NOTICE_IMAGE.getValue() == msgType) {
            return Message.Type.NOTICE_IMAGE;
        } else if (Message.Type.BURST.getValue() == msgType) {
            return Message.Type.BURST;
        } else if (Message.Type.CARD.getValue() == msgType) {
            return Message.Type.CARD;
        } else if (Message.Type.CARD_NEW.getValue() == msgType) {
            return Message.Type.CARD_NEW;
        } else if (Message.Type.RECALL.getValue() == msgType) {
            return Message.Type.RECALL;
        } else if (Message.Type.CHECK.getValue() == msgType) {
            return Message.Type.CHECK;
        } else if (Message.Type.VIDEO_CHECK.getValue() == msgType) {
            return Message.Type.VIDEO_CHECK;
        } else if (Message.Type.VOICE_DYNAMIC.getValue() == msgType) {
            return Message.Type.CARD;
        } else if (Message.Type.GIFT.getValue() == msgType) {
            return Message.Type.GIFT;
        }
        return Message.Type.UNKONWN;
    }

    /**
     * Rebuilds a body from a stored content string for the given type. Types with no branch,
     * including CHECK and VOICE_DYNAMIC, return null, so callers must handle a null body.
     */
    public static MessageBody genMessageBody(Message.Type msgType, String content) {
        if (Message.Type.TXT == msgType) {
            return new TextMessageBody(content);

        } else if (Message.Type.NOTICE == msgType) {
            return new NoticeMessageBody(content);

        } else if (Message.Type.IMAGE == msgType) {
            return new ImageMessageBody(content);

        } else if (Message.Type.AT == msgType) {
            return new AtMessageBody(content);

        } else if (Message.Type.NOTICE_IMAGE == msgType) {
            return new NoticeImageAtBody(content);

        } else if (Message.Type.BURST == msgType) {
            // The burst body ignores the stored content and starts from an empty string. Its click
            // count is restored separately by parseMessageExt from the extension string.
            return new BurstMessageBody("");

        } else if (Message.Type.RED_BAG == msgType) {
            return new RedBagMessageBody(content);
        }
        else if (Message.Type.RED_BAG_TIP == msgType) {
            return new RedBagTipMessageBody(content);
        }
        else if (Message.Type.CARD == msgType) {
            return new CardMessageBody(content);
        }
        else if (Message.Type.CARD_NEW == msgType) {
            return new CardMessageBody(content);
        }
        else if (Message.Type.RECALL == msgType) {
            return new ReCallMessageBody(content);
        } else if (Message.Type.UNKONWN == msgType) {
            return new UnknownMessageBody(content);
        }
        else if (Message.Type.VOICE == msgType) {
            return new AudioMeaasgeBody(content);
        } else if (Message.Type.VIDEO == msgType) {
            return new VideoMessageBody(content);
        } else if (Message.Type.VIDEO_CHECK == msgType) {
            return new VideoCheckMessageBody(content);
        } else if (Message.Type.GIFT == msgType) {
            return new GiftMessageBody(content);
        } else if (Message.Type.CLICK_IMAGE == msgType) {
            return new ClickImageMessageBody(content);
        }

        return null;
    }

    /**
     * Produces extension JSON only for burst messages; a body with click count 3 gives
     * {"click":3}. Every other type, and any failure while building the JSON, returns null. msg
     * must not be null, because its type is read before any check.
     */
    public static String genMessageExt(Message msg) {
        if (Message.Type.BURST == msg.getType()) {
            JSONObject json = new JSONObject();
            try {
                json.put(MSG_EXT_BURST_CLICK, ((BurstMessageBody)msg.getBody()).getClickCount());
                return json.toString();
            } catch (Throwable e) {
            }
        }

        return null;
    }

    /**
     * Parses gift JSON into a GiftBean through ChatJsonUtils. Empty or null content returns null,
     * and a parse error is logged and also returns null.
     */
    public static GiftBean getGiftBeanF(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                return ChatJsonUtils.parseGiftBean(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the conversation-list preview: a sender prefix followed by a summary chosen by
     * message type. Received messages are prefixed with the sender's remark or nickname, and sent
     * ones with the current user's nickname; each prefix ends in a full-width colon. message must
     * not be null.
     */
    public static String getLastMsgBrief(Message message) {
        Contact fromUser=message.getFrom();
        boolean isMystery=false;
        // 如果播在神秘人堕落状态, 它的消息也不应该显示备注
        if(message.getFrom()!=null&&!TextUtils.isEmpty(message.getFrom().getUserExtInfoJson())){
            try {
                JSONObject json=new JSONObject(message.getFrom().getUserExtInfoJson());
                JSONObject nobleObj=json.optJSONObject("noble");
                if(nobleObj!=null&&nobleObj.length()>0){
                    isMystery=nobleObj.optBoolean("mystery_online");
                }
            } catch (JSONException  e) {
                e.printStackTrace();
            }
        }
        String from = "";
        if (message.getDirect() == Message.Direct.RECEIVE) {
            // A prefix is added only when the sender has a nickname. A stored remark is preferred
            // over the nickname unless the sender is in mystery mode, in which case the nickname
            // is shown instead.
            if (fromUser != null && !TextUtils.isEmpty(fromUser.getNickname())) {
                // 如果有备注调备注
                if(!TextUtils.isEmpty(UserRemarkUtils.getRemark(String.valueOf(message.getFrom().getUserId())))){
                    if(!isMystery)
                        from = UserRemarkUtils.getRemark(String.valueOf(message.getFrom().getUserId()));
                    else
                        from = fromUser.getNickname();
                }else
                    from = fromUser.getNickname();
                from += "：";
            }
        } else {
            if(!TextUtils.isEmpty(UserUtilsLite.getUserNickname())){
                from = UserUtilsLite.getUserNickname();
                from += "：";
            }
        }
        // The length check counts the colon. The nickname "Alexandria" plus "：" is 11 characters,
        // so it becomes "Alexandr...：" (first 8 characters kept). A prefix of exactly 8 characters
        // is left as it is.
        if(from.length()>8)
            from=from.substring(0,8)+"...：";
        String lastMsgBrief = "";
        Message.Type mType = message.getType();
        // NOTICE, RED_BAG_TIP, CARD, CARD_NEW, BURST, GIFT, RECALL and UNKONWN previews are built
        // without the sender prefix.
        if (Message.Type.NOTICE == mType) {
            NoticeMessageBody nb = (NoticeMessageBody)message.getBody();
            lastMsgBrief = nb.getMessage();
        } else if (Message.Type.TXT == mType) {
            TextMessageBody tb = (TextMessageBody)message.getBody();
            lastMsgBrief = from + tb.getMessage();
        } else if (Message.Type.IMAGE == mType) {
            ImageMessageBody ib = (ImageMessageBody)message.getBody();
            // Emoji, dice and rps pictures share one label; every other picture uses the plain
            // picture label.
            if ("emoji".equals(ib.getPic_type())||"dice".equals(ib.getPic_type())||"rps".equals(ib.getPic_type())) {
                lastMsgBrief = from + AppEnv.getContext().getResources().getString(R.string.utils_hot_emoji_unit);
            } else {
                lastMsgBrief = from + AppEnv.getContext().getResources().getString(R.string.utils_pictrue_unit);
            }
        } else if (Message.Type.VOICE == mType) {
            AudioMeaasgeBody aMeaasgeBody=(AudioMeaasgeBody)message.getBody();
            lastMsgBrief = from + AppEnv.getContext().getResources().getString(R.string.utils_voice_unit);
            //如果是接收到的语音消息并且没有被收听过则标示位为1
            if(aMeaasgeBody!=null&&message.getDirect() == Message.Direct.RECEIVE&&!aMeaasgeBody.isPlayed){
                lastMsgBrief+="&1";
            }else{
                lastMsgBrief+="&0";
            }
        } else if (Message.Type.VIDEO == mType) {
            lastMsgBrief = from + "[视频]";
        }
        else if (Message.Type.RED_BAG == mType) {
            RedBagMessageBody rb = (RedBagMessageBody)message.getBody();
            lastMsgBrief = from + AppEnv.getContext().getResources().getString(R.string.utils_group_red_bag_unit);
            if (rb != null) {
                lastMsgBrief += rb.getComment();
            } 
        }
        else if (Message.Type.RED_BAG_TIP == mType) {
        	lastMsgBrief = getRedBagTip((RedBagTipMessageBody)message.getBody());
        }
        else if (Message.Type.CARD == mType) {
        	CardMessageBody cardMessageBody;
        	cardMessageBody=(CardMessageBody)(message.getBody());
        	lastMsgBrief= cardMessageBody.getTitle();
        }
        else if (Message.Type.CARD_NEW == mType) {
            CardMessageBody cardMessageBody;
            cardMessageBody=(CardMessageBody)(message.getBody());
            // A CARD_NEW card whose version is marked invalid shows the unknown-type text instead
            // of its title.
            if(cardMessageBody.isVersionInvalid()){
                lastMsgBrief= StringUtilsLite.getString(R.string.qchat_unkonw_message_type);
            }else {
                lastMsgBrief = cardMessageBody.getTitle();
            }
        }
        else if (Message.Type.AT == mType) {
            try {
                AtMessageBody tb = (AtMessageBody) message.getBody();
                if (tb != null) {
                    // For an @all message, the first occurrence of the localized "all people" text
                    // is removed from the preview. replaceFirst treats that text as a regular
                    // expression. Any exception in this branch, such as a null message text, is
                    // swallowed and leaves the preview empty.
                    if (tb.isAtAll()) {
                        String allPeople = AppEnv.getContext().getResources().getString(R.string.utils_all_people);

                        String msg = tb.getMessage();
                        lastMsgBrief = from + msg.replaceFirst(allPeople, "");
                    } else if (tb.isAtMe()) {
                        String msg = tb.getMessage();
                        if (msg == null) {
                            lastMsgBrief = from + tb.getMessage();
                        } else {
                            lastMsgBrief = from + msg;
                        }
                    }
                    else {
                        String msg = tb.getMessage();
                        if (msg == null) {
                            lastMsgBrief = from + tb.getMessage();
                        } else {
                            lastMsgBrief = from + msg;
                        }

                    }
                }
            } catch (Throwable e) {
            }
        }
        else if (Message.Type.NOTICE_IMAGE == mType) {
            String allPeople = AppEnv.getContext().getResources().getString(R.string.utils_group_notice);
            lastMsgBrief = from + allPeople;
        }
        else if(Message.Type.BURST == mType){
            String allPeople = AppEnv.getContext().getResources().getString(R.string.qchat_let_him_takepicture);
            lastMsgBrief = allPeople;
        }
        else if (Message.Type.GIFT == mType) {
            lastMsgBrief = AppEnv.getContext().getResources().getString(R.string.utils_group_gift_unit);
        } else if (Message.Type.RECALL == mType) {
            ReCallMessageBody reCallMessageBody = (ReCallMessageBody) (message.getBody());
            String content=reCallMessageBody.getTxt();
            // For sent recalls the body's text is replaced by a fixed literal; received recalls
            // show the body's own text.
            if(message.getDirect()==Message.Direct.SEND)
                content="你撤回了一条消息";
            lastMsgBrief = content;
        } else if (Message.Type.UNKONWN == mType) {
            lastMsgBrief = AppEnv.getContext().getResources().getString(R.string.qchat_unkonw_message_type);
        }

        // Types with no branch, such as VIDEO_CHECK, CHECK or CLICK_IMAGE, return an empty string.
        return lastMsgBrief;
    }

    /**
     * Reads the stored last message ids for the private, system and group streams. When nothing is
     * stored it returns a fresh MsgIds with default field values. Stored JSON that is malformed or
     * lacks any of the three keys returns null, so callers must check for null.
     */
    public static Qchat.MsgIds getLastMsgIds() {
        String lastMsgIds = SPUtils.getString(GlobalConfig.appContext, getLastMsgIdsKey(), "");
        if (TextUtils.isEmpty(lastMsgIds)) {
            return new Qchat.MsgIds();
        } else {
            try {
                Qchat.MsgIds msgIds = new Qchat.MsgIds();
                JSONObject json = new JSONObject(lastMsgIds);
                msgIds.private_ = json.getLong("private");
                msgIds.system = json.getLong("system");
                msgIds.group = json.getLong("group");

                return msgIds;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The key follows the logged-in user, so ids saved under one account are not read back under
     * another.
     */
    private static String getLastMsgIdsKey() {
        return QChatAgent.getInstance().getUserId() + preLastMsgIdsKey;
    }

    /**
     * Converts one server message into a Message in a fixed order. It first fills time, SUCCESS
     * status, trace id and type, then sets the recipient and server id by chat type, and derives
     * direction from the sender id. Next it parses the type-specific JSON content into a body and
     * a sender, and finally attaches the raw user JSON. Most parse failures are swallowed, so the
     * result may carry a body with null content, or no body at all.
     */
    public static Message getMessage(Qchat.Msg msg, Message.ChatType chatType) {
        Message message = new Message();
        message.setMsgTime(msg.sendTime);
        message.setStatus(Message.Status.SUCCESS);
        message.setTraceId(msg.traceId);

        Message.Type msgType = convertMsgType(msg.msgType);
        message.setType(msgType);
        long senderId = CommonUtils.str2long(msg.senderId);
        long receiverId = CommonUtils.str2long(msg.receiverId);
        Contact contact = new Contact();
        // Group messages address the group and use the group message id and the group id as the
        // conversation. Private chats address the receiver and use msgId, and their conversation
        // is set below once direction is known. Any other chat type leaves chat type, recipient
        // and server id unset.
        if (Message.ChatType.GroupChat == chatType) {
            message.setChatType(chatType);
            contact.setId(msg.groupId);
            message.setTo(contact);
            message.setMsgSvrId(msg.groupMsgId);
            message.setConversationId(msg.groupId);

        } else if (Message.ChatType.Chat == chatType) {
            message.setChatType(chatType);
            contact.setId(receiverId);
            message.setTo(contact);
            message.setMsgSvrId(msg.msgId);
        }

        // A message is outgoing when its sender id string equals the current user id. Outgoing
        // messages are marked read and incoming ones unread.
        if (QChatAgent.getInstance().getUserId().equals(msg.senderId)) {
            // 发送的消息
            message.setDirect(Message.Direct.SEND);
            message.setReadType(Message.ReadType.READ);

            if (Message.ChatType.Chat == chatType) {
                // In a private chat the conversation is the other party: the receiver for sent
                // messages and the sender for received ones.
                message.setConversationId(receiverId);
            }

        } else {
            // 接收的消息
            message.setDirect(Message.Direct.RECEIVE);
            message.setReadType(Message.ReadType.UNREAD);

            if (Message.ChatType.Chat == chatType) {
                message.setConversationId(senderId);
            }
        }

        BizUser from = null;
        // Image content must contain img_url. If parsing fails, the body is built with a null URL
        // and the sender stays unknown.
        if (Message.Type.IMAGE == msgType) {
            String imgUrl = null;
            try {
                JSONObject json = new JSONObject(msg.content);
                imgUrl = json.getString("img_url");
                from=parseFrom(json);
            } catch (Throwable e) {
            }
            ImageMessageBody imgBody = new ImageMessageBody(imgUrl);

            // Incoming thumbnail bytes are saved asynchronously to a tiny-image path derived from
            // the conversation, which is already set above. Only sent images also record that path
            // as their local tiny path.
            if (null != msg.contentBin && msg.contentBin.length > 0) {
                // 预览图片，先传小图的二进制内容，后面再传正常图片 URL
                String tinyPath = ImageCacheManager.genTinyImageCachePath(GlobalConfig.appContext, message.getConversationId());
                imgBody.setTinyPath(tinyPath);
                if (Message.Direct.SEND == message.getDirect()) {
                    imgBody.setTinyLocalPath(tinyPath);
                }

                ImageCacheManager.asyncSaveTinyImage(tinyPath, msg.contentBin);
            }

            message.addBody(imgBody);
        }
        else if(Message.Type.VOICE == msgType){
            try {
                JSONObject json = new JSONObject(msg.content);
                from=parseFrom(json);
                String bodyContent= json.optString("content");
                AudioMeaasgeBody audioMeaasgeBody=new AudioMeaasgeBody(bodyContent);
                message.addBody(audioMeaasgeBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(Message.Type.VIDEO == msgType){
            try {
                JSONObject json = new JSONObject(msg.content);
                from=parseFrom(json);
                String bodyContent= json.optString("content");
                VideoMessageBody audioMeaasgeBody=new VideoMessageBody(bodyContent);
                message.addBody(audioMeaasgeBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (Message.Type.RED_BAG == msgType) {
        	JSONObject json = null;
            try {
                json = new JSONObject(msg.content);
                from=parseFrom(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        	// A red bag whose act equals the over or open constant is retyped to RED_BAG_TIP;
        	// every other act stays a normal red bag. Both body kinds get the whole raw content.
        	// Unparseable content adds no body.
        	if (null != json) {
        		String act = json.optString("act");
        		if (RedBagTipMessageBody.ACT_OVER.equals(act) || 
        			RedBagTipMessageBody.ACT_OPEN.equals(act)) {
        			message.setType(Message.Type.RED_BAG_TIP);
        			RedBagTipMessageBody rbtb = new RedBagTipMessageBody();
        			rbtb.setContent(msg.content);
        			message.addBody(rbtb);
        		}
        		else {
        			RedBagMessageBody rmb = new RedBagMessageBody();
        			rmb.setContent(msg.content);
        			message.addBody(rmb);
        		}
        	}
        }
        else if (Message.Type.CARD == msgType || Message.Type.VOICE_DYNAMIC == msgType) {
        	JSONObject json = null;
            try {
                json = new JSONObject(msg.content);
                from=parseFrom(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    		CardMessageBody rmb = new CardMessageBody();
    		rmb.setContent(msg.content);
    		message.addBody(rmb);
        }
        else if (Message.Type.CARD_NEW == msgType) {
            JSONObject json = null;
            try {
                json = new JSONObject(msg.content);
                from=parseFrom(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CardMessageBody rmb = new CardMessageBody();
            rmb.setContent(msg.content);
            message.addBody(rmb);
        }
        else if (Message.Type.TXT == msgType) {
            String content=null;
            try {
                JSONObject json = new JSONObject(msg.content);
                content= json.getString("content");
                from=parseFrom(json);
            } catch (Throwable e) {
            }
            TextMessageBody textBody = new TextMessageBody(content);
			message.addBody(textBody);
        }
        else if (Message.Type.NOTICE == msgType) {
            // Notice bodies keep the raw content. A missing action becomes 0, and a missing data
            // object stops parsing after the action has already been set.
            NoticeMessageBody notice = new NoticeMessageBody(msg.content);
            try {
                JSONObject json = new JSONObject(msg.content);
                notice.setAction(json.optInt("action"));
                notice.setData(json.getJSONObject("data"));
            } catch (Throwable e) {
            }
            message.addBody(notice);
        }
		else if (Message.Type.AT == msgType) {
            try {
                JSONObject json = new JSONObject(msg.content);
                String content = json.getString("content");
                AtMessageBody notice = new AtMessageBody(content);
                List<Long> targets = new ArrayList<>();
                JSONArray userIds = json.optJSONArray("target_userids");
                if (userIds != null) {
                    if (isAtALL(userIds)) {
                        notice.setAtAll();
                    } else {
                        int l = userIds.length();
                        for (int i = 0; i < l; i++) {
                            targets.add(userIds.getLong(i));
                        }
                        notice.setAtUserIds(targets);
                    }
                }
                message.addBody(notice);
                from=parseFrom(json);
			} catch (Throwable e) {
                }
		} else if (Message.Type.NOTICE_IMAGE == msgType) {
			try {
                JSONObject json = new JSONObject(msg.content);
                String content = json.getString("content");
                NoticeImageAtBody notice = new NoticeImageAtBody(content);
                List<Long> targets = new ArrayList<>();
                JSONArray userIds = json.optJSONArray("target_userids");
                if (userIds != null) {
                    if (isAtALL(userIds)) {
                        notice.setAtAll();
                    } else {
                        int l = userIds.length();
                        for (int i = 0; i < l; i++) {
                            targets.add(userIds.getLong(i));
                        }
                        notice.setAtUserIds(targets);
                    }
                }
                message.addBody(notice);
                from=parseFrom(json);
			} catch (Throwable e) {
			}
		}
        else if(Message.Type.BURST == msgType){
            try {
                JSONObject json = new JSONObject(msg.content);
                from=parseFrom(json);
            } catch (Throwable e) {
            }
            // Bursts, recalls and video checks are always marked read, even when received, which
            // replaces the read state set from direction.
            message.setReadType(Message.ReadType.READ);
            message.addBody(new BurstMessageBody(msg.content) );
        }
        else if (Message.Type.RECALL == msgType) {
            String content = null;
            try {
                JSONObject json = new JSONObject(msg.content);
                content = json.getString("content");
                from = parseFrom(json);
            } catch (Throwable e) {
            }
            message.setReadType(Message.ReadType.READ);
            message.addBody(new ReCallMessageBody(content));
        }
        else if (Message.Type.VIDEO_CHECK == msgType) {
            String content = null;
            try {
                JSONObject json = new JSONObject(msg.content);
                content = json.getString("content");
                from = parseFrom(json);
            } catch (Throwable e) {
            }
            message.setReadType(Message.ReadType.READ);
            message.addBody(new VideoCheckMessageBody(content));
        }
        else if (Message.Type.GIFT == msgType) {
            String content="";
            try {
                JSONObject json = new JSONObject(msg.content);
                content = json.optString("content");
                from = parseFrom(json);
            } catch (Throwable e) {
            }
            message.addBody(new GiftMessageBody(content));
        } else if (Message.Type.UNKONWN == msgType) {
            // Unknown types keep the raw wire code for later display. contentBin goes to a
            // tiny-image path that the body also references.
            message.setOriginType(msg.msgType);

            String tinyPath = ImageCacheManager.genTinyImageCachePath(GlobalConfig.appContext, message.getConversationId());
            ImageCacheManager.asyncSaveTinyImage(tinyPath, msg.contentBin);
            message.addBody(new UnknownMessageBody(msg.content, tinyPath));
        }

		// When no sender was parsed, a BizUser holding only the numeric sender id is attached, so
		// every returned message has a sender set.
		if (from != null) {
            message.setFrom(from);
            // The activity mark and role come only from the extension info that parseFrom sets
            // when the extends string is non-empty.
            BizUserExtInfo ext = from.getUserExtInfo();
            if (null != ext) {
                message.setActiveMark(ext.getActiveMarkText());
                message.setRole(ext.getRole());
            }
        } else {
			BizUser newFrom = new BizUser();
			newFrom.setId(senderId);
			message.setFrom(newFrom);
		}
        try {
            // setUserJson parses the content again. It throws when the content has no user object,
            // and that is only logged here, so the message is still returned.
            setUserJson(new JSONObject(msg.content),message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return message;
	}

    /**
     * Turns a body into the string stored for its type. Text-like types store their plain message
     * and structured types their toJson form. Types with no branch fall back to toString, which
     * throws on a null body. The body's class must match the type, or the cast throws
     * ClassCastException.
     */
    public static String getMessageContent(Message.Type type, MessageBody msgBody) {
        if (Message.Type.TXT == type) {
            return ((TextMessageBody)msgBody).getMessage();

        } else if (Message.Type.NOTICE == type) {
            return ((NoticeMessageBody)msgBody).getMessage();

        } else if (Message.Type.IMAGE == type) {
            return ((ImageMessageBody)msgBody).toJson();

        } else if (Message.Type.VIDEO == type) {
            return ((VideoMessageBody)msgBody).toJson();

        }else if (Message.Type.VOICE == type) {
            return ((AudioMeaasgeBody)msgBody).toJson();

        } else if (Message.Type.RED_BAG == type) {
            return ((RedBagMessageBody)msgBody).toJson();

        }else if (Message.Type.RED_BAG_TIP == type) {
            return ((RedBagTipMessageBody)msgBody).toJson();

        }
        else if (Message.Type.CARD == type) {
            return ((CardMessageBody)msgBody).toJson();

        }
        else if (Message.Type.CARD_NEW == type) {
            return ((CardMessageBody)msgBody).toJson();

        }
        else if (Message.Type.AT == type) {
            return ((AtMessageBody)msgBody).getMessage();

        } else if (Message.Type.NOTICE_IMAGE == type) {
            return ((NoticeImageAtBody)msgBody).toJson();
        }
        else if (Message.Type.BURST == type) {
            return ((TextMessageBody)msgBody).getMessage();
        }
        else if (Message.Type.RECALL == type) {
            return ((ReCallMessageBody)msgBody).getMessage();
        }
        else if (Message.Type.GIFT == type) {
            return ((GiftMessageBody)msgBody).getMessage();
        } else if (Message.Type.UNKONWN == type) {
            return ((UnknownMessageBody)msgBody).toJson();
        }
        

        return msgBody.toString();
    }

    /**
     * Only images send binary data: the tiny thumbnail file encoded with Base64.DEFAULT, which
     * inserts line breaks. Any failure, such as a missing file, and every other type return an
     * empty string.
     */
    public static String getMessageContentBinToSend(Message.Type type, MessageBody msgBody) {
        try {
            if (Message.Type.IMAGE == type) {
                byte[] data = CommonUtils.getFileBytes(((ImageMessageBody)msgBody).getTinyPath());
                return Base64.encodeToString(data, Base64.DEFAULT);
            }
        } catch (Throwable e) {
        }

        return "";
    }


    /**
     * Chooses the content that goes on the wire. Images, video and voice use toSendJson rather
     * than the toJson form that getMessageContent stores. Text, notice, @ and notice-image match
     * the stored form. Every other type uses toString, or "" for a null body.
     */
    public static String getMessageContentToSend(Message.Type type, MessageBody msgBody) {
        if (Message.Type.TXT == type) {
            return ((TextMessageBody)msgBody).getMessage();

        } else if (Message.Type.NOTICE == type) {
            return ((NoticeMessageBody)msgBody).getMessage();

        } else if (Message.Type.IMAGE == type) {
            return ((ImageMessageBody)msgBody).toSendJson();

        } else if (Message.Type.AT == type) {
            return ((AtMessageBody)msgBody).getMessage();

        } else if (Message.Type.NOTICE_IMAGE == type) {
            return ((NoticeImageAtBody)msgBody).toJson();
        } 
        else if (Message.Type.VIDEO == type) {
            return ((VideoMessageBody)msgBody).toSendJson();

        }else if (Message.Type.VOICE == type) {
            return ((AudioMeaasgeBody)msgBody).toSendJson();

        }
        return (null == msgBody) ? "" : msgBody.toString();
    }

    public static String getRedBagTip(RedBagTipMessageBody rbtb) {
        // A null tip body gives an empty preview instead of throwing.
        return null != rbtb ? rbtb.toJson() : "";
    }

	private static boolean isAtALL(JSONArray userIds) {
		// Returns true when any element, read as a string, equals "all". A read error stops the
		// scan and keeps the false result found so far.
		boolean isAtAll = false;
		if (userIds != null) {
			try {
				int l = userIds.length();
				for (int i = 0; i < l; i++) {
					if (TextUtils.equals(userIds.getString(i), "all")) {
						isAtAll = true;
						break;
					}
				}
			} catch (Exception e) {

			}
		}
		return isAtAll;
	}
	
   /**
    * 是否@我的消息
    * @param message
    * @param myId
    * @return
    */
    public static boolean isAtMeMsg(Message message, long myId){
        // Only unread @ messages whose body reports isAtMe count, and only when they come from
        // someone other than myId. A null sender or a null body gives false.
        if (Message.ReadType.UNREAD != message.getReadType()) {
            return false;
        }
        
        if(Message.Type.AT != message.getType()){
            return false;
        }
        
        Contact from=message.getFrom();
        if(from==null||from.getId()==myId)
            return false;
        
        AtMessageBody body=(AtMessageBody)message.getBody();
        if(body==null)
            return false;
        
        if(body.isAtMe())
            return true;
        
        return false;
    }

    public static boolean isUnreadMsg(Message message) {
        // Only received messages still marked unread count; sent messages never do, whatever their
        // read type.
        if (Message.ReadType.UNREAD != message.getReadType()) {
            return false;
        }
        
        if (Message.Direct.RECEIVE != message.getDirect()) {
            return false;
        }

        return true;
    }

    private static BizUser parseFrom(JSONObject finalJson) throws JSONException {
		// Builds the sender from the nested "user" object. user_id and name are required and throw
		// JSONException when absent, which the caller's catch handles; avatar and extends are
		// optional. user_id is converted with CommonUtils.str2long.
		BizUser from = new BizUser();
		JSONObject json = finalJson.getJSONObject("user");
		from.setId(CommonUtils.str2long(json.getString("user_id")));
		from.setNickname(json.getString("name"));
		from.setAvatar(json.optString("avatar"));

        String extends_ = json.optString("extends");
        // The extends string is kept raw in BizUserExtInfo, and only when it is non-empty;
        // otherwise the sender has no extension info and getMessage sets no activity mark or role.
        if (!TextUtils.isEmpty(extends_)) {
            BizUserExtInfo ext = new BizUserExtInfo();
            ext.setOriginJsonStr(extends_);
            from.setUserExtInfo(ext);
        }

		return from;
	}

    public static void parseMessageExt(Message msg, String msgExt) {
        // Restores the burst click count from JSON written by genMessageExt. Other types are
        // ignored, and null or malformed input leaves the count unchanged.
        if (Message.Type.BURST == msg.getType()) {
            try {
                JSONObject json = new JSONObject(msgExt);
                int click = json.getInt(MSG_EXT_BURST_CLICK);
                ((BurstMessageBody)msg.getBody()).setClickCount(click);
            } catch (Throwable e) {
            }
        }
    }

    public static void saveLastMsgIds(Qchat.MsgIds lastMsgIds) {
        // A null argument is ignored, so the stored ids stay as they were.
        if (null == lastMsgIds) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            // Uses the same three key names that getLastMsgIds reads, under the same per-user key.
            json.put("private", lastMsgIds.private_);
            json.put("system", lastMsgIds.system);
            json.put("group", lastMsgIds.group);
            SPUtils.setString(GlobalConfig.appContext, getLastMsgIdsKey(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
   /**
    * 解析用户信息，并保存新的用户信息
    * @param finalJson
    * @param message
    * @throws Exception
    */
    private static void setUserJson(JSONObject finalJson,Message message) throws Exception {
        // A missing user object throws to getMessage's catch. Otherwise the raw user JSON is
        // stored on the message first. If building the AuchorBean from the extends string then
        // fails, message.user is left as it was while userJson stays set.
        JSONObject userJson=finalJson.getJSONObject("user");
        message.userJson=userJson.toString();
        if(!TextUtils.isEmpty(message.userJson)){
            try {
                JSONObject jsonObject=new JSONObject(message.userJson);
                AuchorBean userModel= (AuchorBean) JSONUtils.fromJson(AuchorBean.class,jsonObject.optString("extends"));
                // Both uid and userid receive the same user_id string.
                userModel.uid=userModel.userid=jsonObject.optString("user_id");
                userModel.nickname=jsonObject.optString("name");
                userModel.avatar=jsonObject.optString("avatar");
                
                message.user=userModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean compare(Qchat.MsgIds m1, Qchat.MsgIds m2) {
        // Compares all three ids. When both arguments are non-null and any id differs, m2 is saved
        // as the new last ids, so calling this has a side effect. If either argument is null it
        // returns false and saves nothing.
        boolean isSame = false;
        if (null != m1 && null != m2) {
            isSame = m1.private_ == m2.private_ && m1.group == m2.group && m1.system == m2.system;

            if (!isSame) {
                saveLastMsgIds(m2);
            }
        }

        return isSame;
    }
}
