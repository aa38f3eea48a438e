/*
 * Holds a chat message whose parseExtends reads the "liveid", "appname" and "pic" keys into string
 * fields, then turns an optional "text_style" object into the nested TextStyle through JSONUtils.
 * TextStyle in turn holds a list of TextColor word/colour pairs. All three classes implement
 * Parcelable the same way: writeToParcel writes fields in a fixed order, and a protected Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order. The outer parcel
 * carries BaseChat's fields followed by pic, mRelateId and appname.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

public class ChatOnlyFly extends BaseChat {
    private static final String TAG = "ChatOnlyFly";
    public String pic;
    public String appname;
    /**
     * Filled from the "liveid" key, not from a key of its own name.
     */
    public String mRelateId;

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        try {
            // optString yields "" for a missing key. A null json throws here and falls to the
            // outer catch, so parseExtends returns false.
            mRelateId = json.optString("liveid");
            appname = json.optString("appname");
            pic = json.optString("pic");
            // optJSONObject gives null when the key is absent or is not an object, and then
            // text_style keeps its current value.
            JSONObject style = json.optJSONObject("text_style");
            if (style != null) {
                // The inner catch swallows a style that fails to convert, so the three strings
                // already read are kept and true is still returned.
                try {
                    text_style = JSONUtils.fromJson(TextStyle.class, style.toString());
                } catch (Exception e) {
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Set only by parseExtends. It stays null when "text_style" is missing or cannot be converted.
     */
    public TextStyle text_style;

    /**
     * Parcel order is content, common_color, bg_image, special_color, font. A new field must go at
     * the same position in writeToParcel and in the Parcel constructor.
     */
    public static class TextStyle implements Parcelable {
        public String content;
        public String common_color;
        public String bg_image;
        public String font;
        public List<TextColor> special_color;

        public TextStyle() {
        }

        @Override
        public String toString() {
            // Leaves out font.
            return "TextStyle{" +
                    "content='" + content + '\'' +
                    ", common_color='" + common_color + '\'' +
                    ", bg_image='" + bg_image + '\'' +
                    ", special_color=" + special_color +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.common_color);
            dest.writeString(this.bg_image);
            // writeTypedList also accepts a null list, and createTypedArrayList then reads it back
            // as null.
            dest.writeTypedList(this.special_color);
            dest.writeString(this.font);
        }

        protected TextStyle(Parcel in) {
            this.content = in.readString();
            this.common_color = in.readString();
            this.bg_image = in.readString();
            this.special_color = in.createTypedArrayList(TextColor.CREATOR);
            this.font = in.readString();
        }

        public static final Parcelable.Creator<TextStyle> CREATOR = new Parcelable.Creator<TextStyle>() {
            @Override
            public TextStyle createFromParcel(Parcel source) {
                return new TextStyle(source);
            }

            @Override
            public TextStyle[] newArray(int size) {
                return new TextStyle[size];
            }
        };
    }

    /**
     * Parcel order is word then color, matched by the Parcel constructor below.
     */
    public static class TextColor implements Parcelable {
        public String word;
        public String color;

        public TextColor() {
        }

        @Override
        public String toString() {
            return "TextColor{" +
                    "word='" + word + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.word);
            dest.writeString(this.color);
        }

        protected TextColor(Parcel in) {
            this.word = in.readString();
            this.color = in.readString();
        }

        public static final Parcelable.Creator<TextColor> CREATOR = new Parcelable.Creator<TextColor>() {
            @Override
            public TextColor createFromParcel(Parcel source) {
                return new TextColor(source);
            }

            @Override
            public TextColor[] newArray(int size) {
                return new TextColor[size];
            }
        };
    }

    public ChatOnlyFly() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseChat's fields go first because the Parcel constructor calls super(in) before reading
        // its own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.pic);
        // The order here (pic, mRelateId, appname) differs from the declaration order and must
        // match the reads in the Parcel constructor.
        dest.writeString(this.mRelateId);
        dest.writeString(this.appname);
    }

    protected ChatOnlyFly(Parcel in) {
        super(in);
        this.pic = in.readString();
        this.mRelateId = in.readString();
        this.appname = in.readString();
    }

    public static final Parcelable.Creator<ChatOnlyFly> CREATOR = new Parcelable.Creator<ChatOnlyFly>() {
        @Override
        public ChatOnlyFly createFromParcel(Parcel source) {
            return new ChatOnlyFly(source);
        }

        @Override
        public ChatOnlyFly[] newArray(int size) {
            return new ChatOnlyFly[size];
        }
    };
}
