/*
 * Holds a tree of BaseBean sections: base stats, cover rows, a gift ranking, a sender ranking,
 * improvement items, banner cards and share details. Each section is a nested bean with its own
 * ListItem rows, and most also carry a Target of text and url. Each type copies itself through an
 * Android Parcel. writeToParcel first lets BaseBean write its own part and then writes the fields.
 * The protected Parcel constructor calls super(parcel) and reads the fields back in exactly that
 * order, and CREATOR hands that constructor to the framework. The top-level bean can also pull
 * live feeds out of its inherited data string on demand.
 */
package com.bralefen.finish;

import android.os.Parcel;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.live.newlivecover.CoverNew;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.moment.bean.MomentItemBean;
import com.lidroid.xutils.BaseBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Only base, cover, gift_rank, sender_rank, improve, banner_cards, share and status travel through
 * the parcel.
 */
public class NewFinishBean extends BaseBean {

    /**
     * Any section may be null: writeParcelable records a null and readParcelable returns null, so
     * an absent section comes back as null after a round trip.
     */
    public BaseInfo base;
    public Cover cover;
    public CoverNew coverNew;
    public GiftRank gift_rank;
    public SenderRank sender_rank;

    public Improve improve;
    /**
     * Starts empty for beans made by the no-arg constructor. The parcel constructor replaces it
     * with the list read back, which is null if a null list was written.
     */
    public List<CardInfo> banner_cards = new ArrayList();
    public ShareInfo share;
    /**
     * Written last, as a plain int after share, so a new parcelled field has to sit in the same
     * position in both writeToParcel and the parcel constructor.
     */
    public int status;
    public NewLiveFinishAnchorCenter anchor_center;
    /**
     * The author's moments that a viewer's finish page lists (not parcelled); its live rooms
     * ("lives") and followed lives ("follow_feeds") are feeds of the app's form, see liveFeeds.
     */
    public List<MomentItemBean> moments = new ArrayList();

    /**
     * The live feeds of the array key of the answer's data, each {"type", "author", "feed"} as
     * BaseFeed.fromJSON reads it; other feeds are left out, and a data that is no JSON gives none.
     */
    public List<LiveFeed> liveFeeds(String key) {
        // Created before parsing so that a parse failure or a missing key still returns a list,
        // never null.
        List<LiveFeed> list = new ArrayList<>();
        try {
            // new JSONObject throws on null or non-object data, which goes straight to the catch.
            // optJSONArray returns null when the key is absent or holds something other than an
            // array.
            JSONArray array = new JSONObject(data).optJSONArray(key);
            // The null test is part of the loop condition, so a missing array ends the loop before
            // length() is called.
            for (int i = 0; array != null && i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object, such as the 3
                // in [{...},3,{...}]. Whatever fromJSON makes of that null is filtered by the type
                // check below.
                BaseFeed feed = BaseFeed.fromJSON(array.optJSONObject(i));
                // instanceof is false for null and for any other BaseFeed subtype. With three
                // entries of which only the second is a live feed, the result holds just that one,
                // in array order.
                if (feed instanceof LiveFeed) {
                    list.add((LiveFeed) feed);
                }
            }
        } catch (Exception e) {
            // no feeds
        }
        return list;
    }

