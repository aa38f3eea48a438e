/*
 * Parcelable data holders for one user's profile: the wrapper carries a single User, and User
 * bundles display strings, a follow flag, a list of Feed media entries, a SecretNum pair of
 * counts, a BarStarInfo and a Users.LockInfo. Each class writes its fields to a Parcel in a fixed
 * order, and its protected Parcel constructor reads them back in that same order. The CREATOR
 * objects let the Android framework rebuild single instances and arrays. Nested objects and lists
 * go through writeParcelable and writeTypedList, so a null field comes back as null.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.heartstar.BarStarInfo;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * “他”/“她”信息
 */
public class UserInfo extends BaseBean{
	/**
	 * The only state this wrapper adds to BaseBean; it is parcelled right after the base fields
	 * and may be null, in which case it reads back as null.
	 */
	public User user;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class writes its fields first and the Parcel constructor calls super(in) before
		// reading user; a parcel carries no field names, so if these two orders drift apart every
		// later read is shifted.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.user, flags);
	}

	public UserInfo() {
	}

	protected UserInfo(Parcel in) {
		super(in);
		// The class loader lets readParcelable find the nested User class and its CREATOR while
		// unmarshalling.
		this.user = in.readParcelable(User.class.getClassLoader());
	}

	/**
	 * The framework uses this to rebuild UserInfo objects and arrays; it only delegates to the
	 * protected Parcel constructor.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}
	};

	@Override
	public int describeContents() {
		// Zero tells the framework that the flattened data holds no file descriptors.
		return 0;
	}


    /**
     * A pair of counts written as two ints, known then total; nothing here keeps known at or below
     * total.
     */
    public static class SecretNum implements Parcelable {
        public int known;//我知道多少
        public int total;//一共多少


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.known);
            dest.writeInt(this.total);
        }

        public SecretNum() {
        }

        protected SecretNum(Parcel in) {
            this.known = in.readInt();
            this.total = in.readInt();
        }

        public static final Creator<SecretNum> CREATOR = new Creator<SecretNum>() {
            @Override
            public SecretNum[] newArray(int size) {
                return new SecretNum[size];
            }

            @Override
            public SecretNum createFromParcel(Parcel source) {
                return new SecretNum(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class Feed implements Parcelable{
        /**
         * Values the type field can hold; nothing in this class checks type against them, so any
         * int is parcelled unchanged.
         */
        public static final int TYPE_IMAGE=3;
        public static final int TYPE_VIDEO=4;

        public int type;
        public String mp4;
        public String image;
        public String watermark;
        public int width;
        public int height;

        public Feed() {
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is type, mp4, image, watermark, width, height, and Feed(Parcel) must read
            // in exactly that order.
            dest.writeInt(this.type);
            dest.writeString(this.mp4);
            dest.writeString(this.image);
            dest.writeString(this.watermark);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        protected Feed(Parcel in) {
            this.type = in.readInt();
            this.mp4 = in.readString();
            this.image = in.readString();
            this.watermark = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Creator<Feed> CREATOR = new Creator<Feed>() {
            @Override
            public Feed[] newArray(int size) {
                return new Feed[size];
            }

            @Override
            public Feed createFromParcel(Parcel source) {
                return new Feed(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Profile of one user, separate from Users.User, though it uses Users.LockInfo for its lock
     * state.
     */
    public static class User implements Parcelable {
        public String avatar;
        public String msg;//一句话
        public String nickname;
        public String gender;
        public String uid;

        public boolean followed;
        public String location;

        public int wine_rate;//酒局数
        public List<Feed> feed;

        public Users.LockInfo lock_info;
        public SecretNum secret;
        public BarStarInfo star_info;



        public String getGenderStr(){
            // Case-insensitive: "m" or "M" gives 他, "f" or "F" gives 她, and anything else,
            // including null, gives Ta, because equalsIgnoreCase returns false for a null
            // argument.
            if ("m".equalsIgnoreCase(gender)) {
                return "他";
            } else if ("f".equalsIgnoreCase(gender)) {
                return "她";
            } else {
                return "Ta";
            }
        }

        public User() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes do not follow declaration order: secret and star_info go before lock_info,
            // and User(Parcel) reads them in that same order.
            dest.writeString(this.avatar);
            dest.writeString(this.msg);
            dest.writeString(this.nickname);
            dest.writeString(this.gender);
            dest.writeString(this.uid);
            dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
            dest.writeString(this.location);
            dest.writeInt(this.wine_rate);
            // writeTypedList flattens each Feed with Feed.writeToParcel; a null list reads back as
            // null, not as an empty list.
            dest.writeTypedList(this.feed);
            dest.writeParcelable(this.secret, flags);
            dest.writeParcelable(this.star_info, flags);
            dest.writeParcelable(this.lock_info, flags);
        }

        protected User(Parcel in) {
            this.avatar = in.readString();
            this.msg = in.readString();
            this.nickname = in.readString();
            this.gender = in.readString();
            this.uid = in.readString();
            // One byte stands for the boolean; any nonzero value reads back as true.
            this.followed = in.readByte() != 0;
            this.location = in.readString();
            this.wine_rate = in.readInt();
            this.feed = in.createTypedArrayList(Feed.CREATOR);
            this.secret = in.readParcelable(SecretNum.class.getClassLoader());
            this.star_info = in.readParcelable(BarStarInfo.class.getClassLoader());
            this.lock_info = in.readParcelable(Users.LockInfo.class.getClassLoader());
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User[] newArray(int size) {
                return new User[size];
            }

            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
