/*
 * Models a chat group on top of Contact, which supplies id, nickname and avatar: owner, type,
 * notice text and structured notice, notice editor, pinning and mute settings, status, member list
 * and version counters. Pinning and mute use -1 as "not yet known", which the boolean getters
 * report as false until a setter stores a real value. Notice JSON enters through parseNoticeInfo
 * and parseNoticeModifyInfo, and cloneQHGroup copies another group's state into this one. Nested
 * enums map integer codes to named constants by linear search, and GroupNotice and GroupStatus can
 * be written to a Parcel.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QHGroup extends Contact {

	/**
	 * -1 marks a setting as not yet known; getIsTop and getIsNotDisturb map it to false, while
	 * getTopOriginValue and getNotDisturbOriginValue return it raw.
	 */
	public static final int DEFAULT_TOP_VALUE = -1;
	public static final int DEFAULT_NOT_DISTURB_VALUE = -1;
	public static final long DEFAULT_TOP_TIME = -1;

	protected int type;
	protected long ownerId;
	protected String extInfo;
	protected String notice;
	protected GroupNotice group_notice;
	protected GroupNoticeModifierInfo noticeModifierInfo;
	/**
	 * Not changed by setIsTop; it has its own setter and also starts at -1.
	 */
	protected long topTime = DEFAULT_TOP_TIME;
	protected int topValue = DEFAULT_TOP_VALUE;
	protected int notDisturbValue = DEFAULT_NOT_DISTURB_VALUE;

	protected GroupStatus status = GroupStatus.DEFAULT;
	protected long lastModifiedTime = 0l;
	protected long memberVersion = 0l;
	protected int memberTotal = 0;
	protected int joinCheck;
	/**
	 * Starts as an empty list, but cloneQHGroup can replace it with another group's list instance.
	 */
	protected List<QHGroupMember> members = new ArrayList<QHGroupMember>();

	protected int show_add_icon;

	public QHGroup() {
	}

	/**
	 * Copies field by field, sharing rather than duplicating the members list and the GroupNotice
	 * object, so later changes through either group show in both. noticeModifierInfo is not copied
	 * and keeps its current value; a null argument leaves this group unchanged.
	 */
	public void cloneQHGroup(QHGroup group) {
		if (group != null) {
			this.ownerId = group.getOwnerId();
			this.lastModifiedTime = group.getLastModifiedTime();
			this.memberVersion = group.getMemberVersion();
			this.memberTotal = group.getMemberTotal();
			this.extInfo = group.getExtInfo();
			this.notice = group.getNotice();
			this.group_notice = group.getGroupNotice();
			this.joinCheck = group.getJoinCheck();
			this.type = group.getType();
			this.topTime = group.getTopTime();
			this.topValue = group.getTopValue();
			this.notDisturbValue = group.getNotDisturbValue();
			this.members = group.getMembers();
			this.status = group.getStatus();
			this.id = group.getId();
			this.nickname = group.getNickname();
			this.avatar = group.getAvatar();
			this.show_add_icon = group.isShow_add_icon();
		}
	}

	public String getExtInfo() {
		return extInfo;
	}

	public static long getDefaultTopTime() {
		return DEFAULT_TOP_TIME;
	}

	public String getGroupName() {
		return getNickname();
	}

	public GroupNotice getGroupNotice() {
		return group_notice;
	}

	/**
	 * getGroupStatus and getStatus return the same field.
	 */
	public GroupStatus getGroupStatus() {
		return status;
	}

	public boolean getIsNotDisturb() {
		if (notDisturbValue == DEFAULT_NOT_DISTURB_VALUE) {
			// 未识别的时候，不设置为消息屏蔽
			return false;
		}
		// Any stored value other than -1 goes through CommonUtils.int2bool; setIsNotDisturb writes
		// through bool2int, so after it the -1 state no longer appears.
		return CommonUtils.int2bool(notDisturbValue);
	}

	public boolean getIsTop() {
		if (topValue == DEFAULT_TOP_VALUE) {
			// 未识别的时候，不设置为消息顶置
			return false;
		}
		// Same rule as getIsNotDisturb: -1 reads as false, anything else follows int2bool.
		return CommonUtils.int2bool(topValue);
	}

	public int getJoinCheck() {
		return joinCheck;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public int getMemberTotal() {
		return memberTotal;
	}

	public long getMemberVersion() {
		return memberVersion;
	}

	public List<QHGroupMember> getMembers() {
		return members;
	}

	public GroupNoticeModifierInfo getModifierInfo() {
		return noticeModifierInfo;
	}

	/**
	 * 群消息非免打扰 1:屏蔽消息免打扰；0，默认
	 */
	public int getNotDisturbOriginValue() {
		return notDisturbValue;
	}

	/**
	 * Same value as getNotDisturbOriginValue, -1 included.
	 */
	public int getNotDisturbValue() {
		return notDisturbValue;
	}

	public String getNotice() {
		return notice;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public GroupStatus getStatus() {
		return status;
	}

	/**
	 * getTopOriginValue and getTopValue both return the raw stored code, -1 included.
	 */
	public int getTopOriginValue() {
		return topValue;
	}

	public long getTopTime() {
		return topTime;
	}

	public int getTopValue() {
		return topValue;
	}

	public int getType() {
		return type;
	}

	public int isShow_add_icon() {
		return show_add_icon;
	}

	/**
	 * A null object clears the notice; otherwise a new GroupNotice replaces the old one, with
	 * missing keys read as "" for text and 0 for the publish time.
	 */
	public void parseNoticeInfo(JSONObject group_notice_json) {
		if (group_notice_json == null) {
			group_notice = null;
			return;
		}

		group_notice = new GroupNotice();
		group_notice.setNotice_type(group_notice_json.optString("notice_type"));
		group_notice.setNotice_publish_time(group_notice_json.optLong("notice_publish_time"));
		group_notice.setNotice(group_notice_json.optString("notice"));
		group_notice.setNotice_pic_url(group_notice_json.optString("notice_pic_url"));
		group_notice.setNotice_jump_url(group_notice_json.optString("notice_jump_url"));
		group_notice.setNotice_topic(group_notice_json.optString("notice_topic"));
		group_notice.setNotice_desc(group_notice_json.optString("notice_desc"));
	}

	/**
	 * Same replace-or-clear rule as parseNoticeInfo; the editor's timestamp comes from the key
	 * "time".
	 */
	public void parseNoticeModifyInfo(JSONObject notice_modifyer_json) {
		if (notice_modifyer_json == null) {
			noticeModifierInfo = null;
			return;
		}
		this.noticeModifierInfo = new GroupNoticeModifierInfo();

		noticeModifierInfo.uid = notice_modifyer_json.optString("uid");
		noticeModifierInfo.nickname = notice_modifyer_json.optString("nickname");
		noticeModifierInfo.avatar = notice_modifyer_json.optString("avatar");
		noticeModifierInfo.modTime = notice_modifyer_json.optLong("time");
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public void setGroupName(String name) {
		setNickname(name);
	}

	public void setGroupNotice(GroupNotice groupNotice) {
		this.group_notice = groupNotice;
	}

	/**
	 * Unlike setGroupNotice(GroupNotice), this overload sets the plain notice text, not the
	 * structured group_notice.
	 */
	public void setGroupNotice(String newNotice) {
		this.notice = newNotice;
	}

	public void setGroupStatus(GroupStatus status) {
		this.status = status;
	}

	/**
	 * Unknown codes become GroupStatus.DEFAULT.
	 */
	public void setGroupStatus(int value) {
		this.status = GroupStatus.setValue(value);
	}

	public void setIsNotDisturb(boolean isNotDisturb) {
		this.notDisturbValue = CommonUtils.bool2int(isNotDisturb);
	}

	public void setIsTop(boolean isTop) {
		this.topValue = CommonUtils.bool2int(isTop);
	}

	public void setJoinCheck(int joinCheck) {
		this.joinCheck = joinCheck;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setMemberTotal(int memberTotal) {
		this.memberTotal = memberTotal;
	}

	public void setMemberVersion(long memberVersion) {
		this.memberVersion = memberVersion;
	}

	/**
	 * Copies the entries into the existing list; the argument must be a different list object
	 * because clearing runs before copying, and a null argument throws from addAll.
	 */
	public void setMembers(List<QHGroupMember> members) {
		this.members.clear();
		this.members.addAll(members);
	}

	public void setNoticeModifierInfo(GroupNoticeModifierInfo noticeModifierInfo) {
		this.noticeModifierInfo = noticeModifierInfo;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public void setShow_add_icon(int show_add_icon) {
		this.show_add_icon = show_add_icon;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints the group name, which is Contact's nickname.
		return getGroupName();
	}

	/**
	 * Structured group notice as filled by parseNoticeInfo; it parcels its own fields after those
	 * of BaseBean.
	 */
	public static class GroupNotice extends BaseBean {

		public String notice_type;
		public long notice_publish_time;// 发布 notice 的时间戳
		public String notice;// 内容
		public String notice_pic_url;// 公告图片
		public String notice_jump_url;// 公告点击跳转地址
		public String notice_topic;// 公告所属的话题
		public String notice_desc;// 公告描述

		public GroupNotice() {

		}

		public String getNotice() {
			return notice;
		}

		public String getNotice_desc() {
			return notice_desc;
		}

		public String getNotice_jump_url() {
			return notice_jump_url;
		}

		public String getNotice_pic_url() {
			return notice_pic_url;
		}

		public long getNotice_publish_time() {
			return notice_publish_time;
		}

		public String getNotice_topic() {
			return notice_topic;
		}

		public String getNotice_type() {
			return notice_type;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}

		public void setNotice_desc(String notice_desc) {
			this.notice_desc = notice_desc;
		}

		public void setNotice_jump_url(String notice_jump_url) {
			this.notice_jump_url = notice_jump_url;
		}

		public void setNotice_pic_url(String notice_pic_url) {
			this.notice_pic_url = notice_pic_url;
		}

		public void setNotice_publish_time(long notice_publish_time) {
			this.notice_publish_time = notice_publish_time;
		}

		public void setNotice_topic(String notice_topic) {
			this.notice_topic = notice_topic;
		}

		public void setNotice_type(String notice_type) {
			this.notice_type = notice_type;
		}

		public static final Creator<GroupNotice> CREATOR = new Creator<GroupNotice>() {
			@Override
			public GroupNotice[] newArray(int size) {
				return new GroupNotice[size];
			}

			@Override
			public GroupNotice createFromParcel(Parcel source) {
				return new GroupNotice(source);
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// super must stay first here and in the Parcel constructor, and the seven fields must
			// be read back in this same order.
			super.writeToParcel(dest, flags);
			dest.writeString(this.notice_type);
			dest.writeLong(this.notice_publish_time);
			dest.writeString(this.notice);
			dest.writeString(this.notice_pic_url);
			dest.writeString(this.notice_jump_url);
			dest.writeString(this.notice_topic);
			dest.writeString(this.notice_desc);
		}

		protected GroupNotice(Parcel in) {
			super(in);
			this.notice_type = in.readString();
			this.notice_publish_time = in.readLong();
			this.notice = in.readString();
			this.notice_pic_url = in.readString();
			this.notice_jump_url = in.readString();
			this.notice_topic = in.readString();
			this.notice_desc = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

	}

	public enum Action {
		CREATE(101),// 创建并邀请由一个或多个人参与
		JOIN(102),// 由一个或多个人加入某个群
					/** Kick the users out of the group */
		KICK(103),// 踢出一个或多个人
					/** Quit the group */
		QUIT(104),// 一个人主动退群
					/** Rename the group */
		RENAME(105),// 群改名
					/** modify notice of the group */
		MODIFY_NOTICE(106),// 群公告发布
		/** 发布群成员配置 */
		SET_PROFILE(107),
		/**
		 * 更新群头像
		 */
		UPDATE_GROUP_AVATAR(108),

		APPLY_JOIN_GROUP(109),

		DISSOLVE_GROUP(110),

		GRANT_ADMIN(111),

		RECOVER_ADMIN(112),

		EXCHANGE_OWNER(113),

		ACTIVE_STATUS_CHANGE(114),

		/**
		 * 新人入群提示
		 */
		NEWER_JOIN_NOTICE(115),

		BANNED_MEMBER(117),

		COMMON_NOTICE_TIPS(119),
		;

		private int value;

		private Action(int actionValue) {
			this.value = actionValue;
		}

		/**
		 * A code with no constant, such as 116 or 118, returns null, so callers must check for
		 * null.
		 */
		public static Action setValue(int actionValue) {
			for (Action actionEnum : values()) {
				if (actionValue == actionEnum.getValue()) {
					return actionEnum;
				}
			}
			return null;
		}

		public int getValue() {
			return value;
		}
	}

	public enum DisturbType {

		NOT_DISTURB(1), DISTURB(0);

		private int value;

		private DisturbType(int typeValue) {
			this.value = typeValue;
		}

		/**
		 * Unlike Action, an unknown code falls back to DISTURB instead of null.
		 */
		public static DisturbType setValue(int typeValue) {
			for (DisturbType actionEnum : DisturbType.values()) {
				if (typeValue == actionEnum.getValue()) {
					return actionEnum;
				}
			}
			return DISTURB;
		}

		public int getValue() {
			return value;
		}
	}

	/** 群组状态 */
	public enum GroupStatus implements Parcelable {

		/**
		 * DEFAULT (-1) is the starting status of every new group.
		 */
		DEFAULT(-1), NORMAL(1), KICKED(2), QUITTED(3);

		private int value;

		private GroupStatus(int value) {
			this.value = value;
		}

		/**
		 * Unknown codes fall back to DEFAULT.
		 */
		public static GroupStatus setValue(int statusValue) {
			for (GroupStatus statusEnum : GroupStatus.values()) {
				if (statusValue == statusEnum.getValue()) {
					return statusEnum;
				}
			}
			return DEFAULT;
		}

		public int getValue() {
			return value;
		}

		/**
		 * A status crosses a Parcel as its integer code and is restored through setValue, so an
		 * unknown code arrives as DEFAULT.
		 */
		public static final Parcelable.Creator<GroupStatus> CREATOR = new Parcelable.Creator<GroupStatus>() {
			@Override
			public GroupStatus createFromParcel(Parcel source) {
				int value = source.readInt();
				return GroupStatus.setValue(value);
			}

			@Override
			public GroupStatus[] newArray(int size) {
				return new GroupStatus[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(value);
		}
	}

	public enum TopType {

		TOP(1), NO_TOP(0);
		private int value;

		private TopType(int typeValue) {
			this.value = typeValue;
		}

		/**
		 * Unknown codes fall back to NO_TOP.
		 */
		public static TopType setValue(int typeValue) {
			for (TopType actionEnum : TopType.values()) {
				if (typeValue == actionEnum.getValue()) {
					return actionEnum;
				}
			}
			return NO_TOP;
		}

		public int getValue() {
			return value;
		}
	}
}
