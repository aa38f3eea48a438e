/*
 * Parses a connection chat message: identifiers, optional master and slave lists under "link",
 * guest and author users, a relay, a connect id and pk settings under "extra". Each user is read
 * twice from the same JSON text, once into an AuchorBean and once by getKnightSpann, which copies
 * the nested "knight" object into a KnightBean stored as spanKnight. A notice span wrapper is
 * built lazily and given mAuthorBean when that is set. Parceling carries a subset of the fields in
 * one fixed order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import java.util.List;

import org.json.JSONObject;

public class ChatLink extends BaseChatText {
	public String sn;
	public List<MasterLink> masterList;
	public List<SlaveLink> slaveList;
	public AuchorBean author;
	public boolean rand_pk;
	public boolean pk;
	public String connectid;

	public String liveid;
	public String position;
	public String linkid;
	public String is_link_sn;
	public String pk_method;

	public AuchorBean guest;
	public Relay relay;

    /**
     * Returns a bean in every case, left empty when the string is empty, has no "knight" object or
     * fails to parse; {"knight":{"clubName":"A"}} yields clubName "A" and empty strings for both
     * icon fields, since optString defaults to "".
     */
    private final KnightBean getKnightSpann(String json){
        KnightBean knightInfo = new KnightBean();
        try {
            if( !TextUtils.isEmpty(json) ){
                JSONObject root = new JSONObject(json);

                JSONObject knight = root.optJSONObject("knight");
                if( knight != null ){
                    knightInfo.clubName = knight.optString("clubName");
                    knightInfo.levelIcon = knight.optString("levelIcon");
                    knightInfo.levelIconColor = knight.optString("levelIconColor");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        } catch (Throwable e) {
            // errors are swallowed as well; the partly filled bean is returned
        }

        return knightInfo;
    }

	@Override
	protected boolean parse(JSONObject json) {
		try {
			this.liveid = json.optString("liveid");
			// Missing keys become empty strings here, the same result optString gives liveid
			// without an explicit default.
			this.sn = json.optString("sn", "");
			this.position = json.optString("position", "");
			this.linkid = json.optString("linkid", "");
			this.is_link_sn = json.optString("is_link_sn", "");

			JSONObject link = json.optJSONObject("link");
			if (link != null) {
				// getString returns the array's JSON text, which JSONUtils then reads as an array
				// of the given element type.
				if (link.has("master")) {
					this.masterList = JSONUtils.fromJsonArray(MasterLink[].class, link.getString("master"));
				}
				if (link.has("slave")) {
					this.slaveList = JSONUtils.fromJsonArray(SlaveLink[].class, link.getString("slave"));
				}
			}
			if(json.has("guest")) {
				this.guest = JSONUtils.fromJson(AuchorBean.class, json.getString("guest"));
                // If JSONUtils yields null for the guest, this assignment throws and parse returns
                // false through the catch below.
                this.guest.spanKnight = getKnightSpann(json.getString("guest"));
			}
			if(json.has("author")) {
				this.author = JSONUtils.fromJson(AuchorBean.class, json.getString("author"));
                this.author.spanKnight = getKnightSpann(json.getString("author"));
			}
			if(json.has("relay")) {
				this.relay = JSONUtils.fromJson(Relay.class, json.getString("relay"));
			}
			if(json.has("connectid")) {
				this.connectid = json.optString("connectid");
			}
			if(json.has("extra")) {
				JSONObject extra = json.optJSONObject("extra");
				if(extra!=null){
					this.pk = extra.optBoolean("pk",false);
					// rand_pk is filled from the "rank_pk" key; both flags default to false when
					// missing.
					this.rand_pk = extra.optBoolean("rank_pk",false);
					this.pk_method= extra.optString("pk_method");
				}
			}
            // The wrapper is created even when no author is set, so later span code finds it
            // non-null.
            if (mBaseSpannableImp == null) {
                mBaseSpannableImp = SpanArrayWrapperBuilder.buildNoticeWrapper();
            }
            if (mAuthorBean != null) {
                SpanBean name = new SpanBean();
                name.setData(66, mAuthorBean);
                name.setData(73, mAuthorBean);
                name.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.applySpans(name);
            }
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor exactly; masterList, slaveList, guest and
		// pk_method are not carried, so they are null after unparceling.
		dest.writeString(this.liveid);
		dest.writeString(this.sn);
		dest.writeString(this.position);
		dest.writeString(this.linkid);
		dest.writeString(this.is_link_sn);
		dest.writeParcelable(this.author, flags);
		dest.writeParcelable(this.relay, flags);
		dest.writeString(this.connectid);
		// Booleans travel as single bytes, and the reader treats any non-zero byte as true.
		dest.writeByte(this.pk ? (byte) 1 : (byte) 0);
		dest.writeByte(this.rand_pk ? (byte) 1 : (byte) 0);
	}

	public ChatLink() {
	}

	protected ChatLink(Parcel in) {
		this.liveid = in.readString();
		this.sn = in.readString();
		this.position = in.readString();
		this.linkid = in.readString();
		this.is_link_sn = in.readString();
		this.author = in.readParcelable(AuchorBean.class.getClassLoader());
		this.relay = in.readParcelable(Relay.class.getClassLoader());
		this.connectid = in.readString();
		this.pk = in.readByte() != 0;
		this.rand_pk = in.readByte() != 0;
	}

	public static final Parcelable.Creator<ChatLink> CREATOR = new Parcelable.Creator<ChatLink>() {
		@Override
		public ChatLink createFromParcel(Parcel source) {
			return new ChatLink(source);
		}

		@Override
		public ChatLink[] newArray(int size) {
			return new ChatLink[size];
		}
	};
}
