package com.bralefen.bar.bean.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

/**
 * One game of the bar's game panel, with the texts shown to the inviter (content, footer) and to
 * the invitee (receiveContent, receiveFooter); lock is 1 while the game is locked, with locktext
 * telling why.
 */
public class GameBean extends BaseBean {
    public String gameid;
    public String title;
    public String icon;
    public String content;
    public String footer;
    public String receiveContent;
    public String receiveFooter;
    public int lock;
    public String locktext;

    public GameBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(gameid);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(content);
        dest.writeString(footer);
        dest.writeString(receiveContent);
        dest.writeString(receiveFooter);
        dest.writeInt(lock);
        dest.writeString(locktext);
    }

    protected GameBean(Parcel in) {
        super(in);
        gameid = in.readString();
        title = in.readString();
        icon = in.readString();
        content = in.readString();
        footer = in.readString();
        receiveContent = in.readString();
        receiveFooter = in.readString();
        lock = in.readInt();
        locktext = in.readString();
    }

    public static final Parcelable.Creator<GameBean> CREATOR = new Parcelable.Creator<GameBean>() {
        @Override
        public GameBean createFromParcel(Parcel source) {
            return new GameBean(source);
        }

        @Override
        public GameBean[] newArray(int size) {
            return new GameBean[size];
        }
    };
}
