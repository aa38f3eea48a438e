/*
 * Push message that carries treasure box data. parse decodes the "keys" string of the extra JSON
 * into a TreasureBoxBean. It also stores the result as the current box on the TreasureBoxManager
 * singleton, so parsing has a global side effect. Exceptions are swallowed, leaving the manager's
 * previous box in place. The Parcel form holds the base part plus the box.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.TreasureBoxBean;
import com.bralefen.manager.TreasureBoxManager;

import org.json.JSONObject;

public class PushTreasureBoxBean extends BasePushMessage {
    public final static String TAG = "PushTreasureBoxBean";
    public TreasureBoxBean treasureBoxBean;

    @Override
    public void parse(JSONObject extra) {
        super.parse(extra);
        try{
            if(extra!=null){
                // "keys" holds JSON text rather than a nested object. An empty or missing value
                // skips both the decode and the manager update.
                String keys = extra.optString("keys");
                if(!TextUtils.isEmpty(keys)){
                    treasureBoxBean = JSONUtils.fromJson(TreasureBoxBean.class, keys);
                    // The manager gets whatever fromJson returned, including null.
                    TreasureBoxManager.getInstance().treasureBox = treasureBoxBean;
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.treasureBoxBean, flags);
    }

    public PushTreasureBoxBean() {
    }

    /**
     * Mirrors writeToParcel: the base part first, then the box.
     */
    protected PushTreasureBoxBean(Parcel in) {
        super(in);
        this.treasureBoxBean = in.readParcelable(TreasureBoxBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushTreasureBoxBean> CREATOR = new Parcelable.Creator<PushTreasureBoxBean>() {
        @Override
        public PushTreasureBoxBean createFromParcel(Parcel source) {
            return new PushTreasureBoxBean(source);
        }

        @Override
        public PushTreasureBoxBean[] newArray(int size) {
            return new PushTreasureBoxBean[size];
        }
    };
}
