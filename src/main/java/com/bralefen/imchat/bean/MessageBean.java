/*
 * A chat message record that is stored in the local database, passed between components as a
 * Parcelable, and interpreted through integer type, status and error-code constants. Fields marked
 * with the xUtils @Transient annotation are left out of the database mapping, but most of them are
 * still written to the parcel. The constructor that reads a Parcel and writeToParcel must visit
 * the fields in the same order. Several getters shape what they return: content and both URLs
 * become "" instead of null or empty, and getTextjson returns url2 for gift and red-envelope
 * types. isHistoryMsg compares each message against one static timestamp that all instances share.
 */
package com.bralefen.imchat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Transient;

import org.json.JSONObject;

/**
 * type holds one of the TYPE_ values and status one of the STATUS_ values. The codes are not
 * contiguous, so checks compare against the constants rather than against ranges.
 */
public class MessageBean implements Parcelable {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_VEDIO = 4;
	public static final int TYPE_REDBAG = 5;
	public static final int TYPE_GIFT = 6;
	public static final int TYPE_SECRET_PASSWORD = 7;
	public static final int TYPE_BIG_EMOJI = 8;
	public static final int TYPE_VIDEOGIFT = 9;
	public static final int TYPE_PENGPENG = 10;
	/**
	 * Has the same value as TYPE_PENGPENG, so a comparison against either constant matches both
	 * kinds.
	 */
	public static final int TYPE_PENPENG_PEIDUI = 10;
	public static final int TYPE_USER_CARD = 13;
	public static final int TYPE_SYSTERM_CARD = 14;
	public static final int TYPE_SAYHELLO = 15; // 打招呼
	public static final int TYPE_RECALL = 16;
	public static final int TYPE_QCHAT_INVITE = 18;
	public static final int TYPE_GIFT_ENTRANCE = 19;
	public static final int TYPE_CP_INVITE = 31;
	public static final int TYPE_GAME_ORDER = 32;
    public static final int TYPE_SERVER_TIPS = 26;

    /**
     * These follow-up red-envelope codes are grouped with TYPE_REDBAG in getTextjson, so their
     * JSON also comes from url2.
     */
    public static final int TYPE_OPEN_REDBAG = 501;
    public static final int TYPE_BACK_REDBAG = 502;
    public static final int TYPE_FINISH_REDBAG = 503;

    public static final String FLAG_ACTION_BRALEFEN_VIP_OFFICIAL = "bralefen_vip_official";
	

	public static final int TYPE_GIFT_EXT = 25;
	
	public static final int TYPE_SIXIN_BITMAP = 29;
	public static final int TYPE_CLICK_IMAGE = 30; // 点击图片
	
	public static final int TYPE_FANGSAORAO = 101; // 防骚扰功能
	public static final int TYPE_BEAUTIFY_TEXT = 28; // 私信漂亮文
	public static final int TYPE_PK_CARD = 27; // 私信PK卡片
    public static final int TYPE_AI_EXPLAIN_DREAM = 397;
	
	public static final int TYPE_BEIKE_REDBAG = 17;
    /**
     * The open and back variants here are also in the url2 group of getTextjson.
     */
    public static final int TYPE_BEIKE_OPEN_REDBAG = 1701;
    public static final int TYPE_BEIKE_BACK_REDBAG = 1702;

	public static final int TYPE_FISHPOND_NTF = 21;
	public static final int TYPE_FISHPOND_CREATE = 22;//新鱼塘提示
	public static final int TYPE_FISHPOND_CHANGE = 23;//鱼塘变动
	public static final int TYPE_FISHPOND_GUIDE = 24;//钓鱼引导
	//群聊
    public static final int TYPE_GROUP_CREATE_GROUP = 901; //已创建
    public static final int TYPE_GROUP_MEMBER_JOIN = 902; //成员加入
    public static final int TYPE_GROUP_KICK_MEMBER = 903;  //踢人
    public static final int TYPE_GROUP_DISMISS_GROUP = 904; //解散
    public static final int TYPE_GROUP_MODIFY_GROUP_NAME = 905;  //群名修改
    public static final int TYPE_GROUP_MEMBER_QUIT = 906; //成员退群
    public static final int TYPE_GROUP_TALK_MSG = 907; //群发文本

