/*
 * Holds an author's verification status, level tag, content text and an optional nested wx_info.
 * These are parcelled in a fixed order after BaseBean's own fields. canShowWxInfo combines the
 * level with whether wx_info is present. isVerifyAble checks a channel name against a fixed list.
 */
package com.bralefen.live.prepare;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AuthorVerifyInfo extends BaseBean {

    /* 认证状态code */
    public static final int CODE_NOT_CERTIFIED = 0;// 未认证
    public static final int CODE_CERTIFIED = 1;// 已认证
    public static final int CODE_AUTHENTICATION_FAILED = 2;// 认证失败
    public static final int CODE_AUTHENTICATION_INVITING = 3;// 邀请认证

    /**
     * Level codes run from 1 upward, and canShowWxInfo depends on the first two values here
     * marking the levels that may show wx_info.
     */
    public static final int CODE_LEVEL_BEST = 1;// 优秀
    public static final int CODE_LEVEL_EXCELLENT = 2;// 不错
    public static final int CODE_LEVEL_ORDINARY = 3;// 一般
    public static final int CODE_LEVEL_POTENTIAL = 4;// 潜力

    public int status;// authentication status
    public int tag_level;
    public String content;
    public String tag_name;
    public AuthorVerifyWxInfo wx_info;

    /**
     * The reads must mirror writeToParcel exactly: status, tag_level, content, tag_name, then
     * wx_info.
     */
    protected AuthorVerifyInfo(Parcel source) {
        super(source);

        status = source.readInt();
        tag_level = source.readInt();
        content = source.readString();
        tag_name = source.readString();

        // readParcelable needs a class loader that can find AuthorVerifyWxInfo's CREATOR. A null
        // written by writeParcelable reads back as a null wx_info.
        ClassLoader classLoader = AuthorVerifyWxInfo.class.getClassLoader();
        wx_info = source.readParcelable(classLoader);
    }

    public static final Parcelable.Creator<AuthorVerifyInfo> CREATOR = new Parcelable.Creator<AuthorVerifyInfo>() {
        @Override
        public AuthorVerifyInfo createFromParcel(Parcel parcel) {
            return new AuthorVerifyInfo(parcel);
        }

        @Override
        public AuthorVerifyInfo[] newArray(int i) {
            return new AuthorVerifyInfo[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeInt(status);
        parcel.writeInt(tag_level);
        parcel.writeString(content);
        parcel.writeString(tag_name);
        parcel.writeParcelable(wx_info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true only for tag_level 1 or 2 with wx_info present. For example, level 3 gives
     * false even when wx_info is set.
     */
    public boolean canShowWxInfo() {
        boolean b = (tag_level >= CODE_LEVEL_BEST && tag_level <= CODE_LEVEL_EXCELLENT) && wx_info != null;
        new StringBuilder().append("canShowWxInfo:").append(b);
        return b;
    }

    /**
     * 目前允许认证的房间类型
     */
    public static final String[] VERIFY_ABLE_CHANNELS = {"颜值", "音乐", "跳舞", "脱口秀", "户外"};

    /**
     * @param channel
     * @return 是否能认证
     */
    public static boolean isVerifyAble(String channel) {
        // The match is exact and case-sensitive, and a null channel returns false because
        // equals(null) is false.
        for (String ac : VERIFY_ABLE_CHANNELS) {
            if (ac.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "AuthorVerifyInfo{" +
                "status=" + status +
                ", tag_level=" + tag_level +
                ", content='" + content + '\'' +
                ", tag_name='" + tag_name + '\'' +
                ", wx_info=" + wx_info +
                '}';
    }
}
