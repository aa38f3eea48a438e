package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.base.disturb.PushActiveDialogBean;

import org.json.JSONObject;

/**
 * Activity dialog pushed into a room (type 181). The extends object is the dialog itself, parsed
 * the way a pushed dialog is parsed.
 */
public class ChatActiveDialog extends BaseChat {
    public PushActiveDialogBean pushActiveDialogBean;

    public ChatActiveDialog() {
    }

    /**
     * Without an extends object there is no dialog to show, so the message is dropped.
     */
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json == null) {
            return false;
        }
        pushActiveDialogBean = new PushActiveDialogBean();
        pushActiveDialogBean.parse(json);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.pushActiveDialogBean, flags);
    }

    protected ChatActiveDialog(Parcel in) {
        super(in);
        this.pushActiveDialogBean = in.readParcelable(PushActiveDialogBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatActiveDialog> CREATOR = new Parcelable.Creator<ChatActiveDialog>() {
        @Override
        public ChatActiveDialog createFromParcel(Parcel source) {
            return new ChatActiveDialog(source);
        }

        @Override
        public ChatActiveDialog[] newArray(int size) {
            return new ChatActiveDialog[size];
        }
    };
}
