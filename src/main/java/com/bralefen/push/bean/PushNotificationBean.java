/*
 * Push message about a related item. parse reads the flat fields from the push extra JSON and
 * keeps the raw "operator" and "origin" JSON text. It then decodes that text into an author object
 * and an origin object. When the decoded author has a non-empty uid, that uid becomes the
 * inherited sendUserId. convert repeats the decoding from the kept strings, so the objects can be
 * rebuilt from the text fields alone. The Parcel constructor reads this type's fields in exactly
 * the order writeToParcel writes them, after the base class has handled its own part.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushNotificationBean extends BasePushMessage {
    /**
     * 关联的id
     */
    public String relateid;

    /**
     * Read with optInt, so it is 0 when the key is missing; the shown code gives its values no
     * meaning.
     */
    public int type;

    /**
     * 图片url
     */
    public String image;

    /**
     * 内容
     */
    public String content;

    /**
     * 用户json
     */
    public String authorJson;

    /**
     * 对应的用户对象
     */
    public AuchorBean author;

    /**
     * title
     */
    public String title;

    /**
     * 创建的时间
     */
    public String creatime;
    /**
     * 原文json
     */
    public String orignJson;

    /**
     * Decoded from orignJson only when that text is non-empty; otherwise it keeps its earlier
     * value, which is null on a fresh bean.
     */
    public CommenOriginBean orign;

    /**
     * 转载id
     */
    public String repostid;




    /**
     * Decodes only when the JSON text is non-empty, so an absent field leaves author or orign as
     * they were. sendUserId is overwritten only when the decoded author has a non-empty uid.
     */
    @Override
    public void convert() {
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            sendUserId = author.uid;
        }

        if (!TextUtils.isEmpty(orignJson)) {
            orign = JSONUtils.fromJson(CommenOriginBean.class, orignJson);
        }
    }

    /**
     * Joins the author's verified name and the content with no separator. It returns null whenever
     * content is empty, even if a name exists. Example: verified name "abc" and content "liked"
     * give "abcliked"; no author and content "liked" give "liked".
     */
    public String getAccumulateText() {
        String result = "";
        if (author != null && author.getVerifiedName() != null) {
            result += author.getVerifiedName();
        }
        if (!TextUtils.isEmpty(content)) {
            return result + content;
        } else {
            return null;
        }
    }

    @Override
    public void parse(JSONObject extra) {
        // The base class reads its shared fields from the same object before the fields specific
        // to this type are read.
        super.parse(extra);

        // optString gives "" and optInt gives 0 for missing keys, so a missing key never leaves
        // these fields null.
        relateid = extra.optString("relateid");
        type = extra.optInt("type");
        title = extra.optString("title");
        creatime = extra.optString("creatime");
        image = extra.optString("image");
        content = extra.optString("content");
        // The author arrives under the key "operator"; its raw text is kept so convert can decode
        // it again later.
        authorJson = extra.optString("operator");
        // Unlike in convert, this decodes without an emptiness check; the null check that follows
        // handles a null result.
        author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            sendUserId = author.uid;
        }
        orignJson = extra.optString("origin");
        if (!TextUtils.isEmpty(orignJson)) {
            orign = JSONUtils.fromJson(CommenOriginBean.class, orignJson);
        }
        repostid = extra.optString("repostid");
    }

    @Override
    public String toString() {
        // Debug text only; content, orign and repostid are left out.
        return "PushNotificationBean{" +
                "relateid='" + relateid + '\'' +
                ", type=" + type +
                ", image='" + image + '\'' +
                ", authorJson='" + authorJson + '\'' +
                ", author=" + author +
                ", title='" + title + '\'' +
                ", creatime='" + creatime + '\'' +
                '}';
    }

    /**
     * The Android Parcel machinery uses this to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PushNotificationBean> CREATOR = new Parcelable.Creator<PushNotificationBean>() {
        @Override
        public PushNotificationBean createFromParcel(Parcel source) {
            return new PushNotificationBean(source);
        }

        @Override
        public PushNotificationBean[] newArray(int size) {
            return new PushNotificationBean[size];
        }
    };

    public PushNotificationBean() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first; the Parcel constructor calls super(in) first to match.
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.authorJson);
        // Nested parcelables go out with the same flags. The reading side passes the concrete
        // class's loader so the matching Creator can be found.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
        dest.writeString(this.orignJson);
        dest.writeParcelable(this.orign, flags);
        dest.writeString(this.repostid);
    }

    /**
     * Reads must mirror writeToParcel field for field. A new field has to be added at the same
     * position in both methods.
     */
    protected PushNotificationBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.content = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
        this.orignJson = in.readString();
        this.orign = in.readParcelable(CommenOriginBean.class.getClassLoader());
        this.repostid = in.readString();
    }
}
