/*
 * Parses room join messages of type 10 and 16, and tourist entries of type 193, into an author
 * bean plus display spans. For types 10 and 16 it reads the join metadata and parses the author.
 * It then fills the main span wrapper with author and knight data and the tail wrapper with
 * location and greeting spans. Type 193 builds a level-1 author from the tourist label. parse
 * succeeds only when an author bean exists at the end. The getters serve IJoinQuit, and the parcel
 * code carries a subset of the fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.DisplayUidInfoBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.LocationBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.wrapper.BaseSpannableImp;
import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.livespan.spankind.globle.SettingConstants;
import com.bralefen.livespan.spankind.kinds.MemberJoinGreetSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatJoinQuit extends BaseChatText implements IJoinQuit {
	public String joinFrom;
	public boolean is_room_admin;
	public String NewJoinFrom;
	public int watches;
	public UserEntryLabel userEntryLabel;
	public String channelTag;
	public TouristUserLabel mTouristUserLabel;
	public String settings;
	public String user_location;
	private static final String TAG = "ChatJoinQuit";

	public ChatJoinQuit() {
	}

	@Override
	public AuchorBean getAuchorBean() {
		return mAuthorBean;
	}

	@Override
	public int getWatches() {
		// Reports the larger of the two counts, so watches 120 with memberCount 150 gives 150.
		return Math.max(watches, memberCount);
	}

	@Override
	public int getMemberCount() {
		return memberCount;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getRelateid() {
		return mRelateId;
	}

    @Override
	protected boolean parse(JSONObject jsonObject) {
		try {
            if (type == 10) {
                joinFrom = jsonObject.optString("join_from");
                NewJoinFrom = jsonObject.optString("new_join_from");
                is_room_admin = jsonObject.optBoolean("is_room_admin");
                watches = jsonObject.optInt("watches");
                user_location = jsonObject.optString("user_location");
                settings = jsonObject.optString("settings");
                channelTag = jsonObject.optString("channelTag");
                mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
                // Inside the type 10 branch this condition always holds; only type 10 messages get
                // uid animation support.
                if (type == 10 && mAuthorBean != null && mAuthorBean.display_uid_info != null) {
                    mAuthorBean.display_uid_info.setSupportUidAni(true);
                }

                // Only the exact settings value autoinvite marks the author as invited.
                if (mAuthorBean != null && "autoinvite".equals(settings)) {
                    mAuthorBean.isInvite = true;
                }
			
				// Copied only when positive, so a missing watches field (read as 0) leaves the
				// author's own value unchanged.
				if (mAuthorBean != null && watches > 0) {
					mAuthorBean.watches = watches;
				}

				// Created only when absent, so a wrapper that already exists is kept and receives
				// the new spans.
				if (mBaseSpannableImp==null) {

					mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();

				}

                if (mAuthorBean != null) {
                    SpanBean spanBean = new SpanBean();
                    // The same author bean is registered under two keys, with the author's knight
                    // under a third when present; the wrapper renders the message from these keys.
                    spanBean.setData(66, mAuthorBean);
                    spanBean.setData(73, mAuthorBean);
                    if (mAuthorBean.spanKnight != null) {
                        spanBean.setData(67, mAuthorBean.spanKnight);
                    }
                    mBaseSpannableImp.applySpans(spanBean);
                    // A positive contribute_rank replaces the author's rank; zero or negative
                    // leaves it as it was.
                    if (mAuthorBean.contribute_rank>0) {
                        mAuthorBean.rank = mAuthorBean.contribute_rank;
                    }
                }

				// optString returns an empty string for a missing key, so the knight span is
				// applied only when the field is present. It uses the same key as spanKnight above
				// and is applied after it.
				String knightJson = jsonObject.optString("knight");
				if(!TextUtils.isEmpty(knightJson))
				{
					KnightBean knightBean = KnightBean.parseFromChatJson(knightJson);
					SpanBean span=new SpanBean();
					span.setData(67,knightBean);
					mBaseSpannableImp.applySpans(span);
				}

				if (!TextUtils.isEmpty(user_location)) {
					// Rewrites the stored field itself, so user_location holds the prefixed text
					// from here on.
					user_location = "Ta来自"+user_location;
					// The tail wrapper comes from buildTailWrapper(false) when a location is present, otherwise from
					// buildTailWrapper(true) below; whichever is made first is kept.
					if (mBaseSpannableImpTail==null) {
						mBaseSpannableImpTail = SpanArrayWrapperBuilder.buildTailWrapper(false);
					}
					LocationBean authorBean = new LocationBean(user_location);
					SpanBean spanBean = new SpanBean();
					spanBean.setData(68,authorBean);
					mBaseSpannableImpTail.applySpans(spanBean);
				}

				// Driven by a shared static setting, not by the message, so all join messages
				// parsed while it is on get the greeting tail.
				if (SettingConstants.isMemberJoinGreet) {
					if (mBaseSpannableImpTail==null) {
						mBaseSpannableImpTail = SpanArrayWrapperBuilder.buildTailWrapper(true);
					}
					// The greeting span is added only to a SpanArrayWrapper, but the author data
					// below is applied to the tail wrapper in both cases.
					if (mBaseSpannableImpTail instanceof SpanArrayWrapper) {
						((SpanArrayWrapper) mBaseSpannableImpTail).addSpan(new MemberJoinGreetSetting());
					}
					SpanBean spans = new SpanBean();
					spans.setData(70, this.mAuthorBean);
					mBaseSpannableImpTail.applySpans(spans);
				}

				JSONObject userEntryLabelObject = jsonObject.optJSONObject("userEntryLabel");
				if (userEntryLabelObject!=null) {
					userEntryLabel = JSONUtils.fromJson(UserEntryLabel.class,userEntryLabelObject.toString());
				}
			}else if (type == 16) {
                joinFrom = jsonObject.optString("join_from");
                NewJoinFrom = jsonObject.optString("new_join_from");
                is_room_admin = jsonObject.optBoolean("is_room_admin");
                watches = jsonObject.optInt("watches");
                user_location = jsonObject.optString("user_location");
                settings = jsonObject.optString("settings");
                channelTag = jsonObject.optString("channelTag");
                mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
				// type is 16 in this branch, so this block never runs.
				if (type == 10 && mAuthorBean != null && mAuthorBean.display_uid_info != null) {
					mAuthorBean.display_uid_info.setSupportUidAni(true);
				}

				if (mAuthorBean != null && "autoinvite".equals(settings)) {
					mAuthorBean.isInvite = true;
                }

                if (mAuthorBean != null && watches > 0) {
                    mAuthorBean.watches = watches;
				}

				if (mBaseSpannableImp == null) {

					mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();

				}

                if (mAuthorBean != null) {
                    SpanBean spanBean = new SpanBean();
                    spanBean.setData(66, mAuthorBean);
                    spanBean.setData(73, mAuthorBean);
                    if (mAuthorBean.spanKnight != null) {
                        spanBean.setData(67, mAuthorBean.spanKnight);
                    }
                    mBaseSpannableImp.applySpans(spanBean);
                    if (mAuthorBean.contribute_rank > 0) {
                        mAuthorBean.rank = mAuthorBean.contribute_rank;
                    }
				}

				String knightJson = jsonObject.optString("knight");
				if (!TextUtils.isEmpty(knightJson)) {
					KnightBean knightBean = KnightBean.parseFromChatJson(knightJson);
					SpanBean span = new SpanBean();
					span.setData(67, knightBean);
					mBaseSpannableImp.applySpans(span);
				}

				if (!TextUtils.isEmpty(user_location)) {
					user_location = "Ta来自" + user_location;
					if (mBaseSpannableImpTail == null) {
						mBaseSpannableImpTail = SpanArrayWrapperBuilder.buildTailWrapper(false);
					}
					LocationBean authorBean = new LocationBean(user_location);
					SpanBean spanBean = new SpanBean();
					spanBean.setData(68, authorBean);
					mBaseSpannableImpTail.applySpans(spanBean);
				}

				if (SettingConstants.isMemberJoinGreet) {
					if (mBaseSpannableImpTail == null) {
						mBaseSpannableImpTail = SpanArrayWrapperBuilder.buildTailWrapper(true);
					}
					if (mBaseSpannableImpTail instanceof SpanArrayWrapper) {
						((SpanArrayWrapper) mBaseSpannableImpTail).addSpan(new MemberJoinGreetSetting());
					}
					SpanBean spans = new SpanBean();
					spans.setData(70, this.mAuthorBean);
					mBaseSpannableImpTail.applySpans(spans);
				}

				JSONObject userEntryLabelObject = jsonObject.optJSONObject("userEntryLabel");
				if (userEntryLabelObject != null) {
					userEntryLabel = JSONUtils.fromJson(UserEntryLabel.class, userEntryLabelObject.toString());
				}
			} else if (type == 193) {
				mAuthorBean = new AuchorBean();
				mTouristUserLabel = TouristUserLabel.parse(jsonObject);
				mAuthorBean.level = 1;//游客默认1级
				mAuthorBean.nickname = mTouristUserLabel.nickname;
			}
			// An author bean exists here for type 10 or 16 when parseAuchorBean returned one, and
			// always for type 193.
			if (mAuthorBean!=null) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Holds a tourist's entry data; watches is kept as a string here, unlike the int field in the
	 * enclosing class.
	 */
	public static class TouristUserLabel implements Parcelable {
		public String liveid;
		public String userid;
		public String nickname;
		public String watches;
		public int level;
		public String join_from;//加入页面
		public String new_join_from;//加入页面
		public String userLabel;
		public String authorLabel;

		public TouristUserLabel() {
		}

		/**
		 * Returns null only for null input; otherwise the return inside finally hands back the
		 * label even after an exception, with fields read before the failure kept and later ones
		 * left null or 0.
		 */
		public static TouristUserLabel parse(JSONObject jsonObject) {
			if (jsonObject == null) {
				return null;
			}
			TouristUserLabel mTouristUserLabel = new TouristUserLabel();
			try {
				mTouristUserLabel.liveid = jsonObject.optString("liveid");
				mTouristUserLabel.userid = jsonObject.optString("userid");
				mTouristUserLabel.nickname = jsonObject.optString("nickname");
				mTouristUserLabel.watches = jsonObject.optString("watches");
				mTouristUserLabel.level = jsonObject.optInt("level");
				mTouristUserLabel.join_from = jsonObject.optString("join_from");
				mTouristUserLabel.new_join_from = jsonObject.optString("new_join_from");
				mTouristUserLabel.userLabel = jsonObject.optString("userLabel");
				mTouristUserLabel.authorLabel = jsonObject.optString("authorLabel");
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				return mTouristUserLabel;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.liveid);
			dest.writeString(this.userid);
			dest.writeString(this.nickname);
			dest.writeString(this.watches);
			dest.writeInt(this.level);
			dest.writeString(this.join_from);
			dest.writeString(this.new_join_from);
			dest.writeString(this.userLabel);
			dest.writeString(this.authorLabel);
		}

		protected TouristUserLabel(Parcel in) {
			this.liveid = in.readString();
			this.userid = in.readString();
			this.nickname = in.readString();
			this.watches = in.readString();
			this.level = in.readInt();
			this.join_from = in.readString();
			this.new_join_from = in.readString();
			this.userLabel = in.readString();
			this.authorLabel = in.readString();
		}

		public static final Parcelable.Creator<TouristUserLabel> CREATOR = new Parcelable.Creator<TouristUserLabel>() {
			@Override
			public TouristUserLabel createFromParcel(Parcel source) {
				return new TouristUserLabel(source);
			}

			@Override
			public TouristUserLabel[] newArray(int size) {
				return new TouristUserLabel[size];
			}
		};
	}

	@Override
	public String toString() {
		// Covers the base fields and the join fields, but leaves out settings, channelTag,
		// user_location and both label objects.
		return "ChatJoinQuit{" +
				"mChatText=" + mChatText +
				", action=" + action +
				", mRelateId='" + mRelateId + '\'' +
				", type=" + type +
				", time=" + time +
				", mAuthorBean=" + mAuthorBean +
				", roomId='" + roomId + '\'' +
				", errno=" + errno +
				", errmsg='" + errmsg + '\'' +
				", memberCount=" + memberCount +
				", text='" + text + '\'' +
				", sync='" + sync + '\'' +
				", version=" + version +
				", _id=" + _id +
				", prasetime=" + prasetime +
				", eventtime=" + eventtime +
				", joinFrom='" + joinFrom + '\'' +
				", new_join_from='" + NewJoinFrom + '\'' +
				", watches=" + watches +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// channelTag, settings and user_location are not written, so an instance rebuilt from a
		// parcel has them null; the constructor reads the other fields in this same order.
		dest.writeString(this.joinFrom);
		dest.writeByte(this.is_room_admin ? (byte) 1 : (byte) 0);
		dest.writeString(this.NewJoinFrom);
		dest.writeInt(this.watches);
		dest.writeParcelable(this.userEntryLabel, flags);
		dest.writeParcelable(this.mTouristUserLabel,flags);
	}

	protected ChatJoinQuit(Parcel in) {
		super(in);
		this.joinFrom = in.readString();
		this.is_room_admin = in.readByte() != 0;
		this.NewJoinFrom = in.readString();
		this.watches = in.readInt();
		this.userEntryLabel = in.readParcelable(UserEntryLabel.class.getClassLoader());
		this.mTouristUserLabel = in.readParcelable(TouristUserLabel.class.getClassLoader());
	}

	public static final Creator<ChatJoinQuit> CREATOR = new Creator<ChatJoinQuit>() {
		@Override
		public ChatJoinQuit createFromParcel(Parcel source) {
			return new ChatJoinQuit(source);
		}

		@Override
		public ChatJoinQuit[] newArray(int size) {
			return new ChatJoinQuit[size];
		}
	};

	/**
	 * Filled through JSONUtils.fromJson from the userEntryLabel object; its parcel form writes
	 * label before type, and the constructor reads them in that order.
	 */
	public static class UserEntryLabel implements Parcelable {
        public int type;
        public String label;

        public UserEntryLabel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.label);
            dest.writeInt(this.type);
        }

        protected UserEntryLabel(Parcel in) {
            this.label = in.readString();
            this.type = in.readInt();
        }

        public static final Parcelable.Creator<UserEntryLabel> CREATOR = new Parcelable.Creator<UserEntryLabel>() {
            @Override
            public UserEntryLabel createFromParcel(Parcel source) {
                return new UserEntryLabel(source);
            }

            @Override
            public UserEntryLabel[] newArray(int size) {
                return new UserEntryLabel[size];
            }
        };
    }

}
