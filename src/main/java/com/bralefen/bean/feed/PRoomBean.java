/*
 * Describes a live room: identifiers, names and logos, live state flags held as ints, income
 * figures, stream and audio settings, link options and optional visibility switches for link
 * features. fromJSON fills only a handful of fields and rejects an entry with an empty prid.
 * getJsonObject writes a wider set of fields back to a JSONObject. The Parcel path carries yet
 * another subset, with both sides in the same order after the BaseBean part. The is* helpers turn
 * int flags into booleans and treat a missing FunctionsVisible as showing every link feature.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.Relay;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONObject;

public class PRoomBean extends BaseBean  {
   public static final int FROM_TYPE_LINK = 0;
   public String prid;
   public String prname;
   public String prlogo;
   public String prlogo_v2;
   public String prlogo_v2_favored;
   public String liveid;  // 直播id
   public String room_name;// 直播间名称
   public String room_name_title;
   public String room_business;
   public int mode;
   public boolean is_busy;
   public int is_lock;//0 直播间正常 1 主播禁播 2 管理员禁播
   public int is_mic;//0 否 1 是
   public int is_link;//0 否 1 是
   public String next;
   public long duration;
   public long endtime;
   public int pull_stream_method;//0 正常 1 超低延迟直播
   public int from;
   public long income;
   public long income_seven;
   public long boss_club_group_id;
   public List<String> gift_classification;
   public String sn;
   public String vp_sn;
   public String bind_uid;//绑定主播的用户id
   public Relay vp_relay;
   public String namelogo;
   public int default_url_type;//默认拉流方式
   public String multi_room_link_id;//主播间连麦id，如果存在就是主播间连麦
   public int audio_profile;//声音参数，默认值为2
   public int audio_scenario;//声音参数，默认值为4
   public String cover; //直播间封面
   public String avatar; //头像
   public String background; //背景
   public String background_video;// 背景视频
   public String rtc_provider; // 实时音视频的服务商
   public boolean allow_link; // 是否允许连麦
   public boolean allow_free_link; // 是否允许免费连麦
   public boolean auto_invite_link; // 是否允许主动邀请连麦
   public FunctionsVisible functions_visible; // 功能是否展示，为null表示都展示
   public String business_level_1; // 产品三级业务标签
   public String business_level_2; // 产品三级业务子标签
   public String business_level_3; // 产品三级业务元标签

   /**
    * Falls back to an empty string, not null, when vp_relay is absent; getUsign does the same.
    */
   public String getChannel() {
      return vp_relay != null ? vp_relay.channel : "";
   }

   /**
    * Returns income_seven rather than income.
    */
   public long getIncome() {
      return income_seven;
   }

   public boolean isMic() {
      return is_mic != 0;
   }
   /**
    * Any non-zero value counts as locked, so both codes 1 and 2 from the is_lock comment give
    * true.
    */
   public boolean isLock() {
      return is_lock != 0;
   }

   public boolean isLink() {
      return is_link != 0;
   }

   public String getUsign() {
      return vp_relay != null ? vp_relay.getUsign() : "";
   }

   public boolean isShangmai() {
      return false;
   }

   /**
    * Valid only when liveid is non-empty; fromJSON never sets liveid, so a bean built only by
    * fromJSON fails this test.
    */
   public boolean isValid() {
      return !TextUtils.isEmpty(liveid);
   }

   /**
    * Returns false only when functions_visible exists and allowLink is exactly "false". A null
    * allowLink or "False" still shows the link, since TextUtils.equals is case-sensitive.
    * isShowFreeLink and isShowAutoInviteLink apply the same rule to their own flags.
    */
   public boolean isShowLink() {
      if (functions_visible == null || !TextUtils.equals(functions_visible.allowLink, "false")) {
         return true;
      }
      return false;
   }

   public boolean isFreeLink() {
      return allow_free_link;
   }

   public boolean isAutoInviteLink() {
      return auto_invite_link;
   }

   public boolean isShowFreeLink() {
      if (functions_visible == null || !TextUtils.equals(functions_visible.allowFreeLink, "false")) {
         return true;
      }
      return false;
   }

   public boolean isShowAutoInviteLink() {
      if (functions_visible == null || !TextUtils.equals(functions_visible.allowAutoInviteLink, "false")) {
         return true;
      }
      return false;
   }

   /**
    * Only the value 1 gives true; the default 0 and any other value give false.
    */
   public boolean isLowLatency() {
      return pull_stream_method == 1;
   }

   /**
    * Sets the audio defaults 2 and 4; the Parcel constructor does not run this and takes both
    * values from the parcel instead.
    */
   public PRoomBean() {
      audio_profile = 2;
      audio_scenario = 4;
   }
   /**
    * Reads only prid, prname, the three logo fields and pull_stream_method; every other field
    * keeps its default. A missing prid reads as "" through optString, so a missing or empty prid
    * makes the result null.
    */
   public static PRoomBean fromJSON(JSONObject json) {
      if (null != json) {
         PRoomBean model = new PRoomBean();
         model.prid = json.optString("prid");
         model.prname = json.optString("prname");
         model.prlogo = json.optString("prlogo");
         model.prlogo_v2 = json.optString("prlogo_v2");
         model.prlogo_v2_favored = json.optString("prlogo_v2_favored");
         model.pull_stream_method = json.optInt("pull_stream_method");
         if (TextUtils.isEmpty(model.prid)){
            return null;
         }
         return model;
      } else {
         return null;
      }
   }
   /**
    * True when both audio values are 0 or above: the defaults 2 and 4 pass, while -1 in either
    * fails.
    */
   public boolean isValidAudioProfile() {
      if (audio_profile > -1 && audio_scenario> -1){
         return true;
      } else {
         return false;
      }
   }
   /**
    * Writes only the listed keys; cover, avatar, the audio settings, link options and business
    * levels are left out. A null field value puts no key, because JSONObject.put with null removes
    * the mapping. If a put throws, the keys written before it remain and the partial object is
    * still returned.
    */
   public JSONObject getJsonObject() {
      JSONObject object = new JSONObject();
      try {
         object.put("prid", this.prid);
         object.put("room_name",this.room_name);
         object.put("room_name_title",this.room_name_title);
         object.put("room_business",this.room_business);
         object.put("prname", this.prname);
         object.put("prlogo", this.prlogo);
         object.put("prlogo_v2", this.prlogo_v2);
         object.put("prlogo_v2_favored", this.prlogo_v2_favored);
         object.put("liveid", this.liveid);
         object.put("duration",this.duration);// 直播时间
         object.put("is_link",this.is_link);
         object.put("is_mic",this.is_mic);
         object.put("endtime",this.endtime);
         object.put("is_lock",this.is_lock);
         object.put("mode",this.mode);
         object.put("from",this.from);
         object.put("income",this.income);
         object.put("income_seven",this.income_seven);
         object.put("default_url_type",this.default_url_type);
         object.put("sn", sn);
         object.put("vp_sn", vp_sn);
         object.put("vp_relay", vp_relay);
         object.put("is_busy", is_busy);
         object.put("namelogo", namelogo);
         object.put("next", next);
         object.put("background",background);
         object.put("background_video",background_video);
         object.put("rtc_provider",rtc_provider);
         object.put("multi_room_link_id",multi_room_link_id);
         object.put("pull_stream_method",pull_stream_method);
      } catch (Exception e) {
         String.format("PRoomBean getJsonObject:%s", object.toString());
      }
      return object;
   }

   @Override
   public String toString() {
      // Shows only mode, from, is_busy, is_lock, next and endtime.
      return "PRoomBean{" +
              "mode=" + mode +
              ", from=" + from +
              ", is_busy=" + is_busy +
              ", is_lock=" + is_lock +
              ", next=" + next +
              ", endtime=" + endtime +
              '}';
   }

   public static final Parcelable.Creator<PRoomBean> CREATOR = new Parcelable.Creator<PRoomBean>() {
      @Override
      public PRoomBean createFromParcel(Parcel parcel) {
         return new PRoomBean(parcel);
      }

      @Override
      public PRoomBean[] newArray(int size) {
         return new PRoomBean[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      // The Parcel constructor reads these back in exactly this order after super(in), so a new
      // field must be added at the same position on both sides. Fields not written here, such as
      // duration, is_link, is_mic, sn, vp_relay, next and gift_classification, come back as 0,
      // false or null after unparceling.
      super.writeToParcel(parcel, i);
      parcel.writeString(this.prid);
      parcel.writeString(this.room_name);
      parcel.writeString(this.room_name_title);
      parcel.writeString(this.room_business);
      parcel.writeString(this.prname);
      parcel.writeString(this.prlogo);
      parcel.writeString(this.prlogo_v2);
      parcel.writeString(this.prlogo_v2_favored);
      parcel.writeString(this.liveid);
      parcel.writeInt(mode);
      parcel.writeLong(income);
      parcel.writeLong(income_seven);
      parcel.writeString(this.avatar);
      parcel.writeString(this.cover);
      parcel.writeString(this.background);
      parcel.writeString(this.background_video);
      parcel.writeString(this.rtc_provider);
      parcel.writeString(this.multi_room_link_id);
      parcel.writeInt(audio_profile);
      parcel.writeInt(audio_scenario);
      parcel.writeLong(boss_club_group_id);
      // Booleans travel as one byte each, 1 for true; the reader treats any non-zero byte as true.
      parcel.writeByte(allow_link ? (byte)1 : (byte)0);
      parcel.writeByte(allow_free_link ? (byte)1 : (byte)0);
      parcel.writeByte((byte)(auto_invite_link ? 1 : 0));
      parcel.writeParcelable(functions_visible, i);
      parcel.writeString(this.business_level_1);
      parcel.writeString(this.business_level_2);
      parcel.writeString(this.business_level_3);
   }

   protected PRoomBean(Parcel in) {
      super(in);
      this.prid = in.readString();
      this.room_name = in.readString();
      this.room_name_title = in.readString();
      this.room_business = in.readString();
      this.prname = in.readString();
      this.prlogo = in.readString();
      this.prlogo_v2 = in.readString();
      this.prlogo_v2_favored = in.readString();
      this.liveid = in.readString();
      mode = in.readInt();
      income = in.readLong();
      income_seven = in.readLong();
      this.avatar = in.readString();
      this.cover = in.readString();
      this.background = in.readString();
      this.background_video = in.readString();
      this.rtc_provider = in.readString();
      this.multi_room_link_id = in.readString();
      audio_profile = in.readInt();
      audio_scenario = in.readInt();
      boss_club_group_id = in.readLong();
      allow_link = in.readByte() != 0;
      allow_free_link = in.readByte() != 0;
      auto_invite_link = in.readByte() != 0;
      functions_visible = in.readParcelable(FunctionsVisible.class.getClassLoader());
      this.business_level_1 = in.readString();
      this.business_level_2 = in.readString();
      this.business_level_3 = in.readString();
   }

   /**
    * Each flag is a string, and the isShow* methods hide a feature only when its flag equals
    * "false".
    */
   public class FunctionsVisible extends BaseBean {
      public String allowLink; // 是否展示连麦
      public String allowFreeLink; // 是否展示免费连麦
      public String allowAutoInviteLink; // 是否展示主动邀请连麦
      public String link; // 连麦设置入口
      public String link_manage; // 连麦管理入口
      public String boss; //  boss入口
   }
}