    /**
     * A text and url pair that BaseInfo, Cover, GiftRank and SenderRank each hold as their target.
     * It is parcelled text first, then url.
     */
    public static class Target extends BaseBean {
        /**
         * The Parcelable machinery looks this static field up. readParcelable in the enclosing
         * beans calls createFromParcel through it, and Parcel calls newArray when it builds typed
         * arrays.
         */
        public static final Creator<Target> CREATOR = new Creator<Target>() {

            @Override // android.os.Parcelable.Creator
            public Target createFromParcel(Parcel parcel) {
                return new Target(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public Target[] newArray(int i) {
                return new Target[i];
            }
        };
        public String text;
        public String url;

        public Target() {
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written into the parcel. The same holds for every
            // describeContents in this class.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The BaseBean part goes first, and the constructor calls super(parcel) first, so both
            // sides stay aligned. Moving either call shifts every later read.
            super.writeToParcel(parcel, i);
            parcel.writeString(this.text);
            parcel.writeString(this.url);
        }

        /**
         * Reads in write order, text then url. A Parcel carries no field names, so swapping these
         * reads would put the url into text.
         */
        protected Target(Parcel parcel) {
            super(parcel);
            this.text = parcel.readString();
            this.url = parcel.readString();
        }
    }

    /**
     * A title, desc/value rows, a target, and the strings defeat and stamp. ShareInfo reuses this
     * section's ListItem for its own rows.
     */
    public static class BaseInfo extends BaseBean {
        public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {

            @Override // android.os.Parcelable.Creator
            public BaseInfo createFromParcel(Parcel parcel) {
                return new BaseInfo(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public BaseInfo[] newArray(int i) {
                return new BaseInfo[i];
            }
        };
        public List<ListItem> list = new ArrayList();
        public String title;
        public Target target;
        public String defeat;
        public String stamp;

        /**
         * One desc/value row, parcelled desc then value after the BaseBean part.
         */
        public static class ListItem extends BaseBean {
            public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {

                @Override // android.os.Parcelable.Creator
                public ListItem createFromParcel(Parcel parcel) {
                    return new ListItem(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public ListItem[] newArray(int i) {
                    return new ListItem[i];
                }
            };
            public String desc;
            public String value;

            public ListItem() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                parcel.writeString(this.desc);
                parcel.writeString(this.value);
            }

            protected ListItem(Parcel parcel) {
                super(parcel);
                this.desc = parcel.readString();
                this.value = parcel.readString();
            }
        }

        public BaseInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write order is title, list, target, defeat, stamp, which is not the declaration
            // order. The constructor mirrors this write order, not the declarations.
            super.writeToParcel(parcel, i);
            parcel.writeString(this.title);
            parcel.writeTypedList(this.list);
            // Passing the flags i on lets the nested Target write with the same flags as its
            // parent.
            parcel.writeParcelable(this.target, i);
            parcel.writeString(this.defeat);
            parcel.writeString(this.stamp);
        }

        protected BaseInfo(Parcel parcel) {
            super(parcel);
            this.title = parcel.readString();
            // ListItem here resolves to BaseInfo.ListItem. Cover, GiftRank and SenderRank each
            // declare their own ListItem, so the CREATOR has to belong to the same nested type
            // that writeTypedList wrote.
            this.list = parcel.createTypedArrayList(ListItem.CREATOR);
            // The class loader lets readParcelable load the class named in the parcel. The cast
            // holds because the field written at this slot is typed Target.
            this.target = (Target) parcel.readParcelable(Target.class.getClassLoader());
            this.defeat = parcel.readString();
            this.stamp = parcel.readString();
        }
    }

    /**
     * A title, a target and rows that each carry an image, an evaluation, and a light colour and
     * text.
     */
    public static class Cover extends BaseBean {
        public static final Creator<Cover> CREATOR = new Creator<Cover>() {

            @Override // android.os.Parcelable.Creator
            public Cover createFromParcel(Parcel parcel) {
                return new Cover(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public Cover[] newArray(int i) {
                return new Cover[i];
            }
        };
        public List<ListItem> list = new ArrayList();
        public String title;
        public Target target;

        public static class ListItem extends BaseBean {
            public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {

                @Override // android.os.Parcelable.Creator
                public ListItem createFromParcel(Parcel parcel) {
                    return new ListItem(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public ListItem[] newArray(int i) {
                    return new ListItem[i];
                }
            };
            public String lightColor;
            public String lightText;
            public String evaluation;
            public String image;

            public ListItem() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                // Written image, evaluation, lightColor, lightText, unlike the declaration order.
                // The constructor reads the four in this same sequence.
                parcel.writeString(this.image);
                parcel.writeString(this.evaluation);
                parcel.writeString(this.lightColor);
                parcel.writeString(this.lightText);
            }

            protected ListItem(Parcel parcel) {
                super(parcel);
                this.image = parcel.readString();
                this.evaluation = parcel.readString();
                this.lightColor = parcel.readString();
                this.lightText = parcel.readString();
            }
        }

        public Cover() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            // Cover writes its list before its title, while BaseInfo writes its title first. Each
            // class only has to agree with its own constructor.
            parcel.writeTypedList(this.list);
            parcel.writeString(this.title);
            parcel.writeParcelable(this.target, i);
        }

        protected Cover(Parcel parcel) {
            super(parcel);
            this.list = parcel.createTypedArrayList(ListItem.CREATOR);
            this.title = parcel.readString();
            this.target = (Target) parcel.readParcelable(Target.class.getClassLoader());
        }
    }

    /**
     * Same list, title and target layout as Cover, with rows of name, image and receive.
     */
    public static class GiftRank extends BaseBean {
        public static final Creator<GiftRank> CREATOR = new Creator<GiftRank>() {

            @Override // android.os.Parcelable.Creator
            public GiftRank createFromParcel(Parcel parcel) {
                return new GiftRank(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public GiftRank[] newArray(int i) {
                return new GiftRank[i];
            }
        };
        public List<ListItem> list = new ArrayList();
        public String title;
        public Target target;

        public static class ListItem extends BaseBean {
            public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {

                @Override // android.os.Parcelable.Creator
                public ListItem createFromParcel(Parcel parcel) {
                    return new ListItem(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public ListItem[] newArray(int i) {
                    return new ListItem[i];
                }
            };
            public String image;
            public String name;
            public String receive;

            public ListItem() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                // The row order is name, image, receive, and the constructor below reads it the
                // same way.
                parcel.writeString(this.name);
                parcel.writeString(this.image);
                parcel.writeString(this.receive);
            }

            protected ListItem(Parcel parcel) {
                super(parcel);
                this.name = parcel.readString();
                this.image = parcel.readString();
                this.receive = parcel.readString();
            }
        }

        public GiftRank() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeTypedList(this.list);
            parcel.writeString(this.title);
            parcel.writeParcelable(this.target, i);
        }

        protected GiftRank(Parcel parcel) {
            super(parcel);
            this.list = parcel.createTypedArrayList(ListItem.CREATOR);
            this.title = parcel.readString();
            this.target = (Target) parcel.readParcelable(Target.class.getClassLoader());
        }
    }

    /**
     * Same list, title and target layout as GiftRank, with rows that describe senders by uid,
     * nickname, avatar, send and mark.
     */
    public static class SenderRank extends BaseBean {
        public static final Creator<SenderRank> CREATOR = new Creator<SenderRank>() {

            @Override // android.os.Parcelable.Creator
            public SenderRank createFromParcel(Parcel parcel) {
                return new SenderRank(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public SenderRank[] newArray(int i) {
                return new SenderRank[i];
            }
        };
        public List<ListItem> list = new ArrayList();
        public String title;
        public Target target;

        public static class ListItem extends BaseBean {
            public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {

                @Override // android.os.Parcelable.Creator
                public ListItem createFromParcel(Parcel parcel) {
                    return new ListItem(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public ListItem[] newArray(int i) {
                    return new ListItem[i];
                }
            };
            public String avatar;
            public String mark;
            public String nickname;
            /**
             * The only row field in these sections that is not a String, so it needs writeLong and
             * readLong.
             */
            public long send;
            public String uid;

            public ListItem() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                parcel.writeString(this.uid);
                parcel.writeString(this.nickname);
                parcel.writeString(this.avatar);
                // writeLong sits fourth after the BaseBean part, and readLong reads from the same
                // position. Reading it as a String or int would misread it and every field after
                // it.
                parcel.writeLong(this.send);
                parcel.writeString(this.mark);
            }

            protected ListItem(Parcel parcel) {
                super(parcel);
                this.uid = parcel.readString();
                this.nickname = parcel.readString();
                this.avatar = parcel.readString();
                this.send = parcel.readLong();
                this.mark = parcel.readString();
            }
        }

        public SenderRank() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeTypedList(this.list);
            parcel.writeString(this.title);
            parcel.writeParcelable(this.target, i);
        }

        protected SenderRank(Parcel parcel) {
            super(parcel);
            this.list = parcel.createTypedArrayList(ListItem.CREATOR);
            this.title = parcel.readString();
            this.target = (Target) parcel.readParcelable(Target.class.getClassLoader());
        }
    }

    /**
     * A title, an optional Tips, and a list of OptimizeItem rows.
     */
    public static class Improve extends BaseBean {
        public static final Creator<Improve> CREATOR = new Creator<Improve>() {

            @Override // android.os.Parcelable.Creator
            public Improve createFromParcel(Parcel parcel) {
                return new Improve(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public Improve[] newArray(int i) {
                return new Improve[i];
            }
        };
        public List<OptimizeItem> optimize = new ArrayList();
        public Tips tips;
        public String title;

        /**
         * An icon plus a list of text lines.
         */
        public static class Tips extends BaseBean {
            public static final Creator<Tips> CREATOR = new Creator<Tips>() {

                @Override // android.os.Parcelable.Creator
                public Tips createFromParcel(Parcel parcel) {
                    return new Tips(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public Tips[] newArray(int i) {
                    return new Tips[i];
                }
            };
            public String icon;
            public List<String> text = new ArrayList();

            public Tips() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                parcel.writeString(this.icon);
                // writeStringList keeps order and null entries. createStringArrayList below
                // returns null if the list itself was null.
                parcel.writeStringList(this.text);
            }

            protected Tips(Parcel parcel) {
                super(parcel);
                this.icon = parcel.readString();
                this.text = parcel.createStringArrayList();
            }
        }

        /**
         * Five strings describing one item: desc, icon, button, type and target.
         */
        public static class OptimizeItem extends BaseBean {
            public static final Creator<OptimizeItem> CREATOR = new Creator<OptimizeItem>() {

                @Override // android.os.Parcelable.Creator
                public OptimizeItem createFromParcel(Parcel parcel) {
                    return new OptimizeItem(parcel);
                }

                @Override // android.os.Parcelable.Creator
                public OptimizeItem[] newArray(int i) {
                    return new OptimizeItem[i];
                }
            };
            public String button;
            public String desc;
            public String icon;
            /**
             * Unlike the target fields of the other sections, this is a plain String, so it is
             * parcelled with writeString rather than writeParcelable.
             */
            public String target;
            public String type;

            public OptimizeItem() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                super.writeToParcel(parcel, i);
                parcel.writeString(this.desc);
                parcel.writeString(this.icon);
                parcel.writeString(this.button);
                parcel.writeString(this.type);
                parcel.writeString(this.target);
            }

            protected OptimizeItem(Parcel parcel) {
                super(parcel);
                this.desc = parcel.readString();
                this.icon = parcel.readString();
                this.button = parcel.readString();
                this.type = parcel.readString();
                this.target = parcel.readString();
            }
        }

        public Improve() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            // tips comes before optimize and title, matching the read order in the constructor.
            parcel.writeParcelable(this.tips, i);
            parcel.writeTypedList(this.optimize);
            parcel.writeString(this.title);
        }

        protected Improve(Parcel parcel) {
            super(parcel);
            this.tips = (Tips) parcel.readParcelable(Tips.class.getClassLoader());
            this.optimize = parcel.createTypedArrayList(OptimizeItem.CREATOR);
            this.title = parcel.readString();
        }
    }

    /**
     * The strings defeat, tips and stamp plus base rows of BaseInfo.ListItem. Its tips is a String
     * and has nothing to do with Improve.Tips.
     */
    public static class ShareInfo extends BaseBean {
        public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {

            @Override // android.os.Parcelable.Creator
            public ShareInfo createFromParcel(Parcel parcel) {
                return new ShareInfo(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public ShareInfo[] newArray(int i) {
                return new ShareInfo[i];
            }
        };
        public List<BaseInfo.ListItem> base = new ArrayList();
        public String defeat;
        public String tips;
        public String stamp;

        public ShareInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeString(this.defeat);
            parcel.writeString(this.tips);
            parcel.writeString(this.stamp);
            // The list is written last here, while BaseInfo writes its list second. The
            // constructor reads it last as well.
            parcel.writeTypedList(this.base);
        }

        protected ShareInfo(Parcel parcel) {
            super(parcel);
            this.defeat = parcel.readString();
            this.tips = parcel.readString();
            this.stamp = parcel.readString();
            // writeTypedList wrote BaseInfo.ListItem objects, so only BaseInfo.ListItem.CREATOR
            // can read them back.
            this.base = parcel.createTypedArrayList(BaseInfo.ListItem.CREATOR);
        }
    }

    /**
     * Leaves every section null and the lists empty, ready to be filled from parsed data.
     */
    public NewFinishBean() {
    }

    /**
     * Reads the sections in the order writeToParcel writes them, after BaseBean's part. coverNew,
     * anchor_center and moments keep their initial values: null, null and an empty list.
     */
    protected NewFinishBean(Parcel parcel) {
        super(parcel);
        this.base = (BaseInfo) parcel.readParcelable(BaseInfo.class.getClassLoader());
        this.cover = (Cover) parcel.readParcelable(Cover.class.getClassLoader());
        this.gift_rank = (GiftRank) parcel.readParcelable(GiftRank.class.getClassLoader());
        this.sender_rank = (SenderRank) parcel.readParcelable(SenderRank.class.getClassLoader());
        this.improve = (Improve) parcel.readParcelable(Improve.class.getClassLoader());
        // Reads cards written by writeTypedList. Their inner layout is defined by CardInfo itself.
        this.banner_cards = parcel.createTypedArrayList(CardInfo.CREATOR);
        this.share = (ShareInfo) parcel.readParcelable(ShareInfo.class.getClassLoader());
        this.status = parcel.readInt();
    }

    @Override // com.lidroid.xutils.BaseBean
    public int describeContents() {
        return 0;
    }

    @Override // com.lidroid.xutils.BaseBean
    public void writeToParcel(Parcel parcel, int i) {
        // Writes BaseBean's part, then each section as a Parcelable with its class name, then the
        // banner card list, and status last.
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.base, i);
        parcel.writeParcelable(this.cover, i);
        parcel.writeParcelable(this.gift_rank, i);
        parcel.writeParcelable(this.sender_rank, i);
        parcel.writeParcelable(this.improve, i);
        parcel.writeTypedList(this.banner_cards);
        parcel.writeParcelable(this.share, i);
        parcel.writeInt(this.status);
    }

    /**
     * The framework reaches the protected parcel constructor through this field when it rebuilds a
     * NewFinishBean.
     */
    public static final Creator<NewFinishBean> CREATOR = new Creator<NewFinishBean>() {

        @Override // android.os.Parcelable.Creator
        public NewFinishBean createFromParcel(Parcel parcel) {
            return new NewFinishBean(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public NewFinishBean[] newArray(int i) {
            return new NewFinishBean[i];
        }
    };
}
