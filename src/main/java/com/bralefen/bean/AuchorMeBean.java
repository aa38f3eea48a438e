/*
 * Extends AuchorBean with a user's account fields, such as token, phone binding, verification, VIP
 * and task state, and supports copying and parcelling. clone makes a shallow copy of a chosen
 * subset of fields. writeToParcel and the Parcel constructor append this class's fields after the
 * part handled by AuchorBean, so both sides must call super first and keep the same field order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AuchorMeBean extends AuchorBean {

	/**
	 * Values for author_type; the field defaults to AUTHOR_TYPE_NO.
	 */
	public static final int AUTHOR_TYPE_FAMILY = 3;
	public static final int AUTHOR_TYPE_NO = 1;
	public static final int AUTHOR_TYPE_PERSONAL = 2;
	/**
	 * Values for is_welfare, which defaults to NO_WELFARE.
	 */
	public static final int NO_WELFARE = 0;
	public static final int WELFARE_DISPLAY = 1;

	public static final Parcelable.Creator<AuchorMeBean> CREATOR = new Parcelable.Creator<AuchorMeBean>() {
		@Override
		public AuchorMeBean createFromParcel(Parcel source) {
			return new AuchorMeBean(source);
		}

		@Override
		public AuchorMeBean[] newArray(int size) {
			return new AuchorMeBean[size];
		}
	};
	public String source;
	public boolean hasmb;
	public boolean isnew;
	public String sign;
	public String qrcode;
	public String token;
	public boolean haspass;
	public ProfilesBean profiles;
	public VerifiedResultBean verifiedresult;// ----实名认证

	public boolean charm_hide_receiver;//隐身魅力值开关状态 true:开启 false:关闭
	public boolean charm_hide_total_rank;//魅力值榜单隐身开关状态 true:开启 false:关闭

	public boolean bindmobile; // 是否绑定手机号true 和 false
	public boolean needbind;// 是否需要绑定手机号true 和 false
	public boolean weak;// 是否显示退出登录true 和 false
	public String usign;//签名
	public String iden_source;
	public boolean iscert=false;//是否是认证达人
	public boolean isadult=true;//!< 是否已认证成人
	public int is_author_task;// --- 是否参加主播任务
	public int is_welfare=0;// --头像认证福利,0：无福利权益，1：有福利权益
	/**
	 * author_type is neither copied by clone nor written to the parcel, so a copy or a parcelled
	 * instance reports 1 again.
	 */
	public int author_type = 1;//主播类型，取值见 AUTHOR_TYPE_*
	public boolean is_modify_gender;//是否已设置过性别，已经设置过就不能再设置了
	public VipInfoBean vipInfo;//vip的信息
	public int avatar_up_status;
	public UserTaskStateBean open_author_task;// ----开启主播任务状态
	public UserTaskStateBean sun_task;// ---成为阳光主播任务
	public String mbregion;// ----绑定手机的地区
	public String mbcode;// ----绑定手机国家代码
	public SigninBean signin;// 签到信息
	public int song_list_total;// 待点歌数
	public long since_reg;// 注册至今的时间
	public boolean is_voice_author;//是否语音直播主播
	public MakeFriendVerificationBean make_friend_verification;// 交友认证

	public boolean isModifyGenderEnable() {
		return is_modify_gender;
	}

	public AuchorMeBean() {
	}

	/**
	 * Builds a new instance with the no-arg constructor and copies references, not nested objects,
	 * so profiles, verifiedresult, vipInfo and the other object fields are shared with the source.
	 * Fields not listed here keep their defaults in the copy: sign, qrcode and bindmobile come out
	 * null or false, is_welfare comes out 0 and isadult true, whatever the source holds.
	 */
	@Override
	public AuchorMeBean clone() {
		AuchorMeBean clone = new AuchorMeBean();
		clone.uid = uid;
		clone.nickname = nickname;
		clone.avatar = avatar;
		clone.avatar_l = avatar_l;
		clone.location = location;
		clone.followed = followed;
		clone.addtime = addtime;
		clone.isfaned = isfaned;
		clone.signature = signature;
		clone.gender = gender;
		clone.astro = astro;
		clone.lives = lives;
		clone.living_txt = living_txt;
		clone.watches = watches;
		clone.praises = praises;
		clone.followings = followings;
		clone.followers = followers;
		clone.blocked = blocked;
		clone.isnew = isnew;
		clone.verified = verified;
		clone.verifiedinfo = verifiedinfo;
		clone.token = token;
		clone.profiles = profiles;
		clone.verifiedresult = verifiedresult;
		clone.equipments = equipments;
		clone.vehicle_enable = vehicle_enable;
		clone.display_uid = display_uid;
		clone.rrank = rrank;
		clone.lasttime = lasttime;
		clone.vipInfo = vipInfo;
		clone.fake_uid = fake_uid;
		clone.wall = wall;

		clone.avatar_up_status = avatar_up_status;
		clone.song_list_total = song_list_total;
		clone.is_voice_author = is_voice_author;
		clone.make_friend_verification=make_friend_verification;
		return clone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes AuchorBean's fields first, then this class's own fields in a fixed order that the
	 * Parcel constructor repeats read for read; each boolean goes as a single byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.source);
		dest.writeByte(this.hasmb ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
		dest.writeString(this.sign);
		// addtime is inherited from AuchorBean but is written here, in this slot, and read back
		// from the same slot.
		dest.writeLong(this.addtime);
		dest.writeString(this.qrcode);
		dest.writeString(this.token);
		// Nested beans go through writeParcelable, which records the class so readParcelable can
		// rebuild it with the given class loader; a null value is allowed and reads back as null.
		dest.writeParcelable(this.profiles, flags);
		dest.writeParcelable(this.verifiedresult, flags);
		dest.writeByte(this.haspass ? (byte) 1 : (byte) 0);
		dest.writeByte(this.charm_hide_receiver ? (byte) 1 : (byte) 0);
		dest.writeByte(this.charm_hide_total_rank ? (byte) 1 : (byte) 0);
		dest.writeByte(this.bindmobile ? (byte) 1 : (byte) 0);
		dest.writeByte(this.needbind ? (byte) 1 : (byte) 0);
		dest.writeByte(this.weak ? (byte) 1 : (byte) 0);
		dest.writeString(this.usign);
		dest.writeString(this.iden_source);
		dest.writeByte(this.iscert ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isadult ? (byte) 1 : (byte) 0);
		dest.writeInt(this.is_author_task);
		dest.writeInt(this.is_welfare);
		dest.writeParcelable(this.open_author_task, flags);
		dest.writeParcelable(this.sun_task, flags);
		dest.writeString(this.mbregion);
		dest.writeString(this.mbcode);
		dest.writeParcelable(this.signin, flags);
		dest.writeInt(this.song_list_total);
		dest.writeLong(this.since_reg);
		dest.writeByte(this.is_modify_gender ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.vipInfo, flags);

		// The last three values come after vipInfo; any new field must be added at the same
		// position on both sides.
		dest.writeInt(this.avatar_up_status);
		dest.writeByte(this.is_voice_author ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.make_friend_verification, flags);
	}

	/**
	 * Mirrors writeToParcel: super(in) consumes AuchorBean's part of the parcel first, so the
	 * reads below start exactly where this class's writes began.
	 */
	protected AuchorMeBean(Parcel in) {
		super(in);
		this.source = in.readString();
		this.hasmb = in.readByte() != 0;
		this.isnew = in.readByte() != 0;
		this.sign = in.readString();
		this.addtime = in.readLong();
		this.qrcode = in.readString();
		this.token = in.readString();
		this.profiles = in.readParcelable(ProfilesBean.class.getClassLoader());
		this.verifiedresult = in.readParcelable(VerifiedResultBean.class.getClassLoader());
		this.haspass = in.readByte() != 0;
		this.charm_hide_receiver = in.readByte() != 0;
		this.charm_hide_total_rank = in.readByte() != 0;
		this.bindmobile = in.readByte() != 0;
		this.needbind = in.readByte() != 0;
		this.weak = in.readByte() != 0;
		this.usign = in.readString();
		this.iden_source = in.readString();
		this.iscert = in.readByte() != 0;
		this.isadult = in.readByte() != 0;
		this.is_author_task = in.readInt();
		this.is_welfare = in.readInt();
		this.open_author_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
		this.sun_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
		this.mbregion = in.readString();
		this.mbcode = in.readString();
		this.signin = in.readParcelable(SigninBean.class.getClassLoader());
		this.song_list_total = in.readInt();
		this.since_reg = in.readLong();
		this.is_modify_gender = in.readByte() != 0;
		this.vipInfo = in.readParcelable(VipInfoBean.class.getClassLoader());

		this.avatar_up_status = in.readInt();
		this.is_voice_author = in.readByte() != 0;
		this.make_friend_verification=in.readParcelable(MakeFriendVerificationBean.class.getClassLoader());
	}
}
