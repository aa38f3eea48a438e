/*
 * Describes one live stream as a Parcelable: its version, author, live id, Relay, stream name,
 * pull address, encoding, sync code and type. The Relay is nested through writeParcelable and
 * rebuilt with Relay's class loader. equals and hashCode compare the same seven fields and leave
 * out pull_url and encode.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class StreamBean implements Parcelable {
    public long version;
    public String author;//作者
    public String liveid;//直播id
    public Relay relay;
    public String stream;//流名
    public String pull_url; // 拉流地址
    public String encode; // 编码格式
    public String sync; //直播同步码
    public int type;

    public StreamBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.version);
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        // A null relay is written as null and read back as null; the strings after it are read
        // correctly only while this read stays in place.
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.stream);
        dest.writeString(this.pull_url);
        dest.writeString(this.encode);
        dest.writeString(this.sync);
        dest.writeInt(this.type);
    }

    protected StreamBean(Parcel in) {
        this.version = in.readLong();
        this.author = in.readString();
        this.liveid = in.readString();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.stream = in.readString();
        this.pull_url = in.readString();
        this.encode = in.readString();
        this.sync = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<StreamBean> CREATOR = new Creator<StreamBean>() {
        @Override
        public StreamBean createFromParcel(Parcel source) {
            return new StreamBean(source);
        }

        @Override
        public StreamBean[] newArray(int size) {
            return new StreamBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike Relay's getClass check, instanceof lets a subclass instance equal a StreamBean.
        if (!(o instanceof StreamBean)) return false;
        StreamBean bean = (StreamBean) o;
        // Two beans that differ only in pull_url or encode are equal; relay is compared through
        // Relay.equals, which checks all four of its fields.
        return version == bean.version &&
                type == bean.type &&
                Objects.equals(author, bean.author) &&
                Objects.equals(liveid, bean.liveid) &&
                Objects.equals(relay, bean.relay) &&
                Objects.equals(stream, bean.stream) &&
                Objects.equals(sync, bean.sync);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal beans get the same hash.
        return Objects.hash(version, author, liveid, relay, stream, sync, type);
    }
}
