/*
 * Parcelable container for one message's optional sections: link info, an H5 entry, a room notice,
 * a list of subscript messages, three link PK sections, stream, link mic, proom and compat data.
 * All fields are public and any of them can be null; writeParcelable and readParcelable carry null
 * through as null. writeToParcel and the Parcel constructor walk the fields in one fixed order,
 * which is the only thing telling the three LinkPkGetPkInfoBean fields apart. Reordering, adding
 * or removing a field in one of them without the other would make every later field read the wrong
 * bytes.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.LinkMicCompatBean;
import com.bralefen.bean.ProomBean;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.link.LinkInfoBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;

import java.util.List;

public class MsgBean implements Parcelable {

    public LinkInfoBean link;
    public H5WanBean h5_wan;
    public LiveAnnouncement room_notice;
    public List<LashouSubscriptDefaultBean> messages;
    public LinkPkGetPkInfoBean link_pk;
    public StreamBean stream;
    public PRoomLinkBean link_mic;
    public ProomBean proom;
    public LinkMicCompatBean compat;
    public LinkPkGetPkInfoBean link_pk_game;
    public LinkPkGetPkInfoBean link_pk_topic;

    @Override
    public String toString() {
        return "MsgBean{" +
                "link=" + link +
                ", h5_wan=" + h5_wan +
                ", room_notice=" + room_notice +
                ", messages=" + messages +
                ", link_pk=" + link_pk +
                ", stream=" + stream +
                ", link_mic=" + link_mic +
                ", proom=" + proom +
                ", compat=" + compat +
                ", link_pk_game=" + link_pk_game +
                ", link_pk_topic=" + link_pk_topic +
                '}';
    }

    public MsgBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: link, h5_wan, room_notice, messages, link_pk,
        // stream, link_mic, proom, compat, link_pk_game, link_pk_topic.
        dest.writeParcelable(this.link, flags);
        dest.writeParcelable(this.h5_wan, flags);
        dest.writeParcelable(this.room_notice, flags);
        // Written as a typed list, so the constructor must read it with createTypedArrayList, not
        // readParcelable.
        dest.writeTypedList(this.messages);
        dest.writeParcelable(this.link_pk, flags);
        dest.writeParcelable(this.stream, flags);
        dest.writeParcelable(this.link_mic, flags);
        dest.writeParcelable(this.proom, flags);
        dest.writeParcelable(this.compat, flags);
        dest.writeParcelable(this.link_pk_game, flags);
        dest.writeParcelable(this.link_pk_topic, flags);
    }

    protected MsgBean(Parcel in) {
        // Each Parcelable is read with its own class loader, so nested types outside this package
        // can be rebuilt.
        this.link = in.readParcelable(LinkInfoBean.class.getClassLoader());
        this.h5_wan = in.readParcelable(H5WanBean.class.getClassLoader());
        this.room_notice = in.readParcelable(LiveAnnouncement.class.getClassLoader());
        this.messages = in.createTypedArrayList(LashouSubscriptDefaultBean.CREATOR);
        this.link_pk = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        this.stream = in.readParcelable(StreamBean.class.getClassLoader());
        this.link_mic = in.readParcelable(PRoomLinkBean.class.getClassLoader());
        this.proom = in.readParcelable(ProomBean.class.getClassLoader());
        this.compat = in.readParcelable(LinkMicCompatBean.class.getClassLoader());
        // link_pk, link_pk_game and link_pk_topic share a type, so swapping their read order would
        // silently swap their contents.
        this.link_pk_game = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        this.link_pk_topic = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
    }

    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel source) {
            return new MsgBean(source);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };
}
