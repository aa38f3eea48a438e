/*
 * Converts incoming push events into typed chat beans. createChat handles the outer action code.
 * Actions 1 and 10001 become status beans, 100 and 103 hand their content to createChildChat and
 * then feed ChatMessageLossManager, and 202 is dropped. createChildChat unwraps the JSON, filters
 * it by app id, picks a bean class from "type", fills the shared fields, rules and extends, runs
 * the optional interceptor, then hands the raw JSON to H5 callbacks and the event bus. Static
 * fields keep the trace id, time and type of the latest accepted message, and the interceptor set
 * through setChatIntercept.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.XpackConfig;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.constant.ConstConfig;
import com.bralefen.dispatch.H5ChatPushCallbackManager;
import com.bralefen.h5plugin.bean.H5ChatPushEvent;
import com.bralefen.lashou.bean.LashouActivityBean;
import com.bralefen.lashou.bean.LiveCustomActivityBean;
import com.bralefen.lashou.bean.LiveCustomActivityTipBean;
import com.bralefen.live.quit.caption.ChatEndCaption;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.proom.msgbean.ChatProomConfirmBean;
import com.bralefen.proom.msgbean.ChatProomFlagBean;
import com.bralefen.proom.msgbean.ChatProomMsgBean;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ReplaceNetHostUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFactory<T> {
	private static final String TAG="ChatFactory";
	/**
	 * Optional hook shared by all calls. When it is non-null, it sees each bean whose extends
	 * parsed successfully, before the H5 and event-bus dispatch.
	 */
	private static ChatIntercept mChatIntercept;

	/**
	 * Returns null for action 202, for actions with no branch, and for 100/103 when content is
	 * missing or rejected by createChildChat. Otherwise it copies the envelope fields: errno,
	 * errmsg, roomId, totalNum as memberCount and rowId as _id. It also stamps prasetime with the
	 * current wall-clock time.
	 */
	public static BaseChat createChat(ChatEventMessage msg) {
		BaseChat message = null;
		switch (msg.action) {
		case 1:
			message = new ChatStatus();
			message.action=msg.action;
			// Status beans for action 1 reuse the action code as their type, so consumers see type
			// 1.
			message.type=msg.action;
			break;
		case 100:
		case 103:
			if(msg.content==null){
			    return null;
            }
			// The content is turned back into a string and parsed as a child chat, so the child's
			// JSON "type" chooses the bean class, not the action.
			message = createChildChat(msg.content.toString());
			if(message==null)
			    return null;
			switch (message.type) {
			case 10:
			case 16:
				if(message instanceof ChatJoinQuit){
					ChatJoinQuit join=(ChatJoinQuit)message;
					// Loss checks apply only to authors with a non-empty grade code who are not
					// official. The check runs before this message's createTime is recorded.
					if(!TextUtils.isEmpty(join.mAuthorBean.getGradeCode()) && !join.mAuthorBean.isOfficial()){
						if(ChatMessageLossManager.isJoinLost(join.mAuthorBean.level,join.mAuthorBean.getUid())){
							LogManagerLite.getInstance().writeLog(TAG, "LOSS JOIN!" + " chatJoinQuit uid:" + join.mAuthorBean.getUid() + ",");
						}
					}
				}
				// Recorded for every type 10/16 message, whether or not the loss check ran.
				ChatMessageLossManager.recordJoinTime(msg.createTime);
				break;
			case 9:
				if(message instanceof ChatMsg){
					ChatMsg sendBean=(ChatMsg)message;
					// Only chat messages with giftLevel 0 are checked for loss, but the time is
					// recorded for every type 9 message.
					if(sendBean.giftLevel==0){
						if(ChatMessageLossManager.isChatLost(sendBean.mAuthorBean.level)){
							LogManagerLite.getInstance().writeLog(TAG, "loss chat,"+"uid:" + sendBean.mAuthorBean.getUid() + ",level:"+sendBean.mAuthorBean.level);
						}
					}
				}
				ChatMessageLossManager.recordChatTime(msg.createTime);
				break;
			case 193:
				// Type 193 also builds a join/quit bean, but it only updates the join time and
				// skips the loss check.
				ChatMessageLossManager.recordJoinTime(msg.createTime);
				break;
			default:
				break;
			}
			break;
		case 202:
		    return null;
		case 10001:
			message=new ChatStatus();
			message.type=msg.action;
			message.roomId = msg.roomId;
			break;
		default:
			break;
		}
		if (message==null)
			return null;
		message.errno = msg.errno;
		message.errmsg=msg.errmsg;
		// For 100/103 this replaces the roomid parsed from the child JSON with the envelope's
		// roomId.
		message.roomId=msg.roomId;
		message.memberCount=msg.totalNum;
        message._id = msg.rowId;
        message.prasetime = System.currentTimeMillis();
		return message;
	}

	private static final boolean openTimeLog = true;
	public static long lastMsgTime;
	public static int lastMsgType;
	/**
	 * These three are updated for every child message that passes the app check, even when its
	 * type builds no bean. They reflect the latest message seen, not the latest one built.
	 */
	public static String lastTraceId = "";
	/**
	 * Returns null for empty input, another app's message, an unlisted type, a JSON parse failure
	 * or a parseExtends failure; otherwise returns the filled bean.
	 */
	public static BaseChat createChildChat(String json) {
        if(TextUtils.isEmpty(json))
			return null;
        JSONObject jsonObject=null;
        BaseChat message=null;
		try {
		    // The raw string passes through passThrough and then identity before parsing. A
		    // malformed result throws into the outer catch while message is still null, so null is
		    // returned.
		    json= ConstConfig.identity(ConstConfig.passThrough(json));
			jsonObject = new JSONObject(json);
			long appId = jsonObject.optLong("app");
			// A message whose app id does not match the current app is dropped before any shared
			// state is touched.
			if(!XpackConfig.isCurrentApp(appId)){
                new StringBuilder().append("createChildChat").append(" not this app. ").append(jsonObject);
			    return null;
            }
			String traceid = jsonObject.optString("traceid", "");
			String business=jsonObject.optString("business");
            int type=jsonObject.optInt("type");
            String sTime = jsonObject.optString("time");
            String roomid=jsonObject.optString("roomid");
            String text=jsonObject.optString("text");
            JSONObject extend = jsonObject.optJSONObject("extends");
			lastTraceId = traceid;
			lastMsgTime = System.currentTimeMillis();
			lastMsgType = type;
			// Types that share a case share a bean class, which can read the type field to tell
			// them apart. Any type not listed leaves message null, so the method returns null.
			switch (type) {
				case 3:
				case 33:
				case 34:
				case 51:
					message = new ChatStatus();
					break;
				case 9:
				case 259:
					message = new ChatMsg();
					break;
				case 10:
				case 16:
				case 193:
					message = new ChatJoinQuit();
					break;
				case 14:
					message = new ChatJoinSelf();
					break;
				case 17:
				case 395:
					message = new ChatFocus();
					break;
				case 18:
					message = new ChatForgid();
					break;
				case 29:
					message = new ChatEarnings();
					break;
				case 30:
				case 110:
				case 258:
				case 415:
					message = new ChatGift();
					break;
				case 31:
					message = new ChatGongmu();
					break;
				case 36:
				case 95:
					message = new ChatLevel();
					break;
				case 37:
					message = new ChatKickOut();
					break;
				case 41:
					message = new ChatSystemForbid();
					break;
				case 43:
					message = new ChatSilence();
					break;
				case 66:
					message = new ChatSimiPay();
					break;
                case 68:
					message = new ChatGiftWorld();
					break;
				case 73:
				case 80:
					message = new ChatTips();
					break;
				case 81:
					message = new ChatGiftDelay();
					break;
				case 84:
					message = new ChatShareVideo();
					break;
				case 94:
					message = new ChatMusicSwitch();
					break;
                case 104:
                case 105:
					message = new ChatWebAppChange();
                    break;
				case 119:
					message = new ChatLiveAnnouncement();
					break;
				case 123:
				case 131:
				case 256:
				case 257:
				case 399:
					message = new ChatActiveNotice(text);
					break;
				case 134:
					message = new ChatExceedRank();
					break;
				case 144:
					message = new ChatChipGift();
					break;
				case 145:
				case 146:
					message = new ChatWorldRedPacket();
					break;
				case 149:
					message = new ChatProomShift();
					break;
				case 154:
					message = new ChatStream();
					break;
				case 159:
					message = new ChatFansGroupMemberLevel();
					break;
				case 160:
				case 168:
				case 170:
				case 171:
				case 172:
				case 176:
					message = new ChatPRoomBean();
					break;
				case 161:
					message = new ChatPRoomBroadcastBean();
					break;
				case 162:
					message = new ChatStatus();
					break;
				case 179:
				case 180:
					message = new ChatARRedPacket();
					break;
				case 181:
					message = new ChatActiveDialog();
					break;
				case 195:
					message = new ChatAccessDay();
					break;
				case 196:
					message = new ChatNewAnchorGuide();
					break;
				case 199:
					message = new ChatShareTips();
					break;
				case 200:
					message = new ChatShareJoin();
					break;
				case 209:
					message = new ChatPRoomInComeBean();
					break;
				case 221:
					message = new ChatRefreshUserInfo();
					break;
				case 225:
				    message = new ChatPRoomUseRankBean();
					break;
				case 228:
					message = new ChatPRoomH5GameBean();
					break;
				case 230:
					message = new ChatEndCaption();
					break;
				case 231:
					message = new ChatRecordVideoState();
					break;
                case 235:{
					message = new ChatSyncBean();
				}break;
                case 238:
                case 239:
                case 240:
                case 243:
                	message = new ChatProomMsgBean();
                    break;
                case 241:
					message = new ChatProomConfirmBean();
					break;
				case 245:
					message = new ChatProomFlagBean();
					break;
                case 250:{
                    message = new ChatKnightGroupBusBean();
                }break;
                case 262:
                    message = new ChatPartyRoomOrderRenewal();
                    break;
				case 265:
					message=new LiveCustomActivityBean();
					break;
				case 266:
					message = new LiveCustomActivityTipBean();
					break;
				case 268:
				case 317:
				case 369:
				case 384:
					message = new ChatCustomChat();
					break;
				case 269:
				case 270:
					// The extends object is rewritten to type 1004 before LashouActivityBean
					// parses it, so both 269 and 270 reach it with the same inner type.
					if (extend != null) {
						extend.put("type", 1004);
					}
					message = new LashouActivityBean();
					break;
				case 275:
					message = new ChatRenqiRedPacket();
					break;
				case 278:
					message = new ChatFansGroupRemind();
					break;
				case 279:
					message = new ChatFollowMsg();
					break;
				case 280:
					message = new ChatFansGroupSignRemind();
					break;
				case 282:
					message = new ChatUpdataRank();
					break;
                case 290:
					message = new ChatUpdateHeat();
					break;
				case 291:
					message = new ChatRoomBottomNoticeBean();
					break;
				case 308:
					message = new ChatProgramNotice();
					break;
				case 312:
					message = new ChatNewUserToAllLiao();
					break;
				case 316:
				case 360:
					message = new ChatNewUserH5Dialoag();
					break;
				case 351:
				case 352:
					message = new ChatEmperorWorship();
					break;
				case 353:
					message = new ChatUserWorship();
					break;
				case 354:
					message = new ChatEmperorExit();
					break;
				case 355:
					message = new ChatEmperorDragonBegin();
					break;
				case 356:
					message = new ChatEmperorDragonEnd();
					break;
				case 362:
					// This case only rewrites hosts from the extends payload. No bean is built, so
					// the method returns null and no H5 or event-bus dispatch happens.
					ReplaceNetHostUtils.replaceHosts(extend);
					break;
				case 364:
					message = new ChatContributeRankInfo();
					break;
				case 368:
					message = new ChatOnlyFly();
					break;
				case 370:
					message = new ChatCountDownChat();
					break;
				case 406:
					message = new ChatPlayPag();
					break;
                case 410:
                    message = new ChatLeaveSave();
                    break;
                case 412:
                    message = new ChatZhongJiangChat();
                    break;
                case 413:
                    message = new ChatActivityIcon();
                    break;
                case 418:
                	message = new ChatGiftListRefresh();
                	break;
			}

			if(message==null){
                return null;
			}
				// An empty or non-numeric time string becomes 0.
				long time=NumberUtils.parseLongOr(sTime,0);
				// type is set before parseExtends runs so bean parsers can branch on it; ChatFocus
				// relies on this for type 395.
				message.type = type;
				message.time = time;
				message.roomId=roomid;
				message.text=text;
				message.business=business;
                if(jsonObject.has("rule")){
                    JSONArray jsonArray=jsonObject.optJSONArray("rule");
                    if(jsonArray!=null && jsonArray.length()>0){
                        List<ChatRuleBean> list=new ArrayList<>();
                        // Each rule element is parsed on its own. An element that is not an
                        // object, or fails to parse, is skipped and the rest are kept. An empty
                        // array leaves rule untouched.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.optJSONObject(i);
                            try {
                                ChatRuleBean ruleBean= JSONUtils.fromJson(ChatRuleBean.class,jsonObject1.toString());
                                list.add(ruleBean);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        message.rule=list;
                    }
                }
				// Without an extends object, the bean skips parseExtends and the interceptor but
				// is still dispatched and returned.
				if(extend!=null) {
					message.sync=extend.optString("sync");
                    message.version = extend.optLong("version", 0L);
					// A false result drops the message entirely, before interception and dispatch.
					if (!message.parseExtends(type, extend)) {
						return null;
					}
					if(mChatIntercept!=null){
					    mChatIntercept.process(message);
                    }
				}
				// The raw JSON object, not the bean, goes to the H5 callbacks and is posted on the
				// event bus.
				H5ChatPushCallbackManager.getInstance().dispatch(type, jsonObject);
				EventBusManager eventBusManager = EventBusManager.getInstance();
				H5ChatPushEvent.Companion companion = H5ChatPushEvent.Companion;
				eventBusManager.getBus().post(companion.obtain(type, jsonObject));
		} catch (Exception e) {
			e.printStackTrace();
			
		}
        return message;
	}

    /**
     * Replaces any earlier hook; passing null turns interception off.
     */
    public static void setChatIntercept(ChatIntercept intercept) {
        mChatIntercept = intercept;
    }
}
