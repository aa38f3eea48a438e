package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * An activity badge that arrives as a push (types 269 and 270): the activity icon it carries,
 * as the badge the room draws. The badge is not parcelled.
 */
public class LashouPushActivityBean extends BasePushMessage {
    public LashouSubscriptTangramBean mScriptBean;

    public LashouPushActivityBean() {
        super();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        mScriptBean = LashouActivityBean.toTangram(json);
    }

    protected LashouPushActivityBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LashouPushActivityBean> CREATOR = new Parcelable.Creator<LashouPushActivityBean>() {
        @Override
        public LashouPushActivityBean createFromParcel(Parcel source) {
            return new LashouPushActivityBean(source);
        }

        @Override
        public LashouPushActivityBean[] newArray(int size) {
            return new LashouPushActivityBean[size];
        }
    };
}
