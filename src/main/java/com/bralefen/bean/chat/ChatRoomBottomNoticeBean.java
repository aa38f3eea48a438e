/*
 * Chat text bean for a notice with a live id, an author flag, left and right images, styled text,
 * a background and a click target. parse copies the plain fields, then turns the text_style,
 * background_style and click_goto objects into the nested beans through JSONUtils. Each nested
 * class mirrors one of those JSON objects and has its own Parcel constructor and CREATOR.
 * writeToParcel and the Parcel constructor must visit the fields in the same order, superclass
 * part first, because a Parcel can only be read back in sequence.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

public class ChatRoomBottomNoticeBean extends BaseChatText {

    public static final String TAG = "ChatRoomBottomNoticeBean";

    public String live_id;
    public boolean author_show;
    public String left_pic;
    public String right_pic;

    /**
     * Null when the JSON has no text_style object or when converting it throws; the same holds for
     * background_style and click_goto.
     */
    public TextStyle text_style;

    public BackgroundStyle background_style;

    public ChatGoto click_goto;

    @Override
    protected boolean parse(JSONObject json) {
        // A missing key gives "" instead of null for live_id, left_pic and right_pic.
        live_id = json.optString("live_id", "");
        // An absent or non-boolean author_show gives false.
        author_show = json.optBoolean("author_show");
        left_pic = json.optString("left_pic", "");
        right_pic = json.optString("right_pic", "");
        // optJSONObject returns null for a missing key or a value that is not an object, so the
        // conversion is skipped and text_style keeps its current value.
        JSONObject jsonTextStyle = json.optJSONObject("text_style");
        if(jsonTextStyle != null){
            try {
                // The object is passed to JSONUtils as JSON text; any exception is swallowed, so a
                // bad text_style does not stop background_style and click_goto from being read.
                text_style = JSONUtils.fromJson(TextStyle.class, jsonTextStyle.toString());
            } catch (Exception e) {
            }
        }

        JSONObject jsonBackgroundStyle = json.optJSONObject("background_style");
        if(jsonBackgroundStyle != null){
            try {
                background_style = JSONUtils.fromJson(BackgroundStyle.class, jsonBackgroundStyle.toString());
            } catch (Exception e) {
            }
        }
        // Same pattern as the two styles: each nested object is converted on its own, and a
        // failure leaves only that field unset.
        JSONObject jsonClickGoto = json.optJSONObject("click_goto");
        if(jsonClickGoto != null){
            try {
                click_goto = JSONUtils.fromJson(ChatGoto.class, jsonClickGoto.toString());
            } catch (Exception e) {
            }
        }
        // Always reports success, so a notice with none of the nested objects, or with ones that
        // failed to convert, is still accepted.
        return true;
    }

    @Override
    public String toString() {
        // Debug text listing every field; the nested beans print through their own toString.
        return "ChatCustomChat{" +
                "live_id='" + live_id + '\'' +
                ", author_show='" + author_show + '\'' +
                ", left_pic='" + left_pic + '\'' +
                ", right_pic='" + right_pic + '\'' +
                ", text_style=" + text_style +
                ", background_style=" + background_style +
                ", click_goto=" + click_goto +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its part first; the Parcel constructor calls super(in) before
        // reading these fields for the same reason.
        super.writeToParcel(dest, flags);
        dest.writeString(this.live_id);
        // The boolean travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.author_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.left_pic);
        dest.writeString(this.right_pic);
        // writeParcelable records the concrete class before the data and accepts null, so an unset
        // nested bean comes back as null.
        dest.writeParcelable(this.text_style, flags);
        dest.writeParcelable(this.background_style, flags);
        dest.writeParcelable(this.click_goto, flags);
    }

    /**
     * Used before parse fills the fields from JSON.
     */
    public ChatRoomBottomNoticeBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: live_id, author_show, the
     * two images, then the three nested beans.
     */
    protected ChatRoomBottomNoticeBean(Parcel in) {
        super(in);
        this.live_id = in.readString();
        this.author_show = in.readByte() != 0;
        this.left_pic = in.readString();
        this.right_pic = in.readString();
        // The nested class's loader lets readParcelable resolve the class name it recorded and
        // find that class's CREATOR.
        this.text_style = in.readParcelable(TextStyle.class.getClassLoader());
        this.background_style = in.readParcelable(BackgroundStyle.class.getClassLoader());
        this.click_goto = in.readParcelable(ChatGoto.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written; every nested class returns 0 for the same
        // reason.
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ChatRoomBottomNoticeBean> CREATOR = new Creator<ChatRoomBottomNoticeBean>() {
        @Override
        public ChatRoomBottomNoticeBean createFromParcel(Parcel source) {
            return new ChatRoomBottomNoticeBean(source);
        }

        @Override
        public ChatRoomBottomNoticeBean[] newArray(int size) {
            return new ChatRoomBottomNoticeBean[size];
        }
    };

    /**
     * Styled text: the content, a common colour and a list of TextColor word and colour pairs.
     */
    public static class TextStyle implements Parcelable {
        public String content;
        public String common_color;
        public List<TextColor> special_color;

        public TextStyle() {
        }

        @Override
        public String toString() {
            return "TextStyle{" +
                    "content='" + content + '\'' +
                    ", common_color='" + common_color + '\'' +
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
            // writeTypedList writes the size and then each element without its class name; a null
            // list is written as -1.
            dest.writeTypedList(this.special_color);
        }

        protected TextStyle(Parcel in) {
            this.content = in.readString();
            this.common_color = in.readString();
            // The typed list stores no class names, so TextColor.CREATOR must be given explicitly;
            // a list written as null comes back null.
            this.special_color = in.createTypedArrayList(TextColor.CREATOR);
        }

        public static final Creator<TextStyle> CREATOR = new Creator<TextStyle>() {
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
     * One word of the content paired with its own colour string.
     */
    public static class TextColor implements Parcelable {
        public String word;
        public String color;

        public TextColor() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // word then color, matching the order read by the Parcel constructor.
            dest.writeString(this.word);
            dest.writeString(this.color);
        }

        @Override
        public String toString() {
            return "TextColor{" +
                    "word='" + word + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }

        protected TextColor(Parcel in) {
            this.word = in.readString();
            this.color = in.readString();
        }

        public static final Creator<TextColor> CREATOR = new Creator<TextColor>() {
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

    /**
     * Background made of a gradient and an image; either may be null.
     */
    public static class BackgroundStyle implements Parcelable {
        public GradientColor color;
        public ImageBackground image;

        public BackgroundStyle() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // color is written before image and read back in the same order.
            dest.writeParcelable(this.color, flags);
            dest.writeParcelable(this.image, flags);
        }

        @Override
        public String toString() {
            return "BackgroundStyle{" +
                    "color=" + color +
                    "image=" + image +
                    '}';
        }

        protected BackgroundStyle(Parcel in) {
            this.color = in.readParcelable(GradientColor.class.getClassLoader());
            this.image = in.readParcelable(ImageBackground.class.getClassLoader());
        }

        public static final Creator<BackgroundStyle> CREATOR = new Creator<BackgroundStyle>() {
            @Override
            public BackgroundStyle createFromParcel(Parcel source) {
                return new BackgroundStyle(source);
            }

            @Override
            public BackgroundStyle[] newArray(int size) {
                return new BackgroundStyle[size];
            }
        };
    }

    /**
     * Gradient end colours as strings, left then right in the Parcel.
     */
    public static class GradientColor implements Parcelable {

        public String left;
        public String right;

        public GradientColor() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.left);
            dest.writeString(this.right);
        }

        @Override
        public String toString() {
            return "GradientColor{" +
                    "left='" + left + '\'' +
                    ", right='" + right + '\'' +
                    '}';
        }

        protected GradientColor(Parcel in) {
            this.left = in.readString();
            this.right = in.readString();
        }

        public static final Creator<GradientColor> CREATOR = new Creator<GradientColor>() {
            @Override
            public GradientColor createFromParcel(Parcel source) {
                return new GradientColor(source);
            }

            @Override
            public GradientColor[] newArray(int size) {
                return new GradientColor[size];
            }
        };
    }

    /**
     * Background image given only by its url string.
     */
    public static class ImageBackground implements Parcelable {
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        protected ImageBackground(Parcel in) {
            this.url = in.readString();
        }

        public static final Creator<ImageBackground> CREATOR = new Creator<ImageBackground>() {
            @Override
            public ImageBackground createFromParcel(Parcel source) {
                return new ImageBackground(source);
            }

            @Override
            public ImageBackground[] newArray(int size) {
                return new ImageBackground[size];
            }
        };
    }

    /**
     * Click target made of a type string, a url and a request_login flag.
     */
    public static class ChatGoto implements Parcelable {

        public static final String CHAT_GOTO_H5 = "h5";
        public static final String CHAT_GOTO_INTERFACE = "interface";
        public static final String CHAT_GOTO_SCHEME = "scheme";

        public String type;
        public String url;
        public boolean request_login;

        public ChatGoto() {
        }

        @Override
        public String toString() {
            return "ChatGoto{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", request_login=" + request_login +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.url);
            // request_login uses the same one-byte encoding as author_show.
            dest.writeByte(this.request_login ? (byte) 1 : (byte) 0);
        }

        protected ChatGoto(Parcel in) {
            this.type = in.readString();
            this.url = in.readString();
            this.request_login = in.readByte() != 0;
        }

        public static final Creator<ChatGoto> CREATOR = new Creator<ChatGoto>() {
            @Override
            public ChatGoto createFromParcel(Parcel source) {
                return new ChatGoto(source);
            }

            @Override
            public ChatGoto[] newArray(int size) {
                return new ChatGoto[size];
            }
        };
    }
}