	/**
	 * STATUS_FAIL covers a generic failure; the 201–205 codes are more specific send failures kept
	 * in the same status field.
	 */
	public static final int STATUS_SENDING = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL = 2;
	public static final int STATUS_FAIL_BLACKED = 201; // 你已被对方拉黑
	public static final int STATUS_FAIL_BLACK = 202; // 你已拉黑对方
	public static final int STATUS_FAIL_RUBBISH = 203;
	public static final int STATUS_FAIL_NOT_FRIEND = 204; // 不是朋友关系
	public static final int STATUS_FAIL_NOT_SUPPORT = 205;

	public static final int STATUS_RECALL = 3;
	public static final int STATUS_DRAFT = 4;
	public static final int STATUS_REPLIED = 5;
	
	public static final int STATUS_NO_SQL = 6;

	/**
	 * Values for errorcode; 0 is the default when no error code has been set.
	 */
	public static final int ERR_DEFAULT = 0;
	public static final int ERR_BLACKED = 1615;
	public static final int ERR_REFUSED = 1628;
	public static final int ERR_SHIELD = 1639;


	private int id;
	private boolean outgoing;
	private String content; // 消息内容
	private long date; // 消息时间戳
	private String uid; // 对方用户id
	/**
	 * Defaults to 1, which is TYPE_TEXT, so a bean built without setType is handled as a text
	 * message.
	 */
	private int type = 1; // 消息类型
	private String url1;
	private String url2;
	private int mode;
	private int status;
	private boolean read;
	private String owner;
	private String desc;
	private String traceid;
	private String messageid;
	/**
	 * Transient fields like this one are not stored as database columns, but they are still
	 * carried through the Parcel.
	 */
	@Transient
	private boolean isHotEmoji = false; // 是否是热门表情
	private String other;
    private String seqid;
	private String textjson;
	private String extendsJson;
	private int errorcode;
	private String groupid;
	private String username;
	private String avatar;
	private String verifiedtype; // 用户的认证类型
	@Transient
	private String imRecevierID; // 发送IM消息的接收者ID
	@Transient
	private String qhRecevierID; // 发送翼聊邀请的接收者ID

    @Transient
	private int imNum; // 发送IM消息的接收者ID的总个数
	@Transient
	private int qhNum; // 发送翼聊邀请的接收者ID的总个数

	@Transient
	private String  iconPath;     // 本地icon位置
	@Transient
	private boolean isImgShare;   // 是否图文分享

	@Transient
	private String contentBin;

    /**
     * Static and shared by every instance; it stays 0 until setCurMinGroupMsgTime is called, so
     * until then no message with a non-negative date counts as history.
     */
    private static long sCurMinGroupMsgTime;  // 本地最旧群消息msgtime
	public static Creator<MessageBean> getCREATOR() {
		return CREATOR;
	}

	/**
	 * The Parcelable factory; each unparcelled bean is rebuilt through the protected Parcel
	 * constructor.
	 */
	public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
		@Override
		public MessageBean createFromParcel(Parcel in) {
			return new MessageBean(in);
		}

