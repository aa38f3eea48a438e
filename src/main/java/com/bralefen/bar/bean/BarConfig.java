/*
 * Defines the bar screen configuration and the nested records it holds, and moves all of them
 * through Android Parcels. Each record writes its fields in a fixed sequence in writeToParcel, and
 * its protected Parcel constructor, called from its CREATOR, reads them back in the same sequence.
 * ResourceWithFileName, Virtual, BaseEffect and Voice first chain to the Resource block and then
 * append their own values, while Mengyan and Effect write their whole sequence themselves.
 * BarConfig writes its base bean block and then its lists and nested records. Its Parcel
 * constructor must read them in that exact order, or every later value shifts.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class BarConfig extends BaseBean {
    /**
     * Two entry-button flags. In a Parcel they are two ints, show_game then show_wan, and the
     * Parcel constructor reads them back in that order, so swapping either side would swap the two
     * flags.
     */
    public static class Button implements Parcelable {
        /**
         * 1 表示正常显示 小游戏入口按钮
         * 0 不显示
         */
        public int show_game;
        /**
         * 1 正常显示倒金字塔入口
         * 0 不显示
         */
        public int show_wan;


        /**
         * BarConfig reaches this through readParcelable, using the class name that writeParcelable
         * stores, so the field must stay public, static and named CREATOR.
         */
        public static final Creator<Button> CREATOR = new Creator<Button>() {
            @Override
            public Button createFromParcel(Parcel source) {
                return new Button(source);
            }

            @Override
            public Button[] newArray(int size) {
                return new Button[size];
            }
        };

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.show_game);
            dest.writeInt(this.show_wan);
        }

        public Button() {
        }

        protected Button(Parcel in) {
            this.show_game = in.readInt();
            this.show_wan = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


    /**
     * Four unlock flags, each 0 or 1 per the field comments, parcelled as four ints in the order
     * meiyan, mengyan, effect, voice.
     */
    public static class UnLock implements Parcelable {
        /**
         * 美颜是否解锁，0-未解锁 1-已解锁
         */
        public int meiyan;
        /**
         * 萌颜是否解锁，0-未解锁 1-已解锁
         */
        public int mengyan;
        /**
         * 特效是否解锁，0-未解锁 1-已解锁
         */
        public int effect;
        /**
         * 音效是否解锁，0-未解锁 1-已解锁
         */
        public int voice;

        public static final Creator<UnLock> CREATOR = new Creator<UnLock>() {
            @Override
            public UnLock createFromParcel(Parcel source) {
                return new UnLock(source);
            }

            @Override
            public UnLock[] newArray(int size) {
                return new UnLock[size];
            }
        };

        public UnLock() {
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.meiyan);
            dest.writeInt(this.mengyan);
            dest.writeInt(this.effect);
            dest.writeInt(this.voice);
        }

        /**
         * Reads the four ints in the order writeToParcel wrote them; reordering either method
         * would hand one flag's value to another.
         */
        protected UnLock(Parcel in) {
            this.meiyan = in.readInt();
            this.mengyan = in.readInt();
            this.effect = in.readInt();
            this.voice = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Base record for a downloadable item. Its Parcel block is five strings (number, id, version,
     * md5, resource) followed by the unlocked int. The subclasses that chain to it read these six
     * values through super(in) before their own fields.
     */
    public static class Resource implements Parcelable {

        public String number;
        public String id;
        public String version;
        public String md5;
        public String resource;

        /**
         * 是否解锁，0-未解锁 1-已解锁
         */
        public int unlocked;
        public String unlocked_msg;




        public static final Creator<Resource> CREATOR = new Creator<Resource>() {
            @Override
            public Resource createFromParcel(Parcel source) {
                return new Resource(source);
            }

            @Override
            public Resource[] newArray(int size) {
                return new Resource[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Subclasses that chain here call this first, so any value added to this block moves every
         * subclass field after it, and the Parcel constructor must read the added value at the
         * same spot.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.number);
            dest.writeString(this.id);
            dest.writeString(this.version);
            dest.writeString(this.md5);
            dest.writeString(this.resource);
            dest.writeInt(this.unlocked);
        }

        public Resource() {
        }

        protected Resource(Parcel in) {
            this.number = in.readString();
            this.id = in.readString();
            this.version = in.readString();
            this.md5 = in.readString();
            this.resource = in.readString();
            this.unlocked = in.readInt();
        }
    }

    /**
     * Resource plus a file name; its Parcel holds the six Resource values and then filename, seven
     * in all. BarConfig uses it for bar and cheers.
     */
    public static class ResourceWithFileName extends Resource implements Parcelable {

        public String filename;


        /**
         * Needed because readParcelable picks the CREATOR of the class whose name was written, so
         * a ResourceWithFileName is rebuilt as itself rather than as a plain Resource.
         */
        public static final Creator<ResourceWithFileName> CREATOR = new Creator<ResourceWithFileName>() {
            @Override
            public ResourceWithFileName createFromParcel(Parcel source) {
                return new ResourceWithFileName(source);
            }

            @Override
            public ResourceWithFileName[] newArray(int size) {
                return new ResourceWithFileName[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.filename);
        }

        public ResourceWithFileName() {
        }

        protected ResourceWithFileName(Parcel in) {
            super(in);
            this.filename = in.readString();
        }
    }

    /**
     * Resource plus name and status; in a Parcel the six Resource values come first, then name and
     * status, eight values in all.
     */
    public static class Virtual extends Resource implements Parcelable {
        public String name;

        /**
         * 形象状态
         */
        public int status;

        /**
         * Only an unlocked value of exactly 1 counts as unlocked; 0, and any other number such as
         * 2, return false.
         */
        public boolean isUnLock() {
            return unlocked == 1;
        }

        public Virtual() {
        }

        public static final Creator<Virtual> CREATOR = new Creator<Virtual>() {
            @Override
            public Virtual createFromParcel(Parcel source) {
                return new Virtual(source);
            }

            @Override
            public Virtual[] newArray(int size) {
                return new Virtual[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.name);
            dest.writeInt(this.status);
        }

        protected Virtual(Parcel in) {
            super(in);
            this.name = in.readString();
            this.status = in.readInt();
        }
    }

    /**
     * Resource plus display data; its Parcel holds the six Resource values and then name, type,
     * icon, stage and barid, which the Parcel constructor reads in that order.
     */
    public static class BaseEffect extends Resource implements Parcelable {


        public String name;
        public int type;
        public String icon;
        public int stage;
        public String barid;
        public int unlock_wine_rate;
        /**
         * 默认是否解锁
         */
        public boolean isDef = false;

        public BaseEffect() {
        }

        protected BaseEffect(Parcel in) {
            super(in);
            this.name = in.readString();
            this.type = in.readInt();
            this.icon = in.readString();
            this.stage = in.readInt();
            this.barid = in.readString();
        }

        /**
         * Same rule as Virtual.isUnLock: true only when unlocked is exactly 1.
         */
        public boolean isUnLock() {
            return unlocked == 1;
        }

        public static final Creator<BaseEffect> CREATOR = new Creator<BaseEffect>() {
            @Override
            public BaseEffect createFromParcel(Parcel source) {
                return new BaseEffect(source);
            }

            @Override
            public BaseEffect[] newArray(int size) {
                return new BaseEffect[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.icon);
            dest.writeInt(this.stage);
            dest.writeString(this.barid);
        }
    }

    /**
     * BaseEffect plus four download-state flags. Its Parcel layout is its own: name, type, icon,
     * id, resource, stage and barid, then the four flags as bytes, with no Resource block in
     * front. A Mengyan parcel therefore can't be read with BaseEffect.CREATOR, nor the reverse.
     */
    public static class Mengyan extends BaseEffect implements Parcelable {

        public boolean b_downloading = false;
        public boolean b_is_first_node = false;
        public boolean isFileChecked = false;
        public boolean b_is_downloaded = false;

        public Mengyan() {
        }

        /**
         * Reads the same eleven values in the order writeToParcel writes them. The implicit
         * super() call is the no-argument BaseEffect constructor, so the sequence here starts with
         * name rather than with the Resource block.
         */
        protected Mengyan(Parcel in) {
            this.name = in.readString();
            this.type = in.readInt();
            this.icon = in.readString();
            this.id = in.readString();
            this.resource = in.readString();
            this.stage = in.readInt();
            this.barid = in.readString();
            this.b_downloading = in.readByte() != 0;
            this.b_is_first_node = in.readByte() != 0;
            this.isFileChecked = in.readByte() != 0;
            this.b_is_downloaded = in.readByte() != 0;
        }

        public static final Creator<Mengyan> CREATOR = new Creator<Mengyan>() {
            @Override
            public Mengyan createFromParcel(Parcel source) {
                return new Mengyan(source);
            }

            @Override
            public Mengyan[] newArray(int size) {
                return new Mengyan[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.icon);
            dest.writeString(this.id);
            dest.writeString(this.resource);
            dest.writeInt(this.stage);
            dest.writeString(this.barid);
            // Each flag takes one byte, 1 for true and 0 for false; the Parcel constructor treats
            // any nonzero byte as true.
            dest.writeByte(this.b_downloading ? (byte) 1 : (byte) 0);
            dest.writeByte(this.b_is_first_node ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isFileChecked ? (byte) 1 : (byte) 0);
            dest.writeByte(this.b_is_downloaded ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Builds a readable summary of the display and unlock fields; id, resource and the
         * download flags are left out of it.
         */
        @Override
        public String toString() {
            return "Mengyan{" +
                    "name='" + name + '\'' +
                    ", type=" + type +
                    ", icon='" + icon + '\'' +
                    ", stage=" + stage +
                    ", barid='" + barid + '\'' +
                    ", unlock_wine_rate=" + unlock_wine_rate +
                    ", isDef=" + isDef +
                    '}';
        }
    }


    /**
     * BaseEffect plus four download-state flags. Its Parcel holds seven values written directly
     * (name, type, icon, id, resource, stage, barid), without the Resource block, and the Parcel
     * constructor reads the same seven in the same order.
     */
    public static class Effect extends BaseEffect implements Parcelable {

        public boolean b_downloading = false;
        public boolean b_is_first_node = false;
        public boolean isFileChecked = false;
        public boolean b_is_downloaded = false;


        public static final Creator<Effect> CREATOR = new Creator<Effect>() {
            @Override
            public Effect createFromParcel(Parcel source) {
                return new Effect(source);
            }

            @Override
            public Effect[] newArray(int size) {
                return new Effect[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.icon);
            dest.writeString(this.id);
            dest.writeString(this.resource);
            dest.writeInt(this.stage);
            dest.writeString(this.barid);
        }

        public Effect() {
        }

        protected Effect(Parcel in) {
            this.name = in.readString();
            this.type = in.readInt();
            this.icon = in.readString();
            this.id = in.readString();
            this.resource = in.readString();
            this.stage = in.readInt();
            this.barid = in.readString();
        }
    }

    /**
     * A virtual drink entry. Both constructors leave frozen_seconds at 20, because the field
     * initializer runs before either constructor body. Its Parcel holds seven values (id, name,
     * bean, icon, wine_rate, relation_value, content), read back in that order.
     */
    public static class Wine implements Parcelable {
        /**
         * 冷冻的持续时间，默认值
         */
        public int frozen_seconds = 20;
        /**
         * 被冻结时的图片
         */
        public String frozen_img;
        /**
         * 冻结进度
         */
        public int progress;
        /**
         * 当前虚拟酒的emoji表情
         */
        public String emoji;
        public int id;
        public String name;
        public int bean;
        public String icon;
        public int wine_rate;
        public int relation_value;
        public String content;


        public static final Creator<Wine> CREATOR = new Creator<Wine>() {
            @Override
            public Wine createFromParcel(Parcel source) {
                return new Wine(source);
            }

            @Override
            public Wine[] newArray(int size) {
                return new Wine[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }


        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.bean);
            dest.writeString(this.icon);
            dest.writeInt(this.wine_rate);
            dest.writeInt(this.relation_value);
            dest.writeString(this.content);
        }

        public Wine() {
        }

        protected Wine(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.bean = in.readInt();
            this.icon = in.readString();
            this.wine_rate = in.readInt();
            this.relation_value = in.readInt();
            this.content = in.readString();
        }
    }

    /**
     * Four strings, parcelled and read back in the order avatar, voice, md5, id.
     */
    public static class VoiceGuide implements Parcelable {
        public String avatar;
        public String voice;
        public String md5;
        public String id;


        public VoiceGuide() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatar);
            dest.writeString(this.voice);
            dest.writeString(this.md5);
            dest.writeString(this.id);
        }

        protected VoiceGuide(Parcel in) {
            this.avatar = in.readString();
            this.voice = in.readString();
            this.md5 = in.readString();
            this.id = in.readString();
        }

        public static final Creator<VoiceGuide> CREATOR = new Creator<VoiceGuide>() {
            @Override
            public VoiceGuide createFromParcel(Parcel source) {
                return new VoiceGuide(source);
            }

            @Override
            public VoiceGuide[] newArray(int size) {
                return new VoiceGuide[size];
            }
        };
    }

    /**
     * Resource plus filename, with the same seven-value Parcel layout as ResourceWithFileName but
     * its own CREATOR; BarConfig uses it for acoustics.
     */
    public static class Voice extends Resource implements Parcelable {

        public String filename;


        public static final Creator<Voice> CREATOR = new Creator<Voice>() {
            @Override
            public Voice createFromParcel(Parcel source) {
                return new Voice(source);
            }

            @Override
            public Voice[] newArray(int size) {
                return new Voice[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the Resource block, then filename. The Parcel constructor reads them in the same
         * order, so the two stay aligned.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.filename);
        }

        public Voice() {
        }

        protected Voice(Parcel in) {
            super(in);
            this.filename = in.readString();
        }
    }

    public int acoustics_drunk_num;

    public ResourceWithFileName bar;
    public Voice acoustics;
    public ResourceWithFileName cheers;
    public List<String> topics;
    /**
     * relation and stage are Integer lists. They go through writeList and readList, which store
     * each element with its type, unlike the typed lists below that rely on an element CREATOR.
     */
    public List<Integer> relation;
    public List<Integer> stage;
    public List<Wine> wine;
    public List<VoiceGuide> voice_guide;
    public List<Virtual> virtual;
    public List<Mengyan> mengyan;
    public List<Mengyan> default_mengyan;
    public List<Effect> effect;
    public List<Effect> default_effect;
    public Resource music;
    public UnLock unlock;
    public Button button;
    //是否开启萌颜榜的满足条件的丢失的星数
    public int star_payment;

    /**
     * 当前的页面规则引导显示
     */
    public String content_guide = "这里是一个通过声音邂逅新朋友的地方，展现你声音魅力的时刻到了\n\n 滑动卡片切换内容，开始飙戏吧~";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base bean block first, then BarConfig's own values. writeTypedList stores
     * elements without their class name, so the reader must name the element CREATOR.
     * writeParcelable stores the class name, so readParcelable can rebuild the runtime subclass.
     * The Parcel constructor reads in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.stage);
        dest.writeTypedList(this.wine);
        dest.writeTypedList(this.virtual);
        dest.writeTypedList(this.mengyan);
        dest.writeTypedList(this.default_mengyan);
        dest.writeTypedList(this.effect);
        dest.writeTypedList(this.default_effect);
        dest.writeParcelable(this.music, flags);
        dest.writeParcelable(this.bar, flags);
        dest.writeStringList(this.topics);
        dest.writeList(this.relation);
        dest.writeParcelable(this.cheers, flags);
        dest.writeParcelable(this.acoustics, flags);
        dest.writeParcelable(this.unlock, flags);
        dest.writeParcelable(this.button, flags);
        dest.writeTypedList(this.voice_guide);
        dest.writeInt(this.star_payment);
    }

    public BarConfig() {
    }

    /**
     * Mirrors writeToParcel step by step, after the base bean block that super(in) consumes. Each
     * createTypedArrayList must be given the CREATOR of the type written at that position, for
     * example Mengyan for both mengyan lists and Effect for both effect lists.
     */
    protected BarConfig(Parcel in) {
        super(in);
        // readList fills an existing list, so stage is created empty first; relation below follows
        // the same pattern.
        this.stage = new ArrayList<Integer>();
        in.readList(this.stage, Integer.class.getClassLoader());
        this.wine = in.createTypedArrayList(Wine.CREATOR);
        this.virtual = in.createTypedArrayList(Virtual.CREATOR);
        this.mengyan = in.createTypedArrayList(Mengyan.CREATOR);
        this.default_mengyan = in.createTypedArrayList(Mengyan.CREATOR);
        this.effect = in.createTypedArrayList(Effect.CREATOR);
        this.default_effect = in.createTypedArrayList(Effect.CREATOR);
        this.music = in.readParcelable(Resource.class.getClassLoader());
        this.bar = in.readParcelable(ResourceWithFileName.class.getClassLoader());
        this.topics = in.createStringArrayList();
        this.relation = new ArrayList<Integer>();
        in.readList(this.relation, Integer.class.getClassLoader());
        this.cheers = in.readParcelable(ResourceWithFileName.class.getClassLoader());
        // acoustics is written as a Voice. readParcelable finds Voice.CREATOR from the stored
        // class name, so passing Resource's class loader here still yields a Voice.
        this.acoustics = in.readParcelable(Resource.class.getClassLoader());
        this.unlock = in.readParcelable(UnLock.class.getClassLoader());
        this.button = in.readParcelable(Button.class.getClassLoader());
        this.voice_guide = in.createTypedArrayList(VoiceGuide.CREATOR);
        // star_payment is the last value written and read; anything appended to writeToParcel must
        // be read after it.
        this.star_payment = in.readInt();
    }

    /**
     * Rebuilds a BarConfig through the protected Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<BarConfig> CREATOR = new Creator<BarConfig>() {
        @Override
        public BarConfig createFromParcel(Parcel source) {
            return new BarConfig(source);
        }

        @Override
        public BarConfig[] newArray(int size) {
            return new BarConfig[size];
        }
    };
}
