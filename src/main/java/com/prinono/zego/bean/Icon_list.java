/*
 * Models one entry icon: either a configured activity icon or one of two kinds of red packet built
 * by the static factories with negative activity ids. Red packet entries get fixed image URLs and
 * a fixed loop duration, shouldEnd never reports them as ended, and equalTangram never matches
 * them. update changes this object in place, while createNew, updateTangram and
 * updateSharedPacketStatus return a copy. compareTo orders by descending weight and then ascending
 * end time, and the Parcel code carries only configuration fields.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.tangramhot.api.TangramHotServices;

public class Icon_list implements Parcelable, Comparable<Icon_list> {
    /**
     * The factories below assign these negative activity_id values, but isRedPacket and the image
     * getters identify red packets by the flags, not by these ids.
     */
    public static final int RENQI_RED_PACKET = -1;
    public static final int WORLD_RED_PACKET = -2;

    private static final String RED_PACKET_SIDE = "http://static.cdn.example/Object.access/media/57yW57uEIDIucG5n";
    private static final String RED_PACKET_BOTTOM = "http://static.cdn.example/Object.access/media/57yW57uEIDI35aSH5Lu9IDIucG5n";
    private static final String WORLD_RED_PACKET_BOTTOM = "https://static.cdn.example/Object.access/media/ZTZhMjgzMzdmMzkzMWMyYzFjMmZlNjU2ZTE1YWU4ODcwNmU1ZDQ2My5wbmc=";
    private static final String WORLD_RED_PACKET_SIDE = "https://static.cdn.example/Object.access/media/M2MyZjc5YzgyMGUwZWI3OTc4MzNlNWMwYjc1MDVkZDVlZmI5OGJkMC5wbmc=";

    public int activity_id;
    public String ad_param;
    public String title;
    public String url;
    public int action_type;
    public float popup_height;
    public float popup_hw;
    public int start_time;
    public int end_time;
    /**
     * 循环时长
     * <br/>
     * 对于红包Icon, 为2147483
     */
    public int loop_duration;
    /**
     * templateUrl和iconData用于比较彩盒(Tangram)数据
     */
    public String templateUrl;
    public String iconData;
    public String rnInfo;
    /** 排序用 **/
    public int weight;
    public boolean isHost;
    public boolean isStart;
    private boolean isShareRedPacket;
    private boolean isWorldRedPacket;

    //世界怼人数据
    public WorldRedPacketItemBean worldRedPacketItemBean;
    public String worldRedPacketText;
    public String worldRedPacketTimeText;


    public RenqiRedPacketInfo renqiRedPacketInfo;
    public boolean author_set;
    public int visitor_see = 0;
    public int old_activity_id;

    /**
     * Builds a share red packet entry; setShareRedPacket also sets loop_duration to its fixed
     * value, so the caller need not set it.
     */
    public static Icon_list buildRedPacket(boolean isHost, boolean isStart, RenqiRedPacketInfo renqiRedPacketInfo) {
        Icon_list icon_list = new Icon_list();
        icon_list.activity_id = RENQI_RED_PACKET;
        icon_list.isHost = isHost;
        icon_list.isStart = isStart;
        icon_list.setShareRedPacket(true);
        icon_list.renqiRedPacketInfo = renqiRedPacketInfo;
        return icon_list;
    }

    public static Icon_list buildWorldPacket(WorldRedPacketItemBean worldRedPacketItemBean, String worldRedPacketText, String worldRedPacketTimeText) {
        Icon_list icon_list = new Icon_list();
        icon_list.activity_id = WORLD_RED_PACKET;
        icon_list.setWorldRedPacket(true);
        icon_list.worldRedPacketItemBean = worldRedPacketItemBean;
        icon_list.worldRedPacketText = worldRedPacketText;
        icon_list.worldRedPacketTimeText = worldRedPacketTimeText;
        return icon_list;

    }

    /**
     * 复制出一个新的Icon_list对象, 除了old_activity_id,其他数据均一致<br/>
     * 主要用于设置属性, 例如更新字段,状态至一个新的Icon_list对象
     */
    public Icon_list createNew() {
        // The copy is shallow: renqiRedPacketInfo and worldRedPacketItemBean are the same objects
        // as in the original, while scalar and string fields are copied by value.
        Icon_list icon_list = new Icon_list();
        icon_list.activity_id = activity_id;
        icon_list.ad_param = ad_param;
        icon_list.title = title;
        icon_list.url = url;
        icon_list.action_type = action_type;
        icon_list.popup_height = popup_height;
        icon_list.popup_hw = popup_hw;
        icon_list.start_time = start_time;
        icon_list.end_time = end_time;
        icon_list.loop_duration = loop_duration;
        icon_list.isHost = isHost;
        icon_list.isStart = isStart;
        icon_list.isShareRedPacket = isShareRedPacket;
        icon_list.isWorldRedPacket=isWorldRedPacket;
        icon_list.renqiRedPacketInfo = renqiRedPacketInfo;
        icon_list.worldRedPacketItemBean=worldRedPacketItemBean;
        icon_list.worldRedPacketText=worldRedPacketText;
        icon_list.worldRedPacketTimeText=worldRedPacketTimeText;
        icon_list.author_set = author_set;
        icon_list.visitor_see = visitor_see;
        icon_list.iconData = iconData;
        icon_list.rnInfo = rnInfo;
        icon_list.templateUrl = templateUrl;
        icon_list.weight = weight;
        icon_list.bottom_image = bottom_image;
        icon_list.side_image = side_image;
        return icon_list;
    }

    /**
     * Returns false for null or when either side is a red packet. Otherwise templateUrl and
     * iconData must both match (null equals null through TextUtils.equals) and end_time must be
     * equal.
     */
    public boolean equalTangram(Icon_list right) {
        if (right == null) {
            return false;
        }
        if (isRedPacket() || right.isRedPacket()) {
            return false;
        }
        return TextUtils.equals(right.templateUrl, templateUrl) && TextUtils.equals(right.iconData, iconData) && (right.end_time == end_time);
    }

    /**
     * The copy shares renqiRedPacketInfo with this object, so setting status also changes the
     * status seen through the original.
     */
    public Icon_list updateSharedPacketStatus(int status) {
        Icon_list icon_list = createNew();
        if (icon_list.renqiRedPacketInfo != null) {
            icon_list.renqiRedPacketInfo.status = status;
        }
        return icon_list;
    }

    /**
     * end_time is in seconds and is scaled to milliseconds before subtracting now: end_time 100
     * with now 99000 gives 1000. An end_time of 0 means no end and yields Long.MAX_VALUE.
     */
    public long getEndRemained(long now) {
        if (end_time == 0) {
            return Long.MAX_VALUE;
        }
        return end_time * 1000L - now;
    }

    public boolean isRedPacket() {
        return isShareRedPacket() || isWorldRedPacket();
    }

    public boolean isShareRedPacket() {
        return isShareRedPacket;
    }

    public boolean isWorldRedPacket(){
        return isWorldRedPacket;
    }
    /**
     * Passing false clears the flag but leaves loop_duration at its current value.
     */
    public void setShareRedPacket(boolean shareRedPacket) {
        isShareRedPacket = shareRedPacket;
        if (shareRedPacket) {
            this.loop_duration = 2147483;
        }
    }

    public void setWorldRedPacket(boolean worldRedPacket){
        isWorldRedPacket=worldRedPacket;
        if (worldRedPacket){
            this.loop_duration = 2147483;
        }
    }

    /**
     * The world flag is checked first, so an icon with both flags set shows the world red packet
     * images; only icons with neither flag use bottom_image.
     */
    public String getBottomImage() {
        return isWorldRedPacket ? WORLD_RED_PACKET_BOTTOM : isShareRedPacket ? RED_PACKET_BOTTOM : bottom_image;
    }

    public String getSideImage() {
        return isWorldRedPacket ? WORLD_RED_PACKET_SIDE : isShareRedPacket ? RED_PACKET_SIDE : side_image;
    }

    private String bottom_image;
    private String side_image;

    /**
     * Does nothing unless the share red packet flag is set, so world packets and plain icons keep
     * their state.
     */
    public void updateRenqiRedPacket(boolean isHost, boolean isStart, RenqiRedPacketInfo renqiRedPacketInfo) {
        if (!isShareRedPacket()) {
            return;
        }
        this.isHost = isHost;
        this.isStart = isStart;
        this.renqiRedPacketInfo = renqiRedPacketInfo;
    }

    /**
     * 更新Icon, 同时更新templateUrl和iconData
     */
    public Icon_list update(final String newTemplateUrl, final String newIconData) {
        return update(newTemplateUrl, newIconData, 0);
    }

    /**
     * Changes this object in place and returns it. A newEndTime of 0 or less leaves end_time
     * unchanged, which is how the two-argument overload keeps the current end time.
     */
    public Icon_list update(final String newTemplateUrl, final String newIconData, final int newEndTime) {
        templateUrl = newTemplateUrl;
        iconData = newIconData;
        if (newEndTime > 0) {
            end_time = newEndTime;
        }
        return this;
    }

    /**
     * 更新彩盒数据, 返回新的Icon_list对象
     */
    public Icon_list updateTangram(final String newIconData, final String newTemplateUrl) {
        // Takes iconData before templateUrl, the reverse of update's parameter order; the change
        // lands on a copy and this object is untouched.
        Icon_list icon = createNew();
        icon.iconData = newIconData;
        icon.templateUrl = newTemplateUrl;
        return icon;
    }

    /**
     * 根据服务端时间判断云控是否已过期
     */
    public boolean isExpired() {
        // Compares against the server time in seconds from TangramHotServices; end_time 0 never
        // expires, and unlike shouldEnd this does not exempt red packets.
        return end_time > 0 && end_time <= TangramHotServices.getInstance().getServerTimeSeconds();
    }

    public boolean shouldEnd(long now) {
        // Other icons end once end_time is set and getEndRemained reaches zero or below: end_time
        // 100 at now 100000 gives 0, so the icon ends.
        if (isRedPacket()) {
            return false;
        }
        if (end_time > 0) {
            long rest = getEndRemained(now);
            return rest <= 0;
        }

        return false;
    }


    public String simpleStr() {
        // Red packets print only renqiRedPacketInfo, which is null for world packets built by
        // buildWorldPacket.
        if (isRedPacket()) {
            return "renqiRedPacket:" + renqiRedPacketInfo;
        }
        return activity_id + "-" + weight + "-" + author_set + "-" + title;
    }


    @Override
    public String toString() {
        // Omits templateUrl, iconData, rnInfo, weight, visitor_see, both image fields and the
        // nested red packet objects.
        return "Icon_list{" +
                "activity_id=" + activity_id +
                ", ad_param='" + ad_param + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", action_type=" + action_type +
                ", popup_height=" + popup_height +
                ", popup_hw=" + popup_hw +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", loop_duration=" + loop_duration +
                ", isHost=" + isHost +
                ", isStart=" + isStart +
                ", isShareRedPacket=" + isShareRedPacket +
                ", isWorldRedPacket=" + isWorldRedPacket +
                ", worldRedPacketText='" + worldRedPacketText + '\'' +
                ", worldRedPacketTimeText='" + worldRedPacketTimeText + '\'' +
                ", author_set='" + author_set + '\'' +
                ", old_activity_id='" + old_activity_id + '\'' +
                '}';
    }

    public Icon_list() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the fourteen configuration fields up to weight. The red packet flags and
        // data, isHost, isStart, author_set, visitor_see, old_activity_id and the images are not
        // written, so an unparcelled instance holds their defaults.
        dest.writeInt(this.activity_id);
        dest.writeString(this.ad_param);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.action_type);
        dest.writeFloat(this.popup_height);
        dest.writeFloat(this.popup_hw);
        dest.writeInt(this.start_time);
        dest.writeInt(this.end_time);
        dest.writeInt(this.loop_duration);
        dest.writeString(this.templateUrl);
        dest.writeString(this.iconData);
        dest.writeString(this.rnInfo);
        dest.writeInt(this.weight);
    }

    protected Icon_list(Parcel in) {
        // Reads in the same order as writeToParcel; reordering either side alone would put values
        // into the wrong fields from that point on.
        this.activity_id = in.readInt();
        this.ad_param = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.action_type = in.readInt();
        this.popup_height = in.readFloat();
        this.popup_hw = in.readFloat();
        this.start_time = in.readInt();
        this.end_time = in.readInt();
        this.loop_duration = in.readInt();
        this.templateUrl = in.readString();
        this.iconData = in.readString();
        this.rnInfo = in.readString();
        this.weight = in.readInt();
    }

    public static final Creator<Icon_list> CREATOR = new Creator<Icon_list>() {
        @Override
        public Icon_list createFromParcel(Parcel source) {
            return new Icon_list(source);
        }

        @Override
        public Icon_list[] newArray(int size) {
            return new Icon_list[size];
        }
    };

    @Override
    public int compareTo(Icon_list icon_list) {
        // Higher weight sorts first; at equal weight the earlier end_time sorts first, so end_time
        // 0 precedes any positive end time. For example, weights 5 and 3 give -1; weight 2 with
        // end 50 against weight 2 with end 80 gives -1; the same weight and end give 0.
        if (weight > icon_list.weight) {
            return -1;
        } else if (weight == icon_list.weight) {
            if (end_time < icon_list.end_time) {
                return -1;
            } else if (end_time == icon_list.end_time) {
                return 0;
            }
        }
        return 1;
    }
}