		@Override
		public MessageBean[] newArray(int size) {
			return new MessageBean[size];
		}
	};

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	private String action;
	private int isshowgift;

	/**
	 * Reads in exactly the order writeToParcel writes, so any field added to one side must be
	 * added to the other at the same position. from is not part of the parcel, so it comes back as
	 * 0.
	 */
	protected MessageBean(Parcel in) {
		id = in.readInt();
		outgoing = in.readByte() != 0;
		content = in.readString();
		date = in.readLong();
		uid = in.readString();
		type = in.readInt();
		url1 = in.readString();
		url2 = in.readString();
		mode = in.readInt();
		status = in.readInt();
		read = in.readByte() != 0;
		owner = in.readString();
		desc = in.readString();
		traceid = in.readString();
		messageid = in.readString();
		isHotEmoji = in.readByte() != 0;
		other = in.readString();
		seqid = in.readString();
		textjson = in.readString();
		extendsJson = in.readString();
		errorcode = in.readInt();
		groupid = in.readString();
		username = in.readString();
		avatar = in.readString();
		verifiedtype = in.readString();
		imRecevierID = in.readString();
		qhRecevierID = in.readString();

		imNum = in.readInt();
		qhNum = in.readInt();

		iconPath  = in.readString();
		isImgShare = in.readByte() != 0;
		contentBin = in.readString();
		recallExpire = in.readLong();
		tail = in.readString();
		isshowgift = in.readInt();
		subtype = in.readInt();
		action = in.readString();
	}

	public boolean isBigCardMode() {
	    return mode == 1;
	}
	
	/**
	 * A message counts as history when it is strictly older than the shared minimum. With a
	 * minimum of 1000, date 999 gives true and date 1000 gives false.
	 */
	public boolean isHistoryMsg() {
	    return date < sCurMinGroupMsgTime;
	}

    public static void setCurMinGroupMsgTime(long curMinGroupMsgTime) {
        sCurMinGroupMsgTime = curMinGroupMsgTime;
    }

	public int getIsShowGift() {
		return isshowgift;
	}

	public void setIsShowGift(int isshowgift) {
		this.isshowgift = isshowgift;
	}

	public String getTail() {
		return tail;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	private String tail;
	@Transient
	private int from;

	// 撤回私信的失效时间
	private long recallExpire;


	/**
	 * Defaults to -1 so that a subtype that was never set differs from an explicit 0.
	 */
	private int subtype = -1;

    public int getSubtype() {
        return subtype;
    }

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	//撤销私信的失效时间
	public long getRecallExpire() {
		return recallExpire;
	}

	public void setRecallExpire(long recallExpire){
        this.recallExpire = recallExpire;
	}

	/**
	 * Builds a new bean with the no-arg constructor and assigns fields one by one instead of
	 * calling super.clone, so the class does not need Cloneable. Object fields such as the strings
	 * are shared by reference with the original.
	 */
	@Override
	public MessageBean clone() {
		MessageBean m = new MessageBean();
		m.id = this.id;
		m.outgoing = this.outgoing;
		m.content = this.content;
		m.date = this.date;
		m.uid = this.uid;
		m.type = this.type;
		m.url1 = this.url1;
		m.url2 =this.url2;
		m.mode = this.mode;	
		m.status = this.status;
		m.read = this.read;
		m.owner = this.owner;
		m.desc = this.desc;
		m.traceid = this.traceid;
		m.messageid = this.messageid;
		m.other = this.other;
		m.seqid = this.seqid;
		m.textjson = this.textjson;
		m.errorcode = this.errorcode;
		m.groupid = this.groupid;
		m.username = this.username;
		m.avatar = this.avatar;
		m.verifiedtype = this.verifiedtype;
		m.recallExpire = this.recallExpire;
		m.tail = this.tail;
		m.isshowgift = this.isshowgift;
		m.imRecevierID = this.imRecevierID;
		m.qhRecevierID = this.qhRecevierID;
		m.contentBin = this.contentBin;
		m.isImgShare = this.isImgShare;
		m.iconPath = this.iconPath;
		m.qhNum = this.qhNum;
		m.imNum = this.imNum;
		m.from = from;
		m.subtype = this.subtype;
		m.action = this.action;
		m.extendsJson = this.extendsJson;

		return m;
	}



	public void setImRecevierID(String imRecevierID) {
		this.imRecevierID = imRecevierID;
	}

	public void setQhRecevierID(String qhRecevierID) {
		this.qhRecevierID = qhRecevierID;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getSeqid() {
		return seqid;
	}

	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}

	public String getTextjson() {
		// For gift, video-gift and every red-envelope type this returns the raw url2, which may be
		// null; getUrl2 would turn that into "". For example, type 5 returns url2, while type 1
		// returns textjson.
		if(type == MessageBean.TYPE_GIFT || type == MessageBean.TYPE_REDBAG || type == MessageBean.TYPE_BEIKE_REDBAG || type == MessageBean.TYPE_OPEN_REDBAG || type == TYPE_BEIKE_OPEN_REDBAG || type == TYPE_BACK_REDBAG || type == TYPE_BEIKE_BACK_REDBAG   || type == TYPE_FINISH_REDBAG  || type == MessageBean.TYPE_VIDEOGIFT)
			return url2;
		else
			return textjson;
	}

	public void setTextjson(String textjson) {
		this.textjson = textjson;
	}

	public String getExtendsJson() {
		return extendsJson;
	}

	public void setExtendsJson(String extendsJson) {
		this.extendsJson = extendsJson;
	}

    public String getContentBin() {
		return contentBin;
	}

	public void setContentBin(String contentBin) {
		this.contentBin = contentBin;
	}

    public MessageBean() { }
	@Override
	public String toString() {
		return "MessageBean{" +
				"id=" + id +
				", outgoing=" + outgoing +
				", content='" + content + '\'' +
				", date=" + date +
				", uid='" + uid + '\'' +
				", type=" + type +
				", url1='" + url1 + '\'' +
				", url2='" + url2 + '\'' +
				", mode=" + mode +
				", status=" + status +
				", read=" + read +
				", owner='" + owner + '\'' +
				", desc='" + desc + '\'' +
				", traceid='" + traceid + '\'' +
				", messageid='" + messageid + '\'' +
				", isHotEmoji=" + isHotEmoji +
				", other='" + other + '\'' +
				", seqid='" + seqid + '\'' +
				", textjson='" + textjson + '\'' +
				", extendsJson='" + extendsJson + '\'' +
				", errorcode=" + errorcode +
				", groupid='" + groupid + '\'' +
				", username='" + username + '\'' +
				", avatar='" + avatar + '\'' +
				", verifiedtype='" + verifiedtype + '\'' +
				", imRecevierID='" + imRecevierID + '\'' +
                ", qhRecevierID='" + qhRecevierID + '\'' +
                ", imNum=" + imNum +
                ", qhNum=" + qhNum +
                ", iconPath='" + iconPath + '\'' +
				", isImgShare=" + isImgShare +
				", contentBin='" + contentBin + '\'' +
				", from=" + from +
				", recallExpire=" + recallExpire +
				", tail='" + tail + '\'' +
				", subtype=" + subtype +
				", action='" + action + '\'' +
				", isshowgift=" + isshowgift +
				'}';
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public void setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
	}

	public String getContent() {
	    // Null and empty content both come back as "", so callers can use the result without a
	    // null check.
	    if (TextUtils.isEmpty(content)) {
	        return "";
	    }
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl1() {
		// Same normalisation as getContent: null or empty becomes "".
		if (TextUtils.isEmpty(url1)) {
            return "";
        }
        return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
        // Same normalisation; isrepeatGift relies on this and gets "" rather than null.
        if (TextUtils.isEmpty(url2)) {
            return "";
        }
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
	}


	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public boolean isHotEmoji() {
		return isHotEmoji;
	}

	public void setIsHotEmoji(boolean isHotEmoji) {
		this.isHotEmoji = isHotEmoji;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getImRecevierID() {
		return imRecevierID;
	}

	public String getQhRecevierID() {
		return qhRecevierID;
	}

	public int getImNum() {
		return imNum;
	}

	public void setImNum(int imNum) {
		this.imNum = imNum;
	}

	public int getQhNum() {
		return qhNum;
	}

	public void setQhNum(int qhNum) {
		this.qhNum = qhNum;
	}

	public String getVerifiedtype() {
		return verifiedtype;
	}

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public boolean getIsImgShare(){
		return isImgShare;
	}

	public void setIsImgShare(boolean isImgShare){
		this.isImgShare = isImgShare;
	}

	public void setVerifiedtype(String verifiedtype) {
		this.verifiedtype = verifiedtype;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeByte((byte) (outgoing ? 1 : 0));
		dest.writeString(content);
		dest.writeLong(date);
		dest.writeString(uid);
		dest.writeInt(type);
		dest.writeString(url1);
		dest.writeString(url2);
		dest.writeInt(mode);
		dest.writeInt(status);
		dest.writeByte((byte) (read ? 1 : 0));
		dest.writeString(owner);
		dest.writeString(desc);
		dest.writeString(traceid);
		dest.writeString(messageid);
		dest.writeByte((byte) (isHotEmoji ? 1 : 0));
		dest.writeString(other);
		dest.writeString(seqid);
		dest.writeString(textjson);
		dest.writeString(extendsJson);
		dest.writeInt(errorcode);
		dest.writeString(groupid);
		dest.writeString(username);
		dest.writeString(avatar);
		dest.writeString(verifiedtype);
		dest.writeString(imRecevierID);
		dest.writeString(qhRecevierID);
        dest.writeInt(imNum);
        dest.writeInt(qhNum);
        dest.writeString(iconPath);
		dest.writeByte((byte) (isImgShare ? 1 : 0));
		dest.writeString(contentBin);
		dest.writeLong(recallExpire);
		dest.writeString(tail);
		dest.writeInt(isshowgift);
		dest.writeInt(subtype);
		dest.writeString(action);
	}

	/**
	 * Parses the url2 JSON and reads property.repeatGift. When url2 is empty, the JSON is invalid
	 * or "property" is missing, the exception is caught and the method returns false. When
	 * repeatGift is missing it reads as 0. For example, {"property":{"repeatGift":1}} gives true
	 * and {"property":{}} gives false.
	 */
	public boolean isrepeatGift() {
		if (!TextUtils.isEmpty(getUrl2())) {
			try {
				JSONObject obj = new JSONObject(getUrl2());
				JSONObject property = obj.getJSONObject("property");
				if (property != null) {
					return property.optInt("repeatGift") == 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
