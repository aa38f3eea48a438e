package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * State of a link PK: its id, the sponsoring room, limits and times, status and winner, and in
 * context the players (pkinfo) with their numbers, scores and supporters. Parsed field by field by
 * ChatJsonUtils.parseGiftPKBean, or by name through JSONUtils from a wrapper's data. A gift message
 * names the player that the gift supports (support_player).
 */
public class LinkPkGetPkInfoBean extends BaseBean {

    public String pkid;
    public String liveid;
    public String sponsor;
    public String time_limit;
    public String is_official;
    public String begin_time;
    public String end_time;
    public int status;
    public int new_status;
    public int winner;
    public long punish_end_time;
    public long award_amount_diff;
    public ContextBean context;
    public ContextBean.PkInfoOutBean pkinfo;
    /** Time of the message that carried this state (same unit as end_time). */
    public long mTime;

    public LinkPkGetPkInfoBean() {
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getIs_official() {
        return is_official;
    }

    public void setIs_official(String is_official) {
        this.is_official = is_official;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNew_status() {
        return new_status;
    }

    public void setNew_status(int new_status) {
        this.new_status = new_status;
    }

    public int getWinner() {
        return winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    public ContextBean getContext() {
        return context;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public ContextBean.PkInfoOutBean getPkinfo() {
        return pkinfo;
    }

    public void setPkinfo(ContextBean.PkInfoOutBean pkinfo) {
        this.pkinfo = pkinfo;
    }

    /** An official PK has is_official "1". */
    public boolean isOfficial() {
        return "1".equals(is_official);
    }

    /** Records the uid of the player a gift supports; kept in the context. */
    public void setSupport_player(String uid) {
        if (context != null) {
            context.support_player = uid;
        }
    }

    /** The player (pkinfo entry) whose uid is the supported one, or null. */
    public ContextBean.PkinfoBean getSupportPkinfoBean() {
        if (context == null || TextUtils.isEmpty(context.support_player) || context.pkinfo == null) {
            return null;
        }
        for (ContextBean.PkinfoBean bean : context.pkinfo) {
            if (bean != null && bean.isSupportPlayer(context.support_player)) {
                return bean;
            }
        }
        return null;
    }

    public boolean hasSupportPlayer() {
        return getSupportPkinfoBean() != null;
    }

    /** Whether one of the players of this PK is in the room (live) roomid. */
    public boolean isRoomInfo(String roomid) {
        if (TextUtils.isEmpty(roomid) || context == null || context.pkinfo == null) {
            return false;
        }
        for (ContextBean.PkinfoBean bean : context.pkinfo) {
            if (bean != null && TextUtils.equals(roomid, bean.liveid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFastStart() {
        return context != null && context.fastStart == 1;
    }

    /** The PK's topic, "" without a context. */
    public String getTopic() {
        return context != null && context.topic != null ? context.topic : "";
    }

    /** The PK has stopped when the message carrying it is not earlier than its end time. */
    public boolean isStopPk() {
        long end;
        try {
            end = Long.parseLong(end_time);
        } catch (Exception e) {
            return false;
        }
        return end > 0 && mTime >= end;
    }

    public static class ContextBean implements Parcelable {
        public List<PkinfoBean> pkinfo;
        public int pk_method;
        public GiftInfo gift_info;
        public String topic;
        public int fastStart;
        public String punish;
        public int award_percent;
        public String support_player;

        public ContextBean() {
        }

        public List<PkinfoBean> getPkinfo() {
            return pkinfo;
        }

        public void setPkinfo(List<PkinfoBean> pkinfo) {
            this.pkinfo = pkinfo;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setFastStart(int fastStart) {
            this.fastStart = fastStart;
        }

        protected ContextBean(Parcel in) {
            pkinfo = in.createTypedArrayList(PkinfoBean.CREATOR);
            pk_method = in.readInt();
            gift_info = in.readParcelable(GiftInfo.class.getClassLoader());
            topic = in.readString();
            fastStart = in.readInt();
            punish = in.readString();
            award_percent = in.readInt();
            support_player = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(pkinfo);
            dest.writeInt(pk_method);
            dest.writeParcelable(gift_info, flags);
            dest.writeString(topic);
            dest.writeInt(fastStart);
            dest.writeString(punish);
            dest.writeInt(award_percent);
            dest.writeString(support_player);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ContextBean> CREATOR = new Creator<ContextBean>() {
            @Override
            public ContextBean createFromParcel(Parcel source) {
                return new ContextBean(source);
            }

            @Override
            public ContextBean[] newArray(int size) {
                return new ContextBean[size];
            }
        };

        /**
         * The gift of a gift PK, read by name from the context's gift_info object, with the round
         * in progress: whose round it is (current_uid), the gift's name, the count asked for
         * (total_num) and given so far (current_num), the round's status, and for a bomb gift
         * (is_bomb 1) its base and added score.
         */
        public static class GiftInfo implements Parcelable {
            public String giftid;
            public String giftname;
            public String icon;
            public String current_uid;
            public String name;
            public int total_num;
            public int current_num;
            public int game_status;
            public int is_bomb;
            public int base_num;
            public int bomb_num;
            /** The result card of a one-on-one PK: the winning and losing anchors and the winning side's top fan. */
            public ResDialog res_dialog;

            public GiftInfo() {
            }

            protected GiftInfo(Parcel in) {
                giftid = in.readString();
                giftname = in.readString();
                icon = in.readString();
                current_uid = in.readString();
                name = in.readString();
                total_num = in.readInt();
                current_num = in.readInt();
                game_status = in.readInt();
                is_bomb = in.readInt();
                base_num = in.readInt();
                bomb_num = in.readInt();
                res_dialog = (ResDialog) in.readSerializable();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(giftid);
                dest.writeString(giftname);
                dest.writeString(icon);
                dest.writeString(current_uid);
                dest.writeString(name);
                dest.writeInt(total_num);
                dest.writeInt(current_num);
                dest.writeInt(game_status);
                dest.writeInt(is_bomb);
                dest.writeInt(base_num);
                dest.writeInt(bomb_num);
                dest.writeSerializable(res_dialog);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
                @Override
                public GiftInfo createFromParcel(Parcel source) {
                    return new GiftInfo(source);
                }

                @Override
                public GiftInfo[] newArray(int size) {
                    return new GiftInfo[size];
                }
            };
        }

        /** The result card of a gift PK, read by name from gift_info's res_dialog object. */
        public static class ResDialog implements java.io.Serializable {
            public ResUser winner_anchor;
            public ResUser loser_anchor;
            public ResUser winner_user;
        }

        /** One row of the result card: who (uid "0" for nobody), avatar, nickname and score. */
        public static class ResUser implements java.io.Serializable {
            public String uid;
            public String avatar;
            public String nickname;
            public String amount;
        }

        /** The nested pkinfo object of a gift PK message: the PK's id, status and times. */
        public static class PkInfoOutBean implements Parcelable {
            public String pkid;
            public int status;
            public String begin_time;
            public String end_time;

            public PkInfoOutBean() {
            }

            public void parse(JSONObject json) {
                pkid = json.optString("pkid");
                status = json.optInt("status");
                begin_time = json.optString("begin_time");
                end_time = json.optString("end_time");
            }

            protected PkInfoOutBean(Parcel in) {
                pkid = in.readString();
                status = in.readInt();
                begin_time = in.readString();
                end_time = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(pkid);
                dest.writeInt(status);
                dest.writeString(begin_time);
                dest.writeString(end_time);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<PkInfoOutBean> CREATOR = new Creator<PkInfoOutBean>() {
                @Override
                public PkInfoOutBean createFromParcel(Parcel source) {
                    return new PkInfoOutBean(source);
                }

                @Override
                public PkInfoOutBean[] newArray(int size) {
                    return new PkInfoOutBean[size];
                }
            };
        }

        /** One player of the PK: its room, link, number (side 1 or 2), score and supporters. */
        public static class PkinfoBean implements Parcelable {
            public String uid;
            public String liveid;
            public String linkid;
            public int no;
            public int score;
            public List<SupportersBean> supporters;
            @SerializedName("user")
            public AuchorBean auchorBean;
            /** Panel state: chosen as the gift's receiver. */
            public boolean selected;
            /** Panel state: the viewer follows this player. */
            public boolean followed;

            public PkinfoBean() {
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getLiveid() {
                return liveid;
            }

            public void setLiveid(String liveid) {
                this.liveid = liveid;
            }

            public void setLinkid(String linkid) {
                this.linkid = linkid;
            }

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public void setSupporters(List<SupportersBean> supporters) {
                this.supporters = supporters;
            }

            public AuchorBean getAuchorBean() {
                return auchorBean;
            }

            public void setAuchorBean(AuchorBean auchorBean) {
                this.auchorBean = auchorBean;
            }

            /** Whether uid is this player. */
            public boolean isSupportPlayer(String uid) {
                return !TextUtils.isEmpty(uid) && TextUtils.equals(uid, this.uid);
            }

            protected PkinfoBean(Parcel in) {
                uid = in.readString();
                liveid = in.readString();
                linkid = in.readString();
                no = in.readInt();
                score = in.readInt();
                supporters = in.createTypedArrayList(SupportersBean.CREATOR);
                auchorBean = in.readParcelable(AuchorBean.class.getClassLoader());
                selected = in.readByte() != 0;
                followed = in.readByte() != 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(uid);
                dest.writeString(liveid);
                dest.writeString(linkid);
                dest.writeInt(no);
                dest.writeInt(score);
                dest.writeTypedList(supporters);
                dest.writeParcelable(auchorBean, flags);
                dest.writeByte((byte) (selected ? 1 : 0));
                dest.writeByte((byte) (followed ? 1 : 0));
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<PkinfoBean> CREATOR = new Creator<PkinfoBean>() {
                @Override
                public PkinfoBean createFromParcel(Parcel source) {
                    return new PkinfoBean(source);
                }

                @Override
                public PkinfoBean[] newArray(int size) {
                    return new PkinfoBean[size];
                }
            };

            /** A supporter of the player: uid, avatar, and whether it is the side's MVP. */
            public static class SupportersBean implements Parcelable {
                public String uid;
                public String avatar;
                public boolean is_mvp;

                public SupportersBean() {
                }

                public void setUid(String uid) {
                    this.uid = uid;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                protected SupportersBean(Parcel in) {
                    uid = in.readString();
                    avatar = in.readString();
                    is_mvp = in.readByte() != 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(uid);
                    dest.writeString(avatar);
                    dest.writeByte((byte) (is_mvp ? 1 : 0));
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<SupportersBean> CREATOR = new Creator<SupportersBean>() {
                    @Override
                    public SupportersBean createFromParcel(Parcel source) {
                        return new SupportersBean(source);
                    }

                    @Override
                    public SupportersBean[] newArray(int size) {
                        return new SupportersBean[size];
                    }
                };
            }
        }
    }

    protected LinkPkGetPkInfoBean(Parcel in) {
        super(in);
        pkid = in.readString();
        liveid = in.readString();
        sponsor = in.readString();
        time_limit = in.readString();
        is_official = in.readString();
        begin_time = in.readString();
        end_time = in.readString();
        status = in.readInt();
        new_status = in.readInt();
        winner = in.readInt();
        punish_end_time = in.readLong();
        award_amount_diff = in.readLong();
        context = in.readParcelable(ContextBean.class.getClassLoader());
        pkinfo = in.readParcelable(ContextBean.PkInfoOutBean.class.getClassLoader());
        mTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(pkid);
        dest.writeString(liveid);
        dest.writeString(sponsor);
        dest.writeString(time_limit);
        dest.writeString(is_official);
        dest.writeString(begin_time);
        dest.writeString(end_time);
        dest.writeInt(status);
        dest.writeInt(new_status);
        dest.writeInt(winner);
        dest.writeLong(punish_end_time);
        dest.writeLong(award_amount_diff);
        dest.writeParcelable(context, flags);
        dest.writeParcelable(pkinfo, flags);
        dest.writeLong(mTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkPkGetPkInfoBean> CREATOR = new Creator<LinkPkGetPkInfoBean>() {
        @Override
        public LinkPkGetPkInfoBean createFromParcel(Parcel source) {
            return new LinkPkGetPkInfoBean(source);
        }

        @Override
        public LinkPkGetPkInfoBean[] newArray(int size) {
            return new LinkPkGetPkInfoBean[size];
        }
    };
}
