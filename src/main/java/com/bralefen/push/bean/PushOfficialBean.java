/*
 * Push message for an official notice. parse reads title, contents, scheme, time, type and status
 * fields from the push extra JSON. It keeps the "sender" JSON text and decodes it into a sender
 * object; a non-empty sender uid becomes the inherited sendUserId. It also fills the inherited
 * batchid and silence values and sets mnID from the hash of the trace id. convert decodes the
 * sender again from senderJson, logging instead of throwing on failure. Parceling writes the base
 * part first and then this type's fields in a fixed order that the Parcel constructor repeats.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushOfficialBean extends BasePushMessage {
    /**
     * parse never sets this; it only travels through toString and the Parcel.
     */
    public int action;
    public String senderJson;
    public AuchorBean sender;

    public String title;

    public String contents;

    public String scheme;

    public String creatime;

    public int innertype;

    public int status;

    public String cover;

    /**
     * Any exception from decoding is caught, printed and logged with the "findlastbean error0"
     * prefix, so a bad senderJson does not propagate to the caller.
     */
    @Override
    public void convert() {
        try {
            if (!TextUtils.isEmpty(senderJson)) {
                sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
            }
            if (sender != null && !TextUtils.isEmpty(sender.uid)) {
                sendUserId = sender.uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManagerLite.getInstance().d("findlastbean error0: " + e.toString());
        }
    }

    @Override
    public void parse(JSONObject extra) {
        super.parse(extra);
        title = extra.optString("title");

        contents = extra.optString("contents");

        scheme = extra.optString("scheme");
        // optString returns the text "null" for a JSON null value, so that case becomes an empty
        // scheme.
        if ("null".equals(scheme)) {
            scheme = "";
        }
        creatime = extra.optString("creatime");
        innertype = extra.optInt("innertype");

        status = extra.optInt("status");

        cover = extra.optString("cover");

        senderJson = extra.optString("sender");
        // batchid and silence are inherited fields; silence reads false when the key is missing.
        batchid = extra.optString("batchid");
        silence = extra.optBoolean("silence");
        if (!TextUtils.isEmpty(senderJson)) {
            sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
        }
        if (sender != null && !TextUtils.isEmpty(sender.uid)) {
            sendUserId = sender.uid;
        }
        // The id is the hash of the inherited trace id, so two messages with equal trace ids get
        // the same mnID.
        mnID = mTraceid.hashCode();
    }

    @Override
    public String toString() {
        // Debug text only; cover is not included.
        return "PushOfficialBean{" +
                "action=" + action +
                ", senderJson='" + senderJson + '\'' +
                ", innertype=" + innertype +
                ", status=" + status +
                ", sender=" + sender +
                ", title='" + title + '\'' +
                ", contents='" + contents + '\'' +
                ", scheme='" + scheme + '\'' +
                ", creatime='" + creatime + '\'' +
                ", silence='" + silence + '\'' +
                '}';
    }

    public static final Parcelable.Creator<PushOfficialBean> CREATOR = new Parcelable.Creator<PushOfficialBean>() {
        @Override
        public PushOfficialBean createFromParcel(Parcel source) {
            return new PushOfficialBean(source);
        }

        @Override
        public PushOfficialBean[] newArray(int size) {
            return new PushOfficialBean[size];
        }
    };

    public PushOfficialBean() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.action);
        dest.writeString(this.senderJson);
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.title);
        dest.writeString(this.contents);
        dest.writeString(this.scheme);
        dest.writeString(this.creatime);
        dest.writeInt(this.innertype);
        dest.writeInt(this.status);
        dest.writeString(this.cover);
    }

    protected PushOfficialBean(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.senderJson = in.readString();
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.contents = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readString();
        this.innertype = in.readInt();
        this.status = in.readInt();
        this.cover = in.readString();
    }
}
