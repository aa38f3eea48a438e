/*
 * Push message for a comment event that carries several related people and objects both as raw
 * JSON strings and as decoded beans. parse reads the plain fields, then each nested object's text,
 * decoding each non-empty one; the operator's uid, when present, becomes sendUserId. convert
 * redoes only the decoding from the stored strings, so the beans can be rebuilt from an instance
 * that holds just the text fields. getGiftText builds a display line from the operator and the
 * comments field.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.QuoteBean;

import org.json.JSONObject;

public class PushCommentBean extends BasePushMessage {

    /**
     * Compared against content elsewhere; not referenced by the code in this class.
     */
    public static final String CONTENT_GIFT = "1";

    public String relateid;

    public int type;

    public String image;

    public String content;
    public String authorJson;
    public AuchorBean author;

    public String operatorJson;
    public AuchorBean operator;

    public String rid;

    public String comments;

    public String quoteJson;
    public QuoteBean quote;

    public String title;

    public String creatime;
    public String originJson;
    public CommenOriginBean origin;

    public String first_id;

    /**
     * Returns null unless content is non-empty and operator was decoded; otherwise the verified
     * name is joined directly to comments with no separator, e.g. "Ann" and " sent a rose" give
     * "Ann sent a rose".
     */
    public String getGiftText() {
        if (!TextUtils.isEmpty(content) && operator != null) {
            return operator.getVerifiedName() + comments;
        }
        return null;
    }

    /**
     * Unlike parse, this does not call the base convert and reads no JSON fields, only the four
     * stored strings.
     */
    @Override
    public void convert() {
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }
        if (!TextUtils.isEmpty(operatorJson)) {
            operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
        }
        // An operator with an empty uid leaves the sendUserId already set by the envelope
        // unchanged.
        if (operator != null && !TextUtils.isEmpty(operator.uid)) {
            sendUserId = operator.uid;
        }
        if (!TextUtils.isEmpty(quoteJson)) {
            quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
        }
        if (!TextUtils.isEmpty(originJson)) {
            origin = JSONUtils.fromJson(CommenOriginBean.class, originJson);
        }
    }

    @Override
    public void parse(JSONObject mPushJson) {
        super.parse(mPushJson);
        relateid = mPushJson.optString("relateid");
        type = mPushJson.optInt("type");
        image = mPushJson.optString("image");
        content = mPushJson.optString("content");
        title = mPushJson.optString("title");
        rid = mPushJson.optString("rid");
        comments = mPushJson.optString("comments");
        first_id = mPushJson.optString("first_id");
        creatime = mPushJson.optString("creatime");
        // optString returns a nested object's JSON text, or the empty string when the key is
        // missing, in which case no decoding is attempted.
        authorJson = mPushJson.optString("author");
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }
        operatorJson = mPushJson.optString("operator");
        if (!TextUtils.isEmpty(operatorJson)) {
            operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
        }
        if (operator != null && !TextUtils.isEmpty(operator.uid)) {
            sendUserId = operator.uid;
        }
        quoteJson = mPushJson.optString("quote");
        if (!TextUtils.isEmpty(quoteJson)) {
            // Decoding failures for quote and origin are caught and printed, so a bad nested
            // object leaves that bean null while the rest of parse continues.
            try {
                quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        originJson = mPushJson.optString("origin");
        if (!TextUtils.isEmpty(originJson)) {
            try {
                origin = JSONUtils.fromJson(CommenOriginBean.class, originJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nested object is written as both its JSON text and its parcelable form. The Parcel
     * constructor must read all 17 values after the base data in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.authorJson);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.operatorJson);
        dest.writeParcelable(this.operator, flags);
        dest.writeString(this.rid);
        dest.writeString(this.comments);
        dest.writeString(this.quoteJson);
        dest.writeParcelable(this.quote, flags);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
        dest.writeString(this.originJson);
        dest.writeParcelable(this.origin, flags);
        dest.writeString(this.first_id);
    }

    public PushCommentBean() {
    }

    protected PushCommentBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.content = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.operatorJson = in.readString();
        this.operator = in.readParcelable(AuchorBean.class.getClassLoader());
        this.rid = in.readString();
        this.comments = in.readString();
        this.quoteJson = in.readString();
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
        this.originJson = in.readString();
        this.origin = in.readParcelable(CommenOriginBean.class.getClassLoader());
        this.first_id = in.readString();
    }

    public static final Parcelable.Creator<PushCommentBean> CREATOR = new Parcelable.Creator<PushCommentBean>() {
        @Override
        public PushCommentBean createFromParcel(Parcel source) {
            return new PushCommentBean(source);
        }

        @Override
        public PushCommentBean[] newArray(int size) {
            return new PushCommentBean[size];
        }
    };
}
